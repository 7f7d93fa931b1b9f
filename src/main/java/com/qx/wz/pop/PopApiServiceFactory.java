/*
 * Builds and hands out proxies for the remote POP services. Each call to getInstance makes a new
 * factory object, but the two POPClient instances and every cached proxy are static, so all
 * factories share them. initPopClient fills only the client for the requested protocol, and only
 * the first time that protocol is requested. The typed getters build their proxies from the REST
 * client and cache them on first use, while getService draws from the STRING client. So a factory
 * must first have been obtained with the matching protocol before these getters can work.
 */
package com.qx.wz.pop;

import android.content.Context;

import com.pop.android.net.POPClient;
import com.pop.android.net.POPClientPolicy;
import com.qx.wz.pop.local.AlgServerConfigService;
import com.qx.wz.pop.local.ServerConfigService;
import com.qx.wz.pop.rpc.apiService.AppService;
import com.qx.wz.pop.rpc.apiService.DefSdkService;
import com.qx.wz.pop.rpc.apiService.GLSdkService;
import com.qx.wz.pop.rpc.apiService.SdkService;
import com.qx.wz.pop.rpc.apiService.ShadowService;
import com.qx.wz.pop.rpc.common.Protocol;

public class PopApiServiceFactory {
    private PopApiServiceFactory(Protocol protocol, String appKey, String appSecret, String deviceId, Context context){
        initPopClient(protocol, appKey, appSecret, deviceId, context);
    }

    /**
     * Client for the REST protocol. It is assigned once by initPopClient and used by every typed
     * getter.
     */
    private static POPClient mPOPClient;
    /**
     * Client for the STRING protocol. Only getService reads it.
     */
    private static POPClient mStringPopClient;


    /**
     * Proxies cached across all factory instances. Each is created on its first getter call and
     * then reused.
     */
    private static AppService mAppService;
    private static ShadowService mShadowService;
    private static SdkService mSdkService;
    private static GLSdkService mGLSdkService;
    private static DefSdkService mDefSdkService;
    private static ServerConfigService mServerConfigService;
    private static AlgServerConfigService mAlgServerConfigService;

    /**
     * Returns a fresh factory on every call. If a client for this protocol already exists, the
     * key, secret, device id and context passed here are ignored, so the first caller's
     * credentials stay in force.
     */
    public static synchronized PopApiServiceFactory getInstance(Protocol protocol, String appKey, String appSecret, String deviceId, Context context){
        return new PopApiServiceFactory(protocol, appKey, appSecret, deviceId, context);
    }

    /**
     * Requires the REST client to exist. The proxy made here is also the one passed to
     * ServerConfigService and AlgServerConfigService.
     */
    public synchronized SdkService getSdkService(){
        if(mSdkService == null){
            mSdkService = mPOPClient.getProxy(SdkService.class);
        }
        return mSdkService;
    }

    public synchronized AppService getAppService(){
        if(mAppService == null){
            mAppService = mPOPClient.getProxy(AppService.class);
        }

        return mAppService;
    }

    /**
     * Wraps the shared SdkService proxy from getSdkService, so both config services talk through
     * the same proxy.
     */
    public synchronized ServerConfigService getServerConfigService(){
        if(mServerConfigService == null){
            mServerConfigService = new ServerConfigService(getSdkService());
        }

        return mServerConfigService;
    }

    public synchronized AlgServerConfigService getAlgServerConfigService(){
        if(mAlgServerConfigService == null){
            mAlgServerConfigService = new AlgServerConfigService(getSdkService());
        }

        return mAlgServerConfigService;
    }

    public synchronized GLSdkService getGLSdkService(){
        if(mGLSdkService == null){
            mGLSdkService = mPOPClient.getProxy(GLSdkService.class);
        }
        return mGLSdkService;
    }

    public synchronized DefSdkService getDefSdkService(){
        if(mDefSdkService == null){
            mDefSdkService = mPOPClient.getProxy(DefSdkService.class);
        }
        return mDefSdkService;
    }

    public synchronized ShadowService getShadowService(){
        if(mShadowService == null){
            mShadowService = mPOPClient.getProxy(ShadowService.class);
        }
        return mShadowService;
    }

    /**
     * Unlike the typed getters, this does not cache the proxy, and it uses the STRING client. A
     * null class is rejected with a RuntimeException before the client is touched.
     */
    public synchronized <Service> Service getService(Class<Service> cls){

        if(cls == null){
            throw new RuntimeException("cls is null");
        }else {
            return mStringPopClient.getProxy(cls);
        }
    }

    /**
     * Sets up at most one client per protocol. A second call for a protocol whose client already
     * exists changes nothing.
     */
    private void initPopClient(Protocol protocol, String appKey, String appSecret, String deviceId, Context context){
        POPClientPolicy clientPolicy;
        // Switching on a null protocol throws NullPointerException, as it does for any Java enum
        // switch.
        switch (protocol){
            case REST:
                if(mPOPClient == null){
                    // Starts from a clone of POPClientPolicy.CLIENT_POLICY and then sets this
                    // caller's device id, protocol name, key and secret on it.
                    clientPolicy = POPClientPolicy.CLIENT_POLICY.clone();
                    clientPolicy.deviceId = deviceId;
                    // The enum's wire name, "rest" here and "string" in the branch below.
                    clientPolicy.protocol = protocol.getProtocolName();
                    clientPolicy.appKey = appKey;
                    clientPolicy.appSecret = appSecret;
                    mPOPClient = new POPClient(context, clientPolicy);
                }
                break;
            case STRING:
                if(mStringPopClient == null){
                    clientPolicy = POPClientPolicy.CLIENT_POLICY.clone();
                    clientPolicy.deviceId = deviceId;
                    clientPolicy.protocol = protocol.getProtocolName();
                    clientPolicy.appKey = appKey;
                    clientPolicy.appSecret = appSecret;
                    mStringPopClient = new POPClient(context, clientPolicy);
                }
                break;
            default:
                break;
        }
    }
}
