/*
 * Holds the inputs for one signature request: credentials, device details, API name, sign path,
 * timestamp and a parameter map. Values are gathered through the nested Builder and copied field
 * by field into a new instance by build(). After that, only the API name, sign path, timestamp and
 * params can be replaced, through setters.
 */
package com.qx.wz.sign;

import android.content.Context;

import java.util.Map;

public class SignOptions {

    private Context mContext;
    private String mAppKey;
    private String mAppSecret;
    private String mDeviceType;
    private String mDeviceId;
    private String mApi;
    private Map<String, String> mParams;
    private String mTimestamp;
    private String mSdkType;
    private String mSignPath;

    /**
     * Copies each builder field as is. The params map is shared by reference, so later changes to
     * the caller's map show through getParams().
     */
    private SignOptions(Builder builder) {
        mContext = builder.mContext;
        mAppKey = builder.mAppKey;
        mAppSecret = builder.mAppSecret;
        mDeviceType = builder.mDeviceType;
        mDeviceId = builder.mDeviceId;
        mSdkType = builder.mSdkType;
        mApi = builder.mApi;
        mSignPath = builder.mSignPath;
        mTimestamp = builder.mTimestamp;
        mParams = builder.mParams;
    }


    /**
     * Every setter returns the same builder so calls chain. Unset fields stay null and nothing is
     * validated here; checks happen where the options are consumed, for example in
     * SignUtil.buildSignature.
     */
    public static class Builder {
        private Context mContext;
        private String mAppKey;
        private String mAppSecret;
        private String mDeviceType;
        private String mDeviceId;
        private String mApi;
        private Map<String, String> mParams;
        private String mTimestamp;
        private String mSdkType;
        private String mSignPath;

        /**
         * Keeps the application context rather than the one passed, so the options hold the
         * long-lived context instead of, for example, an Activity. A null argument is ignored and
         * keeps any earlier value.
         */
        public Builder context(Context context) {
            if (context != null) {
                mContext = context.getApplicationContext();
            }
            return this;
        }

        public Builder appKey(String appKey) {
            mAppKey = appKey;
            return this;
        }

        public Builder appSecret(String appSecret) {
            mAppSecret = appSecret;
            return this;
        }

        public Builder deviceType(String deviceType) {
            mDeviceType = deviceType;
            return this;
        }

        public Builder deviceId(String deviceId) {
            mDeviceId = deviceId;
            return this;
        }

        public Builder sdkType(String sdkType) {
            mSdkType = sdkType;
            return this;
        }

        public Builder api(String api) {
            mApi = api;
            return this;
        }

        public Builder signPath(String signPath) {
            mSignPath = signPath;
            return this;
        }


        public Builder timestamp(String timestamp) {
            mTimestamp = timestamp;
            return this;
        }

        public Builder params(Map<String, String> params) {
            mParams = params;
            return this;
        }

        /**
         * Can be called more than once. Each call yields a new SignOptions that reads the
         * builder's current values.
         */
        public SignOptions build() {
            return new SignOptions(this);
        }

    }


    public Context getContext() {
        return mContext;
    }

    public String getAppKey() {
        return mAppKey;
    }

    public String getAppSecret() {
        return mAppSecret;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getApi() {
        return mApi;
    }

    public Map<String, String> getParams() {
        return mParams;
    }

    /**
     * Replaces the map used for signing. Passing null makes SignUtil.buildSignature sign with an
     * empty map.
     */
    public void setmParams(Map<String, String> mParams) {
        this.mParams = mParams;
    }

    public String getTimestamp() {
        return mTimestamp;
    }

    public String getSdkType() {
        return mSdkType;
    }

    public void setApi(String mApi) {
        this.mApi = mApi;
    }

    public String getSignPath() {
        return mSignPath;
    }

    public void setSignPath(String mSignPath) {
        this.mSignPath = mSignPath;
    }

    public void setTimestamp(String mTimestamp) {
        this.mTimestamp = mTimestamp;
    }

}
