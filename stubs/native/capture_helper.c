/*
 * Stand-in for the fingerprint scanner's capture library (CaptureHelperJNI.dll, built here as a
 * Linux shared object under that name): the three natives of jalderio.ae.biometrics.CaptureHelperJNI.
 * FP_CaptureImage reads the "captured" image from the binary PGM (P5) file named by the system
 * property scanner.image, FP_CaptureTemplate the bytes of the file named by scanner.template;
 * without one they answer null and FP_GetLastErrorStatus tells why.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define BIOMETRICS_CAPTURE_CONVERT_EXCEPTION -63
#define BIOMETRICS_CAPTURE_EXCEPTION -65

static jlong lastError = 0;

/* Opens the file named by a system property, or answers NULL. */
static FILE *openSetting(JNIEnv *env, const char *name)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty, (*env)->NewStringUTF(env, name));
	if (value == NULL) {
		return NULL;
	}
	const char *path = (*env)->GetStringUTFChars(env, value, NULL);
	FILE *file = fopen(path, "rb");
	(*env)->ReleaseStringUTFChars(env, value, path);
	return file;
}

static void call(JNIEnv *env, jobject object, const char *method, const char *signature, jvalue argument)
{
	jmethodID id = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, object), method, signature);
	(*env)->CallVoidMethodA(env, object, id, &argument);
}

JNIEXPORT jobject JNICALL Java_jalderio_ae_biometrics_CaptureHelperJNI_FP_1CaptureImage(JNIEnv *env, jclass cls, jint timeout)
{
	int width, height, maximum;
	FILE *file = openSetting(env, "scanner.image");
	if (file == NULL || fscanf(file, "P5 %d %d %d", &width, &height, &maximum) != 3 || fgetc(file) == EOF
			|| width <= 0 || height <= 0) {
		if (file != NULL) {
			fclose(file);
		}
		lastError = BIOMETRICS_CAPTURE_EXCEPTION;
		return NULL;
	}
	jbyte *pixels = malloc((size_t) width * height);
	size_t read = fread(pixels, 1, (size_t) width * height, file);
	fclose(file);
	if (read != (size_t) width * height) {
		free(pixels);
		lastError = BIOMETRICS_CAPTURE_EXCEPTION;
		return NULL;
	}
	jclass imageClass = (*env)->FindClass(env, "jalderio/ae/biometrics/FTP_Image");
	jobject image = (*env)->NewObject(env, imageClass, (*env)->GetMethodID(env, imageClass, "<init>", "()V"));
	jbyteArray array = (*env)->NewByteArray(env, width * height);
	(*env)->SetByteArrayRegion(env, array, 0, width * height, pixels);
	free(pixels);
	call(env, image, "setWidth", "(I)V", (jvalue) { .i = width });
	call(env, image, "setHeight", "(I)V", (jvalue) { .i = height });
	call(env, image, "setPixels", "([B)V", (jvalue) { .l = array });
	lastError = 0;
	return image;
}

JNIEXPORT jbyteArray JNICALL Java_jalderio_ae_biometrics_CaptureHelperJNI_FP_1CaptureTemplate(JNIEnv *env, jclass cls, jint type, jint timeout)
{
	FILE *file = openSetting(env, "scanner.template");
	if (file == NULL) {
		lastError = BIOMETRICS_CAPTURE_CONVERT_EXCEPTION;
		return NULL;
	}
	jbyte buffer[4096];
	size_t length = fread(buffer, 1, sizeof buffer, file);
	fclose(file);
	jbyteArray template = (*env)->NewByteArray(env, (jsize) length);
	(*env)->SetByteArrayRegion(env, template, 0, (jsize) length, buffer);
	lastError = 0;
	return template;
}

JNIEXPORT jlong JNICALL Java_jalderio_ae_biometrics_CaptureHelperJNI_FP_1GetLastErrorStatus(JNIEnv *env, jclass cls)
{
	return lastError;
}
