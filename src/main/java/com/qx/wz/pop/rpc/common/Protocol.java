/*
 * Maps each protocol to the lowercase name that PopApiServiceFactory writes into the client
 * policy.
 */
package com.qx.wz.pop.rpc.common;

public enum Protocol {
    REST("rest"),
    STRING("string");

    private String type;

    private Protocol(String type){
        this.type = type;
    }

    /**
     * Scans every value for an exact, case-sensitive match, so "REST" finds nothing. An unknown or
     * null name returns null.
     */
    public static Protocol getProtocol(String type){
      Protocol[] values = Protocol.values();
        for (Protocol protocol : values){
           if (protocol.type.equals(type)){
                return protocol;
            }
        }
        return null;
    }

    public String getProtocolName(){
        return type;
    }
}
