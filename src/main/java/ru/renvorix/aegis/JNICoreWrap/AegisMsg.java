/*
 * Wraps a native message that carries a GUID, a type, an action, a message GUID, a status and a
 * set of typed parameters addressed by integer index. Accessors and setters forward to AegisJNI
 * with the stored handle. Parameters can be walked with FirstParam, NextParam and EofParam, and
 * GetParamIndex gives the index at the cursor. json uses this walk to build a JSONObject snapshot
 * of the header and every parameter. Whether the finalizer releases the native message depends on
 * the owner flag fixed at construction.
 */
package ru.renvorix.aegis.JNICoreWrap;

import org.json.simple.JSONObject;

public class AegisMsg {
	/**
	 * Native handle; set to 0 once released.
	 */
	private long wrapCPtr = 0;
	/**
	 * When false, the finalizer leaves the native message alone. An explicit Release ignores this
	 * flag and releases any nonzero handle.
	 */
	private boolean isOwner;

	public AegisMsg(long cPtr, boolean in_isOwner) {
		this.wrapCPtr = cPtr;
		this.isOwner = in_isOwner;
	}

	/**
	 * Returns the handle as it is, including 0 after Release.
	 */
	public long getCPtr() {
		return wrapCPtr;
	}

	@Override
	protected void finalize() {
		if (isOwner)
			Release();
	}

	public void Release() {
		// Zeroing the handle makes repeat calls no-ops.
		if (wrapCPtr != 0) {
			AegisJNI.releaseIMsg(wrapCPtr);
			wrapCPtr = 0;
		}
	}

	public void DeleteParam(int iIndexParam) throws HresultNotNullException {
		AegisJNI.IMsg_DeleteParam(wrapCPtr, iIndexParam);
	}

	public String GetParam(int iIndexParam) throws HresultNotNullException {
		return AegisJNI.IMsg_GetParam(wrapCPtr, iIndexParam);
	}

	public int GetParamInt(int iIndexParam) throws HresultNotNullException {
		return AegisJNI.IMsg_GetParamInt(wrapCPtr, iIndexParam);
	}

	public double GetParamDouble(int iIndexParam) throws HresultNotNullException {
		return AegisJNI.IMsg_GetParamDouble(wrapCPtr, iIndexParam);
	}

	public char GetParamByte(int iIndexParam) throws HresultNotNullException {
		return AegisJNI.IMsg_GetParamByte(wrapCPtr, iIndexParam);
	}

	/**
	 * Returns the buffer as a long value from the native side rather than as a Java array.
	 */
	public long GetParamBuffer(int iIndexParam) throws HresultNotNullException {
		return AegisJNI.IMsg_GetParamBuffer(wrapCPtr, iIndexParam);
	}

	public long GetParamSize(int iIndexParam) throws HresultNotNullException {
		return AegisJNI.IMsg_GetParamSize(wrapCPtr, iIndexParam);
	}

	public boolean IsExist(int iIndexParam) throws HresultNotNullException {
		return AegisJNI.IMsg_IsExist(wrapCPtr, iIndexParam);
	}

	public void SetParamByte(int iIndexParam, char cData) throws HresultNotNullException {
		AegisJNI.IMsg_SetParamByte(wrapCPtr, iIndexParam, cData);
	}

	public void SetParamStr(int iIndexParam, String sData) throws HresultNotNullException {
		AegisJNI.IMsg_SetParamStr(wrapCPtr, iIndexParam, sData);
	}

	public void SetParamInt(int iIndexParam, int iData) throws HresultNotNullException {
		AegisJNI.IMsg_SetParamInt(wrapCPtr, iIndexParam, iData);
	}

	public void SetParamDouble(int iIndexParam, double dData) throws HresultNotNullException {
		AegisJNI.IMsg_SetParamDouble(wrapCPtr, iIndexParam, dData);
	}

	/**
	 * pData is passed through as a long value alongside uiSize; no Java array is involved.
	 */
	public void SetParamBuffer(int iIndexParam, int uiSize, long pData) throws HresultNotNullException {
		AegisJNI.IMsg_SetParamBuffer(wrapCPtr, iIndexParam, uiSize, pData);
	}

	public int GetParamType(int iIndexParam) throws HresultNotNullException {
		return AegisJNI.IMsg_GetParamType(wrapCPtr, iIndexParam);
	}

	public void Clear() throws HresultNotNullException {
		AegisJNI.IMsg_Clear(wrapCPtr);
	}

	public void SetGUID(String sGUID) throws HresultNotNullException {
		AegisJNI.IMsg_SetGUID(wrapCPtr, sGUID);
	}

	public void SetType(String sType) throws HresultNotNullException {
		AegisJNI.IMsg_SetType(wrapCPtr, sType);
	}

	public void SetAction(int iAction) throws HresultNotNullException {
		AegisJNI.IMsg_SetAction(wrapCPtr, iAction);
	}

	public String GetGUID() throws HresultNotNullException {
		return AegisJNI.IMsg_GetGUID(wrapCPtr);
	}

	public String GetType() throws HresultNotNullException {
		return AegisJNI.IMsg_GetType(wrapCPtr);
	}

	public int GetAction() throws HresultNotNullException {
		return AegisJNI.IMsg_GetAction(wrapCPtr);
	}

	public void FirstParam() throws HresultNotNullException {
		AegisJNI.IMsg_FirstParam(wrapCPtr);
	}

	public void NextParam() throws HresultNotNullException {
		AegisJNI.IMsg_NextParam(wrapCPtr);
	}

	public int EofParam() throws HresultNotNullException {
		return AegisJNI.IMsg_EofParam(wrapCPtr);
	}

	public int BofParam() throws HresultNotNullException {
		return AegisJNI.IMsg_BofParam(wrapCPtr);
	}

	public int GetParamIndex() throws HresultNotNullException {
		return AegisJNI.IMsg_GetParamIndex(wrapCPtr);
	}

	public String GetMessageGUID() throws HresultNotNullException {
		return AegisJNI.IMsg_GetMessageGUID(wrapCPtr);
	}

	public PairWrapStringInt GetStatus() throws HresultNotNullException {
		return AegisJNI.IMsg_GetStatus(wrapCPtr);
	}

	public void SetStatus(int iStatus, String sUserGUID) throws HresultNotNullException {
		AegisJNI.IMsg_SetStatus(wrapCPtr, iStatus, sUserGUID);
	}

	public double GetParamDateTime(int iIndexParam) throws HresultNotNullException {
		return AegisJNI.IMsg_GetParamDateTime(wrapCPtr, iIndexParam);
	}

	public void SetParamDateTime(int iIndexParam, double dDateTime) throws HresultNotNullException {
		AegisJNI.IMsg_SetParamDateTime(wrapCPtr, iIndexParam, dDateTime);
	}

	/**
	 * Builds a snapshot with four header entries, then params, which maps each parameter index to
	 * its value, and params_types, which maps the same index to its type code. Keys are Integer
	 * objects, as put receives them. Example: an int 5 at index 0 and a string "ab" at index 2
	 * give params {0=5, 2="ab"}, and params_types holds both indices.
	 */
	@SuppressWarnings("unchecked")
	public JSONObject json() throws HresultNotNullException {
		JSONObject json = new JSONObject();

		json.put("type", GetType());
		json.put("obj_guid", GetGUID());
		json.put("msg_guid", GetMessageGUID());
		json.put("action", GetAction());

		// The walk uses the message's own parameter cursor, so after json returns the cursor sits
		// where EofParam reported -1, not where a caller left it.
		FirstParam();
		int eof = EofParam();
		JSONObject params = new JSONObject();
		JSONObject params_types = new JSONObject();
		// Only -1 ends the walk; every other return value is treated as a parameter under the
		// cursor.
		while (eof != -1) {
			try {
				int index = GetParamIndex();
				int type = GetParamType(index);
				// The type is recorded before the switch, so parameters whose value is skipped
				// below still appear in params_types.
				params_types.put(index, type);
				switch (type) {
				case AegisConstants.ETPInt:
					params.put(index, GetParamInt(index));
					break;
				case AegisConstants.ETPChar:
					// The char is widened to int so that the JSON value is a number rather than a
					// one-character string.
					params.put(index, (int) GetParamByte(index));
					break;
				case AegisConstants.ETPDouble:
					params.put(index, GetParamDouble(index));
					break;
				case AegisConstants.ETPStr:
					params.put(index, GetParam(index));
					break;
				case AegisConstants.ETPDateTime:
					params.put(index, GetParamDateTime(index));
					break;
				// Buffer, Binary and unknown codes get a params_types entry but no value in
				// params.
				default:
					break;
				}
			} catch (HresultNotNullException e) {
				System.out.println("ERROR json " + e.getMessage());
			}
			NextParam();
			eof = EofParam();
		}

		json.put("params", params);
		json.put("params_types", params_types);

		return json;
	}
}
