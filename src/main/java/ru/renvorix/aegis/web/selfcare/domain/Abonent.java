package ru.renvorix.aegis.web.selfcare.domain;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.renvorix.aegis.JNICoreWrap.AegisCore;
import ru.renvorix.aegis.JNICoreWrap.HresultNotNullException;
import ru.renvorix.aegis.web.CoreInstance;
import ru.renvorix.aegis.web.selfcare.integration.IntegrationListenerImpl;

/**
 * ABONENT integration object read from the core object with this GUID. setGuid must be called
 * first.
 */
public class Abonent extends AbstractAbonent implements IntegrationObject<Abonent, AbonentLinks> {

	private static final Logger log = LoggerFactory.getLogger(Abonent.class);
	private static AegisCore core = CoreInstance.getCore();

	/**
	 * A core error is logged; the partly filled object is still returned.
	 */
	@Override
	public Abonent getFilledObject(
			IntegrationListenerImpl<? extends IntegrationObject<Abonent, AbonentLinks>, ? extends IntegrationObjectLinks<Abonent, AbonentLinks>> integrationListener) {
		try {
			fill(core.GetObject("ABONENT", guid));
		} catch (HresultNotNullException exc) {
			log.error(exc.getLocalizedMessage(), exc);
		}
		return this;
	}
}
