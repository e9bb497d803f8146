/*
 * Wraps a native list of per-group state values, each a char read or written by group number, plus
 * a free-form data string. json turns the states into a JSON array of numbers. getStateDescription
 * asks an AegisCore for the text of one group's current state.
 */
package ru.renvorix.aegis.JNICoreWrap;

import org.json.simple.JSONArray;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AegisStates {
	private static final Logger log = LoggerFactory.getLogger(AegisStates.class);

	private long wrapCPtr = 0;

	public AegisStates(long cPtr) {
		wrapCPtr = cPtr;
	}

	/**
	 * The static form returns 0 for a null wrapper; the instance getCPtr below returns the same
	 * field.
	 */
	public static long getCPtr(AegisStates obj) {
		return (obj == null) ? 0 : obj.wrapCPtr;
	}

	@Override
	protected void finalize() throws Throwable {
		Release();
	}

	public void Release() {
		if (wrapCPtr != 0) {
			AegisJNI.releaseIStates(wrapCPtr);
			wrapCPtr = 0;
		}
	}

	public long getCPtr() {
		return wrapCPtr;
	}

	public int GetCount() throws HresultNotNullException {
		return AegisJNI.IStates_GetCount(wrapCPtr);
	}

	public char GetState(int iStateGroup) throws HresultNotNullException {
		return AegisJNI.IStates_GetState(wrapCPtr, iStateGroup);
	}

	public void SetState(int iStateGroup, char ucValue) throws HresultNotNullException {
		AegisJNI.IStates_SetState(wrapCPtr, iStateGroup, ucValue);
	}

	public String GetData() throws HresultNotNullException {
		return AegisJNI.IStates_GetData(wrapCPtr);
	}

	public void SetData(String sData) throws HresultNotNullException {
		AegisJNI.IStates_SetData(wrapCPtr, sData);
	}

	public JSONArray json() {
		JSONArray json = new JSONArray();

		try {
			int count = GetCount();
			for (int i = 0; i < count; i++) {
				char state = GetState(i);
				// Integer.valueOf receives the char widened to int, so a state char with code 3
				// becomes the number 3, and entry i holds group i.
				json.add(Integer.valueOf(state));
			}
		} catch (HresultNotNullException exc) {
			// On failure the error is logged and the states read so far are returned.
			log.error(exc.getLocalizedMessage(), exc);
		}

		return json;
	}

	public String getStateDescription(AegisCore core, String type, int stateGroup) throws HresultNotNullException {
		char state = GetState(stateGroup);
		return core.GetStateDescription(type, stateGroup, state);
	}
}
