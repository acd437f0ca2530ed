/*
 * Stand-in for the Windows service manager behind the native library JavaWindowsServiceHandler
 * (the native methods of ch.veltavan.server.win.WindowsServiceHandler and WindowsService), so that
 * their programs run on Linux. Services live as services/<name>.txt and the status a service
 * reports through setStatus is appended to status/<handle>.txt, in the folder of stub_store.h.
 */
#include "stub_store.h"

#define SERVICE_EXCEPTION "ch/veltavan/server/win/WindowsServiceException"
#define STOPPED 1
#define RUNNING 4
#define START_TYPE_MANUAL 3

static jlong nextHandle = 1;

static int service_file(JNIEnv *env, const char *name, char *path, size_t size)
{
  if (store_file(path, size, "services", name, ".txt") != 0)
  {
    throw_new(env, SERVICE_EXCEPTION, "Invalid service name");
    return -1;
  }
  return 0;
}

/* Reads the service of this handler; throws if it does not exist (any more). */
static int read_service(JNIEnv *env, jobject self, char *path, size_t size, kv_t *service)
{
  char name[KV_VALUE];
  string_field(env, self, "serviceName", name, sizeof(name));
  if (service_file(env, name, path, size) != 0)
  {
    return -1;
  }
  if (kv_read(path, service) != 0)
  {
    char message[KV_VALUE + 64];
    snprintf(message, sizeof(message), "Service '%s' does not exist", name);
    throw_new(env, SERVICE_EXCEPTION, message);
    return -1;
  }
  return 0;
}

static int write_service(JNIEnv *env, const char *path, const kv_t *service)
{
  if (kv_write(path, service) != 0)
  {
    throw_new(env, SERVICE_EXCEPTION, strerror(errno));
    return -1;
  }
  return 0;
}

static jobject new_handler(JNIEnv *env, const char *name, const kv_t *service)
{
  jclass handlerClass = (*env)->FindClass(env, "ch/veltavan/server/win/WindowsServiceHandler");
  jmethodID constructor = (*env)->GetMethodID(env, handlerClass, "<init>",
          "(JLjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ILjava/util/List;)V");
  jclass listClass = (*env)->FindClass(env, "java/util/ArrayList");
  jmethodID listConstructor = (*env)->GetMethodID(env, listClass, "<init>", "()V");
  jmethodID add = (*env)->GetMethodID(env, listClass, "add", "(Ljava/lang/Object;)Z");
  jobject dependencies = (*env)->NewObject(env, listClass, listConstructor);
  char list[KV_VALUE];
  snprintf(list, sizeof(list), "%s", kv_get(service, "dependencies", ""));
  for (char *dependency = strtok(list, ","); dependency != NULL; dependency = strtok(NULL, ","))
  {
    (*env)->CallBooleanMethod(env, dependencies, add, (*env)->NewStringUTF(env, dependency));
  }
  return (*env)->NewObject(env, handlerClass, constructor, nextHandle++,
          (*env)->NewStringUTF(env, name),
          (*env)->NewStringUTF(env, kv_get(service, "displayName", name)),
          (*env)->NewStringUTF(env, kv_get(service, "binaryPath", "")),
          (*env)->NewStringUTF(env, kv_get(service, "user", "LocalSystem")),
          (jint) atoi(kv_get(service, "startType", "3")),
          dependencies);
}

JNIEXPORT jobject JNICALL Java_ch_veltavan_server_win_WindowsServiceHandler_openService(JNIEnv *env, jclass clazz,
        jstring serviceName)
{
  char name[KV_VALUE];
  char path[PATH_LEN];
  kv_t service;
  to_chars(env, serviceName, name, sizeof(name));
  if (service_file(env, name, path, sizeof(path)) != 0)
  {
    return NULL;
  }
  if (kv_read(path, &service) != 0)
  {
    return NULL;
  }
  return new_handler(env, name, &service);
}

JNIEXPORT jobject JNICALL Java_ch_veltavan_server_win_WindowsServiceHandler_getServiceNames(JNIEnv *env, jclass clazz)
{
  jclass listClass = (*env)->FindClass(env, "java/util/ArrayList");
  jmethodID listConstructor = (*env)->GetMethodID(env, listClass, "<init>", "()V");
  jmethodID add = (*env)->GetMethodID(env, listClass, "add", "(Ljava/lang/Object;)Z");
  jobject list = (*env)->NewObject(env, listClass, listConstructor);
  char **names;
  int count = list_names("services", ".txt", &names);
  for (int i = 0; i < count; i++)
  {
    (*env)->CallBooleanMethod(env, list, add, (*env)->NewStringUTF(env, names[i]));
  }
  free_names(names, count);
  return list;
}

JNIEXPORT jobject JNICALL Java_ch_veltavan_server_win_WindowsServiceHandler_createService(JNIEnv *env, jclass clazz,
        jstring serviceName, jstring displayName, jstring binaryPathName)
{
  char name[KV_VALUE];
  char text[KV_VALUE];
  char path[PATH_LEN];
  kv_t service = {0};
  to_chars(env, serviceName, name, sizeof(name));
  if (service_file(env, name, path, sizeof(path)) != 0)
  {
    return NULL;
  }
  if (file_exists(path))
  {
    throw_new(env, SERVICE_EXCEPTION, "The specified service already exists");
    return NULL;
  }
  to_chars(env, displayName, text, sizeof(text));
  kv_set(&service, "displayName", text);
  to_chars(env, binaryPathName, text, sizeof(text));
  kv_set(&service, "binaryPath", text);
  kv_set(&service, "user", "LocalSystem");
  kv_set_int(&service, "startType", START_TYPE_MANUAL);
  kv_set_int(&service, "state", STOPPED);
  kv_set(&service, "dependencies", "");
  kv_set_int(&service, "exitCode", 0);
  if (write_service(env, path, &service) != 0)
  {
    return NULL;
  }
  return new_handler(env, name, &service);
}

/* The service's number under key, or 0 when the service cannot be read. */
static jint get_int_value(JNIEnv *env, jobject self, const char *key, const char *fallback)
{
  char path[PATH_LEN];
  kv_t service;
  if (read_service(env, self, path, sizeof(path), &service) != 0)
  {
    return 0;
  }
  return atoi(kv_get(&service, key, fallback));
}

JNIEXPORT jint JNICALL Java_ch_veltavan_server_win_WindowsServiceHandler_getServiceState(JNIEnv *env, jobject self)
{
  return get_int_value(env, self, "state", "1");
}

/* Moves the service to the new state; refuses when it is in it already. */
static void change_state(JNIEnv *env, jobject self, int from, int to, const char *refusal)
{
  char path[PATH_LEN];
  kv_t service;
  if (read_service(env, self, path, sizeof(path), &service) != 0)
  {
    return;
  }
  if (atoi(kv_get(&service, "state", "1")) != from)
  {
    throw_new(env, SERVICE_EXCEPTION, refusal);
    return;
  }
  kv_set_int(&service, "state", to);
  write_service(env, path, &service);
}

JNIEXPORT void JNICALL Java_ch_veltavan_server_win_WindowsServiceHandler_startService(JNIEnv *env, jobject self)
{
  change_state(env, self, STOPPED, RUNNING, "An instance of the service is already running");
}

JNIEXPORT void JNICALL Java_ch_veltavan_server_win_WindowsServiceHandler_stopService(JNIEnv *env, jobject self)
{
  change_state(env, self, RUNNING, STOPPED, "The service has not been started");
}

JNIEXPORT void JNICALL Java_ch_veltavan_server_win_WindowsServiceHandler_close(JNIEnv *env, jobject self)
{
  /* no handle to release in the stand-in */
}

static void set_value(JNIEnv *env, jobject self, const char *key, const char *value)
{
  char path[PATH_LEN];
  kv_t service;
  if (read_service(env, self, path, sizeof(path), &service) != 0)
  {
    return;
  }
  kv_set(&service, key, value);
  write_service(env, path, &service);
}

JNIEXPORT void JNICALL Java_ch_veltavan_server_win_WindowsServiceHandler_setStartTypeNative(JNIEnv *env, jobject self,
        jint startType)
{
  char text[32];
  if (startType < 2 || startType > 4)
  {
    throw_new(env, SERVICE_EXCEPTION, "The parameter is incorrect");
    return;
  }
  snprintf(text, sizeof(text), "%d", (int) startType);
  set_value(env, self, "startType", text);
}

JNIEXPORT void JNICALL Java_ch_veltavan_server_win_WindowsServiceHandler_setServiceUserNative(JNIEnv *env, jobject self,
        jstring userName, jstring password)
{
  char user[KV_VALUE];
  to_chars(env, userName, user, sizeof(user));
  /* the password is not kept */
  set_value(env, self, "user", *user == '\0' ? "LocalSystem" : user);
}

JNIEXPORT void JNICALL Java_ch_veltavan_server_win_WindowsServiceHandler_deleteService(JNIEnv *env, jobject self)
{
  char path[PATH_LEN];
  kv_t service;
  if (read_service(env, self, path, sizeof(path), &service) != 0)
  {
    return;
  }
  if (unlink(path) != 0)
  {
    throw_new(env, SERVICE_EXCEPTION, strerror(errno));
  }
}

JNIEXPORT void JNICALL Java_ch_veltavan_server_win_WindowsServiceHandler_setDependOnServices(JNIEnv *env, jobject self,
        jobject services)
{
  jclass listClass = (*env)->FindClass(env, "java/util/List");
  jmethodID size = (*env)->GetMethodID(env, listClass, "size", "()I");
  jmethodID get = (*env)->GetMethodID(env, listClass, "get", "(I)Ljava/lang/Object;");
  jint count = (*env)->CallIntMethod(env, services, size);
  char list[KV_VALUE] = "";
  for (jint i = 0; i < count; i++)
  {
    char name[KV_VALUE];
    char path[PATH_LEN];
    to_chars(env, (jstring) (*env)->CallObjectMethod(env, services, get, i), name, sizeof(name));
    if (store_file(path, sizeof(path), "services", name, ".txt") != 0 || !file_exists(path))
    {
      char message[KV_VALUE + 64];
      snprintf(message, sizeof(message), "The dependency service '%s' does not exist", name);
      throw_new(env, SERVICE_EXCEPTION, message);
      return;
    }
    if (i > 0)
    {
      strncat(list, ",", sizeof(list) - strlen(list) - 1);
    }
    strncat(list, name, sizeof(list) - strlen(list) - 1);
  }
  set_value(env, self, "dependencies", list);
}

JNIEXPORT jint JNICALL Java_ch_veltavan_server_win_WindowsServiceHandler_getExitCode(JNIEnv *env, jobject self)
{
  return get_int_value(env, self, "exitCode", "0");
}

static jint int_getter(JNIEnv *env, jobject object, const char *name)
{
  jclass clazz = (*env)->GetObjectClass(env, object);
  jmethodID getter = (*env)->GetMethodID(env, clazz, name, "()I");
  return (*env)->CallIntMethod(env, object, getter);
}

JNIEXPORT void JNICALL Java_ch_veltavan_server_win_WindowsService_setStatus0(JNIEnv *env, jobject self, jobject status)
{
  jclass clazz = (*env)->GetObjectClass(env, self);
  jfieldID handleField = (*env)->GetFieldID(env, clazz, "serviceHandle", "J");
  jlong handle = (*env)->GetLongField(env, self, handleField);
  char name[32];
  char path[PATH_LEN];
  FILE *file;
  snprintf(name, sizeof(name), "%lld", (long long) handle);
  store_file(path, sizeof(path), "status", name, ".txt");
  file = fopen(path, "a");
  if (file == NULL)
  {
    throw_new(env, SERVICE_EXCEPTION, strerror(errno));
    return;
  }
  fprintf(file, "serviceType=%d currentState=%d controlsAccepted=%d win32ExitCode=%d serviceSpecificExitCode=%d"
          " checkPoint=%d waitHint=%d\n",
          int_getter(env, status, "getServiceType"), int_getter(env, status, "getCurrentState"),
          int_getter(env, status, "getControlsAccepted"), int_getter(env, status, "getWin32ExitCode"),
          int_getter(env, status, "getServiceSpecificExitCode"), int_getter(env, status, "getCheckPoint"),
          int_getter(env, status, "getWaitHint"));
  fclose(file);
}
