/*
 * Builds a JSON array of alarm points for one plan image. The constructor resolves the plan's
 * secured object in the core once. For each of four child types it walks the object's children and
 * asks GfrServlet whether their states need an alarm. For each child that does, it reads the
 * FLOORS parameters and keeps only floors whose image matches the plan guid. Each kept point's x
 * and y are rescaled when the image is scaled. With no secured object the result is an empty
 * array.
 */
package ru.renvorix.aegis.web.gfr;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.renvorix.aegis.JNICoreWrap.AegisCore;
import ru.renvorix.aegis.JNICoreWrap.AegisCoreObject;
import ru.renvorix.aegis.JNICoreWrap.AegisObjectsCollection;
import ru.renvorix.aegis.JNICoreWrap.AegisParams;
import ru.renvorix.aegis.JNICoreWrap.AegisParamsCollection;
import ru.renvorix.aegis.JNICoreWrap.AegisStates;
import ru.renvorix.aegis.JNICoreWrap.HresultNotNullException;
import ru.renvorix.aegis.web.CoreInstance;

public class AlarmPlaces {
	private static final Logger log = LoggerFactory.getLogger(AlarmPlaces.class);
	
	/**
	 * Copied from CoreInstance when the class loads, so a later reloadCore does not reach this
	 * field.
	 */
	private static AegisCore core = CoreInstance.getCore();
	
	private GfrServlet gfrServlet;
	
	private PlanImage planImage;
	private AegisCoreObject securedObject;
	
	public AlarmPlaces(GfrServlet gfrServlet, PlanImage planImage) {
		this.gfrServlet = gfrServlet;
		this.planImage = planImage;
		// Resolved once here; every later per-type lookup returns null while this stays null.
		this.securedObject = getSecuredObject();
	}
	
	/**
	 * Returns null when the plan has no secured object or when the core lookup throws, in which
	 * case the error is logged.
	 */
	private AegisCoreObject getSecuredObject() {
		GfrSecuredObject securedObject = planImage.getSecuredObject();
		AegisCoreObject securedObjectAegisObj = null;
		if (securedObject != null) {
		try {
			securedObjectAegisObj = core.GetObject(securedObject.getType(), securedObject.getGuid());
		} catch (HresultNotNullException exc) {
			log.error(exc.getLocalizedMessage(), exc);
		}
		}
		return securedObjectAegisObj;
	}
	
	
	/**
	 * Types are appended in the order ZONE_OPS, RELAY, CAMERA, ZONE_STATE; a type that yields null
	 * adds nothing, so the result may be empty but is never null.
	 */
	public JSONArray getAlarmPlacesJsArray() {
		JSONArray alarmPlacesJs = new JSONArray();
		
		addAlarmPlaces(alarmPlacesJs, getAlarmPlacesByType("ZONE_OPS"));
		addAlarmPlaces(alarmPlacesJs, getAlarmPlacesByType("RELAY"));
		addAlarmPlaces(alarmPlacesJs, getAlarmPlacesByType("CAMERA"));
		addAlarmPlaces(alarmPlacesJs, getAlarmPlacesByType("ZONE_STATE"));
				
		return alarmPlacesJs;
	}
	
	private void addAlarmPlaces(JSONArray targetArrayJs, JSONArray addedArrayJs) {
		if (addedArrayJs != null) {
			targetArrayJs.addAll(addedArrayJs);
		}
	}
	
	/**
	 * Returns null when there is no secured object or the child lookup throws; addAlarmPlaces
	 * skips a null result.
	 */
	private JSONArray getAlarmPlacesByType(String type) {
		JSONArray alarmPlacesJs = null;
		if (securedObject == null) {
			return alarmPlacesJs;
		}
		
		try {
			AegisObjectsCollection alarmPlaces = securedObject.GetAllChildObjects(type);
			alarmPlacesJs = getAlarmPlacesJs(alarmPlaces);
		} catch (HresultNotNullException exc) {
			exc.printStackTrace();
		}
		return alarmPlacesJs;
	}
	
	/**
	 * Cursor walk over the children: each item is handled in its own try, and moveNext sits after
	 * it, so one failing item is skipped without ending the loop. A failure in getEof or moveNext
	 * ends the walk and returns the points collected so far.
	 */
	private JSONArray getAlarmPlacesJs(AegisObjectsCollection alarmPlaces) {
		JSONArray alarmPlacesJs = new JSONArray();
		
		try {
			while (alarmPlaces.getEof() != -1) {
				try {
					AegisCoreObject alarmZoneObject = alarmPlaces.GetItem(); 
					AegisStates alarmZoneStates = alarmZoneObject.GetStates();
					
					boolean isNeedAlarm = gfrServlet.isNeedAlarm(alarmZoneStates);
					if (isNeedAlarm) {
						AegisParamsCollection floors = alarmZoneObject.GetAdditionalParams("FLOORS");
						// The floor cursor follows the same pattern, and Next is called outside
						// the inner try so a failing floor still advances.
						while (floors.Eof() != -1) {
							try {
								AegisParams floor = floors.GetItem();
								final String floorImageValue = "image";
								String planGuid = planImage.getPlanGuid();
								// A null plan guid matches no floor, so no points are added for
								// it.
								if (planGuid != null && planGuid.equals(floor.GetParamString(floorImageValue))) {
									double[] coordinates = getCoordinates(floor);
									alarmPlacesJs.add(getAlarmPlaceJs(coordinates));
								}
							} catch (HresultNotNullException exc) {
								exc.printStackTrace();
							}
							floors.Next();
						}
					}
				} catch (HresultNotNullException exc) {
					exc.printStackTrace();
				}
				alarmPlaces.moveNext();
			}
		} catch (HresultNotNullException exc) {
			exc.printStackTrace();
		}
		
		return alarmPlacesJs;
	}
	
	/**
	 * Returns null for a null floor; if reading x or y throws, the error is logged and the array
	 * is returned with any unread entry left at 0.
	 */
	private double[] getCoordinates(AegisParams floor) {
		double[] coordinates = null;
		if (floor != null) {
			
			try {
				coordinates = new double[2];
				coordinates[0] = floor.GetParamDouble("x");
				coordinates[1] = floor.GetParamDouble("y");
				
				if (planImage.isScaled()) {
					int[] scaledDimensions = planImage.getDimensions();
					int[] originalDimensions = planImage.getOriginalDimensions();
					
					// The casts keep the ratio fractional. Example: scaled 800x600, original
					// 1600x1200 gives kx = ky = 0.5, so point (1000, 300) becomes (500, 150); with
					// int division 800/1600 would be 0.
					double kx = (double) scaledDimensions[0] / (double) originalDimensions[0];
					coordinates[0] *= kx;
					
					double ky = (double) scaledDimensions[1] / (double) originalDimensions[1];
					coordinates[1] *= ky;
				}
			} catch (HresultNotNullException exc) {
				log.error(exc.getLocalizedMessage(), exc);
			}
		}
		
		return coordinates;
	}
	
	@SuppressWarnings("unchecked")
	private JSONObject getAlarmPlaceJs(double[] coordinates) {
		JSONObject alarmPlaceJs = new JSONObject();
		// Coordinates are stored as strings, so 500.0 becomes "500.0" in the JSON.
		alarmPlaceJs.put("x", String.valueOf(coordinates[0]));
		alarmPlaceJs.put("y", String.valueOf(coordinates[1]));
		return alarmPlaceJs;
	}

}
