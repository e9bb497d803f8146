/*
 * Immutable pair of an object GUID and its object type; the constructor sets both values and there
 * are no setters.
 */
package ru.renvorix.aegis.web.selfcare.domain;

public class GlobalAbonentObjectLink {
    private String objectGuid;
    private String objectType;

    public GlobalAbonentObjectLink(String objectGuid, String objectType) {
        this.objectGuid = objectGuid;
        this.objectType = objectType;
    }

    public String getObjectGuid() {
        return objectGuid;
    }

    public String getObjectType() {
        return objectType;
    }
}
