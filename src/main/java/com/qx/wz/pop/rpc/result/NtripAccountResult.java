/*
 * Fixes Result's type parameter to NtripAccount, so getData returns the account without a cast.
 */
package com.qx.wz.pop.rpc.result;

import com.qx.wz.pop.rpc.dto.NtripAccount;

public class NtripAccountResult extends Result<NtripAccount> {
}
