/*
 * Stand-in for the signing library libqxsignature-v1.1.0.so (the real one is the maker's and is
 * not to be had). nativeVersion answers "1.1.0"; the sign call returns a small keyed digest
 * (64-bit FNV-1a, 16 hex digits) over secret, path, the params in key order ("extra" left out,
 * it comes as bytes), the extra bytes and the timestamp. stubserver.Signature computes the same.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static void feed(uint64_t *h, const char *data, size_t len) {
    for (size_t i = 0; i < len; i++) {
        *h ^= (unsigned char) data[i];
        *h *= 0x100000001b3ULL;
    }
}

static void feed_str(JNIEnv *env, uint64_t *h, jstring s) {
    if (s != NULL) {
        const char *c = (*env)->GetStringUTFChars(env, s, NULL);
        feed(h, c, strlen(c));
        (*env)->ReleaseStringUTFChars(env, s, c);
    }
    feed(h, "\n", 1);
}

static void feed_bytes(JNIEnv *env, uint64_t *h, jbyteArray bytes) {
    if (bytes != NULL) {
        jsize len = (*env)->GetArrayLength(env, bytes);
        jbyte *b = (*env)->GetByteArrayElements(env, bytes, NULL);
        feed(h, (const char *) b, (size_t) len);
        (*env)->ReleaseByteArrayElements(env, bytes, b, JNI_ABORT);
    }
    feed(h, "\n", 1);
}

static jstring hex(JNIEnv *env, uint64_t h) {
    char out[17];
    snprintf(out, sizeof out, "%016llx", (unsigned long long) h);
    return (*env)->NewStringUTF(env, out);
}

static int by_key(const void *a, const void *b) {
    return strcmp(*(char *const *) a, *(char *const *) b);
}

/* Feeds "key=value&" for each entry of a java.util.Map<String, String>, keys sorted. */
static void feed_map(JNIEnv *env, uint64_t *h, jobject map) {
    if (map != NULL) {
        jclass mapClass = (*env)->GetObjectClass(env, map);
        jmethodID keySet = (*env)->GetMethodID(env, mapClass, "keySet", "()Ljava/util/Set;");
        jmethodID get = (*env)->GetMethodID(env, mapClass, "get", "(Ljava/lang/Object;)Ljava/lang/Object;");
        jobject keys = (*env)->CallObjectMethod(env, map, keySet);
        jclass setClass = (*env)->GetObjectClass(env, keys);
        jobjectArray array = (jobjectArray) (*env)->CallObjectMethod(env, keys,
                (*env)->GetMethodID(env, setClass, "toArray", "()[Ljava/lang/Object;"));
        jsize n = (*env)->GetArrayLength(env, array);
        char **names = calloc((size_t) n + 1, sizeof(char *));
        for (jsize i = 0; i < n; i++) {
            jstring key = (jstring) (*env)->GetObjectArrayElement(env, array, i);
            const char *c = (*env)->GetStringUTFChars(env, key, NULL);
            names[i] = strdup(c);
            (*env)->ReleaseStringUTFChars(env, key, c);
        }
        qsort(names, (size_t) n, sizeof(char *), by_key);
        for (jsize i = 0; i < n; i++) {
            if (strcmp(names[i], "extra") != 0) {
                jstring key = (*env)->NewStringUTF(env, names[i]);
                jobject value = (*env)->CallObjectMethod(env, map, get, key);
                const char *v = "";
                if (value != NULL) {
                    v = (*env)->GetStringUTFChars(env, (jstring) value, NULL);
                }
                feed(h, names[i], strlen(names[i]));
                feed(h, "=", 1);
                feed(h, v, strlen(v));
                feed(h, "&", 1);
                if (value != NULL) {
                    (*env)->ReleaseStringUTFChars(env, (jstring) value, v);
                }
            }
            free(names[i]);
        }
        free(names);
    }
    feed(h, "\n", 1);
}

JNIEXPORT jstring JNICALL Java_com_qx_wz_wznativeglue_WzNativeGlueUtil_nativeVersion(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "1.1.0");
}

JNIEXPORT jstring JNICALL Java_com_qx_wz_wznativeglue_WzNativeGlueUtil_nativeUnknow1(JNIEnv *env, jclass cls,
        jstring secret, jstring path, jobject params, jbyteArray extra, jstring timestamp) {
    uint64_t h = 0xcbf29ce484222325ULL;
    feed_str(env, &h, secret);
    feed_str(env, &h, path);
    feed_map(env, &h, params);
    feed_bytes(env, &h, extra);
    feed_str(env, &h, timestamp);
    return hex(env, h);
}
