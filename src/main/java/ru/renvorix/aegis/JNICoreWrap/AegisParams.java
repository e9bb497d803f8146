/*
 * Wraps a native set of named parameters that are read and written by name through AegisJNI with
 * the stored handle. The names can be walked with FirstParam and NextParam, reading GetParamName
 * at each step until Eof signals the end. GetParamType tells which typed getter suits a name.
 * Date-times travel as double values, and binary values come back as a Java byte array of a length
 * the caller supplies.
 */
package ru.renvorix.aegis.JNICoreWrap;

public class AegisParams {
	/**
	 * 0 marks a released handle.
	 */
	private long wrapCPtr = 0;

	public AegisParams(long cPtr) {
		wrapCPtr = cPtr;
	}

	public long getCPtr() {
		return wrapCPtr;
	}

	@Override
	protected void finalize() {
		Release();
	}

	public void Release() {
		// Zeroing after release keeps a later finalizer call from releasing the same handle again.
		if (wrapCPtr != 0) {
			AegisJNI.releaseIParams(wrapCPtr);
			wrapCPtr = 0;
		}
	}

	public int GetParamInt(String sName) throws HresultNotNullException {
		return AegisJNI.IParams_GetParamInt(wrapCPtr, sName);
	}

	public double GetParamDouble(String sName) throws HresultNotNullException {
		return AegisJNI.IParams_GetParamDouble(wrapCPtr, sName);
	}

	public String GetParamString(String sName) throws HresultNotNullException {
		return AegisJNI.IParams_GetParamString(wrapCPtr, sName);
	}

	public void SetParamInt(String sName, int iValue) throws HresultNotNullException {
		AegisJNI.IParams_SetParamInt(wrapCPtr, sName, iValue);
	}

	public void SetParamDouble(String sName, double dValue) throws HresultNotNullException {
		AegisJNI.IParams_SetParamDouble(wrapCPtr, sName, dValue);
	}

	public void SetParamString(String sName, String sValue) throws HresultNotNullException {
		AegisJNI.IParams_SetParamString(wrapCPtr, sName, sValue);
	}

	public int GetParamType(String sName) throws HresultNotNullException {
		return AegisJNI.IParams_GetParamType(wrapCPtr, sName);
	}

	public void FirstParam() throws HresultNotNullException {
		AegisJNI.IParams_FirstParam(wrapCPtr);
	}

	public void NextParam() throws HresultNotNullException {
		AegisJNI.IParams_NextParam(wrapCPtr);
	}

	public String GetParamName() throws HresultNotNullException {
		return AegisJNI.IParams_GetParamName(wrapCPtr);
	}

	public int Eof() throws HresultNotNullException {
		return AegisJNI.IParams_Eof(wrapCPtr);
	}

	public double GetParamDateTime(String sName) throws HresultNotNullException {
		return AegisJNI.IParams_GetParamDateTime(wrapCPtr, sName);
	}

	public void SetParamDateTime(String sName, double dValue) throws HresultNotNullException {
		AegisJNI.IParams_SetParamDateTime(wrapCPtr, sName, dValue);
	}

	public long GetParamSize(String sName) throws HresultNotNullException {
		return AegisJNI.IParams_GetParamSize(wrapCPtr, sName);
	}

	/**
	 * uiSize is passed to the native side as the requested length; note that GetParamSize reports
	 * a long while this takes an int.
	 */
	public byte[] GetParamBinary(String sName, int uiSize) throws HresultNotNullException {
		return AegisJNI.IParams_GetParamBinary(wrapCPtr, sName, uiSize);
	}
}
