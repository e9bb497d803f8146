/*
 * Wraps a native collection of core objects with a cursor moved by moveFirst, moveNext, moveLast
 * and movePrev. GetItem returns the object under the cursor as an AegisCoreObject, and json walks
 * the whole collection from the first item.
 */
package ru.renvorix.aegis.JNICoreWrap;

import org.json.simple.JSONObject;

public class AegisObjectsCollection {
	private long wrapCPtr = 0;

	public AegisObjectsCollection(long cPtr) {
		wrapCPtr = cPtr;
	}

	public static long getCPtr(AegisObjectsCollection obj) {
		return (obj == null) ? 0 : obj.wrapCPtr;
	}

	@Override
	protected void finalize() {
		Release();
	}

	public void Release() {
		// Zeroing makes further Release calls, including the finalizer's, skip the native call.
		if (wrapCPtr != 0) {
			AegisJNI.releaseIObjectsCollection(wrapCPtr);
			wrapCPtr = 0;
		}
	}

	public void moveFirst() throws HresultNotNullException {
		AegisJNI.IObjectsCollection_First(wrapCPtr);
	}

	public void moveLast() throws HresultNotNullException {
		AegisJNI.IObjectsCollection_Last(wrapCPtr);
	}

	public void moveNext() throws HresultNotNullException {
		AegisJNI.IObjectsCollection_Next(wrapCPtr);
	}

	public void movePrev() throws HresultNotNullException {
		AegisJNI.IObjectsCollection_Prev(wrapCPtr);
	}

	public int getEof() throws HresultNotNullException {
		return AegisJNI.IObjectsCollection_Eof(wrapCPtr);
	}

	public int getBof() throws HresultNotNullException {
		return AegisJNI.IObjectsCollection_Bof(wrapCPtr);
	}

	public AegisCoreObject GetItem() throws HresultNotNullException {
		return AegisJNI.IObjectsCollection_GetItem(wrapCPtr);
	}

	/**
	 * Builds a JSONObject keyed by each item's GUID; an item whose GUID repeats an earlier one
	 * replaces it. On failure the stack trace is printed and the entries gathered so far are
	 * returned.
	 */
	public JSONObject json() {
		JSONObject json = new JSONObject();

		try {
			moveFirst();
			while (getEof() != -1) {
				AegisCoreObject obj = GetItem();
				String guid = obj.GetGUID();
				json.put(guid, obj.json());
				moveNext();
			}
			
		} catch (HresultNotNullException e) {
			e.printStackTrace();
		}

		return json;
	}
}
