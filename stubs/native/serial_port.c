/*
 * Stand-in for the serial-port library libserial_port.so that SerialPort's natives come from (the
 * real one ships with the receiver's board). open opens the path read-write; on a tty it sets raw
 * mode and the speed, and lets a read return after at most a second without data, so a reader
 * can see that it was told to stop. It hands back a java.io.FileDescriptor, or null on failure.
 * close closes the descriptor unless the streams over it already did.
 */
#include <jni.h>
#include <fcntl.h>
#include <termios.h>
#include <unistd.h>

static speed_t to_speed(jint baudrate) {
    switch (baudrate) {
        case 4800: return B4800;
        case 9600: return B9600;
        case 19200: return B19200;
        case 38400: return B38400;
        case 57600: return B57600;
        case 115200: return B115200;
        case 230400: return B230400;
        case 460800: return B460800;
        case 921600: return B921600;
        default: return B0;
    }
}

JNIEXPORT jobject JNICALL
Java_com_qx_wz_deviceadapter_internalserial_SerialPort_open(JNIEnv *env, jobject thiz, jstring path,
                                                            jint baudrate, jboolean debug) {
    speed_t speed = to_speed(baudrate);
    if (path == NULL || speed == B0) {
        return NULL;
    }
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    int fd = open(name, O_RDWR | O_NOCTTY);
    (*env)->ReleaseStringUTFChars(env, path, name);
    if (fd < 0) {
        return NULL;
    }
    if (isatty(fd)) {
        struct termios tio;
        if (tcgetattr(fd, &tio) != 0) {
            close(fd);
            return NULL;
        }
        cfmakeraw(&tio);
        cfsetispeed(&tio, speed);
        cfsetospeed(&tio, speed);
        tio.c_cc[VMIN] = 0;
        tio.c_cc[VTIME] = 10;
        if (tcsetattr(fd, TCSANOW, &tio) != 0) {
            close(fd);
            return NULL;
        }
    }
    jclass fdClass = (*env)->FindClass(env, "java/io/FileDescriptor");
    jobject descriptor = (*env)->NewObject(env, fdClass, (*env)->GetMethodID(env, fdClass, "<init>", "()V"));
    if (descriptor == NULL) {
        close(fd);
        return NULL;
    }
    (*env)->SetIntField(env, descriptor, (*env)->GetFieldID(env, fdClass, "fd", "I"), fd);
    return descriptor;
}

JNIEXPORT jint JNICALL
Java_com_qx_wz_deviceadapter_internalserial_SerialPort_close(JNIEnv *env, jobject thiz) {
    jobject descriptor = (*env)->GetObjectField(env, thiz,
            (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "mFd", "Ljava/io/FileDescriptor;"));
    if (descriptor == NULL) {
        return -1;
    }
    jclass fdClass = (*env)->GetObjectClass(env, descriptor);
    jfieldID fdField = (*env)->GetFieldID(env, fdClass, "fd", "I");
    int fd = (*env)->GetIntField(env, descriptor, fdField);
    if (fd < 0) {
        return 0;
    }
    (*env)->SetIntField(env, descriptor, fdField, -1);
    return close(fd);
}
