/* Stand-in for the face engine (libArcSoftSpotlight.so) behind com.arcsoft.livebroadcast's
 * ArcSpotlightBeauty and ArcSpotlightSticker: an engine that finds nothing to change. Beauty
 * copies its input image to its output and returns 0; the sticker finds no face to draw on, so
 * process and renderWithTexture return 1 (the callers then draw the source unchanged) and
 * renderWithImageData copies its input to its output. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

#define BEAUTY(n) Java_com_arcsoft_livebroadcast_ArcSpotlightBeauty_##n
#define STICKER(n) Java_com_arcsoft_livebroadcast_ArcSpotlightSticker_##n

static jlong create(void) { return (jlong)(intptr_t)calloc(1, 64); }
static void destroy(jlong ref) { free((void *)(intptr_t)ref); }

static jobject version(JNIEnv *env) { return (*env)->NewStringUTF(env, "1.0.0"); }

/* out.setData(in.getData()) for ArcSpotlightOffscreen; nothing when either is missing or both are one. */
static void copy_image(JNIEnv *env, jobject in, jobject out)
{
    if (!in || !out || (*env)->IsSameObject(env, in, out)) return;
    jclass ic = (*env)->GetObjectClass(env, in), oc = (*env)->GetObjectClass(env, out);
    jobject data = (*env)->CallObjectMethod(env, in, (*env)->GetMethodID(env, ic, "getData", "()[B"));
    if (data) (*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, oc, "setData", "([B)V"), data);
}

JNIEXPORT jlong JNICALL BEAUTY(nativeCreateEngine)(JNIEnv *env, jobject thiz) { return create(); }
JNIEXPORT jint JNICALL BEAUTY(nativeInitial)(JNIEnv *env, jobject thiz, jobject ctx, jlong ref) { return 0; }
JNIEXPORT jobject JNICALL BEAUTY(nativeGetVersion)(JNIEnv *env, jobject thiz, jlong ref) { return version(env); }
JNIEXPORT void JNICALL BEAUTY(nativeUninitial)(JNIEnv *env, jobject thiz, jlong ref) {}
JNIEXPORT void JNICALL BEAUTY(nativeDestroyEngine)(JNIEnv *env, jobject thiz, jlong ref) { destroy(ref); }

JNIEXPORT void JNICALL BEAUTY(nativeSetFeatureLevel)(JNIEnv *env, jobject thiz, jint feature, jint level, jlong ref)
{
    if (ref && feature >= 1 && feature <= 2) ((int *)(intptr_t)ref)[feature] = level;
}

JNIEXPORT jint JNICALL BEAUTY(nativeProcess)(JNIEnv *env, jobject thiz, jobject in, jobject out, jlong ref)
{
    copy_image(env, in, out);
    return 0;
}

JNIEXPORT jlong JNICALL STICKER(nativeCreateEngine)(JNIEnv *env, jobject thiz) { return create(); }
JNIEXPORT jobject JNICALL STICKER(nativeGetVersion)(JNIEnv *env, jobject thiz, jlong ref) { return version(env); }
JNIEXPORT void JNICALL STICKER(nativeUninitialize)(JNIEnv *env, jobject thiz, jlong ref) {}
JNIEXPORT void JNICALL STICKER(nativeDestroyEngine)(JNIEnv *env, jobject thiz, jlong ref) { destroy(ref); }

JNIEXPORT jint JNICALL STICKER(nativeInitialize)(JNIEnv *env, jobject thiz, jlong ref, jint w, jint h,
        jboolean mirrored, jint orientation, jobject ctx)
{
    return 0;
}

JNIEXPORT jint JNICALL STICKER(nativeSetStickerTemplate)(JNIEnv *env, jobject thiz, jlong ref, jstring path)
{
    return 0;
}

JNIEXPORT jint JNICALL STICKER(nativeProcess)(JNIEnv *env, jobject thiz, jlong ref, jobject faceInfo, jobject status)
{
    return 1;
}

JNIEXPORT jint JNICALL STICKER(nativeRenderWithTexture)(JNIEnv *env, jobject thiz, jlong ref, jint texture, jint w,
        jint h, jboolean mirrored, jint orientation, jintArray faceIds, jobject out)
{
    return 1;
}

JNIEXPORT jint JNICALL STICKER(nativeRenderWithImageData)(JNIEnv *env, jobject thiz, jlong ref, jobject in,
        jboolean mirrored, jint orientation, jintArray faceIds, jobject out)
{
    copy_image(env, in, out);
    return 0;
}
