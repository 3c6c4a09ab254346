/* Stand-in for the image pre-processing engine (libmv3_imgdataprocess.so) behind
 * com.talmerex.screenrecorder.ArcPreProcessImgData: nProcessData copies each row's width pixels out
 * of the stride-wide input into the Java field mProcessedImgData (row padding dropped), nothing else. */
#include <jni.h>
#include <string.h>

#define NAME(n) Java_com_talmerex_screenrecorder_ArcPreProcessImgData_##n

JNIEXPORT void JNICALL NAME(nInit)(JNIEnv *env, jobject thiz) {}
JNIEXPORT void JNICALL NAME(nUpdateDataBuffer)(JNIEnv *env, jobject thiz) {}
JNIEXPORT void JNICALL NAME(nRelease)(JNIEnv *env, jobject thiz) {}

JNIEXPORT void JNICALL NAME(nProcessData)(JNIEnv *env, jobject thiz, jint width, jint height, jint stride,
        jbyteArray in, jint format)
{
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jbyteArray out = (*env)->GetObjectField(env, thiz, (*env)->GetFieldID(env, cls, "mProcessedImgData", "[B"));
    if (!in || !out || stride < width) return;
    int bpp = format == 4101 ? 2 : 4; /* 4101 RGB565, otherwise RGBA8888 (4100) */
    jsize inLen = (*env)->GetArrayLength(env, in), outLen = (*env)->GetArrayLength(env, out);
    jbyte *src = (*env)->GetByteArrayElements(env, in, NULL);
    jbyte *dst = (*env)->GetByteArrayElements(env, out, NULL);
    for (int y = 0; y < height; y++) {
        long s = (long)y * stride * bpp, d = (long)y * width * bpp, n = (long)width * bpp;
        if (s + n > inLen || d + n > outLen) break;
        memcpy(dst + d, src + s, n);
    }
    (*env)->ReleaseByteArrayElements(env, in, src, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, out, dst, 0);
}
