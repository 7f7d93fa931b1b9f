/*
 * Defines the string codes that tag log events, grouped by component into numbered ranges such as
 * 10000–10099 and 12100–12199. Only constants live here, so there is no state to share and no call
 * order to respect; a caller picks the code for the event it logs. Several groups are followed by
 * codes in the 70000s or 71000s that name error conditions of that same component.
 */
package com.qx.wz.common.code;

final public class LogCode {

    /**
     * Throwing here, and not just being private, also stops creation through reflection, because
     * any attempt to build an instance ends in IllegalStateException.
     */
    private LogCode() {
        throw new IllegalStateException("No instance!");
    }


    /** 10000 -- 10099: QxLocationSManager*/
    public static final String QX_LOCATIONS_MANAGER_INIT = "10000";
    /**
     * Values are decimal strings rather than ints, so compare them with equals; in this block they
     * rise by one from 10000 with no gaps, which makes 10007 the next free code below the 10099
     * limit.
     */
    public static final String QX_LOCATIONS_MANAGER_SET_DEVICE_ADAPTER = "10001";
    public static final String QX_LOCATIONS_MANAGER_CONNECT = "10002";
    public static final String QX_LOCATIONS_MANAGER_DISCONNECT = "10003";
    public static final String QX_LOCATIONS_MANAGER_CLOSE = "10004";
    public static final String QX_LOCATIONS_MANAGER_SET_DEVICE_ID = "10005";
    public static final String QX_LOCATIONS_MANAGER_SEND_GGA = "10006";

    /** 10200 -- 10299: QxLocationSManager service*/
    public static final String MANAGER_SERVICE_INIT = "10200";
    /**
     * Actions here come in adjacent pairs, a plain code followed by its DO_ code, for example
     * CONNECT 10204 and DO_CONNECT 10205.
     */
    public static final String MANAGER_SERVICE_DO_INIT = "10201";
    public static final String MANAGER_SERVICE_SET_DEVICE_ADAPTER = "10202";
    public static final String MANAGER_SERVICE_DO_SET_DEVICE_ADAPTER = "10203";
    public static final String MANAGER_SERVICE_CONNECT = "10204";
    public static final String MANAGER_SERVICE_DO_CONNECT = "10205";
    /**
     * From here to 10209 the codes are single events with no DO_ partner, and the pairing resumes
     * at DISCONNECT 10210.
     */
    public static final String MANAGER_SERVICE_LOCATIONS_INITIAL_SUCCESS = "10206";
    public static final String MANAGER_SERVICE_DEVICE_ADAPTER_TYPE = "10207";
    public static final String MANAGER_SERVICE_DEVICE_ON_STATUS_CHANGED = "10208";
    public static final String MANAGER_SERVICE_DEVICE_ON_DATA_CHANGED = "10209";
    public static final String MANAGER_SERVICE_DISCONNECT = "10210";
    public static final String MANAGER_SERVICE_DO_DISCONNECT = "10211";
    public static final String MANAGER_SERVICE_CLOSE = "10212";
    public static final String MANAGER_SERVICE_DOCLOSE = "10213";
    public static final String MANAGER_SERVICE_STOP_INTERNAL_RTCM_AFTER_DEVICE_DISCONNECTED_TIME_OUT = "10213";
    public static final String MANAGER_SERVICE_REQUEST_RTCM_DATA_SUCCESS = "10214";
    public static final String MANAGER_SERVICE_SET_DEVICE_ID_SUCCESS = "10215";
    public static final String MANAGER_SERVICE_SET_DEVICE_ID = "10216";
    public static final String MANAGER_SERVICE_DO_SET_DEVICE_ID = "10217";
    /**
     * SEND_GGA and DO_SEND_GGA hold the two highest codes of this block, so a new step added here
     * would take 10220.
     */
    public static final String MANAGER_SERVICE_SEND_GGA = "10218";
    public static final String MANAGER_SERVICE_DO_SEND_GGA = "10219";
    /**
     * Error codes for this component start at 70100 instead of inside 10200–10299, which places
     * them in the 7xxxx area.
     */
    public static final String MANAGER_SERVICE_NULL_RTCM_SNIPPET = "70100";
    public static final String MANAGER_SERVICE_UNCAUGHT_EXCEPTION = "70101";
    public static final String MANAGER_SERVICE_NULL_DEVICE_ID = "70102";
    public static final String MANAGER_SERVICE_EMPTY_RTCM_DATA = "70103";

    /** 10300  --  10399: RealRtcm*/
    public static final String REAL_RTCM_START_RTCM = "10300";
    /**
     * Actions pair with a SUCCESS code one higher, such as SEND_GGA 10302 and SEND_GGA_SUCCESS
     * 10303.
     */
    public static final String REAL_RTCM_INITIAL_SUCCESS = "10301";
    public static final String REAL_RTCM_SEND_GGA = "10302";
    public static final String REAL_RTCM_SEND_GGA_SUCCESS = "10303";
    public static final String REAL_RTCM_STOP = "10304";
    public static final String REAL_RTCM_STOP_SUCCESS = "10305";

    /**
     * Each failure mirrors a success code above it: INITIAL_FAILURE 70200 matches 10301,
     * SEND_GGA_FAILURE 70201 matches 10303 and STOP_FAILURE 70202 matches 10305.
     */
    public static final String REAL_RTCM_INITIAL_FAILURE = "70200";
    public static final String REAL_RTCM_SEND_GGA_FAILURE = "70201";
    public static final String REAL_RTCM_STOP_FAILURE = "70202";

    /** 11000 -- 11099: QxLocationManager*/
    public static final String QX_LOCATION_MANAGER_INIT = "11000";
    /**
     * Even codes mark the plain call and the next odd code its DO_ step, for example CLOSE 11006
     * and DO_CLOSE 11007.
     */
    public static final String QX_LOCATION_MANAGER_DO_INIT = "11001";
    public static final String QX_LOCATION_MANAGER_REQUEST_LOCATION_UPDATES = "11002";
    public static final String QX_LOCATION_MANAGER_DO_REQUEST_LOCATION_UPDATES = "11003";
    public static final String QX_LOCATION_MANAGER_REMOVE_UPDATES = "11004";
    public static final String QX_LOCATION_MANAGER_DO_REMOVE_UPDATES = "11005";
    public static final String QX_LOCATION_MANAGER_CLOSE = "11006";
    public static final String QX_LOCATION_MANAGER_DO_CLOSE = "11007";

   /** 11100 -- 11199: QxLocationManager service*/
    public static final String QX_LOCATION_MANAGER_SERVICE_INIT = "11100";
    public static final String QX_LOCATION_MANAGER_SERVICE_DO_INIT = "11101";
    /**
     * Singles such as these shift the later pairs, so REMOVE_UPDATES lands on odd 11107 with
     * DO_REMOVE_UPDATES at 11108; parity does not tell plain and DO_ codes apart in this block.
     */
    public static final String QX_LOCATION_MANAGER_SERVICE_INIT_CLOUD_LOG = "11102";
    public static final String QX_LOCATION_MANAGER_SERVICE_INIT_BIZ_PROCESSOR = "11103";
    public static final String QX_LOCATION_MANAGER_SERVICE_REQUEST_LOCATION_UPDATES = "11104";
    public static final String QX_LOCATION_MANAGER_SERVICE_DO_REQUEST_LOCATION_UPDATES = "11105";
    public static final String QX_LOCATION_MANAGER_SERVICE_SHOULD_BROADCAST_SAFE = "11106";
    public static final String QX_LOCATION_MANAGER_SERVICE_REMOVE_UPDATES = "11107";
    public static final String QX_LOCATION_MANAGER_SERVICE_DO_REMOVE_UPDATES = "11108";
    public static final String QX_LOCATION_MANAGER_SERVICE_REMOVE_RECEIVER = "11109";
    public static final String QX_LOCATION_MANAGER_SERVICE_CLOSE = "11110";
    public static final String QX_LOCATION_MANAGER_SERVICE_DO_CLOSE = "11111";
    public static final String QX_LOCATION_MANAGER_SERVICE_TRACK = "11112";
    public static final String QX_LOCATION_MANAGER_SERVICE_NET_CONNECTED = "11113";
    public static final String QX_LOCATION_MANAGER_SERVICE_TRACK_SUCCESS = "11114";
    public static final String QX_LOCATION_MANAGER_SERVICE_HAS_POSITION = "11115";

    /**
     * Failures for this block use 71000–71001, the 71xxx area that goes with the 11xxx groups,
     * while the 10xxx groups use the 70xxx area.
     */
    public static final String QX_LOCATION_MANAGER_SERVICE_NO_NETWORK = "71000";
    public static final String QX_LOCATION_MANAGER_SERVICE_UNCAUGHT_EXCEPTION = "71001";

    /** 11200 -- 11299: BizProcessor*/
    public static final String BIZ_PROCESSOR_INIT = "11200";
    /**
     * BizProcessor has no failure codes in this list, only the step codes 11200 to 11205.
     */
    public static final String BIZ_PROCESSOR_INIT_LOCATION_PROVIDER = "11201";
    public static final String BIZ_PROCESSOR_INIT_DEVICE_LOCATION_PROVIDER = "11202";
    public static final String BIZ_PROCESSOR_REQUEST_LOCATION_UPDATE = "11203";
    public static final String BIZ_PROCESSOR_REMOVE_LOCATION_UPDATE = "11204";
    public static final String BIZ_PROCESSOR_CLOSE = "11205";

    /** 11300 -- 11399: DeviceLocationProvider*/
    public static final String DEVICE_LOCATION_PROVIDER_INIT = "11300";
    public static final String DEVICE_LOCATION_PROVIDER_INIT_LOCATIONS = "11301";
    public static final String DEVICE_LOCATION_PROVIDER_INIT_JNI = "11302";
    public static final String DEVICE_LOCATION_PROVIDER_REQUEST_LOCATION_UPDATE = "11303";
    public static final String DEVICE_LOCATION_PROVIDER_INJECT_GNSS_DATA = "11304";
    public static final String DEVICE_LOCATION_PROVIDER_UPDATE_NET_STATE = "11305";
    public static final String DEVICE_LOCATION_PROVIDER_REPORT_LOCATION = "11306";
    public static final String DEVICE_LOCATION_PROVIDER_HANDLE_NATIVE_LOCATION = "11307";
    public static final String DEVICE_LOCATION_PROVIDER_REPORT_NMEA = "11308";
    public static final String DEVICE_LOCATION_PROVIDER_REPORT_STATUS = "11309";
    public static final String DEVICE_LOCATION_PROVIDER_REPORT_DEVICE_ID = "11310";
    public static final String DEVICE_LOCATION_PROVIDER_REMOVE_LOCATION_UPDATE = "11311";
    public static final String DEVICE_LOCATION_PROVIDER_CLOSE = "11312";

    /**
     * The single failure code of this group, 71200, follows the 71xxx area used for the 11xxx
     * groups.
     */
    public static final String DEVICE_LOCATION_PROVIDER_LOAD_SO_FILED = "71200";


    /** 12000 -- 12099: device adapter*/
    public static final String DEVICE_ADAPTER_CREATE = "12000";
    public static final String DEVICE_ADAPTER_CONNECT = "12001";
    public static final String DEVICE_ADAPTER_DO_CONNECT = "12002";
    public static final String DEVICE_ADAPTER_DISCONNECT = "12003";
    public static final String DEVICE_ADAPTER_DESTROY = "12004";

    /**
     * USB-related failures of the device adapter use 70300–70302 in the 70xxx area, even though
     * the adapter group itself starts at 12000.
     */
    public static final String DEVICE_ADAPTER_NO_USB_PERMISS = "70300";
    public static final String DEVICE_ADAPTER_USB_INPUT_ENDPOINT_NOT_FOUND = "70301";
    public static final String DEVICE_ADAPTER_USB_OUTPUT_ENDPOINT_NOT_FOUND = "70302";

    /** 12100 -- 12199: device adapter connection*/
    public static final String DEVICE_ADAPTER_USER_CONNECTING = "12100";
    /**
     * This group keeps a failure, USER_CONNECT_FAIL at 12103, inside the 1xxxx range, so a leading
     * 7 does not catch every failure.
     */
    public static final String DEVICE_ADAPTER_USER_CONNECT_SUCESS = "12101";
    public static final String DEVICE_ADAPTER_USER_DISCONNECT = "12102";
    public static final String DEVICE_ADAPTER_USER_CONNECT_FAIL = "12103";

}
