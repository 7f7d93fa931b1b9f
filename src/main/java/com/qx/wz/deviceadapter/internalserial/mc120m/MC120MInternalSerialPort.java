/*
 * Opens an on-board serial port for the MC120M module. init() sets 9600 baud and takes the serial
 * path from the option. open() opens at that rate, writes five configuration frames taken from
 * Command, closes, then reopens at 115200. UsbDeviceAdapter sends the same frames in the same
 * order over USB. getSupportedDevices() reports the module and chip names served.
 */
package com.qx.wz.deviceadapter.internalserial.mc120m;

import com.qx.wz.deviceadapter.internalserial.InternalSerialPortImpl;
import com.qx.wz.deviceadapter.usb.UsbDeviceOption;
import com.qx.wz.deviceadapter.usb.usbserial.driver.Command;
import com.qx.wz.deviceadapter.util.DeviceUtils;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class MC120MInternalSerialPort extends InternalSerialPortImpl {
    final String TAG = MC120MInternalSerialPort.class.getName();
    static final int DEFAULT_BAUDRATE = 9600;//默认波特率
    static final int REAL_BAUDRATE = 115200;//实际用的波特率

    private static String SERIAL_PATH = "/dev/ttyMT0";
    static final String MODULE = "MC120M";
    static final String IC_UBLOX = "UBLOX";
    private String[] cmd10_str = Command.cmd10_str;
    private String[] cmd13_str = Command.cmd13_str;
    private String[] cmd15_str = Command.cmd15_str;
    private String[] cmd22_str = Command.cmd22_str;
    private String[] cmd23_str = Command.cmd23_str;

    @Override
    public void init(UsbDeviceOption option) {
        super.init(option);
        setBaudrate(DEFAULT_BAUDRATE);
        setSerialPath(option.getSerialPath());
    }

    @Override
    public void open() throws IOException {
        super.open();
        sendCommands();
        close();
        setBaudrate(REAL_BAUDRATE);
        super.open();
    }

    @Override
    public void close() throws IOException {
        super.close();
    }

    /**
     * Writes each frame with a 1000 ms timeout and pauses between them, 3 s in all, with the
     * longest pause after cmd23_str; cmd13_str goes last. Any IOException stops the remaining
     * writes and is only printed, and open() still goes on to reopen at 115200.
     */
    private void sendCommands() {
        try {
            write(DeviceUtils.Strings2Bytes(cmd10_str),1000);
            Thread.sleep(500);
            write(DeviceUtils.Strings2Bytes(cmd15_str),1000);
            Thread.sleep(500);
            write(DeviceUtils.Strings2Bytes(cmd22_str),1000);
            Thread.sleep(500);
            write(DeviceUtils.Strings2Bytes(cmd23_str),1000);
            Thread.sleep(1000);
            write(DeviceUtils.Strings2Bytes(cmd13_str),1000);
            Thread.sleep(500);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag that catching the exception cleared, so the caller's
            // thread can still see it.
            Thread.currentThread().interrupt();
        }
    }

    public static Map<String, String[]> getSupportedDevices() {
        Map<String, String[]> supportedDevices = new LinkedHashMap<>();
        supportedDevices.put(MODULE, new String[]{IC_UBLOX});
        return supportedDevices;
    }

}
