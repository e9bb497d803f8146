/*
 * Envelope that pairs an integration action with one object of type T and the name of that type,
 * with no links part. Its factories build a fresh T through its no-argument constructor and set
 * all three fields, so callers receive an empty object to fill in.
 */
package ru.renvorix.aegis.web.selfcare.integration.messaging;

import ru.renvorix.aegis.web.selfcare.integration.IntegrationAction;

/**
 * Generic класс сообщения, которое он используется для передачи информации о собственно действии
 * интеграции, а также данных об объекте над которым будет производиться это действие.
 * 
 */
public class IntegrationAloneMessage<T> {
	private T object;
	private IntegrationAction integrationAction;
	private String objectType;
	
	public T getObject() {
		return object;
	}
	
	public void setObject(T object) {
		this.object = object;
	}
	
	public IntegrationAction getIntegrationAction() {
		return integrationAction;
	}
	
	public void setIntegrationAction(IntegrationAction integrationAction) {
		this.integrationAction = integrationAction;
	}
	
	public String getObjectType() {
		return objectType;
	}
	
	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}
	
	@Deprecated
	public static <T> IntegrationAloneMessage<T> getMessage(int msgAction, Class<T> classObj) {
		IntegrationAloneMessage<T> message = null;
		try {
			T object = classObj.newInstance();
			message = new IntegrationAloneMessage<T>();
			message.setObject(object);
	        // Uses the simple class name, so ZoneState.class gives "ZoneState" without the
	        // package.
	        message.setObjectType(classObj.getSimpleName());
	        message.setIntegrationAction(IntegrationAction.get(msgAction));
		}
		catch (InstantiationException | IllegalAccessException exc) {
			exc.printStackTrace();
		}
		
		return message;
	}
	
	public static <T> IntegrationAloneMessage<T> getMessage(IntegrationAction action, Class<T> classObj) {
		IntegrationAloneMessage<T> message = null;
		try {
			T object = classObj.newInstance();
			message = new IntegrationAloneMessage<T>();
			message.setObject(object);
	        message.setObjectType(classObj.getSimpleName());
	        message.setIntegrationAction(action);
		}
		catch (InstantiationException | IllegalAccessException exc) {
			exc.printStackTrace();
		}
		
		return message;
	}
}
