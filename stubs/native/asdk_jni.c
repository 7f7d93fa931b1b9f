/*
 * Stand-in for the positioning engine libasdk_jni.so behind DeviceLocationProvider (the real one
 * is the maker's and is not to be had). It computes no position of its own and applies no
 * corrections: it buffers the receiver bytes injected after start, finds the NMEA sentences in
 * them (checksum checked, other bytes skipped), hands each to reportNmea and each GGA fix to
 * reportLocation (position, ellipsoidal height, fix quality as flag, accuracy = HDOP x a range
 * error for that fix quality). Through reportStatus it tells its life-cycle with the SoStatus
 * codes (init 2000/2001, start 2002/2003, stop 2004, clean-up 2006, position had/lost 3002/3001),
 * and, once started, through reportDeviceId the device id it was initialised with.
 */
#include <jni.h>
#include <string.h>
#include <time.h>

enum {
    INIT_SUCCESS = 2000, INIT_FAILED = 2001, START_SUCCESS = 2002, START_FAILED = 2003,
    STOP_SUCCESS = 2004, CLEANUP_SUCCESS = 2006, LOST_POSITION = 3001, HAVE_POSITION = 3002
};

#define MAX_SENTENCE 128

static int inited, started, has_position;
static char device_id[128];
static char buf[4096];
static size_t used;

static void report_status(JNIEnv *env, jobject thiz, int status) {
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "reportStatus", "(I)V");
    (*env)->CallVoidMethod(env, thiz, m, status);
}

/* A decimal number as NMEA writes it ("-12.345"), read without the C locale. */
static double number(const char *s) {
    double v = 0, scale = 0;
    int negative = (*s == '-');
    if (negative) s++;
    for (; (*s >= '0' && *s <= '9') || *s == '.'; s++) {
        if (*s == '.') { scale = 1; continue; }
        v = v * 10 + (*s - '0');
        if (scale) scale *= 10;
    }
    if (scale) v /= scale;
    return negative ? -v : v;
}

/* "ddmm.mmmm" or "dddmm.mmmm" to degrees. */
static double degrees(const char *s) {
    double v = number(s);
    int whole = (int) (v / 100);
    return whole + (v - whole * 100.0) / 60.0;
}

/* One-sigma range error (m) for a GGA fix quality: RTK fixed, RTK float, DGPS, else autonomous. */
static double range_error(int quality) {
    switch (quality) {
        case 4: return 0.02;
        case 5: return 0.5;
        case 2: return 1.0;
        default: return 5.0;
    }
}

/* Today's UTC date plus the GGA's hhmmss.ss, in ms since the epoch. */
static jlong timestamp(const char *hhmmss) {
    double t = number(hhmmss);
    int h = (int) (t / 10000), m = ((int) (t / 100)) % 100;
    double s = t - h * 10000 - m * 100;
    jlong now = (jlong) time(NULL) * 1000;
    jlong ts = now - now % 86400000 + (jlong) ((h * 3600 + m * 60 + s) * 1000);
    return ts - now > 43200000 ? ts - 86400000 : ts;
}

static void gga(JNIEnv *env, jobject thiz, char *s) {
    char *f[16];
    int n = 0;
    for (char *p = s; n < 16;) {
        f[n++] = p;
        if ((p = strchr(p, ',')) == NULL) break;
        *p++ = 0;
    }
    if (n < 12) return;
    int quality = (int) number(f[6]);
    if (quality == 0 || !*f[2] || !*f[4]) {
        if (has_position) {
            has_position = 0;
            report_status(env, thiz, LOST_POSITION);
        }
        return;
    }
    if (!has_position) {
        has_position = 1;
        report_status(env, thiz, HAVE_POSITION);
        if ((*env)->ExceptionCheck(env)) return;
    }
    double latitude = degrees(f[2]) * (f[3][0] == 'S' ? -1 : 1);
    double longitude = degrees(f[4]) * (f[5][0] == 'W' ? -1 : 1);
    double altitude = number(f[9]) + number(f[11]);
    double hdop = *f[8] ? number(f[8]) : 99.0;
    float accuracy = (float) (hdop * range_error(quality));

    /* flag, then east, north and up at 68 %, 95 % and 99 %; up taken as 1.5 x horizontal */
    static const float k[3] = {1.0f, 1.96f, 2.576f};
    float confidence[10];
    confidence[0] = (float) quality;
    for (int i = 0; i < 3; i++) {
        confidence[1 + 3 * i] = confidence[2 + 3 * i] = accuracy * k[i];
        confidence[3 + 3 * i] = 1.5f * accuracy * k[i];
    }
    jfloatArray array = (*env)->NewFloatArray(env, 10);
    (*env)->SetFloatArrayRegion(env, array, 0, 10, confidence);
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "reportLocation", "([FIDDDFFFJ)V");
    (*env)->CallVoidMethod(env, thiz, m, array, quality, latitude, longitude, altitude,
                           0.0f, 0.0f, accuracy, timestamp(f[1]));
    (*env)->DeleteLocalRef(env, array);
}

static int hex(char c) {
    return c >= '0' && c <= '9' ? c - '0' : c >= 'A' && c <= 'F' ? c - 'A' + 10
            : c >= 'a' && c <= 'f' ? c - 'a' + 10 : -1;
}

/* "$<printable body>*hh" whose hh is the XOR of the body. */
static int valid(const char *s, size_t n) {
    if (n < 6 || s[0] != '$' || s[n - 3] != '*' || hex(s[n - 2]) < 0 || hex(s[n - 1]) < 0) return 0;
    unsigned char sum = 0;
    for (size_t i = 1; i < n - 3; i++) {
        if (s[i] < 32 || s[i] > 126) return 0;
        sum ^= (unsigned char) s[i];
    }
    return sum == hex(s[n - 2]) * 16 + hex(s[n - 1]);
}

/* Takes the next complete line from the buffer into line; 0 when none is complete yet. */
static int next_line(char *line, size_t *length) {
    char *nl = memchr(buf, '\n', used);
    if (nl == NULL) {
        /* keep only an unfinished sentence */
        size_t start = used;
        while (start > 0 && buf[start - 1] != '$') start--;
        size_t keep = start > 0 && used - start < MAX_SENTENCE ? used - start + 1 : 0;
        memmove(buf, buf + used - keep, keep);
        used = keep;
        return 0;
    }
    size_t end = (size_t) (nl - buf), start = end;
    while (start > 0 && buf[start - 1] != '$') start--;
    start = start > 0 ? start - 1 : end;
    size_t n = end - start;
    if (n > 0 && buf[end - 1] == '\r') n--;
    *length = n < MAX_SENTENCE ? n : 0;
    memcpy(line, buf + start, *length);
    line[*length] = 0;
    used -= end + 1;
    memmove(buf, nl + 1, used);
    return 1;
}

JNIEXPORT void JNICALL Java_com_qx_wz_magic_datacenter_provider_DeviceLocationProvider_init(
        JNIEnv *env, jobject thiz, jstring appKey, jstring appSecret, jstring deviceId,
        jstring deviceType, jobjectArray logPath, jboolean logEnable) {
    used = 0;
    started = has_position = 0;
    inited = logPath != NULL;
    device_id[0] = 0;
    if (deviceId != NULL && (*env)->GetStringUTFLength(env, deviceId) < (jsize) sizeof device_id) {
        (*env)->GetStringUTFRegion(env, deviceId, 0, (*env)->GetStringLength(env, deviceId), device_id);
    }
    report_status(env, thiz, inited ? INIT_SUCCESS : INIT_FAILED);
}

JNIEXPORT void JNICALL Java_com_qx_wz_magic_datacenter_provider_DeviceLocationProvider_start(
        JNIEnv *env, jobject thiz) {
    started = inited;
    report_status(env, thiz, started ? START_SUCCESS : START_FAILED);
    if (started && device_id[0] && !(*env)->ExceptionCheck(env)) {
        jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz),
                                          "reportDeviceId", "(Ljava/lang/String;)V");
        jstring id = (*env)->NewStringUTF(env, device_id);
        (*env)->CallVoidMethod(env, thiz, m, id);
        (*env)->DeleteLocalRef(env, id);
    }
}

JNIEXPORT void JNICALL Java_com_qx_wz_magic_datacenter_provider_DeviceLocationProvider_injectGnssData(
        JNIEnv *env, jobject thiz, jbyteArray data, jint length) {
    if (!started || data == NULL) return;
    jsize size = (*env)->GetArrayLength(env, data);
    size_t n = (size_t) (length < 0 ? 0 : length > size ? size : length), offset = 0;
    jmethodID reportNmea = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz),
                                               "reportNmea", "(Ljava/lang/String;)V");
    char line[MAX_SENTENCE + 1];
    size_t length_of_line;
    while (offset < n && started && !(*env)->ExceptionCheck(env)) {
        size_t chunk = n - offset < sizeof buf - used ? n - offset : sizeof buf - used;
        (*env)->GetByteArrayRegion(env, data, (jsize) offset, (jsize) chunk, (jbyte *) buf + used);
        used += chunk;
        offset += chunk;
        while (started && !(*env)->ExceptionCheck(env) && next_line(line, &length_of_line)) {
            if (!valid(line, length_of_line)) continue;
            jstring nmea = (*env)->NewStringUTF(env, line);
            (*env)->CallVoidMethod(env, thiz, reportNmea, nmea);
            (*env)->DeleteLocalRef(env, nmea);
            if (!(*env)->ExceptionCheck(env) && strncmp(line + 3, "GGA,", 4) == 0) {
                line[length_of_line - 3] = 0;
                gga(env, thiz, line);
            }
        }
    }
}

/* The engine would choose its correction source by the network; with no corrections it only listens. */
JNIEXPORT void JNICALL Java_com_qx_wz_magic_datacenter_provider_DeviceLocationProvider_updateConnStatus(
        JNIEnv *env, jobject thiz, jint connStatus) {
}

JNIEXPORT void JNICALL Java_com_qx_wz_magic_datacenter_provider_DeviceLocationProvider_stop(
        JNIEnv *env, jobject thiz) {
    started = has_position = 0;
    used = 0;
    report_status(env, thiz, STOP_SUCCESS);
}

JNIEXPORT void JNICALL Java_com_qx_wz_magic_datacenter_provider_DeviceLocationProvider_cleanUp(
        JNIEnv *env, jobject thiz) {
    inited = started = has_position = 0;
    used = 0;
    report_status(env, thiz, CLEANUP_SUCCESS);
}
