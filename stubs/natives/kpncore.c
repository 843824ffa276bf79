/*
 * Stand-in for the app's native library libkpncore, which can't be had. It only lets KPNCore's
 * callers run: every string it gives is a placeholder, none is the library's hidden text.
 */
#include <jni.h>

/* "-|-|-|-|-|-|-" in Base64: seven placeholder fields for KPNCore.parseValidate */
static const char *PLACEHOLDER_FIELDS = "LXwtfC18LXwtfC18LQ==";
/* "-" in Base64: a placeholder page for the About screen */
static const char *PLACEHOLDER_PAGE = "LQ==";

JNIEXPORT jstring JNICALL Java_kpn_soft_dev_kpntunnel_natives_KPNCore_about(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, PLACEHOLDER_PAGE);
}

JNIEXPORT jstring JNICALL Java_kpn_soft_dev_kpntunnel_natives_KPNCore_validate(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, PLACEHOLDER_FIELDS);
}

JNIEXPORT jstring JNICALL Java_kpn_soft_dev_kpntunnel_natives_KPNCore_secretkey301(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "stand-in-key-301");
}

JNIEXPORT jstring JNICALL Java_kpn_soft_dev_kpntunnel_natives_KPNCore_secretkey303(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "stand-in-key-303");
}
