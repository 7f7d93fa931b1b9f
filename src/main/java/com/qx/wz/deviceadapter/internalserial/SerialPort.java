/*
 * Wraps a serial device opened by native code and exposes it as Java streams. The constructor
 * stores the descriptor from the native open, and the input and output streams are created lazily
 * over that descriptor and cached. Two helpers write a switch value to a sysfs file and record it
 * in a system property.
 */
package com.qx.wz.deviceadapter.internalserial;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {
	
	private static final String TAG = "SerialPort";

	private FileDescriptor mFd;
	private FileInputStream mFileInputStream;
    private FileOutputStream mFileOutputStream;
	
	private native FileDescriptor open(String path, int baudrate, boolean debug);
	public native int close();
	public native void sendCommand(int command);
	 
    public SerialPort(String path,int baudrate, boolean debug) throws SecurityException, IOException {
        // A null descriptor is only logged; the object is still built, and then both stream
        // getters return null.
        mFd = open(path, baudrate, debug);
        if (mFd == null) {
        	Log.e("qxsdk", "SerialPort open fail,path : "+path +" baudrate: "+baudrate + " debug: "+debug);
        }
    }
    
    public InputStream getInputStream() {
    	if(mFileInputStream == null && mFd != null) {
    		// Created once and reused, so every caller shares the same stream over the descriptor.
    		mFileInputStream = new FileInputStream(mFd);
    	}
		return mFileInputStream;
	}
    
    public OutputStream getOutputStream() {
    	if(mFileOutputStream == null && mFd != null) {
    		mFileOutputStream = new FileOutputStream(mFd);
    	}
		return mFileOutputStream;
	}
    
    public FileDescriptor getFd() {
    	return mFd;
    }

    public void initUartPort() {
        System.setProperty("persist.sys.uart.port.id", Integer.toString(0)); //初始化属性
        String strUartFlagId = System.getProperty("persist.sys.uart.port.id","0");
        if("1".equals(strUartFlagId)) { //是否上次状态就是切换了接口
            teSetUartPortWrite(1); //切换
        } else {
            teSetUartPortWrite(0); //切换
        }
    }

    private String UART_SWITCH_PATH = "/sys/devices/platform/battery/uart_switch";
    public int teSetUartPortWrite(int nNum) {
        try {
            // Writes the number as text, for example "1", to the sysfs file and closes the writer
            // even if the write fails.
            BufferedWriter bufWriter = new BufferedWriter(new FileWriter(UART_SWITCH_PATH));
            try {
                bufWriter.write(Integer.toString(nNum));
            } finally {
                bufWriter.close();
            }
            System.setProperty("persist.sys.uart.port.id", Integer.toString(nNum)); //写属性
            // 0 after the file write and property update, -1 when opening or writing the file
            // throws an IOException.
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }
    
   
}
