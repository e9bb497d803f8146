package ru.renvorix.aegis.web.selfcare.domain;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.renvorix.aegis.JNICoreWrap.AegisCore;
import ru.renvorix.aegis.JNICoreWrap.HresultNotNullException;
import ru.renvorix.aegis.web.CoreInstance;
import ru.renvorix.aegis.web.selfcare.integration.IntegrationListenerImpl;

/**
 * GLOBAL_ABONENT integration object read from the core object with this GUID. setGuid must be called
 * first.
 */
public class GlobalAbonent extends AbstractAbonent implements IntegrationObject<GlobalAbonent, GlobalAbonentLinks> {

	private static final Logger log = LoggerFactory.getLogger(GlobalAbonent.class);
	private static AegisCore core = CoreInstance.getCore();

	/**
	 * A core error is logged; the partly filled object is still returned.
	 */
	@Override
	public GlobalAbonent getFilledObject(
			IntegrationListenerImpl<? extends IntegrationObject<GlobalAbonent, GlobalAbonentLinks>, ? extends IntegrationObjectLinks<GlobalAbonent, GlobalAbonentLinks>> integrationListener) {
		try {
			fill(core.GetObject("GLOBAL_ABONENT", guid));
		} catch (HresultNotNullException exc) {
			log.error(exc.getLocalizedMessage(), exc);
		}
		return this;
	}
}
