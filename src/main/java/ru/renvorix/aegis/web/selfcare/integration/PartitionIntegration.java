/*
 * Binds the link-carrying integration flow of IntegrationListenerImpl to the Partition object and
 * PartitionLinks link types.
 */
package ru.renvorix.aegis.web.selfcare.integration;

import org.springframework.jms.core.JmsTemplate;

import ru.renvorix.aegis.web.selfcare.domain.Partition;
import ru.renvorix.aegis.web.selfcare.domain.PartitionLinks;

public class PartitionIntegration extends IntegrationListenerImpl<Partition,PartitionLinks> {
	private final static Class<Partition> objectClass = Partition.class;
	private final static Class<PartitionLinks> linksClass = PartitionLinks.class;
	
	public PartitionIntegration(IntegrationData integrationData) {
		super(integrationData, objectClass, linksClass);
	}
	
	/**
	 * Sends go to the Spring bean "securedObjectJmsTemplate", taken from the inherited context
	 * each time a message is sent.
	 */
	@Override
	public JmsTemplate getSpecificJmsTemplate() {
        return context.getBean("securedObjectJmsTemplate", JmsTemplate.class);
	}
}
