/*
 * Opens an on-board serial port for the MC120A module in two stages. init() sets 9600 baud and
 * takes the serial path from the option. open() opens at that rate, calls sendCommands(), closes,
 * switches to 115200 and opens again. The base class holds the port, its path and its rate, so
 * each setBaudrate call comes before the super.open() it is meant for. getSupportedDevices()
 * reports which module and chip names this class serves.
 */
package com.qx.wz.deviceadapter.internalserial.mc120a;

import com.qx.wz.deviceadapter.internalserial.InternalSerialPortImpl;
import com.qx.wz.deviceadapter.usb.UsbDeviceOption;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class MC120AInternalSerialPort extends InternalSerialPortImpl {
    final String TAG = MC120AInternalSerialPort.class.getName();
    static final int DEFAULT_BAUDRATE = 9600;//默认波特率
    static final int REAL_BAUDRATE = 115200;//实际用的波特率

    private static String SERIAL_PATH = "/dev/ttyMT0";
    static final String MODULE = "MC120A";
    static final String IC_UBLOX = "UBLOX";
    private String[] cmd10_str = {"B5", "62", "06", "01", "08", "00", "02", "15", "00", "01", "00", "01", "00", "00", "28", "4E"};
    private String[] cmd13_str = {/*设置波特率115200*/"B5", "62", "06", "00", "14", "00", "01", "00", "00", "00", "D0", "08", "00", "00", "00", "C2", "01", "00", "07", "00", "03", "00", "00", "00", "00", "00", "C0", "7E"};
    private String[] cmd15_str = {"B5", "62", "06", "3E", "34", "00", "00", "00", "20", "06", "00", "08", "10", "00", "01", "00", "01", "01", "01", "01", "03", "00", "00", "00", "01", "01", "03", "08", "10", "00", "01", "00", "01", "01", "04", "00", "08", "00", "00", "00", "01", "01", "05", "00", "03", "00", "00", "00", "01", "01", "06", "08", "0E", "00", "00", "00", "01", "01", "14", "E1"};
    private String[] cmd22_str = {"B5", "62", "06", "01", "03", "00", "01", "06", "01", "12", "4F"};
    private String[] cmd23_str = {"B5", "62", "06", "31", "20", "00", "00", "01", "00", "00", "32", "00", "00", "00", "40", "42", "0F", "00", "40", "42", "0F", "00", "00", "00", "00", "00", "A0", "86", "01", "00", "00", "00", "00", "00", "F7", "00", "00", "00", "CA", "B6"};

    @Override
    public void init(UsbDeviceOption option) {
        super.init(option);
        // Starts at the default rate; open() raises it to REAL_BAUDRATE only after the command
        // step.
        setBaudrate(DEFAULT_BAUDRATE);
        setSerialPath(option.getSerialPath());
    }

    @Override
    public void open() throws IOException {
        super.open();
        sendCommands();
        // Closed before the rate changes, so the port is reopened rather than left open at 9600.
        close();
        setBaudrate(REAL_BAUDRATE);
        super.open();
    }

    @Override
    public void close() throws IOException {
        super.close();
    }

    private void sendCommands() {

    }

    /**
     * Builds a fresh map on each call, so a caller may change it freely; LinkedHashMap keeps
     * insertion order, here one entry, MC120A to {UBLOX}.
     */
    public static Map<String, String[]> getSupportedDevices() {
        Map<String, String[]> supportedDevices = new LinkedHashMap<>();
        supportedDevices.put(MODULE, new String[]{IC_UBLOX});
        return supportedDevices;
    }

}
