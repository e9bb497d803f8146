/*
 * Pairs each core state-group constant with a fixed priority and says which groups apply to each
 * object type string; States walks that per-type list to choose which state fields to read from
 * the core.
 */
package ru.renvorix.aegis.web.selfcare.domain;

import ru.renvorix.aegis.JNICoreWrap.AegisConstants;

public enum StateGroup {

	/**
	 * Priorities run from 1 (FIRE, ALARM) to 5 (GUARD, REGIME) and are shared between groups, so a
	 * priority does not identify a group.
	 */
	FIRE(AegisConstants.STATE_GROUP_FIRE, 1),
	ALARM(AegisConstants.STATE_GROUP_ALARM, 1),
	WARNING(AegisConstants.STATE_GROUP_WARNING, 2),
	FAILURE(AegisConstants.STATE_GROUP_FAILURE, 2),
	CONNECT(AegisConstants.STATE_GROUP_CONNECTION, 3),
	AUTONOMSEC(AegisConstants.STATE_GROUP_AUTONOM_SECURITY, 4),
	GUARD(AegisConstants.STATE_GROUP_GUARD, 5),
	REGIME(AegisConstants.STATE_GROUP_REGIME, 5);
	
	private int value, priority;
	
	private StateGroup(int value, int priority) {
		this.value = value;
		this.priority = priority;
	}
	
	public int getValue() {
		return value;
	}
	
	public int getPriority() {
		return priority;
	}
	
	/**
	 * A new array comes back on each call; a null or unlisted type, matched exactly and
	 * case-sensitively, gives null.
	 */
	public static StateGroup[] getGroupsByObject(String objectType) {
		if (objectType == null) {
			return null;
		}
		switch (objectType) {
		case "OBJECT":
			return new StateGroup[] {FIRE, ALARM, WARNING, FAILURE, CONNECT, GUARD, AUTONOMSEC};
		case "FLAT":
			return new StateGroup[] {FIRE, ALARM, WARNING, FAILURE, CONNECT, GUARD, AUTONOMSEC};
		case "PARTITION":
			return new StateGroup[] {FIRE, ALARM, WARNING, FAILURE, CONNECT, GUARD};
		case "CAMERAS":
			return new StateGroup[] {ALARM, CONNECT, GUARD};
		case "ZONE_STATES":
			return new StateGroup[] {ALARM, CONNECT, WARNING, FAILURE};
		case "ZONE_OPS":
			return new StateGroup[] {FIRE, ALARM, WARNING, FAILURE, CONNECT, GUARD};
		case "RELAY":
			return new StateGroup[] {ALARM, FAILURE, CONNECT, REGIME};
		case "CAMERA":
			return new StateGroup[] {ALARM, CONNECT, GUARD};
		case "ZONE_STATE":
			return new StateGroup[] {WARNING, ALARM, FAILURE, CONNECT};
		default:
			return null;
		}
	}
}
