package ru.renvorix.aegis.web.selfcare.domain;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.renvorix.aegis.JNICoreWrap.AegisCore;
import ru.renvorix.aegis.JNICoreWrap.HresultNotNullException;
import ru.renvorix.aegis.web.CoreInstance;
import ru.renvorix.aegis.web.selfcare.integration.IntegrationAloneListenerImpl;

/**
 * Standalone integration object: the core FLAT object with this GUID. guid must be set
 * before getFilledObject.
 */
public class Flat extends AbstractSecuredPlace implements IntegrationAloneObject<Flat> {
	private static final Logger log = LoggerFactory.getLogger(Flat.class);
	private static AegisCore core = CoreInstance.getCore();

	/**
	 * A core error is logged; the partly filled object is still returned.
	 */
	@Override
	public Flat getFilledObject(IntegrationAloneListenerImpl<Flat> integrationListener) {
		try {
			fill(core.GetObject("FLAT", guid));
		} catch (HresultNotNullException exc) {
			log.error(exc.getLocalizedMessage(), exc);
		}
		return this;
	}
}
