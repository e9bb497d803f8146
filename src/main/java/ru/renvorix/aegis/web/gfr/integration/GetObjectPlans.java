package ru.renvorix.aegis.web.gfr.integration;

import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.renvorix.aegis.JNICoreWrap.AegisConstants;
import ru.renvorix.aegis.web.gfr.AlarmPlaces;
import ru.renvorix.aegis.web.gfr.GfrSecuredObject;
import ru.renvorix.aegis.web.gfr.GfrServlet;
import ru.renvorix.aegis.web.gfr.GroupFR;
import ru.renvorix.aegis.web.gfr.PlanImage;
import ru.renvorix.aegis.web.util.GfrLogMessages;

/**
 * Формирует для гфр список планов объекта охраны (методы execute, execute2)
 *
 */
public class GetObjectPlans {
    /**
     * The response is a JSON array of plans. It stays empty when the gfr, the guid or the plan
     * list is not found.
     */
    private static final Logger log = LoggerFactory.getLogger(GetObjectPlans.class);	
	
	private JSONObject params;
	private GfrServlet gfrServlet;
	
	/**
	 * This is overwritten on every call, and one call applies it to all plans of the object.
	 */
	private int[] dimensions;

	// наименование параметров в ответе к клиенту
    private static final String PLAN_NAME_JSPARAM = "plan_name";
    private static final String IMAGE_NAME_JSPARAM = "image_name";
    private static final String IMAGE_SRC_JSPARAM = "image_src";
    private static final String ALARM_PLACES_JSPARAM = "alarm_places";	
	
	
	public GetObjectPlans(JSONObject params, GfrServlet gfrServlet) {
		this.params=params;
		this.gfrServlet = gfrServlet;
	}
	
	/**
	 * Возвращает json-массив планов объекта охраны, каждый элемент которого содержит
	 * plan_name, image_name, image_src и alarm_places.
	 * 
	 * @return json-массив в виде строки (пустой, если гфр или объект охраны не найдены)
	 */
	public String execute() {
    	JSONArray answer = new JSONArray();
    	
    	String gfrImei = (String)params.get("imei");
    	// An unknown imei gives an empty array rather than an error.
    	GroupFR gfr = gfrServlet.getGfrByImei(gfrImei);
    	if (gfr != null) {
    		String securedObjectGuid = (String)params.get("guid");
    		Map<String, GfrSecuredObject> linkedObjects = gfr.getLinkedObjects();
    		// получить объект охраны, привязанный к данному гфр (вернее, по guid объекта охраны)
    		if (linkedObjects.containsKey(securedObjectGuid)) {
        		GfrSecuredObject securedObject = linkedObjects.get(securedObjectGuid);
        		
        		// список для всех планов здания 
        		List<PlanImage> plans = securedObject.getPlanImages();
        		if (plans != null) {
	        		// если версия клиентской программы определилась, 
	        		// то при формировании изображения, предназначенного клиенту, его следует уменьшить до размеров окна клиента
	        		dimensions = getDimensions();
	        		// сжать все изображения и запихать их в ответ в виде json-массива (список передается в виде массива, поэтому и отвечаем аналогично)
	        		for (PlanImage planImage : plans) {
	        			// Without valid dimensions the image is sent uncompressed, and the legacy
	        			// message is logged once per plan.
	        			boolean isLegacyClientVersion = dimensions == null;
	        			// под версией gfr, которая останавливается на данном решении, имеется в виду версия, которая не умеет дергать фкз-страницу
	        			// вместе с размерами окна клиентской части
	        			if (isLegacyClientVersion) {
	        				log.info(GfrLogMessages.getClientVersionLegacyMessage(gfr.getName()));
	        			}				    		        			
	        			else {
	        				// Width comes first and height second, in the order getDimensions
	        				// fills the array.
	        				planImage.compressImage(dimensions[0], dimensions[1]);
	        			}
	        		    JSONObject planJs = getPlanAndAlarmPlaces(planImage, securedObject);
	        		    // добавить требуемые параметры
	        		    answer.add(planJs);        		
	        		}        			
        		}
    		}
    	}
    	return answer.toString();		
	}
	
	/**
	 * Формирует тот же ответ к гфр, что и execute.
	 * 
	 * @return json-массив в виде строки (пустой, если гфр или объект охраны не найдены)
	 */
	public String execute2() {
    	// It follows the same steps as execute and gives the same result for the same params.
    	JSONArray answer = new JSONArray();
    	
    	String gfrImei = (String)params.get("imei");
    	GroupFR gfr = gfrServlet.getGfrByImei(gfrImei);
    	// TODO нужно ли переадресовать запрос из-за того, что с данной ОС связан другой гфр? см. API
    	if (gfr != null) {
    		String securedObjectGuid = (String)params.get("guid");
    		Map<String, GfrSecuredObject> linkedObjects = gfr.getLinkedObjects();
    		// получить объект охраны, привязанный к данному гфр (вернее, по guid объекта охраны)
    		if (linkedObjects.containsKey(securedObjectGuid)) {
        		GfrSecuredObject securedObject = linkedObjects.get(securedObjectGuid);
        		
        		// список для всех планов здания 
        		List<PlanImage> plans = securedObject.getPlanImages();
        		if (plans != null) {
	        		// если версия клиентской программы определилась, 
	        		// то при формировании изображения, предназначенного клиенту, его следует уменьшить до размеров окна клиента
	        		dimensions = getDimensions();
	        		// сжать все изображения и запихать их в ответ в виде json-массива (список передается в виде массива, поэтому и отвечаем аналогично)
	        		for (PlanImage planImage : plans) {
	        			boolean isLegacyClientVersion = dimensions == null;
	        			// под версией gfr, которая останавливается на данном решении, имеется в виду версия, которая не умеет дергать фкз-страницу
	        			// вместе с размерами окна клиентской части
	        			if (isLegacyClientVersion) {
	        				log.info(GfrLogMessages.getClientVersionLegacyMessage(gfr.getName()));
	        			}				    		        			
	        			else {
	        				planImage.compressImage(dimensions[0], dimensions[1]);
	        			}
	        		    JSONObject planJs = getPlanAndAlarmPlaces(planImage, securedObject);
	        		    // добавить требуемые параметры
	        		    answer.add(planJs);        		
	        		}        			
        		}
    		}
    	}
    	return answer.toString();		

	}
	

	/**
	 * 
	 * @return массив из двух ячеек, в котором сначала идет ширина, потом высота, или null, если размеры не заданы или некорректны
	 */
	private int[] getDimensions() {
		
		// Expects an object with string fields, e.g. {"width":"800","height":"600"} gives [800,
		// 600].
		int[] width_height = null;
    	Object dimensions = params.get("dimensions");
    	if (dimensions != null) {
	    	try {
				JSONObject dimensionsJs = (JSONObject) dimensions;
				int width = Integer.parseInt( (String)dimensionsJs.get("width") );
				int height = Integer.parseInt( (String)dimensionsJs.get("height") );
				// Zero or a negative value in either field gives null, so no compression happens.
				if (width > 0 && height > 0) {
					width_height = new int[2];
					width_height[0] = width;
					width_height[1] = height;
				}
			} catch(NumberFormatException exc) {
				log.error(exc.getLocalizedMessage(), exc);
				width_height = null;
			}
    	}
		return width_height;		
	}
	
	
	/**
	 * Alarm places are built per plan image, so each plan carries only its own places.
	 */
	private JSONObject getPlanAndAlarmPlaces(PlanImage planImage, GfrSecuredObject objectForGuard) {
	    JSONObject planJs = new JSONObject();  
	    // добавить требуемые параметры
	    planJs.put(PLAN_NAME_JSPARAM, planImage.getPlanName());
	    planJs.put(IMAGE_NAME_JSPARAM, planImage.getImageName());
	    // For image guid "abc" and format "PNG" the source is "/images/IMAGE/abc/background.png".
	    planJs.put(IMAGE_SRC_JSPARAM, getImageSrc(planImage));
	    
	    // места тревог
	    AlarmPlaces alarmPlaces = new AlarmPlaces(gfrServlet, planImage);
	    
	    planJs.put(ALARM_PLACES_JSPARAM, alarmPlaces.getAlarmPlacesJsArray());
		return planJs;
	}
	
	/**
	 * Формирует путь к background-изображению плана вида
	 * <code>/images/IMAGE/&lt;guid изображения&gt;/background.&lt;формат&gt;</code>
	 * (формат в нижнем регистре, опускается, если не задан).
	 * 
	 * @param planImage
	 * @return путь к изображению или null, если planImage не задан
	 */
	private String getImageSrc(PlanImage planImage) {
		StringBuffer src = null;
		if (planImage != null) {
			src = new StringBuffer("/images/");
			src.append(AegisConstants.IMAGE_TYPE);
			src.append("/");
			src.append(planImage.getImageGuid());
			src.append("/");
			src.append(AegisConstants.IMAGE_PARAM_BACKGROUND);
			src.append(".");
			String imageFormat = planImage.getImageFormat();
			// The format is lowercased, so "JPG" and "jpg" give the same path.
			if (imageFormat != null) {
				src.append(imageFormat.toLowerCase());
			}
		}
		return src != null ? src.toString() : null;
	}
    
    
}
