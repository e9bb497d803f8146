package ru.renvorix.aegis.web.selfcare.domain;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.renvorix.aegis.JNICoreWrap.AegisCore;
import ru.renvorix.aegis.JNICoreWrap.HresultNotNullException;
import ru.renvorix.aegis.web.CoreInstance;
import ru.renvorix.aegis.web.selfcare.integration.IntegrationAloneListenerImpl;

/**
 * Standalone integration object: the core OBJECT object with this GUID. guid must be set
 * before getFilledObject.
 */
public class SecuredObject extends AbstractSecuredPlace implements IntegrationAloneObject<SecuredObject> {
	private static final Logger log = LoggerFactory.getLogger(SecuredObject.class);
	private static AegisCore core = CoreInstance.getCore();

	/**
	 * A core error is logged; the partly filled object is still returned.
	 */
	@Override
	public SecuredObject getFilledObject(IntegrationAloneListenerImpl<SecuredObject> integrationListener) {
		try {
			fill(core.GetObject("OBJECT", guid));
		} catch (HresultNotNullException exc) {
			log.error(exc.getLocalizedMessage(), exc);
		}
		return this;
	}
}
