/*
 * Picks the ordering for a batch of objects by action: DELETE gets the reversed order, and any
 * other action gets the forward order by type. A null action throws NullPointerException in the
 * switch.
 */
package ru.renvorix.aegis.web.selfcare.sync;

import java.util.Comparator;

import ru.renvorix.aegis.JNICoreWrap.CachedAegisCoreObject;

public class IntegrateObjectsComparatorSimpleFactory {

	SyncFilter filter;
	
	public IntegrateObjectsComparatorSimpleFactory(SyncFilter filter){
		this.filter = filter;
	}
	
	public Comparator<CachedAegisCoreObject> getComparator(DataSender.IntegrationAction action) {
		switch (action){
		case DELETE:
			return new IntegrateRemoveObjectsComparator(filter);
		default:
			return new IntegrateAddObjectsComparator(filter);
		}
		
	}

}
