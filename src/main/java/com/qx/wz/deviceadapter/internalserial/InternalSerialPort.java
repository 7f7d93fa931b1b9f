/*
 * Contract for a built-in serial port: connection settings (path, baud rate, vendor, product), an
 * open/close lifecycle, blocking byte reads and writes with a timeout argument, and a listener for
 * status reports.
 */
package com.qx.wz.deviceadapter.internalserial;

import com.qx.wz.deviceadapter.QxDeviceListener;
import com.qx.wz.deviceadapter.usb.UsbDeviceOption;

import java.io.IOException;

public interface InternalSerialPort {

    public void setBaudrate(int baudrate);

    public int getBaudrate();

    public void setSerialPath(String mSerialPath);

    public String getSerialPath();

    public void setVendor(String vendor);

    public String getVendor();

    public void setProduct(String product);

    public String getProduct();

    public void init(UsbDeviceOption option);

    public void open() throws IOException;

    public void close() throws IOException;

    /**
     * Returns the number of bytes placed in dest; the implementation here returns -1 when no port
     * is open.
     */
    public int read(final byte[] dest, final int timeoutMillis) throws IOException;

    public int write(final byte[] src, final int timeoutMillis) throws IOException;

    public void sendCommand(int command);

    public void setListener(QxDeviceListener listener);
    /**
     * True once open has produced a usable port; callers check it after open() to decide whether
     * to start reading.
     */
    public boolean isSerialEnable();
}
