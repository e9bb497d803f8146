/*
 * Wraps a native record set behind a long handle and forwards each call, with that handle, to a
 * static method of AegisJNI. The navigation calls moveNext, Prev, First and Last move a cursor,
 * and the field getters then read the current row either by field name or by index. getEof and Bof
 * report the cursor position as int values that come straight from the native side. The handle is
 * released through Release or from finalize, and release zeroes it so that later release attempts
 * do nothing.
 */
package ru.renvorix.aegis.JNICoreWrap;

public class AegisDBRecordSet {
	/**
	 * Native handle; 0 marks a handle that has been released and makes Release a no-op.
	 */
	private long wrapCPtr = 0;

	public AegisDBRecordSet(long cPtr) {
		wrapCPtr = cPtr;
	}

	/**
	 * Null-safe accessor: a null wrapper yields 0, the same value a released wrapper holds.
	 */
	public static long getCPtr(AegisDBRecordSet obj) {
		return (obj == null) ? 0 : obj.wrapCPtr;
	}

	@Override
	protected void finalize() {
		Release();
	}

	public void Release() {
		// Zeroing after the native release means a second Release, or the finalizer running after
		// an explicit Release, skips the native call.
		if (wrapCPtr != 0) {
			AegisJNI.releaseIDBRecordSet(wrapCPtr);
			wrapCPtr = 0;
		}
	}

	public int GetCountFields() throws HresultNotNullException {
		return AegisJNI.IDBRecordSet_GetCountFields(wrapCPtr);
	}

	public String GetParamNameByIndex(int iIndex) throws HresultNotNullException {
		return AegisJNI.IDBRecordSet_GetParamNameByIndex(wrapCPtr, iIndex);
	}

	public int IsParamExist(String pcParamName) throws HresultNotNullException {
		return AegisJNI.IDBRecordSet_IsParamExist(wrapCPtr, pcParamName);
	}

	public int GetParamInt(String pcParamName) throws HresultNotNullException {
		return AegisJNI.IDBRecordSet_GetParamInt(wrapCPtr, pcParamName);
	}

	public double GetParamDouble(String pcParamName) throws HresultNotNullException {
		return AegisJNI.IDBRecordSet_GetParamDouble(wrapCPtr, pcParamName);
	}

	public String GetParamString(String pcParamName) throws HresultNotNullException {
		return AegisJNI.IDBRecordSet_GetParamString(wrapCPtr, pcParamName);
	}

	public int GetParamIntByIndex(int iIndex) throws HresultNotNullException {
		return AegisJNI.IDBRecordSet_GetParamIntByIndex(wrapCPtr, iIndex);
	}

	public String GetParamStringByIndex(int iIndex) throws HresultNotNullException {
		return AegisJNI.IDBRecordSet_GetParamStringByIndex(wrapCPtr, iIndex);
	}

	public double GetParamDoubleByIndex(int iIndex) throws HresultNotNullException {
		return AegisJNI.IDBRecordSet_GetParamDoubleByIndex(wrapCPtr, iIndex);
	}

	public int GetFieldTypeByName(String sName) throws HresultNotNullException {
		return AegisJNI.IDBRecordSet_GetFieldTypeByName(wrapCPtr, sName);
	}

	public int GetFieldTypeByIndex(int iIndex) throws HresultNotNullException {
		return AegisJNI.IDBRecordSet_GetFieldTypeByIndex(wrapCPtr, iIndex);
	}

	public void moveNext() throws HresultNotNullException {
		AegisJNI.IDBRecordSet_Next(wrapCPtr);
	}

	public void Prev() throws HresultNotNullException {
		AegisJNI.IDBRecordSet_Prev(wrapCPtr);
	}

	public void First() throws HresultNotNullException {
		AegisJNI.IDBRecordSet_First(wrapCPtr);
	}

	public void Last() throws HresultNotNullException {
		AegisJNI.IDBRecordSet_Last(wrapCPtr);
	}

	public void Update() throws HresultNotNullException {
		AegisJNI.IDBRecordSet_Update(wrapCPtr);
	}

	public int getEof() throws HresultNotNullException {
		return AegisJNI.IDBRecordSet_Eof(wrapCPtr);
	}

	public int Bof() throws HresultNotNullException {
		return AegisJNI.IDBRecordSet_Bof(wrapCPtr);
	}

	public void DbTest() throws HresultNotNullException {
		AegisJNI.IDBRecordSet_DbTest(wrapCPtr);
	}

	/**
	 * Forwards to a separate native Free call and, unlike Release, leaves wrapCPtr unchanged.
	 */
	public void Free() throws HresultNotNullException {
		AegisJNI.IDBRecordSet_Free(wrapCPtr);
	}
}
