package ru.renvorix.aegis.web.selfcare.integration.messaging;

import ru.renvorix.aegis.web.selfcare.domain.Abonent;
import ru.renvorix.aegis.web.selfcare.domain.AbonentLinks;
import ru.renvorix.aegis.web.selfcare.integration.IntegrationAction;

/**
 * Класс сообщения, которое он используется для передачи информации о собственно действии
 * интеграции, а также данных об объекте над которым будет производиться это действие
 *
 */
public class AbonentIntegrationMessage {
	private Abonent abonent;
	private IntegrationAction abonentIntegrationAction;
	private AbonentLinks abonentLinks;
	
	public void setAbonent(Abonent abonent) {
		this.abonent = abonent;
	}
	
	public void setAbonentIntegrationAction(IntegrationAction abonentIntegrationAction) {
		this.abonentIntegrationAction = abonentIntegrationAction;
	}
	
	public Abonent getAbonent() {
		return abonent;
	}
	
	public IntegrationAction getAbonentIntegrationAction() {
		return abonentIntegrationAction;
	}

	public AbonentLinks getAbonentLinks() {
		return abonentLinks;
	}

	public void setAbonentLinks(AbonentLinks abonentLinks) {
		this.abonentLinks = abonentLinks;
	}
}
