/*
 * A native core object is wrapped by a stored pointer, and each method hands that pointer to the
 * AegisJNI call of the same name. Release frees the native object and zeroes the pointer, and
 * finalize calls Release. Parameters are read through a cursor: FirstParam, then GetParamName and
 * GetParamType for each step, then NextParam, until Eof returns -1. json() walks that cursor and
 * the additional-parameter collections to build a JSONObject, releasing each collection item and
 * each collection once it has been read.
 */
package ru.renvorix.aegis.JNICoreWrap;

import org.json.simple.JSONObject;

/**
 * Класс обёртки для ICoreObject.
 */
public class AegisCoreObject {

    /**
     * A value of 0 marks a wrapper that has been released or was built with no pointer. Every
     * method passes the value to native code as it stands.
     */
    private long wrapCPtr = 0;

    /**
     * Release later hands this same pointer to releaseICoreObject, so only one wrapper should hold
     * and release a given pointer.
     */
    public AegisCoreObject(long ptr) {
        wrapCPtr = ptr;
    }

    /**
     * A null wrapper maps to 0, the same value a released wrapper holds.
     */
    public static long getCPtr(AegisCoreObject obj) {
        return (obj == null) ? 0 : obj.wrapCPtr;
    }

    /**
     * вызываем при удалении обьекта
     * @throws java.lang.Throwable
     */
    @Override
    protected void finalize() throws Throwable {
        // Because Release zeroes the pointer, an object that was already released by hand is not
        // freed a second time here.
        Release();
    }

    public void Release() {
        // This check makes repeated calls to Release do nothing after the first one.
        if (wrapCPtr != 0) {
            AegisJNI.releaseICoreObject(wrapCPtr);
            wrapCPtr = 0;
        }
    }

    /**
     * Получить тип PARAM в объекте ICoreObject
     */
    public int GetParamType(String sName) throws HresultNotNullException {
        // The result is an AegisConstants ETP code, and json() uses it to choose which getter
        // reads the value.
        return AegisJNI.ICoreObject_GetParamType(wrapCPtr, sName);
    }

    /**
     * Из PARAM вытаскиваем значение int
     */
    public int GetParamInt(String sName) throws HresultNotNullException {
        return AegisJNI.ICoreObject_GetParamInt(wrapCPtr, sName);
    }

    public double GetParamDouble(String sName) throws HresultNotNullException {
        return AegisJNI.ICoreObject_GetParamDouble(wrapCPtr, sName);
    }

    public String GetParamString(String sName) throws HresultNotNullException {
        return AegisJNI.ICoreObject_GetParamString(wrapCPtr, sName);
    }

    public void SetParamInt(String sName, int iValue) throws HresultNotNullException {
        AegisJNI.ICoreObject_SetParamInt(wrapCPtr, sName, iValue);
    }

    public void SetParamDouble(String sName, double dValue) throws HresultNotNullException {
        AegisJNI.ICoreObject_SetParamDouble(wrapCPtr, sName, dValue);
    }

    public void SetParamString(String sName, String sValue) throws HresultNotNullException {
        AegisJNI.ICoreObject_SetParamString(wrapCPtr, sName, sValue);
    }

    public String GetType() throws HresultNotNullException {
        return AegisJNI.ICoreObject_GetType(wrapCPtr);
    }

    public String GetGUID() throws HresultNotNullException {
        return AegisJNI.ICoreObject_GetGUID(wrapCPtr);
    }

    public String GetName() throws HresultNotNullException {
        return AegisJNI.ICoreObject_GetName(wrapCPtr);
    }

    public void SetName(String sName) throws HresultNotNullException {
        AegisJNI.ICoreObject_SetName(wrapCPtr, sName);
    }

    public AegisParamsCollection GetAdditionalParams(String sName) throws HresultNotNullException {
        return AegisJNI.ICoreObject_GetAdditionalParams(wrapCPtr, sName);
    }

    public void Update() throws HresultNotNullException {
        AegisJNI.ICoreObject_Update(wrapCPtr);
    }

    public AegisCoreObject GetParent() throws HresultNotNullException {
        return AegisJNI.ICoreObject_GetParent(wrapCPtr);
    }

    public AegisObjectsCollection GetChildObjects(String sType) throws HresultNotNullException {
        return AegisJNI.ICoreObject_GetChildObjects(wrapCPtr, sType);
    }

    public AegisCoreObject CreateChildObject(String sType, String sName) throws HresultNotNullException {
        return AegisJNI.ICoreObject_CreateChildObject(wrapCPtr, sType, sName);
    }

    public void ChangeParent(String sType, String sGUID) throws HresultNotNullException {
        AegisJNI.ICoreObject_ChangeParent(wrapCPtr, sType, sGUID);
    }

    /**
     * FirstParam resets the parameter cursor, so it has to run before GetParamName and Eof are
     * used. json() calls it before each walk.
     */
    public void FirstParam() throws HresultNotNullException {
        AegisJNI.ICoreObject_FirstParam(wrapCPtr);
    }

    public void NextParam() throws HresultNotNullException {
        AegisJNI.ICoreObject_NextParam(wrapCPtr);
    }

    public String GetParamName() throws HresultNotNullException {
        return AegisJNI.ICoreObject_GetParamName(wrapCPtr);
    }

    /**
     * json() treats -1 as past the last parameter and any other value as a readable position.
     */
    public int Eof() throws HresultNotNullException {
        return AegisJNI.ICoreObject_Eof(wrapCPtr);
    }

    public double GetParamDateTime(String sName) throws HresultNotNullException {
        return AegisJNI.ICoreObject_GetParamDateTime(wrapCPtr, sName);
    }

    public void SetParamDateTime(String sName, double dValue) throws HresultNotNullException {
        AegisJNI.ICoreObject_SetParamDateTime(wrapCPtr, sName, dValue);
    }

    public AegisCoreObject GetTopParent() throws HresultNotNullException {
        return AegisJNI.ICoreObject_GetTopParent(wrapCPtr);
    }

    public AegisStates GetStates() throws HresultNotNullException {
        return AegisJNI.ICoreObject_GetStates(wrapCPtr);
    }

    public void SetStates(AegisStates state) throws HresultNotNullException {
        AegisJNI.ICoreObject_SetStates(wrapCPtr, state.getCPtr());
    }

    public AegisStringCollection GetChildObjectsParamCollection(String sType, String sParamName) throws HresultNotNullException {
        return AegisJNI.ICoreObject_GetChildObjectsParamCollection(wrapCPtr, sType, sParamName);
    }

    public AegisObjectsCollection GetAllChildObjects(String sType) throws HresultNotNullException {
        return AegisJNI.ICoreObject_GetAllChildObjects(wrapCPtr, sType);
    }

    /**
     * The size comes back as a long, while GetParamBinary takes an int, so a caller that passes
     * this size on must narrow it.
     */
    public long GetParamSize(String sName) throws HresultNotNullException {
        return AegisJNI.ICoreObject_GetParamSize(wrapCPtr, sName);
    }

    public byte[] GetParamBinary(String sName, int uiSize) {
        return AegisJNI.ICoreObject_GetParamBinary(wrapCPtr, sName, uiSize);
    }

    /**
     * uiSize is passed separately from bData, so it is not taken from the array's length.
     */
    public void SetParamBinary(String sName, byte[] bData, long uiSize) {
        AegisJNI.ICoreObject_SetParamBinary(wrapCPtr, sName, bData, uiSize);
    }

    /**
     * Собирает тип, GUID, имя, параметры объекта и запрошенные дополнительные параметры в JSON.
     */
    public JSONObject json(String... withAdditional) throws HresultNotNullException {
        // Type, GUID and name are read outside the try block, so a failure there reaches the
        // caller rather than the catch below.
        JSONObject json = new JSONObject();
        json.put("type", GetType());
        json.put("guid", GetGUID());
        json.put("name", GetName());
        try
        {
            JSONObject params = new JSONObject();
            JSONObject params_types = new JSONObject();

            this.FirstParam();
            // Eof is read once before the first pass and again after each NextParam, so an object
            // with no parameters skips the body entirely.
            for (int eof = this.Eof(); eof!=-1; this.NextParam(), eof = this.Eof())
            {
                String p_name = this.GetParamName();
                int p_type = this.GetParamType(p_name);
                // The type is recorded for every parameter, including those the switch skips. As a
                // result, params_types can hold keys that params lacks.
                params_types.put(p_name, p_type);

                switch(p_type)
                {
                case AegisConstants.ETPDouble:
                    params.put(p_name, this.GetParamDouble(p_name));
                    break;
                case AegisConstants.ETPInt:
                    params.put(p_name, this.GetParamInt(p_name));
                    break;
                case AegisConstants.ETPStr:
                    params.put(p_name, this.GetParamString(p_name));
                    break;
                case AegisConstants.ETPDateTime:
                    params.put(p_name, this.GetParamDateTime(p_name));
                    break;
                // ETPError, ETPChar, ETPBuffer and ETPBinary all fall through to this default
                // branch.
                default:
                    break;
                }
            }
            // params and params_types are added only after the whole loop. If a read fails
            // partway, neither key appears in the result.
            json.put("params", params);
            json.put("params_types", params_types);
            JSONObject add_params = new JSONObject();
            // With no arguments the loop is skipped, but add_params is still added as an empty
            // object.
            if (withAdditional.length>0)
            {
                for(String addParam : withAdditional)
                {
                    JSONObject jsParam = new JSONObject();
                    AegisParamsCollection coll = this.GetAdditionalParams(addParam);
                    // param_number counts the items from 0, so the third item in a collection is
                    // stored under the key "2".
                    for (int param_number=0, eof = coll.Eof(); eof!=-1; coll.Next(), eof = coll.Eof(), param_number++)
                    {
                        JSONObject jsParamFields = new JSONObject();
                        AegisParams param = coll.GetItem();
                        // Each item has its own parameter cursor, which is reset here in the same
                        // way as the object's cursor.
                        param.FirstParam();
                        for (int eofFields = param.Eof(); eofFields!=-1; param.NextParam(), eofFields = param.Eof())
                        {
                            String p_name = param.GetParamName();
                            int p_type = param.GetParamType(p_name);
                            switch(p_type)
                            {
                            case AegisConstants.ETPDouble:
                                jsParamFields.put(p_name, param.GetParamDouble(p_name));
                                break;
                            case AegisConstants.ETPInt:
                                jsParamFields.put(p_name, param.GetParamInt(p_name));
                                break;
                            case AegisConstants.ETPStr:
                                jsParamFields.put(p_name, param.GetParamString(p_name));
                                break;
                            case AegisConstants.ETPDateTime:
                                jsParamFields.put(p_name, param.GetParamDateTime(p_name));
                                break;
                            default:
                                break;
                            }
                        }
                        jsParam.put(Integer.toString(param_number), jsParamFields);
                        // Each item is released once its fields are copied, and the collection is
                        // released after all of its items.
                        param.Release();
                    }
                    add_params.put(addParam, jsParam);
                    coll.Release();
                }
            }
            // add_params is reached only if no read failed. When the additional-parameter part
            // throws, the result keeps params but has no add_params.
            json.put("add_params", add_params);
        } catch (HresultNotNullException e)
        {
            // The error goes to standard output, and the partly built JSON is still returned.
            System.out.println("ERROR json read object params" + e.getMessage());
        }
        return json;
    }

}
