/*
 * Receives JMS text messages that carry a password change, converts each payload through a Spring
 * messaging pipeline, and writes the new password into the matching core object. The raw text goes
 * to the "jsonChangePassword" channel, and the converted ChangePassword is taken back from the
 * "outputChangePassword" pollable channel, so the two channels must be connected elsewhere in the
 * context. The type, guid and password from that result then select and update an object through
 * the shared core instance. JMS and core errors are logged, and onMessage still returns normally.
 */
package ru.renvorix.aegis.web.selfcare.service;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.messaging.MessageChannel;
import org.springframework.messaging.PollableChannel;
import org.springframework.messaging.support.MessageBuilder;
import org.springframework.stereotype.Component;

import ru.renvorix.aegis.JNICoreWrap.AegisCore;
import ru.renvorix.aegis.JNICoreWrap.AegisCoreObject;
import ru.renvorix.aegis.JNICoreWrap.HresultNotNullException;
import ru.renvorix.aegis.web.CoreInstance;
import ru.renvorix.aegis.web.selfcare.integration.ChangePassword;
import ru.renvorix.aegis.web.util.XbiUtils;

@Component
public class SelfcareServiceMessageListener implements MessageListener {
	@Autowired
	private ApplicationContext appContext;
	private AegisCore core = CoreInstance.getCore();
	private static final Logger log = LoggerFactory
			.getLogger(SelfcareServiceMessageListener.class);

	public void onMessage(Message message) {
		// The cast assumes every incoming message is a TextMessage. Any other kind throws
		// ClassCastException, which is not among the caught exceptions.
		TextMessage textMsg = (TextMessage) message;
		try {
			String payload = textMsg.getText();
			MessageChannel json = appContext.getBean("jsonChangePassword",
					MessageChannel.class);
			PollableChannel output = appContext.getBean(
					"outputChangePassword", PollableChannel.class);
			json.send(MessageBuilder.withPayload(payload).build());
			// receive() has no timeout, so it blocks until the conversion flow puts a result on
			// the output channel.
			org.springframework.messaging.Message<?> object = output.receive();
			ChangePassword changePasswordInfo = (ChangePassword) object
					.getPayload();
			// The core lookup takes the type in upper case and the guid wrapped in brackets by
			// XbiUtils.
			String type = changePasswordInfo.getType().toUpperCase();
			String guid = changePasswordInfo.getGuid();
			String password = changePasswordInfo.getPassword();
			AegisCoreObject abonent = core.GetObject(type, XbiUtils.getGuidWithBrackets(guid));
			// The password is stored in the "pas_profile" parameter, and Update() is called only
			// after the parameter is set.
			abonent.SetParamString("pas_profile", password);
			abonent.Update();
		} catch (JMSException | HresultNotNullException exc) {
			log.error(exc.getLocalizedMessage(), exc);
		}
	}

}
