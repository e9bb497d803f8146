/*
 * Carries the GUIDs a self-care account may see, one set per kind of object, plus the date of the
 * last event. Every set setter passes its argument through makeGuidsDbAccessible, which rewrites
 * each element with XbiUtils.getGuidWithBrackets into what its own comment calls the database
 * format. The getters return the stored sets directly. Because the rewrite happens inside the
 * caller's own set, a set handed to a setter is modified and then shared with this object.
 */
package ru.renvorix.aegis.web.selfcare.domain;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import ru.renvorix.aegis.web.util.XbiUtils;

/**
 * Object represents information about accessible objects.
 */
public class AvailabilityInformation {
	
	/** date of last event */
	private Date lastEventDate;
	
	/** available secured objects on account */
	private Set<String> securedObjectGuids;
	
	/** available flats on account */
	private Set<String> flatGuids;
	/** available globalAbonents on account */
	private Set<String> globalAbonentsGuids;
	
	/** available globalAbonentsGuid on account */
	private Set<String> globalAbonentGuids;
	
	/** available abonentGuid on account */
	private Set<String> abonentGuids;
	
	/** available partitions on account */
	private Set<String> partitionGuids;
	/** available cameras on account */
	private Set<String> camerasGuids;
	/** available zoneStates on account */
	private Set<String> zoneStatesGuids;
	/** available zoneOps on account */
	private Set<String> zoneOpsGuids;
	/** available relays on account */
	private Set<String> relayGuids;
	/** available cameraGuid on account */
	private Set<String> cameraGuids;
	/** available zoneStateGuid on account */
	private Set<String> zoneStateGuids;
	
	/** Преобразование в формат GUID в базе данных. */
	private Set<String> makeGuidsDbAccessible(Set<String> guids) {
		// Null and empty sets are returned untouched, so a setter may store null.
		if (guids == null || guids.isEmpty())
			return guids;
		
		// Преобразование в формат GUID в базе данных
		Set<String> temp = new HashSet<String>();
		// Results are gathered in a separate set first because adding to guids while iterating
		// over it is not allowed for the standard set implementations.
		for (String guid : guids) {
			String guidWithBrackets = XbiUtils.getGuidWithBrackets(guid);
			temp.add(guidWithBrackets);
		}
		// The caller's set is emptied and refilled in place rather than replaced, so the returned
		// reference is the object passed in; two inputs that map to the same bracketed string
		// become one element, so the size can shrink.
		guids.clear();
		guids.addAll(temp);
		
		return guids;
	}

	public Set<String> getSecuredObjectGuids() {
		return securedObjectGuids;
	}
	public void setSecuredObjectGuids(Set<String> securedObjectGuids) {
		// The field ends up referring to the argument itself, now holding the converted GUIDs.
		this.securedObjectGuids = makeGuidsDbAccessible(securedObjectGuids);
	}
	
	public Set<String> getFlatGuids() {
		return flatGuids;
	}
	public void setFlatGuids(Set<String> flatGuids) {
		this.flatGuids = makeGuidsDbAccessible(flatGuids);
	}
	
	public Set<String> getGlobalAbonentsGuids() {
		return globalAbonentsGuids;
	}
	public void setGlobalAbonentsGuids(Set<String> globalAbonentsGuids) {
		this.globalAbonentsGuids =  makeGuidsDbAccessible(globalAbonentsGuids);

	}
	
	/**
	 * Separate from getGlobalAbonentsGuids: the two similarly named sets are stored and converted
	 * independently.
	 */
	public Set<String> getGlobalAbonentGuids() {
		return globalAbonentGuids;
	}
	public void setGlobalAbonentGuids(Set<String> globalAbonentGuids) {
		this.globalAbonentGuids =  makeGuidsDbAccessible(globalAbonentGuids);
	}
	
	public Set<String> getAbonentGuids() {
		return abonentGuids;
	}
	public void setAbonentGuids(Set<String> abonentGuids) {
		this.abonentGuids =  makeGuidsDbAccessible(abonentGuids);
	}
	
	public Date getLastEventDate() {
		return lastEventDate;
	}
	/**
	 * The only property stored without GUID conversion.
	 */
	public void setLastEventDate(Date lastEventDate) {
		this.lastEventDate = lastEventDate;
	}
	
	public Set<String> getPartitionGuids() {
		return partitionGuids;
	}
	public void setPartitionGuids(Set<String> partitionGuids) {
		this.partitionGuids = makeGuidsDbAccessible(partitionGuids);
	}
	
	public Set<String> getCamerasGuids() {
		return camerasGuids;
	}
	public void setCamerasGuids(Set<String> camerasGuids) {
		this.camerasGuids = makeGuidsDbAccessible(camerasGuids);
	}
	
	public Set<String> getZoneStatesGuids() {
		return zoneStatesGuids;
	}
	public void setZoneStatesGuids(Set<String> zoneStatesGuids) {
		this.zoneStatesGuids = makeGuidsDbAccessible(zoneStatesGuids);
	}
	
	public Set<String> getZoneOpsGuids() {
		return zoneOpsGuids;
	}
	public void setZoneOpsGuids(Set<String> zoneOpsGuids) {
		this.zoneOpsGuids = makeGuidsDbAccessible(zoneOpsGuids);
	}
	
	public Set<String> getRelayGuids() {
		return relayGuids;
	}
	public void setRelayGuids(Set<String> relayGuids) {
		this.relayGuids = makeGuidsDbAccessible(relayGuids);
	}
	
	/**
	 * Separate from getCamerasGuids; each similarly named set has its own field and setter.
	 */
	public Set<String> getCameraGuids() {
		return cameraGuids;
	}
	public void setCameraGuids(Set<String> cameraGuids) {
		this.cameraGuids = makeGuidsDbAccessible(cameraGuids);
	}
	
	/**
	 * Separate from getZoneStatesGuids; the two sets are never merged here.
	 */
	public Set<String> getZoneStateGuids() {
		return zoneStateGuids;
	}
	
	public void setZoneStateGuids(Set<String> zoneStateGuids) {
		this.zoneStateGuids = makeGuidsDbAccessible(zoneStateGuids);
	}
}
