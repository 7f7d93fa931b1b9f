/*
 * Pairs each SDK status with a numeric code and a readable message that can be reported to the
 * user of the SDK. Negative codes, running from -11999 down to -11980, name failures or states
 * that block an operation, while positive ones cover success, progress and informational states.
 * toString joins code and message with one space, and no lookup from code back to constant is
 * provided.
 */
package com.qx.wz.common.code;

public enum  QxSdkStatus {

    //common
    QXWZ_STATUS_NETWORK_UNAVAILABLE(1004, "Network Unavailable"),
    QXWZ_STATUS_NULL_OPTIONS(11000, "Null Options"),
    /**
     * Besides NETWORK_UNAVAILABLE at 1004 and NULL_OPTIONS at 11000, the common group numbers its
     * missing-input checks from 1023 to 1029.
     */
    QXWZ_STATUS_NULL_APP_KEY(1023, "Null AppKey"),
    QXWZ_STATUS_NULL_APP_SECRET(1024, "Null AppSecret"),
    QXWZ_STATUS_NULL_DEVICE_TYPE(1025, "Null DeviceType"),
    QXWZ_STATUS_NULL_DEVICE_ID(1026, "Null DeviceId"),
    QXWZ_STATUS_NULL_RTCMTYPE(1027, "Null RtcmType"),
    QXWZ_STATUS_NULL_CONTEXT(1028, "Null Context"),
    QXWZ_STATUS_ILLEGAL_LISTENER(1029, "Null Listener"),

    //QxLocationSManager
    QXWZ_STATUS_LOCATIONS_INITIAL_SUCCESS(11001, "QxLocationSManager initial success"),
    QXWZ_STATUS_LOCATIONS_SDK_CLOSE_SUCCESS(11002, "QxLocationSManager close success"),
    QXWZ_STATUS_REALRTCM_INITIAL_SUCCESS(11003, "RealRtcm initial success"),
    QXWZ_STATUS_REALRTCM_STOP_SUCCESS(11004, "RealRtcm stop success"),
    /**
     * Failure codes count down from -11999 while success codes count up from 11001 across both
     * groups, so the next free values are -11979 and 11028.
     */
    QXWZ_STATUS_REALRTCM_INITIAL_FAILURE(-11999, "RealRtcm initial failure"),
    QXWZ_STATUS_REALRTCM_STOP_FAILURE(-11998, "RealRtcm stop failure"),
    /**
     * The message ends in " = ", leaving room for a value after it; toString here gives "11005
     * deviceAdapter type = " with two spaces, because the message itself starts with one.
     */
    QXWZ_STATUS_DEVICEADAPTER_TYPE(11005, " deviceAdapter type = "),
    QXWZ_STATUS_SET_DEVICEID_SUCCESS(11006, "Set deviceid success"),
    QXWZ_STATUS_SEND_GGA_SUCCESS(11007, "Send gga success"),
    QXWZ_STATUS_DEVICE_CALLBACKDATA_SUCCESS(11008, "Device callbackdata success"),
    QXWZ_STATUS_DEVICE_QXLOCATION_SUCCESS(11009, "Device callback qxlocation success"),
    QXWZ_STATUS_CREATE_TRACK_SUCESS(11010, "Create track success, track json = "),
    QXWZ_STATUS_STOP_INTERNAL_RTCM_AFTER_DEVICE_DISCONNECTED_TIME_OUT(11011, "stop internal rtcm after device disconnected time out"),
    QXWZ_STATUS_REQUEST_RTCM_DATA_SUCCESS(11012, "Request rtcm data success"),

    QXWZ_STATUS_LOCATIONS_NOT_INITIAL(-11997, "QxLocationSManager not initial"),
    QXWZ_STATUS_LOCATIONS_INITIALIZED(11013, "QxLocationSManager has been initialized"),
    QXWZ_STATUS_INVALID_GGA_FORMAT(-11996, "Invalid gga,please check gga format"),
    QXWZ_STATUS_LOCATIONS_SDK_CLOSED(-11995, "QxLocationSManager has been closed"),
    QXWZ_STATUS_LOCATIONS_NULL_DEVICE_ADAPTER(-11994, "Null DeviceAdapter"),
    QXWZ_STATUS_SET_DEVICEID_FAILURE(-11993, "Set deviceid failure"),
    QXWZ_STATUS_REALRTCM_NOT_INITIAL(-11992, "RealRtcm not initial"),
    QXWZ_STATUS_REALRTCM_ALREADY_START(11014, "RealRtcm work mode already start"),
    QXWZ_STATUS_SEND_GGA_FAILURE(-11991, "Send gga failure"),
    QXWZ_STATUS_DEVICE_CALLBACKDATA_NULL(-11990, "Device callbackdata null"),
    QXWZ_STATUS_DEVICE_QXLOCATION_NULL(-11989, "Device callback qxlocation null"),
    QXWZ_STATUS_CREATE_TRACK_FAILURE(-11988, "Create track failure"),
    QXWZ_STATUS_NULL_RTCM_SNIPPET(-11987, "Rtcm data is null"),
    QXWZ_STATUS_EMPTY_RTCM_DATA(-11986, "Rtcm data is empty"),
    /**
     * Positive even though it reports a disabled option: the sign separates failures from
     * everything else, not success from every other outcome.
     */
    QXWZ_STATUS_NOT_USE_INTERNAL_RTCM(11015, "Options.isUseInternalRtcm == false"),
    
    //Device Adapter
    QXWZ_STATUS_DEVICE_INITIAL(11016, "Device initial..."),
    QXWZ_STATUS_DEVICE_CONNECT_SUCESS(11017, "Device connected success"),
    QXWZ_STATUS_DEVICE_DISCONNECT(11018, "Device disconnected"),
    QXWZ_STATUS_WRITE_DEVICE_SUCESS(11019, "Write data to device success"),
    QXWZ_STATUS_DEVICE_SDK_REQUEST_DISCONNECT(11020, "Device sdk request disconnect"),
    QXWZ_STATUS_USB_INPUT_ENDPOINT_NOT_FOUND(-11985, "Usb input endpoint not found"),
    QXWZ_STATUS_USB_OUTPUT_ENDPOINT_NOT_FOUND(-11984, "Usb output endpoint not found"),
    QXWZ_STATUS_DEVICE_NO_USB_PERMISS(-11983, "No usb permiss"),
    QXWZ_STATUS_USB_DEVICE_ATTACHED(11021, "Usb device attached"),
    QXWZ_STATUS_USB_DEVICE_DETACHED(11022, "Usb device detached"),
    QXWZ_STATUS_DEVICE_RECONNECTING(11023, "Device reconnecting..."),
    QXWZ_STATUS_DEVICE_CONNECTING(11024, "Device connecting..."),
    QXWZ_STATUS_DEVICE_CONNECT_FAIL(-11982, "Device connect fail"),
    /**
     * Connect-fail outcomes 11025–11027 are positive, unlike DEVICE_CONNECT_FAIL at -11982, so the
     * sign alone does not mark a failed connect.
     */
    QXWZ_STATUS_DEVICE_CONNECT_FAIL_DO_NOTHING(11025, "Device connect fail do nothing"),
    QXWZ_STATUS_DEVICE_CONNECT_FAIL_WAITING_DEVICE_ATTACH(11026, "Device connect fail waiting device attach"),
    QXWZ_STATUS_DEVICE_CONNECT_FAIL_DISCONNECT(11027, "Device connect fail disconnect"),
    QXWZ_STATUS_WRITE_DEVICE_FAILURE(-11981, "Write data to device failure"),
    QXWZ_STATUS_OPEN_SERIAL_FAILURE(-11982, "Open serial failure"),
    QXWZ_STATUS_DEVICE_LOCATION_PROVIDER_LOAD_SO_FAILED(-11980, "device location provider load so failed"),

    /**
     * The semicolon closes the constant list; new constants go above it, and the comma left after
     * the last one is allowed by Java.
     */
    ;

    /**
     * Both fields are final and set once in the constructor, so a constant's code and message
     * never change at runtime.
     */
    private final int code;

    private final String message;

    QxSdkStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // The String message operand makes this string concatenation, so
        // QXWZ_STATUS_NETWORK_UNAVAILABLE prints as "1004 Network Unavailable".
        return code + " " + message;
    }
}
