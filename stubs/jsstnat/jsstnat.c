/*
 * Stand-in for the intercom vendor's native media library libJsstNat (not obtainable here).
 * It implements the native methods of com.company.mediactrl.IMediaCtrlSDK against the stand-in
 * signalling server (stubs/videoserver, SignalServer) with a plain line protocol over TCP:
 *   LOGIN <token>               -> OK | ERR <code>        (initMediaSDK)
 *   TALK <deviceId> <devType>   -> the device answers later with STATUS <code> if it cannot talk
 *   MUTE <0|1>, STOP, BYE       (setTalkSilence, stopMediaTalk, destoryMediaSDK)
 *   AUDIO <n>\n<n bytes>        phone -> device (audioCaputre)
 *   STATUS <code>               device -> phone, reported through IMediaCtrlSDK.statusChanged(int)
 *   TALKING                     device -> phone: the talk is up
 *   PLAY <n>\n<n bytes>         device -> phone, handed out by audioPaly() in 10 ms frames (160 bytes, what
 *                               IMediaCtrlSDK.startPlay writes)
 * A broken connection during a talk is reported as 1004 (communication error).
 * Once the talk is up the phone's audio is started (IMediaCtrlSDK.startRecord, then startPlay); it is
 * stopped (stopRecord) when the talk ends. Captured PCM is sent at the rate it lasts (8 kHz 16-bit mono).
 * Video is not decoded here; the surface is only kept for the talk.
 */
#include <jni.h>
#include <pthread.h>
#include <string.h>
#include <stdio.h>
#include <stdlib.h>
#include <unistd.h>
#include <errno.h>
#include <time.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <netinet/in.h>
#include <netinet/tcp.h>
#include <arpa/inet.h>
#include <netdb.h>

#define STATUS_COMM_ERROR 1004
#define PLAY_SLOTS 16
#define PLAY_MAX 4096
#define PLAY_FRAME 160

static JavaVM *g_vm;
static jobject g_sdk;            /* IMediaCtrlSDK that logged in */
static jmethodID g_statusChanged, g_startRecord, g_startPlay, g_stopRecord;
static jobject g_surface;
static int g_fd = -1;
static int g_talking, g_muted;
static pthread_t g_reader;
static int g_reader_on;
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;   /* state and socket writes */
static pthread_mutex_t g_audio_lock = PTHREAD_MUTEX_INITIALIZER;
static int g_audio;              /* the phone's audio runs (g_audio_lock) */
static pthread_cond_t g_play_cond = PTHREAD_COND_INITIALIZER;
static unsigned char g_play[PLAY_SLOTS][PLAY_MAX];
static int g_play_len[PLAY_SLOTS], g_play_off[PLAY_SLOTS], g_play_head, g_play_count;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    g_vm = vm;
    return JNI_VERSION_1_6;
}

static int write_all(int fd, const void *buf, size_t len) {
    const char *p = buf;
    while (len > 0) {
        ssize_t n = send(fd, p, len, MSG_NOSIGNAL);
        if (n < 0 && errno == EINTR) continue;
        if (n <= 0) return -1;
        p += n;
        len -= (size_t) n;
    }
    return 0;
}

/* caller holds g_lock */
static int send_line(const char *line) {
    if (g_fd < 0) return -1;
    if (write_all(g_fd, line, strlen(line)) < 0 || write_all(g_fd, "\n", 1) < 0) return -1;
    return 0;
}

static int read_line(int fd, char *buf, size_t size) {
    size_t n = 0;
    while (n + 1 < size) {
        char c;
        ssize_t r = recv(fd, &c, 1, 0);
        if (r < 0 && errno == EINTR) continue;
        if (r <= 0) return -1;
        if (c == '\n') break;
        if (c != '\r') buf[n++] = c;
    }
    buf[n] = 0;
    return (int) n;
}

static int read_all(int fd, unsigned char *buf, size_t len) {
    while (len > 0) {
        ssize_t r = recv(fd, buf, len, 0);
        if (r < 0 && errno == EINTR) continue;
        if (r <= 0) return -1;
        buf += r;
        len -= (size_t) r;
    }
    return 0;
}

static void report_status(JNIEnv *env, int status) {
    pthread_mutex_lock(&g_lock);
    jobject sdk = g_sdk ? (*env)->NewLocalRef(env, g_sdk) : NULL;
    pthread_mutex_unlock(&g_lock);
    if (sdk == NULL) return;
    (*env)->CallVoidMethod(env, sdk, g_statusChanged, (jint) status);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    (*env)->DeleteLocalRef(env, sdk);
}

/* Starts the phone's audio for a talk that is up, or stops it. */
static void set_audio(JNIEnv *env, int on) {
    pthread_mutex_lock(&g_audio_lock);
    pthread_mutex_lock(&g_lock);
    jobject sdk = (g_sdk && g_audio != on && (g_talking || !on)) ? (*env)->NewLocalRef(env, g_sdk) : NULL;
    pthread_mutex_unlock(&g_lock);
    if (sdk != NULL) {
        g_audio = on;
        if (on) {
            (*env)->CallVoidMethod(env, sdk, g_startRecord);
            if (!(*env)->ExceptionCheck(env)) (*env)->CallVoidMethod(env, sdk, g_startPlay);
        } else {
            (*env)->CallVoidMethod(env, sdk, g_stopRecord);
        }
        if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
        (*env)->DeleteLocalRef(env, sdk);
    }
    pthread_mutex_unlock(&g_audio_lock);
}

/* Reads what the server sends after login. */
static void *reader_main(void *arg) {
    int fd = (int) (long) arg;
    JNIEnv *env;
    if ((*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **) &env, NULL) != JNI_OK) return NULL;
    char line[256];
    static unsigned char skip[PLAY_MAX];
    for (;;) {
        if (read_line(fd, line, sizeof line) < 0) break;
        int value;
        if (sscanf(line, "STATUS %d", &value) == 1) {
            if (value != 0) {
                pthread_mutex_lock(&g_lock);
                if (g_talking && value >= 1000) g_talking = 0;
                pthread_mutex_unlock(&g_lock);
            }
            if (value >= 1000) set_audio(env, 0);
            report_status(env, value);
        } else if (strcmp(line, "TALKING") == 0) {
            set_audio(env, 1);
        } else if (sscanf(line, "PLAY %d", &value) == 1 && value > 0 && value <= PLAY_MAX) {
            pthread_mutex_lock(&g_lock);
            int slot = (g_play_head + g_play_count) % PLAY_SLOTS;
            int keep = g_talking && g_play_count < PLAY_SLOTS;
            pthread_mutex_unlock(&g_lock);
            if (read_all(fd, keep ? g_play[slot] : skip, (size_t) value) < 0) break;
            if (keep) {
                pthread_mutex_lock(&g_lock);
                g_play_len[slot] = value;
                g_play_off[slot] = 0;
                g_play_count++;
                pthread_cond_signal(&g_play_cond);
                pthread_mutex_unlock(&g_lock);
            }
        }
    }
    pthread_mutex_lock(&g_lock);
    int lost = (g_fd == fd) && g_talking;
    if (g_fd == fd) {
        g_talking = 0;
    }
    pthread_mutex_unlock(&g_lock);
    if (lost) {
        set_audio(env, 0);
        report_status(env, STATUS_COMM_ERROR);
    }
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

/* Closes the signalling connection and frees the global references. */
static void disconnect(JNIEnv *env, int say_bye) {
    pthread_mutex_lock(&g_lock);
    int fd = g_fd;
    if (fd >= 0 && say_bye) send_line("BYE");
    g_fd = -1;
    g_talking = 0;
    g_play_count = 0;
    int join = g_reader_on;
    g_reader_on = 0;
    pthread_mutex_unlock(&g_lock);
    if (fd >= 0) shutdown(fd, SHUT_RDWR);
    if (join) pthread_join(g_reader, NULL);
    if (fd >= 0) close(fd);
    set_audio(env, 0);
    pthread_mutex_lock(&g_lock);
    if (g_sdk) (*env)->DeleteGlobalRef(env, g_sdk);
    if (g_surface) (*env)->DeleteGlobalRef(env, g_surface);
    g_sdk = NULL;
    g_surface = NULL;
    pthread_mutex_unlock(&g_lock);
}

static int connect_to(const char *host, int port) {
    struct addrinfo hints, *res, *ai;
    char service[16];
    memset(&hints, 0, sizeof hints);
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_STREAM;
    snprintf(service, sizeof service, "%d", port);
    if (getaddrinfo(host, service, &hints, &res) != 0) return -1;
    int fd = -1;
    for (ai = res; ai != NULL && fd < 0; ai = ai->ai_next) {
        fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
        if (fd < 0) continue;
        struct timeval tv = {3, 0};
        setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof tv);
        setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
        if (connect(fd, ai->ai_addr, ai->ai_addrlen) != 0) {
            close(fd);
            fd = -1;
        }
    }
    freeaddrinfo(res);
    return fd;
}

JNIEXPORT jint JNICALL Java_com_company_mediactrl_IMediaCtrlSDK_initMediaSDK(JNIEnv *env, jobject thiz,
        jstring serverIp, jint port, jstring token) {
    if (serverIp == NULL || token == NULL) return -1;
    disconnect(env, 1);
    const char *ip = (*env)->GetStringUTFChars(env, serverIp, NULL);
    int fd = connect_to(ip, port);
    (*env)->ReleaseStringUTFChars(env, serverIp, ip);
    if (fd < 0) return -1;

    const char *tok = (*env)->GetStringUTFChars(env, token, NULL);
    char line[256];
    snprintf(line, sizeof line, "LOGIN %s\n", tok);
    (*env)->ReleaseStringUTFChars(env, token, tok);
    int code = -1;
    if (write_all(fd, line, strlen(line)) == 0 && read_line(fd, line, sizeof line) >= 0) {
        if (strcmp(line, "OK") == 0) code = 0;
        else if (sscanf(line, "ERR %d", &code) != 1) code = -1;
    }
    if (code != 0) {
        close(fd);
        return code;
    }
    struct timeval none = {0, 0};
    setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &none, sizeof none);

    pthread_mutex_lock(&g_lock);
    g_sdk = (*env)->NewGlobalRef(env, thiz);
    jclass cls = (*env)->GetObjectClass(env, thiz);
    g_statusChanged = (*env)->GetMethodID(env, cls, "statusChanged", "(I)V");
    g_startRecord = (*env)->GetMethodID(env, cls, "startRecord", "()V");
    g_startPlay = (*env)->GetMethodID(env, cls, "startPlay", "()V");
    g_stopRecord = (*env)->GetMethodID(env, cls, "stopRecord", "()V");
    g_fd = fd;
    g_muted = 0;
    g_reader_on = pthread_create(&g_reader, NULL, reader_main, (void *) (long) fd) == 0;
    pthread_mutex_unlock(&g_lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_company_mediactrl_IMediaCtrlSDK_reqMediaTalk(JNIEnv *env, jobject thiz,
        jstring requestId, jobject surface, jint devType) {
    const char *id = requestId ? (*env)->GetStringUTFChars(env, requestId, NULL) : NULL;
    char line[256];
    snprintf(line, sizeof line, "TALK %s %d", (id && *id) ? id : "-", (int) devType);
    if (id) (*env)->ReleaseStringUTFChars(env, requestId, id);
    pthread_mutex_lock(&g_lock);
    int ret = send_line(line);
    if (ret == 0) {
        g_talking = 1;
        g_play_count = 0;
        if (g_surface) (*env)->DeleteGlobalRef(env, g_surface);
        g_surface = surface ? (*env)->NewGlobalRef(env, surface) : NULL;
        if (g_muted) send_line("MUTE 1");
    }
    pthread_mutex_unlock(&g_lock);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_company_mediactrl_IMediaCtrlSDK_stopMediaTalk(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&g_lock);
    int ret = -1;
    if (g_talking) {
        ret = send_line("STOP");
        g_talking = 0;
    }
    g_play_count = 0;
    pthread_cond_broadcast(&g_play_cond);
    pthread_mutex_unlock(&g_lock);
    set_audio(env, 0);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_company_mediactrl_IMediaCtrlSDK_destoryMediaSDK(JNIEnv *env, jobject thiz) {
    Java_com_company_mediactrl_IMediaCtrlSDK_stopMediaTalk(env, thiz);
    disconnect(env, 1);
    return 0;
}

JNIEXPORT void JNICALL Java_com_company_mediactrl_IMediaCtrlSDK_setTalkSilence(JNIEnv *env, jobject thiz,
        jboolean isSilence) {
    pthread_mutex_lock(&g_lock);
    g_muted = isSilence ? 1 : 0;
    if (g_talking) send_line(g_muted ? "MUTE 1" : "MUTE 0");
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT jint JNICALL Java_com_company_mediactrl_IMediaCtrlSDK_resetSurfaceView(JNIEnv *env, jobject thiz,
        jobject surface) {
    pthread_mutex_lock(&g_lock);
    int ret = -1;
    if (g_talking) {
        if (g_surface) (*env)->DeleteGlobalRef(env, g_surface);
        g_surface = surface ? (*env)->NewGlobalRef(env, surface) : NULL;
        ret = 0;
    }
    pthread_mutex_unlock(&g_lock);
    return ret;
}

/* Microphone PCM to the device; dropped while muted or not talking. Returns after the time the PCM lasts. */
JNIEXPORT void JNICALL Java_com_company_mediactrl_IMediaCtrlSDK_audioCaputre(JNIEnv *env, jobject thiz,
        jbyteArray buffer, jint size) {
    if (buffer == NULL || size <= 0) return;
    jsize len = (*env)->GetArrayLength(env, buffer);
    if (size > len) size = len;
    jbyte *data = (*env)->GetByteArrayElements(env, buffer, NULL);
    char head[32];
    snprintf(head, sizeof head, "AUDIO %d\n", (int) size);
    pthread_mutex_lock(&g_lock);
    if (g_talking && !g_muted && g_fd >= 0 && write_all(g_fd, head, strlen(head)) == 0) {
        write_all(g_fd, data, (size_t) size);
    }
    pthread_mutex_unlock(&g_lock);
    (*env)->ReleaseByteArrayElements(env, buffer, data, JNI_ABORT);
    usleep((useconds_t) (size * 1000000L / 16000));
}

/* Next PCM frame from the device, waiting up to 20 ms; null when none came. */
JNIEXPORT jbyteArray JNICALL Java_com_company_mediactrl_IMediaCtrlSDK_audioPaly(JNIEnv *env, jobject thiz) {
    struct timespec until;
    clock_gettime(CLOCK_REALTIME, &until);
    until.tv_nsec += 20 * 1000000L;
    if (until.tv_nsec >= 1000000000L) {
        until.tv_sec++;
        until.tv_nsec -= 1000000000L;
    }
    jbyteArray out = NULL;
    pthread_mutex_lock(&g_lock);
    while (g_play_count == 0) {
        if (pthread_cond_timedwait(&g_play_cond, &g_lock, &until) == ETIMEDOUT) break;
    }
    if (g_talking && g_play_count > 0) {
        int slot = g_play_head;
        int n = g_play_len[slot] - g_play_off[slot] < PLAY_FRAME ? g_play_len[slot] - g_play_off[slot] : PLAY_FRAME;
        out = (*env)->NewByteArray(env, n);
        if (out) (*env)->SetByteArrayRegion(env, out, 0, n, (const jbyte *) g_play[slot] + g_play_off[slot]);
        g_play_off[slot] += n;
        if (g_play_off[slot] == g_play_len[slot]) {
            g_play_head = (g_play_head + 1) % PLAY_SLOTS;
            g_play_count--;
        }
    }
    pthread_mutex_unlock(&g_lock);
    return out;
}
