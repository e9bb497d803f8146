/*
 * Wraps a native string collection walked by a cursor: First, Next, Last and Prev move it, Eof and
 * Bof report the ends, and GetItem returns the string under the cursor. Each call forwards the
 * stored handle to AegisJNI.
 */
package ru.renvorix.aegis.JNICoreWrap;

public class AegisStringCollection {
	private long wrapCPtr = 0;

	public AegisStringCollection(long cPtr) {
		wrapCPtr = cPtr;
	}

	public static long getCPtr(AegisStringCollection obj) {
		return (obj == null) ? 0 : obj.wrapCPtr;
	}

	@Override
	protected void finalize() {
		Release();
	}

	public void Release() {
		// Zeroing after the native release makes further Release calls, including the finalizer's,
		// skip it.
		if (wrapCPtr != 0) {
			AegisJNI.releaseIStringCollection(wrapCPtr);
			wrapCPtr = 0;
		}
	}

	public void First() throws HresultNotNullException {
		AegisJNI.IStringCollection_First(wrapCPtr);
	}

	public void Last() throws HresultNotNullException {
		AegisJNI.IStringCollection_Last(wrapCPtr);
	}

	public void Next() throws HresultNotNullException {
		AegisJNI.IStringCollection_Next(wrapCPtr);
	}

	public void Prev() throws HresultNotNullException {
		AegisJNI.IStringCollection_Prev(wrapCPtr);
	}

	public int Eof() throws HresultNotNullException {
		return AegisJNI.IStringCollection_Eof(wrapCPtr);
	}

	public int Bof() throws HresultNotNullException {
		return AegisJNI.IStringCollection_Bof(wrapCPtr);
	}

	public String GetItem() throws HresultNotNullException {
		return AegisJNI.IStringCollection_GetItem(wrapCPtr);
	}
}
