/*
 * WzNetworkFlowUploader queries and sends one entry per constant keyed by name(), so renaming a
 * constant changes that key.
 */
package com.qx.wz.dataservice.common;

/**
 * Network flow categories: bytes received from and sent to the NTRIP caster.
 */
public enum NetworkFlowType {
    IN_NTRIP,
    OUT_NTRIP
}
