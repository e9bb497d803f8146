/*
 * Stand-in for the security system's native core library JNIWrap.dll (see ../README.md): not the
 * core, only the JNI entry points of ru.renvorix.aegis.JNICoreWrap.AegisJNI that this program
 * reaches. Each one forwards to the static method of the same name and descriptor in
 * standin.aegiscore.StandInCore; an exception thrown there stays pending and reaches the caller.
 */
#include <jni.h>

static jclass standIn;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_8) != JNI_OK) {
        return JNI_ERR;
    }
    jclass found = (*env)->FindClass(env, "standin/aegiscore/StandInCore");
    if (found == NULL) {
        return JNI_ERR;
    }
    standIn = (*env)->NewGlobalRef(env, found);
    return JNI_VERSION_1_8;
}

static jmethodID method(JNIEnv *env, jmethodID *cache, const char *name, const char *sig) {
    if (*cache == NULL) {
        *cache = (*env)->GetStaticMethodID(env, standIn, name, sig);
    }
    return *cache;
}

/* CNAME is the JNI-mangled name ('_' written "_1"), NAME the Java one; the arguments follow
 * PARAMS, the C parameter list. */
#define FORWARD(RET, KIND, CNAME, NAME, SIG, PARAMS, ...) \
    JNIEXPORT RET JNICALL Java_ru_renvorix_aegis_JNICoreWrap_AegisJNI_##CNAME PARAMS { \
        static jmethodID id; \
        return (*env)->CallStatic##KIND##Method(env, standIn, method(env, &id, NAME, SIG), ##__VA_ARGS__); \
    }
#define FORWARD_VOID(CNAME, NAME, SIG, PARAMS, ...) \
    JNIEXPORT void JNICALL Java_ru_renvorix_aegis_JNICoreWrap_AegisJNI_##CNAME PARAMS { \
        static jmethodID id; \
        (*env)->CallStaticVoidMethod(env, standIn, method(env, &id, NAME, SIG), ##__VA_ARGS__); \
    }

FORWARD(jlong, Long, initCore, "initCore", "()J", (JNIEnv *env, jclass cls))
FORWARD_VOID(releaseCore, "releaseCore", "(J)V", (JNIEnv *env, jclass cls, jlong COk), COk)
FORWARD(jlong, Long, ICore_1GetRevision, "ICore_GetRevision", "(J)J", (JNIEnv *env, jclass cls, jlong COk), COk)
FORWARD(jobject, Object, ICore_1GetObject, "ICore_GetObject", "(JLjava/lang/String;Ljava/lang/String;)Lru/renvorix/aegis/JNICoreWrap/AegisCoreObject;", (JNIEnv *env, jclass cls, jlong COk, jobject ObjectType, jobject ObjectName), COk, ObjectType, ObjectName)
FORWARD(jobject, Object, ICore_1GetObjectsByType, "ICore_GetObjectsByType", "(JLjava/lang/String;)Lru/renvorix/aegis/JNICoreWrap/AegisObjectsCollection;", (JNIEnv *env, jclass cls, jlong COk, jobject ObjectType), COk, ObjectType)
FORWARD(jobject, Object, ICore_1GetTypes, "ICore_GetTypes", "(J)Lru/renvorix/aegis/JNICoreWrap/AegisStringCollection;", (JNIEnv *env, jclass cls, jlong COk), COk)
FORWARD(jobject, Object, ICore_1GetTypesByPrototype, "ICore_GetTypesByPrototype", "(JLjava/lang/String;)Lru/renvorix/aegis/JNICoreWrap/AegisStringCollection;", (JNIEnv *env, jclass cls, jlong COk, jobject ObjectPrototype), COk, ObjectPrototype)
FORWARD_VOID(ICore_1SetLink, "ICore_SetLink", "(JLjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V", (JNIEnv *env, jclass cls, jlong COk, jobject ParentType, jobject ParentName, jobject ObjectType, jobject ObjectName, jobject LinkData), COk, ParentType, ParentName, ObjectType, ObjectName, LinkData)
FORWARD(jobject, Object, ICore_1GetPrototypes, "ICore_GetPrototypes", "(J)Lru/renvorix/aegis/JNICoreWrap/AegisStringCollection;", (JNIEnv *env, jclass cls, jlong COk), COk)
FORWARD(jobject, Object, ICore_1GetLinksByType, "ICore_GetLinksByType", "(JLjava/lang/String;Ljava/lang/String;)Lru/renvorix/aegis/JNICoreWrap/AegisObjectsCollection;", (JNIEnv *env, jclass cls, jlong COk, jobject Parent, jobject ChildType), COk, Parent, ChildType)
FORWARD(jobject, Object, ICore_1GetCompName, "ICore_GetCompName", "(J)Ljava/lang/String;", (JNIEnv *env, jclass cls, jlong COk), COk)
FORWARD(jobject, Object, ICore_1CreateMsg, "ICore_CreateMsg", "(J)Lru/renvorix/aegis/JNICoreWrap/AegisMsg;", (JNIEnv *env, jclass cls, jlong COk), COk)
FORWARD_VOID(ICore_1SendMsg, "ICore_SendMsg", "(JJ)V", (JNIEnv *env, jclass cls, jlong COk, jlong Msg), COk, Msg)
FORWARD_VOID(ICore_1Subscribe, "ICore_Subscribe", "(JJLjava/lang/String;)V", (JNIEnv *env, jclass cls, jlong COk, jlong ObjectExt, jobject ObjectType), COk, ObjectExt, ObjectType)
FORWARD_VOID(ICore_1UnSubscribe, "ICore_UnSubscribe", "(JJLjava/lang/String;)V", (JNIEnv *env, jclass cls, jlong COk, jlong ObjectExt, jobject ObjectType), COk, ObjectExt, ObjectType)
FORWARD(jobject, Object, ICore_1GetNameByType, "ICore_GetNameByType", "(JLjava/lang/String;)Ljava/lang/String;", (JNIEnv *env, jclass cls, jlong COk, jobject ObjectType), COk, ObjectType)
FORWARD(jobject, Object, ICore_1GetObjectsByCompName, "ICore_GetObjectsByCompName", "(JLjava/lang/String;Ljava/lang/String;)Lru/renvorix/aegis/JNICoreWrap/AegisObjectsCollection;", (JNIEnv *env, jclass cls, jlong COk, jobject CompName, jobject ObjectType), COk, CompName, ObjectType)
FORWARD(jobject, Object, ICore_1GetLinkData, "ICore_GetLinkData", "(JLjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;", (JNIEnv *env, jclass cls, jlong COk, jobject ParentType, jobject ParentName, jobject ChildType, jobject ChildName), COk, ParentType, ParentName, ChildType, ChildName)
FORWARD_VOID(ICore_1DeleteLink, "ICore_DeleteLink", "(JLjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V", (JNIEnv *env, jclass cls, jlong COk, jobject ParentType, jobject ParentName, jobject ChildType, jobject ChildName), COk, ParentType, ParentName, ChildType, ChildName)
FORWARD(jobject, Object, ICore_1GetLinking, "ICore_GetLinking", "(JLjava/lang/String;Ljava/lang/String;)Lru/renvorix/aegis/JNICoreWrap/AegisObjectsCollection;", (JNIEnv *env, jclass cls, jlong COk, jobject ParentType, jobject ParentName), COk, ParentType, ParentName)
FORWARD_VOID(ICore_1SubscribeByAction, "ICore_SubscribeByAction", "(JJI)V", (JNIEnv *env, jclass cls, jlong COk, jlong ObjectExt, jint Action), COk, ObjectExt, Action)
FORWARD_VOID(ICore_1UnSubscribeByAction, "ICore_UnSubscribeByAction", "(JJI)V", (JNIEnv *env, jclass cls, jlong COk, jlong ObjectExt, jint Action), COk, ObjectExt, Action)
FORWARD(jobject, Object, ICore_1Unsafe_1SQLQuery, "ICore_Unsafe_SQLQuery", "(JLjava/lang/String;)Lru/renvorix/aegis/JNICoreWrap/AegisDBRecordSet;", (JNIEnv *env, jclass cls, jlong COk, jobject SQL), COk, SQL)
FORWARD(jobject, Object, ICore_1GetMessagesByType, "ICore_GetMessagesByType", "(JLjava/lang/String;)Lru/renvorix/aegis/JNICoreWrap/AegisParamsCollection;", (JNIEnv *env, jclass cls, jlong COk, jobject ConfigType), COk, ConfigType)
FORWARD_VOID(ICore_1SetLinkData, "ICore_SetLinkData", "(JLjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V", (JNIEnv *env, jclass cls, jlong COk, jobject ParentType, jobject ParentName, jobject ChildType, jobject ChildName, jobject Data), COk, ParentType, ParentName, ChildType, ChildName, Data)
FORWARD(jobject, Object, ICore_1GetStateDescription, "ICore_GetStateDescription", "(JLjava/lang/String;IC)Ljava/lang/String;", (JNIEnv *env, jclass cls, jlong COk, jobject Target, jint Flags, jchar StateVal), COk, Target, Flags, StateVal)
FORWARD(jobject, Object, ICore_1GetObjectStates, "ICore_GetObjectStates", "(JLjava/lang/String;Ljava/lang/String;)Lru/renvorix/aegis/JNICoreWrap/AegisStates;", (JNIEnv *env, jclass cls, jlong COk, jobject Target, jobject Name), COk, Target, Name)
FORWARD(jobject, Object, ICore_1GetStatesGroups, "ICore_GetStatesGroups", "(JLjava/lang/String;)Lru/renvorix/aegis/JNICoreWrap/AegisStatesGroups;", (JNIEnv *env, jclass cls, jlong COk, jobject StateType), COk, StateType)
FORWARD_VOID(releaseICoreObject, "releaseICoreObject", "(J)V", (JNIEnv *env, jclass cls, jlong IOk), IOk)
FORWARD(jint, Int, ICoreObject_1GetParamType, "ICoreObject_GetParamType", "(JLjava/lang/String;)I", (JNIEnv *env, jclass cls, jlong IOk, jobject ParamName), IOk, ParamName)
FORWARD(jint, Int, ICoreObject_1GetParamInt, "ICoreObject_GetParamInt", "(JLjava/lang/String;)I", (JNIEnv *env, jclass cls, jlong IOk, jobject ParamName), IOk, ParamName)
FORWARD(jdouble, Double, ICoreObject_1GetParamDouble, "ICoreObject_GetParamDouble", "(JLjava/lang/String;)D", (JNIEnv *env, jclass cls, jlong IOk, jobject ParamName), IOk, ParamName)
FORWARD(jobject, Object, ICoreObject_1GetParamString, "ICoreObject_GetParamString", "(JLjava/lang/String;)Ljava/lang/String;", (JNIEnv *env, jclass cls, jlong IOk, jobject ParamName), IOk, ParamName)
FORWARD_VOID(ICoreObject_1SetParamInt, "ICoreObject_SetParamInt", "(JLjava/lang/String;I)V", (JNIEnv *env, jclass cls, jlong IOk, jobject ParamName, jint Value), IOk, ParamName, Value)
FORWARD_VOID(ICoreObject_1SetParamDouble, "ICoreObject_SetParamDouble", "(JLjava/lang/String;D)V", (JNIEnv *env, jclass cls, jlong IOk, jobject ParamName, jdouble Value), IOk, ParamName, Value)
FORWARD_VOID(ICoreObject_1SetParamString, "ICoreObject_SetParamString", "(JLjava/lang/String;Ljava/lang/String;)V", (JNIEnv *env, jclass cls, jlong IOk, jobject ParamName, jobject Value), IOk, ParamName, Value)
FORWARD(jobject, Object, ICoreObject_1GetType, "ICoreObject_GetType", "(J)Ljava/lang/String;", (JNIEnv *env, jclass cls, jlong IOk), IOk)
FORWARD(jobject, Object, ICoreObject_1GetGUID, "ICoreObject_GetGUID", "(J)Ljava/lang/String;", (JNIEnv *env, jclass cls, jlong IOk), IOk)
FORWARD(jobject, Object, ICoreObject_1GetName, "ICoreObject_GetName", "(J)Ljava/lang/String;", (JNIEnv *env, jclass cls, jlong IOk), IOk)
FORWARD(jobject, Object, ICoreObject_1GetAdditionalParams, "ICoreObject_GetAdditionalParams", "(JLjava/lang/String;)Lru/renvorix/aegis/JNICoreWrap/AegisParamsCollection;", (JNIEnv *env, jclass cls, jlong IOk, jobject Target), IOk, Target)
FORWARD_VOID(ICoreObject_1Update, "ICoreObject_Update", "(J)V", (JNIEnv *env, jclass cls, jlong IOk), IOk)
FORWARD(jobject, Object, ICoreObject_1GetParent, "ICoreObject_GetParent", "(J)Lru/renvorix/aegis/JNICoreWrap/AegisCoreObject;", (JNIEnv *env, jclass cls, jlong IOk), IOk)
FORWARD(jobject, Object, ICoreObject_1GetChildObjects, "ICoreObject_GetChildObjects", "(JLjava/lang/String;)Lru/renvorix/aegis/JNICoreWrap/AegisObjectsCollection;", (JNIEnv *env, jclass cls, jlong IOk, jobject ObjectType), IOk, ObjectType)
FORWARD(jobject, Object, ICoreObject_1CreateChildObject, "ICoreObject_CreateChildObject", "(JLjava/lang/String;Ljava/lang/String;)Lru/renvorix/aegis/JNICoreWrap/AegisCoreObject;", (JNIEnv *env, jclass cls, jlong IOk, jobject ObjectType, jobject ObjectName), IOk, ObjectType, ObjectName)
FORWARD_VOID(ICoreObject_1FirstParam, "ICoreObject_FirstParam", "(J)V", (JNIEnv *env, jclass cls, jlong IOk), IOk)
FORWARD_VOID(ICoreObject_1NextParam, "ICoreObject_NextParam", "(J)V", (JNIEnv *env, jclass cls, jlong IOk), IOk)
FORWARD(jobject, Object, ICoreObject_1GetParamName, "ICoreObject_GetParamName", "(J)Ljava/lang/String;", (JNIEnv *env, jclass cls, jlong IOk), IOk)
FORWARD(jint, Int, ICoreObject_1Eof, "ICoreObject_Eof", "(J)I", (JNIEnv *env, jclass cls, jlong IOk), IOk)
FORWARD(jdouble, Double, ICoreObject_1GetParamDateTime, "ICoreObject_GetParamDateTime", "(JLjava/lang/String;)D", (JNIEnv *env, jclass cls, jlong IOk, jobject ParamName), IOk, ParamName)
FORWARD_VOID(ICoreObject_1SetParamDateTime, "ICoreObject_SetParamDateTime", "(JLjava/lang/String;D)V", (JNIEnv *env, jclass cls, jlong IOk, jobject ParamName, jdouble Value), IOk, ParamName, Value)
FORWARD(jobject, Object, ICoreObject_1GetTopParent, "ICoreObject_GetTopParent", "(J)Lru/renvorix/aegis/JNICoreWrap/AegisCoreObject;", (JNIEnv *env, jclass cls, jlong IOk), IOk)
FORWARD(jobject, Object, ICoreObject_1GetStates, "ICoreObject_GetStates", "(J)Lru/renvorix/aegis/JNICoreWrap/AegisStates;", (JNIEnv *env, jclass cls, jlong IOk), IOk)
FORWARD(jobject, Object, ICoreObject_1GetAllChildObjects, "ICoreObject_GetAllChildObjects", "(JLjava/lang/String;)Lru/renvorix/aegis/JNICoreWrap/AegisObjectsCollection;", (JNIEnv *env, jclass cls, jlong IOk, jobject ObjectType), IOk, ObjectType)
FORWARD(jlong, Long, ICoreObject_1GetParamSize, "ICoreObject_GetParamSize", "(JLjava/lang/String;)J", (JNIEnv *env, jclass cls, jlong IOk, jobject ParamName), IOk, ParamName)
FORWARD(jobject, Object, ICoreObject_1GetParamBinary, "ICoreObject_GetParamBinary", "(JLjava/lang/String;I)[B", (JNIEnv *env, jclass cls, jlong IOk, jobject ParamName, jint readedCount), IOk, ParamName, readedCount)
FORWARD_VOID(releaseIParams, "releaseIParams", "(J)V", (JNIEnv *env, jclass cls, jlong IOk), IOk)
FORWARD(jint, Int, IParams_1GetParamInt, "IParams_GetParamInt", "(JLjava/lang/String;)I", (JNIEnv *env, jclass cls, jlong IOk, jobject ParamName), IOk, ParamName)
FORWARD(jdouble, Double, IParams_1GetParamDouble, "IParams_GetParamDouble", "(JLjava/lang/String;)D", (JNIEnv *env, jclass cls, jlong IOk, jobject ParamName), IOk, ParamName)
FORWARD(jobject, Object, IParams_1GetParamString, "IParams_GetParamString", "(JLjava/lang/String;)Ljava/lang/String;", (JNIEnv *env, jclass cls, jlong IOk, jobject ParamName), IOk, ParamName)
FORWARD_VOID(IParams_1SetParamInt, "IParams_SetParamInt", "(JLjava/lang/String;I)V", (JNIEnv *env, jclass cls, jlong IOk, jobject ParamName, jint Value), IOk, ParamName, Value)
FORWARD_VOID(IParams_1SetParamDouble, "IParams_SetParamDouble", "(JLjava/lang/String;D)V", (JNIEnv *env, jclass cls, jlong IOk, jobject ParamName, jdouble Value), IOk, ParamName, Value)
FORWARD_VOID(IParams_1SetParamString, "IParams_SetParamString", "(JLjava/lang/String;Ljava/lang/String;)V", (JNIEnv *env, jclass cls, jlong IOk, jobject ParamName, jobject Value), IOk, ParamName, Value)
FORWARD(jint, Int, IParams_1GetParamType, "IParams_GetParamType", "(JLjava/lang/String;)I", (JNIEnv *env, jclass cls, jlong IOk, jobject ParamName), IOk, ParamName)
FORWARD_VOID(IParams_1FirstParam, "IParams_FirstParam", "(J)V", (JNIEnv *env, jclass cls, jlong IOk), IOk)
FORWARD_VOID(IParams_1NextParam, "IParams_NextParam", "(J)V", (JNIEnv *env, jclass cls, jlong IOk), IOk)
FORWARD(jobject, Object, IParams_1GetParamName, "IParams_GetParamName", "(J)Ljava/lang/String;", (JNIEnv *env, jclass cls, jlong IOk), IOk)
FORWARD(jint, Int, IParams_1Eof, "IParams_Eof", "(J)I", (JNIEnv *env, jclass cls, jlong IOk), IOk)
FORWARD(jdouble, Double, IParams_1GetParamDateTime, "IParams_GetParamDateTime", "(JLjava/lang/String;)D", (JNIEnv *env, jclass cls, jlong IOk, jobject ParamName), IOk, ParamName)
FORWARD_VOID(IParams_1SetParamDateTime, "IParams_SetParamDateTime", "(JLjava/lang/String;D)V", (JNIEnv *env, jclass cls, jlong IOk, jobject ParamName, jdouble Value), IOk, ParamName, Value)
FORWARD(jlong, Long, IParams_1GetParamSize, "IParams_GetParamSize", "(JLjava/lang/String;)J", (JNIEnv *env, jclass cls, jlong IOk, jobject ParamName), IOk, ParamName)
FORWARD(jobject, Object, IParams_1GetParamBinary, "IParams_GetParamBinary", "(JLjava/lang/String;I)[B", (JNIEnv *env, jclass cls, jlong IOk, jobject ParamName, jint readedCount), IOk, ParamName, readedCount)
FORWARD_VOID(releaseIMsg, "releaseIMsg", "(J)V", (JNIEnv *env, jclass cls, jlong IOk), IOk)
FORWARD(jobject, Object, IMsg_1GetParam, "IMsg_GetParam", "(JI)Ljava/lang/String;", (JNIEnv *env, jclass cls, jlong IOk, jint ParamCode), IOk, ParamCode)
FORWARD(jint, Int, IMsg_1GetParamInt, "IMsg_GetParamInt", "(JI)I", (JNIEnv *env, jclass cls, jlong IOk, jint ParamCode), IOk, ParamCode)
FORWARD(jdouble, Double, IMsg_1GetParamDouble, "IMsg_GetParamDouble", "(JI)D", (JNIEnv *env, jclass cls, jlong IOk, jint ParamCode), IOk, ParamCode)
FORWARD(jchar, Char, IMsg_1GetParamByte, "IMsg_GetParamByte", "(JI)C", (JNIEnv *env, jclass cls, jlong IOk, jint ParamCode), IOk, ParamCode)
FORWARD(jlong, Long, IMsg_1GetParamSize, "IMsg_GetParamSize", "(JI)J", (JNIEnv *env, jclass cls, jlong IOk, jint ParamCode), IOk, ParamCode)
FORWARD(jboolean, Boolean, IMsg_1IsExist, "IMsg_IsExist", "(JI)Z", (JNIEnv *env, jclass cls, jlong IOk, jint ParamCode), IOk, ParamCode)
FORWARD_VOID(IMsg_1SetParamStr, "IMsg_SetParamStr", "(JILjava/lang/String;)V", (JNIEnv *env, jclass cls, jlong IOk, jint ParamCode, jobject ParamValue), IOk, ParamCode, ParamValue)
FORWARD_VOID(IMsg_1SetParamInt, "IMsg_SetParamInt", "(JII)V", (JNIEnv *env, jclass cls, jlong IOk, jint ParamCode, jint ParamValue), IOk, ParamCode, ParamValue)
FORWARD_VOID(IMsg_1SetParamDouble, "IMsg_SetParamDouble", "(JID)V", (JNIEnv *env, jclass cls, jlong IOk, jint ParamCode, jdouble ParamValue), IOk, ParamCode, ParamValue)
FORWARD(jint, Int, IMsg_1GetParamType, "IMsg_GetParamType", "(JI)I", (JNIEnv *env, jclass cls, jlong IOk, jint ParamCode), IOk, ParamCode)
FORWARD_VOID(IMsg_1SetGUID, "IMsg_SetGUID", "(JLjava/lang/String;)V", (JNIEnv *env, jclass cls, jlong IOk, jobject GUID), IOk, GUID)
FORWARD_VOID(IMsg_1SetType, "IMsg_SetType", "(JLjava/lang/String;)V", (JNIEnv *env, jclass cls, jlong IOk, jobject Type), IOk, Type)
FORWARD_VOID(IMsg_1SetAction, "IMsg_SetAction", "(JI)V", (JNIEnv *env, jclass cls, jlong IOk, jint Action), IOk, Action)
FORWARD(jobject, Object, IMsg_1GetGUID, "IMsg_GetGUID", "(J)Ljava/lang/String;", (JNIEnv *env, jclass cls, jlong IOk), IOk)
FORWARD(jobject, Object, IMsg_1GetType, "IMsg_GetType", "(J)Ljava/lang/String;", (JNIEnv *env, jclass cls, jlong IOk), IOk)
FORWARD(jint, Int, IMsg_1GetAction, "IMsg_GetAction", "(J)I", (JNIEnv *env, jclass cls, jlong IOk), IOk)
FORWARD_VOID(IMsg_1FirstParam, "IMsg_FirstParam", "(J)V", (JNIEnv *env, jclass cls, jlong IOk), IOk)
FORWARD_VOID(IMsg_1NextParam, "IMsg_NextParam", "(J)V", (JNIEnv *env, jclass cls, jlong IOk), IOk)
FORWARD(jint, Int, IMsg_1EofParam, "IMsg_EofParam", "(J)I", (JNIEnv *env, jclass cls, jlong IOk), IOk)
FORWARD(jint, Int, IMsg_1GetParamIndex, "IMsg_GetParamIndex", "(J)I", (JNIEnv *env, jclass cls, jlong IOk), IOk)
FORWARD(jobject, Object, IMsg_1GetMessageGUID, "IMsg_GetMessageGUID", "(J)Ljava/lang/String;", (JNIEnv *env, jclass cls, jlong IOk), IOk)
FORWARD(jobject, Object, IMsg_1GetStatus, "IMsg_GetStatus", "(J)Lru/renvorix/aegis/JNICoreWrap/PairWrapStringInt;", (JNIEnv *env, jclass cls, jlong IOk), IOk)
FORWARD(jdouble, Double, IMsg_1GetParamDateTime, "IMsg_GetParamDateTime", "(JI)D", (JNIEnv *env, jclass cls, jlong IOk, jint ParamCode), IOk, ParamCode)
FORWARD_VOID(IMsg_1SetParamDateTime, "IMsg_SetParamDateTime", "(JID)V", (JNIEnv *env, jclass cls, jlong IOk, jint ParamCode, jdouble ParamValue), IOk, ParamCode, ParamValue)
FORWARD_VOID(releaseICoreRight, "releaseICoreRight", "(J)V", (JNIEnv *env, jclass cls, jlong IOk), IOk)
FORWARD_VOID(releaseIDBRecordSet, "releaseIDBRecordSet", "(J)V", (JNIEnv *env, jclass cls, jlong IOk), IOk)
FORWARD(jint, Int, IDBRecordSet_1GetParamInt, "IDBRecordSet_GetParamInt", "(JLjava/lang/String;)I", (JNIEnv *env, jclass cls, jlong IOk, jobject ParamName), IOk, ParamName)
FORWARD(jdouble, Double, IDBRecordSet_1GetParamDouble, "IDBRecordSet_GetParamDouble", "(JLjava/lang/String;)D", (JNIEnv *env, jclass cls, jlong IOk, jobject ParamName), IOk, ParamName)
FORWARD(jobject, Object, IDBRecordSet_1GetParamString, "IDBRecordSet_GetParamString", "(JLjava/lang/String;)Ljava/lang/String;", (JNIEnv *env, jclass cls, jlong IOk, jobject ParamName), IOk, ParamName)
FORWARD_VOID(IDBRecordSet_1Next, "IDBRecordSet_Next", "(J)V", (JNIEnv *env, jclass cls, jlong IOk), IOk)
FORWARD_VOID(IDBRecordSet_1First, "IDBRecordSet_First", "(J)V", (JNIEnv *env, jclass cls, jlong IOk), IOk)
FORWARD(jint, Int, IDBRecordSet_1Eof, "IDBRecordSet_Eof", "(J)I", (JNIEnv *env, jclass cls, jlong IOk), IOk)
FORWARD_VOID(releaseISQLParams, "releaseISQLParams", "(J)V", (JNIEnv *env, jclass cls, jlong IOk), IOk)
FORWARD_VOID(releaseIObjectExt, "releaseIObjectExt", "(J)V", (JNIEnv *env, jclass cls, jlong IOk), IOk)
FORWARD(jlong, Long, initIObjectExtWrap, "initIObjectExtWrap", "(Lru/renvorix/aegis/JNICoreWrap/CallbackObjectExt;)J", (JNIEnv *env, jclass cls, jobject coe), coe)
FORWARD(jlong, Long, addTypeEnd, "addTypeEnd", "()J", (JNIEnv *env, jclass cls))
FORWARD_VOID(releaseIObjectExtWrap, "releaseIObjectExtWrap", "(J)V", (JNIEnv *env, jclass cls, jlong IOk), IOk)
FORWARD_VOID(releaseIStringCollection, "releaseIStringCollection", "(J)V", (JNIEnv *env, jclass cls, jlong IOk), IOk)
FORWARD_VOID(IStringCollection_1First, "IStringCollection_First", "(J)V", (JNIEnv *env, jclass cls, jlong IOk), IOk)
FORWARD_VOID(IStringCollection_1Next, "IStringCollection_Next", "(J)V", (JNIEnv *env, jclass cls, jlong IOk), IOk)
FORWARD(jint, Int, IStringCollection_1Eof, "IStringCollection_Eof", "(J)I", (JNIEnv *env, jclass cls, jlong IOk), IOk)
FORWARD(jobject, Object, IStringCollection_1GetItem, "IStringCollection_GetItem", "(J)Ljava/lang/String;", (JNIEnv *env, jclass cls, jlong IOk), IOk)
FORWARD_VOID(releaseIParamsCollection, "releaseIParamsCollection", "(J)V", (JNIEnv *env, jclass cls, jlong IOk), IOk)
FORWARD_VOID(IParamsCollection_1First, "IParamsCollection_First", "(J)V", (JNIEnv *env, jclass cls, jlong IOk), IOk)
FORWARD_VOID(IParamsCollection_1Next, "IParamsCollection_Next", "(J)V", (JNIEnv *env, jclass cls, jlong IOk), IOk)
FORWARD(jint, Int, IParamsCollection_1Eof, "IParamsCollection_Eof", "(J)I", (JNIEnv *env, jclass cls, jlong IOk), IOk)
FORWARD(jint, Int, IParamsCollection_1Bof, "IParamsCollection_Bof", "(J)I", (JNIEnv *env, jclass cls, jlong IOk), IOk)
FORWARD(jobject, Object, IParamsCollection_1GetItem, "IParamsCollection_GetItem", "(J)Lru/renvorix/aegis/JNICoreWrap/AegisParams;", (JNIEnv *env, jclass cls, jlong IOk), IOk)
FORWARD_VOID(releaseIObjectsCollection, "releaseIObjectsCollection", "(J)V", (JNIEnv *env, jclass cls, jlong IOk), IOk)
FORWARD_VOID(IObjectsCollection_1First, "IObjectsCollection_First", "(J)V", (JNIEnv *env, jclass cls, jlong IOk), IOk)
FORWARD_VOID(IObjectsCollection_1Next, "IObjectsCollection_Next", "(J)V", (JNIEnv *env, jclass cls, jlong IOk), IOk)
FORWARD(jint, Int, IObjectsCollection_1Eof, "IObjectsCollection_Eof", "(J)I", (JNIEnv *env, jclass cls, jlong IOk), IOk)
FORWARD(jobject, Object, IObjectsCollection_1GetItem, "IObjectsCollection_GetItem", "(J)Lru/renvorix/aegis/JNICoreWrap/AegisCoreObject;", (JNIEnv *env, jclass cls, jlong IOk), IOk)
FORWARD_VOID(releaseICoreRightsCollection, "releaseICoreRightsCollection", "(J)V", (JNIEnv *env, jclass cls, jlong IOk), IOk)
FORWARD_VOID(releaseIStates, "releaseIStates", "(J)V", (JNIEnv *env, jclass cls, jlong IOk), IOk)
FORWARD(jint, Int, IStates_1GetCount, "IStates_GetCount", "(J)I", (JNIEnv *env, jclass cls, jlong IOk), IOk)
FORWARD(jchar, Char, IStates_1GetState, "IStates_GetState", "(JI)C", (JNIEnv *env, jclass cls, jlong IOk, jint Index), IOk, Index)
FORWARD(jobject, Object, IStates_1GetData, "IStates_GetData", "(J)Ljava/lang/String;", (JNIEnv *env, jclass cls, jlong IOk), IOk)
FORWARD_VOID(releaseIStatesGroups, "releaseIStatesGroups", "(J)V", (JNIEnv *env, jclass cls, jlong IOk), IOk)
FORWARD(jobject, Object, IStatesGroups_1GetType, "IStatesGroups_GetType", "(J)Ljava/lang/String;", (JNIEnv *env, jclass cls, jlong IOk), IOk)
FORWARD(jint, Int, IStatesGroups_1GetPriority, "IStatesGroups_GetPriority", "(JI)I", (JNIEnv *env, jclass cls, jlong IOk, jint Index), IOk, Index)
FORWARD(jobject, Object, IStatesGroups_1GetName, "IStatesGroups_GetName", "(JI)Ljava/lang/String;", (JNIEnv *env, jclass cls, jlong IOk, jint Index), IOk, Index)
FORWARD(jint, Int, IStatesGroups_1GetMaxCount, "IStatesGroups_GetMaxCount", "(J)I", (JNIEnv *env, jclass cls, jlong IOk), IOk)
