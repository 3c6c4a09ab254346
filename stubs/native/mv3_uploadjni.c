/* Stand-in for the upload engine's JNI library (libmv3_uploadjni.so) behind
 * com.talmerex.upload.TalmeRexUpload. The "server" is a folder on this machine: the Java system
 * property upload.dir names it (default: java.io.tmpdir/upload). _Start copies the file there in
 * 64 KB chunks on its own thread, honouring the speed limit (KB/s; 999999 = none), reporting
 * UploadProcessCallBack(percent, KB/s) per chunk and then UploadNotifyCallBack with
 * 202 (success), 203 (stopped by _Stop), or the error codes TalmeRexUpload defines
 * (103 no file, 104 file operation, 105 no credentials, 110 no path). */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>
#include <unistd.h>

#define CHUNK 65536

static JavaVM *g_vm;
static jobject g_obj;
static pthread_t g_thread;
static int g_running, g_stop, g_limit = 999999;
static char g_src[4096], g_dst[8192];
static int g_err;

static long now_ms(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000L + ts.tv_nsec / 1000000;
}

static void notify(JNIEnv *env, int id, const char *msg)
{
    jclass cls = (*env)->GetObjectClass(env, g_obj);
    jmethodID m = (*env)->GetMethodID(env, cls, "UploadNotifyCallBack", "(ILjava/lang/String;)V");
    jstring s = (*env)->NewStringUTF(env, msg);
    (*env)->CallVoidMethod(env, g_obj, m, id, s);
    (*env)->DeleteLocalRef(env, s);
    (*env)->DeleteLocalRef(env, cls);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
}

static void process(JNIEnv *env, int percent, int speed)
{
    jclass cls = (*env)->GetObjectClass(env, g_obj);
    jmethodID m = (*env)->GetMethodID(env, cls, "UploadProcessCallBack", "(II)V");
    (*env)->CallVoidMethod(env, g_obj, m, percent, speed);
    (*env)->DeleteLocalRef(env, cls);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
}

static void *upload(void *arg)
{
    JNIEnv *env;
    (*g_vm)->AttachCurrentThread(g_vm, (void **)&env, NULL);
    if (g_err) {
        notify(env, g_err, g_err == 110 ? "file path null" : "authentication failed");
        goto out;
    }
    FILE *in = fopen(g_src, "rb");
    if (!in) { notify(env, 103, "file not exists"); goto out; }
    FILE *out = fopen(g_dst, "wb");
    if (!out) { fclose(in); notify(env, 104, "file operation failed"); goto out; }
    fseek(in, 0, SEEK_END);
    long total = ftell(in), done = 0;
    fseek(in, 0, SEEK_SET);
    static char buf[CHUNK];
    long start = now_ms();
    int ok = 1;
    size_t n;
    while (!g_stop && (n = fread(buf, 1, CHUNK, in)) > 0) {
        if (fwrite(buf, 1, n, out) != n) { ok = 0; break; }
        done += n;
        long wait = done / 1024 * 1000 / g_limit - (now_ms() - start);
        if (wait > 0) usleep(wait * 1000);
        long ms = now_ms() - start;
        process(env, total ? (int)(done * 100 / total) : 100, (int)(done / 1024 * 1000 / (ms > 0 ? ms : 1)));
    }
    if (total == 0 && !g_stop) process(env, 100, 0);
    if (ferror(in)) ok = 0;
    fclose(in);
    if (fclose(out) != 0) ok = 0;
    if (g_stop) { unlink(g_dst); notify(env, 203, "upload stopped"); }
    else if (!ok) notify(env, 104, "file operation failed");
    else notify(env, 202, g_dst);
out:
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

static void join(void)
{
    if (g_running) { g_stop = 1; pthread_join(g_thread, NULL); g_running = 0; }
}

static void server_dir(JNIEnv *env, char *dir, size_t len)
{
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring key = (*env)->NewStringUTF(env, "upload.dir");
    jstring v = (*env)->CallStaticObjectMethod(env, sys, get, key);
    if (v) {
        const char *s = (*env)->GetStringUTFChars(env, v, NULL);
        snprintf(dir, len, "%s", s);
        (*env)->ReleaseStringUTFChars(env, v, s);
    } else {
        jstring tmp = (*env)->NewStringUTF(env, "java.io.tmpdir");
        jstring t = (*env)->CallStaticObjectMethod(env, sys, get, tmp);
        const char *s = t ? (*env)->GetStringUTFChars(env, t, NULL) : "/tmp";
        snprintf(dir, len, "%s/upload", s);
        if (t) (*env)->ReleaseStringUTFChars(env, t, s);
    }
    mkdir(dir, 0755);
}

JNIEXPORT jint JNICALL Java_com_talmerex_upload_TalmeRexUpload__1Create(JNIEnv *env, jobject thiz, jobject producer)
{
    (*env)->GetJavaVM(env, &g_vm);
    join();
    if (g_obj) (*env)->DeleteGlobalRef(env, g_obj);
    g_obj = (*env)->NewGlobalRef(env, producer);
    return 0;
}

JNIEXPORT void JNICALL Java_com_talmerex_upload_TalmeRexUpload__1Release(JNIEnv *env, jobject thiz)
{
    join();
    if (g_obj) (*env)->DeleteGlobalRef(env, g_obj);
    g_obj = NULL;
}

JNIEXPORT void JNICALL Java_com_talmerex_upload_TalmeRexUpload__1Start(JNIEnv *env, jobject thiz,
        jstring ak, jstring secret, jstring path, jstring packagePath, jint limit)
{
    if (!g_obj) return;
    join();
    g_stop = 0;
    g_limit = limit > 0 ? limit : 999999;
    g_err = path == NULL ? 110 : (ak == NULL || secret == NULL || (*env)->GetStringUTFLength(env, ak) == 0) ? 105 : 0;
    if (!g_err) {
        char dir[3000];
        const char *p = (*env)->GetStringUTFChars(env, path, NULL);
        snprintf(g_src, sizeof g_src, "%s", p);
        (*env)->ReleaseStringUTFChars(env, path, p);
        const char *name = strrchr(g_src, '/');
        server_dir(env, dir, sizeof dir);
        snprintf(g_dst, sizeof g_dst, "%s/%s", dir, name ? name + 1 : g_src);
    }
    g_running = pthread_create(&g_thread, NULL, upload, NULL) == 0;
    if (!g_running) notify(env, 101, "thread create failed");
}

JNIEXPORT void JNICALL Java_com_talmerex_upload_TalmeRexUpload__1Stop(JNIEnv *env, jobject thiz)
{
    join();
}

JNIEXPORT void JNICALL Java_com_talmerex_upload_TalmeRexUpload__1LimitSpeed(JNIEnv *env, jobject thiz, jint limit)
{
    g_limit = limit > 0 ? limit : 999999;
}
