/*
 * Stand-in for the security system's native core (JNIWrap.dll), see stubs/aegis-core/README.md.
 * Not the core: just what this program calls. The C library JNIWrap.dll forwards each native
 * method of AegisJNI that the program reaches to the static method of the same name and
 * descriptor here. Errors are thrown as HresultNotNullException, as the real wrapper does.
 */
package standin.aegiscore;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import ru.renvorix.aegis.JNICoreWrap.AegisConstants;
import ru.renvorix.aegis.JNICoreWrap.AegisCoreObject;
import ru.renvorix.aegis.JNICoreWrap.AegisDBRecordSet;
import ru.renvorix.aegis.JNICoreWrap.AegisMsg;
import ru.renvorix.aegis.JNICoreWrap.AegisObjectsCollection;
import ru.renvorix.aegis.JNICoreWrap.AegisParams;
import ru.renvorix.aegis.JNICoreWrap.AegisParamsCollection;
import ru.renvorix.aegis.JNICoreWrap.AegisStates;
import ru.renvorix.aegis.JNICoreWrap.AegisStatesGroups;
import ru.renvorix.aegis.JNICoreWrap.AegisStringCollection;
import ru.renvorix.aegis.JNICoreWrap.CallbackObjectExt;
import ru.renvorix.aegis.JNICoreWrap.HresultNotNullException;
import ru.renvorix.aegis.JNICoreWrap.PairWrapStringInt;

public final class StandInCore {
    private static final Object CORE = new Object();

    private StandInCore() {
    }

    private static Store store() {
        return Store.get();
    }

    private static Handles.ObjRef ref(long h) throws HresultNotNullException {
        return Handles.get(h, Handles.ObjRef.class);
    }

    private static AegisCoreObject wrap(Store.Obj obj) {
        return new AegisCoreObject(Handles.add(new Handles.ObjRef(obj)));
    }

    private static AegisObjectsCollection objects(List<Store.Obj> objects) {
        return new AegisObjectsCollection(Handles.add(new Handles.Cursor<>(objects)));
    }

    private static AegisStringCollection strings(java.util.Collection<String> items) {
        return new AegisStringCollection(Handles.add(new Handles.Cursor<>(new ArrayList<>(items))));
    }

    @SuppressWarnings("unchecked")
    private static <T> Handles.Cursor<T> cursor(long h) throws HresultNotNullException {
        return Handles.get(h, Handles.Cursor.class);
    }

    // ICore

    public static long initCore() {
        store();
        return Handles.add(CORE);
    }

    public static void releaseCore(long c) {
        Handles.release(c);
    }

    public static long ICore_GetRevision(long c) {
        return store().revision;
    }

    public static String ICore_GetCompName(long c) {
        return store().compName;
    }

    public static AegisCoreObject ICore_GetObject(long c, String type, String guid) throws HresultNotNullException {
        return wrap(store().object(type, guid));
    }

    public static AegisObjectsCollection ICore_GetObjectsByType(long c, String type) {
        return objects(store().select(o -> o.type.equals(type)));
    }

    public static AegisObjectsCollection ICore_GetObjectsByCompName(long c, String compName, String type) {
        return objects(store().select(o -> o.type.equals(type) && o.compName.equalsIgnoreCase(compName)));
    }

    public static AegisStringCollection ICore_GetTypes(long c) {
        return strings(store().types.keySet());
    }

    public static AegisStringCollection ICore_GetPrototypes(long c) {
        LinkedHashSet<String> prototypes = new LinkedHashSet<>();
        store().types.values().forEach(t -> prototypes.add(t.prototype));
        return strings(prototypes);
    }

    public static AegisStringCollection ICore_GetTypesByPrototype(long c, String prototype) {
        List<String> result = new ArrayList<>();
        store().types.forEach((name, t) -> {
            if (t.prototype.equals(prototype)) result.add(name);
        });
        return strings(result);
    }

    public static String ICore_GetNameByType(long c, String type) throws HresultNotNullException {
        return store().type(type).name;
    }

    /** Objects that the object links to. */
    public static AegisObjectsCollection ICore_GetLinksByType(long c, String type, String guid) throws HresultNotNullException {
        return objects(store().linked(store().object(type, guid), true));
    }

    /** Objects that link to the object. */
    public static AegisObjectsCollection ICore_GetLinking(long c, String type, String guid) throws HresultNotNullException {
        return objects(store().linked(store().object(type, guid), false));
    }

    public static void ICore_SetLink(long c, String linkingType, String linkingGuid, String linkedType, String linkedGuid,
            String data) throws HresultNotNullException {
        Store s = store();
        Store.Obj linking = s.object(linkingType, linkingGuid);
        Store.Obj linked = s.object(linkedType, linkedGuid);
        synchronized (s) {
            Store.Link link = s.link(linking, linked);
            if (link == null) {
                link = new Store.Link();
                link.linking = linking;
                link.linked = linked;
                s.links.add(link);
            }
            link.data = data;
        }
        Bus.linkNotice(linking, linked, AegisConstants.MSG_CHANGE_LINKS);
    }

    private static Store.Link existingLink(String linkingType, String linkingGuid, String linkedType, String linkedGuid)
            throws HresultNotNullException {
        Store.Link link = store().link(store().object(linkingType, linkingGuid), store().object(linkedType, linkedGuid));
        if (link == null) {
            throw new HresultNotNullException("no link " + linkingGuid + " -> " + linkedGuid);
        }
        return link;
    }

    public static String ICore_GetLinkData(long c, String linkingType, String linkingGuid, String linkedType,
            String linkedGuid) throws HresultNotNullException {
        return existingLink(linkingType, linkingGuid, linkedType, linkedGuid).data;
    }

    public static void ICore_SetLinkData(long c, String linkingType, String linkingGuid, String linkedType,
            String linkedGuid, String data) throws HresultNotNullException {
        Store.Link link = existingLink(linkingType, linkingGuid, linkedType, linkedGuid);
        link.data = data;
        Bus.linkNotice(link.linking, link.linked, AegisConstants.MSG_CHANGE_LINKS);
    }

    public static void ICore_DeleteLink(long c, String linkingType, String linkingGuid, String linkedType,
            String linkedGuid) throws HresultNotNullException {
        Store.Link link = existingLink(linkingType, linkingGuid, linkedType, linkedGuid);
        synchronized (store()) {
            store().links.remove(link);
        }
        Bus.linkNotice(link.linking, link.linked, AegisConstants.MSG_CHANGE_LINKS - 1);
    }

    public static AegisMsg ICore_CreateMsg(long c) {
        return new AegisMsg(Handles.add(new Handles.Msg()), true);
    }

    public static void ICore_SendMsg(long c, long msg) throws HresultNotNullException {
        Bus.send(Handles.get(msg, Handles.Msg.class));
    }

    public static void ICore_Subscribe(long c, long callback, String type) {
        Bus.subscribe(callback, type, true);
    }

    public static void ICore_UnSubscribe(long c, long callback, String type) {
        Bus.subscribe(callback, type, false);
    }

    public static void ICore_SubscribeByAction(long c, long callback, int action) {
        Bus.subscribe(callback, action, true);
    }

    public static void ICore_UnSubscribeByAction(long c, long callback, int action) {
        Bus.subscribe(callback, action, false);
    }

    public static AegisDBRecordSet ICore_Unsafe_SQLQuery(long c, String sql) throws HresultNotNullException {
        return new AegisDBRecordSet(Handles.add(new Handles.Cursor<>(store().query(sql))));
    }

    public static AegisParamsCollection ICore_GetMessagesByType(long c, String type) throws HresultNotNullException {
        return new AegisParamsCollection(Handles.add(new Handles.Cursor<>(store().type(type).messages)));
    }

    public static String ICore_GetStateDescription(long c, String type, int group, char state) throws HresultNotNullException {
        List<com.fasterxml.jackson.databind.JsonNode> groups = store().type(type).stateDescriptions;
        return group < groups.size() ? groups.get(group).path(Integer.toString(state)).asText("") : "";
    }

    public static AegisStates ICore_GetObjectStates(long c, String type, String guid) throws HresultNotNullException {
        return new AegisStates(Handles.add(new Handles.States(store().object(type, guid))));
    }

    public static AegisStatesGroups ICore_GetStatesGroups(long c, String type) throws HresultNotNullException {
        return new AegisStatesGroups(Handles.add(new Handles.Groups(type, store().type(type))));
    }

    // ICoreObject

    public static void releaseICoreObject(long h) {
        Handles.release(h);
    }

    public static String ICoreObject_GetType(long h) throws HresultNotNullException {
        return ref(h).obj.type;
    }

    public static String ICoreObject_GetGUID(long h) throws HresultNotNullException {
        return ref(h).obj.guid;
    }

    public static String ICoreObject_GetName(long h) throws HresultNotNullException {
        return ref(h).obj.name;
    }

    public static int ICoreObject_GetParamType(long h, String name) throws HresultNotNullException {
        return IParams_GetParamType(h, name);
    }

    public static int ICoreObject_GetParamInt(long h, String name) throws HresultNotNullException {
        return IParams_GetParamInt(h, name);
    }

    public static double ICoreObject_GetParamDouble(long h, String name) throws HresultNotNullException {
        return IParams_GetParamDouble(h, name);
    }

    public static double ICoreObject_GetParamDateTime(long h, String name) throws HresultNotNullException {
        return IParams_GetParamDateTime(h, name);
    }

    public static String ICoreObject_GetParamString(long h, String name) throws HresultNotNullException {
        return IParams_GetParamString(h, name);
    }

    public static void ICoreObject_SetParamInt(long h, String name, int value) throws HresultNotNullException {
        IParams_SetParamInt(h, name, value);
    }

    public static void ICoreObject_SetParamDouble(long h, String name, double value) throws HresultNotNullException {
        IParams_SetParamDouble(h, name, value);
    }

    public static void ICoreObject_SetParamDateTime(long h, String name, double value) throws HresultNotNullException {
        IParams_SetParamDateTime(h, name, value);
    }

    public static void ICoreObject_SetParamString(long h, String name, String value) throws HresultNotNullException {
        IParams_SetParamString(h, name, value);
    }

    public static long ICoreObject_GetParamSize(long h, String name) throws HresultNotNullException {
        return IParams_GetParamSize(h, name);
    }

    public static byte[] ICoreObject_GetParamBinary(long h, String name, int count) throws HresultNotNullException {
        return IParams_GetParamBinary(h, name, count);
    }

    public static void ICoreObject_FirstParam(long h) throws HresultNotNullException {
        IParams_FirstParam(h);
    }

    public static void ICoreObject_NextParam(long h) throws HresultNotNullException {
        IParams_NextParam(h);
    }

    public static String ICoreObject_GetParamName(long h) throws HresultNotNullException {
        return IParams_GetParamName(h);
    }

    public static int ICoreObject_Eof(long h) throws HresultNotNullException {
        return IParams_Eof(h);
    }

    public static AegisParamsCollection ICoreObject_GetAdditionalParams(long h, String name) throws HresultNotNullException {
        List<Map<String, Value>> rows = ref(h).obj.rows.computeIfAbsent(name, k -> new ArrayList<>());
        return new AegisParamsCollection(Handles.add(new Handles.Cursor<>(rows)));
    }

    public static void ICoreObject_Update(long h) throws HresultNotNullException {
        Bus.notice(ref(h).obj, AegisConstants.MSG_ACTION_UPDATE);
    }

    public static AegisCoreObject ICoreObject_GetParent(long h) throws HresultNotNullException {
        Store.Obj parent = ref(h).obj.parent;
        if (parent == null) {
            throw new HresultNotNullException("object has no parent");
        }
        return wrap(parent);
    }

    public static AegisCoreObject ICoreObject_GetTopParent(long h) throws HresultNotNullException {
        Store.Obj top = ref(h).obj;
        while (top.parent != null) {
            top = top.parent;
        }
        return wrap(top);
    }

    public static AegisObjectsCollection ICoreObject_GetChildObjects(long h, String type) throws HresultNotNullException {
        Store.Obj obj = ref(h).obj;
        return objects(store().select(o -> o.parent == obj && o.type.equals(type)));
    }

    public static AegisObjectsCollection ICoreObject_GetAllChildObjects(long h, String type) throws HresultNotNullException {
        Store.Obj obj = ref(h).obj;
        return objects(store().select(o -> o.type.equals(type) && Store.isAncestor(obj, o)));
    }

    public static AegisCoreObject ICoreObject_CreateChildObject(long h, String type, String name) throws HresultNotNullException {
        Store.Obj child = store().create(ref(h).obj, type, name, null);
        Bus.notice(child, AegisConstants.MSG_ACTION_CREATE);
        return wrap(child);
    }

    public static AegisStates ICoreObject_GetStates(long h) throws HresultNotNullException {
        return new AegisStates(Handles.add(new Handles.States(ref(h).obj)));
    }

    // IParams (one parameter row; the ICoreObject parameter methods above go the same way)

    private static Handles.Params row(long h) throws HresultNotNullException {
        return Handles.get(h, Handles.Params.class);
    }

    public static void releaseIParams(long h) {
        Handles.release(h);
    }

    public static int IParams_GetParamType(long h, String name) throws HresultNotNullException {
        return paramType(row(h), name);
    }

    public static int IParams_GetParamInt(long h, String name) throws HresultNotNullException {
        return row(h).value(name).asInt(name);
    }

    public static double IParams_GetParamDouble(long h, String name) throws HresultNotNullException {
        return row(h).value(name).asDouble(name);
    }

    public static double IParams_GetParamDateTime(long h, String name) throws HresultNotNullException {
        return row(h).value(name).asDouble(name);
    }

    public static String IParams_GetParamString(long h, String name) throws HresultNotNullException {
        return row(h).value(name).asString();
    }

    public static void IParams_SetParamInt(long h, String name, int value) throws HresultNotNullException {
        row(h).values.put(name, Value.ofInt(value));
    }

    public static void IParams_SetParamDouble(long h, String name, double value) throws HresultNotNullException {
        row(h).values.put(name, Value.ofDouble(value));
    }

    public static void IParams_SetParamDateTime(long h, String name, double value) throws HresultNotNullException {
        row(h).values.put(name, Value.ofDateTime(value));
    }

    public static void IParams_SetParamString(long h, String name, String value) throws HresultNotNullException {
        row(h).values.put(name, Value.ofString(value));
    }

    public static void IParams_FirstParam(long h) throws HresultNotNullException {
        row(h).first();
    }

    public static void IParams_NextParam(long h) throws HresultNotNullException {
        row(h).pos++;
    }

    public static String IParams_GetParamName(long h) throws HresultNotNullException {
        return row(h).item();
    }

    public static int IParams_Eof(long h) throws HresultNotNullException {
        return row(h).eof();
    }

    public static long IParams_GetParamSize(long h, String name) throws HresultNotNullException {
        return paramSize(row(h), name);
    }

    public static byte[] IParams_GetParamBinary(long h, String name, int count) throws HresultNotNullException {
        return paramBinary(row(h), name, count);
    }

    private static int paramType(Handles.Params params, String name) {
        Value v = params.values.get(name);
        return v == null ? AegisConstants.ETPError : v.type;
    }

    private static long paramSize(Handles.Params params, String name) {
        Value v = params.values.get(name);
        return v == null ? 0 : v.asBytes().length;
    }

    private static byte[] paramBinary(Handles.Params params, String name, int count) throws HresultNotNullException {
        byte[] bytes = params.value(name).asBytes();
        return java.util.Arrays.copyOf(bytes, Math.min(Math.max(count, 0), bytes.length));
    }

    // IMsg

    private static Handles.Msg msg(long h) throws HresultNotNullException {
        return Handles.get(h, Handles.Msg.class);
    }

    public static void releaseIMsg(long h) {
        Handles.release(h);
    }

    public static void IMsg_SetType(long h, String type) throws HresultNotNullException {
        msg(h).type = type == null ? "" : type;
    }

    public static void IMsg_SetGUID(long h, String guid) throws HresultNotNullException {
        msg(h).guid = guid == null ? "" : guid;
    }

    public static void IMsg_SetAction(long h, int action) throws HresultNotNullException {
        msg(h).action = action;
    }

    public static String IMsg_GetType(long h) throws HresultNotNullException {
        return msg(h).type;
    }

    public static String IMsg_GetGUID(long h) throws HresultNotNullException {
        return msg(h).guid;
    }

    public static int IMsg_GetAction(long h) throws HresultNotNullException {
        return msg(h).action;
    }

    public static String IMsg_GetMessageGUID(long h) throws HresultNotNullException {
        return msg(h).messageGuid;
    }

    public static PairWrapStringInt IMsg_GetStatus(long h) throws HresultNotNullException {
        try {
            Constructor<PairWrapStringInt> constructor = PairWrapStringInt.class.getDeclaredConstructor(int.class, String.class);
            constructor.setAccessible(true);
            return constructor.newInstance(msg(h).status, "");
        } catch (ReflectiveOperationException exc) {
            throw new HresultNotNullException(exc.toString());
        }
    }

    public static boolean IMsg_IsExist(long h, int index) throws HresultNotNullException {
        return msg(h).params.containsKey(index);
    }

    public static int IMsg_GetParamType(long h, int index) throws HresultNotNullException {
        Value v = msg(h).params.get(index);
        return v == null ? AegisConstants.ETPError : v.type;
    }

    public static String IMsg_GetParam(long h, int index) throws HresultNotNullException {
        return msg(h).value(index).asString();
    }

    public static int IMsg_GetParamInt(long h, int index) throws HresultNotNullException {
        return msg(h).value(index).asInt(Integer.toString(index));
    }

    public static double IMsg_GetParamDouble(long h, int index) throws HresultNotNullException {
        return msg(h).value(index).asDouble(Integer.toString(index));
    }

    public static double IMsg_GetParamDateTime(long h, int index) throws HresultNotNullException {
        return msg(h).value(index).asDouble(Integer.toString(index));
    }

    public static char IMsg_GetParamByte(long h, int index) throws HresultNotNullException {
        return (char) msg(h).value(index).asInt(Integer.toString(index));
    }

    public static long IMsg_GetParamSize(long h, int index) throws HresultNotNullException {
        return msg(h).value(index).asBytes().length;
    }

    public static void IMsg_SetParamStr(long h, int index, String value) throws HresultNotNullException {
        msg(h).params.put(index, Value.ofString(value));
    }

    public static void IMsg_SetParamInt(long h, int index, int value) throws HresultNotNullException {
        msg(h).params.put(index, Value.ofInt(value));
    }

    public static void IMsg_SetParamDouble(long h, int index, double value) throws HresultNotNullException {
        msg(h).params.put(index, Value.ofDouble(value));
    }

    public static void IMsg_SetParamDateTime(long h, int index, double value) throws HresultNotNullException {
        msg(h).params.put(index, Value.ofDateTime(value));
    }

    public static void IMsg_FirstParam(long h) throws HresultNotNullException {
        Handles.Msg m = msg(h);
        m.walk = new ArrayList<>(m.params.keySet());
        m.pos = 0;
    }

    public static void IMsg_NextParam(long h) throws HresultNotNullException {
        msg(h).pos++;
    }

    public static int IMsg_EofParam(long h) throws HresultNotNullException {
        Handles.Msg m = msg(h);
        return m.pos < m.walk.size() ? 0 : -1;
    }

    public static int IMsg_GetParamIndex(long h) throws HresultNotNullException {
        Handles.Msg m = msg(h);
        if (m.pos >= m.walk.size()) {
            throw new HresultNotNullException("no current parameter");
        }
        return m.walk.get(m.pos);
    }

    // Callbacks

    public static long initIObjectExtWrap(CallbackObjectExt callback) {
        return Bus.register(callback);
    }

    public static void releaseIObjectExtWrap(long h) {
        Bus.unregister(h);
    }

    public static void releaseIObjectExt(long h) {
        Handles.release(h);
    }

    public static long addTypeEnd() {
        return 0;
    }

    // Collections

    public static void releaseIStringCollection(long h) {
        Handles.release(h);
    }

    public static void IStringCollection_First(long h) throws HresultNotNullException {
        cursor(h).pos = 0;
    }

    public static void IStringCollection_Next(long h) throws HresultNotNullException {
        cursor(h).pos++;
    }

    public static int IStringCollection_Eof(long h) throws HresultNotNullException {
        return cursor(h).eof();
    }

    public static String IStringCollection_GetItem(long h) throws HresultNotNullException {
        return (String) cursor(h).item();
    }

    public static void releaseIObjectsCollection(long h) {
        Handles.release(h);
    }

    public static void IObjectsCollection_First(long h) throws HresultNotNullException {
        cursor(h).pos = 0;
    }

    public static void IObjectsCollection_Next(long h) throws HresultNotNullException {
        cursor(h).pos++;
    }

    public static int IObjectsCollection_Eof(long h) throws HresultNotNullException {
        return cursor(h).eof();
    }

    public static AegisCoreObject IObjectsCollection_GetItem(long h) throws HresultNotNullException {
        return wrap((Store.Obj) cursor(h).item());
    }

    public static void releaseIParamsCollection(long h) {
        Handles.release(h);
    }

    public static void IParamsCollection_First(long h) throws HresultNotNullException {
        cursor(h).pos = 0;
    }

    public static void IParamsCollection_Next(long h) throws HresultNotNullException {
        cursor(h).pos++;
    }

    public static int IParamsCollection_Eof(long h) throws HresultNotNullException {
        return cursor(h).eof();
    }

    public static int IParamsCollection_Bof(long h) throws HresultNotNullException {
        return cursor(h).bof();
    }

    @SuppressWarnings("unchecked")
    public static AegisParams IParamsCollection_GetItem(long h) throws HresultNotNullException {
        return new AegisParams(Handles.add(new Handles.Params((Map<String, Value>) cursor(h).item())));
    }

    // IDBRecordSet

    @SuppressWarnings("unchecked")
    private static Value field(long h, String name) throws HresultNotNullException {
        Value v = ((Map<String, Value>) cursor(h).item()).get(name.toLowerCase());
        if (v == null) {
            throw new HresultNotNullException("no field " + name);
        }
        return v;
    }

    public static void releaseIDBRecordSet(long h) {
        Handles.release(h);
    }

    public static int IDBRecordSet_GetParamInt(long h, String name) throws HresultNotNullException {
        return field(h, name).asInt(name);
    }

    public static double IDBRecordSet_GetParamDouble(long h, String name) throws HresultNotNullException {
        return field(h, name).asDouble(name);
    }

    public static String IDBRecordSet_GetParamString(long h, String name) throws HresultNotNullException {
        return field(h, name).asString();
    }

    public static void IDBRecordSet_First(long h) throws HresultNotNullException {
        cursor(h).pos = 0;
    }

    public static void IDBRecordSet_Next(long h) throws HresultNotNullException {
        cursor(h).pos++;
    }

    public static int IDBRecordSet_Eof(long h) throws HresultNotNullException {
        return cursor(h).eof();
    }

    // IStates, IStatesGroups

    private static Handles.States states(long h) throws HresultNotNullException {
        return Handles.get(h, Handles.States.class);
    }

    public static void releaseIStates(long h) {
        Handles.release(h);
    }

    public static int IStates_GetCount(long h) throws HresultNotNullException {
        return states(h).obj.states.length;
    }

    public static char IStates_GetState(long h, int group) throws HresultNotNullException {
        char[] values = states(h).obj.states;
        if (group < 0 || group >= values.length) {
            throw new HresultNotNullException("no state group " + group);
        }
        return values[group];
    }

    public static String IStates_GetData(long h) throws HresultNotNullException {
        return states(h).obj.statesData;
    }

    private static Handles.Groups groups(long h) throws HresultNotNullException {
        return Handles.get(h, Handles.Groups.class);
    }

    public static void releaseIStatesGroups(long h) {
        Handles.release(h);
    }

    public static String IStatesGroups_GetType(long h) throws HresultNotNullException {
        return groups(h).type;
    }

    public static int IStatesGroups_GetMaxCount(long h) throws HresultNotNullException {
        return groups(h).info.stateNames.size();
    }

    public static String IStatesGroups_GetName(long h, int group) throws HresultNotNullException {
        return groups(h).info.stateNames.get(group);
    }

    public static int IStatesGroups_GetPriority(long h, int group) throws HresultNotNullException {
        return groups(h).info.statePriorities.get(group);
    }

    // Releases of handles the program never gets from this stand-in

    public static void releaseICoreRight(long h) {
        Handles.release(h);
    }

    public static void releaseICoreRightsCollection(long h) {
        Handles.release(h);
    }

    public static void releaseISQLParams(long h) {
        Handles.release(h);
    }
}
