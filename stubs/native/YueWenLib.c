/*
 * Stand-in for the native library YueWenLib (libYueWenLib.so) used by
 * net.dorverio.app.jni.YueWenLib. Device id from the network hardware address, post data passed
 * through as UTF-8 bytes (no cipher), issue packages copied as they are and read by article marker.
 */
#include <jni.h>
#include <dirent.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define NO_ADDRESS "02:00:00:00:00:00"

/* Reads a whole file into a malloc'd buffer; NULL when it cannot be read. */
static char *readAll(const char *path, long *len) {
    FILE *fp = fopen(path, "rb");
    char *buf = NULL;
    long n;
    if (fp == NULL) return NULL;
    if (fseek(fp, 0, SEEK_END) == 0 && (n = ftell(fp)) >= 0 && fseek(fp, 0, SEEK_SET) == 0) {
        buf = malloc(n + 1);
        if (buf != NULL && (long) fread(buf, 1, n, fp) != n) {
            free(buf);
            buf = NULL;
        }
        if (buf != NULL) {
            buf[n] = 0;
            *len = n;
        }
    }
    fclose(fp);
    return buf;
}

/* Length of the line starting at p (up to end), without the '\n' and a trailing '\r'. */
static long lineLength(const char *p, const char *end) {
    const char *nl = memchr(p, '\n', end - p);
    long n = (nl != NULL ? nl : end) - p;
    if (n > 0 && p[n - 1] == '\r') n--;
    return n;
}

/* Start of the line after the one starting at p, or end. */
static const char *nextLine(const char *p, const char *end) {
    const char *nl = memchr(p, '\n', end - p);
    return nl != NULL ? nl + 1 : end;
}

/* String.getBytes("UTF-8") through Java: real UTF-8, unlike GetStringUTFChars. */
static jbyteArray utf8Bytes(JNIEnv *env, jstring str) {
    jclass cls;
    jmethodID getBytes;
    jstring charset;
    if (str == NULL) return NULL;
    cls = (*env)->GetObjectClass(env, str);
    getBytes = (*env)->GetMethodID(env, cls, "getBytes", "(Ljava/lang/String;)[B");
    if (getBytes == NULL) return NULL;
    charset = (*env)->NewStringUTF(env, "UTF-8");
    if (charset == NULL) return NULL;
    return (jbyteArray) (*env)->CallObjectMethod(env, str, getBytes, charset);
}

/* The string as a malloc'd, NUL-terminated UTF-8 C string (length in *len); NULL on failure. */
static char *utf8(JNIEnv *env, jstring str, long *len) {
    jbyteArray arr = utf8Bytes(env, str);
    char *s;
    jsize n;
    if (arr == NULL) return NULL;
    n = (*env)->GetArrayLength(env, arr);
    s = malloc(n + 1);
    if (s != NULL) {
        (*env)->GetByteArrayRegion(env, arr, 0, n, (jbyte *) s);
        s[n] = 0;
        if (len != NULL) *len = n;
    }
    (*env)->DeleteLocalRef(env, arr);
    return s;
}

static jbyteArray toByteArray(JNIEnv *env, const char *data, jsize len) {
    jbyteArray arr = (*env)->NewByteArray(env, len);
    if (arr != NULL && len > 0) (*env)->SetByteArrayRegion(env, arr, 0, len, (const jbyte *) data);
    return arr;
}

JNIEXPORT jstring JNICALL Java_net_dorverio_app_jni_YueWenLib_getDriveInfo(JNIEnv *env, jobject thiz, jobject context) {
    struct dirent **names = NULL;
    char path[512], address[64], found[64] = NO_ADDRESS;
    int i, count, done = 0;
    (void) thiz;
    (void) context;
    /* Interfaces in name order, so the choice does not depend on the directory order. */
    count = scandir("/sys/class/net", &names, NULL, alphasort);
    for (i = 0; i < count; i++) {
        const char *name = names[i]->d_name;
        if (!done && name[0] != '.' && strcmp(name, "lo") != 0) {
            FILE *fp;
            snprintf(path, sizeof(path), "/sys/class/net/%s/address", name);
            fp = fopen(path, "r");
            if (fp != NULL) {
                if (fgets(address, sizeof(address), fp) != NULL) {
                    address[strcspn(address, "\r\n")] = 0;
                    if (address[0] != 0 && strcmp(address, "00:00:00:00:00:00") != 0) {
                        strcpy(found, address);
                        done = 1;
                    }
                }
                fclose(fp);
            }
        }
        free(names[i]);
    }
    free(names);
    return (*env)->NewStringUTF(env, found);
}

JNIEXPORT jstring JNICALL Java_net_dorverio_app_jni_YueWenLib_setDriveInfo(JNIEnv *env, jobject thiz, jstring info) {
    (void) env;
    (void) thiz;
    return info;
}

JNIEXPORT jbyteArray JNICALL Java_net_dorverio_app_jni_YueWenLib_setPostData(JNIEnv *env, jobject thiz, jstring data) {
    (void) thiz;
    return utf8Bytes(env, data);
}

JNIEXPORT jbyteArray JNICALL Java_net_dorverio_app_jni_YueWenLib_getPostData(JNIEnv *env, jobject thiz, jbyteArray data) {
    jsize len;
    jbyteArray copy;
    jbyte *bytes;
    (void) thiz;
    if (data == NULL) return NULL;
    len = (*env)->GetArrayLength(env, data);
    copy = (*env)->NewByteArray(env, len);
    if (copy == NULL || len == 0) return copy;
    bytes = (*env)->GetByteArrayElements(env, data, NULL);
    if (bytes == NULL) return NULL;
    (*env)->SetByteArrayRegion(env, copy, 0, len, bytes);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    return copy;
}

JNIEXPORT jboolean JNICALL Java_net_dorverio_app_jni_YueWenLib_setFileData(JNIEnv *env, jobject thiz, jstring downloadPath, jstring dataPath) {
    char *src = utf8(env, downloadPath, NULL), *dst = utf8(env, dataPath, NULL);
    FILE *in = NULL, *out = NULL;
    char buf[8192];
    size_t n;
    int ok = 0;
    (void) thiz;
    if (src != NULL && dst != NULL && (in = fopen(src, "rb")) != NULL && (out = fopen(dst, "wb")) != NULL) {
        ok = 1;
        while ((n = fread(buf, 1, sizeof(buf), in)) > 0) {
            if (fwrite(buf, 1, n, out) != n) {
                ok = 0;
                break;
            }
        }
        if (ferror(in)) ok = 0;
    }
    if (in != NULL) fclose(in);
    if (out != NULL && fclose(out) != 0) ok = 0;
    free(src);
    free(dst);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jbyteArray JNICALL Java_net_dorverio_app_jni_YueWenLib_getFileData(JNIEnv *env, jobject thiz, jstring dataPath, jstring issueKey, jstring articleId) {
    char *path = utf8(env, dataPath, NULL), *key, *id, *data = NULL;
    const char *p, *end, *start = NULL, *stop = NULL;
    long len = 0, keyLen = 0, idLen = 0;
    jbyteArray result = NULL;
    (void) thiz;
    key = utf8(env, issueKey, &keyLen);
    id = utf8(env, articleId, &idLen);
    if (path != NULL && key != NULL && id != NULL && (data = readAll(path, &len)) != NULL) {
        end = data + len;
        /* First line is the issue key. */
        if (lineLength(data, end) == keyLen && memcmp(data, key, keyLen) == 0) {
            /* Article lines run from its "@@<id>" line to the next "@@" line or the end. */
            for (p = nextLine(data, end); p < end; p = nextLine(p, end)) {
                long n = lineLength(p, end);
                if (n < 2 || p[0] != '@' || p[1] != '@') continue;
                if (start != NULL) {
                    stop = p;
                    break;
                }
                if (n - 2 == idLen && memcmp(p + 2, id, idLen) == 0) start = nextLine(p, end);
            }
            if (start != NULL) result = toByteArray(env, start, (jsize) ((stop != NULL ? stop : end) - start));
        }
    }
    free(data);
    free(path);
    free(key);
    free(id);
    return result;
}
