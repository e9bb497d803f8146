package ru.renvorix.aegis.web.selfcare.util;

import javax.jms.JMSException;
import javax.jms.TextMessage;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * GUID абонента и его новый пароль из сообщения личного кабинета.
 */
public class ShortUserInfo {
	private String guid;
	private String password;

	private ShortUserInfo() {
	}

	public String getGuid() {
		return guid;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Текст сообщения: {"guid":..,"password":..}; поля, которых нет, остаются null.
	 */
	public static ShortUserInfo creatUserFromJSON(TextMessage message) throws JMSException {
		ShortUserInfo user = new ShortUserInfo();
		Object parsed = JSONValue.parse(message.getText());
		if (parsed instanceof JSONObject) {
			JSONObject json = (JSONObject) parsed;
			user.guid = (String) json.get("guid");
			user.password = (String) json.get("password");
		}
		return user;
	}
}
