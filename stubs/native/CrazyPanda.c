/*
 * Stand-in for the game's native engine, libCrazyPanda.so, which is not rebuilt here.
 * It defines every native method that com.milerix.FinaleOfThrone.JNI declares, so that the Java
 * side runs: it keeps the content text of the edit box, answers true from render and key down,
 * and writes each call with its arguments as one line to engine.log in the folder that
 * nativeSetFileDir names (lines from a start before that call wait in memory until then).
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define FN(name) Java_com_milerix_FinaleOfThrone_JNI_##name

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char logPath[4096];
static char pending[8192];
static char content[4096];

static void logLine(const char *fmt, ...)
{
	char line[4096];
	va_list args;
	va_start(args, fmt);
	vsnprintf(line, sizeof(line) - 1, fmt, args);
	va_end(args);
	strcat(line, "\n");
	pthread_mutex_lock(&lock);
	if (logPath[0] == 0) {
		if (strlen(pending) + strlen(line) < sizeof(pending))
			strcat(pending, line);
	} else {
		FILE *f = fopen(logPath, "a");
		if (f != NULL) {
			fputs(pending, f);
			fputs(line, f);
			fclose(f);
			pending[0] = 0;
		}
	}
	pthread_mutex_unlock(&lock);
}

/* Copies a Java string into buf as UTF-8; null becomes "null". */
static const char *str(JNIEnv *env, jstring s, char *buf, size_t size)
{
	const char *chars;
	if (s == NULL)
		return "null";
	chars = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(buf, size, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
	return buf;
}

static void logVoid(const char *name) { logLine("%s", name); }

static void logString(JNIEnv *env, const char *name, jstring s)
{
	char buf[2048];
	logLine("%s %s", name, str(env, s, buf, sizeof(buf)));
}

static void logBool(const char *name, jboolean b) { logLine("%s %s", name, b ? "true" : "false"); }

static void logTouch(JNIEnv *env, const char *name, jint num, jintArray x, jintArray y)
{
	char xs[1024] = "", ys[1024] = "";
	jint *px = (*env)->GetIntArrayElements(env, x, NULL);
	jint *py = (*env)->GetIntArrayElements(env, y, NULL);
	int i;
	for (i = 0; i < num; i++) {
		snprintf(xs + strlen(xs), sizeof(xs) - strlen(xs), i ? ",%d" : "%d", px[i]);
		snprintf(ys + strlen(ys), sizeof(ys) - strlen(ys), i ? ",%d" : "%d", py[i]);
	}
	(*env)->ReleaseIntArrayElements(env, x, px, JNI_ABORT);
	(*env)->ReleaseIntArrayElements(env, y, py, JNI_ABORT);
	logLine("%s %d %s %s", name, num, xs, ys);
}

JNIEXPORT void JNICALL FN(nativeSetFileDir)(JNIEnv *env, jclass c, jstring dir)
{
	char buf[2048];
	pthread_mutex_lock(&lock);
	snprintf(logPath, sizeof(logPath), "%s/engine.log", str(env, dir, buf, sizeof(buf)));
	pthread_mutex_unlock(&lock);
	logString(env, "nativeSetFileDir", dir);
}

/* The apk path comes first at each start, so its lines wait for that start's files folder. */
JNIEXPORT void JNICALL FN(nativeSetApkPath)(JNIEnv *env, jclass c, jstring s)
{
	pthread_mutex_lock(&lock);
	logPath[0] = 0;
	pthread_mutex_unlock(&lock);
	logString(env, "nativeSetApkPath", s);
}

JNIEXPORT void JNICALL FN(nativeSetSinaWeiboToken)(JNIEnv *env, jclass c, jstring s) { logString(env, "nativeSetSinaWeiboToken", s); }
JNIEXPORT void JNICALL FN(nativeFacebookLoginFinished)(JNIEnv *env, jclass c, jstring s) { logString(env, "nativeFacebookLoginFinished", s); }
JNIEXPORT void JNICALL FN(nativeSetUnionResult)(JNIEnv *env, jclass c, jstring s) { logString(env, "nativeSetUnionResult", s); }
JNIEXPORT void JNICALL FN(nativeSetShareWeiboSuccess)(JNIEnv *env, jclass c, jint type) { logLine("nativeSetShareWeiboSuccess %d", type); }
JNIEXPORT void JNICALL FN(nativeFacebookShareFinished)(JNIEnv *env, jclass c) { logVoid("nativeFacebookShareFinished"); }
JNIEXPORT void JNICALL FN(nativeUniSdkInitCallBack)(JNIEnv *env, jclass c, jboolean b) { logBool("nativeUniSdkInitCallBack", b); }
JNIEXPORT void JNICALL FN(nativeUniSdkLoginCallBack)(JNIEnv *env, jclass c, jboolean b) { logBool("nativeUniSdkLoginCallBack", b); }
JNIEXPORT void JNICALL FN(nativeUniSdkPayCallBack)(JNIEnv *env, jclass c, jboolean b) { logBool("nativeUniSdkPayCallBack", b); }
JNIEXPORT void JNICALL FN(nativeSoundManager)(JNIEnv *env, jclass c, jboolean b) { logBool("nativeSoundManager", b); }

JNIEXPORT void JNICALL FN(nativeUniSdkSetParam)(JNIEnv *env, jclass c, jstring key, jstring value)
{
	char k[1024], v[2048];
	logLine("nativeUniSdkSetParam %s %s", str(env, key, k, sizeof(k)), str(env, value, v, sizeof(v)));
}

JNIEXPORT void JNICALL FN(nativeOnCreate)(JNIEnv *env, jclass c) { logVoid("nativeOnCreate"); }
JNIEXPORT void JNICALL FN(nativeOnDestroy)(JNIEnv *env, jclass c) { logVoid("nativeOnDestroy"); }
JNIEXPORT void JNICALL FN(nativeOnPause)(JNIEnv *env, jclass c) { logVoid("nativeOnPause"); }
JNIEXPORT void JNICALL FN(nativeOnResume)(JNIEnv *env, jclass c) { logVoid("nativeOnResume"); }

JNIEXPORT jboolean JNICALL FN(nativeRender)(JNIEnv *env, jclass c)
{
	logVoid("nativeRender");
	return JNI_TRUE;
}

JNIEXPORT void JNICALL FN(nativeResize)(JNIEnv *env, jclass c, jint w, jint h) { logLine("nativeResize %d %d", w, h); }

JNIEXPORT void JNICALL FN(nativeTouchDown)(JNIEnv *env, jclass c, jint n, jintArray x, jintArray y) { logTouch(env, "nativeTouchDown", n, x, y); }
JNIEXPORT void JNICALL FN(nativeTouchUp)(JNIEnv *env, jclass c, jint n, jintArray x, jintArray y) { logTouch(env, "nativeTouchUp", n, x, y); }
JNIEXPORT void JNICALL FN(nativeTouchMove)(JNIEnv *env, jclass c, jint n, jintArray x, jintArray y) { logTouch(env, "nativeTouchMove", n, x, y); }

JNIEXPORT jboolean JNICALL FN(nativeKeyDown)(JNIEnv *env, jclass c, jint keyCode)
{
	logLine("nativeKeyDown %d", keyCode);
	return JNI_TRUE;
}

JNIEXPORT void JNICALL FN(nativeOnSensorChanged)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z)
{
	logLine("nativeOnSensorChanged %g %g %g", x, y, z);
}

JNIEXPORT jstring JNICALL FN(nativeGetContentText)(JNIEnv *env, jclass c)
{
	char buf[4096];
	pthread_mutex_lock(&lock);
	strcpy(buf, content);
	pthread_mutex_unlock(&lock);
	logVoid("nativeGetContentText");
	return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT void JNICALL FN(nativeSetContentText)(JNIEnv *env, jclass c, jstring s)
{
	char buf[4096];
	str(env, s, buf, sizeof(buf));
	pthread_mutex_lock(&lock);
	snprintf(content, sizeof(content), "%s", s == NULL ? "" : buf);
	pthread_mutex_unlock(&lock);
	logString(env, "nativeSetContentText", s);
}

JNIEXPORT void JNICALL FN(nativeInsertText)(JNIEnv *env, jclass c, jstring s)
{
	char buf[4096];
	str(env, s, buf, sizeof(buf));
	pthread_mutex_lock(&lock);
	if (s != NULL && strlen(content) + strlen(buf) < sizeof(content))
		strcat(content, buf);
	pthread_mutex_unlock(&lock);
	logString(env, "nativeInsertText", s);
}

JNIEXPORT void JNICALL FN(nativeDeleteBackward)(JNIEnv *env, jclass c)
{
	size_t n;
	pthread_mutex_lock(&lock);
	n = strlen(content);
	/* Removes the last UTF-8 character: its continuation bytes, then its lead byte. */
	while (n > 0 && (content[n - 1] & 0xC0) == 0x80)
		n--;
	if (n > 0)
		n--;
	content[n] = 0;
	pthread_mutex_unlock(&lock);
	logVoid("nativeDeleteBackward");
}
