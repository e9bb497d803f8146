/*
 * Holds the values one integration run needs: the core message, its GUID, type and action code,
 * and the servlet that holds the event configuration. The static factories fill it either from an
 * AegisMsg or directly from a GUID plus an action, a type, or both. Fields a factory does not set
 * keep their defaults, null or 0.
 */
package ru.renvorix.aegis.web.selfcare.integration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.renvorix.aegis.JNICoreWrap.AegisMsg;
import ru.renvorix.aegis.JNICoreWrap.HresultNotNullException;
import ru.renvorix.aegis.web.selfcare.SelfcareServlet;

public class IntegrationData {
	private static Logger log = LoggerFactory.getLogger(IntegrationData.class);

	private AegisMsg msg;
	private String guid;
	private String msgType;
	private int msgAction;
	/**
	 * Source of the event map used by EventProtocolIntegrationListener. It is null unless a
	 * servlet-taking factory set it.
	 */
	private SelfcareServlet selfcareServlet;

	public AegisMsg getMsg() {
		return msg;
	}

	public void setMsg(AegisMsg msg) {
		this.msg = msg;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public int getMsgAction() {
		return msgAction;
	}

	public void setMsgAction(int msgAction) {
		this.msgAction = msgAction;
	}

	public SelfcareServlet getSelfcareServlet() {
		return selfcareServlet;
	}

	public void setSelfcareServlet(SelfcareServlet selfcareServlet) {
		this.selfcareServlet = selfcareServlet;
	}

	/**
	 * Reads the GUID, then the action, then the type. If GetAction throws, guid is set but
	 * msgAction stays 0 and msgType null, and the partly filled object is still returned after the
	 * error is logged.
	 */
	public static IntegrationData getIntegrationData(AegisMsg msg) {
		if (msg == null)
			return null;
		IntegrationData integrationData = new IntegrationData();
		integrationData.msg = msg;
		try {
			integrationData.guid = msg.GetGUID();
			integrationData.msgAction = msg.GetAction();
			integrationData.msgType = msg.GetType();
		} catch (HresultNotNullException exc) {
			log.error(exc.getLocalizedMessage(), exc);
		}
		return integrationData;
	}

	/**
	 * A null message gives null. Otherwise the servlet is attached to the data read from the
	 * message.
	 */
	public static IntegrationData getIntegrationData(AegisMsg msg,
			SelfcareServlet servlet) {
		IntegrationData integrationData = getIntegrationData(msg);
		if (integrationData == null)
			return null;
		integrationData.selfcareServlet = servlet;
		return integrationData;
	}

	/**
	 * No message is attached, so getMsg returns null, and msgType stays null.
	 */
	public static IntegrationData getIntegrationData(String guid, int msgAction) {
		IntegrationData integrationData = new IntegrationData();
		integrationData.guid = guid;
		integrationData.msgAction = msgAction;
		return integrationData;
	}

	/**
	 * Here msgAction stays 0 and no message or servlet is attached.
	 */
	public static IntegrationData getIntegrationData(String guid, String type) {
		IntegrationData integrationData = new IntegrationData();
		integrationData.guid = guid;
		integrationData.msgType = type;
		return integrationData;
	}

	/**
	 * Builds on the (guid, msgAction) factory and adds the type and servlet. msg stays null.
	 */
	public static IntegrationData getIntegrationData(String guid, String type,
			int msgAction, SelfcareServlet servlet) {
		IntegrationData integrationData = getIntegrationData(guid, msgAction);
		integrationData.msgType = type;
		integrationData.selfcareServlet = servlet;
		return integrationData;
	}
}
