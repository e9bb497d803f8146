/*
 * Holds the fields that ABONENT and GLOBAL_ABONENT core objects have in common and reads them in
 * one pass in fill, which a subclass calls from getFilledObject once guid is set. Scalar
 * parameters go into private fields read through getters. Phone rows and login info go into the
 * additionalInfo map, which getAdditionalInfo exposes.
 */
package ru.renvorix.aegis.web.selfcare.domain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.renvorix.aegis.JNICoreWrap.AegisCoreObject;
import ru.renvorix.aegis.JNICoreWrap.AegisParamsCollection;
import ru.renvorix.aegis.JNICoreWrap.HresultNotNullException;
import ru.renvorix.aegis.web.selfcare.domain.additional.LoginInfo;
import ru.renvorix.aegis.web.util.XbiFields;

/**
 * What ABONENT and GLOBAL_ABONENT share: their parameters (the same keys in both, see XbiFields),
 * their phones (PHONES rows) and their selfcare login, the last two sent as additional info.
 */
public abstract class AbstractAbonent implements AdditionalInfoContainer {

	/**
	 * Protected so subclasses can pass it to core.GetObject; fill also hands it to each phone row,
	 * so it must be set before fill runs.
	 */
	protected String guid;
	private String name;
	private String number;
	private String surname;
	private String abonentName;
	private String patronymic;
	private String status;
	private String workPlace;
	private String comment;
	private String email;
	private Integer selfcareUsage;
	/**
	 * fill writes the keys "phones" and "loginInfo", so a second fill replaces both entries
	 * instead of adding new ones.
	 */
	private Map<String, Object> additionalInfo = new HashMap<>();

	public String getGuid() {
		return guid;
	}
	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getName() {
		return name;
	}
	public String getNumber() {
		return number;
	}
	public String getSurname() {
		return surname;
	}
	public String getAbonentName() {
		return abonentName;
	}
	public String getPatronymic() {
		return patronymic;
	}
	public String getStatus() {
		return status;
	}
	public String getWorkPlace() {
		return workPlace;
	}
	public String getComment() {
		return comment;
	}
	public String getEmail() {
		return email;
	}
	public Integer getSelfcareUsage() {
		return selfcareUsage;
	}

	@Override
	public Map<String, ?> getAdditionalInfo() {
		// The map itself is returned, not a copy, so a caller sees entries written by any later
		// fill.
		return additionalInfo;
	}

	/**
	 * Reads the abonent's parameters, phones and login; a core error stops the reads and leaves
	 * the rest of the fields as they were.
	 */
	protected void fill(AegisCoreObject abonentAegisObj) throws HresultNotNullException {
		name = abonentAegisObj.GetName();
		number = abonentAegisObj.GetParamString(XbiFields.ABONENT_NUMBER);
		surname = abonentAegisObj.GetParamString(XbiFields.ABONENT_SURNAME);
		abonentName = abonentAegisObj.GetParamString(XbiFields.ABONENT_NAME);
		patronymic = abonentAegisObj.GetParamString(XbiFields.ABONENT_PATRONYMIC);
		status = abonentAegisObj.GetParamString(XbiFields.ABONENT_STATUS);
		workPlace = abonentAegisObj.GetParamString(XbiFields.ABONENT_WORK_PLACE);
		comment = abonentAegisObj.GetParamString(XbiFields.ABONENT_COMMENT);
		email = abonentAegisObj.GetParamString(XbiFields.ABONENT_EMAIL);
		selfcareUsage = abonentAegisObj.GetParamInt(XbiFields.ABONENT_SELFCARE_USAGE);

		// A new list is built on each fill, so phones from an earlier fill are never mixed in.
		List<AbonentPhones> phones = new ArrayList<>();
		AegisParamsCollection phonesCol = abonentAegisObj.GetAdditionalParams("PHONES");
		// First resets the cursor and the loop stops once Eof returns -1; if it does so at once,
		// an empty list is stored.
		for (phonesCol.First(); phonesCol.Eof() != -1; phonesCol.Next()) {
			phones.add(AbonentPhones.getObject(guid, phonesCol.GetItem()));
		}
		// Stored only after every row is read, so a core error inside the loop leaves the previous
		// "phones" entry in place.
		additionalInfo.put("phones", phones);
		additionalInfo.put("loginInfo", LoginInfo.getObject(abonentAegisObj));
	}
}
