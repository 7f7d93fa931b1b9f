/*
 * Adds getName, which returns the inherited ntripAccount value, so callers can read the user name
 * under that name.
 */
package com.qx.wz.pop.rpc.dto;

/**
 * The account record of common.bean.NtripAccount as the POP service sends it; its ntripAccount
 * field is the caster user name.
 */
public class NtripAccount extends com.qx.wz.common.bean.NtripAccount {

    public String getName() {
        return getNtripAccount();
    }
}
