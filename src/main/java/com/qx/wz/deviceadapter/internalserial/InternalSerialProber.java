/*
 * Picks and builds the port object for a vendor/product pair. The default prober reads the
 * supported pairs of two port classes into a ProbeTable, looks the pair up there and creates the
 * matching class through its public no-argument constructor.
 */
package com.qx.wz.deviceadapter.internalserial;

import com.qx.wz.deviceadapter.internalserial.mc120a.MC120AInternalSerialPort;
import com.qx.wz.deviceadapter.internalserial.mc120m.MC120MInternalSerialPort;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class InternalSerialProber {

    private final ProbeTable mProbeTable;

    public InternalSerialProber(ProbeTable probeTable) {
        mProbeTable = probeTable;
    }

    /**
     * Each call builds a new table, repeating the reflective reads of the supported devices.
     */
    public static InternalSerialProber getDefaultProber() {
        return new InternalSerialProber(getDefaultProbeTable());
    }

    public static ProbeTable getDefaultProbeTable() {
        final ProbeTable probeTable = new ProbeTable();
        probeTable.addPorts(MC120AInternalSerialPort.class);
        probeTable.addPorts(MC120MInternalSerialPort.class);
        return probeTable;
    }

    public List<InternalSerialPortImpl> findAllPorts(String vendor,String product) {
        final List<InternalSerialPortImpl> result = new ArrayList<InternalSerialPortImpl>();
        // The list always has exactly one element, which is null when no class matches, so callers
        // must check the element and not only the size.
        result.add(probePort(vendor,product));
        return result;
    }

    public InternalSerialPortImpl probePort(String vendor, String product)  {
        final Class<? extends InternalSerialPortImpl> portClass = mProbeTable.findPort(vendor,product);
        if(portClass != null) {
            try {
                Constructor<? extends InternalSerialPortImpl> ctor = portClass.getConstructor();
                // Any reflection failure, including a constructor that throws, is wrapped in a
                // RuntimeException and not returned as null.
                return ctor.newInstance();
            } catch (NoSuchMethodException e) {
                throw new RuntimeException(e);
            } catch (IllegalArgumentException e) {
                throw new RuntimeException(e);
            } catch (InstantiationException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e);
            }
        }else{
            return null;
        }
    }
}
