package ru.renvorix.aegis.web.selfcare.domain;

import java.util.Map;

/**
 * Access to additional info storage of selfcare domain object.
 */
public interface AdditionalInfoContainer {
	
	/** access to additional information */
	public Map<String, ?> getAdditionalInfo();
}
