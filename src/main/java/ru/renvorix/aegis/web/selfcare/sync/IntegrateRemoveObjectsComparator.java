/*
 * Reverses the type ordering, so objects whose types come later in the filter list are handled
 * first, and untyped or null objects come last.
 */
package ru.renvorix.aegis.web.selfcare.sync;

import ru.renvorix.aegis.JNICoreWrap.CachedAegisCoreObject;

public class IntegrateRemoveObjectsComparator extends IntegrateAddObjectsComparator{

	public IntegrateRemoveObjectsComparator(SyncFilter filter) {
		super(filter);
	}

	@Override
	public int compare(CachedAegisCoreObject o1, CachedAegisCoreObject o2) {
		return (super.compare(o1, o2) * (-1));
	}

}
