/*
 * Snapshot of one core object's state, read across the state groups that StateGroup lists for its
 * type. fillStates(core, type, guid) fetches the states and groups from the core, records guid,
 * type, data and fetch time, then reads each listed group into its number, description and
 * priority fields; groups not listed for the type keep null fields. The object is mutable and
 * fillStates overwrites fields in place, so one instance can be refilled.
 */
package ru.renvorix.aegis.web.selfcare.domain;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.renvorix.aegis.JNICoreWrap.AegisCore;
import ru.renvorix.aegis.JNICoreWrap.AegisStates;
import ru.renvorix.aegis.JNICoreWrap.AegisStatesGroups;
import ru.renvorix.aegis.JNICoreWrap.HresultNotNullException;
import ru.renvorix.aegis.web.CoreInstance;
import ru.renvorix.aegis.web.util.XbiUtils;

public class States {
	
	private final static Logger log = LoggerFactory.getLogger(States.class);
	
	/**
	 * Shared core used for every state description lookup, even when fillStates is handed a
	 * different core.
	 */
	private final static AegisCore core = CoreInstance.getCore();
	
	private String guid;
	private String type;
	private String data;
	private Date time;
	
	/**
	 * Each group has a trio: the raw state number, its text from the core and the group's
	 * priority; all stay null until that group is read.
	 */
	private Integer guardStateNum;
	private String guardState;
	private Integer guardStatePriority;
	private Integer fireStateNum;
	private String fireState;
	private Integer fireStatePriority;
	private Integer alarmStateNum;
	private String alarmState;
	private Integer alarmStatePriority;
	private Integer warningStateNum;
	private String warningState;
	private Integer warningStatePriority;
	private Integer troubleStateNum;
	private String troubleState;
	private Integer troupleStatePriority;
	private Integer regimeStateNum;
	private String regimeState;
	private Integer regimeStatePriority;
	private Integer connectStateNum;
	private String connectState;
	private Integer connectStatePriority;
	private Integer autonomsecStateNum;
	private String autonomsecState;
	private Integer autonomsecStatePriority;
	
	/**
	 * objectType, states and groups are set by the public fillStates and must be in place before
	 * the private fill runs.
	 */
	private String objectType;

	private AegisStates states;
	private AegisStatesGroups groups;

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public Integer getGuardStateNum() {
		return guardStateNum;
	}

	public String getGuardState() {
		return guardState;
	}

	public Integer getGuardStatePriority() {
		return guardStatePriority;
	}

	public Integer getFireStateNum() {
		return fireStateNum;
	}

	public Integer getFireStatePriority() {
		return fireStatePriority;
	}

	public String getFireState() {
		return fireState;
	}

	public Integer getAlarmStateNum() {
		return alarmStateNum;
	}

	public Integer getAlarmStatePriority() {
		return alarmStatePriority;
	}

	public String getAlarmState() {
		return alarmState;
	}

	public Integer getWarningStateNum() {
		return warningStateNum;
	}

	public String getWarningState() {
		return warningState;
	}

	public Integer getWarningStatePriority() {
		return warningStatePriority;
	}

	public Integer getTroubleStateNum() {
		return troubleStateNum;
	}

	public String getTroubleState() {
		return troubleState;
	}

	public Integer getTroupleStatePriority() {
		return troupleStatePriority;
	}

	public Integer getRegimeStateNum() {
		return regimeStateNum;
	}

	public String getRegimeState() {
		return regimeState;
	}

	public Integer getRegimeStatePriority() {
		return regimeStatePriority;
	}

	public Integer getConnectStateNum() {
		return connectStateNum;
	}

	public String getConnectState() {
		return connectState;
	}

	public Integer getConnectStatePriority() {
		return connectStatePriority;
	}

	public Integer getAutonomsecStateNum() {
		return autonomsecStateNum;
	}

	public String getAutonomsecState() {
		return autonomsecState;
	}

	public Integer getAutonomsecStatePriority() {
		return autonomsecStatePriority;
	}
	
	/**
	 * On a core error from either fetch the exception propagates; objectType may already be set,
	 * but guid, data and time are not touched.
	 */
	public States fillStates(AegisCore core, String objectType, String objectGuid) throws HresultNotNullException {
		this.objectType = objectType;
		this.states = core.GetObjectStates(objectType, objectGuid);
		this.groups = core.GetStatesGroups(objectType);

		// The guid is stored with its brackets removed by XbiUtils, while the core calls above use
		// the guid as passed.
		this.guid = XbiUtils.getGuidWithoutBrackets(objectGuid);
		this.type = objectType;
		this.data = this.states.GetData();
		// Time is the local moment of the fetch, not a value from the core.
		this.time = new Date();
		fillStates();
		return this;
	}
	
	private void fillStates() {
		// This local hides the groups field; an unknown type yields null and no group is read,
		// leaving every state trio null.
		StateGroup[] groups = StateGroup.getGroupsByObject(objectType);
		if (groups == null) {
			return;
		}
		for (StateGroup group : groups) {
			fillStatesByGroup(group);
		}
	}
	
	private void fillStatesByGroup(StateGroup group) {
		// Returns early, leaving fields as they are, if fillStates(core, ...) has not set the
		// states, groups and type.
		if ((states == null) || (groups == null) || (objectType == null)) {
			return;
		}
		try {
			// Each case reads the group's state by its core constant, asks the core for the
			// matching description and copies the fixed priority from StateGroup; the FAILURE case
			// fills the trouble fields.
			switch (group) {
			case GUARD:
				guardStateNum = (int) states.GetState(group.getValue());
				guardState = states.getStateDescription(core, objectType, group.getValue());
				guardStatePriority = StateGroup.GUARD.getPriority();
				break;
			case FIRE:
				fireStateNum = (int) states.GetState(group.getValue());
				fireState = states.getStateDescription(core, objectType, group.getValue());
				fireStatePriority = StateGroup.FIRE.getPriority();
				break;
			case ALARM:
				alarmStateNum = (int) states.GetState(group.getValue());
				alarmState = states.getStateDescription(core, objectType, StateGroup.ALARM.getValue());
				alarmStatePriority = StateGroup.ALARM.getPriority();
				break;
			case WARNING:
				warningStateNum = (int) states.GetState(group.getValue());
				warningState = states.getStateDescription(core, objectType, group.getValue());
				warningStatePriority = StateGroup.WARNING.getPriority();
				break;
			case FAILURE:
				troubleStateNum = (int) states.GetState(group.getValue());
				troubleState = states.getStateDescription(core, objectType, group.getValue());
				troupleStatePriority = StateGroup.FAILURE.getPriority();
				break;
			case REGIME:
				regimeStateNum = (int) states.GetState(group.getValue());
				regimeState = states.getStateDescription(core, objectType, group.getValue());
				regimeStatePriority = StateGroup.REGIME.getPriority();
				break;
			case CONNECT:
				connectStateNum = (int) states.GetState(group.getValue());
				connectState = states.getStateDescription(core, objectType, group.getValue());
				connectStatePriority = StateGroup.CONNECT.getPriority();
				break;
			case AUTONOMSEC:
				autonomsecStateNum = (int) states.GetState(group.getValue());
				autonomsecState = states.getStateDescription(core, objectType, group.getValue());
				autonomsecStatePriority = StateGroup.AUTONOMSEC.getPriority();
				break;
			default:
				break;
			}
		} catch (HresultNotNullException exc) {
			log.error(exc.getLocalizedMessage(), exc);
		}
	}
}
