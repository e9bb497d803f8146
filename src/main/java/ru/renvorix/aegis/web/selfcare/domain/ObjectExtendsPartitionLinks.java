/*
 * Holds the GUID of a parent partition; subclasses such as RelayLinks write the protected field
 * directly in their getLinks.
 */
package ru.renvorix.aegis.web.selfcare.domain;

public class ObjectExtendsPartitionLinks {
    protected String partitionGuid;

    public String getPartitionGuid() {
        return partitionGuid;
    }

    public void setPartitionGuid(String partitionGuid) {
        this.partitionGuid = partitionGuid;
    }
}
