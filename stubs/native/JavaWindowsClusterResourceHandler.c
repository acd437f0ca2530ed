/*
 * Stand-in for a Windows failover cluster behind the native library
 * JavaWindowsClusterResourceHandler (the native methods of
 * ch.veltavan.server.win.WindowsClusterResourceHandler), so that its program runs on Linux. In the
 * folder of stub_store.h: cluster/name.txt holds the cluster name, cluster/groups.txt a group per
 * line, cluster/resources/<name>.txt each resource, cluster/types/<name>.txt each registered
 * resource type, cluster/adminext.txt a registered admin extension DLL per line. The only node is
 * this host.
 */
#include "stub_store.h"

#define ONLINE 2
#define OFFLINE 3
#define FAILURE "java/lang/Exception"

static void host_name(char *buffer, size_t size)
{
  if (gethostname(buffer, size) != 0)
  {
    snprintf(buffer, size, "localhost");
  }
}

static void cluster_file(char *path, size_t size, const char *name)
{
  char folder[PATH_LEN];
  store_folder(folder, sizeof(folder), "cluster");
  snprintf(path, size, "%s/%s", folder, name);
}

static jobject new_handler(JNIEnv *env, const char *name)
{
  static jlong nextHandle = 1;
  jclass handlerClass = (*env)->FindClass(env, "ch/veltavan/server/win/WindowsClusterResourceHandler");
  jmethodID constructor = (*env)->GetMethodID(env, handlerClass, "<init>", "(JLjava/lang/String;)V");
  return (*env)->NewObject(env, handlerClass, constructor, nextHandle++, (*env)->NewStringUTF(env, name));
}

static int resource_file(JNIEnv *env, const char *name, char *path, size_t size)
{
  if (store_file(path, size, "cluster/resources", name, ".txt") != 0)
  {
    throw_new(env, FAILURE, "Invalid resource name");
    return -1;
  }
  return 0;
}

/* Reads the resource of this handler; throws if it does not exist (any more). */
static int read_resource(JNIEnv *env, jobject self, char *path, size_t size, kv_t *resource)
{
  char name[KV_VALUE];
  string_field(env, self, "name", name, sizeof(name));
  if (resource_file(env, name, path, size) != 0)
  {
    return -1;
  }
  if (kv_read(path, resource) != 0)
  {
    char message[KV_VALUE + 64];
    snprintf(message, sizeof(message), "The cluster resource '%s' could not be found", name);
    throw_new(env, FAILURE, message);
    return -1;
  }
  return 0;
}

static void write_resource(JNIEnv *env, const char *path, const kv_t *resource)
{
  if (kv_write(path, resource) != 0)
  {
    throw_new(env, FAILURE, strerror(errno));
  }
}

static jstring resource_value(JNIEnv *env, jobject self, const char *key)
{
  char path[PATH_LEN];
  kv_t resource;
  if (read_resource(env, self, path, sizeof(path), &resource) != 0)
  {
    return NULL;
  }
  return (*env)->NewStringUTF(env, kv_get(&resource, key, ""));
}

static void set_resource_value(JNIEnv *env, jobject self, const char *key, const char *value)
{
  char path[PATH_LEN];
  kv_t resource;
  if (read_resource(env, self, path, sizeof(path), &resource) != 0)
  {
    return;
  }
  kv_set(&resource, key, value);
  write_resource(env, path, &resource);
}

JNIEXPORT jstring JNICALL Java_ch_veltavan_server_win_WindowsClusterResourceHandler_getClusterName(JNIEnv *env, jclass clazz)
{
  char path[PATH_LEN];
  char **lines;
  jstring name = NULL;
  int count;
  cluster_file(path, sizeof(path), "name.txt");
  count = read_lines(path, &lines);
  if (count > 0)
  {
    name = (*env)->NewStringUTF(env, lines[0]);
  }
  free_names(lines, count < 0 ? 0 : count);
  return name;
}

JNIEXPORT jobjectArray JNICALL Java_ch_veltavan_server_win_WindowsClusterResourceHandler_getClusterNodes(JNIEnv *env, jclass clazz)
{
  char host[256];
  char *nodes[] = {host};
  host_name(host, sizeof(host));
  return to_string_array(env, nodes, 1);
}

JNIEXPORT jobjectArray JNICALL Java_ch_veltavan_server_win_WindowsClusterResourceHandler_getClusterGroups(JNIEnv *env, jclass clazz)
{
  char path[PATH_LEN];
  char **lines;
  jobjectArray groups = NULL;
  int count;
  cluster_file(path, sizeof(path), "groups.txt");
  count = read_lines(path, &lines);
  if (count >= 0)
  {
    groups = to_string_array(env, lines, count);
  }
  free_names(lines, count < 0 ? 0 : count);
  return groups;
}

static int type_file(JNIEnv *env, jstring typeName, char *path, size_t size)
{
  char name[KV_VALUE];
  to_chars(env, typeName, name, sizeof(name));
  if (store_file(path, size, "cluster/types", name, ".txt") != 0)
  {
    throw_new(env, FAILURE, "Invalid resource type name");
    return -1;
  }
  return 0;
}

JNIEXPORT jboolean JNICALL Java_ch_veltavan_server_win_WindowsClusterResourceHandler_isResourceTypeRegistered(JNIEnv *env,
        jclass clazz, jstring typeName)
{
  char path[PATH_LEN];
  if (type_file(env, typeName, path, sizeof(path)) != 0)
  {
    (*env)->ExceptionClear(env);
    return JNI_FALSE;
  }
  return file_exists(path) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_ch_veltavan_server_win_WindowsClusterResourceHandler_registerResourceType(JNIEnv *env,
        jclass clazz, jstring typeName, jobject dll)
{
  char path[PATH_LEN];
  char dllPath[KV_VALUE];
  kv_t type = {0};
  if (type_file(env, typeName, path, sizeof(path)) != 0)
  {
    return;
  }
  if (file_exists(path))
  {
    throw_new(env, FAILURE, "The resource type already exists");
    return;
  }
  file_path(env, dll, dllPath, sizeof(dllPath));
  kv_set(&type, "dll", dllPath);
  write_resource(env, path, &type);
}

JNIEXPORT void JNICALL Java_ch_veltavan_server_win_WindowsClusterResourceHandler_unregisterResourceType(JNIEnv *env,
        jclass clazz, jstring typeName)
{
  char path[PATH_LEN];
  if (type_file(env, typeName, path, sizeof(path)) != 0)
  {
    return;
  }
  if (unlink(path) != 0)
  {
    throw_new(env, FAILURE, "The resource type could not be found");
  }
}

/* Adds or removes a line of cluster/adminext.txt. */
static void change_admin_extensions(JNIEnv *env, jobject dll, int add)
{
  char path[PATH_LEN];
  char dllPath[KV_VALUE];
  char **lines;
  int found = 0;
  int count;
  FILE *file;
  file_path(env, dll, dllPath, sizeof(dllPath));
  cluster_file(path, sizeof(path), "adminext.txt");
  count = read_lines(path, &lines);
  if (count < 0)
  {
    count = 0;
  }
  for (int i = 0; i < count; i++)
  {
    found |= strcmp(lines[i], dllPath) == 0;
  }
  if (found == add)
  {
    throw_new(env, FAILURE, add ? "The admin extension is already registered" : "The admin extension is not registered");
    free_names(lines, count);
    return;
  }
  file = fopen(path, "w");
  if (file == NULL)
  {
    throw_new(env, FAILURE, strerror(errno));
    free_names(lines, count);
    return;
  }
  for (int i = 0; i < count; i++)
  {
    if (strcmp(lines[i], dllPath) != 0)
    {
      fprintf(file, "%s\n", lines[i]);
    }
  }
  if (add)
  {
    fprintf(file, "%s\n", dllPath);
  }
  fclose(file);
  free_names(lines, count);
}

JNIEXPORT void JNICALL Java_ch_veltavan_server_win_WindowsClusterResourceHandler_registerResourceAdministrationExtensionDll(
        JNIEnv *env, jclass clazz, jobject dll)
{
  change_admin_extensions(env, dll, 1);
}

JNIEXPORT void JNICALL Java_ch_veltavan_server_win_WindowsClusterResourceHandler_unregisterResourceAdministrationExtensionDll(
        JNIEnv *env, jclass clazz, jobject dll)
{
  change_admin_extensions(env, dll, 0);
}

JNIEXPORT jobject JNICALL Java_ch_veltavan_server_win_WindowsClusterResourceHandler_createResource(JNIEnv *env,
        jclass clazz, jstring resourceName, jstring resourceType, jstring groupName, jboolean separateMonitor)
{
  char name[KV_VALUE];
  char type[KV_VALUE];
  char group[KV_VALUE];
  char host[256];
  char path[PATH_LEN];
  char typePath[PATH_LEN];
  char groupsPath[PATH_LEN];
  char **groups;
  int groupCount;
  int groupFound = 0;
  kv_t resource = {0};
  to_chars(env, resourceName, name, sizeof(name));
  to_chars(env, resourceType, type, sizeof(type));
  to_chars(env, groupName, group, sizeof(group));
  if (resource_file(env, name, path, sizeof(path)) != 0 || type_file(env, resourceType, typePath, sizeof(typePath)) != 0)
  {
    return NULL;
  }
  if (file_exists(path))
  {
    throw_new(env, FAILURE, "The cluster resource already exists");
    return NULL;
  }
  if (!file_exists(typePath))
  {
    throw_new(env, FAILURE, "The resource type is not registered");
    return NULL;
  }
  cluster_file(groupsPath, sizeof(groupsPath), "groups.txt");
  groupCount = read_lines(groupsPath, &groups);
  for (int i = 0; i < groupCount; i++)
  {
    groupFound |= strcmp(groups[i], group) == 0;
  }
  free_names(groups, groupCount < 0 ? 0 : groupCount);
  if (!groupFound)
  {
    throw_new(env, FAILURE, "The cluster group could not be found");
    return NULL;
  }
  host_name(host, sizeof(host));
  kv_set(&resource, "type", type);
  kv_set(&resource, "group", group);
  kv_set(&resource, "node", host);
  kv_set_int(&resource, "state", OFFLINE);
  kv_set(&resource, "separateMonitor", separateMonitor ? "true" : "false");
  if (kv_write(path, &resource) != 0)
  {
    throw_new(env, FAILURE, strerror(errno));
    return NULL;
  }
  return new_handler(env, name);
}

JNIEXPORT void JNICALL Java_ch_veltavan_server_win_WindowsClusterResourceHandler_delete(JNIEnv *env, jobject self)
{
  char path[PATH_LEN];
  kv_t resource;
  if (read_resource(env, self, path, sizeof(path), &resource) != 0)
  {
    return;
  }
  if (unlink(path) != 0)
  {
    throw_new(env, FAILURE, strerror(errno));
  }
}

JNIEXPORT jobject JNICALL Java_ch_veltavan_server_win_WindowsClusterResourceHandler_openResource(JNIEnv *env,
        jclass clazz, jstring resourceName)
{
  char name[KV_VALUE];
  char path[PATH_LEN];
  to_chars(env, resourceName, name, sizeof(name));
  if (resource_file(env, name, path, sizeof(path)) != 0)
  {
    return NULL;
  }
  if (!file_exists(path))
  {
    throw_new(env, FAILURE, "The cluster resource could not be found");
    return NULL;
  }
  return new_handler(env, name);
}

JNIEXPORT jobjectArray JNICALL Java_ch_veltavan_server_win_WindowsClusterResourceHandler_getResources(JNIEnv *env,
        jclass clazz)
{
  jclass handlerClass = (*env)->FindClass(env, "ch/veltavan/server/win/WindowsClusterResourceHandler");
  char **names;
  int count = list_names("cluster/resources", ".txt", &names);
  jobjectArray resources = (*env)->NewObjectArray(env, count, handlerClass, NULL);
  for (int i = 0; i < count; i++)
  {
    (*env)->SetObjectArrayElement(env, resources, i, new_handler(env, names[i]));
  }
  free_names(names, count);
  return resources;
}

JNIEXPORT void JNICALL Java_ch_veltavan_server_win_WindowsClusterResourceHandler_online(JNIEnv *env, jobject self)
{
  set_resource_value(env, self, "state", "2");
}

JNIEXPORT void JNICALL Java_ch_veltavan_server_win_WindowsClusterResourceHandler_offline(JNIEnv *env, jobject self)
{
  set_resource_value(env, self, "state", "3");
}

JNIEXPORT jint JNICALL Java_ch_veltavan_server_win_WindowsClusterResourceHandler_getState(JNIEnv *env, jobject self)
{
  char path[PATH_LEN];
  kv_t resource;
  if (read_resource(env, self, path, sizeof(path), &resource) != 0)
  {
    return -1;
  }
  return atoi(kv_get(&resource, "state", "-1"));
}

JNIEXPORT jstring JNICALL Java_ch_veltavan_server_win_WindowsClusterResourceHandler_getNodeName(JNIEnv *env, jobject self)
{
  return resource_value(env, self, "node");
}

JNIEXPORT jstring JNICALL Java_ch_veltavan_server_win_WindowsClusterResourceHandler_getGroupName(JNIEnv *env, jobject self)
{
  return resource_value(env, self, "group");
}

JNIEXPORT jstring JNICALL Java_ch_veltavan_server_win_WindowsClusterResourceHandler_getResourceTypeName(JNIEnv *env,
        jobject self)
{
  return resource_value(env, self, "type");
}

JNIEXPORT void JNICALL Java_ch_veltavan_server_win_WindowsClusterResourceHandler_close(JNIEnv *env, jobject self)
{
  /* no handle to release in the stand-in */
}

JNIEXPORT void JNICALL Java_ch_veltavan_server_win_WindowsClusterResourceHandler_setProperty(JNIEnv *env, jobject self,
        jstring propertyName, jstring value)
{
  char name[KV_KEY];
  char key[KV_KEY];
  char text[KV_VALUE];
  to_chars(env, propertyName, name, sizeof(name));
  to_chars(env, value, text, sizeof(text));
  snprintf(key, sizeof(key), "property.%s", name);
  set_resource_value(env, self, key, text);
}
