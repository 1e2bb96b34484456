/*
 * Stand-in for the native library keys-lib, which is not part of this repository. CommonUtils
 * loads it for the API key, the server's base URL and the link of the image files. This stand-in
 * reads them from the environment of the run: KEYS_API_KEY, KEYS_BASE_URL and KEYS_LINK_FILE
 * (an empty string when unset). The build compiles it into target/native/libkeys-lib.so.
 */
#include <jni.h>
#include <stdlib.h>

static jstring fromEnvironment(JNIEnv *env, const char *name) {
    const char *value = getenv(name);
    return (*env)->NewStringUTF(env, value != NULL ? value : "");
}

JNIEXPORT jstring JNICALL Java_sig_skreen_unique_utils_CommonUtils_getApiKey(JNIEnv *env, jclass cls) {
    return fromEnvironment(env, "KEYS_API_KEY");
}

JNIEXPORT jstring JNICALL Java_sig_skreen_unique_utils_CommonUtils_getBaseUrl(JNIEnv *env, jclass cls) {
    return fromEnvironment(env, "KEYS_BASE_URL");
}

JNIEXPORT jstring JNICALL Java_sig_skreen_unique_utils_CommonUtils_getLinkFile(JNIEnv *env, jclass cls) {
    return fromEnvironment(env, "KEYS_LINK_FILE");
}
