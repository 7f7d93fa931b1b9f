/*
 * Holds a log record's integer id and date as public mutable fields, with no behaviour.
 */
package com.qx.wz.sdk.rtcm;

import java.util.Date;

public class CloudLogDao {
    public int id;
    public Date date ;
}
