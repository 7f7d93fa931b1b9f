/*
 * Values are set explicitly, so reordering the constants would change ordinal() but not
 * getValue().
 */
package com.qx.wz.dataservice.common;

/**
 * Cloud log levels, lowest first; a log is kept when its value reaches the server's upload level.
 */
public enum CloudLogLevel {
    DEBUG(1),
    INFO(2),
    WARN(3),
    ERROR(4);

    private final int value;

    CloudLogLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
