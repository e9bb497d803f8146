/*
 * Pushes the current state of each listed object: for every type key and every GUID in its set, it
 * looks up the IntegrationData for that pair and sends it through a new StatesIntegrationListener.
 */
package ru.renvorix.aegis.web.selfcare.sync;

import java.util.Map;
import java.util.Set;

import ru.renvorix.aegis.web.selfcare.integration.IntegrationData;
import ru.renvorix.aegis.web.selfcare.integration.StatesIntegrationListener;
import ru.renvorix.aegis.web.util.XbiUtils;

/**
 * Запрашивает состояния указанных объектов и отправляет на сервер
 */
public class StatesObjectsSync {

	private Map<String, Set<String>> domainObjectGuids;

	/**
	 * @param domainObjectGuids - Структура "Тип объекта" - список guid объектов
	 */
	public StatesObjectsSync(Map<String, Set<String>> domainObjectGuids) {
		this.domainObjectGuids = domainObjectGuids;
	}

	public void execute() {
		// A null map, or a null GUID set for a type, is skipped rather than causing a failure.
		if(domainObjectGuids == null)
			return;

		for (Map.Entry<String, Set<String>> typeEntry : domainObjectGuids
				.entrySet()) {
			final String type = typeEntry.getKey();
			Set<String> guids = typeEntry.getValue();

			if (guids == null)
				continue;

			for (String guid : guids) {
				// The map holds GUIDs without brackets; the bracketed form is passed to the
				// integration lookup.
				String guidWithBrackets = XbiUtils.getGuidWithBrackets(guid);
				IntegrationData integrationData = IntegrationData
						.getIntegrationData(guidWithBrackets, type);

				StatesIntegrationListener statesIntegrationListener = new StatesIntegrationListener(
						integrationData);
				statesIntegrationListener.sendData();
			}
		}
	}
}
