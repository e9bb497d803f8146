/*
 * Describes how the core reports a change to one parameter of an object type: which message it
 * raises, whether it is logged, its text and display colours and whether repeats are grouped.
 * getObject copies these from a core parameter set. A static set holds seven object type names.
 */
package ru.renvorix.aegis.web.selfcare.domain;

import java.util.HashSet;
import java.util.Set;

import ru.renvorix.aegis.JNICoreWrap.AegisParams;
import ru.renvorix.aegis.JNICoreWrap.HresultNotNullException;

public class EventMessage {

	/**
	 * Filled once when the class loads; it is a public mutable HashSet, so a change made anywhere
	 * is seen by every user of the class.
	 */
	public static Set<String> loggedEventObjects;

	static {
		loggedEventObjects = new HashSet<String>();
		loggedEventObjects.add("OBJECT");
		loggedEventObjects.add("FLAT");
		loggedEventObjects.add("PARTITION");
		loggedEventObjects.add("ZONE_OPS");
		loggedEventObjects.add("RELAY");
		loggedEventObjects.add("CAMERAS");
		loggedEventObjects.add("CAMERA");
	}

	/** тип объекта, для которого определяются параметры сообщения */
	private String type;
	/** тип сообщения */
	private int typeMessage;
	/**
	 * номер параметра, изменения которого является событием, вызывающим
	 * сообщение
	 */
	private int paramNumber;
	/** признак регистрации события в электронном журнале */
	private int log;
	/** описание сообщения */
	private String description;
	/** цвет текста */
	private String fontColor;
	/** цвет фона */
	private String color;
	/** требуется ли группировка событий */
	private int groupMessages;

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}

	public int getTypeMessage() {
		return typeMessage;
	}
	public void setTypeMessage(int typeMessage) {
		this.typeMessage = typeMessage;
	}

	public int getParamNumber() {
		return paramNumber;
	}
	public void setParamNumber(int paramNumber) {
		this.paramNumber = paramNumber;
	}

	public int getLog() {
		return log;
	}
	public void setLog(int log) {
		this.log = log;
	}

	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}

	public String getFontColor() {
		return fontColor;
	}
	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}

	public String getColor() {
		return color;
	}
	public void setColor(String color) {
		this.color = color;
	}

	public int getGroupMessages() {
		return groupMessages;
	}
	public void setGroupMessages(int groupMessages) {
		this.groupMessages = groupMessages;
	}

	/**
	 * Unlike AbonentPhones.getObject, core errors are not caught here but passed to the caller;
	 * type comes from the argument, the rest from parameters named type_message, param_number,
	 * log, description, font_color and group_messages.
	 */
	public static EventMessage getObject(AegisParams params, String type) throws HresultNotNullException {
		EventMessage eventMessage = new EventMessage();
		eventMessage.setType(type);
		eventMessage.setTypeMessage(params.GetParamInt("type_message"));
		eventMessage.setParamNumber(params.GetParamInt("param_number"));
		eventMessage.setLog(params.GetParamInt("log"));
		eventMessage.setDescription(params.GetParamString("description"));
		eventMessage.setFontColor(params.GetParamString("font_color"));
		eventMessage.setGroupMessages(params.GetParamInt("group_messages"));

		return eventMessage;
	}

	@Override
	public String toString() {
		// Produces one line; for type FLAT and typeMessage 3 it starts EventMessage{type=FLAT,
		// typeMessage=3, and null strings print as null.
		StringBuffer buf = new StringBuffer("EventMessage{");

		buf.append("type=" + type);
		buf.append(", typeMessage=" + typeMessage);
		buf.append(", paramNumber=" + paramNumber);
		buf.append(", log=" + log);
		buf.append(", description=" + description);
		buf.append(", fontColor=" + fontColor);
		buf.append(", groupMessages=" + groupMessages);

		buf.append("}");

		return buf.toString();
	}
}
