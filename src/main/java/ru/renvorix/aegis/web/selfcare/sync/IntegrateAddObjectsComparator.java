/*
 * Orders cached core objects by the position of their type in a list built from the filter.
 * Secured object types come first, then synchronized types, and a type found in both keeps its
 * first position. A null object, or one with no type, sorts before all others.
 */
package ru.renvorix.aegis.web.selfcare.sync;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ru.renvorix.aegis.JNICoreWrap.CachedAegisCoreObject;

public class IntegrateAddObjectsComparator implements Comparator<CachedAegisCoreObject>{

	protected SyncFilter filter;
	protected List<String> types;
	
	public IntegrateAddObjectsComparator(SyncFilter filter){
		this.filter = filter;
		types = initTypes();
	}
	
	private List<String> initTypes(){
		Set<String> types = new LinkedHashSet<String>();
		types.addAll(filter.getSecuredObjectTypes());
		types.addAll(filter.getSynchronizedTypes());
		return new ArrayList<String>(types);
	}
	
	
	@Override
	public int compare(CachedAegisCoreObject o1, CachedAegisCoreObject o2) {
		if ((o1 == null) || (o1.getType() == null)){
			return ((o2 == null) || (o2.getType() == null)) ? 0 : -1;
		}
		if ((o2 == null) || (o2.getType() == null)){
			return 1;
		}
		// indexOf gives -1 for a type in neither list, so such objects sort before every listed
		// type. Example: with types [A, B], an object of type B compares greater than one of type
		// A.
		int o1Index = types.indexOf(o1.getType());
		int o2Index = types.indexOf(o2.getType());
		if (o1Index > o2Index){
			return 1;
		}
		if (o1Index < o2Index){
			return -1;
		}
		return 0;
	}

}
