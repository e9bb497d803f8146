/*
 * Declares the Java side of a native bridge: every entry point is a static native method with no
 * Java body. Nearly all of them take a long handle to a native object as their first argument,
 * either COk for the core or IOk for the object being worked on, and return primitives, strings or
 * Aegis wrapper objects. The static initializer loads JNIWrap.dll from the working directory
 * before any of these methods can run, and retries once a minute for as long as loading fails, so
 * the first use of the class can block indefinitely. Each interface family has its own release
 * function taking the same kind of handle. main walks the core's prototypes, types and objects and
 * prints them, showing the cursor pattern and release order callers follow.
 */
package ru.renvorix.aegis.JNICoreWrap;

import java.io.IOException;
import java.util.logging.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.renvorix.aegis.server.WebServerLogMessages;

/**
 * Everything here is static; finalize is the only instance method declared, and no instance fields
 * exist.
 */
public class AegisJNI
{
    /**
     * Static fields and static blocks initialize in textual order, so this logger already exists
     * by the time the static block further down calls loadDll and logs a failed load.
     */
    private static final Logger log = LoggerFactory.getLogger(AegisJNI.class);
    /**
     * Returns a raw long handle of the kind every COk parameter below expects; the same value must
     * eventually reach releaseCore.
     */
    public static native long initCore();
    /**
     * Like the other release functions, it declares no checked exception, so it can be called from
     * cleanup code without a catch.
     */
    public static native void releaseCore(long COk);
    /**
     * Every ICore_ method from here to ICore_GetPositionsCount takes the core handle first and
     * declares HresultNotNullException, which callers must catch or propagate, as main does.
     */
    public static native long ICore_GetRevision(long COk) throws HresultNotNullException;
    /**
     * Root links are set and read by a root name string. GetRootLinks returns the names as a
     * string collection rather than as objects.
     */
    public static native void ICore_SetRootLink(long COk, java.lang.String rootName, java.lang.String name) throws HresultNotNullException;
    public static native AegisStringCollection ICore_GetRootLinks(long COk, java.lang.String rootName) throws HresultNotNullException;
    /**
     * Objects are identified by a type string plus a name string rather than by handle.
     * CreateSystemObject and GetObject both return an AegisCoreObject wrapper for the pair.
     */
    public static native AegisCoreObject ICore_CreateSystemObject(long COk, java.lang.String ObjectType, java.lang.String ObjectName) throws HresultNotNullException;
    public static native AegisCoreObject ICore_GetObject(long COk, java.lang.String ObjectType, java.lang.String ObjectName) throws HresultNotNullException;
    /**
     * Object collections are walked in main with getEof, GetItem and moveNext, whereas string
     * collections use First, Eof, GetItem and Next.
     */
    public static native AegisObjectsCollection ICore_GetObjectsByType(long COk, java.lang.String ObjectType) throws HresultNotNullException;
    public static native AegisObjectsCollection ICore_GetObjectsByPrototype(long COk, java.lang.String ObjectPrototype) throws HresultNotNullException;
    public static native AegisStringCollection ICore_GetTypes(long COk) throws HresultNotNullException;
    public static native AegisStringCollection ICore_GetTypesByPrototype(long COk, java.lang.String ObjectPrototype) throws HresultNotNullException;
    /**
     * A link is named by parent type and name plus child type and name. GetLinkData, DeleteLink
     * and SetLinkData below address a link with the same four strings, and SetLinkData also takes
     * the data.
     */
    public static native void ICore_SetLink(long COk, java.lang.String ParentType, java.lang.String ParentName, java.lang.String ObjectType, java.lang.String ObjectName, java.lang.String LinkData) throws HresultNotNullException;
    public static native AegisStringCollection ICore_GetPrototypes(long COk) throws HresultNotNullException;
    /**
     * Takes a single Parent string, unlike SetLink, which splits the parent into type and name.
     */
    public static native AegisObjectsCollection ICore_GetLinksByType(long COk, java.lang.String Parent, java.lang.String ChildType) throws HresultNotNullException;
    public static native AegisStringCollection ICore_GetPossibleLinks(long COk, java.lang.String ManageType) throws HresultNotNullException;
    public static native AegisStringCollection ICore_GetPossibleChildTypes(long COk, java.lang.String ParentType) throws HresultNotNullException;
    public static native AegisStringCollection ICore_GetPossibleParentTypes(long COk, java.lang.String ChildType) throws HresultNotNullException;
    public static native void ICore_DeleteObject(long COk, java.lang.String ObjectType, java.lang.String ObjectName) throws HresultNotNullException;
    /**
     * Returns a plain string. GetObjectsByCompName takes a name of this kind together with an
     * object type.
     */
    public static native java.lang.String ICore_GetCompName(long COk) throws HresultNotNullException;
    public static native AegisStringCollection ICore_GetSystemScheme(long COk, java.lang.String ManageType) throws HresultNotNullException;
    /**
     * Returns an AegisMsg wrapper, but SendMsg takes the message as a raw long handle, so the two
     * cannot be chained directly on the Java side.
     */
    public static native AegisMsg ICore_CreateMsg(long COk) throws HresultNotNullException;
    public static native void ICore_SendMsg(long COk, long Msg) throws HresultNotNullException;
    /**
     * Subscribe and UnSubscribe take the same arguments, an object-ext long handle plus a type
     * filter. SubscribeByAction and UnSubscribeByAction further down filter by an int action
     * instead.
     */
    public static native void ICore_Subscribe(long COk, long ObjectExt, java.lang.String ObjectType) throws HresultNotNullException;
    public static native void ICore_UnSubscribe(long COk, long ObjectExt, java.lang.String ObjectType) throws HresultNotNullException;
    /**
     * These per-type lookups each take only the type string and return one string or int attribute
     * of that type.
     */
    public static native java.lang.String ICore_GetImageByType(long COk, java.lang.String ObjectType) throws HresultNotNullException;
    public static native java.lang.String ICore_GetModuleByType(long COk, java.lang.String ObjectType) throws HresultNotNullException;
    public static native java.lang.String ICore_GetPrototypeByType(long COk, java.lang.String ObjectType) throws HresultNotNullException;
    public static native java.lang.String ICore_GetNameByType(long COk, java.lang.String ObjectType) throws HresultNotNullException;
    public static native java.lang.String ICore_GetDescriptionByType(long COk, java.lang.String ObjectType) throws HresultNotNullException;
    public static native int ICore_GetMaxCountByType(long COk, java.lang.String ObjectType) throws HresultNotNullException;
    public static native int ICore_GetMaxChildCountByType(long COk, java.lang.String ObjectType) throws HresultNotNullException;
    public static native AegisObjectsCollection ICore_GetObjectsByCompName(long COk, java.lang.String CompName, java.lang.String ObjectType) throws HresultNotNullException;
    /**
     * This yes/no-style query returns int, not boolean, as do CheckPersonPassword,
     * CheckChangeParent, Unsafe_SQLIsConnected and IsKey. Nothing on the Java side gives meaning
     * to particular values, so callers must follow the native convention.
     */
    public static native int ICore_IsDBConnected(long COk) throws HresultNotNullException;
    /**
     * Looks up a description by protocol name and numeric code. GetMsgParamString, GetMsgParamInt
     * and GetMsgParamDouble use a similar type-and-code key plus a parameter name.
     */
    public static native java.lang.String ICore_GetMsgDescription(long COk, java.lang.String Protocol, int Code) throws HresultNotNullException;
    public static native java.lang.String ICore_GetLinkData(long COk, java.lang.String ParentType, java.lang.String ParentName, java.lang.String ChildType, java.lang.String ChildName) throws HresultNotNullException;
    public static native void ICore_DeleteLink(long COk, java.lang.String ParentType, java.lang.String ParentName, java.lang.String ChildType, java.lang.String ChildName) throws HresultNotNullException;
    /**
     * The three FindObjectsByParam methods perform the same kind of search but take the value as
     * an int, a String or a double.
     */
    public static native AegisObjectsCollection ICore_FindObjectsByParamInt(long COk, java.lang.String ObjectType, java.lang.String ParamName, int Value) throws HresultNotNullException;
    public static native AegisObjectsCollection ICore_FindObjectsByParamString(long COk, java.lang.String ObjectType, java.lang.String ParamName, java.lang.String Value) throws HresultNotNullException;
    public static native AegisObjectsCollection ICore_FindObjectsByParamDouble(long COk, java.lang.String ObjectType, java.lang.String ParamName, double Value) throws HresultNotNullException;
    /**
     * Rights records are keyed by their caption string. CreateRights takes the shell type and
     * config editor flags as ints and the tab rights as a string, matching the int and string
     * getters of ICoreRights.
     */
    public static native AegisCoreRights ICore_CreateRights(long COk, java.lang.String CaptionRights, int ShellType, int ConfigEditor, java.lang.String TabsRights) throws HresultNotNullException;
    public static native AegisCoreRights ICore_GetRights(long COk, java.lang.String CaptionRights) throws HresultNotNullException;
    public static native void ICore_DeleteRights(long COk, java.lang.String CaptionRights) throws HresultNotNullException;
    /**
     * Persons are created with a name, a password, the caption of an existing rights record and a
     * comment. ChangePersonRights later moves a person to another caption, and GetPersonRights
     * returns the caption as a string.
     */
    public static native void ICore_CreatePersonRights(long COk, java.lang.String UserName, java.lang.String UserPassword, java.lang.String CaptionRights, java.lang.String Comment) throws HresultNotNullException;
    public static native int ICore_CheckPersonPassword(long COk, java.lang.String Person, java.lang.String PersonPassword) throws HresultNotNullException;
    public static native void ICore_DeletePersonRights(long COk, java.lang.String Person) throws HresultNotNullException;
    public static native void ICore_ChangePersonRights(long COk, java.lang.String CaptionPerson, java.lang.String NewRightsCaption) throws HresultNotNullException;
    public static native java.lang.String ICore_GetPersonRights(long COk, java.lang.String CaptionPerson) throws HresultNotNullException;
    /**
     * Returns an AegisCoreRightsCollection, whose GetItem below yields caption strings rather than
     * rights objects.
     */
    public static native AegisCoreRightsCollection ICore_GetRightsCollection(long COk) throws HresultNotNullException;
    public static native java.lang.String ICore_GetMsgParamString(long COk, java.lang.String MessageType, int iCode, java.lang.String ParamName) throws HresultNotNullException;
    public static native int ICore_GetMsgParamInt(long COk, java.lang.String MessageType, int iCode, java.lang.String ParamName) throws HresultNotNullException;
    public static native double ICore_GetMsgParamDouble(long COk, java.lang.String MessageType, int iCode, java.lang.String ParamName) throws HresultNotNullException;
    public static native int ICore_CheckChangeParent(long COk, java.lang.String ParentType, java.lang.String ParentName, java.lang.String ChildType, java.lang.String ChildName) throws HresultNotNullException;
    public static native AegisObjectsCollection ICore_GetLinking(long COk, java.lang.String ParentType, java.lang.String ParentName) throws HresultNotNullException;
    public static native int ICore_GetCurrentCount(long COk, java.lang.String ObjectType, java.lang.String ObjectName, java.lang.String ChildObjectType) throws HresultNotNullException;
    /**
     * The returned pair holds a string and an int. SetEventStatus takes the matching int error
     * code and description string for the same target.
     */
    public static native PairWrapStringInt ICore_GetEventStatus(long COk, java.lang.String Target) throws HresultNotNullException;
    public static native void ICore_SetEventStatus(long COk, java.lang.String Target, int LastError, java.lang.String LastErrorDescription) throws HresultNotNullException;
    public static native void ICore_SubscribeByAction(long COk, long ObjectExt, int Action) throws HresultNotNullException;
    public static native void ICore_UnSubscribeByAction(long COk, long ObjectExt, int Action) throws HresultNotNullException;
    /**
     * The Unsafe_ SQL calls pass SQL text straight through. The Exec variants return nothing,
     * while the Query variants return an AegisDBRecordSet to be walked with the IDBRecordSet
     * cursor calls.
     */
    public static native void ICore_Unsafe_ExecSQL(long COk, java.lang.String SQL) throws HresultNotNullException;
    public static native AegisDBRecordSet ICore_Unsafe_SQLQuery(long COk, java.lang.String SQL) throws HresultNotNullException;
    /**
     * Returns an AegisSQLParams wrapper. ExecSQLParams and SQLQueryParams take parameters as a raw
     * long handle, the same kind of IOk the ISQLParams setters take.
     */
    public static native AegisSQLParams ICore_Unsafe_SQLCreateParams(long COk) throws HresultNotNullException;
    public static native void ICore_Unsafe_ExecSQLParams(long COk, java.lang.String SQL, long SQLParams) throws HresultNotNullException;
    public static native AegisDBRecordSet ICore_Unsafe_SQLQueryParams(long COk, java.lang.String SQL, long SQLParams) throws HresultNotNullException;
    public static native int ICore_Unsafe_SQLIsConnected(long COk) throws HresultNotNullException;
    /**
     * The state image and state description are both looked up by target, an int flags value and a
     * single char state value. The Java char is a 16-bit unsigned type.
     */
    public static native java.lang.String ICore_GetStateImage(long COk, java.lang.String Target, int Flags, char StateVal) throws HresultNotNullException;
    public static native int ICore_GetStateFlags(long COk, java.lang.String Target, java.lang.String Code) throws HresultNotNullException;
    public static native AegisStringCollection ICore_GetStatesByType(long COk, java.lang.String Target) throws HresultNotNullException;
    public static native void ICore_DeleteLinksByType(long COk, java.lang.String ParentType, java.lang.String ParentName, java.lang.String ChildType) throws HresultNotNullException;
    public static native AegisObjectsCollection ICore_GetLinkingByObjectsTypes(long COk, java.lang.String ParentType, java.lang.String ParentName) throws HresultNotNullException;
    public static native AegisObjectsCollection ICore_GetLinkedByObjectsTypes(long COk, java.lang.String ChildType, java.lang.String ChildName) throws HresultNotNullException;
    /**
     * Returns a single AegisParams keyed by a code string. GetMessagesByType returns a collection
     * of them for a config type.
     */
    public static native AegisParams ICore_GetEventFromProtocol(long COk, java.lang.String Code) throws HresultNotNullException;
    public static native AegisParamsCollection ICore_GetMessagesByType(long COk, java.lang.String ConfigType) throws HresultNotNullException;
    public static native void ICore_SetLinkData(long COk, java.lang.String ParentType, java.lang.String ParentName, java.lang.String ChildType, java.lang.String ChildName, java.lang.String Data) throws HresultNotNullException;
    public static native void ICore_CheckAndChangePasswordPerson(long COk, java.lang.String Person, java.lang.String CurrentPassword, java.lang.String NewPassword) throws HresultNotNullException;
    /**
     * Login and Logout both take the user name and password. GetCurrentPerson takes only the core
     * handle and returns a name string.
     */
    public static native void ICore_Login(long COk, java.lang.String UserName, java.lang.String UserPassword) throws HresultNotNullException;
    public static native java.lang.String ICore_GetCurrentPerson(long COk) throws HresultNotNullException;
    public static native java.lang.String ICore_GetStateDescription(long COk, java.lang.String Target, int Flags, char StateVal) throws HresultNotNullException;
    public static native void ICore_Logout(long COk, java.lang.String UserName, java.lang.String UserPassword) throws HresultNotNullException;
    public static native AegisStringCollection ICore_GetPersonsByRights(long COk, java.lang.String RightsCaption) throws HresultNotNullException;
    public static native int ICore_IsKey(long COk) throws HresultNotNullException;
    /**
     * Reads states as an AegisStates wrapper, but SetObjectStates takes them back as a raw long
     * iStates handle, which is the same asymmetry as ICoreObject_GetStates and
     * ICoreObject_SetStates.
     */
    public static native AegisStates ICore_GetObjectStates(long COk, java.lang.String Target, java.lang.String Name) throws HresultNotNullException;
    public static native void ICore_SetObjectStates(long COk, java.lang.String Target, java.lang.String Name, long iStates) throws HresultNotNullException;
    public static native AegisStatesGroups ICore_GetStatesGroups(long COk, java.lang.String StateType) throws HresultNotNullException;
    /**
     * GetValueByPosition takes an int position, and GetPositionsCount reports how many positions
     * there are; neither defines the valid range on the Java side.
     */
    public static native int ICore_GetValueByPosition(long COk, int Position) throws HresultNotNullException;
    public static native int ICore_GetPositionsCount(long COk) throws HresultNotNullException;
    /**
     * Releases a core-object handle. The ICoreObject_ methods that follow all take such a handle
     * as IOk.
     */
    public static native void releaseICoreObject(long IOk);
    /**
     * Returns the stored parameter type as an int, alongside typed getters and setters for int,
     * double, string, date-time and binary values.
     */
    public static native int ICoreObject_GetParamType(long IOk, java.lang.String ParamName) throws HresultNotNullException;
    public static native int ICoreObject_GetParamInt(long IOk, java.lang.String ParamName) throws HresultNotNullException;
    public static native double ICoreObject_GetParamDouble(long IOk, java.lang.String ParamName) throws HresultNotNullException;
    public static native java.lang.String ICoreObject_GetParamString(long IOk, java.lang.String ParamName) throws HresultNotNullException;
    public static native void ICoreObject_SetParamInt(long IOk, java.lang.String ParamName, int Value) throws HresultNotNullException;
    public static native void ICoreObject_SetParamDouble(long IOk, java.lang.String ParamName, double Value) throws HresultNotNullException;
    public static native void ICoreObject_SetParamString(long IOk, java.lang.String ParamName, java.lang.String Value) throws HresultNotNullException;
    public static native java.lang.String ICoreObject_GetType(long IOk) throws HresultNotNullException;
    public static native java.lang.String ICoreObject_GetGUID(long IOk) throws HresultNotNullException;
    public static native java.lang.String ICoreObject_GetName(long IOk) throws HresultNotNullException;
    /**
     * Objects can be renamed in place. ChangeParent further down moves an object under a parent
     * given by type and name.
     */
    public static native void ICoreObject_SetName(long IOk, java.lang.String NewName) throws HresultNotNullException;
    public static native AegisParamsCollection ICoreObject_GetAdditionalParams(long IOk, java.lang.String Target) throws HresultNotNullException;
    /**
     * Update takes only the handle, with no arguments, and is declared separately from the
     * individual setters.
     */
    public static native void ICoreObject_Update(long IOk) throws HresultNotNullException;
    /**
     * GetParent, GetTopParent and CreateChildObject return AegisCoreObject wrappers.
     * GetChildObjects and GetAllChildObjects return object collections filtered by type.
     */
    public static native AegisCoreObject ICoreObject_GetParent(long IOk) throws HresultNotNullException;
    public static native AegisObjectsCollection ICoreObject_GetChildObjects(long IOk, java.lang.String ObjectType) throws HresultNotNullException;
    public static native AegisCoreObject ICoreObject_CreateChildObject(long IOk, java.lang.String ObjectType, java.lang.String ObjectName) throws HresultNotNullException;
    public static native void ICoreObject_ChangeParent(long IOk, java.lang.String NewParentType, java.lang.String NewParentName) throws HresultNotNullException;
    /**
     * FirstParam, NextParam, GetParamName and Eof share the First/Next/Eof shape that main uses on
     * collections, but here the cursor lives on the object itself.
     */
    public static native void ICoreObject_FirstParam(long IOk) throws HresultNotNullException;
    public static native void ICoreObject_NextParam(long IOk) throws HresultNotNullException;
    public static native java.lang.String ICoreObject_GetParamName(long IOk) throws HresultNotNullException;
    public static native int ICoreObject_Eof(long IOk) throws HresultNotNullException;
    /**
     * Date-time values cross the boundary as double, here and in the IParams, IMsg and ISQLParams
     * date-time calls.
     */
    public static native double ICoreObject_GetParamDateTime(long IOk, java.lang.String ParamName) throws HresultNotNullException;
    public static native void ICoreObject_SetParamDateTime(long IOk, java.lang.String ParamName, double Value) throws HresultNotNullException;
    public static native AegisCoreObject ICoreObject_GetTopParent(long IOk) throws HresultNotNullException;
    public static native AegisStates ICoreObject_GetStates(long IOk) throws HresultNotNullException;
    public static native void ICoreObject_SetStates(long IOk, long iStates) throws HresultNotNullException;
    /**
     * Returns one parameter's values across the children of a given type as strings, rather than
     * the child objects themselves.
     */
    public static native AegisStringCollection ICoreObject_GetChildObjectsParamCollection(long IOk, java.lang.String ObjectType, java.lang.String ParamName) throws HresultNotNullException;
    public static native AegisObjectsCollection ICoreObject_GetAllChildObjects(long IOk, java.lang.String ObjectType) throws HresultNotNullException;
    /**
     * The three binary calls declare no checked exception. The size comes back as a long, while
     * the read count passed to GetParamBinary is an int.
     */
    public static native long ICoreObject_GetParamSize(long IOk, java.lang.String ParamName);
    public static native byte[] ICoreObject_GetParamBinary(long IOk, java.lang.String ParamName, int readedCount);
    /**
     * newSize is a long here, whereas IParams_SetParamBinary takes an int.
     */
    public static native void ICoreObject_SetParamBinary(long IOk, java.lang.String ParamName, byte[] Value, long newSize);
    // IParams native functions
    public static native void releaseIParams(long IOk);
    /**
     * IParams mirrors the typed getters, setters, parameter cursor and binary access of
     * ICoreObject, keyed by parameter name on an IOk params handle.
     */
    public static native int IParams_GetParamInt(long IOk, java.lang.String ParamName) throws HresultNotNullException;
    public static native double IParams_GetParamDouble(long IOk, java.lang.String ParamName) throws HresultNotNullException;
    public static native java.lang.String IParams_GetParamString(long IOk, java.lang.String ParamName) throws HresultNotNullException;
    public static native void IParams_SetParamInt(long IOk, java.lang.String ParamName, int Value) throws HresultNotNullException;
    public static native void IParams_SetParamDouble(long IOk, java.lang.String ParamName, double Value) throws HresultNotNullException;
    public static native void IParams_SetParamString(long IOk, java.lang.String ParamName, java.lang.String Value) throws HresultNotNullException;
    public static native int IParams_GetParamType(long IOk, java.lang.String ParamName) throws HresultNotNullException;
    public static native void IParams_FirstParam(long IOk) throws HresultNotNullException;
    public static native void IParams_NextParam(long IOk) throws HresultNotNullException;
    public static native java.lang.String IParams_GetParamName(long IOk) throws HresultNotNullException;
    public static native int IParams_Eof(long IOk) throws HresultNotNullException;
    public static native double IParams_GetParamDateTime(long IOk, java.lang.String ParamName) throws HresultNotNullException;
    public static native void IParams_SetParamDateTime(long IOk, java.lang.String ParamName, double Value) throws HresultNotNullException;
    public static native long IParams_GetParamSize(long IOk, java.lang.String ParamName);
    public static native byte[] IParams_GetParamBinary(long IOk, java.lang.String ParamName, int readedCount);
    public static native void IParams_SetParamBinary(long IOk, java.lang.String ParamName, byte[] Value, int newSize);
    // End IParams native functions
    // IMsg native functions
    public static native void releaseIMsg(long IOk);
    /**
     * IMsg parameters are addressed by an int code, not by name. IsExist tests a code before
     * reading, and it is the only IMsg query that returns a real boolean.
     */
    public static native void IMsg_DeleteParam(long IOk, int ParamCode) throws HresultNotNullException;
    public static native java.lang.String IMsg_GetParam(long IOk, int ParamCode) throws HresultNotNullException;
    public static native int IMsg_GetParamInt(long IOk, int ParamCode) throws HresultNotNullException;
    public static native double IMsg_GetParamDouble(long IOk, int ParamCode) throws HresultNotNullException;
    /**
     * The byte-named parameter is read and written as a Java char, a 16-bit unsigned value.
     */
    public static native char IMsg_GetParamByte(long IOk, int ParamCode) throws HresultNotNullException;
    /**
     * Buffers are returned as a long rather than a Java array, and the size comes from a separate
     * GetParamSize call. SetParamBuffer takes an int size plus a long buffer value.
     */
    public static native long IMsg_GetParamBuffer(long IOk, int ParamCode) throws HresultNotNullException;
    public static native long IMsg_GetParamSize(long IOk, int ParamCode) throws HresultNotNullException;
    public static native boolean IMsg_IsExist(long IOk, int ParamCode) throws HresultNotNullException;
    public static native void IMsg_SetParamByte(long IOk, int ParamCode, char ParamValue) throws HresultNotNullException;
    public static native void IMsg_SetParamStr(long IOk, int ParamCode, java.lang.String ParamValue) throws HresultNotNullException;
    public static native void IMsg_SetParamInt(long IOk, int ParamCode, int ParamValue) throws HresultNotNullException;
    public static native void IMsg_SetParamDouble(long IOk, int ParamCode, double ParamValue) throws HresultNotNullException;
    public static native void IMsg_SetParamBuffer(long IOk, int ParamCode, int ParamSize, long classBuffer) throws HresultNotNullException;
    public static native int IMsg_GetParamType(long IOk, int ParamCode) throws HresultNotNullException;
    /**
     * Clear takes only the handle. The message's GUID, type and action are set and read through
     * their own dedicated methods below.
     */
    public static native void IMsg_Clear(long IOk) throws HresultNotNullException;
    public static native void IMsg_SetGUID(long IOk, java.lang.String GUID) throws HresultNotNullException;
    public static native void IMsg_SetType(long IOk, java.lang.String Type) throws HresultNotNullException;
    public static native void IMsg_SetAction(long IOk, int Action) throws HresultNotNullException;
    public static native java.lang.String IMsg_GetGUID(long IOk) throws HresultNotNullException;
    public static native java.lang.String IMsg_GetType(long IOk) throws HresultNotNullException;
    public static native int IMsg_GetAction(long IOk) throws HresultNotNullException;
    /**
     * FirstParam, NextParam, EofParam and BofParam form a cursor over the message's parameters,
     * and GetParamIndex reports the cursor's current index.
     */
    public static native void IMsg_FirstParam(long IOk) throws HresultNotNullException;
    public static native void IMsg_NextParam(long IOk) throws HresultNotNullException;
    public static native int IMsg_EofParam(long IOk) throws HresultNotNullException;
    public static native int IMsg_BofParam(long IOk) throws HresultNotNullException;
    public static native int IMsg_GetParamIndex(long IOk) throws HresultNotNullException;
    /**
     * This is a separate call from IMsg_GetGUID, and both return strings.
     */
    public static native java.lang.String IMsg_GetMessageGUID(long IOk) throws HresultNotNullException;
    /**
     * Returns a string-int pair. SetStatus takes the matching int status and string message.
     */
    public static native PairWrapStringInt IMsg_GetStatus(long IOk) throws HresultNotNullException;
    public static native void IMsg_SetStatus(long IOk, int Status, java.lang.String Msg) throws HresultNotNullException;
    public static native double IMsg_GetParamDateTime(long IOk, int ParamCode) throws HresultNotNullException;
    public static native void IMsg_SetParamDateTime(long IOk, int ParamCode, double ParamValue) throws HresultNotNullException;
    // End IMsg native functions
    // ICoreRights native functions
    public static native void releaseICoreRight(long IOk);
    /**
     * The rights accessors read and write the name, shell, config-manager and tab-rights fields of
     * a rights handle, and Update is declared as a separate call.
     */
    public static native java.lang.String ICoreRights_GetGUID(long IOk) throws HresultNotNullException;
    public static native java.lang.String ICoreRights_GetName(long IOk) throws HresultNotNullException;
    public static native int ICoreRights_GetShell(long IOk) throws HresultNotNullException;
    public static native int ICoreRights_GetConfigManager(long IOk) throws HresultNotNullException;
    public static native java.lang.String ICoreRights_GetTabRights(long IOk) throws HresultNotNullException;
    public static native void ICoreRights_SetName(long IOk, java.lang.String Name) throws HresultNotNullException;
    public static native void ICoreRights_SetShell(long IOk, int Shell) throws HresultNotNullException;
    public static native void ICoreRights_SetConfigManager(long IOk, int ConfigManager) throws HresultNotNullException;
    public static native void ICoreRights_SetTabRights(long IOk, java.lang.String TabRights) throws HresultNotNullException;
    public static native void ICoreRights_Update(long IOk) throws HresultNotNullException;
    /**
     * Returns a params collection for the rights handle, walked with the IParamsCollection calls.
     */
    public static native AegisParamsCollection ICoreRights_GetARMS(long IOk) throws HresultNotNullException;
    // End ICoreRights native functions
    // IDBRecordSet native functions
    public static native void releaseIDBRecordSet(long IOk);
    /**
     * A record set can be read by field name or by int index. GetCountFields and
     * GetParamNameByIndex allow the fields to be enumerated by index.
     */
    public static native int IDBRecordSet_GetCountFields(long IOk) throws HresultNotNullException;
    public static native java.lang.String IDBRecordSet_GetParamNameByIndex(long IOk, int Index) throws HresultNotNullException;
    public static native int IDBRecordSet_IsParamExist(long IOk, java.lang.String ParamName) throws HresultNotNullException;
    public static native int IDBRecordSet_GetParamInt(long IOk, java.lang.String ParamName) throws HresultNotNullException;
    public static native double IDBRecordSet_GetParamDouble(long IOk, java.lang.String ParamName) throws HresultNotNullException;
    public static native java.lang.String IDBRecordSet_GetParamString(long IOk, java.lang.String ParamName) throws HresultNotNullException;
    public static native int IDBRecordSet_GetParamIntByIndex(long IOk, int Index) throws HresultNotNullException;
    public static native java.lang.String IDBRecordSet_GetParamStringByIndex(long IOk, int Index) throws HresultNotNullException;
    public static native double IDBRecordSet_GetParamDoubleByIndex(long IOk, int Index) throws HresultNotNullException;
    /**
     * Field types come back as ints, by name or by index. The typed getters offer int, double and
     * string access only.
     */
    public static native int IDBRecordSet_GetFieldTypeByName(long IOk, java.lang.String ParamName) throws HresultNotNullException;
    public static native int IDBRecordSet_GetFieldTypeByIndex(long IOk, int Index) throws HresultNotNullException;
    /**
     * Next, Prev, First and Last move the row cursor, while Eof and Bof return ints that report
     * the two ends.
     */
    public static native void IDBRecordSet_Next(long IOk) throws HresultNotNullException;
    public static native void IDBRecordSet_Prev(long IOk) throws HresultNotNullException;
    public static native void IDBRecordSet_First(long IOk) throws HresultNotNullException;
    public static native void IDBRecordSet_Last(long IOk) throws HresultNotNullException;
    public static native void IDBRecordSet_Update(long IOk) throws HresultNotNullException;
    public static native int IDBRecordSet_Eof(long IOk) throws HresultNotNullException;
    public static native int IDBRecordSet_Bof(long IOk) throws HresultNotNullException;
    /**
     * DbTest and Free are declared separately from releaseIDBRecordSet. All three take the same
     * record-set handle.
     */
    public static native void IDBRecordSet_DbTest(long IOk) throws HresultNotNullException;
    public static native void IDBRecordSet_Free(long IOk) throws HresultNotNullException;
    // End IDBRecordSet native functions
    // ISQLParams native functions
    public static native void releaseISQLParams(long IOk);
    /**
     * The setters bind values by parameter name into a params handle created by
     * ICore_Unsafe_SQLCreateParams. Clear takes only the handle.
     */
    public static native void ISQLParams_SetParamInt(long IOk, java.lang.String ParamName, int Value) throws HresultNotNullException;
    public static native void ISQLParams_SetParamDouble(long IOk, java.lang.String ParamName, double Value) throws HresultNotNullException;
    public static native void ISQLParams_SetParamString(long IOk, java.lang.String ParamName, java.lang.String Value) throws HresultNotNullException;
    public static native void ISQLParams_SetParamDateTime(long IOk, java.lang.String ParamName, double Value) throws HresultNotNullException;
    public static native void ISQLParams_Clear(long IOk) throws HresultNotNullException;
    // End ISQLParams native functions
    // IObjectExt native functions
    public static native void releaseIObjectExt(long IOk);
    /**
     * The IObjectExt calls take an object-ext handle. OnLoad returns nothing, while the other On
     * methods each return a long.
     */
    public static native java.lang.String IObjectExt_GetType(long IOk) throws HresultNotNullException;

    public static native long IObjectExt_OnMessage(long IOk) throws HresultNotNullException;
    public static native void IObjectExt_OnLoad(long IOk) throws HresultNotNullException;
    public static native long IObjectExt_OnCreate(long IOk) throws HresultNotNullException;
    public static native long IObjectExt_OnDelete(long IOk) throws HresultNotNullException;
    public static native long IObjectExt_OnUpdate(long IOk) throws HresultNotNullException;
    public static native long IObjectExt_OnUpdateRights(long IOk) throws HresultNotNullException;
    
    /**
     * Hands a Java CallbackObjectExt object to the native side and returns a long handle.
     * releaseIObjectExtWrap takes a handle of that kind.
     */
    public static native long initIObjectExtWrap(CallbackObjectExt coe);
    /**
     * Takes no arguments and returns a long.
     */
    public static native long addTypeEnd();
    public static native void releaseIObjectExtWrap(long IOk);
    // End IObjectExt native functions
    // IStringCollection native functions
    public static native void releaseIStringCollection(long IOk);
    /**
     * String-collection cursor: main positions it with First, reads the current entry with
     * GetItem, advances with Next, and stops when Eof returns -1.
     */
    public static native void IStringCollection_First(long IOk) throws HresultNotNullException;
    public static native void IStringCollection_Last(long IOk) throws HresultNotNullException;
    public static native void IStringCollection_Next(long IOk) throws HresultNotNullException;
    public static native void IStringCollection_Prev(long IOk) throws HresultNotNullException;
    public static native int IStringCollection_Eof(long IOk) throws HresultNotNullException;
    public static native int IStringCollection_Bof(long IOk) throws HresultNotNullException;

    public static native java.lang.String IStringCollection_GetItem(long IOk) throws HresultNotNullException;
    // End IStringCollection native functions
    // IParamsCollection native functions
    public static native void releaseIParamsCollection(long IOk);
    /**
     * Has the same cursor shape as the string collection, but GetItem returns AegisParams. AddItem
     * and Clear let the collection be changed as well as read.
     */
    public static native void IParamsCollection_First(long IOk) throws HresultNotNullException;
    public static native void IParamsCollection_Last(long IOk) throws HresultNotNullException;
    public static native void IParamsCollection_Next(long IOk) throws HresultNotNullException;
    public static native void IParamsCollection_Prev(long IOk) throws HresultNotNullException;
    public static native int IParamsCollection_Eof(long IOk) throws HresultNotNullException;
    public static native int IParamsCollection_Bof(long IOk) throws HresultNotNullException;

    public static native AegisParams IParamsCollection_GetItem(long IOk) throws HresultNotNullException;
    public static native AegisParams IParamsCollection_AddItem(long IOk) throws HresultNotNullException;
    public static native void IParamsCollection_Clear(long IOk) throws HresultNotNullException;
    // End IParamsCollection native functions
    // IObjectsCollection native functions
    public static native void releaseIObjectsCollection(long IOk);
    /**
     * Has the same cursor shape again, but GetItem yields AegisCoreObject wrappers.
     */
    public static native void IObjectsCollection_First(long IOk) throws HresultNotNullException;
    public static native void IObjectsCollection_Last(long IOk) throws HresultNotNullException;
    public static native void IObjectsCollection_Next(long IOk) throws HresultNotNullException;
    public static native void IObjectsCollection_Prev(long IOk) throws HresultNotNullException;
    public static native int IObjectsCollection_Eof(long IOk) throws HresultNotNullException;
    public static native int IObjectsCollection_Bof(long IOk) throws HresultNotNullException;

    public static native AegisCoreObject IObjectsCollection_GetItem(long IOk) throws HresultNotNullException;
    // End IObjectsCollection native functions

    // ICoreRightsCollection native functions
    public static native void releaseICoreRightsCollection(long IOk);
    /**
     * Has the same cursor shape once more, but GetItem returns a plain string rather than a rights
     * object.
     */
    public static native void ICoreRightsCollection_First(long IOk) throws HresultNotNullException;
    public static native void ICoreRightsCollection_Last(long IOk) throws HresultNotNullException;
    public static native void ICoreRightsCollection_Next(long IOk) throws HresultNotNullException;
    public static native void ICoreRightsCollection_Prev(long IOk) throws HresultNotNullException;
    public static native int ICoreRightsCollection_Eof(long IOk) throws HresultNotNullException;
    public static native int ICoreRightsCollection_Bof(long IOk) throws HresultNotNullException;

    public static native java.lang.String ICoreRightsCollection_GetItem(long IOk) throws HresultNotNullException;
    // End ICoreRightsCollection native functions
    // IStates native functions
    public static native void releaseIStates(long IOk);
    /**
     * States are a count of char values read and written by int index. GetData and SetData move
     * the whole set as one string.
     */
    public static native int IStates_GetCount(long IOk) throws HresultNotNullException;
    public static native char IStates_GetState(long IOk, int Index) throws HresultNotNullException;
    public static native void IStates_SetState(long IOk, int Index, char State) throws HresultNotNullException;
    public static native java.lang.String IStates_GetData(long IOk) throws HresultNotNullException;
    public static native void IStates_SetData(long IOk, java.lang.String Value) throws HresultNotNullException;
    // End IStates native functions

    // IStatesGroups native functions
    public static native void releaseIStatesGroups(long IOk);
    /**
     * A states group reports its type string, a priority and a name per int index, and a maximum
     * count.
     */
    public static native java.lang.String IStatesGroups_GetType(long IOk) throws HresultNotNullException;
    public static native int IStatesGroups_GetPriority(long IOk, int Index) throws HresultNotNullException;
    public static native java.lang.String IStatesGroups_GetName(long IOk, int Index) throws HresultNotNullException;
    public static native int IStatesGroups_GetMaxCount(long IOk) throws HresultNotNullException;
    // End IStatesGroup native functions
    private static boolean isDllLoaded = false;
    
    // Keeps retrying until the native wrapper library is loaded
    static {
       // isDllLoaded is declared above this block, so its false initializer has already run. The
       // loop ends only when loadDll sets it to true. Each failed attempt sleeps about a minute,
       // so a DLL that becomes loadable after two failures is picked up on the third attempt,
       // roughly two minutes in. Any static method call on this class, native or main, waits here
       // first.
       while (!isDllLoaded) 
       {loadDll();}
    }
    /**
     * Makes one load attempt. It either sets the flag or logs the failure and waits, so the
     * caller's loop decides whether to try again.
     */
    private static void loadDll(){
        try {
            // System.load needs an absolute path, so the library is looked for under the fixed
            // name JNIWrap.dll in the process working directory (user.dir), joined with the
            // platform's separator.
            String path = System.getProperty( "user.dir" ) + java.io.File.separator + "JNIWrap.dll";
            // Only UnsatisfiedLinkError is caught below. Any other throwable from System.load
            // escapes the static initializer and fails initialization of the whole class.
            System.load( path );
            // Reached only if System.load returned normally, and this is the only place the flag
            // becomes true.
            isDllLoaded = true;
       }
       catch ( UnsatisfiedLinkError linkError ) {
            // The link error is passed to the logger, so its message and stack trace are recorded
            // with the error line.
            log.error(WebServerLogMessages.getGetDataFromAegisError(), linkError);
            // getDebugJniError declares IOException, which is why this call has its own try. A
            // failure there is logged and does not stop the wait below.
            try {
                 log.info(WebServerLogMessages.getDebugJniError());
            } catch (IOException ioExc) {
                log.error(WebServerLogMessages.getJniWrapAccessError(), ioExc);
            }
            // Called on every failed attempt, so each retry of the static loop is preceded by the
            // reconnect message and the pause.
            waitReloadDll();
       }
    }

    /**
     * Logs the reconnect notice and then pauses the initializing thread before the next load
     * attempt.
     */
    private static void waitReloadDll(){
       log.info(WebServerLogMessages.getReconnectInfo());

       try
       {
           // 60000 ms is one minute.
           Thread.sleep(60000);
       }
       catch (InterruptedException interruptedException) {
           // An interruption ends the pause early and returns normally, so the static loop retries
           // the load at once instead of after a full minute.
           interruptedException.printStackTrace();
       }

    }
    /**
     * Delegates straight to Object.finalize. No native handle is released here, and main frees its
     * handles through explicit Release and release calls.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }
    


    /**
     * Because main is a static method of this class, the static block has already loaded the
     * library before this line runs. main prints the core's revision, each prototype with its
     * types, and then every type's objects with their name, type, GUID, top parent and JSON form.
     */
    public static void main(String[] args) {
        AegisCore core;
        AegisCoreObject coreobj;
        AegisObjectsCollection objects;
        AegisStringCollection prototypes;
        AegisStringCollection types;
        // Success is judged by the wrapper's pointer, checked next, rather than by an exception.
        core = new AegisCore();
        // A zero pointer is treated as failed initialization, so the whole walk is skipped and
        // only the message in the else branch is printed.
        if(AegisCore.getCPtr(core) != 0)
        {
          // finally reads types and prototypes, and Java requires them to be definitely assigned,
          // so both start as null here before the try can assign them.
          types = null;
          prototypes = null;
          try {
                System.out.println("Core inits succesfull");
                long revision = core.GetRevision();
                System.out.println("Revision: " + Long.toString(revision ));
                System.out.println("Prototypes:");
                prototypes = core.GetPrototypes();
                int eof;
                int subeof;
                String type;
                String name;
                String objname;
                String objguid;
                String objtype;
                // Positions the cursor before the first Eof check. Eof returning -1 is the only
                // exit condition these loops test.
                prototypes.First();
                eof = prototypes.Eof();
                while(eof != -1)
                {
                    System.out.println("    " + prototypes.GetItem());
                    // Reads the current prototype again to fetch its types. Each pass replaces
                    // types with a new collection for that prototype.
                    types = core.GetTypesByPrototype(prototypes.GetItem());
                    types.First();
                    subeof = types.Eof();
                    while(subeof != -1)
                    {
                      System.out.println("        " + types.GetItem());
                      types.Next();
                      subeof = types.Eof();
                    }
                    prototypes.Next();
                    eof = prototypes.Eof();

                }
                // Releases the last per-prototype collection before the variable is reused for the
                // full type list.
                if(types != null)
                    types.Release();
                // Clearing the variable before GetTypes means that if GetTypes throws, finally
                // sees null and does not call Release a second time on the collection released
                // just above.
                types = null;
                types = core.GetTypes();
                types.First();
                eof = types.Eof();
                while(eof != -1)
                {
                    type = types.GetItem();
                    name = core.GetNameByType(type);
                    System.out.println(name);
                    // Object collections use getEof and moveNext instead of Eof and Next, and this
                    // loop tests getEof straight away without a First call.
                    objects = core.GetObjectsByType(type);
                    subeof = objects.getEof();
                    while(subeof != -1)
                    {
                        coreobj = objects.GetItem();
                        objname = coreobj.GetName();
                        objguid = coreobj.GetGUID();
                        objtype = coreobj.GetType();
                        // Builds the object's JSON form through the wrapper's json() method and
                        // converts it to text for printing.
                        String json = coreobj.json().toString();
                        // Fetches the top-most ancestor wrapper only to print its name below.
                        AegisCoreObject topparent = coreobj.GetTopParent();
                        System.out.println("    " + objname);
                          System.out.println("        type: " + objtype);
                          System.out.println("        guid: " + objguid);
                          System.out.println("        topparent: " + topparent.GetName());
                          System.out.println("        json: " + json);
                        objects.moveNext();
                        subeof = objects.getEof();
                    }
                    types.Next();
                    eof = types.Eof();
                }
                

            } catch (HresultNotNullException ex) {
                // Errors are reported through java.util.logging at SEVERE with a null message
                // rather than through the slf4j log field, and the walk stops at the first
                // failure.
                java.util.logging.Logger.getLogger(AegisJNI.class.getName()).log(Level.SEVERE, null, ex);
            }
            finally
            {
                // Runs whether or not the walk failed, releasing whichever of the two string
                // collections was assigned. The null checks cover a failure before either
                // assignment.
                if(types != null)
                    types.Release();
                if(prototypes != null)
                    prototypes.Release();
            }
            // Releases the core only after the finally block has released the collections obtained
            // from it.
            core.release();
        }
        else
            System.out.println("Core not inited");
    }
}
