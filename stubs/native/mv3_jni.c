/* Stand-in for the native recorder engine (libmv3_jni.so) behind com.talmerex.camerarecorder.RecordJNI,
 * CameraJNI and LiveChatJNI. The licence call always refuses (102: no right to run, verification
 * failed) and every licence flag GetConfig is asked for is "0". Behind the licence it keeps what it is
 * given: StartLiveStreaming/StartRecord start one thread that pulls the H.264 output of the
 * ArcMediaCodec handed to SetMediaCodec (once CameraJNI reports data ready), writes it raw to
 * folder+name+".mp4" while recording, counts it while streaming (nothing is sent anywhere), and
 * reports through RecordJNI.PushCallBack: 36868 connected, 40081 record started, 40082 saved, and
 * each second 32769 (KB/s, total KB) and 32770 (sent/target bitrate ratio). No audio is captured. */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

static const unsigned char LOGO_PNG[] = { /* 96x32, one solid blue rectangle */
    0x89, 0x50, 0x4e, 0x47, 0x0d, 0x0a, 0x1a, 0x0a, 0x00, 0x00, 0x00, 0x0d, 0x49, 0x48, 0x44, 0x52,
    0x00, 0x00, 0x00, 0x60, 0x00, 0x00, 0x00, 0x20, 0x08, 0x02, 0x00, 0x00, 0x00, 0x62, 0xa2, 0xea,
    0x03, 0x00, 0x00, 0x00, 0x44, 0x49, 0x44, 0x41, 0x54, 0x78, 0xda, 0xed, 0xd0, 0x41, 0x09, 0x00,
    0x00, 0x08, 0x04, 0xb0, 0xeb, 0x64, 0x5a, 0x3b, 0x19, 0xca, 0x06, 0xfe, 0x85, 0xc1, 0x12, 0x2c,
    0xd5, 0xc3, 0x21, 0x0a, 0x04, 0x09, 0x12, 0x24, 0x48, 0x90, 0x20, 0x41, 0x82, 0x10, 0x24, 0x48,
    0x90, 0x20, 0x41, 0x82, 0x04, 0x09, 0x42, 0x90, 0x20, 0x41, 0x82, 0x04, 0x09, 0x12, 0x24, 0x08,
    0x41, 0x82, 0x04, 0x09, 0x12, 0x24, 0xe8, 0xaf, 0x05, 0x36, 0x91, 0x21, 0x1e, 0x01, 0x9a, 0xba,
    0x49, 0x00, 0x00, 0x00, 0x00, 0x49, 0x45, 0x4e, 0x44, 0xae, 0x42, 0x60, 0x82
};

#define INFO 65536
#define ERROR 65537
#define INFO_EX 65538

static JavaVM *g_vm;
static jobject g_rec, g_codec;
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER, g_join_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_t g_thread;
static int g_thread_on, g_joinable;
static volatile int g_live, g_live_new, g_rec_new, g_rec_end, g_ready, g_quit, g_paused, g_write_err;
static FILE *g_file;
static long long g_rec_start, g_pause_at, g_paused_ms, g_rec_ms, g_live_bytes;
static int g_video[7], g_audio[7], g_clip[8], g_audio_mute, g_video_off, g_delay_ms, g_background;
static char g_url[1024], g_plugin[1024];

static long long now_ms(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000LL + ts.tv_nsec / 1000000;
}

static void push(JNIEnv *env, int what, int main, int info, long long pts, float level)
{
    pthread_mutex_lock(&g_lock);
    jobject rec = g_rec ? (*env)->NewLocalRef(env, g_rec) : NULL;
    pthread_mutex_unlock(&g_lock);
    if (!rec) return;
    jclass cls = (*env)->GetObjectClass(env, rec);
    jmethodID m = (*env)->GetMethodID(env, cls, "PushCallBack", "(IIIIJF)V");
    (*env)->CallVoidMethod(env, rec, m, what, main, 0, info, (jlong)pts, level);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    (*env)->DeleteLocalRef(env, cls);
    (*env)->DeleteLocalRef(env, rec);
}

static void sink(const void *data, int len)
{
    if (g_file && !g_paused && fwrite(data, 1, len, g_file) != (size_t)len) g_write_err = 1;
    g_live_bytes += len;
}

/* Pulls one encoded buffer from the ArcMediaCodec; returns its size, 0 when none, -1 when no codec. */
static int pull(JNIEnv *env, jobject codec)
{
    jclass cls = (*env)->GetObjectClass(env, codec);
    jint idx = (*env)->CallIntMethod(env, codec, (*env)->GetMethodID(env, cls, "dequeueOutputBuffer", "(I)I"), 10000);
    int n = 0;
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); idx = -100; }
    if (idx == -100) n = -1;
    if (idx >= 0) {
        jobject info = (*env)->GetObjectField(env, codec, (*env)->GetFieldID(env, cls, "mBufInfo", "Landroid/media/MediaCodec$BufferInfo;"));
        jobjectArray bufs = (*env)->GetObjectField(env, codec, (*env)->GetFieldID(env, cls, "mCodecOutputBuffers", "[Ljava/nio/ByteBuffer;"));
        if (info && bufs && idx < (*env)->GetArrayLength(env, bufs)) {
            jclass ic = (*env)->GetObjectClass(env, info);
            int off = (*env)->GetIntField(env, info, (*env)->GetFieldID(env, ic, "offset", "I"));
            n = (*env)->GetIntField(env, info, (*env)->GetFieldID(env, ic, "size", "I"));
            jobject buf = (*env)->GetObjectArrayElement(env, bufs, idx);
            char *addr = buf ? (*env)->GetDirectBufferAddress(env, buf) : NULL;
            if (addr) {
                sink(addr + off, n);
            } else if (buf && n > 0) {
                jclass bb = (*env)->FindClass(env, "java/nio/ByteBuffer"), b = (*env)->FindClass(env, "java/nio/Buffer");
                jobject dup = (*env)->CallObjectMethod(env, buf, (*env)->GetMethodID(env, bb, "duplicate", "()Ljava/nio/ByteBuffer;"));
                (*env)->CallObjectMethod(env, dup, (*env)->GetMethodID(env, b, "clear", "()Ljava/nio/Buffer;"));
                (*env)->CallObjectMethod(env, dup, (*env)->GetMethodID(env, b, "position", "(I)Ljava/nio/Buffer;"), off);
                jbyteArray arr = (*env)->NewByteArray(env, n);
                (*env)->CallObjectMethod(env, dup, (*env)->GetMethodID(env, bb, "get", "([BII)Ljava/nio/ByteBuffer;"), arr, 0, n);
                if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); n = 0; }
                else {
                    jbyte *p = (*env)->GetByteArrayElements(env, arr, NULL);
                    sink(p, n);
                    (*env)->ReleaseByteArrayElements(env, arr, p, JNI_ABORT);
                }
            }
        }
        (*env)->CallVoidMethod(env, codec, (*env)->GetMethodID(env, cls, "releaseOutputBuffer", "(IZ)V"), idx, JNI_FALSE);
        if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    }
    (*env)->DeleteLocalRef(env, cls);
    return n;
}

static long long record_ms(void)
{
    if (!g_file) return g_rec_ms;
    return now_ms() - g_rec_start - g_paused_ms - (g_paused ? now_ms() - g_pause_at : 0);
}

static void *drain(void *arg)
{
    JNIEnv *env;
    (*g_vm)->AttachCurrentThread(g_vm, (void **)&env, NULL);
    long long tick = now_ms(), tick_bytes = g_live_bytes;
    for (;;) {
        pthread_mutex_lock(&g_lock);
        int live_new = g_live_new, rec_new = g_rec_new, write_err = g_write_err;
        FILE *done = NULL;
        if (g_rec_end || write_err) { g_rec_ms = record_ms(); done = g_file; g_file = NULL; }
        g_live_new = g_rec_new = g_rec_end = g_write_err = 0;
        int run = (g_live || g_file) && !g_quit;
        if (!run) g_thread_on = 0;
        jobject codec = run && g_ready && g_codec ? (*env)->NewLocalRef(env, g_codec) : NULL;
        pthread_mutex_unlock(&g_lock);
        if (live_new) push(env, INFO, 36868, 0, 0, 0);
        if (rec_new) push(env, INFO, 40081, 0, 0, 0);
        if (done) {
            int bad = fclose(done) != 0 || write_err;
            push(env, bad ? ERROR : INFO, bad ? 40091 : 40082, 0, 0, 0);
        }
        if (!run) break;
        int n = codec ? pull(env, codec) : -1;
        if (codec) (*env)->DeleteLocalRef(env, codec);
        if (n <= 0) usleep(10000);
        long long t = now_ms();
        if (t - tick >= 1000) {
            if (g_live) {
                long long bytes = g_live_bytes - tick_bytes;
                int bitrate = g_video[5];
                float ratio = bitrate > 0 ? (float)(bytes * 8 * 1000 / (t - tick)) / bitrate : 1.0f;
                push(env, INFO_EX, 32769, (int)(bytes * 1000 / (t - tick) / 1024), g_live_bytes / 1024, 0);
                push(env, INFO_EX, 32770, 0, 0, ratio > 1 ? 1 : ratio);
            }
            tick = t;
            tick_bytes = g_live_bytes;
        }
    }
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

/* Called without g_lock (the exiting thread may still report), after flags were set under it. */
static void ensure_thread(void)
{
    pthread_mutex_lock(&g_join_lock);
    pthread_mutex_lock(&g_lock);
    int start = !g_thread_on;
    g_thread_on = 1;
    pthread_mutex_unlock(&g_lock);
    if (start) {
        if (g_joinable) pthread_join(g_thread, NULL);
        g_joinable = pthread_create(&g_thread, NULL, drain, NULL) == 0;
        if (!g_joinable) g_thread_on = 0;
    }
    pthread_mutex_unlock(&g_join_lock);
}

static void set_ref(JNIEnv *env, jobject *ref, jobject obj)
{
    pthread_mutex_lock(&g_lock);
    if (*ref) (*env)->DeleteGlobalRef(env, *ref);
    *ref = obj ? (*env)->NewGlobalRef(env, obj) : NULL;
    pthread_mutex_unlock(&g_lock);
}

static void copy_utf(JNIEnv *env, jstring s, char *out, size_t len)
{
    out[0] = 0;
    if (!s) return;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(out, len, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

#define REC(name) Java_com_talmerex_camerarecorder_RecordJNI_##name

JNIEXPORT jint JNICALL REC(NativeInit)(JNIEnv *env, jobject thiz)
{
    (*env)->GetJavaVM(env, &g_vm);
    if (!g_rec || !(*env)->IsSameObject(env, g_rec, thiz)) set_ref(env, &g_rec, thiz);
    return 0;
}

JNIEXPORT jint JNICALL REC(license)(JNIEnv *env, jobject thiz, jint handle, jstring ak, jstring as,
        jstring key, jstring appName, jstring cfgPath)
{
    return 102;
}

JNIEXPORT jstring JNICALL REC(GetConfig)(JNIEnv *env, jobject thiz, jint handle, jint type)
{
    char v[32] = "0";
    if (type == 0x0200000B) {
        pthread_mutex_lock(&g_lock);
        snprintf(v, sizeof v, "%lld", record_ms());
        pthread_mutex_unlock(&g_lock);
    }
    return (*env)->NewStringUTF(env, v);
}

JNIEXPORT jint JNICALL REC(SetConfig)(JNIEnv *env, jobject thiz, jint type, jint value)
{
    if (type == 0x33000003) g_delay_ms = value;
    else if (type == (jint)0x90000002) g_background = value;
    return 0;
}

JNIEXPORT jint JNICALL REC(InitMediaSource)(JNIEnv *env, jobject thiz, jstring path)
{
    (*env)->GetJavaVM(env, &g_vm);
    copy_utf(env, path, g_plugin, sizeof g_plugin);
    return 0;
}

JNIEXPORT jint JNICALL REC(DeInitMediaSource)(JNIEnv *env, jobject thiz, jint handle)
{
    pthread_mutex_lock(&g_join_lock);
    pthread_mutex_lock(&g_lock);
    g_live = 0;
    if (g_file) g_rec_end = 1;
    g_quit = 1;
    pthread_mutex_unlock(&g_lock);
    if (g_joinable) pthread_join(g_thread, NULL);
    g_joinable = 0;
    g_quit = g_ready = g_thread_on = 0;
    pthread_mutex_unlock(&g_join_lock);
    return 0;
}

JNIEXPORT jint JNICALL REC(SetClipInfo)(JNIEnv *env, jobject thiz, jint type, jint duration, jint w, jint h,
        jint bitrate, jint interval, jboolean audio, jboolean video)
{
    int v[8] = { type, duration, w, h, bitrate, interval, audio, video };
    memcpy(g_clip, v, sizeof v);
    return 0;
}

JNIEXPORT jint JNICALL REC(SetVideoInfo)(JNIEnv *env, jobject thiz, jint type, jint duration, jint w, jint h,
        jint fps, jint bitrate, jint rotation)
{
    int v[7] = { type, duration, w, h, fps, bitrate, rotation };
    memcpy(g_video, v, sizeof v);
    return 0;
}

JNIEXPORT jint JNICALL REC(SetAudioInfo)(JNIEnv *env, jobject thiz, jint type, jint duration, jint channels,
        jint bits, jint align, jint rate, jint bitrate)
{
    int v[7] = { type, duration, channels, bits, align, rate, bitrate };
    memcpy(g_audio, v, sizeof v);
    return 0;
}

JNIEXPORT jint JNICALL REC(SetMediaCodec)(JNIEnv *env, jobject thiz, jobject codec)
{
    set_ref(env, &g_codec, codec);
    return 0;
}

JNIEXPORT jint JNICALL REC(StartRecord)(JNIEnv *env, jobject thiz, jstring folder, jstring name)
{
    char dir[2048], file[2048], path[4200];
    copy_utf(env, folder, dir, sizeof dir);
    copy_utf(env, name, file, sizeof file);
    if (!folder || !name) return 2;
    snprintf(path, sizeof path, "%s%s.mp4", dir, file);
    pthread_mutex_lock(&g_lock);
    int ret = 0;
    if (g_file) ret = 4;
    else if (!(g_file = fopen(path, "wb"))) ret = 40090;
    else {
        g_rec_start = now_ms();
        g_paused_ms = 0;
        g_rec_new = 1;
    }
    pthread_mutex_unlock(&g_lock);
    if (ret == 0) ensure_thread();
    return ret;
}

JNIEXPORT jint JNICALL REC(StopRecord)(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&g_lock);
    if (g_file) g_rec_end = 1;
    pthread_mutex_unlock(&g_lock);
    return 0;
}

JNIEXPORT jint JNICALL REC(StartLiveStreaming)(JNIEnv *env, jobject thiz, jstring url)
{
    copy_utf(env, url, g_url, sizeof g_url);
    if (!g_url[0]) return 2;
    pthread_mutex_lock(&g_lock);
    g_live = g_live_new = 1;
    g_live_bytes = 0;
    pthread_mutex_unlock(&g_lock);
    ensure_thread();
    return 0;
}

JNIEXPORT jint JNICALL REC(StopLiveStreaming)(JNIEnv *env, jobject thiz)
{
    g_live = 0;
    return 0;
}

JNIEXPORT void JNICALL REC(Pause)(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&g_lock);
    if (!g_paused) { g_paused = 1; g_pause_at = now_ms(); }
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL REC(Resume)(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&g_lock);
    if (g_paused) { g_paused = 0; g_paused_ms += now_ms() - g_pause_at; }
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT jint JNICALL REC(SetAudioState)(JNIEnv *env, jobject thiz, jboolean mute)
{
    g_audio_mute = mute;
    return 0;
}

JNIEXPORT jint JNICALL REC(SetVideoState)(JNIEnv *env, jobject thiz, jboolean off)
{
    g_video_off = off;
    return 0;
}

JNIEXPORT void JNICALL REC(getLogoData)(JNIEnv *env, jobject thiz, jbyteArray data)
{
    jsize len = data ? (*env)->GetArrayLength(env, data) : 0;
    (*env)->SetByteArrayRegion(env, data, 0, len < (jsize)sizeof LOGO_PNG ? len : (jsize)sizeof LOGO_PNG,
            (const jbyte *)LOGO_PNG);
}

#define CAM(name) Java_com_talmerex_camerarecorder_CameraJNI__1##name

JNIEXPORT jint JNICALL CAM(SetConfig)(JNIEnv *env, jobject thiz, jint type, jobject config) { return 0; }
JNIEXPORT jint JNICALL CAM(GetConfig)(JNIEnv *env, jobject thiz, jint type, jobject config) { return 0; }
JNIEXPORT jint JNICALL CAM(Record)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jint JNICALL CAM(Pause)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jint JNICALL CAM(Resume)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jint JNICALL CAM(Stop)(JNIEnv *env, jobject thiz) { return 0; }

JNIEXPORT jint JNICALL CAM(NoticeDataReady)(JNIEnv *env, jobject thiz, jint state)
{
    if (state == 0x1001 || state == 0x1003) g_ready = 1;
    else if (state == 0x1004) g_ready = 0;
    return 0;
}

JNIEXPORT jint JNICALL CAM(NoticeData)(JNIEnv *env, jobject thiz, jobject data, jint size, jlong timestamp)
{
    jclass bytes = (*env)->FindClass(env, "[B");
    if (data && (*env)->IsInstanceOf(env, data, bytes)) {
        jsize len = (*env)->GetArrayLength(env, data);
        jbyte *p = (*env)->GetByteArrayElements(env, data, NULL);
        pthread_mutex_lock(&g_lock);
        sink(p, size < len ? size : len);
        pthread_mutex_unlock(&g_lock);
        (*env)->ReleaseByteArrayElements(env, data, p, JNI_ABORT);
    }
    return 0;
}

/* LiveChatJNI: the co-hosting engine. No other party ever joins here, so it keeps its state and the
 * names it is given, lists no one, and has no remote video or audio to hand out. */
#define CHAT(name) Java_com_talmerex_camerarecorder_LiveChatJNI_##name

static jobject g_chat_codec;
static int g_chat_mode, g_chat_init, g_chat_started, g_chat_paused, g_chat_audio[6], g_chat_video[6];
static char g_chat_users[32][128];

static int chat_names(JNIEnv *env, jstring a, jstring b)
{
    if (!a || !b) return 2;
    g_chat_init = 1;
    return 0;
}

JNIEXPORT void JNICALL CHAT(setLiveChatMode)(JNIEnv *env, jobject thiz, jint mode) { g_chat_mode = mode; }

JNIEXPORT jint JNICALL CHAT(createLiveChat)(JNIEnv *env, jobject thiz, jstring channel, jstring user)
{
    return chat_names(env, channel, user);
}

JNIEXPORT jint JNICALL CHAT(joinLiveChat)(JNIEnv *env, jobject thiz, jstring channel, jstring session, jstring user,
        jint type)
{
    return chat_names(env, channel, user);
}

JNIEXPORT jint JNICALL CHAT(startLiveChat)(JNIEnv *env, jobject thiz)
{
    if (!g_chat_init) return 5;
    g_chat_started = 1;
    return 0;
}

JNIEXPORT jint JNICALL CHAT(stopLiveChat)(JNIEnv *env, jobject thiz) { g_chat_started = 0; return 0; }
JNIEXPORT jint JNICALL CHAT(leaveLiveChat)(JNIEnv *env, jobject thiz) { g_chat_started = g_chat_init = 0; return 0; }
JNIEXPORT jint JNICALL CHAT(kickOffLiveChat)(JNIEnv *env, jobject thiz, jstring user) { return 0; }
JNIEXPORT jint JNICALL CHAT(removeLiveChatUser)(JNIEnv *env, jobject thiz, jstring user) { return 0; }
JNIEXPORT jint JNICALL CHAT(pauseLiveChat)(JNIEnv *env, jobject thiz) { g_chat_paused = 1; return 0; }
JNIEXPORT jint JNICALL CHAT(resumeLiveChat)(JNIEnv *env, jobject thiz) { g_chat_paused = 0; return 0; }
JNIEXPORT jboolean JNICALL CHAT(isInit)(JNIEnv *env, jobject thiz) { return g_chat_init ? JNI_TRUE : JNI_FALSE; }

JNIEXPORT jobject JNICALL CHAT(getLiveChatList)(JNIEnv *env, jobject thiz)
{
    jclass list = (*env)->FindClass(env, "java/util/ArrayList");
    return (*env)->NewObject(env, list, (*env)->GetMethodID(env, list, "<init>", "()V"));
}

JNIEXPORT void JNICALL CHAT(setAudioInfo)(JNIEnv *env, jobject thiz, jint type, jint channels, jint bits, jint rate,
        jint bitrate, jint align)
{
    int v[6] = { type, channels, bits, rate, bitrate, align };
    memcpy(g_chat_audio, v, sizeof v);
}

JNIEXPORT void JNICALL CHAT(setVideoInfo)(JNIEnv *env, jobject thiz, jint type, jint w, jint h, jint fps,
        jint bitrate, jint rotation)
{
    int v[6] = { type, w, h, fps, bitrate, rotation };
    memcpy(g_chat_video, v, sizeof v);
}

/* The same name always gives the same id (1..32); 0 for null or when the table is full. */
JNIEXPORT jlong JNICALL CHAT(getUserId)(JNIEnv *env, jobject thiz, jstring user)
{
    char name[128];
    copy_utf(env, user, name, sizeof name);
    if (!user) return 0;
    pthread_mutex_lock(&g_lock);
    int i = 0;
    while (i < 32 && g_chat_users[i][0] && strcmp(g_chat_users[i], name) != 0) i++;
    if (i < 32 && !g_chat_users[i][0]) snprintf(g_chat_users[i], sizeof g_chat_users[i], "%s", name);
    pthread_mutex_unlock(&g_lock);
    return i < 32 ? i + 1 : 0;
}

JNIEXPORT jobject JNICALL CHAT(getOneVideoData)(JNIEnv *env, jobject thiz, jlong user) { return NULL; }
JNIEXPORT void JNICALL CHAT(setVideoDataUsedIndex)(JNIEnv *env, jobject thiz, jint index, jlong user) {}
JNIEXPORT jobject JNICALL CHAT(getOneAudioData)(JNIEnv *env, jobject thiz, jint user) { return NULL; }
JNIEXPORT void JNICALL CHAT(setAudioDataUsedIndex)(JNIEnv *env, jobject thiz, jint index, jint user) {}

JNIEXPORT void JNICALL CHAT(setMediaCodec)(JNIEnv *env, jobject thiz, jobject codec)
{
    set_ref(env, &g_chat_codec, codec);
}
