/*
 * Stand-in for the native ScannerVUE 1.0.3 library, a Windows scanner driver, and the scanner
 * behind it, neither of which can be had here. It exports the JNI functions of Scanner's four
 * native methods. The attached scanners are the comma-separated names in the Java system property
 * scanner.devices, read at each call; a scan writes a white 24-bit BMP page of the size asked for.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <ctype.h>

static int logging;

/* Calls one of Scanner's log helpers (logDebug, logInfo, logWarning, logError) once initLogging ran. */
static void log_message(JNIEnv *env, jclass scanner, const char *helper, const char *format, ...)
{
    char text[1024];
    va_list args;
    jstring message;

    if (!logging) {
        return;
    }
    va_start(args, format);
    vsnprintf(text, sizeof text, format, args);
    va_end(args);
    message = (*env)->NewStringUTF(env, text);
    (*env)->CallStaticVoidMethod(env, scanner,
            (*env)->GetStaticMethodID(env, scanner, helper, "(Ljava/lang/String;)V"), message);
    (*env)->DeleteLocalRef(env, message);
}

static void append(JNIEnv *env, jobject buffer, const char *text)
{
    jclass type = (*env)->GetObjectClass(env, buffer);
    jstring string = (*env)->NewStringUTF(env, text);

    (*env)->DeleteLocalRef(env, (*env)->CallObjectMethod(env, buffer,
            (*env)->GetMethodID(env, type, "append", "(Ljava/lang/String;)Ljava/lang/StringBuffer;"), string));
    (*env)->DeleteLocalRef(env, string);
    (*env)->DeleteLocalRef(env, type);
}

/* Returns the attached scanners' names, trimmed and joined by commas; the caller frees it. */
static char *attached_scanners(JNIEnv *env)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jstring key = (*env)->NewStringUTF(env, "scanner.devices");
    jstring value = (*env)->CallStaticObjectMethod(env, system,
            (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;"), key);
    const char *text = value == NULL ? "" : (*env)->GetStringUTFChars(env, value, NULL);
    char *names = calloc(strlen(text) + 1, 1);
    const char *start = text;

    while (*start != '\0') {
        const char *end = strchr(start, ',');
        const char *next = end == NULL ? start + strlen(start) : end + 1;

        if (end == NULL) {
            end = next;
        }
        while (start < end && isspace((unsigned char) *start)) {
            start++;
        }
        while (end > start && isspace((unsigned char) end[-1])) {
            end--;
        }
        if (end > start) {
            if (*names != '\0') {
                strcat(names, ",");
            }
            strncat(names, start, end - start);
        }
        start = next;
    }
    if (value != NULL) {
        (*env)->ReleaseStringUTFChars(env, value, text);
    }
    return names;
}

static int is_attached(JNIEnv *env, const char *name)
{
    char *names = attached_scanners(env);
    int found = 0;
    char *token;

    for (token = strtok(names, ","); token != NULL && !found; token = strtok(NULL, ",")) {
        found = strcmp(token, name) == 0;
    }
    free(names);
    return found;
}

static void put_le(unsigned char *at, long value, int bytes)
{
    int i;

    for (i = 0; i < bytes; i++) {
        at[i] = (unsigned char) (value >> (8 * i));
    }
}

/* Writes a white 24-bit BMP, bottom-up, with the resolution stored as pixels per metre. */
static int write_bmp(const char *path, long width, long height, long resolution)
{
    long row = (width * 3 + 3) / 4 * 4;
    long pixelsPerMetre = (long) (resolution / 0.0254 + 0.5);
    unsigned char header[54] = { 'B', 'M' };
    unsigned char *line;
    FILE *file = fopen(path, "wb");
    int written;
    long y;

    if (file == NULL) {
        return 0;
    }
    put_le(header + 2, 54 + row * height, 4);
    put_le(header + 10, 54, 4);
    put_le(header + 14, 40, 4);
    put_le(header + 18, width, 4);
    put_le(header + 22, height, 4);
    put_le(header + 26, 1, 2);
    put_le(header + 28, 24, 2);
    put_le(header + 34, row * height, 4);
    put_le(header + 38, pixelsPerMetre, 4);
    put_le(header + 42, pixelsPerMetre, 4);
    line = calloc(row, 1);
    memset(line, 0xFF, width * 3);
    written = fwrite(header, sizeof header, 1, file) == 1;
    for (y = 0; y < height && written; y++) {
        written = fwrite(line, row, 1, file) == 1;
    }
    free(line);
    return fclose(file) == 0 && written;
}

JNIEXPORT void JNICALL Java_vue_exam_driver_ui_components_scannedresponse_Scanner_initLogging(JNIEnv *env, jclass scanner)
{
    logging = 1;
    log_message(env, scanner, "logDebug", "initLogging");
}

JNIEXPORT jlong JNICALL Java_vue_exam_driver_ui_components_scannedresponse_Scanner_listScannerNames(JNIEnv *env, jclass scanner, jobject names)
{
    char *attached = attached_scanners(env);

    log_message(env, scanner, "logDebug", "listScannerNames: %s", attached);
    append(env, names, attached);
    free(attached);
    return 0;
}

JNIEXPORT jlong JNICALL Java_vue_exam_driver_ui_components_scannedresponse_Scanner_isDeviceAvailable(JNIEnv *env, jclass scanner, jstring deviceName, jobject errorMessage)
{
    const char *name = (*env)->GetStringUTFChars(env, deviceName, NULL);
    jlong result = 0;
    char message[1024];

    log_message(env, scanner, "logDebug", "isDeviceAvailable: %s", name);
    if (!is_attached(env, name)) {
        snprintf(message, sizeof message, "Scanner %s not found", name);
        log_message(env, scanner, "logWarning", "%s", message);
        append(env, errorMessage, message);
        result = -1;
    }
    (*env)->ReleaseStringUTFChars(env, deviceName, name);
    return result;
}

JNIEXPORT jlong JNICALL Java_vue_exam_driver_ui_components_scannedresponse_Scanner_scan(JNIEnv *env, jclass scanner, jstring deviceName, jlong colorMode, jlong resolution, jlong paperHeight, jlong paperWidth, jstring directory, jstring fileName, jobject errorMessage)
{
    const char *name = (*env)->GetStringUTFChars(env, deviceName, NULL);
    const char *folder = (*env)->GetStringUTFChars(env, directory, NULL);
    const char *file = (*env)->GetStringUTFChars(env, fileName, NULL);
    char *path = malloc(strlen(folder) + strlen(file) + 2);
    char message[1024];
    jlong result = 0;

    sprintf(path, "%s/%s", folder, file);
    log_message(env, scanner, "logDebug", "scan: %s, color mode %ld, %ld dpi, %ld x %ld pixels, %s",
            name, (long) colorMode, (long) resolution, (long) paperWidth, (long) paperHeight, path);
    if (!is_attached(env, name)) {
        snprintf(message, sizeof message, "Scanner %s not found", name);
        result = -1;
    } else if (paperWidth <= 0 || paperHeight <= 0) {
        snprintf(message, sizeof message, "Invalid paper size %ld x %ld", (long) paperWidth, (long) paperHeight);
        result = -2;
    } else if (!write_bmp(path, (long) paperWidth, (long) paperHeight, (long) resolution)) {
        snprintf(message, sizeof message, "Cannot write %s", path);
        result = -4;
    } else {
        log_message(env, scanner, "logInfo", "Scanned a %ld x %ld page on %s to %s",
                (long) paperWidth, (long) paperHeight, name, path);
    }
    if (result != 0) {
        log_message(env, scanner, "logError", "%s", message);
        append(env, errorMessage, message);
    }
    free(path);
    (*env)->ReleaseStringUTFChars(env, fileName, file);
    (*env)->ReleaseStringUTFChars(env, directory, folder);
    (*env)->ReleaseStringUTFChars(env, deviceName, name);
    return result;
}
