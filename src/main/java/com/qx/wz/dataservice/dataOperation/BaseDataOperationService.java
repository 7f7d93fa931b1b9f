/*
 * Gives every data service the WzDBHelper from getInstance(context) at construction; subclasses
 * implement quit to stop their own work.
 */
package com.qx.wz.dataservice.dataOperation;

import android.content.Context;

import com.qx.wz.cloudlog.db.WzDBHelper;

/**
 * Base of the data services: each writes its rows through the shared database helper, and quit
 * stops what the service started.
 */
public abstract class BaseDataOperationService {

    protected WzDBHelper mWzDBHelper;

    protected BaseDataOperationService(Context context) {
        mWzDBHelper = WzDBHelper.getInstance(context);
    }

    public abstract void quit();
}
