/*
 * Wraps a native description of state groups. GetType returns a type string, GetMaxCount returns a
 * count, and GetPriority and GetName are looked up by group number. Release zeroes the handle, so
 * each instance releases it at most once.
 */
package ru.renvorix.aegis.JNICoreWrap;

public class AegisStatesGroups {
	private long wrapCPtr = 0;

	public AegisStatesGroups(long cPtr) {
		wrapCPtr = cPtr;
	}

	public static long getCPtr(AegisStatesGroups obj) {
		return (obj == null) ? 0 : obj.wrapCPtr;
	}

	@Override
	protected void finalize() throws Throwable {
		Release();
	}

	public void Release() {
		if (wrapCPtr != 0) {
			AegisJNI.releaseIStatesGroups(wrapCPtr);
			wrapCPtr = 0;
		}
	}

	public String GetType() throws HresultNotNullException {
		return AegisJNI.IStatesGroups_GetType(wrapCPtr);
	}

	public int GetPriority(int iNumber) throws HresultNotNullException {
		return AegisJNI.IStatesGroups_GetPriority(wrapCPtr, iNumber);
	}

	public String GetName(int iNumber) throws HresultNotNullException {
		return AegisJNI.IStatesGroups_GetName(wrapCPtr, iNumber);
	}

	public int GetMaxCount() throws HresultNotNullException {
		return AegisJNI.IStatesGroups_GetMaxCount(wrapCPtr);
	}
}
