/*
 * Sends one object through the integration listener that IntegrationSimpleFactory creates for its
 * type. With an action, the integration data is built from the guid and the action's value.
 * Without one, the data passed to the constructor is used; if that is missing, an error is logged
 * and nothing is sent.
 */
package ru.renvorix.aegis.web.selfcare.sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.renvorix.aegis.web.selfcare.AbstractIntegrationListener;
import ru.renvorix.aegis.web.selfcare.integration.IntegrationData;
import ru.renvorix.aegis.web.selfcare.integration.IntegrationSimpleFactory;

/*
 * Source code for sending
 * data to the Aegis Personal Cabinet
 * */
public class SelfcareDataSender extends DataSender {

	private static Logger log = LoggerFactory.getLogger(SelfcareDataSender.class);
	private IntegrationData integrationData;

	public SelfcareDataSender(String type, String guid,
			IntegrationData integrationData) {
		super(type, guid);
		this.integrationData = integrationData;
	}

	public SelfcareDataSender(String type, String guid,
			IntegrationAction action) {
		super(type, guid, action);
	}

	public void sendData() {
		IntegrationData integrationDataLocal = null;
		// Action is null only when the IntegrationData constructor was used, so integrationData is
		// checked only on that path.
		if (action == null) {
			if (integrationData == null) {
				log.error("Unsuccessful object integration [" + type + ","
						+ guid + "]");
				return;
			}
			integrationDataLocal = integrationData;
		} else {
			integrationDataLocal = IntegrationData.getIntegrationData(guid,
					action.getValue());
		}
		IntegrationSimpleFactory factory = new IntegrationSimpleFactory();
		AbstractIntegrationListener integrationObject = factory
				.createIntegration(type, integrationDataLocal);
		if (integrationObject != null) {
			integrationObject.sendData();
		}
	}
}
