/*
 * Tests the GFR mobile API of the running server on the sample site, with the group's phone
 * identified by its IMEI. Requests post a params form field holding JSON, as the phone does. The
 * operator's side is played by lines written to the inbox, and what the server tells the core is
 * read from the journal after a mark. Tests that call the flat or a zone cancel or unlink it
 * again, so the group's list returns to the accepted shop; the helpers here are shared with
 * GfrAegisListenerTest.
 */
package ru.renvorix.aegis.web.gfr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ru.renvorix.aegis.server.TestServer;
import ru.renvorix.aegis.web.CoreInstance;

/**
 * The GFR mobile API and its core events, on the running server and the core stand-in with the
 * sample site: the group "Экипаж Север" with its phone, the shop it is called to (accepted) and
 * a flat that the operator calls in the tests.
 */
class GfrServletTest {
    /**
     * The group's phone; the server knows the group only by this IMEI, so every request carries
     * it.
     */
    static final String IMEI = "356938035643809";
    static final String GFR = "{B0000000-0000-0000-0000-000000000002}";
    static final String MOBILE = "{B0000000-0000-0000-0000-000000000003}";
    static final String SHOP = "{C0000000-0000-0000-0000-000000000001}";
    static final String FLAT = "{D0000000-0000-0000-0000-000000000001}";
    /**
     * The shop as the phone reports it in current: accepted and not arrived, the same as the
     * server's list, so keepAlive finds no difference.
     */
    static final String SHOP_CURRENT = "{\"guid\":\"" + SHOP + "\",\"arrived\":false,\"accepted\":true}";

    @BeforeAll
    static void startServer() throws Exception {
        TestServer.start();
    }

    /**
     * trim drops the whitespace around the body, so answers can be compared exactly.
     */
    static String post(String function, String params) throws Exception {
        return TestServer.postParams("/aegis/gfr/" + function, params).body().trim();
    }

    static JSONObject postJson(String function, String params) throws Exception {
        return (JSONObject) JSONValue.parse(post(function, params));
    }

    /**
     * The group's current objects, asked for with an empty current list; holds only checks whether
     * a GUID appears anywhere in that JSON text.
     */
    static JSONArray objects() throws Exception {
        return (JSONArray) postJson("getCurrentObjects", "{\"imei\":\"" + IMEI + "\",\"current\":[]}").get("objects");
    }

    static boolean holds(String guid) throws Exception {
        return objects().toString().contains(guid);
    }

    /**
     * An operator action on the group goes to the inbox with the object's GUID under key 2, its
     * type under 3 and the text under -2, which the phone later gets as operator_message.
     */
    static void operator(int action, String objType, String objGuid, String text) throws Exception {
        TestServer.inbox("{\"type\":\"GROUPFR\",\"guid\":\"" + GFR + "\",\"action\":" + action + ",\"params\":{\"2\":\""
                + objGuid + "\",\"3\":\"" + objType + "\",\"-2\":\"" + text + "\"}}");
    }

    /** The operator links the flat to the group and calls it. */
    static void callFlat() throws Exception {
        // Links the flat to the group with call_state 1 and no faults, sends action 1000, and
        // fails the test unless the flat appears in the group's list within 10 s.
        TestServer.inbox("{\"type\":\"\",\"guid\":\"\",\"action\":-13,\"params\":{\"0\":\"FLAT\",\"1\":\"" + FLAT
                + "\",\"2\":\"GROUPFR\",\"3\":\"" + GFR + "\"},\"data\":{\"call_state\":1,\"faults\":[]}}");
        operator(1000, "FLAT", FLAT, "Вызов");
        assertTrue(TestServer.waitFor(() -> { try { return holds(FLAT); } catch (Exception e) { return false; } }, 10));
    }

    /** The group cancels the flat: the link goes and the flat leaves the list. */
    static void cancelFlat() throws Exception {
        // The group's action 2012 on the flat; callers then check that the flat and its link are
        // gone.
        post("sendMsg", "{\"imei\":\"" + IMEI + "\",\"action\":\"2012\",\"params\":{\"2\":\"" + FLAT + "\",\"3\":\"FLAT\"}}");
    }

    @Test
    void keepAliveSendsEachLocationAndAnswersZWhenTheListsDiffer() throws Exception {
        int mark = TestServer.journalMark();
        String location = "{\"lat\":53.2,\"long\":50.15,\"sp\":12.5,\"time\":1781690000000,\"acc\":10}";
        String same = post("keepAlive", "{\"imei\":\"" + IMEI + "\",\"locations\":[" + location + "," + location
                + "],\"current\":[" + SHOP_CURRENT + "]}");
        // An empty answer means the server's list equals current; each of the two locations must
        // give its own action 11111 line with key 0 equal to 1.
        assertEquals("", same);
        List<String> sent = TestServer.journalSince(mark);
        long locations = sent.stream().filter(l -> l.contains("\"action\":11111") && l.contains("\"0\":1,")).count();
        assertEquals(2, locations);
        String line = sent.stream().filter(l -> l.contains("\"102\"")).findFirst().get();
        assertTrue(line.contains("\"guid\":\"" + GFR + "\"") && line.contains("\"3\":\"" + MOBILE + "\"") && line.contains("\"4\":\"MOBILE\""), line);
        // 53.2 degrees must arrive as Math.toRadians(53.2) under key 102 and the speed 12.5 under
        // 105, and the line also names the mobile under keys 3 and 4.
        assertTrue(line.contains("\"102\":" + Math.toRadians(53.2)) && line.contains("\"105\":12.5"), line);

        // "z" answers each mismatch: an empty current list, the shop marked arrived, and no
        // current field at all.
        assertEquals("z", post("keepAlive", "{\"imei\":\"" + IMEI + "\",\"current\":[]}"));
        assertEquals("z", post("keepAlive", "{\"imei\":\"" + IMEI + "\",\"current\":[{\"guid\":\"" + SHOP
                + "\",\"arrived\":true,\"accepted\":true}]}"));
        assertEquals("z", post("keepAlive", "{\"imei\":\"" + IMEI + "\"}"));
    }

    @Test
    void getCurrentObjectsWaitsForTheOperatorAndHandsOnHisMessages() throws Exception {
        JSONObject answer = postJson("getCurrentObjects", "{\"imei\":\"" + IMEI + "\",\"last_received_msg_id\":0,\"current\":[]}");
        assertTrue(answer.get("objects").toString().contains("{\"arrived\":false,\"guid\":\"" + SHOP + "\",\"accepted\":true,\"type\":\"OBJECT\"}"));
        assertEquals("{\"send_gps\":true}", answer.get("out_settings").toString());
        // The last id is taken from the answer's own field if present, else it is the largest id
        // among its messages; getAsLong throws if there are neither.
        long lastId = answer.containsKey("last_received_msg_id") ? (Long) answer.get("last_received_msg_id")
                : ((JSONArray) answer.get("messages")).stream().mapToLong(m -> (Long) ((JSONObject) m).get("id")).max().getAsLong();

        callFlat();
        String current = "[" + SHOP_CURRENT + ",{\"guid\":\"" + FLAT + "\",\"arrived\":false,\"accepted\":false}]";
        // wait 30 with a current list that already holds the flat must make the request block, so
        // it runs on another thread while the operator cancels.
        CompletableFuture<String> waiting = CompletableFuture.supplyAsync(() -> {
            try {
                return post("getCurrentObjects", "{\"imei\":\"" + IMEI + "\",\"last_received_msg_id\":" + lastId
                        + ",\"wait\":30,\"current\":" + current + "}");
            } catch (Exception exc) {
                throw new IllegalStateException(exc);
            }
        });
        Thread.sleep(1000);
        // Still pending after a second, which shows the request waits for an event.
        assertFalse(waiting.isDone());
        operator(1002, "FLAT", FLAT, "Ложная тревога");
        JSONObject woken = (JSONObject) JSONValue.parse(waiting.get());
        assertFalse(woken.get("objects").toString().contains(FLAT));
        JSONObject message = (JSONObject) ((JSONArray) woken.get("messages")).get(0);
        assertTrue(message.get("description").toString().contains("Оператор отменил вызов (Квартира Иванова)"));
        assertEquals("Ложная тревога", message.get("operator_message"));
        assertEquals(FLAT, message.get("obj_guid"));
        // The cancel message must get the id right after lastId.
        assertEquals(lastId + 1, message.get("id"));
        // Removes the flat's link to the group so later tests start without it.
        TestServer.inbox("{\"type\":\"\",\"guid\":\"\",\"action\":-14,\"params\":{\"0\":\"FLAT\",\"1\":\"" + FLAT
                + "\",\"2\":\"GROUPFR\",\"3\":\"" + GFR + "\"}}");
    }

    @Test
    void sendMsgTellsTheCoreAndKeepsTheCallStateInTheLink() throws Exception {
        callFlat();
        try {
            int mark = TestServer.journalMark();
            String accept = post("sendMsg", "{\"imei\":\"" + IMEI + "\",\"action\":\"2018\",\"params\":{\"2\":\"" + FLAT
                    + "\",\"3\":\"FLAT\",\"-2\":\"Выезжаем\"}}");
            // Accepting with text must be answered with success ok.
            assertEquals("{\"success\":\"ok\"}", accept);
            List<String> sent = TestServer.journalSince(mark);
            // The first journal line after the mark must be the group's own 2018; a FLAT 1035 line
            // and a -13 link update from core must follow, and no FLAT line with action 0.
            assertTrue(sent.get(0).contains("\"type\":\"GROUPFR\",\"guid\":\"" + GFR + "\",\"action\":2018"), sent.get(0));
            assertTrue(sent.stream().anyMatch(l -> l.contains("\"type\":\"FLAT\"") && l.contains("\"action\":1035")), sent.toString());
            assertFalse(sent.stream().anyMatch(l -> l.contains("\"type\":\"FLAT\"") && l.contains("\"action\":0,")), sent.toString());
            assertTrue(sent.stream().anyMatch(l -> l.contains("\"from\":\"core\"") && l.contains("\"action\":-13")), sent.toString());
            // The link data in the core then holds call_state 4, and the flat is listed as
            // accepted.
            assertTrue(CoreInstance.getCore().GetLinkData("FLAT", FLAT, "GROUPFR", GFR).contains("\"call_state\":4"));
            assertTrue(objects().toString().contains("{\"arrived\":false,\"guid\":\"" + FLAT + "\",\"accepted\":true,\"type\":\"FLAT\"}"));

            // Action 2014 must set call_state back to 2 and send a FLAT 1003 line.
            post("sendMsg", "{\"imei\":\"" + IMEI + "\",\"action\":\"2014\",\"params\":{\"2\":\"" + FLAT + "\",\"3\":\"FLAT\"}}");
            assertTrue(CoreInstance.getCore().GetLinkData("FLAT", FLAT, "GROUPFR", GFR).contains("\"call_state\":2"));
            assertTrue(TestServer.journalSince(mark).stream().anyMatch(l -> l.contains("\"type\":\"FLAT\"") && l.contains("\"action\":1003")));
        } finally {
            // The flat is cancelled even when an assertion fails, so it does not stay called for
            // other tests.
            cancelFlat();
        }
        assertFalse(holds(FLAT));
        // After the cancel the flat's link list in the core must report getEof of -1.
        assertTrue(CoreInstance.getCore().getLinksByType("FLAT", FLAT).getEof() == -1);
        // sendMsg without params is answered with "error in params".
        assertEquals("error in params", post("sendMsg", "{\"imei\":\"" + IMEI + "\",\"action\":\"2014\"}"));
    }

    @Test
    void getObjectInfoAnswersOnlyForAnObjectCalledToTheGroup() throws Exception {
        JSONObject object = (JSONObject) postJson("getObjectInfo", "{\"imei\":\"" + IMEI + "\",\"type\":\"OBJECT\",\"guid\":\"" + SHOP + "\"}").get("object");
        assertEquals("Магазин Ромашка", object.get("name"));
        assertEquals(true, object.get("isAccepted"));
        assertEquals(false, object.get("isArrived"));
        assertNotNull(object.get("utcTime"));
        assertEquals("Ленина", ((JSONObject) object.get("params")).get("street"));
        assertTrue(((JSONObject) object.get("add_params")).get("PHONES").toString().contains("+7 846 200-00-01"));
        // The flat is not called to the group, so it gets an empty object.
        assertEquals("{}", post("getObjectInfo", "{\"imei\":\"" + IMEI + "\",\"type\":\"FLAT\",\"guid\":\"" + FLAT + "\"}"));
        // A request without type gets "error in params".
        assertEquals("error in params", post("getObjectInfo", "{\"imei\":\"" + IMEI + "\",\"guid\":\"" + FLAT + "\"}"));
    }

    @Test
    void getObjectStateGivesTheStatesTreeWithItsAlarms() throws Exception {
        JSONObject states = postJson("getObjectState", "{\"imei\":\"" + IMEI + "\",\"type\":\"OBJECT\",\"guid\":\"" + SHOP + "\"}");
        JSONObject partition = (JSONObject) ((JSONArray) states.get("partitions")).get(0);
        assertEquals("Торговый зал", partition.get("name"));
        JSONObject zone = (JSONObject) ((JSONArray) partition.get("zones")).get(0);
        assertEquals("Окно витрины", zone.get("name"));
        assertEquals(true, zone.get("isNeedAlarm"));
        assertEquals(false, ((JSONObject) ((JSONArray) partition.get("relays")).get(0)).get("isNeedAlarm"));
        assertTrue(states.toString().contains("Камера у входа"));

        // a global zone called to the group, with no faults in the call's link data
        String globalZone = "{F0000000-0000-0000-0000-000000000002}";
        // Links the global zone to the group with an empty faults list and calls it, as callFlat
        // does for the flat.
        TestServer.inbox("{\"type\":\"\",\"guid\":\"\",\"action\":-13,\"params\":{\"0\":\"GLOBAL_ZONE_STATE\",\"1\":\"" + globalZone
                + "\",\"2\":\"GROUPFR\",\"3\":\"" + GFR + "\"},\"data\":{\"call_state\":1,\"faults\":[]}}");
        operator(1000, "GLOBAL_ZONE_STATE", globalZone, "Вызов");
        try {
            assertTrue(TestServer.waitFor(() -> { try { return holds(globalZone); } catch (Exception e) { return false; } }, 10));
            JSONObject global = (JSONObject) postJson("getObjectState", "{\"imei\":\"" + IMEI + "\",\"type\":\"GLOBAL_ZONE_STATE\",\"guid\":\"" + globalZone + "\"}").get("global_zone");
            assertEquals("Тревожные кнопки абонентов", global.get("name"));
            // With no faults in the link data, object_fault must not appear at all.
            assertFalse(global.containsKey("object_fault"), global.toString());
        } finally {
            // The finally block cancels the zone's call so it leaves the group's list.
            post("sendMsg", "{\"imei\":\"" + IMEI + "\",\"action\":\"2012\",\"params\":{\"2\":\"" + globalZone + "\",\"3\":\"GLOBAL_ZONE_STATE\"}}");
        }
    }

    @Test
    void getObjectPlansGivesTheImageAndTheAlarmPlacesOnIt() throws Exception {
        JSONArray plans = (JSONArray) JSONValue.parse(post("getObjectPlans", "{\"imei\":\"" + IMEI + "\",\"guid\":\"" + SHOP + "\"}"));
        JSONObject plan = (JSONObject) plans.get(0);
        assertEquals("1 этаж", plan.get("plan_name"));
        assertEquals("/images/IMAGE/{C0000000-0000-0000-0000-00000000000A}/background.png", plan.get("image_src"));
        // Alarm places come as string coordinates in the plan's pixels.
        assertEquals("[{\"x\":\"120.0\",\"y\":\"80.0\"}]", plan.get("alarm_places").toString());
        // The flat has no plans, so it gets an empty array.
        assertEquals("[]", post("getObjectPlans", "{\"imei\":\"" + IMEI + "\",\"guid\":\"" + FLAT + "\"}"));

        // the 400x300 plan fits a 380x200 window by its height
        post("getObjectPlans", "{\"imei\":\"" + IMEI + "\",\"guid\":\"" + SHOP + "\",\"dimensions\":{\"width\":\"380\",\"height\":\"200\"}}");
        // The scale is the smaller of 380/400 = 0.95 and 200/300 ≈ 0.667, so 400 × 0.667 ≈ 266.7
        // gives width 266 and height 200; the PNG header chunk stores width at byte 16 and height
        // at byte 20, big-endian as ByteBuffer reads them.
        java.nio.ByteBuffer png = java.nio.ByteBuffer.wrap(TestServer.getBytes("/aegis/gfr/images/IMAGE/%7BC0000000-0000-0000-0000-00000000000A%7D/background.png/" + IMEI).body());
        // Downloading with the IMEI after the sized request must give the sized image, not the
        // 400x300 original.
        assertEquals(266, png.getInt(16));
        assertEquals(200, png.getInt(20));
    }

    @Test
    void getObjectPhotosHandsOnEachPhotoOfTheObject() throws Exception {
        JSONArray photos = (JSONArray) JSONValue.parse(post("getObjectPhotos", "{\"imei\":\"" + IMEI + "\",\"type\":\"OBJECT\",\"guid\":\"" + SHOP + "\"}"));
        assertEquals(1, photos.size());
        JSONObject photo = (JSONObject) photos.get(0);
        assertEquals("png", photo.get("format"));
        // image_data is base64 text, so only its prefix is compared with the start of an encoded
        // PNG.
        assertTrue(photo.get("image_data").toString().startsWith("iVBORw0KGgo"));
    }

    @Test
    void imagesAreServedFromThePlanAndFromAdditionalParameters() throws Exception {
        HttpResponse<byte[]> background = TestServer.getBytes("/aegis/gfr/images/IMAGE/%7BC0000000-0000-0000-0000-00000000000A%7D/background.png/" + IMEI);
        assertEquals("image/png", background.headers().firstValue("Content-Type").get());
        // 0x89 then 'P' are the first bytes of the PNG signature.
        assertEquals((byte) 0x89, background.body()[0]);
        assertEquals('P', background.body()[1]);
        HttpResponse<byte[]> front = TestServer.getBytes("/aegis/gfr/images_additional_p/OBJECT/%7BC0000000-0000-0000-0000-000000000001%7D/images/front.png");
        assertEquals("image/png", front.headers().firstValue("Content-Type").get());
        // The additional-parameter image must be the whole photo.png file that lies next to the
        // data file.
        assertEquals(java.nio.file.Files.size(java.nio.file.Paths.get(System.getProperty("aegis.standin.data")).resolveSibling("photo.png")), front.body().length);
        // without a group's imei, a plan's background only
        assertEquals(0, TestServer.getBytes("/aegis/gfr/images/OBJECT/%7BC0000000-0000-0000-0000-000000000001%7D/photos.png").body().length);
    }

    @Test
    void unknownClientsAndRequestsGetTheirAnswers() throws Exception {
        // An IMEI no group has is answered "Who are you?".
        assertEquals("Who are you?", post("keepAlive", "{\"imei\":\"000000000000000\"}"));
        // A body with no params field gets an empty answer.
        assertEquals("", TestServer.post("/aegis/gfr/keepAlive", "other=1", "application/x-www-form-urlencoded").body().trim());
        // Params that are not valid JSON give "parse error".
        assertEquals("parse error", post("keepAlive", "{imei"));
        // An unknown function name gives "funcNotFoundError".
        assertEquals("funcNotFoundError", post("getEverything", "{\"imei\":\"" + IMEI + "\"}"));
    }
}
