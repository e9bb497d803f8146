/*
 * Envelope carrying an integration action, an object of type T, its links of type S, the object's
 * type name and an optional map of extra values. The factory creates the object and sets the
 * action and type name. It leaves the links and the additional info null for the caller to set.
 */
package ru.renvorix.aegis.web.selfcare.integration.messaging;

import java.util.Map;

import ru.renvorix.aegis.web.selfcare.integration.IntegrationAction;

/**
 * Generic класс сообщения, которое он используется для передачи информации о собственно действии
 * интеграции, а также данных об объекте над которым будет производиться это действие
 * и его ссылках.
 */
public class IntegrationMessage<T, S> {
    private T object;
    private S objectLinks;
    private IntegrationAction integrationAction;
    private String objectType;
    /**
     * The wildcard value type accepts any map with String keys, but code reading from it sees the
     * values only as Object.
     */
    private Map<String, ?> additionalInfo;
    
    public T getObject() {
        return object;
    }
    
    public void setObject(T object) {
        this.object = object;
    }
    
    public S getObjectLinks() {
        return objectLinks;
    }
    
    public void setObjectLinks(S objectLinks) {
        this.objectLinks = objectLinks;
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
    
    public Map<String, ?> getAdditionalInfo() {
        return additionalInfo;
    }
    
    public void setAdditionalInfo(Map<String, ?> additionalInfo) {
        this.additionalInfo = additionalInfo;
    }
    
    /**
     * S is not tied to any argument, so the compiler infers it from the call site's target type,
     * for example IntegrationMessage<ZoneOps, ZoneOpsLinks>.
     */
    public static <T, S> IntegrationMessage<T, S> getIntegrationMessage (int msgAction, Class<T> classObj) {
        IntegrationMessage<T, S> integrationMessage = null;
        try {
            T object = classObj.newInstance();
            integrationMessage = new IntegrationMessage<T, S>();
            integrationMessage.setObject(object);
            integrationMessage.setObjectType(classObj.getSimpleName());
            integrationMessage.setIntegrationAction(IntegrationAction.get(msgAction));
        }
        catch (InstantiationException | IllegalAccessException exc) {
            exc.printStackTrace();
        }
        
        return integrationMessage;
    }
}
