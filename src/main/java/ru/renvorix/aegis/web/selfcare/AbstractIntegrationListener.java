/*
 * Base for listeners that push Aegis message data into the Spring integration channels. The
 * no-argument constructor resolves the "input" and "json" beans from SelfcareServlet.context, so
 * that context must already be loaded or construction fails. The data constructor then copies
 * guid, action and message for the subclass's sendData.
 */
package ru.renvorix.aegis.web.selfcare;

import org.springframework.context.ApplicationContext;
import org.springframework.messaging.MessageChannel;
import org.springframework.messaging.PollableChannel;

import ru.renvorix.aegis.JNICoreWrap.AegisCore;
import ru.renvorix.aegis.JNICoreWrap.AegisMsg;
import ru.renvorix.aegis.web.selfcare.integration.IntegrationData;
import ru.renvorix.aegis.web.selfcare.integration.IntegrationListener;

/**
 * Абстрактный класс для исключения дублирования кода в потомке.
 */
public abstract class AbstractIntegrationListener implements IntegrationListener{
	/**
	 * Static and reassigned on every construction, so all listeners share whichever servlet
	 * context was current at the latest construction.
	 */
	protected static ApplicationContext context;
	/** Каналы в spring-api, в которые отправляются данные*/
	protected MessageChannel input;
	protected PollableChannel json;
	
	/** Указатель на Aegis.*/
	@Deprecated
	protected AegisCore core;
	protected AegisMsg msg;
	protected String guid;
	protected int msgAction;
	
	public AbstractIntegrationListener() {
		context = SelfcareServlet.context;
		input = context.getBean("input", MessageChannel.class);
		json = context.getBean("json", PollableChannel.class);
	}
	
	public AbstractIntegrationListener(IntegrationData integrationData) {
		this();
		// A null IntegrationData still yields resolved channels, but guid and msg stay null and
		// msgAction stays 0.
		if (integrationData == null) return;
		guid = integrationData.getGuid();
		msgAction = integrationData.getMsgAction();
		msg = integrationData.getMsg();
	}
	
	@Override
	public abstract void sendData();
}
