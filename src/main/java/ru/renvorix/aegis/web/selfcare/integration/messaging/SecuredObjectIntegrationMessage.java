package ru.renvorix.aegis.web.selfcare.integration.messaging;

import ru.renvorix.aegis.web.selfcare.domain.SecuredObject;
import ru.renvorix.aegis.web.selfcare.integration.IntegrationAction;

/**
 * Класс сообщения, которое он используется для передачи информации о собственно действии
 * интеграции, а также данных об объекте над которым будет производиться это действие
 *
 */
public class SecuredObjectIntegrationMessage {
    private SecuredObject securedObject;
    private IntegrationAction integrationAction;

    public SecuredObjectIntegrationMessage(SecuredObject securedObject, IntegrationAction integrationAction) {
        this.securedObject = securedObject;
        this.integrationAction = integrationAction;
    }

    public SecuredObject getSecuredObject() {
        return securedObject;
    }

    public void setSecuredObject(SecuredObject securedObject) {
        this.securedObject = securedObject;
    }

    public IntegrationAction getIntegrationAction() {
        return integrationAction;
    }

    public void setIntegrationAction(IntegrationAction integrationAction) {
        this.integrationAction = integrationAction;
    }

}
