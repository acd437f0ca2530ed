/*
 * Stand-in support for the Windows service manager and failover cluster stand-ins: their state
 * lives in a folder of small "key=value" text files, named by the environment variable
 * JAVA_WINDOWS_STUB_DIR (default: windows-stub under the working folder), so that what one call
 * does the next one sees, also across processes.
 */
#ifndef STUB_STORE_H
#define STUB_STORE_H

#include <jni.h>
#include <dirent.h>
#include <errno.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

#define KV_MAX 32
#define KV_KEY 128
#define KV_VALUE 2048
#define PATH_LEN 4096

typedef struct
{
  int count;
  char keys[KV_MAX][KV_KEY];
  char values[KV_MAX][KV_VALUE];
} kv_t;

static inline const char *store_dir(void)
{
  const char *dir = getenv("JAVA_WINDOWS_STUB_DIR");
  return (dir != NULL && *dir != '\0') ? dir : "windows-stub";
}

/* Creates the folder and its parents. */
static inline void mkdirs(const char *dir)
{
  char path[PATH_LEN];
  snprintf(path, sizeof(path), "%s", dir);
  for (char *p = path + 1; *p; p++)
  {
    if (*p == '/')
    {
      *p = '\0';
      mkdir(path, 0755);
      *p = '/';
    }
  }
  mkdir(path, 0755);
}

/* path of a folder below the store, created if missing */
static inline void store_folder(char *path, size_t size, const char *sub)
{
  snprintf(path, size, "%s/%s", store_dir(), sub);
  mkdirs(path);
}

/* path of a file in a folder below the store; names must not leave the folder */
static inline int store_file(char *path, size_t size, const char *sub, const char *name, const char *ext)
{
  char folder[PATH_LEN];
  if (name == NULL || *name == '\0' || strchr(name, '/') != NULL || strcmp(name, "..") == 0)
  {
    return -1;
  }
  store_folder(folder, sizeof(folder), sub);
  snprintf(path, size, "%s/%s%s", folder, name, ext);
  return 0;
}

static inline int file_exists(const char *path)
{
  struct stat st;
  return stat(path, &st) == 0;
}

static inline int kv_read(const char *path, kv_t *kv)
{
  char line[KV_KEY + KV_VALUE + 2];
  FILE *file = fopen(path, "r");
  kv->count = 0;
  if (file == NULL)
  {
    return -1;
  }
  while (fgets(line, sizeof(line), file) != NULL && kv->count < KV_MAX)
  {
    char *eq = strchr(line, '=');
    line[strcspn(line, "\r\n")] = '\0';
    if (eq == NULL)
    {
      continue;
    }
    *eq = '\0';
    snprintf(kv->keys[kv->count], KV_KEY, "%s", line);
    snprintf(kv->values[kv->count], KV_VALUE, "%s", eq + 1);
    kv->count++;
  }
  fclose(file);
  return 0;
}

static inline int kv_write(const char *path, const kv_t *kv)
{
  FILE *file = fopen(path, "w");
  if (file == NULL)
  {
    return -1;
  }
  for (int i = 0; i < kv->count; i++)
  {
    fprintf(file, "%s=%s\n", kv->keys[i], kv->values[i]);
  }
  return fclose(file);
}

static inline const char *kv_get(const kv_t *kv, const char *key, const char *def)
{
  for (int i = 0; i < kv->count; i++)
  {
    if (strcmp(kv->keys[i], key) == 0)
    {
      return kv->values[i];
    }
  }
  return def;
}

static inline void kv_set(kv_t *kv, const char *key, const char *value)
{
  for (int i = 0; i < kv->count; i++)
  {
    if (strcmp(kv->keys[i], key) == 0)
    {
      snprintf(kv->values[i], KV_VALUE, "%s", value);
      return;
    }
  }
  if (kv->count < KV_MAX)
  {
    snprintf(kv->keys[kv->count], KV_KEY, "%s", key);
    snprintf(kv->values[kv->count], KV_VALUE, "%s", value);
    kv->count++;
  }
}

static inline void kv_set_int(kv_t *kv, const char *key, int value)
{
  char text[32];
  snprintf(text, sizeof(text), "%d", value);
  kv_set(kv, key, text);
}

static inline int compare_names(const void *a, const void *b)
{
  return strcmp(*(char *const *) a, *(char *const *) b);
}

/*
 * The names of the files with the extension in a folder below the store, extension cut off and
 * sorted. The caller frees each name and the array.
 */
static inline int list_names(const char *sub, const char *ext, char ***names)
{
  char folder[PATH_LEN];
  size_t extLen = strlen(ext);
  int count = 0;
  int capacity = 16;
  struct dirent *entry;
  DIR *dir;
  store_folder(folder, sizeof(folder), sub);
  *names = malloc(capacity * sizeof(char *));
  dir = opendir(folder);
  if (dir == NULL)
  {
    return 0;
  }
  while ((entry = readdir(dir)) != NULL)
  {
    size_t len = strlen(entry->d_name);
    if (len <= extLen || strcmp(entry->d_name + len - extLen, ext) != 0)
    {
      continue;
    }
    if (count == capacity)
    {
      capacity *= 2;
      *names = realloc(*names, capacity * sizeof(char *));
    }
    (*names)[count] = strndup(entry->d_name, len - extLen);
    count++;
  }
  closedir(dir);
  qsort(*names, count, sizeof(char *), compare_names);
  return count;
}

static inline void free_names(char **names, int count)
{
  for (int i = 0; i < count; i++)
  {
    free(names[i]);
  }
  free(names);
}

/* The lines of a file, without blank ones. The caller frees them with free_names. */
static inline int read_lines(const char *path, char ***lines)
{
  char line[KV_VALUE];
  int count = 0;
  int capacity = 16;
  FILE *file = fopen(path, "r");
  *lines = malloc(capacity * sizeof(char *));
  if (file == NULL)
  {
    return -1;
  }
  while (fgets(line, sizeof(line), file) != NULL)
  {
    line[strcspn(line, "\r\n")] = '\0';
    if (*line == '\0')
    {
      continue;
    }
    if (count == capacity)
    {
      capacity *= 2;
      *lines = realloc(*lines, capacity * sizeof(char *));
    }
    (*lines)[count++] = strdup(line);
  }
  fclose(file);
  return count;
}

static inline void throw_new(JNIEnv *env, const char *className, const char *message)
{
  jclass clazz = (*env)->FindClass(env, className);
  if (clazz != NULL)
  {
    (*env)->ThrowNew(env, clazz, message);
  }
}

/* A Java string as a C string in a buffer; "" for null. */
static inline void to_chars(JNIEnv *env, jstring text, char *buffer, size_t size)
{
  const char *chars;
  if (text == NULL)
  {
    *buffer = '\0';
    return;
  }
  chars = (*env)->GetStringUTFChars(env, text, NULL);
  snprintf(buffer, size, "%s", chars);
  (*env)->ReleaseStringUTFChars(env, text, chars);
}

static inline void string_field(JNIEnv *env, jobject object, const char *name, char *buffer, size_t size)
{
  jclass clazz = (*env)->GetObjectClass(env, object);
  jfieldID field = (*env)->GetFieldID(env, clazz, name, "Ljava/lang/String;");
  to_chars(env, (jstring) (*env)->GetObjectField(env, object, field), buffer, size);
}

/* The path of a java.io.File. */
static inline void file_path(JNIEnv *env, jobject file, char *buffer, size_t size)
{
  jclass clazz = (*env)->GetObjectClass(env, file);
  jmethodID getPath = (*env)->GetMethodID(env, clazz, "getPath", "()Ljava/lang/String;");
  to_chars(env, (jstring) (*env)->CallObjectMethod(env, file, getPath), buffer, size);
}

static inline jobjectArray to_string_array(JNIEnv *env, char **values, int count)
{
  jclass stringClass = (*env)->FindClass(env, "java/lang/String");
  jobjectArray array = (*env)->NewObjectArray(env, count, stringClass, NULL);
  for (int i = 0; i < count; i++)
  {
    (*env)->SetObjectArrayElement(env, array, i, (*env)->NewStringUTF(env, values[i]));
  }
  return array;
}

#endif
