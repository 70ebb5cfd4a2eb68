/*
 * Stand-in for the native engine libmidclient (not rebuilt here): each native method that
 * MIDClient calls is forwarded to the static method of the same name in midclient.Engine
 * (stubs/java/midclient/Engine.java), which does the plain work.
 */
#include <jni.h>

#define FN(name) Java_com_garvavex_appever_MIDClient_##name

/* Looked up inside each native call, so the class comes from MIDClient's own class loader. */
static jmethodID engine(JNIEnv *env, jclass *cls, const char *name, const char *sig)
{
	*cls = (*env)->FindClass(env, "midclient/Engine");
	if (*cls == NULL)
		return NULL;
	return (*env)->GetStaticMethodID(env, *cls, name, sig);
}

#define CALL(kind, name, sig, ...) \
	jclass cls; \
	jmethodID m = engine(env, &cls, name, sig); \
	if (m == NULL) return (kind) 0; \
	return (kind) (*env)->CallStaticObjectMethod(env, cls, m, ##__VA_ARGS__)

#define CALL_VOID(name, sig, ...) \
	jclass cls; \
	jmethodID m = engine(env, &cls, name, sig); \
	if (m != NULL) (*env)->CallStaticVoidMethod(env, cls, m, ##__VA_ARGS__)

JNIEXPORT jstring JNICALL FN(initClient)(JNIEnv *env, jobject thiz, jstring apkDir, jstring tmpDir, jstring appDir,
		jint screenWidth, jint screenHeight, jstring initUrl, jstring publicDir, jobjectArray properties, jstring primaryDir)
{
	CALL(jstring, "initClient", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;IILjava/lang/String;Ljava/lang/String;[Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;",
		apkDir, tmpDir, appDir, screenWidth, screenHeight, initUrl, publicDir, properties, primaryDir);
}

JNIEXPORT jbyteArray JNICALL FN(getBytes)(JNIEnv *env, jobject thiz, jstring apk, jstring fileName)
{
	CALL(jbyteArray, "getBytes", "(Ljava/lang/String;Ljava/lang/String;)[B", apk, fileName);
}

JNIEXPORT jstring JNICALL FN(runCommand)(JNIEnv *env, jobject thiz, jstring command)
{
	CALL(jstring, "runCommand", "(Ljava/lang/String;)Ljava/lang/String;", command);
}

JNIEXPORT void JNICALL FN(handleData)(JNIEnv *env, jobject thiz, jbyteArray result, jint code)
{
	CALL_VOID("handleData", "([BI)V", result, code);
}

JNIEXPORT void JNICALL FN(setState)(JNIEnv *env, jobject thiz, jstring key, jstring order, jboolean value)
{
	CALL_VOID("setState", "(Ljava/lang/String;Ljava/lang/String;Z)V", key, order, value);
}

JNIEXPORT jstring JNICALL FN(getState)(JNIEnv *env, jobject thiz, jstring stateName)
{
	CALL(jstring, "getState", "(Ljava/lang/String;)Ljava/lang/String;", stateName);
}

JNIEXPORT jbyteArray JNICALL FN(loaderLoad)(JNIEnv *env, jobject thiz, jstring url)
{
	CALL(jbyteArray, "loaderLoad", "(Ljava/lang/String;)[B", url);
}

JNIEXPORT jstring JNICALL FN(updateValue)(JNIEnv *env, jobject thiz, jstring name, jstring answer)
{
	CALL(jstring, "updateValue", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;", name, answer);
}

JNIEXPORT jstring JNICALL FN(updateValue2)(JNIEnv *env, jobject thiz, jstring text, jlong objPtr)
{
	CALL(jstring, "updateValue2", "(Ljava/lang/String;J)Ljava/lang/String;", text, objPtr);
}

JNIEXPORT void JNICALL FN(cachePutBytes)(JNIEnv *env, jobject thiz, jbyteArray imageData, jint code, jstring name)
{
	CALL_VOID("cachePutBytes", "([BILjava/lang/String;)V", imageData, code, name);
}

JNIEXPORT void JNICALL FN(removeCachedImage)(JNIEnv *env, jobject thiz, jstring url)
{
	CALL_VOID("removeCachedImage", "(Ljava/lang/String;)V", url);
}

JNIEXPORT jbyteArray JNICALL FN(loadAsyncImage)(JNIEnv *env, jobject thiz, jstring url)
{
	CALL(jbyteArray, "loadAsyncImage", "(Ljava/lang/String;)[B", url);
}

JNIEXPORT void JNICALL FN(releaseObject)(JNIEnv *env, jobject thiz, jlong objPtr)
{
	CALL_VOID("releaseObject", "(J)V", objPtr);
}

JNIEXPORT void JNICALL FN(releaseClient)(JNIEnv *env, jobject thiz)
{
	CALL_VOID("releaseClient", "()V");
}

JNIEXPORT void JNICALL FN(exitApp)(JNIEnv *env, jobject thiz)
{
	CALL_VOID("exitApp", "()V");
}
