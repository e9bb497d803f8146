/*
 * Wraps a native collection of parameter sets with a cursor moved by First, Next, Last and Prev,
 * while Eof and Bof report the ends. GetItem and AddItem each return an AegisParams wrapper from
 * the native side, and Clear forwards a clear of the whole collection.
 */
package ru.renvorix.aegis.JNICoreWrap;

public class AegisParamsCollection {
	private long wrapCPtr = 0;

	public AegisParamsCollection(long cPtr) {
		wrapCPtr = cPtr;
	}

	public static long getCPtr(AegisParamsCollection obj) {
		return (obj == null) ? 0 : obj.wrapCPtr;
	}

	@Override
	protected void finalize() {
		Release();
	}

	public void Release() {
		// Zeroing makes repeated Release calls, including the finalizer's, no-ops.
		if (wrapCPtr != 0) {
			AegisJNI.releaseIParamsCollection(wrapCPtr);
			wrapCPtr = 0;
		}
	}

	public void First() throws HresultNotNullException {
		AegisJNI.IParamsCollection_First(wrapCPtr);
	}

	public void Last() throws HresultNotNullException {
		AegisJNI.IParamsCollection_Last(wrapCPtr);
	}

	public void Next() throws HresultNotNullException {
		AegisJNI.IParamsCollection_Next(wrapCPtr);
	}

	public void Prev() throws HresultNotNullException {
		AegisJNI.IParamsCollection_Prev(wrapCPtr);
	}

	public int Eof() throws HresultNotNullException {
		return AegisJNI.IParamsCollection_Eof(wrapCPtr);
	}

	public int Bof() throws HresultNotNullException {
		return AegisJNI.IParamsCollection_Bof(wrapCPtr);
	}

	public AegisParams GetItem() throws HresultNotNullException {
		return AegisJNI.IParamsCollection_GetItem(wrapCPtr);
	}

	public AegisParams AddItem() throws HresultNotNullException {
		return AegisJNI.IParamsCollection_AddItem(wrapCPtr);
	}

	public void Clear() throws HresultNotNullException {
		AegisJNI.IParamsCollection_Clear(wrapCPtr);
	}
}
