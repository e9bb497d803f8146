/*
 * Wraps a ready JSON string as a JMS text message. JmsTemplate.send calls createMessage with its
 * own session, and the string goes into the body unchanged.
 */
package ru.renvorix.aegis.web.selfcare.integration.messaging;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.springframework.jms.core.MessageCreator;

public class JsonMessageCreator implements MessageCreator {
    private String jsonMessagePayload;
    
    public JsonMessageCreator(String jsonPayload) {
        jsonMessagePayload = jsonPayload;
    }
    
    @Override
    public Message createMessage(Session session) throws JMSException {
        TextMessage textMessage = session.createTextMessage();
        textMessage.setText(jsonMessagePayload);
        return textMessage;
    }
}
