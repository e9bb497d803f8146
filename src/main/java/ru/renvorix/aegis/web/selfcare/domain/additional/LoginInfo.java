/*
 * Builds a login and password pair from a core object by reading its "login" and "pas_profile"
 * string parameters. getObject reads the object's type and passes it to getObjectByType, which
 * fills a new instance only for the types "ABONENT" and "GLOBAL_ABONENT". A null input, any other
 * type, or a type lookup that throws HresultNotNullException gives null, and the exception is
 * logged.
 */
package ru.renvorix.aegis.web.selfcare.domain.additional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.renvorix.aegis.JNICoreWrap.AegisCoreObject;
import ru.renvorix.aegis.JNICoreWrap.HresultNotNullException;

public class LoginInfo {
	private static final Logger log = LoggerFactory.getLogger(LoginInfo.class);
	
	private String login;
	private String password;
	
	/**
	 * Private, so instances come only from getObjectByType, which sets the fields directly.
	 */
	private LoginInfo() {
		// NOP
	}
	
	public String getLogin() {
		return login;
	}
	
	public void setLogin(String login) {
		this.login = login;
	}
	
	public String getPassword() {
		return password;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	public static LoginInfo getObject(AegisCoreObject abonent) {
		if (abonent == null) return null;
		LoginInfo object = null;
		try {
			String type = abonent.GetType();
			object = getObjectByType(abonent, type);
		} catch (HresultNotNullException exc) {
			log.error(exc.getLocalizedMessage(), exc);
		}
		return object;
	}
	
	private static LoginInfo getObjectByType(AegisCoreObject abonent, String type) {
		if (abonent == null || type == null) return null;
		LoginInfo loginInfo = null;
		try {
			// Both recognised types read the same two parameters. If a read throws, the instance
			// already created is still returned, with the unread field left null.
			if ("ABONENT".equals(type)) {
				loginInfo = new LoginInfo();
				loginInfo.login = abonent.GetParamString("login");
				loginInfo.password = abonent.GetParamString("pas_profile");
			} else if ("GLOBAL_ABONENT".equals(type)) {
				loginInfo = new LoginInfo();
				loginInfo.login = abonent.GetParamString("login");
				loginInfo.password = abonent.GetParamString("pas_profile");
			}
		} catch (HresultNotNullException exc) {
			log.error(exc.getLocalizedMessage(), exc);
		}
		return loginInfo;
	}
}
