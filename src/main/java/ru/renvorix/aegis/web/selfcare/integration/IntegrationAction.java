package ru.renvorix.aegis.web.selfcare.integration;

import java.util.HashMap;
import java.util.Map;

/**
 * get returns null for any code not listed here, e.g. get(-8).
 */
public enum IntegrationAction { 
	UPDATE(-1),
	CREATE(-2),
	DELETE(-3);
	
	private int code;
	
	private static final Map<Integer, IntegrationAction> lookup = new HashMap<Integer, IntegrationAction>();
	
	static {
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
