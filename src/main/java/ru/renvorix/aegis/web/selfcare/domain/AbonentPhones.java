/*
 * Read-only holder for one abonent phone entry, built only through the static factory getObject.
 * getObject copies the phone, comment and three integer flags out of a core parameter set and
 * stores the supplied guid after passing it through XbiUtils.getGuidWithoutBrackets.
 */
package ru.renvorix.aegis.web.selfcare.domain;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.renvorix.aegis.JNICoreWrap.AegisParams;
import ru.renvorix.aegis.JNICoreWrap.HresultNotNullException;
import ru.renvorix.aegis.web.util.XbiUtils;

public class AbonentPhones {

	private static final Logger log = LoggerFactory.getLogger(AbonentPhones.class);

	private String guid;
	private String phone;
	private String comment;
	private Integer priority;
	private Integer used;
	private Integer alarm;

	private AbonentPhones() {
	}

	public String getGuid() {
		return guid;
	}
	public String getPhone() {
		return phone;
	}
	public String getComment() {
		return comment;
	}
	public Integer getPriority() {
		return priority;
	}
	public Integer getUsed() {
		return used;
	}
	public Integer getAlarm() {
		return alarm;
	}

	public static AbonentPhones getObject(String guid, AegisParams phoneAegisObj) {
		// A null parameter set yields null rather than an empty holder.
		if (phoneAegisObj == null)
			return null;

		AbonentPhones abonentPhone = null;
		try {
			abonentPhone = new AbonentPhones();
			abonentPhone.guid = XbiUtils.getGuidWithoutBrackets(guid);
			abonentPhone.phone = phoneAegisObj.GetParamString("phone");
			abonentPhone.comment = phoneAegisObj.GetParamString("comment");
			abonentPhone.priority = phoneAegisObj.GetParamInt("priority");
			abonentPhone.used = phoneAegisObj.GetParamInt("used");
			abonentPhone.alarm = phoneAegisObj.GetParamInt("alarm");

		} catch (HresultNotNullException exc) {
			// On a core error the partly filled object is returned, not null: fields read before
			// the failing call keep their values and the rest stay null.
			log.error(exc.getLocalizedMessage(), exc);
		}
		return abonentPhone;
	}
}
