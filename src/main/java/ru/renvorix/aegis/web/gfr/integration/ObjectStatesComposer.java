/*
 * Builds a JSON answer with the current states of one secured object linked to a GFR device,
 * selected by the type, guid and imei request fields. getObjectStates checks those fields and
 * confirms that the GFR lists the object. It then either reads the object itself (the global zone
 * and global camera types) or walks its PARTITION, CAMERAS and ZONE_STATES child trees. Every
 * builder sends the states it reads to addDescriptions, which gathers per-type state-group and
 * state descriptions in the states map. addStatesDescriptions copies that map into the answer, so
 * it must run after all builders. An object whose GUID is in the matching linked-object GUID list
 * is marked with object_fault.
 */
package ru.renvorix.aegis.web.gfr.integration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.renvorix.aegis.JNICoreWrap.AegisCore;
import ru.renvorix.aegis.JNICoreWrap.AegisCoreObject;
import ru.renvorix.aegis.JNICoreWrap.AegisObjectsCollection;
import ru.renvorix.aegis.JNICoreWrap.AegisStates;
import ru.renvorix.aegis.JNICoreWrap.AegisStatesGroups;
import ru.renvorix.aegis.JNICoreWrap.HresultNotNullException;
import ru.renvorix.aegis.web.CoreInstance;
import ru.renvorix.aegis.web.gfr.GfrLinkingObjectData;
import ru.renvorix.aegis.web.gfr.GfrServlet;
import ru.renvorix.aegis.web.gfr.GroupFR;
import ru.renvorix.aegis.web.gfr.State;
import ru.renvorix.aegis.web.gfr.StateGroup;

public class ObjectStatesComposer {

	private static final Logger log = LoggerFactory.getLogger(ObjectStatesComposer.class);
	
	/**
	 * Returned as the whole response string, not wrapped in JSON, when any of the three request
	 * fields is missing.
	 */
	private static final String PARAMS_ERROR = "error in params";
	/*request params*/
	private static final String SECURED_OBJECT_TYPE_JSON_PARAM = "type";
	/**
	 * Request keys; each value is cast to String, so a non-string value in the request makes
	 * getObjectStates throw ClassCastException.
	 */
	private static final String SECURED_OBJECT_GUID_JSON_PARAM = "guid";
	private static final String GFR_IMEI_JSON_PARAM = "imei";
	/*Partition*/
	private static final String PARTITIONS_JSON_PARAM = "partitions";
	/**
	 * Keys of one partition entry; zones, relays and cameras hold arrays built from the
	 * partition's ZONE_OPS, RELAY and CAMERA children.
	 */
	private static final String PARTITION_NAME_JSON_PARAM = "name";
	private static final String PARTITION_NUMBER_JSON_PARAM = "number";
	private static final String PARTITION_STATES_JSON_PARAM = "states";
	private static final String PARTITION_ZONES_JSON_PARAM = "zones";
	private static final String PARTITION_RELAYS_JSON_PARAM = "relays";
	private static final String PARTITION_CAMERAS_JSON_PARAM = "cameras";
	/*GlobalZone*/
	private static final String GLOBAL_ZONE_JSON_PARAM = "global_zone";
	/**
	 * Keys of the single global_zone object, read from the secured object itself rather than from
	 * its children.
	 */
	private static final String GLOBAL_ZONE_NAME_JSON_PARAM = "name";
	private static final String GLOBAL_ZONE_NUMBER_JSON_PARAM = "number";
	private static final String GLOBAL_ZONE_STATES_JSON_PARAM = "states";
	private static final String GLOBAL_ZONE_IS_NEED_ALARM_JSON_PARAM = "isNeedAlarm";
	/*global cam*/
	private static final String GLOBAL_CAMERA_JSON_PARAM = "global_camera";
	private static final String GLOBAL_CAMERA_NAME_JSON_PARAM = "name";
	private static final String GLOBAL_CAMERA_NUMBER_JSON_PARAM = "number";
	private static final String GLOBAL_CAMERA_STATES_JSON_PARAM = "states";
	/*cameras*/
	private static final String CAMERAS_JSON_PARAM = "cameras";
	/**
	 * The "cameras" key is used twice: at the top level for the array of CAMERAS groups, and
	 * inside each group for its CAMERA list.
	 */
	private static final String CAMERAS_NAME_JSON_PARAM = "name";
	private static final String CAMERAS_STATES_JSON_PARAM = "states";
	private static final String CAMERAS_CAMERALIST_JSON_PARAM = "cameras";
	/*zone_states*/
	private static final String ZONE_STATES_JSON_PARAM = "zone_states";
	/**
	 * The outer "zone_states" key holds one object, and its inner "zone_states" key holds the
	 * array of ZONE_STATE children.
	 */
	private static final String ZONE_STATES_NAME_JSON_PARAM = "name";
	private static final String ZONE_STATES_STATES_JSON_PARAM = "states";
	private static final String ZONE_STATES_ZONESTATELIST_JSON_PARAM = "zone_states";
	/*Descriptions of states*/
	private static final String STATE_DESCRIPTIONS_JSON_PARAM = "state_descriptions";
	/*ZoneOps*/
	private static final String ZONE_OPS_NAME_JSON_PARAM = "name";
	private static final String ZONE_OPS_NUMBER_JSON_PARAM = "number";
	private static final String ZONE_OPS_STATES_JSON_PARAM = "states";
	private static final String ZONE_OPS_IS_NEED_ALARM_JSON_PARAM = "isNeedAlarm";
	/*Relay*/
	private static final String RELAY_NAME_JSON_PARAM = "name";
	private static final String RELAY_NUMBER_JSON_PARAM = "number";
	private static final String RELAY_STATES_JSON_PARAM = "states";
	private static final String RELAY_IS_NEED_ALARM_JSON_PARAM = "isNeedAlarm";
	/*Camera*/
	private static final String CAMERA_NAME_JSON_PARAM = "name";
	private static final String CAMERA_NUMBER_JSON_PARAM = "number";
	private static final String CAMERA_STATES_JSON_PARAM = "states";
	private static final String CAMERA_IS_NEED_ALARM_JSON_PARAM = "isNeedAlarm";
	/*ZoneState*/
	private static final String ZONE_STATE_NAME_JSON_PARAM = "name";
	private static final String ZONE_STATE_NUMBER_JSON_PARAM = "number";
	private static final String ZONE_STATE_STATES_JSON_PARAM = "states";
	private static final String ZONE_STATE_IS_NEED_ALARM_JSON_PARAM = "isNeedAlarm";
	/**
	 * Object types descriptions
	 */
	private static final String PARTITION_STATES_DESCRIPTIONS_JSON_PARAM = "partition_states_descriptions";
	/**
	 * Per-type description keys that getDescriptionJsParam picks; each one receives the JSONObject
	 * that the states map holds for that type.
	 */
	private static final String ZONE_OPS_STATES_DESCRIPTIONS_JSON_PARAM = "zone_ops_states_descriptions";
	private static final String RELAY_STATES_DESCRIPTIONS_JSON_PARAM = "relay_states_descriptions";
	private static final String CAMERAS_STATES_DESCRIPTIONS_JSON_PARAM = "cameras_states_descriptions";
	private static final String CAMERA_STATES_DESCRIPTIONS_JSON_PARAM = "camera_states_descriptions";
	private static final String ZONE_STATES_STATES_DESCRIPTION_JSON_PARAM = "zone_states_states_descriptions";
	private static final String ZONE_STATE_STATES_DESCRIPTIONS_JSON_PARAM = "zone_state_states_descriptions";
	private static final String GLOBAL_ZONE_STATE_STATES_DESCRIPTIONS_JSON_PARAM = "global_zone_state_states_descriptions";
	private static final String GLOBAL_CAMERA_STATES_DESCRIPTIONS_JSON_PARAM = "global_camera_states_descriptions";
	
	/**
	 * Keys of the small object that getStateGroupJs builds for each state group.
	 */
	private static final String STATE_GROUP_NAME_JSON_PARAM = "name";
	private static final String STATE_GROUP_PRIORITY_JSON_PARAM = "priority";
	
	private static final String GROUP_DESCRIPTION = "group_descriptions";
	
	/**
	 * Only ever put with the value true, so a client sees the key only on objects whose GUID is in
	 * the list passed to the builder.
	 */
	private static final String OBJECT_FAULT_JSON_PARAM = "object_fault";
	
	/**
	 * Loaded once, when the class is initialized, and shared by every instance.
	 */
	private static AegisCore core = CoreInstance.getCore();

	private GfrServlet gfrServlet;
	private JSONObject request;
	/**
	 * Stays null until a request passes the GFR and linked-object checks, so early returns on a
	 * fresh instance give null.
	 */
	private JSONObject answer;
	/**
	 * Set in getObjectStates before any builder runs; getGlobalZone, getGlobalCameras,
	 * getPartitions, getCameras and getZoneStates all read it.
	 */
	private AegisCoreObject securedObject;
	
	/**
	 * Together with IS_MOBILE_COMPATIBILITY_ON, decides whether putStateDescription also fills the
	 * flat stateDescriptionsJs map.
	 */
	private boolean isCompatibilityUsing = true;
	
	/**
	 * Flat map from state integration key to state name, with entries from all types mixed
	 * together; it goes out under state_descriptions only in the default branch.
	 */
	@Deprecated
	private JSONObject stateDescriptionsJs = new JSONObject();
	
	/**
	 * Maps an object type such as "RELAY" to its accumulated descriptions. Nothing clears it, so a
	 * second call on the same instance keeps the entries from the first.
	 */
	private Map<String, JSONObject> states = new HashMap<>();


	/**
	 * Keeps both references only; no core access or parsing happens until getObjectStates is
	 * called.
	 */
	public ObjectStatesComposer(JSONObject request, GfrServlet gfrServlet) {
		this.request = request;
		this.gfrServlet = gfrServlet;
	}

	/**
	 * Returns null, the PARAMS_ERROR text or the answer serialized as JSON. The GFR must know the
	 * IMEI and list the GUID among its linked objects before the core is queried.
	 */
	public String getObjectStates() {
		String securedObjectType = (String) request.get(SECURED_OBJECT_TYPE_JSON_PARAM);
		String securedObjectGuid = (String) request.get(SECURED_OBJECT_GUID_JSON_PARAM);
		String gfrImei = (String) request.get(GFR_IMEI_JSON_PARAM);
		if (securedObjectType == null || securedObjectGuid == null || gfrImei == null) {
			return PARAMS_ERROR;
		}
		GroupFR gfr = gfrServlet.getGfrByImei(gfrImei);
		if (gfr == null) {
			// On a fresh instance answer is still null, so an unknown IMEI yields null.
			return answer == null ? null : answer.toString();
		}
		if (!gfr.getLinkedObjects().containsKey(securedObjectGuid)) {
			return answer == null ? null : answer.toString();
		}
		try {
			// If GetObject throws, the catch below leaves answer as it was before this call, which
			// is null on a fresh instance.
			securedObject = core.GetObject(securedObjectType, securedObjectGuid);
			answer = new JSONObject();

			// Global zone and global camera requests describe only the object itself. Every other
			// type is treated as a container whose partitions, camera groups and zone states are
			// listed.
			if (securedObjectType.equals("GLOBAL_ZONE_STATE")) {
				answer.put(GLOBAL_ZONE_JSON_PARAM, getGlobalZone(gfr.getLinkedObjData().getZonesStateGUIDList()));
			} else if(securedObjectType.equals("GLOBAL_CAMERA")){
				answer.put(GLOBAL_CAMERA_JSON_PARAM, getGlobalCameras(gfr.getLinkedObjData().getCamerasGUIDList()));
			} else {
				answer.put(PARTITIONS_JSON_PARAM, getPartitions(gfr.getLinkedObjData()));
				answer.put(CAMERAS_JSON_PARAM, getCameras(gfr.getLinkedObjData().getCamerasGUIDList()));
				answer.put(ZONE_STATES_JSON_PARAM, getZoneStates(gfr.getLinkedObjData().getZonesStateGUIDList()));
				// stateDescriptionsJs is already filled at this point, because the three builders
				// above run before this put.
				answer.put(STATE_DESCRIPTIONS_JSON_PARAM, stateDescriptionsJs);
			}
			// Must come after the builders: they are what fill the states map that this method
			// copies into answer.
			addStatesDescriptions();
		} catch (HresultNotNullException exc) {
			exc.printStackTrace();
		}

		return answer == null ? null : answer.toString();
	}
	
	private void addStatesDescriptions() {
		// Writes one top-level key per type that had at least one described state, for example
		// relay_states_descriptions when a RELAY was read.
		Set<Entry<String, JSONObject>> entries = states.entrySet();
		for (Entry<String, JSONObject> entry : entries) {
			String jsParam = getDescriptionJsParam(entry.getKey());
			if (jsParam != null) {
				answer.put(jsParam, entry.getValue());
			}
		}
	}
	
	/**
	 * Maps each of the nine object types passed to addDescriptions to its answer key. Any other
	 * type, or null, gives null and is then left out of the answer.
	 */
	private String getDescriptionJsParam(String type) {
		if (type == null) {
			return null;
		}
		if (type.equals("PARTITION")) {
			return PARTITION_STATES_DESCRIPTIONS_JSON_PARAM;
		}
		if (type.equals("RELAY")) {
			return RELAY_STATES_DESCRIPTIONS_JSON_PARAM;
		}
		if (type.equals("ZONE_OPS")) {
			return ZONE_OPS_STATES_DESCRIPTIONS_JSON_PARAM;
		}
		if (type.equals("CAMERA")) {
			return CAMERA_STATES_DESCRIPTIONS_JSON_PARAM;
		}
		if (type.equals("CAMERAS")) {
			return CAMERAS_STATES_DESCRIPTIONS_JSON_PARAM;
		}
		if (type.equals("ZONE_STATES")) {
			return ZONE_STATES_STATES_DESCRIPTION_JSON_PARAM;
		}
		if (type.equals("ZONE_STATE")) {
			return ZONE_STATE_STATES_DESCRIPTIONS_JSON_PARAM;
		}
		if (type.equals("GLOBAL_ZONE_STATE")) {
			return GLOBAL_ZONE_STATE_STATES_DESCRIPTIONS_JSON_PARAM;
		}
		if (type.equals("GLOBAL_CAMERA")) {
			return GLOBAL_CAMERA_STATES_DESCRIPTIONS_JSON_PARAM;
		}
		return null;
	}

	/**
	 * Reads the secured object itself, not its children. object_fault is set to true when the
	 * GFR's zone states fault list holds it.
	 */
	private JSONObject getGlobalZone(List<String> faultZoneStatesList) {
		// A failing core call is caught below, so the caller gets whatever keys were put before
		// the failure instead of an exception.
		JSONObject gZoneJs = new JSONObject();
		try {
			String name = securedObject.GetName();
			gZoneJs.put(GLOBAL_ZONE_NAME_JSON_PARAM, name);
			int number = securedObject.GetParamInt("number");
			gZoneJs.put(GLOBAL_ZONE_NUMBER_JSON_PARAM, number);
			AegisStates states = securedObject.GetStates();
			JSONArray statesJs = states.json();
			gZoneJs.put(GLOBAL_ZONE_STATES_JSON_PARAM, statesJs);
			// The alarm decision belongs to GfrServlet; this method only stores the boolean it
			// returns.
			boolean isNeedAlarm = gfrServlet.isNeedAlarm(states);
			gZoneJs.put(GLOBAL_ZONE_IS_NEED_ALARM_JSON_PARAM, isNeedAlarm);
			addDescriptions("GLOBAL_ZONE_STATE", statesJs);
			// The list passed in is the GFR's zone-state GUID list, so the secured object's own
			// GUID is looked up in it.
			if (faultZoneStatesList.contains(securedObject.GetGUID())) {
				gZoneJs.put(OBJECT_FAULT_JSON_PARAM, true);
			}
		} catch (HresultNotNullException e) {
			e.printStackTrace();
		}
		return gZoneJs;
	}
	
	/**
	 * Same steps as getGlobalZone, with global_camera keys and the GFR's camera GUID list.
	 */
	private JSONObject getGlobalCameras(List<String> faultCamerasList) {
		JSONObject gCameras = new JSONObject();
		try {
			String name = securedObject.GetName();
			gCameras.put(GLOBAL_CAMERA_NAME_JSON_PARAM, name);
			int number = securedObject.GetParamInt("number");
			gCameras.put(GLOBAL_CAMERA_NUMBER_JSON_PARAM, number);
			AegisStates states = securedObject.GetStates();
			JSONArray statesJs = states.json();
			gCameras.put(GLOBAL_CAMERA_STATES_JSON_PARAM, statesJs);
			@SuppressWarnings("unused")
			boolean isNeedAlarm = gfrServlet.isNeedAlarm(states);
			addDescriptions("GLOBAL_CAMERA", statesJs);
			if (faultCamerasList.contains(securedObject.GetGUID())) {
				gCameras.put(OBJECT_FAULT_JSON_PARAM, true);
			}
		} catch (HresultNotNullException e) {
			e.printStackTrace();
		}
		return gCameras;
	}

	/**
	 * Walks the PARTITION children with the collection cursor. Each partition gets its zone-ops,
	 * relay and camera lists, each checked against its own GUID list from linkedData.
	 */
	private JSONArray getPartitions(GfrLinkingObjectData linkedData) throws HresultNotNullException {
		JSONArray partitionsJs = new JSONArray();
		// GetChildObjects can throw out of this method, and getObjectStates catches it; errors on
		// a single partition are caught inside the loop.
		AegisObjectsCollection partitions = securedObject.GetChildObjects("PARTITION");
		// getEof() returns -1 once the cursor has passed the last item; an empty collection skips
		// the loop entirely.
		while (partitions.getEof() != -1) {
			AegisCoreObject partition;
			try {
				partition = partitions.GetItem();
				JSONObject partitionJs = new JSONObject();
				partitionJs.put(PARTITION_NAME_JSON_PARAM, partition.GetName());
				int partitionNumber = partition.GetParamInt("number");
				partitionJs.put(PARTITION_NUMBER_JSON_PARAM, partitionNumber);
				JSONArray partitionStatesJs = partition.GetStates().json();
				partitionJs.put(PARTITION_STATES_JSON_PARAM, partitionStatesJs);
				addDescriptions("PARTITION", partitionStatesJs);
				JSONArray zonesOpsJs = getZonesOps(partition, linkedData.getZonesOpsGUIDList());
				partitionJs.put(PARTITION_ZONES_JSON_PARAM, zonesOpsJs);
				JSONArray relaysJs = getRelays(partition, linkedData.getRelaysGUIDList());
				partitionJs.put(PARTITION_RELAYS_JSON_PARAM, relaysJs);
				JSONArray camerasJs = getCameras(partition, linkedData.getCamerasGUIDList());
				partitionJs.put(PARTITION_CAMERAS_JSON_PARAM, camerasJs);
				
				partitionsJs.add(partitionJs);
			} catch (HresultNotNullException exc) {
				exc.printStackTrace();
			}
			// Kept outside the try so that a failing item still moves the cursor on; if it sat
			// inside the try, an item that keeps failing would repeat forever.
			partitions.moveNext();
		}
		return partitionsJs;
	}
	
	/**
	 * Lists the secured object's CAMERAS groups. Each group holds its own states plus the array of
	 * its CAMERA children, and both are checked against the same camera GUID list.
	 */
	private JSONArray getCameras(List<String> faultCamerasList) throws HresultNotNullException {
		JSONArray camerasJs = new JSONArray();
		AegisObjectsCollection camerasObjCollection = securedObject.GetChildObjects("CAMERAS");
		while (camerasObjCollection.getEof() != -1) {
			AegisCoreObject camerasObj;
			try {
				camerasObj = camerasObjCollection.GetItem();
				JSONObject camerasObjJs = new JSONObject();
				camerasObjJs.put(CAMERAS_NAME_JSON_PARAM, camerasObj.GetName());
				JSONArray camerasObjStatesJs = camerasObj.GetStates().json();
				camerasObjJs.put(CAMERAS_STATES_JSON_PARAM, camerasObjStatesJs);
				addDescriptions("CAMERAS", camerasObjStatesJs);
				// Calls the AegisCoreObject overload, which reads this group's CAMERA children.
				JSONArray camerasListJs = getCameras(camerasObj, faultCamerasList);
				camerasObjJs.put(CAMERAS_CAMERALIST_JSON_PARAM, camerasListJs);
				if (faultCamerasList.contains(camerasObj.GetGUID())) {
					camerasObjJs.put(OBJECT_FAULT_JSON_PARAM, true);
				}
				camerasJs.add(camerasObjJs);
			} catch (HresultNotNullException exc) {
				exc.printStackTrace();
			}
			camerasObjCollection.moveNext();
		}
		return camerasJs;
	}
	
	/**
	 * Uses if, not while, so only the first ZONE_STATES child is read, and the result is one
	 * object rather than an array. With no such child it stays empty.
	 */
	private JSONObject getZoneStates(List<String> faultZoneStatesList) throws HresultNotNullException {
		JSONObject zoneStatesJs = new JSONObject();
		AegisObjectsCollection zoneStatesCollection = securedObject.GetChildObjects("ZONE_STATES");
		if (zoneStatesCollection.getEof() != -1) {
			AegisCoreObject zoneStatesObj;
			try {
				zoneStatesObj = zoneStatesCollection.GetItem();
				zoneStatesJs.put(ZONE_STATES_NAME_JSON_PARAM, zoneStatesObj.GetName());
				JSONArray zoneStatesObjStatesJs = zoneStatesObj.GetStates().json();
				zoneStatesJs.put(ZONE_STATES_STATES_JSON_PARAM, zoneStatesObjStatesJs);
				addDescriptions("ZONE_STATES", zoneStatesObjStatesJs);								
				if (faultZoneStatesList.contains(zoneStatesObj.GetGUID())) {
					zoneStatesJs.put(OBJECT_FAULT_JSON_PARAM, true);
				}
				// Passes the ZONE_STATES object itself, so the nested array lists its ZONE_STATE
				// children.
				zoneStatesJs.put(ZONE_STATES_ZONESTATELIST_JSON_PARAM, getZoneStates(zoneStatesObj, faultZoneStatesList));
			} catch (HresultNotNullException exc) {
				exc.printStackTrace();
			}
		}
		return zoneStatesJs;
	}

	/**
	 * One entry per ZONE_OPS child of the partition, with name, number, states, the alarm flag and
	 * the fault marker when its GUID is in faultZoneOpsGuids.
	 */
	private JSONArray getZonesOps(AegisCoreObject partition, List<String> faultZoneOpsGuids) throws HresultNotNullException {
		JSONArray zonesOpsJs = new JSONArray();
		AegisObjectsCollection zonesOps = partition.GetChildObjects("ZONE_OPS");
		while (zonesOps.getEof() != -1) {
			AegisCoreObject zoneOps;
			try {
				zoneOps = zonesOps.GetItem();
				JSONObject zoneOpsJs = new JSONObject();
				
				// The GUID is read before anything is put, so if GetGUID fails the whole zone is
				// skipped.
				String guid = zoneOps.GetGUID();
				
				zoneOpsJs.put(ZONE_OPS_NAME_JSON_PARAM, zoneOps.GetName());
				zoneOpsJs.put(ZONE_OPS_NUMBER_JSON_PARAM, zoneOps.GetParamInt("number"));
				AegisStates zoneStates = zoneOps.GetStates();
				JSONArray zoneStatesJs = zoneStates.json();
				zoneOpsJs.put(ZONE_OPS_STATES_JSON_PARAM, zoneStatesJs);
				addDescriptions("ZONE_OPS", zoneStatesJs);
				boolean isNeedAlarm = gfrServlet.isNeedAlarm(zoneStates);
				zoneOpsJs.put(ZONE_OPS_IS_NEED_ALARM_JSON_PARAM, isNeedAlarm);
				if (faultZoneOpsGuids.contains(guid)) {
					zoneOpsJs.put(OBJECT_FAULT_JSON_PARAM, true);
				}
				
				zonesOpsJs.add(zoneOpsJs);
			} catch (HresultNotNullException exc) {
				exc.printStackTrace();
			}
			zonesOps.moveNext();
		}
		return zonesOpsJs;
	}
	
	/**
	 * Builds relay entries the same way as zone ops. Here descriptions are added only after the
	 * entry is appended, so a relay that fails partway adds none.
	 */
	private JSONArray getRelays(AegisCoreObject partition, List<String> faultRelaysList) throws HresultNotNullException {
		JSONArray relaysJs = new JSONArray();
		AegisObjectsCollection relays = partition.GetChildObjects("RELAY");
		while (relays.getEof() != -1) {
			AegisCoreObject relay;
			try {
				relay = relays.GetItem();
				JSONObject relayJs = new JSONObject();
				
				relayJs.put(RELAY_NAME_JSON_PARAM, relay.GetName());
				relayJs.put(RELAY_NUMBER_JSON_PARAM, relay.GetParamInt("number"));
				AegisStates relayStates = relay.GetStates();
				JSONArray relayStatesJs = relayStates.json();
				relayJs.put(RELAY_STATES_JSON_PARAM, relayStatesJs);
				boolean isNeedAlarm = gfrServlet.isNeedAlarm(relayStates);
				relayJs.put(RELAY_IS_NEED_ALARM_JSON_PARAM, isNeedAlarm);
				if (faultRelaysList.contains(relay.GetGUID())) {
					relayJs.put(OBJECT_FAULT_JSON_PARAM, true);
				}
				
				relaysJs.add(relayJs);
				addDescriptions("RELAY", relayStatesJs);
			} catch (HresultNotNullException exc) {
				exc.printStackTrace();
			}
			relays.moveNext();
		}
		return relaysJs;
	}
	
	/**
	 * Reads the CAMERA children of any parent object, either a partition or a CAMERAS group, and
	 * hands them to the collection overload.
	 */
	private JSONArray getCameras(AegisCoreObject aegisObj, List<String> faultCameraList) throws HresultNotNullException {
		AegisObjectsCollection cameraObjCollection = aegisObj.GetChildObjects("CAMERA");
		return getCameras(cameraObjCollection, faultCameraList);
	}
	
	/**
	 * Uses up the given cursor; once it reaches the end, getEof() returns -1, so calling this
	 * again with the same collection returns an empty array.
	 */
	private JSONArray getCameras(AegisObjectsCollection cameraObjCollection, List<String> faultCameraList) throws HresultNotNullException {
		JSONArray camerasJs = new JSONArray();
		while (cameraObjCollection.getEof() != -1) {
			AegisCoreObject camera;
			try {
				camera = cameraObjCollection.GetItem();
				JSONObject cameraJs = new JSONObject();
				
				cameraJs.put(CAMERA_NAME_JSON_PARAM, camera.GetName());
				cameraJs.put(CAMERA_NUMBER_JSON_PARAM, camera.GetParamInt("number"));
				AegisStates cameraStates =  camera.GetStates();
				JSONArray cameraStatesJs = cameraStates.json();
				cameraJs.put(CAMERA_STATES_JSON_PARAM, cameraStatesJs);
				boolean isNeedAlarm = gfrServlet.isNeedAlarm(cameraStates);
				cameraJs.put(CAMERA_IS_NEED_ALARM_JSON_PARAM, isNeedAlarm);
				if (faultCameraList.contains(camera.GetGUID())) {
					cameraJs.put(OBJECT_FAULT_JSON_PARAM, true);
				}
				
				camerasJs.add(cameraJs);
				addDescriptions("CAMERA", cameraStatesJs);
			} catch (HresultNotNullException exc) {
				exc.printStackTrace();
			}
			cameraObjCollection.moveNext();
		}
		return camerasJs;
	}
	
	/**
	 * Reads the ZONE_STATE children of a ZONE_STATES object and hands them to the collection
	 * overload.
	 */
	private JSONArray getZoneStates(AegisCoreObject aegisObj, List<String> faultZoneStatesList) throws HresultNotNullException {
		AegisObjectsCollection zoneStatesCollection = aegisObj.GetChildObjects("ZONE_STATE");
		return getZoneStates(zoneStatesCollection, faultZoneStatesList);
	}
	
	/**
	 * Same per-item layout as getZonesOps: name, number, states, the alarm flag and the fault
	 * marker; the states are passed to addDescriptions under "ZONE_STATE".
	 */
	private JSONArray getZoneStates(AegisObjectsCollection zoneStatesCollection, List<String> faultZoneStatesList) throws HresultNotNullException {
		JSONArray zoneStatesJs = new JSONArray();
		while (zoneStatesCollection.getEof() != -1) {
			AegisCoreObject zoneState;
			try {
				zoneState = zoneStatesCollection.GetItem();
				JSONObject zoneStateJs = new JSONObject();
				
				zoneStateJs.put(ZONE_STATE_NAME_JSON_PARAM, zoneState.GetName());
				zoneStateJs.put(ZONE_STATE_NUMBER_JSON_PARAM, zoneState.GetParamInt("number"));
				AegisStates zoneStateStates = zoneState.GetStates();
				JSONArray zoneStateStatesJs = zoneStateStates.json();
				zoneStateJs.put(ZONE_STATE_STATES_JSON_PARAM, zoneStateStatesJs);
				addDescriptions("ZONE_STATE", zoneStateStatesJs);
				boolean isNeedAlarm = gfrServlet.isNeedAlarm(zoneStateStates);
				zoneStateJs.put(ZONE_STATE_IS_NEED_ALARM_JSON_PARAM, isNeedAlarm);
				
				if (faultZoneStatesList.contains(zoneState.GetGUID())) {
					zoneStateJs.put(OBJECT_FAULT_JSON_PARAM, true);
				}
				
				zoneStatesJs.add(zoneStateJs);
			} catch (HresultNotNullException exc) {
				exc.printStackTrace();
			}
			zoneStatesCollection.moveNext();
		}
		return zoneStatesJs;
	}
	
	/**
	 * Treats position i of statesJs as the state value of state group i for this type. For
	 * example, with 3 groups and statesJs [0, 2, 1], groups 0, 1 and 2 are described with states
	 * 0, 2 and 1.
	 */
	private void addDescriptions(String type, JSONArray statesJs) {
		int maxCount = 0;
		AegisStatesGroups stateGroups = null;
		try {
			// If either call fails, the error is logged and maxCount stays 0, so the loop below
			// does nothing and no descriptions are added for this call.
			stateGroups = core.GetStatesGroups(type);
			maxCount = stateGroups.GetMaxCount();
		} catch (HresultNotNullException exc) {
			log.error(exc.getLocalizedMessage(), exc);
		}
		
		for (int groupId = 0; groupId < maxCount; groupId++) {
			StateGroup stateGroup = null;
			if (stateGroups != null) {
				try {
					String groupName = stateGroups.GetName(groupId);
					int groupPriority = stateGroups.GetPriority(groupId);
					stateGroup = new StateGroup(groupId, groupName, groupPriority);
					// The element is cast to Integer, so the states array must hold Integer
					// values.
					int state = (Integer) statesJs.get(groupId);
					// The core takes the state value as a char, so the int is narrowed before the
					// call.
					String stateDescription = core.GetStateDescription(type, groupId, (char) state);
					State stateObj = new State(stateGroup, state, stateDescription);
					putStateDescription(type, stateObj);
				} catch (HresultNotNullException e) {/*NOP*/}
			}
		}
	}
	
	/**
	 * Creates the per-type JSONObject in states on first use. Keys repeat for each object of the
	 * same type, so a later put for the same key replaces the earlier value.
	 */
	private void putStateDescription(String type, State state) {
		if (type == null || state == null) {
			return;
		}
		JSONObject descriptions = null;
		if (states.containsKey(type)) {
			descriptions = states.get(type);
		} else {
			descriptions = new JSONObject();
			states.put(type, descriptions);
		}
		StateGroup stateGroup = state.getStateGroup();
		if (stateGroup != null) {
			JSONObject stateGroupJs = getStateGroupJs(stateGroup);
			// Each state group is stored once under its own integration key as a {name, priority}
			// object, next to the state's name under the state's key.
			descriptions.put(stateGroup.getIntegrationKey(), stateGroupJs);
			descriptions.put(state.getIntegrationKey(), state.getName());
			// Both flags are true in the code shown, so every described state is also copied into
			// the flat stateDescriptionsJs map.
			if (IS_MOBILE_COMPATIBILITY_ON && isCompatibilityUsing) {
				stateDescriptionsJs.put(state.getIntegrationKey(), state.getName());
			}
		}
	}
	
	/**
	 * Builds the {name, priority} pair that putStateDescription stores under the group's
	 * integration key.
	 */
	private JSONObject getStateGroupJs(StateGroup stateGroup) {
		String name = stateGroup.getName();
		int priority = stateGroup.getPriority();
		JSONObject stateGroupJs = new JSONObject();
		stateGroupJs.put(STATE_GROUP_NAME_JSON_PARAM, name);
		stateGroupJs.put(STATE_GROUP_PRIORITY_JSON_PARAM, priority);
		return stateGroupJs;
	}
	
	/**
	 * Declared at the end of the class, but it is a static compile-time constant, so
	 * putStateDescription can read it no matter where the declaration sits.
	 */
	private static final boolean IS_MOBILE_COMPATIBILITY_ON = true;
	
}
