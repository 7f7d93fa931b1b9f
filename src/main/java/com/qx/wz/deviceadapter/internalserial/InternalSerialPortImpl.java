/*
 * Base serial port that wraps a native SerialPort and keeps its path, baud rate, vendor and
 * product in public fields set through the setters. open builds the native port once and reports a
 * failure status to the listener when no descriptor came back. Reads and writes go through the
 * streams built from that descriptor, and close releases the streams and the descriptor. The
 * synchronized close and write cannot run at the same time, while read takes no lock.
 */
package com.qx.wz.deviceadapter.internalserial;

import com.qx.wz.common.code.QxSdkStatus;
import com.qx.wz.deviceadapter.BuildConfig;
import com.qx.wz.deviceadapter.QxDeviceListener;
import com.qx.wz.deviceadapter.usb.UsbDeviceOption;

import java.io.IOException;

public class InternalSerialPortImpl implements InternalSerialPort {

    final String TAG = InternalSerialPortImpl.class.getName();
    public String mSerialPath = "";
    /**
     * -1 until setBaudrate is called; open passes it unchanged to the native port.
     */
    public int mBaudrate = -1;
    public String mVendor = "";
    public String mProduct = "";
    public SerialPort mSerialPort;
    protected QxDeviceListener mListener;

    @Override
    public void setBaudrate(int baudrate) {
        mBaudrate = baudrate;
    }

    @Override
    public int getBaudrate() {
        return mBaudrate;
    }

    @Override
    public void setSerialPath(String mSerialPath) {
        this.mSerialPath = mSerialPath;
    }

    @Override
    public String getSerialPath() {
        return mSerialPath;
    }

    @Override
    public void setVendor(String mVendor) {
        this.mVendor = mVendor;
    }

    @Override
    public String getVendor() {
        return mVendor;
    }

    @Override
    public void setProduct(String product) {
        mProduct = product;
    }

    @Override
    public String getProduct() {
        return mProduct;
    }

    @Override
    public void init(UsbDeviceOption option) {

    }

    @Override
    public void open() throws IOException {
        try {
            if(mSerialPort == null) {
                // Built only when none exists, so repeated open calls reuse the same native port
                // until close() clears it.
                mSerialPort = new SerialPort(getSerialPath(),getBaudrate(),BuildConfig.DEBUG);
            }
        }catch (Exception e){
            // An exception from the constructor is only printed, leaving mSerialPort null and
            // isSerialEnable false.
            e.printStackTrace();
        }
        if(mSerialPort != null && mSerialPort.getFd() == null ) {
            if(mListener != null) {
                // The message appends path and baud rate, giving for example "<message>,Path:
                // <path>,Baudrate: 115200".
                mListener.onStatusChanged(QxSdkStatus.QXWZ_STATUS_OPEN_SERIAL_FAILURE.getCode(), QxSdkStatus.QXWZ_STATUS_OPEN_SERIAL_FAILURE.getMessage() +","+"Path: "+getSerialPath() + "," +"Baudrate: "+ getBaudrate());
            }
        }
    }

    @Override
    public synchronized void close() throws IOException {
        // Both streams are closed before the native close, and mSerialPort is set to null so the
        // next open builds a new port.
        if(mSerialPort != null) {
            if(mSerialPort.getOutputStream() != null) {
                mSerialPort.getOutputStream().close();
            }
            if(mSerialPort.getInputStream() != null) {
                mSerialPort.getInputStream().close();
            }
            if(mSerialPort.getFd() != null) {
                mSerialPort.close();
            }
            mSerialPort = null;
        }

    }

    @Override
    public int read(byte[] dest, int timeoutMillis) throws IOException {

        // timeoutMillis is not used, so the stream read blocks; it holds no lock meanwhile, so
        // close() does not wait for data to come. It returns -1 when no port is open; an I/O error
        // is thrown on, so the reader learns that the port is gone.
        int numBytesRead = -1;
        try {
            if(mSerialPort != null && mSerialPort.getInputStream() != null) {
                numBytesRead = mSerialPort.getInputStream().read(dest);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return numBytesRead;
    }

    @Override
    public synchronized int write(byte[] src, int timeoutMillis) throws IOException {
        boolean result = true;
        try {
            if(mSerialPort != null && mSerialPort.getOutputStream() != null) {
                // The timeout argument is not used; the stream write returns only after handing
                // over all of src.
                mSerialPort.getOutputStream().write(src);
            }else{
                result = false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }
        // A 10-byte array gives 10 on success; no port or an IOException gives -1.
        return (result ? src.length :-1);
    }

    @Override
    public void sendCommand(int command) {

    }

    @Override
    public void setListener(QxDeviceListener listener) {
        mListener = listener;
    }

    @Override
    public boolean isSerialEnable() {
        // A descriptor exists only when the native open succeeded.
        if(mSerialPort != null && mSerialPort.getFd() != null) {
            return true;
        }else{
            return false;
        }
    }
}
