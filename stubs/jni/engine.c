/*
 * Stand-in for the game engine library (libJJanguPlusGame.so / libJJanguPlusGame1.so), which is
 * not part of this project. It implements every native method of
 * com.dorvovio.jjanguplusg.Natives and only records each call: one line with the method's name and
 * its arguments (byte arrays as their length), appended to the file named by the environment
 * variable GPTOUCH_ENGINE_LOG, or written to stdout when that is not set.
 * nativeCheckGameState answers 1: the game is being played.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

static void engine_log(const char *format, ...)
{
	const char *path = getenv("GPTOUCH_ENGINE_LOG");
	FILE *out = path ? fopen(path, "a") : stdout;
	va_list args;
	if (!out)
		out = stdout;
	va_start(args, format);
	vfprintf(out, format, args);
	va_end(args);
	fputc('\n', out);
	if (out == stdout)
		fflush(out);
	else
		fclose(out);
}

static jsize array_length(JNIEnv *env, jbyteArray data)
{
	return data ? (*env)->GetArrayLength(env, data) : 0;
}

#define NATIVE(name) JNICALL Java_com_dorvovio_jjanguplusg_Natives_##name

#define NO_ARGS(name) \
	JNIEXPORT void NATIVE(name)(JNIEnv *env, jclass cls) { engine_log(#name); }
#define TWO_INTS(name) \
	JNIEXPORT void NATIVE(name)(JNIEnv *env, jclass cls, jint a, jint b) { engine_log(#name " %d %d", a, b); }
#define ONE_INT(name) \
	JNIEXPORT void NATIVE(name)(JNIEnv *env, jclass cls, jint a) { engine_log(#name " %d", a); }
#define TWO_FLOATS(name) \
	JNIEXPORT void NATIVE(name)(JNIEnv *env, jclass cls, jfloat x, jfloat y) { engine_log(#name " %.1f %.1f", x, y); }
#define BYTES(name) \
	JNIEXPORT void NATIVE(name)(JNIEnv *env, jclass cls, jbyteArray data) { engine_log(#name " %d", (int)array_length(env, data)); }

NO_ARGS(initializeJNIGlobalRef)
NO_ARGS(nativeRender)
NO_ARGS(nativeDestroy)
NO_ARGS(nativePause)
NO_ARGS(nativeResume)
NO_ARGS(nativeReloadTexture)
TWO_INTS(nativeInit)
TWO_INTS(nativeResize)
TWO_INTS(nativeTextEnter)
TWO_INTS(nativePurchaseState)
ONE_INT(nativeSetAppInit)
TWO_FLOATS(nativeTouchesBegin)
TWO_FLOATS(nativeTouchesEnd)
TWO_FLOATS(nativeTouchesMove)
TWO_FLOATS(nativeTouchesClear)
TWO_FLOATS(nativeTouchesCancel)
BYTES(nativeSetTexture)
BYTES(nativeSetDataForSize)
BYTES(nativeSetString)

JNIEXPORT void NATIVE(setTextureEx)(JNIEnv *env, jclass cls, jbyteArray data, jint width, jint height, jint format)
{
	engine_log("setTextureEx %d %d %d %d", (int)array_length(env, data), width, height, format);
}

JNIEXPORT void NATIVE(nativeSetPaths)(JNIEnv *env, jclass cls, jstring path)
{
	const char *chars = path ? (*env)->GetStringUTFChars(env, path, NULL) : NULL;
	engine_log("nativeSetPaths %s", chars ? chars : "null");
	if (chars)
		(*env)->ReleaseStringUTFChars(env, path, chars);
}

JNIEXPORT jint NATIVE(nativeCheckGameState)(JNIEnv *env, jclass cls)
{
	engine_log("nativeCheckGameState");
	return 1;
}
