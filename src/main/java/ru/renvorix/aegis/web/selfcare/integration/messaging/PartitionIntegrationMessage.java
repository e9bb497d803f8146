/*
 * Plain holder for a Partition, its PartitionLinks and the integration action to apply to them. It
 * has only the default constructor and no factory, so every field stays null until its setter is
 * called. The getters return the stored references as they are.
 */
package ru.renvorix.aegis.web.selfcare.integration.messaging;

import ru.renvorix.aegis.web.selfcare.domain.Partition;
import ru.renvorix.aegis.web.selfcare.domain.PartitionLinks;
import ru.renvorix.aegis.web.selfcare.integration.IntegrationAction;

public class PartitionIntegrationMessage {
    private Partition partition;
    private IntegrationAction integrationAction;
    private PartitionLinks partitionLinks;
    
    public Partition getPartition() {
        return partition;
    }
    
    public void setPartition(Partition partition) {
        this.partition = partition;
    }
    
    public IntegrationAction getIntegrationAction() {
        return integrationAction;
    }
    
    public void setIntegrationAction(IntegrationAction integrationAction) {
        this.integrationAction = integrationAction;
    }
    
    public PartitionLinks getPartitionLinks() {
        return partitionLinks;
    }
    
    public void setPartitionLinks(PartitionLinks partitionLinks) {
        this.partitionLinks = partitionLinks;
    }
}
