/*
 * Drives one CDC-ACM serial link over Android's USB host API. open() finds and claims the
 * interfaces, prepares one reusable UsbRequest and raises DTR and RTS; setParameters, read and
 * write then work on the open link, and close() undoes open. The connection and read request are
 * volatile and copied to locals in each method, so each call works on one consistent reference,
 * and a call begun after close() fails with Port not open.
 */
package com.qx.wz.deviceadapter.usb.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeoutException;

/**
 * The serial port of a CDC-ACM device. The line coding goes out as a class request on the
 * communication interface, writes as bulk transfers, and reads through a UsbRequest on the bulk
 * IN endpoint. read and write may run on different threads; close ends a read waiting for data.
 */
public class UsbSerialPort {

    /**
     * Values for setParameters: data bits go into the line coding as given, STOPBITS_1 becomes 0
     * there, and 0 is the CDC parity code for none.
     */
    public static final int DATABITS_8 = 8;
    public static final int STOPBITS_1 = 1;
    public static final int PARITY_NONE = 0;

    /** Host to device, class request, to an interface (CDC PSTN). */
    private static final int REQUEST_TYPE_CLASS_INTERFACE = 0x21;
    /**
     * CDC PSTN request codes: 0x20 carries the 7-byte line coding, and 0x22 sets the line state
     * through wValue.
     */
    private static final int SET_LINE_CODING = 0x20;
    private static final int SET_CONTROL_LINE_STATE = 0x22;
    /** DTR and RTS on: the host is there. */
    private static final int LINE_STATE_DTR_RTS = 0x03;
    private static final int CONTROL_TIMEOUT_MILLIS = 5000;

    private final UsbSerialDriver mDriver;
    /**
     * Null whenever the port is closed; open() and close() use it as the open flag.
     */
    private volatile UsbDeviceConnection mConnection;
    /**
     * Stays null when the device has no communication-class interface; control requests then go to
     * the data interface.
     */
    private UsbInterface mControlInterface;
    private UsbInterface mDataInterface;
    private UsbEndpoint mReadEndpoint;
    private UsbEndpoint mWriteEndpoint;
    /**
     * One request reused by every read, so reads must not overlap.
     */
    private volatile UsbRequest mReadRequest;

    UsbSerialPort(UsbSerialDriver driver) {
        mDriver = driver;
    }

    public UsbSerialDriver getDriver() {
        return mDriver;
    }

    /**
     * Claims the device's interfaces on the connection, which the port owns from here on and
     * closes in close().
     */
    public void open(UsbDeviceConnection connection) throws IOException {
        if (mConnection != null) {
            throw new IOException("Port already open");
        }
        UsbDevice device = mDriver.getDevice();
        mDataInterface = findDataInterface(device);
        // Cleared so a reopen never keeps an interface from an earlier open; the first
        // communication-class interface found wins.
        mControlInterface = null;
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_COMM) {
                mControlInterface = device.getInterface(i);
                break;
            }
        }
        if (mDataInterface == null) {
            throw new IOException("No CDC data interface on " + device.getDeviceName());
        }
        mReadEndpoint = findBulkEndpoint(mDataInterface, UsbConstants.USB_DIR_IN);
        mWriteEndpoint = findBulkEndpoint(mDataInterface, UsbConstants.USB_DIR_OUT);
        // Claimed with force set to true, which detaches any kernel driver. If a claim fails, the
        // port has not taken the connection, and the caller still owns it.
        if ((mControlInterface != null && !connection.claimInterface(mControlInterface, true))
                || !connection.claimInterface(mDataInterface, true)) {
            throw new IOException("Could not claim the interfaces of " + device.getDeviceName());
        }
        // Set before the read request and control steps, because close() and control() both work
        // only through mConnection.
        mConnection = connection;
        UsbRequest request = new UsbRequest();
        if (!request.initialize(connection, mReadEndpoint)) {
            // From here on a failure also closes the connection, so the caller must not reuse it.
            close();
            throw new IOException("Could not set up reading from " + device.getDeviceName());
        }
        mReadRequest = request;
        try {
            // No data stage; a failure here also undoes the open.
            control(SET_CONTROL_LINE_STATE, LINE_STATE_DTR_RTS, null);
        } catch (IOException e) {
            close();
            throw e;
        }
    }

    /**
     * Sends the CDC line coding: rate, stop bits, parity and data bits.
     */
    public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
        // The rate goes little-endian, followed by stop bits, parity and data bits: 115200 is
        // 0x0001C200, sent as 00 C2 01 00. STOPBITS_1 gives 0, and any other value gives 2, the
        // CDC code for two stop bits.
        byte[] lineCoding = {
                (byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24),
                (byte) (stopBits == STOPBITS_1 ? 0 : 2), (byte) parity, (byte) dataBits};
        control(SET_LINE_CODING, 0, lineCoding);
    }

    /**
     * Waits up to timeoutMillis for data and returns how many bytes were placed in dest, 0 when
     * none came.
     */
    public int read(byte[] dest, int timeoutMillis) throws IOException {
        // Copied once so a concurrent close() clearing the fields doesn't change them mid-read.
        UsbDeviceConnection connection = mConnection;
        UsbRequest request = mReadRequest;
        if (connection == null || request == null) {
            throw new IOException("Port not open");
        }
        ByteBuffer buffer = ByteBuffer.wrap(dest);
        if (!request.queue(buffer)) {
            throw new IOException("Could not queue a read");
        }
        UsbRequest done;
        try {
            done = connection.requestWait(timeoutMillis);
        } catch (TimeoutException e) {
            // The cancelled request comes back at once, with whatever arrived before the cancel.
            request.cancel();
            done = connection.requestWait();
        }
        // Any result other than this request, null included, is reported as Read failed.
        if (done != request) {
            throw new IOException("Read failed");
        }
        // position() counts the bytes received, e.g. 0 after a timeout with nothing, or 12 when
        // twelve bytes came.
        return buffer.position();
    }

    /**
     * Writes all of src, each bulk transfer waiting up to timeoutMillis. Returns src.length.
     */
    public int write(byte[] src, int timeoutMillis) throws IOException {
        UsbDeviceConnection connection = mConnection;
        if (connection == null) {
            throw new IOException("Port not open");
        }
        // Loops because one bulk transfer may move fewer bytes than asked: for 100 bytes, a first
        // transfer of 64 leaves offset 64, and a second sends the other 36. An empty src returns 0
        // with no transfer.
        int offset = 0;
        while (offset < src.length) {
            int written = connection.bulkTransfer(mWriteEndpoint, src, offset, src.length - offset, timeoutMillis);
            // Zero or less means a timeout or an error; the message reports progress, e.g. Wrote
            // 64 of 100 bytes.
            if (written <= 0) {
                throw new IOException("Wrote " + offset + " of " + src.length + " bytes");
            }
            offset += written;
        }
        return offset;
    }

    /**
     * Releases the interfaces and closes the connection. A closed port stays closed quietly.
     */
    public void close() throws IOException {
        UsbDeviceConnection connection = mConnection;
        if (connection == null) {
            return;
        }
        // Fields are cleared before anything is released, so other threads see the port closed
        // first, and a repeated close returns early.
        mConnection = null;
        UsbRequest request = mReadRequest;
        mReadRequest = null;
        if (request != null) {
            request.close();
        }
        if (mControlInterface != null) {
            connection.releaseInterface(mControlInterface);
        }
        connection.releaseInterface(mDataInterface);
        connection.close();
    }

    private void control(int request, int value, byte[] data) throws IOException {
        UsbDeviceConnection connection = mConnection;
        if (connection == null) {
            throw new IOException("Port not open");
        }
        // CDC class requests name their interface in wIndex; without a communication interface,
        // the data interface's number is used.
        int index = (mControlInterface != null ? mControlInterface : mDataInterface).getId();
        int length = data == null ? 0 : data.length;
        // 0x21 makes it host-to-device; data may be null, with length 0, for requests that carry
        // only a value.
        int result = connection.controlTransfer(REQUEST_TYPE_CLASS_INTERFACE, request, value, index, data, length,
                CONTROL_TIMEOUT_MILLIS);
        if (result < 0) {
            throw new IOException("Control request 0x" + Integer.toHexString(request) + " failed: " + result);
        }
    }

    /**
     * The device's CDC data interface with a bulk endpoint each way, or null.
     */
    static UsbInterface findDataInterface(UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            // Both directions are required, so a CDC data interface with only one bulk endpoint is
            // skipped; the first full match is returned.
            if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA
                    && findBulkEndpoint(usbInterface, UsbConstants.USB_DIR_IN) != null
                    && findBulkEndpoint(usbInterface, UsbConstants.USB_DIR_OUT) != null) {
                return usbInterface;
            }
        }
        return null;
    }

    private static UsbEndpoint findBulkEndpoint(UsbInterface usbInterface, int direction) {
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            // Interrupt and isochronous endpoints are ignored; the first bulk endpoint in the
            // wanted direction wins.
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && endpoint.getDirection() == direction) {
                return endpoint;
            }
        }
        return null;
    }
}
