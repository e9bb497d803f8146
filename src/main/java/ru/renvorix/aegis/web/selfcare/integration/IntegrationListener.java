/*
 * Declares sendData, the single operation an integration listener exposes.
 */
package ru.renvorix.aegis.web.selfcare.integration;

public interface IntegrationListener {
	void sendData();
}
