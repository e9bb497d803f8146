/*
 * Serves mobile clients of GROUPFR objects over HTTP. A POST carries a JSON "params" form field,
 * whose "imei" is matched to a registered MOBILE device and its linked GroupFR, and is then
 * dispatched by path info to the keep-alive, object-list, message, info, state, plan and photo
 * handlers; a GET streams stored images. init builds in-memory lookups from the core: mobile GUID
 * to Mobile, IMEI to mobile GUID, Mobile to GroupFR and GFR GUID to GroupFR.
 * actionForMobileDeviceMessage, addMobileDeviceAndGfr and removeMobileDeviceAndGfr then update
 * these lookups. getCurrentObjectsRequest waits on the servlet's monitor, and the synchronized
 * sendMsgRequest wakes it with notifyAll.
 */
package ru.renvorix.aegis.web.gfr;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.logging.Level;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import ru.renvorix.aegis.JNICoreWrap.AegisConstants;
import ru.renvorix.aegis.JNICoreWrap.AegisCore;
import ru.renvorix.aegis.JNICoreWrap.AegisCoreObject;
import ru.renvorix.aegis.JNICoreWrap.AegisMsg;
import ru.renvorix.aegis.JNICoreWrap.AegisObjectsCollection;
import ru.renvorix.aegis.JNICoreWrap.AegisParams;
import ru.renvorix.aegis.JNICoreWrap.AegisParamsCollection;
import ru.renvorix.aegis.JNICoreWrap.AegisStates;
import ru.renvorix.aegis.JNICoreWrap.HresultNotNullException;
import ru.renvorix.aegis.web.CoreInstance;
import ru.renvorix.aegis.web.gfr.integration.GetObjectPlans;
import ru.renvorix.aegis.web.gfr.integration.ObjectStatesComposer;
import ru.renvorix.aegis.web.util.ConvertTools;
import ru.renvorix.aegis.web.util.GfrLogMessages;
import ru.renvorix.aegis.web.util.XbiUtils;

/**
 * One instance holds all per-device state in plain maps and sets; the synchronized handlers share
 * the instance monitor, which the long poll gives up while waiting.
 */
public class GfrServlet extends HttpServlet {

    private static final Logger log = LoggerFactory.getLogger(GfrServlet.class);

    private static final long serialVersionUID = 1693796812913635588L;
    public static final String VERSION = "1.60059";
    /**
     * Link state codes written into core link data by sendMsgRequest when a GFR reports arrival or
     * acceptance of an object.
     */
    protected static final int GFR_OBJ_LINK_STATE_ARRIVE = 2;
    protected static final int GFR_OBJ_LINK_STATE_ACCEPT = 4;
    /**
     * Read by the other classes in this package; nothing in this class uses it.
     */
    protected static final String IMEI_PARAM_NAME = "device_id";
    /**
     * Shared by every instance; all core reads, message sends and link updates in this class go
     * through it.
     */
    static AegisCore core = CoreInstance.getCore();
    /**
     * Built with this servlet as its argument; it does nothing until startListener hands it the
     * core.
     */
    private GfrAegisListener aegisListener = new GfrAegisListener(this);
    /**
     * Key in an incoming message's params object whose value, if present, is appended after the
     * GFR full name in the info text sent to the object.
     */
    private static final String MSG_MORE_INFO_PARAM = "-2";

    /**
     * Keyed by mobile GUID; filled in init from the MOBILE objects of this computer and changed by
     * actionForMobileDeviceMessage.
     */
    private Map<String, Mobile> mobilesMap;
    /**
     * Keyed by GFR GUID; each GroupFR here is also a value in mobileGfrMap under its Mobile.
     */
    private HashMap<String, GroupFR> gfrMap;

    /**
     * Keyed by the Mobile instance itself, so lookups only succeed with the same object that
     * mobilesMap holds for that GUID.
     */
    private Map<Mobile, GroupFR> mobileGfrMap;
    /**
     * Reverse index from IMEI to mobile GUID, used by connectClient and getGfrByImei to resolve
     * incoming requests.
     */
    private HashMap<String, String> mobileImeiMobileGuidMap;
    /**
     * IMEIs that reached connectClient without a registered mobile; sendUnknownImeisToAegis
     * reports them, and create or update events remove them.
     */
    private HashSet<String> unknownMobileImei = new HashSet<String>();
    /**
     * GFR GUIDs whose object set or messages changed since that GFR's last answered long poll; a
     * GUID here ends the wait in getCurrentObjectsRequest at once, and the answer removes it.
     */
    private HashSet<String> somethingChanged = new HashSet<String>();

    private Timer currentClientsTimer;

    /**
     * Defaults to 12 and is replaced by the int constructor.
     */
    private int clientsTimeoutSeconds = 12;

    // id of the latest getCurrentObjects request per GFR guid
    private volatile HashMap<String, Long> mCurrentRequestFromGfrId = new HashMap<>();

    /**
     * Runs its body once until destroy clears alreadyInitialized. Lookups are built from the core
     * before the client-watching task is started.
     */
    @Override
    public void init() throws ServletException {

        if (!alreadyInitialized) {
            // Set before any work, so a second call that comes in while the maps are being built
            // skips the whole body.
            alreadyInitialized = true;
            super.init();

            log.info(GfrLogMessages.gfrModuleVersion(VERSION));

            // Initializing maps which keep links between Mobiles and GFR
            // objects
            try {
                // Only MOBILE objects registered under this computer's name are loaded.
                String compName = core.getCompName();
                AegisObjectsCollection registrationDeviceCollection = core.getObjectsByCompName("MOBILE", compName);
                mobilesMap = getFilledMobileDeviceMap(registrationDeviceCollection);
                // Must run after mobilesMap is assigned, because it walks that map to build the
                // IMEI and GFR lookups.
                fillMobileAndGfrMaps(mobilesMap);
            } catch (HresultNotNullException e1) {
                // On a core failure the maps built so far are kept (mobilesMap may still be null),
                // and the watch task is still started.
                e1.printStackTrace();
            }

            // Launching task which watches clients
            new WatchClientsTask(this).run();

        }
    }

    /**
     * Walks the core collection until getEof returns -1 and records one Mobile per object, keyed
     * by GUID with its "imei" parameter. Returns an empty map for a null collection.
     */
    private Map<String, Mobile> getFilledMobileDeviceMap(AegisObjectsCollection mobileDeviceCollection) throws HresultNotNullException {

        Map<String, Mobile> mobilesMap = new HashMap<>();
        if (mobileDeviceCollection == null) {
            return mobilesMap;
        }

        // The cursor is advanced even when reading an item fails, so one bad object is logged and
        // skipped rather than looping forever.
        while (mobileDeviceCollection.getEof() != -1) {
            try {
                AegisCoreObject mobileObject = mobileDeviceCollection.GetItem();
                String mobileGuid = mobileObject.GetGUID();
                String mobileImei = mobileObject.GetParamString("imei");

                // A duplicate GUID replaces the earlier entry.
                mobilesMap.put(mobileGuid, new Mobile(mobileGuid, mobileImei));
            } catch (HresultNotNullException exc) {
                exc.printStackTrace();
            }

            mobileDeviceCollection.moveNext();
        }
        return mobilesMap;
    }

    /**
     * Sets the timeout that WatchClientsTask reads back through getClientsTimeoutSeconds.
     */
    public GfrServlet(int timeout) {
        this.clientsTimeoutSeconds = timeout;
    }

    public HashMap<String, GroupFR> getGfrMap() {
        return gfrMap;
    }

    public Map<Mobile, GroupFR> getMobileGfrMap() {
        return mobileGfrMap;
    }

    public int getClientsTimeoutSeconds() {
        return this.clientsTimeoutSeconds;
    }

    public void setClientsTimeoutSeconds(int clientsTimeoutSeconds) {
        this.clientsTimeoutSeconds = clientsTimeoutSeconds;
    }

    public Timer getCurrentClientsTimer() {
        return this.currentClientsTimer;
    }

    public void setCurrentClientsTimer(Timer currentClientsTimer) {
        this.currentClientsTimer = currentClientsTimer;
    }

    /**
     * Guards init's body; volatile so that a reset made by destroy is seen by the thread that runs
     * the next init.
     */
    private volatile boolean alreadyInitialized = false; 
    @Override
    public void destroy() {
        super.destroy();
        alreadyInitialized = false;
    }

    /**
     * With no path info, answers "ok". Under /images/ or /images_additional_p/ it streams image
     * bytes. Any other path gets a fixed text line.
     */
    @Override
    public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        if (req.getPathInfo() == null) {
            resp.setContentType("text/html; charset=UTF-8");

            try (PrintWriter writer = resp.getWriter()) {
                writer.println("ok");
            }
            return;
        }
        // Expected path: /images/{type}/{guid}/{param}.{ext} with an optional /{imei}. Splitting
        // "/images/T/G/bg.png" on "/" gives ["", "images", "T", "G", "bg.png"], so the type is at
        // index 2, the GUID at 3 and the file name at 4.
        if (req.getPathInfo().startsWith("/images/")) {

            String[] req_info = req.getPathInfo().split("/");
            if (req_info.length > 4) {
                String type = req_info[2];
                String guid = req_info[3];

                // static image in aegis linked obj

                String image_name = req_info[4];

                String[] image_parts = image_name.split("\\.");
                PlanImage planImage = null;
                // Exactly five parts means the client sent no IMEI, which is logged as a legacy
                // client; planImage then stays null and the image is read straight from the core
                // below.
                if (req_info.length == 5) {
                    log.info(GfrLogMessages.getClientVersionLegacyMessage("[GET REQUEST]"));
                } else {
                    String gfrImei = req_info[5];
                    // A dot in the sixth segment means it is a file name rather than an IMEI, so
                    // this is also treated as a legacy request.
                    if (gfrImei.contains(".")) {
                        log.info(GfrLogMessages.getClientVersionLegacyMessage("[GET REQUEST]"));
                    } else {
                        GroupFR gfr = getGfrByImei(gfrImei);
                        if (gfr != null) {
                            // A plan image is only found when the IMEI maps to a known GroupFR;
                            // otherwise the legacy path below is used.
                            planImage = gfr.findPlanImage(guid);
                        }
                    }
                }

                // A file name without a dot yields one part, and then nothing is written to the
                // response.
                if (image_parts.length > 1) {
                    String imageParamName = image_parts[0];
                    String imageFormat = image_parts[1];
                    try {
                        boolean isLegacyVersion = (planImage == null);
                        if (isLegacyVersion) {

                            // Only png, jpeg and gif are passed through; any other extension, such
                            // as "bmp", is served as png.
                            String[] formats = { "png", "jpeg", "gif" };
                            boolean isFormatUnknown = true;
                            for (String format : formats) {
                                if (imageFormat.equalsIgnoreCase(format)) {
                                    isFormatUnknown = false;
                                    break;
                                }
                            }
                            if (isFormatUnknown) {
                                imageFormat = "png";
                            }
                            // Only a plan's background, the image that getObjectPlans names.
                            if (!AegisConstants.IMAGE_TYPE.equalsIgnoreCase(type)
                                    || !AegisConstants.IMAGE_PARAM_BACKGROUND.equals(imageParamName)) {
                                return;
                            }
                            // The size is read first because GetParamBinary takes the byte count
                            // to fetch, narrowed to int.
                            AegisCoreObject image_obj = core.GetObject(type.toUpperCase(), guid);
                            long size = image_obj.GetParamSize(imageParamName);
                            byte[] image_bytes = image_obj.GetParamBinary(imageParamName, (int) size);
                            planImage = PlanImage.getImage(image_bytes, (int) size, imageFormat);
                        }
                        byte[] imageBytes = planImage.getImageBytes();

                        resp.setContentLength(imageBytes.length);
                        resp.setContentType("image/" + planImage.getImageFormat());

                        try (OutputStream output = resp.getOutputStream()) {
                            int defaultPiece = 10240;
                            // Writes in 10240-byte pieces: a 25000-byte image goes out as 10240,
                            // 10240 and 4520 bytes, and the last piece breaks the loop.
                            for (int position = 0; position < imageBytes.length; position += defaultPiece) {
                                int currentPiece = imageBytes.length - position;
                                if (currentPiece <= defaultPiece) {
                                    output.write(imageBytes, position, currentPiece);
                                    break;
                                }
                                output.write(imageBytes, position, defaultPiece);
                            }
                        } catch (IOException exc) {
                            log.error(exc.getLocalizedMessage(), exc);
                        }
                    } catch (HresultNotNullException exc) {
                        log.error(exc.getLocalizedMessage(), exc);
                    }
                }
            }
        } else if (req.getPathInfo().startsWith("/images_additional_p/")) {
            String[] req_info = req.getPathInfo().split("/");
            if (req_info.length > 5) {
                String type = req_info[2];
                String guid = req_info[3];

                // static image in aegis linked obj

                String additional_params_name = req_info[4];
                String image_name = req_info[5];

                String[] image_parts = image_name.split("\\.");
                if (image_parts.length > 1) {
                    String image_param_name = image_parts[0];
                    String image_format = image_parts[1];
                    try {
                        AegisCoreObject image_obj = core.GetObject(type.toUpperCase(), guid);
                        AegisParamsCollection images = image_obj.GetAdditionalParams(additional_params_name.toUpperCase());
                        // Steps through the parameter collection until Eof returns -1 and stops at
                        // the first entry whose image_id matches, ignoring case.
                        for (int eof_f = images.Eof(); eof_f != -1; images.Next(), eof_f = images.Eof()) {
                            AegisParams image = images.GetItem();
                            if (image_param_name.equalsIgnoreCase(image.GetParamString("image_id"))) {
                                long size = image.GetParamSize("image_data");
                                byte[] image_bytes = image.GetParamBinary("image_data", (int) size);
                                // The file extension from the URL is used as the content type as
                                // given, without checking it.
                                resp.setContentType("image/" + image_format);
                                resp.setContentLength((int) size);

                                OutputStream output = resp.getOutputStream();
                                try {
                                    int pos = 0;
                                    int piece = 10240;
                                    // Same 10240-byte chunking as the plain image path, driven by
                                    // the long size read from the core.
                                    while (pos < size) {
                                        if (size - pos <= piece) {
                                            output.write(image_bytes, pos, (int) (size - pos));
                                            break;
                                        }
                                        output.write(image_bytes, pos, piece);
                                        pos += piece;
                                    }
                                } finally {
                                    try {
                                        output.close();
                                    } catch (IOException e) {
                                    }
                                }
                                // Only the first matching image is sent; any later entries with
                                // the same id are ignored.
                                break;
                            }
                        }
                    } catch (HresultNotNullException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            resp.setContentType("text/html; charset=UTF-8");

            try (PrintWriter writer = resp.getWriter()) {
                writer.println("И даже ГБР работает");
            }
        }
    }

    /**
     * Parses the "params" form field as JSON, resolves the sender with connectClient and
     * dispatches by path info. Whatever answer results is printed as the response body, and any
     * exception is logged with an empty body left behind.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void doPost(HttpServletRequest req, HttpServletResponse resp) {
        resp.setContentType("text/html; charset=UTF-8");

        PrintWriter writer = null;
        try {
            writer = resp.getWriter();
            String answer = "";

            // The request encoding must be set before getParameter reads the body, otherwise
            // non-ASCII text in params would be decoded with the container default.
            req.setCharacterEncoding("UTF-8");

            // get params from RA request
            String params = req.getParameter("params");

            log.debug(GfrLogMessages.getGfrRequestData(params));

            // work with GFR params
            if ((params != null) && !params.isEmpty()) {
                JSONObject jsonParams = (JSONObject) JSONValue.parse(params);
                if (jsonParams == null) {
                    log.error(GfrLogMessages.getMobileRequestParsingError());
                    answer = "parse error";
                } else {
                    // Returns null for an unknown IMEI or a mobile without a GFR; such requests
                    // get "Who are you?" and no handler runs.
                    String clientName = connectClient(jsonParams);
                    boolean isGfrDefined = (clientName != null);
                    // send only post with connected client
                    if (isGfrDefined) {
                        // get path info
                        String pathInfo = req.getPathInfo();
                        log.info(GfrLogMessages.getGfrRequest(pathInfo, clientName, jsonParams.toJSONString()));
                        // check path info
                        if (pathInfo != null) {
                            // Paths are matched without regard to case; a null path info leaves
                            // the answer empty, and an unlisted path gives "funcNotFoundError".
                            if (pathInfo.equalsIgnoreCase("/keepAlive")) {
                                answer = keepAliveRequest(jsonParams);
                            } else if (pathInfo.equalsIgnoreCase("/getCurrentObjects")) {
                                answer = getCurrentObjectsRequest(jsonParams);
                            } else if (pathInfo.equalsIgnoreCase("/sendMsg")) {
                                answer = sendMsgRequest(jsonParams);
                            } else if (pathInfo.equalsIgnoreCase("/getObjectInfo")) {
                                answer = getObjectInfoRequest(jsonParams);
                            } else if (pathInfo.equalsIgnoreCase("/getObjectState")) {
                                @SuppressWarnings("deprecation")
                                ObjectStatesComposer statesComposer = new ObjectStatesComposer(jsonParams, this);
                                answer = statesComposer.getObjectStates();
                            } else if (pathInfo.equalsIgnoreCase("/getObjectPlans")) {
                                answer = new GetObjectPlans(jsonParams, this).execute();
                            } else if (pathInfo.equalsIgnoreCase("/getObjectPhotos")) {
                                answer = getObjectPhotosRequest(jsonParams);
                            } else {
                                answer = "funcNotFoundError";
                            }
                        }
                    } else {
                        answer = "Who are you?";
                    }
                    // An empty answer (for example a keep-alive with no differences) is not
                    // logged.
                    if ((answer != null) && !answer.isEmpty()) {
                        log.info(GfrLogMessages.getSendingDataToGfr(clientName, answer));
                    }
                }
            }

            // send answer to RA
            writer.println(answer);

        } catch (Exception ex) {
            log.error(ex.getLocalizedMessage());
            ex.printStackTrace();
        }
        if (writer != null) {
            writer.close();
        }
    }

    // functions section

    @SuppressWarnings("unchecked")
    private synchronized String keepAliveRequest(JSONObject jsonParams) {
        // Forwards each reported location to the core as a GROUPFR change message and compares the
        // client's "current" object list with the server cache. Returns "z" when they differ or no
        // list was sent, "" when they match, and null when the IMEI has no GFR.
        String imei = (String) jsonParams.get("imei");
        GroupFR gfr=getGfrByImei(imei);
        if (gfr!=null){
            String gfrGuid=gfr.getGuid();

        // parse mobile location
        if (jsonParams.containsKey("locations")) {
            JSONArray jsonLocations = (JSONArray) jsonParams.get("locations");
            for (int i = 0; i < jsonLocations.size(); i++) {
                // get location
                JSONObject jsonLocation = (JSONObject) jsonLocations.get(i);
                // work with location
                try {
                    sendMsgAboutLocationFromJSON(jsonLocation, gfrGuid);
                } catch (HresultNotNullException e) {
                    log.error(GfrLogMessages.getKeepAliveRequestError(imei, e.getMessage()));
                    e.printStackTrace();
                }
            }
            
        } else if (jsonParams.containsKey("location")) {
            // get location
            JSONObject jsonLocation = (JSONObject) jsonParams.get("location");
            // work with location
            try {
                sendMsgAboutLocationFromJSON(jsonLocation, gfrGuid);
            } catch (HresultNotNullException e) {
                log.error(GfrLogMessages.getKeepAliveRequestError(imei, e.getMessage()));
                e.printStackTrace();
            }
        }

        // parse current client
        JSONArray currentClientObjects = (JSONArray) jsonParams.get("current");        
        boolean noDiffsOnClientAndServer;
        if (currentClientObjects != null) {
            // compare current client to current server status
            LinkedHashMap<String, GfrSecuredObject> currentServerObjects = gfr.getLinkedObjects();
            noDiffsOnClientAndServer = compareCurrentClientServer(currentClientObjects, currentServerObjects);
        } else {
            noDiffsOnClientAndServer = false;
        }

        // The non-empty "z" answer tells the client its list is stale, so the client can fetch the
        // objects again.
        if (!noDiffsOnClientAndServer) {
            return "z";
        } else {
            return "";
        }
    }
        return null;
    }

    /**
     * Reads lat, long, sp and time from the JSON, converts coordinates and time with ConvertTools,
     * and sends one GROUPFR change message for the given GFR. A missing key causes a
     * NullPointerException when it is unboxed, which reaches doPost's catch.
     */
    private void sendMsgAboutLocationFromJSON(JSONObject jsonLocation, String gfrGuid) throws HresultNotNullException {
        double latitude = ((Number) jsonLocation.get("lat")).doubleValue();
        double longitude = ((Number) jsonLocation.get("long")).doubleValue();
        double speed = ((Number) jsonLocation.get("sp")).doubleValue();
        long time = ((Number) jsonLocation.get("time")).longValue();
        long acc = ((Number) jsonLocation.get("acc")).longValue();

        latitude = ConvertTools.convertDegreesToRadians(latitude);
        longitude = ConvertTools.convertDegreesToRadians(longitude);
        double double_time = ConvertTools.convertMillisecondsToWindowsTime(time);
        // Send message ClientLinkCommand
        AegisMsg msg = core.CreateMsg();
        msg.SetType("GROUPFR");
        msg.SetGUID(gfrGuid);
        msg.SetAction(AegisConstants.MSG_GFR_CHANGE_ACTION);
        msg.SetParamInt(0, 1);
        // The GFR must be in gfrMap, because its Mobile's GUID is put into the message here.
        msg.SetParamStr(3, gfrMap.get(gfrGuid).getMobile().getGuid());
        msg.SetParamStr(4, "MOBILE");
        msg.SetParamDateTime(101, double_time);
        msg.SetParamDouble(102, latitude);
        msg.SetParamDouble(103, longitude);
        msg.SetParamDouble(104, 0.0);
        msg.SetParamDouble(105, speed);
        msg.SetParamDouble(106, 0.0);
        msg.SetParamDouble(107, 0.0);
        core.SendMsg(msg);
    }

    /**
     * Long poll returning the GFR's linked objects and its pending messages. Each call takes a new
     * request id for its GFR; with "wait" it may block until something changes. Only the newest
     * request for a GFR composes an answer, and a superseded one returns "{}".
     */
    @SuppressWarnings("unchecked")

    private synchronized String getCurrentObjectsRequest(JSONObject params) {
        JSONObject answer = new JSONObject();

        String imei = (String) params.get("imei");

        // No null checks here: the caller has already resolved this IMEI through connectClient,
        // which returns null for unknown IMEIs.
        String mobileGuid = mobileImeiMobileGuidMap.get(imei);
        Mobile mobile = mobilesMap.get(mobileGuid);
        GroupFR gfr = mobileGfrMap.get(mobile);
        String gfrGuid = gfr.getGuid();

        // Ids count from 0 per GFR GUID: the first request gets 0, the next 1, and so on. Reaching
        // Integer.MAX_VALUE wraps back to 0.
        long curId = 0;
        if (mCurrentRequestFromGfrId.containsKey(gfrGuid)) {
            curId = mCurrentRequestFromGfrId.get(gfrGuid) + 1;
        }
        if (curId == Integer.MAX_VALUE) {
            curId = 0;
        }
        mCurrentRequestFromGfrId.put(gfrGuid, curId);

        Long lastReceivedMsgId = (Long) params.get("last_received_msg_id");
        // Keep alive
        if (params.containsKey("wait")) {

            // The wait is skipped, and the answer sent at once, when the client's last message id
            // differs from the server's, or its object list differs or is missing.
            boolean isNoDiffsOnClientAndServer = true;
            if (lastReceivedMsgId != null) {
                if (isNoDiffsOnClientAndServer) {
                    if (gfr.getLastMessageToGfrId() != lastReceivedMsgId) {
                        isNoDiffsOnClientAndServer = false;
                    } else {
                        // last message deliver successful, so we can clear all
                        // GFR messages
                        gfr.getMessagesToGfr().clear();
                    }
                }
            }
            if (isNoDiffsOnClientAndServer) {
                JSONArray currentClientObjects = (JSONArray) params.get("current");
                LinkedHashMap<String, GfrSecuredObject> currentServerObjects = gfr.getLinkedObjects();
                // compare objects passed by client with objects contained in
                // server cache
                if (currentClientObjects != null) {
                    isNoDiffsOnClientAndServer = compareCurrentClientServer(currentClientObjects, currentServerObjects);
                } else {
                    isNoDiffsOnClientAndServer = false;
                }
            }

            if (isNoDiffsOnClientAndServer) {
                // waiting for AFM changes from aegis server
                try {
                    long start_time = new Date().getTime();
                    // "wait" is in seconds with a floor of five minutes, and the wait is split
                    // into tenths. wait=20 gives 20000 ms, raised to 300000, with 30000 ms slices.
                    // wait=600 gives 600000 ms in 60000 ms slices.
                    long delay = (((Long) params.get("wait")) * 1000);
                    if (delay < 5 * 60 * 1000) {
                        delay = 5 * 60 * 1000;
                    }
                    long wait = delay / 10;
                    // Ends when the GFR is marked in somethingChanged, when a newer request for
                    // the same GFR has replaced curId, or when the elapsed time passes delay; each
                    // slice is rechecked after notifyAll or after the slice timeout.
                    while (!somethingChanged.contains(gfrGuid) && (curId == mCurrentRequestFromGfrId.get(gfrGuid))) {
                        long pass = new Date().getTime() - start_time;
                        if (pass > delay) {
                            break;
                        }
                        // Object.wait gives up the servlet monitor, which lets sendMsgRequest and
                        // other synchronized handlers run and call notifyAll.
                        wait(wait);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                // A request without "wait" wakes every waiting long poll, so an older poll for the
                // same GFR sees its id replaced and returns.
                notifyAll();
            } catch (IllegalMonitorStateException e) {
                e.printStackTrace();
            }
        }
        // Only the newest request for the GFR builds the answer; a superseded one falls through
        // with an empty JSON object.
        if (curId == mCurrentRequestFromGfrId.get(gfrGuid)) {
            // compose json   

            JSONArray objectsArr = new JSONArray();
            for (GfrSecuredObject obj : gfr.getLinkedObjects().values()) {
                JSONObject objJs = new JSONObject();
                objJs.put("type", obj.getType());
                objJs.put("guid", obj.getGuid());
                objJs.put("accepted", obj.isAccepted());
                objJs.put("arrived", obj.isArrived());
                objectsArr.add(objJs);
            }
            answer.put("objects", objectsArr);

            if (lastReceivedMsgId != null) {
                // When the client reports a higher id than the server knows, the GFR's messages
                // are reindexed from that id before filtering.
                if (lastReceivedMsgId > gfr.getLastMessageToGfrId()) {
                    gfr.reindexMessages(lastReceivedMsgId);
                }
                JSONArray messages = new JSONArray();
                Iterator<GfrMessage> messageIterator = gfr.getMessagesToGfr().iterator();
                while (messageIterator.hasNext()) {
                    GfrMessage m = messageIterator.next();
                    // Messages newer than the client's last id are sent and older ones are dropped
                    // from the queue: with last id 5 and queued ids 4, 6 and 7, id 4 is removed
                    // and 6 and 7 are returned.
                    if (lastReceivedMsgId < m.getId()) {
                        // add to json message min and max id checking
                        JSONObject m_j = new JSONObject();
                        m_j.put("description", m.getDescription());
                        m_j.put("operator_message", m.getOperatorMsg());
                        m_j.put("id", m.getId());
                        m_j.put("obj_guid", m.getObjGuid());
                        messages.add(m_j);
                    } else {
                        // clear old messages
                        messageIterator.remove();
                    }
                }
                answer.put("messages", messages);
                // With nothing new to send, the server's last id is returned so the client can
                // line up its counter.
                if (messages.isEmpty()) {
                    // send last message id
                    answer.put("last_received_msg_id", gfr.getLastMessageToGfrId());
                }
            }

            JSONObject settings = new JSONObject();
            settings.put("send_gps", true);
            answer.put("out_settings", settings);

            // AFM is changed, so gfr GUID can be removed from changes set
            somethingChanged.remove(gfrGuid);
        }

        return answer.toString();
    }

    /**
     * Returns true only when both sides hold the same GUIDs with equal arrived and accepted flags.
     * Example: client [A arrived] against server {A arrived, B} passes the first loop and fails
     * the second, because B is not in the client's set.
     */
    private boolean compareCurrentClientServer(JSONArray currentClientObjects, LinkedHashMap<String, GfrSecuredObject> currentServerObjects) {
        boolean no_diffs_on_client_and_server = true;
        HashSet<String> memClientGuids = new HashSet<String>();

        // check if client and server recieved the same AFM.
        // no_diffs_on_client_and_server is true in case if objects are
        // identical
        for (Object obj : currentClientObjects) {
            JSONObject jsObj = (JSONObject) obj;
            String jsGuid = (String) jsObj.get("guid");
            memClientGuids.add(jsGuid);
            // Stops at the first client GUID that the server does not hold.
            if (!currentServerObjects.containsKey(jsGuid)) {
                no_diffs_on_client_and_server = false;
                break;
            }
            // check flags arrive and accepted
            boolean arriveClient = (Boolean) jsObj.get("arrived");
            boolean acceptClient = (Boolean) jsObj.get("accepted");
            boolean arriveServer = currentServerObjects.get(jsGuid).isArrived();
            boolean acceptServer = currentServerObjects.get(jsGuid).isAccepted();
            if (arriveClient != arriveServer || acceptClient != acceptServer) {
                no_diffs_on_client_and_server = false;
                break;
            }
        }
        // go check obligatory if client's map and server cache map
        // content is the same
        if (no_diffs_on_client_and_server) {
            // Second pass finds server objects the client did not report; duplicates in the client
            // list collapse in the set.
            for (GfrSecuredObject obj : currentServerObjects.values()) {
                if (!memClientGuids.contains(obj.getGuid())) {
                    no_diffs_on_client_and_server = false;
                    break;
                }
            }
        }
        return no_diffs_on_client_and_server;
    }

    /**
     * Returns the core JSON of an object plus its arrived, accepted and time values, but only if
     * the object is linked to the requesting GFR. A GFR without that link gets "{}", and a missing
     * field gets "error in params".
     */
    @SuppressWarnings("unchecked")
    private String getObjectInfoRequest(JSONObject params) {
        JSONObject answer = new JSONObject();

        String type = (String) params.get("type");
        String guid = (String) params.get("guid");
        String imei = (String) params.get("imei");

        if (type != null && guid != null && imei != null) {
            GroupFR gfr = getGfrByImei(imei);
            // Check if GFR has permissions to get objects details
            if (gfr != null && gfr.getLinkedObjects().containsKey(guid)) {
                try {
                    AegisCoreObject obj = core.GetObject(type, guid);
                    // "PHONES" is the argument passed to the object's json method; the GFR's
                    // per-object flags are added to the result afterwards.
                    JSONObject objJS = obj.json("PHONES");
                    GfrSecuredObject securedObject = gfr.getLinkedObjects().get(guid);
                    objJS.put("isArrived", securedObject.isArrived());
                    objJS.put("isAccepted", securedObject.isAccepted());
                    objJS.put("utcTime", securedObject.getUtcTime());
                    answer.put("object", objJS);
                } catch (HresultNotNullException e) {
                    e.printStackTrace();
                }
            }
            return answer.toString();
        }
        return "error in params";
    }

    /**
     * Reads the object's "photos" binary parameter as UTF-8 XML and returns a JSON array with
     * image_data and format for each photo element. Any failure is logged and yields the part of
     * the array built so far, which is empty in most cases.
     */
    @SuppressWarnings("unchecked")
    private String getObjectPhotosRequest(JSONObject params) {
        JSONArray answer = new JSONArray();
        String type = (String) params.get("type");
        String guid = (String) params.get("guid");
        if (type != null && guid != null) {
            try {
                AegisCoreObject obj = core.GetObject(type, guid);
                long size = obj.GetParamSize("photos");
                byte[] images_xml_bytes = obj.GetParamBinary("photos", (int) size);
                String xml = new String(images_xml_bytes, "UTF-8");
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                // stored photo data must not pull in external entities
                dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                InputSource is = new InputSource(new StringReader(xml));
                Document doc = dBuilder.parse(is);
                doc.getDocumentElement().normalize();
                NodeList nList = doc.getElementsByTagName("photo");
                for (int i = 0; i < nList.getLength(); i++) {
                    Node nNode = nList.item(i);
                    if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element eElement = (Element) nNode;
                        JSONObject photo = new JSONObject();
                        // Each photo element is taken to hold image_data and format children; a
                        // missing one makes item(0) null and throws.
                        photo.put("image_data", eElement.getElementsByTagName("image_data").item(0).getTextContent());
                        photo.put("format", eElement.getElementsByTagName("format").item(0).getTextContent());
                        answer.add(photo);
                    }
                }
            } catch (HresultNotNullException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return answer.toString();
    }

    /**
     * Returns true as soon as one of state groups 0 to 4 alarms. The connection group alarms only
     * on STATE_CONNECTION_DISCONNECT, and every other checked group alarms on any state other than
     * STATE_NO_ALARM. A group whose state cannot be read is logged and skipped.
     */
    public boolean isNeedAlarm(AegisStates alarmZoneStates) {
        for (int i = 0; i < AegisConstants.COUNT_STATE_GROUP; i++) {
            try {
                boolean isInCheckedGroups = (i == 0 || i == 1 || i == 2 || i == 3 || i == 4);
                if (!isInCheckedGroups) {
                    continue;
                }
                int state = alarmZoneStates.GetState(i);
                // If at least 1 state of specific state groups alarm have
                // return true
                if (i == AegisConstants.STATE_GROUP_CONNECTION && state == AegisConstants.STATE_CONNECTION_DISCONNECT) {
                    return true;
                } else if (i != AegisConstants.STATE_GROUP_CONNECTION && state != AegisConstants.STATE_NO_ALARM) {
                    return true;
                }
            } catch (HresultNotNullException exc) {
                exc.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Forwards a client message to the core as a GROUPFR message, updates the GFR's cached flags,
     * and sends follow-up messages to the object it names. The core link data is then changed, and
     * every long poll is woken. It answers {"success":"ok"} or {"error":...}.
     */
    @SuppressWarnings("unchecked")
    private synchronized String sendMsgRequest(JSONObject jsonParams) {
        JSONObject answer = new JSONObject();
        // Check if all fields exists
        if (!(jsonParams.containsKey("imei") && jsonParams.containsKey("action") && jsonParams.containsKey("params"))) {
            return "error in params";
        }
        String imei = (String) jsonParams.get("imei");
        String clientType = "GROUPFR";

        GroupFR gfr = getGfrByImei(imei);
        String clientGUID = gfr.getGuid();
        // Creating message
        try {
            AegisMsg msg = core.CreateMsg();
            msg.SetType(clientType);
            msg.SetGUID(clientGUID);
            // "action" arrives as a numeric string; a non-numeric value throws
            // NumberFormatException, which leaves this method and reaches doPost's catch.
            int action = Integer.parseInt((String) jsonParams.get("action"));
            msg.SetAction(action);
            JSONObject msgParams = (JSONObject) jsonParams.get("params");
            // putting params to message as string only param key is passed
            // as integer
            for (String k : (Set<String>) msgParams.keySet()) {
                int paramN = Integer.parseInt(k);
                String value = (String) msgParams.get(k);
                msg.SetParamStr(paramN, value);
            }
            core.SendMsg(msg);

            // Checking if message is about object of a registered client
            if (gfrMap.containsKey(clientGUID) && msgParams.containsKey("2") && msgParams.containsKey("3")) {
                String objGuid = (String) msgParams.get("2");
                String objType = (String) msgParams.get("3");

                if (gfr.getLinkedObjects().containsKey(objGuid)) {
                    String moreInfoStr = gfr.getFullName();
                    if (msgParams.containsKey(MSG_MORE_INFO_PARAM)) {
                        moreInfoStr += ": " + msgParams.get(MSG_MORE_INFO_PARAM);
                    }
                    int operatorAction = 0;
                    // Arrival sets the cached arrived flag; done and cancel drop the object from
                    // the GFR's cache; accept sets accepted. Each of these sends a matching
                    // operator-side message to the object, and done and cancel also send one to
                    // the GFR.
                    if (action == AegisConstants.MSG_ACTION_GFR_ARRIVE_FROM_GFR) {
                        gfr.getLinkedObjects().get(objGuid).setArrived(true);
                        // Send direct message to client object ("Client") to
                        // notify him about some actions taken
                        SendMsgFromObject(objType, objGuid, AegisConstants.MSG_ACTION_GFR_ARRIVE_FROM_OPERATOR, gfr.getFullName());
                    } else if (action == AegisConstants.MSG_ACTION_GFR_DONE_FROM_GFR) {
                        gfr.getLinkedObjects().remove(objGuid);

                        SendMsgFromObject(objType, objGuid, AegisConstants.MSG_ACTION_GFR_DONE_FROM_OPERATOR, moreInfoStr);
                        SendMsgFromObject(clientType, clientGUID, AegisConstants.MSG_ACTION_GFR_CANCEL_FROM_OPERATOR, moreInfoStr);
                    } else if (action == AegisConstants.MSG_ACTION_GFR_CANCEL_FROM_GFR) {
                        gfr.getLinkedObjects().remove(objGuid);

                        SendMsgFromObject(objType, objGuid, AegisConstants.MSG_ACTION_GFR_CANCEL_FROM_OPERATOR, moreInfoStr);
                        SendMsgFromObject(clientType, clientGUID, AegisConstants.MSG_ACTION_GFR_CANCEL_FROM_OPERATOR, moreInfoStr);
                    } else if (action == AegisConstants.MSG_ACTION_GFR_ACCEPT_FROM_GFR) {
                        gfr.getLinkedObjects().get(objGuid).setAccepted(true);
                        SendMsgFromObject(objType, objGuid, AegisConstants.MSG_ACTION_GFR_ACCEPT_FROM_OPERATOR, moreInfoStr);
                    } else if (action == AegisConstants.MSG_ACTION_GFR_REPORT_FROM_GFR) {
                        SendMsgFromObject(objType, objGuid, AegisConstants.MSG_ACTION_GFR_REPORT_FROM_OPERATOR, moreInfoStr);
                    } else if (action == AegisConstants.MSG_ACTION_GFR_REASONS_FROM_GFR) {
                        operatorAction = AegisConstants.MSG_ACTION_GFR_REASONS_FROM_OPERATOR;
                    } else if (action == AegisConstants.MSG_ACTION_GFR_ACTIONS_FROM_GFR) {
                        operatorAction = AegisConstants.MSG_ACTION_GFR_ACTIONS_FROM_OPERATOR;
                    }
                    // Reasons and actions only choose the follow-up action here; the message is
                    // sent after the if-chain.
                    if (operatorAction != 0) {
                        SendMsgFromObject(objType, objGuid, operatorAction, moreInfoStr);
                    }
                    // Marks the GFR so its waiting long poll returns with the new object list.
                    somethingChanged.add(clientGUID);
                }
                else {
                    XbiUtils.logToAegis(log, "Object not found in GFR", 255);
                }
            }
            if (gfrMap.containsKey(clientGUID)) {
                // Add, delete and replace link to object if exists

                GroupFR thisGfr = gfrMap.get(clientGUID);
                GfrLinkingObjectData linkDataJS = thisGfr.getLinkedObjData();
                // Cancel and done delete the core link between object and GFR; arrive and accept
                // rewrite the link data with the new state. Each then reloads the object with
                // Update.
                if (action == AegisConstants.MSG_ACTION_GFR_CANCEL_FROM_GFR || action == AegisConstants.MSG_ACTION_GFR_DONE_FROM_GFR) {
                    // Here keys "2" and "3" are read without a presence check, so these actions
                    // need them.
                    String objGuid = ((String) msgParams.get("2")).toUpperCase();
                    String objType = ((String) msgParams.get("3")).toUpperCase();

                    core.DeleteLink(objType, objGuid, clientType, clientGUID);
                    AegisCoreObject obj = core.GetObject(objType.toUpperCase(), objGuid.toUpperCase());
                    obj.Update();
                } else if (action == AegisConstants.MSG_ACTION_GFR_ARRIVE_FROM_GFR) {
                    String objGuid = ((String) msgParams.get("2")).toUpperCase();
                    String objType = ((String) msgParams.get("3")).toUpperCase();

                    String linkDataJSMSG = linkDataJS.getLinkedDataJSWithNewState(GFR_OBJ_LINK_STATE_ARRIVE);

                    core.SetLinkData(objType, objGuid, clientType, clientGUID, linkDataJSMSG);

                    AegisCoreObject obj = core.GetObject(objType.toUpperCase(), objGuid.toUpperCase());
                    obj.Update();
                } else if (action == AegisConstants.MSG_ACTION_GFR_ACCEPT_FROM_GFR) {
                    String objGuid = ((String) msgParams.get("2")).toUpperCase();
                    String objType = ((String) msgParams.get("3")).toUpperCase();

                    String linkDataJSMSG = linkDataJS.getLinkedDataJSWithNewState(GFR_OBJ_LINK_STATE_ACCEPT);

                    core.SetLinkData(objType, objGuid, clientType, clientGUID, linkDataJSMSG);

                    AegisCoreObject obj = core.GetObject(objType.toUpperCase(), objGuid.toUpperCase());
                    obj.Update();
                }
            } else {
                XbiUtils.logToAegis(log, "Send msg from unknown GFR", 255);
            }

            answer.put("success", "ok");
        } catch (HresultNotNullException e) {
            answer.put("error", e.getMessage());
            // Looks up the client's name to add it to the error entry; a failure of that lookup is
            // printed and the error answer is still returned.
            if (!clientType.isEmpty() && !clientGUID.isEmpty()) {
                try {
                    final AegisCoreObject obj = core.GetObject(clientType, clientGUID);
                    XbiUtils.logToAegis(log, "Ошибка в SendMsg от клиента (" + obj.GetName() + ")" + "\n" + e.getMessage(), 255);
                } catch (HresultNotNullException e1) {
                    e1.printStackTrace();
                }
            }
        }
        try {
            // Runs on both success and error, so every waiting getCurrentObjectsRequest rechecks
            // its exit conditions.
            notifyAll();
        } catch (IllegalMonitorStateException e) {
            e.printStackTrace();
        }
        return answer.toString();
    }

    /**
     * Sends one message to the given object with the given action; the info text is attached only
     * when non-empty.
     */
    private void SendMsgFromObject(String objType, String objGuid, int action, String moreInfo) throws HresultNotNullException {
        AegisMsg msg = core.CreateMsg();
        msg.SetType(objType);
        msg.SetGUID(objGuid);
        msg.SetAction(action);
        if (moreInfo != null && !moreInfo.isEmpty()) {
            msg.SetParamStr(AegisConstants.MSG_PARAM_INFO, moreInfo);
        }
        core.SendMsg(msg);
    }

    /*
     * Connect registered client
     * 
     * @param gfrInfo the GFR parameters
     * 
     * @return client name
     */
    private String connectClient(JSONObject gfrInfo) {
        // Resolves the IMEI to its mobile and GFR and marks whichever was found as connected. An
        // unknown IMEI is remembered for sendUnknownImeisToAegis.
        String imei = (String) gfrInfo.get("imei");
        boolean isMobileExistsInAegis = mobileImeiMobileGuidMap.containsKey(imei);
        if (imei == null || !isMobileExistsInAegis) {
           if (imei != null) unknownMobileImei.add(imei);
            // if IMEI is unknown return null and log the error

            log.error(GfrLogMessages.notLinkedMobileDevice(imei));

            return null;
        }

        String mobileGuid = mobileImeiMobileGuidMap.get(imei);
        Mobile mobile = mobilesMap.get(mobileGuid);
        boolean isMobileLinkedToGfr = mobileGfrMap.containsKey(mobile);
        // A mobile without a GFR is still marked connected, but the request is refused with null.
        if (isMobileLinkedToGfr) {
            GroupFR gfr = mobileGfrMap.get(mobile);
            gfr.setState(GfrState.STATE_CONNECTED);
            return gfr.getName();
        } else {
            mobile.setState(Mobile.MobileState.STATE_CONNECTED);
            System.err.println(GfrLogMessages.notLinkedMobileDevice(imei));
            return null;
        }
    }

    /**
     * Applies a core change to the MOBILE lookups. Create registers the device and its IMEI.
     * Update moves the IMEI key to the current value. Delete drops the device and its GFR from
     * gfrMap. A request for new GPS devices resends the unknown IMEIs.
     */
    protected void actionForMobileDeviceMessage(int msgAction, String mobileGuid) throws HresultNotNullException {

        if (msgAction == AegisConstants.MSG_ACTION_CREATE) {
            // new device, so we put it to devices map

            AegisCoreObject mobileObject = core.GetObject("MOBILE", mobileGuid);
            String mobileImei = mobileObject.GetParamString("imei");

            mobileImeiMobileGuidMap.put(mobileImei, mobileGuid);
            mobilesMap.put(mobileGuid, new Mobile(mobileGuid, mobileImei));
            // A new device's IMEI no longer counts as unknown; an empty IMEI is not removed.
            if (!mobileImei.equals("")) {
                unknownMobileImei.remove(mobileImei);
            }
        } else if (msgAction == AegisConstants.MSG_ACTION_UPDATE) {
            // remove link from imei-mobile guid map
            Mobile mobile = mobilesMap.get(mobileGuid);
            String mobileImeiNew = "";
            if (mobile != null) {
                String mobileImeiOld = mobile.getImei();
                boolean isMobileLinkedtoGfr = mobileGfrMap.containsKey(mobile);
                // For a mobile linked to a GFR, the GFR refreshes the IMEI from the core and the
                // new value is read back from it; otherwise it is read from the core object
                // directly.
                if (isMobileLinkedtoGfr) {
                    // remove link from gfr map
                    GroupFR gfr = mobileGfrMap.get(mobile);
                    String gfrGuid = gfr.getGuid();

                    gfrMap.get(gfrGuid).updateImeiFromAegis(mobileGuid);
                    mobileImeiNew = gfrMap.get(gfrGuid).getMobile().getImei();
                }
                else {
                    // get imei from new aegis object which is still not added to anywhere
                    AegisCoreObject mobileObject = core.GetObject("MOBILE", mobileGuid);
                    mobileImeiNew = mobileObject.GetParamString("imei");
                }
                mobile.setImei(mobileImeiNew);
                // check if imei was changed to already existing one
                mobileImeiMobileGuidMap.remove(mobileImeiOld);
                mobileImeiMobileGuidMap.put(mobileImeiNew, mobileGuid);
                //remove old and new imei from unknownMobileImeiList
                unknownMobileImei.remove(mobileImeiOld);
                unknownMobileImei.remove(mobileImeiNew);
            }
        } else if (msgAction == AegisConstants.MSG_ACTION_DELETE) {
            // remove from imei-mobile guid map
            Mobile mobile = mobilesMap.get(mobileGuid);
            if (mobile != null) {
                String mobileImei = mobile.getImei();
                // remove link from gfr map
                boolean isMobileLinkedtoGfr = mobileGfrMap.containsKey(mobile);
                // Only gfrMap is cleared here; the Mobile's entry in mobileGfrMap is left in
                // place.
                if (isMobileLinkedtoGfr) {
                    GroupFR gfr = mobileGfrMap.get(mobile);
                    String gfrGuid = gfr.getGuid();
                    gfrMap.remove(gfrGuid);
                }
                mobileImeiMobileGuidMap.remove(mobileImei);
                mobilesMap.remove(mobileGuid);
            }
        } else if (msgAction == AegisConstants.MSG_REQUEST_NEW_GPSDEVICES) {
            sendUnknownImeisToAegis();
        }
    }

    /**
     * Sends one GPSDEVICES message listing every unknown IMEI, in string slots starting at 100:
     * three IMEIs go to slots 100, 101 and 102. Nothing is sent when the set is empty.
     */
    protected void sendUnknownImeisToAegis() {
        try {
            AegisMsg msg = core.CreateMsg();
            msg.SetAction(AegisConstants.MSG_REQUEST_NEW_GPSDEVICES);
            msg.SetType("GPSDEVICES");
            msg.SetParamInt(0, 2);
            msg.SetParamStr(1, "MOBILE");
            msg.SetGUID("");
            int startIndex = 100;
            // The message is created before this check, but it is only sent if there is at least
            // one IMEI.
            if (unknownMobileImei == null || unknownMobileImei.size() ==0) {
                return;
            }
            Iterator<String> iter = unknownMobileImei.iterator();
            while (iter.hasNext()) {
                msg.SetParamStr(startIndex++, iter.next());
            }
            core.SendMsg(msg);
        } catch (HresultNotNullException ex) {
            java.util.logging.Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Scans the core links of a GROUPFR and registers a GroupFR for every linked MOBILE already in
     * mobilesMap, in both GFR maps. Mobiles not yet loaded are skipped.
     */
    protected void addMobileDeviceAndGfr(String gfrGuid) throws HresultNotNullException {
        // get all objects liked to GFR
        AegisObjectsCollection linkedObjects = core.getLinksByType("GROUPFR", gfrGuid);
        while (linkedObjects.getEof() != -1) {
            try {
                AegisCoreObject linkedMobileObject = linkedObjects.GetItem();
                if (linkedMobileObject.GetType().equalsIgnoreCase("MOBILE")) {
                    String mobileGuid = linkedMobileObject.GetGUID();
                    // determine if connected object is mobile device
                    Mobile mobile = mobilesMap.get(mobileGuid);
                    if (mobile != null) {
                        GroupFR gfr = new GroupFR("GROUPFR", gfrGuid, mobile);
                        // With several linked mobiles, gfrMap keeps the GroupFR made for the last
                        // one.
                        gfrMap.put(gfrGuid, gfr);
                        mobileGfrMap.put(mobile, gfr);
                    }
                }
            } catch (HresultNotNullException exc) {
                exc.printStackTrace();
            }
            linkedObjects.moveNext();
        }
    }

    /**
     * The GFR GUID must be in gfrMap; its Mobile is looked up first so that the reverse entry can
     * be removed too.
     */
    protected void removeMobileDeviceAndGfr(String gfrGuid) {
        // check for mobile device, and remove if exists
        Mobile mobile = gfrMap.get(gfrGuid).getMobile();
        mobileGfrMap.remove(mobile);
        // remove from gfr map
        gfrMap.remove(gfrGuid);
    }

    /**
     * Rebuilds the three lookup maps from scratch. Each MOBILE is indexed by IMEI, and each
     * GROUPFR object linking to it becomes that mobile's GroupFR.
     */
    private void fillMobileAndGfrMaps(Map<String, Mobile> mobilesMap) throws HresultNotNullException {
        mobileImeiMobileGuidMap = new HashMap<String, String>();
        mobileGfrMap = new HashMap<Mobile, GroupFR>();
        gfrMap = new HashMap<String, GroupFR>();

        for (Map.Entry<String, Mobile> mobileItem : mobilesMap.entrySet()) {
            Mobile mobile = mobileItem.getValue();
            String mobileGuid = mobileItem.getKey();
            // Two mobiles sharing an IMEI leave only the later one in this index.
            mobileImeiMobileGuidMap.put(mobile.getImei(), mobileGuid);
            AegisObjectsCollection linkingObjects = core.GetLinking("MOBILE", mobileGuid);
            while (linkingObjects.getEof() != -1) {
                try {
                    AegisCoreObject linkingObject = linkingObjects.GetItem();
                    if (linkingObject.GetType().equalsIgnoreCase("GROUPFR")) {
                        String gfrGuid = linkingObject.GetGUID();
                        GroupFR gfr = new GroupFR("GROUPFR", gfrGuid, mobile);
                        mobileGfrMap.put(mobile, gfr);
                        gfrMap.put(gfrGuid, gfr);
                        // Every GFR starts out marked as changed, so its first long poll returns
                        // at once with the full object list.
                        somethingChanged.add(gfrGuid);
                    }
                } catch (HresultNotNullException exc) {
                    exc.printStackTrace();
                }
                linkingObjects.moveNext();
            }
        }
    }

    /**
     * Hands the shared core to the listener; a core error is printed, and the listener may then
     * not be running.
     */
    public void startListener() {
        try {
            aegisListener.start(core);
        } catch (HresultNotNullException exc) {
            exc.printStackTrace();
        }
    }

    public HashSet<String> getSomethingChanged() {
        return somethingChanged;
    }

    public Map<String, Mobile> getMobilesMap() {
        return mobilesMap;
    }

    /**
     * Returns null for a null or unregistered IMEI, or when the mobile is missing from mobilesMap.
     * Otherwise it returns the linked GroupFR, which is also null for a mobile without a GFR.
     */
    public GroupFR getGfrByImei(String imei) {
        if (imei == null) {
            return null;
        }
        boolean isMobileExistsInAegis = mobileImeiMobileGuidMap.containsKey(imei);
        if (!isMobileExistsInAegis) {
            return null;
        }

        String mobileGuid = mobileImeiMobileGuidMap.get(imei);
        Mobile mobile = mobilesMap.get(mobileGuid);
        if (mobile == null) {
            return null;
        } else {
            return mobileGfrMap.get(mobile);
        }
    }
}
