/*
 * Reads the events storage limit for the current computer from the core. The first
 * PERSONAL_CABINET object found by computer name supplies its limit_storage integer, which is kept
 * as a string. The lookup runs once, in the constructor; when no such object exists, duration
 * stays null and an error is logged.
 */
package ru.renvorix.aegis.web.selfcare.sync;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.renvorix.aegis.JNICoreWrap.AegisCore;
import ru.renvorix.aegis.JNICoreWrap.AegisCoreObject;
import ru.renvorix.aegis.JNICoreWrap.AegisObjectsCollection;
import ru.renvorix.aegis.JNICoreWrap.HresultNotNullException;
import ru.renvorix.aegis.web.CoreInstance;

public class EventsStorage implements Serializable{

	private static final long serialVersionUID = 1L;
	private static final Logger log = LoggerFactory.getLogger(EventsStorage.class);
	private AegisCore core = CoreInstance.getCore();


	private String duration;

	public EventsStorage() throws HresultNotNullException {
		initDuration();
	}


	private void initDuration() throws HresultNotNullException {
		String compName = core.getCompName();
		AegisObjectsCollection collection = core.getObjectsByCompName("PERSONAL_CABINET", compName);
		// getEof() of -1 means the collection is empty.
		if (collection.getEof() != -1){
			AegisCoreObject selfcare = collection.GetItem();
			duration = String.valueOf(selfcare.GetParamInt("limit_storage"));
		} else {
			log.error("There's no selfare configuration");
		}
	}

	public String getDuration() {
		return duration;
	}
}
