package com.qx.wz.magic.location;

/**
 * The dead-reckoning service's holder, handed out by
 * QxLocationManager.getQxLocationService(SERVICE_DR) beside QxRtd and QxDrRtd. Nothing reads or
 * fills it yet.
 */
public class QxDr {
}
