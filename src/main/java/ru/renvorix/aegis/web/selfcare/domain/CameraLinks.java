/*
 * Finds the container a camera hangs under. getLinks takes the Camera from the listener's
 * integration message, loads it from the shared core and inspects its direct parent. It stores
 * that parent's GUID, passed through XbiUtils.getGuidWithoutBrackets, in partitionGuid or
 * camerasGuid according to the parent's type. It fills this instance in place and returns it.
 */
package ru.renvorix.aegis.web.selfcare.domain;

import ru.renvorix.aegis.JNICoreWrap.AegisCore;
import ru.renvorix.aegis.JNICoreWrap.AegisCoreObject;
import ru.renvorix.aegis.JNICoreWrap.HresultNotNullException;
import ru.renvorix.aegis.web.CoreInstance;
import ru.renvorix.aegis.web.selfcare.integration.IntegrationListenerImpl;
import ru.renvorix.aegis.web.selfcare.integration.messaging.IntegrationMessage;
import ru.renvorix.aegis.web.util.XbiUtils;

public class CameraLinks implements IntegrationObjectLinks<Camera, CameraLinks> {

	private static AegisCore core = CoreInstance.getCore();

	private String camerasGuid;
	private String partitionGuid;

	public String getCamerasGuid() {
		return camerasGuid;
	}
	public void setCamerasGuid(String camerasGuid) {
		this.camerasGuid = camerasGuid;
	}

	public String getPartitionGuid() {
		return partitionGuid;
	}
	public void setPartitionGuid(String partitionGuid) {
		this.partitionGuid = partitionGuid;
	}

	@Override
	public CameraLinks getLinks(
			IntegrationListenerImpl<? extends IntegrationObject<Camera, CameraLinks>, ? extends IntegrationObjectLinks<Camera, CameraLinks>> integrationListener) {

		IntegrationMessage<?, ?> integrationMessage = integrationListener.getIntegrationMessage();

		Camera camera = (Camera) integrationMessage.getObject();
		AegisCoreObject cameraAegisObj;
		AegisCoreObject parentAegisObj;
		String parentType;
		String parentGuid;
		try {
			cameraAegisObj = core.GetObject("CAMERA", camera.getGuid());

			parentAegisObj = cameraAegisObj.GetParent();

			parentType = parentAegisObj.GetType();
			parentGuid = parentAegisObj.GetGUID();

			// Only PARTITION and CAMERAS parents are recorded; other types leave both fields as
			// they were, and earlier values are not cleared.
			if (parentType.equals("PARTITION"))
				partitionGuid = XbiUtils.getGuidWithoutBrackets(parentGuid);
			else if (parentType.equals("CAMERAS"))
				camerasGuid = XbiUtils.getGuidWithoutBrackets(parentGuid);

		} catch (HresultNotNullException exc) {
			// A core error is printed to standard error, and the instance is returned with
			// whatever was set before the failure.
			exc.printStackTrace();
		}
		return this;
	}
}
