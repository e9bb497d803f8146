/*
 * Maps the core's numeric message action codes to the three actions that listeners publish, with a
 * static table built once from values() for reverse lookup by code.
 */
package ru.renvorix.aegis.web.selfcare.integration;

import java.util.HashMap;
import java.util.Map;

import ru.renvorix.aegis.JNICoreWrap.AegisConstants;

/**
 * get returns null for any code not listed here, e.g. get(-8).
 */
public enum IntegrationAction { 
	UPDATE(AegisConstants.MSG_ACTION_UPDATE),
	CREATE(AegisConstants.MSG_ACTION_CREATE),
	DELETE(AegisConstants.MSG_ACTION_DELETE);
	
	private int code;
	
	private static final Map<Integer, IntegrationAction> lookup = new HashMap<Integer, IntegrationAction>();
	
	static {
		// If two constants shared a code, put would keep only the later one, so get would never
		// return the earlier.
		for (IntegrationAction d : IntegrationAction.values()) {
			lookup.put(d.getCode(), d);
		}
	}
	
	IntegrationAction(int code) {
		this.code = code;
	}
	
	public int getCode() {
		return code;
	}
	
	public static IntegrationAction get(int action) {
		return lookup.get(action);
	}
}
