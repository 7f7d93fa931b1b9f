/*
 * Maps a (vendor, product) pair of strings to the port class that handles it. addPorts fills the
 * map from a port class's static getSupportedDevices, and findPort looks a pair up by value. The
 * map is a LinkedHashMap, so a pair added again replaces the earlier class, and the class added
 * last wins.
 */
package com.qx.wz.deviceadapter.internalserial;

import android.util.Pair;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

public class ProbeTable {

    private final Map<Pair<String, String>, Class<? extends InternalSerialPortImpl>> mProbeTable = new LinkedHashMap<Pair<String, String>, Class<? extends InternalSerialPortImpl>>();

    public ProbeTable addPort(String vendorId, String productId, Class<? extends InternalSerialPortImpl> driverClass) {
        // Pair compares both elements with equals, so a lookup with equal strings finds this entry
        // even when the instances differ.
        mProbeTable.put(Pair.create(vendorId, productId), driverClass);
        return this;
    }

    ProbeTable addPorts(Class<? extends InternalSerialPortImpl> driverClass) {
        Method method;
        try {
            method = driverClass.getMethod("getSupportedDevices");
        } catch (SecurityException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        Map<String, String[]> devices;
        try {
            // The method is invoked as static (null receiver) and must return a Map from vendor to
            // an array of products; another return type fails at the cast or in the loop below.
            devices = (Map<String, String[]>) method.invoke(null);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
        for (Map.Entry<String, String[]> entry : devices.entrySet()) {
            final String vendor = entry.getKey();
            // Each product gets its own entry; for example {"a": ["x", "y"]} adds ("a","x") and
            // ("a","y").
            for (String product : entry.getValue()) {
                addPort(vendor, product, driverClass);
            }
        }
        return this;
    }

    public Class<? extends InternalSerialPortImpl> findPort(String vendorId, String productId) {
        final Pair<String, String> key = Pair.create(vendorId, productId);
        // Null when the pair was never added.
        return mProbeTable.get(key);
    }
}
