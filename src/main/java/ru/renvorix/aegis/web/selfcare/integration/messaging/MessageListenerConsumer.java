/*
 * Receives JMS text messages and applies the password they carry to an ABONENT object in the core.
 * onMessage parses the message into a ShortUserInfo and hands it to changePassword. changePassword
 * loads the object by guid, sets its "pas_profile" parameter and calls Update. JMS and core errors
 * are printed, not rethrown, so the listener returns normally.
 */
package ru.renvorix.aegis.web.selfcare.integration.messaging;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import ru.renvorix.aegis.JNICoreWrap.AegisCore;
import ru.renvorix.aegis.JNICoreWrap.AegisCoreObject;
import ru.renvorix.aegis.JNICoreWrap.HresultNotNullException;
import ru.renvorix.aegis.web.CoreInstance;
import ru.renvorix.aegis.web.selfcare.util.ShortUserInfo;

@Component
public class MessageListenerConsumer implements MessageListener {
    private static final Logger log = LoggerFactory.getLogger(MessageListenerConsumer.class);
    /**
     * Assigned from CoreInstance on every changePassword call, not at class load.
     */
    private static AegisCore core;
    
    @Override
    public void onMessage(Message message) {
        try {
            TextMessage textMsg = (TextMessage) message;
            // the message body carries the new password, so only its id is logged
            log.info("Get from selfcare: " + textMsg.getJMSMessageID());
            
            ShortUserInfo user = ShortUserInfo.creatUserFromJSON(textMsg);
            changePassword(user);
        }
        catch (JMSException e) {
            e.printStackTrace();
        }
        
    }
    
    public void changePassword(ShortUserInfo user) {
        String guid = user.getGuid();
        String newPassword = user.getPassword();
        core = CoreInstance.getCore();
        
        try {
            // A core failure at any of these three steps skips the steps after it, so Update runs
            // only after the parameter has been set.
            AegisCoreObject client = core.GetObject("ABONENT", guid);
            client.SetParamString("pas_profile", newPassword);
            client.Update();
        }
        catch (HresultNotNullException e) {
            e.printStackTrace();
        }
    }
}
