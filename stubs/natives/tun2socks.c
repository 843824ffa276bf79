/*
 * Stand-in for the native tun2socks library, which can't be had here: Start moves no packets; it
 * blocks, as the real one does while the tunnel runs, until Stop is called.
 */
#include <jni.h>
#include <pthread.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t stopped = PTHREAD_COND_INITIALIZER;
static int running = 0;

JNIEXPORT jint JNICALL Java_kpn_soft_dev_kpntunnel_natives_Tun2Socks_Start(JNIEnv *env, jclass cls,
        jobject tun, jint mtu, jstring router, jstring netmask, jstring socks, jstring udpgw,
        jstring dns, jboolean transparentDns) {
    pthread_mutex_lock(&lock);
    running = 1;
    while (running) pthread_cond_wait(&stopped, &lock);
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT void JNICALL Java_kpn_soft_dev_kpntunnel_natives_Tun2Socks_Stop(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    running = 0;
    pthread_cond_broadcast(&stopped);
    pthread_mutex_unlock(&lock);
}
