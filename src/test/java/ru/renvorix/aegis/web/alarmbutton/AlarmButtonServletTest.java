/*
 * Exercises the alarm-button HTTP endpoints of the running server against the sample data in the
 * core: registering and authenticating a device by phone and password, sending locations and
 * alarms, long-polling an abonent's state, and following abonents, a zone link and the service
 * itself as the inbox creates and deletes them. Results are checked in the JSON answers, in the
 * core's PHONES rows and in the journal lines read after a mark taken before each call. Most tests
 * register a device with a fresh id, so they do not rely on each other's order.
 */
package ru.renvorix.aegis.web.alarmbutton;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ru.renvorix.aegis.JNICoreWrap.AegisParamsCollection;
import ru.renvorix.aegis.server.TestServer;
import ru.renvorix.aegis.web.CoreInstance;

/**
 * The alarm-button API on the running server and the core stand-in: abonent Петров (ABONENT,
 * alarm phone 8 (927) 100-20-30 in his second PHONES row) and Сидорова (GLOBAL_ABONENT).
 */
class AlarmButtonServletTest {
    static final String PETROV = "{E0000000-0000-0000-0000-000000000002}";
    static final String SIDOROVA = "{E0000000-0000-0000-0000-000000000004}";
    static final String SERVICE = "{F0000000-0000-0000-0000-000000000001}";
    static final String ZONE = "{F0000000-0000-0000-0000-000000000002}";
    /**
     * One location point with latitude and longitude in degrees, speed and a millisecond time; the
     * journal checks expect the latitude in radians under key 102 and the speed under key 115.
     */
    static final String POINT = "{\"lat\":53.2,\"long\":50.1,\"sp\":3.0,\"time\":1781690000000}";

    /**
     * All tests share one server; TestServer.start does its work only on the first call and
     * returns at once after that.
     */
    @BeforeAll
    static void startServer() throws Exception {
        TestServer.start();
    }

    /**
     * Posts raw JSON (not the params form field the GFR API uses) to /aegis/alarmbutton/<function>
     * and returns only the body.
     */
    static String post(String function, String json) throws Exception {
        return TestServer.post("/aegis/alarmbutton/" + function, json, "application/json; charset=utf-8").body();
    }


    /** Registers a fresh device for Петров and answers its id. */
    static String registerPetrov() throws Exception {
        // System.nanoTime gives a new device id on each call, so no test reuses a device that
        // another test bound.
        String device = "dev-" + System.nanoTime();
        // The phone is written with brackets, spaces and dashes, and the server is expected to
        // match it to Петров's alarm row anyway.
        assertEquals("{\"success\":true}", post("register", "{\"phone_number\":\"+7 (927) 100-20-30\",\"password\":\"ключ-123\",\"device_id\":\"" + device + "\"}"));
        return device;
    }

    /**
     * Walks the object's PHONES collection from its first row, calling Next row times, then reads
     * that row's device_id; row 0 is the first row.
     */
    static String deviceIdOfRow(String type, String guid, int row) throws Exception {
        AegisParamsCollection phones = CoreInstance.getCore().GetObject(type, guid).GetAdditionalParams("PHONES");
        for (int i = 0; i < row; i++) {
            phones.Next();
        }
        return phones.GetItem().GetParamString("device_id");
    }

    @Test
    void pingAnswersPong() throws Exception {
        assertEquals("{\"answer\":\"PONG\"}", TestServer.get("/aegis/alarmbutton/ping").body());
    }

    @Test
    void registerWritesTheDeviceIntoTheAlarmPhoneRow() throws Exception {
        // Taking the mark before registering leaves only the lines that the registration caused in
        // journalSince.
        int mark = TestServer.journalMark();
        String device = registerPetrov();
        // Only the second row, the alarm phone, gets the device id; the first row must stay empty.
        assertEquals(device, deviceIdOfRow("ABONENT", PETROV, 1));
        assertEquals("", deviceIdOfRow("ABONENT", PETROV, 0));
        List<String> sent = TestServer.journalSince(mark);
        assertTrue(sent.stream().anyMatch(l -> l.contains("\"from\":\"core\",\"type\":\"ABONENT\",\"guid\":\"" + PETROV + "\",\"action\":-1")));
        assertTrue(sent.stream().anyMatch(l -> l.contains("\"guid\":\"" + PETROV + "\",\"action\":50011")));
        // the same device again: accepted; for another abonent or with a wrong password: refused
        assertEquals("{\"success\":true}", post("register", "{\"phone_number\":\"89271002030\",\"password\":\"ключ-123\",\"device_id\":\"" + device + "\"}"));
        // A device already bound to Петров is refused for another abonent, even with that
        // abonent's own phone and password, which succeed in the ban test below.
        assertEquals("{\"success\":false}", post("register", "{\"phone_number\":\"+7 927 555-66-77\",\"password\":\"пароль-456\",\"device_id\":\"" + device + "\"}"));
        // A wrong password is refused even for a new device id.
        assertEquals("{\"success\":false}", post("register", "{\"phone_number\":\"89271002030\",\"password\":\"ключ\",\"device_id\":\"x" + device + "\"}"));
        // A phone that no abonent has is refused.
        assertEquals("{\"success\":false}", post("register", "{\"phone_number\":\"+70000000000\",\"password\":\"ключ-123\",\"device_id\":\"x\"}"));
    }

    @Test
    void authKnowsThePhoneInAnyWritingAndTheRegisteredDevice() throws Exception {
        String device = registerPetrov();
        // The number written with a leading 8, with +7 and spaces, and as ten bare digits must all
        // resolve to the same abonent.
        for (String phone : new String[] { "89271002030", "+7 927 100 20 30", "9271002030" }) {
            assertEquals("{\"success\":true,\"errorCode\":0}", post("auth", "{\"phone_number\":\"" + phone + "\",\"device_id\":\"" + device + "\"}"));
        }
        // A known phone with a device other than the registered one gives errorCode 3; an unknown
        // phone gives errorCode 1.
        assertEquals("{\"success\":false,\"errorCode\":3}", post("auth", "{\"phone_number\":\"89271002030\",\"device_id\":\"other\"}"));
        assertEquals("{\"success\":false,\"errorCode\":1}", post("auth", "{\"phone_number\":\"+70000000000\",\"device_id\":\"" + device + "\"}"));
    }

    @Test
    void sendLocationAndSendAlarmGoToTheAbonentInTheCore() throws Exception {
        String device = registerPetrov();
        int mark = TestServer.journalMark();
        // Two points in one request must reach the journal as action 11111 lines;
        // findFirst().get() below throws if none was sent.
        assertEquals("{\"success\":true,\"state\":1,\"errorCode\":0}", post("send_location", "{\"device_id\":\"" + device + "\",\"locations_points\":[" + POINT + "," + POINT + "]}"));
        String location = TestServer.journalSince(mark).stream().filter(l -> l.contains("\"action\":11111")).findFirst().get();
        assertTrue(location.contains("\"guid\":\"" + PETROV + "\"") && location.contains("\"0\":1,"), location);
        // 53.2 degrees is expected as Math.toRadians(53.2), about 0.9285, under key 102, with the
        // speed 3.0 under key 115.
        assertTrue(location.contains("\"102\":" + Math.toRadians(53.2)) && location.contains("\"115\":3.0"), location);

        int alarm = TestServer.journalMark();
        assertEquals("{\"success\":true,\"errorCode\":0}", post("send_alarm", "{\"device_id\":\"" + device + "\",\"locations_points\":[" + POINT + "]}"));
        // get(0) requires the alarm to be the very first journal line after the mark.
        assertTrue(TestServer.journalSince(alarm).get(0).contains("\"type\":\"ABONENT\",\"guid\":\"" + PETROV + "\",\"action\":11111,\"params\":{\"0\":103}"));
        // send_alarm with no locations_points is refused with errorCode 10.
        assertEquals("{\"success\":false,\"errorCode\":10}", post("send_alarm", "{\"device_id\":\"" + device + "\"}"));
        // An unknown device gets state 0 and errorCode 2.
        assertEquals("{\"success\":false,\"state\":0,\"errorCode\":2}", post("send_location", "{\"device_id\":\"unknown\",\"locations_points\":[]}"));
    }

    @Test
    void getStateWaitsForTheAbonentsStateInTheCore() throws Exception {
        String device = registerPetrov();
        // last_state 0 differs from the current state 1, so this request is answered at once.
        assertEquals("{\"success\":true,\"state\":1,\"errorCode\":0}", post("get_state", "{\"device_id\":\"" + device + "\",\"last_state\":0}"));
        // With last_state equal to the current state, the request is expected to block, so it runs
        // on another thread while the test changes the state.
        CompletableFuture<String> waiting = CompletableFuture.supplyAsync(() -> {
            try {
                return post("get_state", "{\"device_id\":\"" + device + "\",\"last_state\":1}");
            } catch (Exception exc) {
                throw new IllegalStateException(exc);
            }
        });
        // One second later the answer must still be pending, which shows that the server waits
        // rather than replying.
        Thread.sleep(1000);
        assertFalse(waiting.isDone());
        // A state line for Петров's key 3 must wake the waiting request with state 2.
        TestServer.inbox("{\"type\":\"ABONENT\",\"guid\":\"" + PETROV + "\",\"action\":-8,\"states\":{\"3\":1}}");
        try {
            assertEquals("{\"success\":true,\"state\":2,\"errorCode\":0}", waiting.get());
        } finally {
            // The finally block sets key 3 back to 255, so later tests find Петров in state 1
            // again.
            TestServer.inbox("{\"type\":\"ABONENT\",\"guid\":\"" + PETROV + "\",\"action\":-8,\"states\":{\"3\":255}}");
        }
        // until is needed because the reset line goes through the inbox and takes effect later.
        assertTrue(TestServer.until(() -> post("get_state", "{\"device_id\":\"" + device + "\",\"last_state\":2}").contains("\"state\":1")));
        assertEquals("{\"success\":false,\"state\":0,\"errorCode\":2}", post("get_state", "{\"device_id\":\"unknown\",\"last_state\":1}"));
    }

    @Test
    void abonentsAndTheZoneLinkFollowTheCore() throws Exception {
        // 10 + random * 89 lies between 10 and 98, always two digits, so the GUID keeps its
        // length.
        String guid = "{E0000000-0000-0000-0000-0000000000" + (10 + (int) (Math.random() * 89)) + "}";
        // Creates, through the inbox, an abonent with password pw and a single alarm PHONES row
        // with no device.
        TestServer.inbox("{\"type\":\"ABONENT\",\"guid\":\"" + guid + "\",\"action\":-2,\"name\":\"Новый абонент\",\"parent\":\"{E0000000-0000-0000-0000-000000000001}\","
                + "\"set\":{\"pas_profile\":\"pw\",\"profile\":0},\"rows\":{\"PHONES\":[{\"phone\":\"+7 999 000-11-22\",\"alarm\":1,\"device_id\":\"\"}]}}");
        String register = "{\"phone_number\":\"+79990001122\",\"password\":\"pw\",\"device_id\":\"dev-new" + guid + "\"}";
        // tried until the new abonent is known, from an address of its own that the failures may ban
        assertTrue(TestServer.until(() -> TestServer.postFrom("127.0.0.6", "/aegis/alarmbutton/register", register).endsWith("{\"success\":true}")));
        // After the delete line, auth for that phone must turn into errorCode 1, the unknown-phone
        // answer.
        TestServer.inbox("{\"type\":\"ABONENT\",\"guid\":\"" + guid + "\",\"action\":-3}");
        assertTrue(TestServer.until(() -> post("auth", "{\"phone_number\":\"+79990001122\",\"device_id\":\"dev-new" + guid + "\"}").contains("\"errorCode\":1")));

        int mark = TestServer.journalMark();
        // The same link params are used to remove the zone-to-service link (-14) and then to add
        // it again (-13).
        String link = "\"params\":{\"0\":\"GLOBAL_ZONE_STATE\",\"1\":\"" + ZONE + "\",\"2\":\"ALARM_BUTTON_SERVICE\",\"3\":\"" + SERVICE + "\"}}";
        TestServer.inbox("{\"type\":\"\",\"guid\":\"\",\"action\":-14," + link);
        TestServer.inbox("{\"type\":\"\",\"guid\":\"\",\"action\":-13," + link);
        // The journal must then hold an action 11111 line for the zone that names the service
        // under keys 3 and 4.
        assertTrue(TestServer.until(() -> TestServer.journalSince(mark).stream().anyMatch(l -> l.contains(
                "\"type\":\"GLOBAL_ZONE_STATE\",\"guid\":\"" + ZONE + "\",\"action\":11111,\"params\":{\"0\":243,\"3\":\"" + SERVICE + "\",\"4\":\"ALARM_BUTTON_SERVICE\"}"))));
    }

    @Test
    void theServiceStopsWhenItsObjectIsDeletedAndStartsWhenCreated() throws Exception {
        // Deleting the service object must make ping answer with an error; the finally block
        // recreates it and links the zone again, so the other tests keep a working service.
        TestServer.inbox("{\"type\":\"ALARM_BUTTON_SERVICE\",\"guid\":\"" + SERVICE + "\",\"action\":-3}");
        try {
            assertTrue(TestServer.until(() -> TestServer.get("/aegis/alarmbutton/ping").body().contains("\"error\"")));
        } finally {
            TestServer.inbox("{\"type\":\"ALARM_BUTTON_SERVICE\",\"guid\":\"" + SERVICE + "\",\"action\":-2,\"name\":\"Тревожная кнопка\","
                    + "\"comp\":\"AEGIS-WEB\",\"set\":{\"show_system_events\":1}}");
            TestServer.inbox("{\"type\":\"\",\"guid\":\"\",\"action\":-13,\"params\":{\"0\":\"GLOBAL_ZONE_STATE\",\"1\":\"" + ZONE
                    + "\",\"2\":\"ALARM_BUTTON_SERVICE\",\"3\":\"" + SERVICE + "\"}}");
        }
        // Recreating the service takes effect later, so ping is retried until it answers PONG.
        assertTrue(TestServer.until(() -> TestServer.get("/aegis/alarmbutton/ping").body().equals("{\"answer\":\"PONG\"}")));
    }

    @Test
    void tenFailuresFromOneAddressBanItWhileOthersGoOn() throws Exception {
        String wrong = "{\"phone_number\":\"89271002030\",\"password\":\"wrong\",\"device_id\":\"d\"}";
        for (int i = 0; i < 10; i++) {
            assertTrue(TestServer.postFrom("127.0.0.3", "/aegis/alarmbutton/register", wrong).contains("{\"success\":false}"));
        }
        // The eleventh request from that address must get 429 instead of an answer.
        String banned = TestServer.postFrom("127.0.0.3", "/aegis/alarmbutton/register", wrong);
        assertTrue(banned.startsWith("HTTP/1.1 429"), banned);
        // Retry-After must be an HTTP date, for example "Sun, 6 Nov 1994 08:49:37 GMT": day name,
        // day, month name, four-digit year, time and GMT.
        assertTrue(banned.matches("(?s).*Retry-After: \\w{3}, \\d{1,2} \\w{3} \\d{4} \\d\\d:\\d\\d:\\d\\d GMT.*"), banned);

        // a client that never failed, then another address: each is served
        String auth = "{\"phone_number\":\"0\",\"device_id\":\"d\"}";
        assertTrue(TestServer.postFrom("127.0.0.4", "/aegis/alarmbutton/auth", auth).startsWith("HTTP/1.1 200"));
        String second = TestServer.postFrom("127.0.0.5", "/aegis/alarmbutton/register",
                "{\"phone_number\":\"+79275556677\",\"password\":\"пароль-456\",\"device_id\":\"dev-" + System.nanoTime() + "\"}");
        assertTrue(second.startsWith("HTTP/1.1 200") && second.endsWith("{\"success\":true}"), second);
        // The client's own localhost address is also unaffected by the ban on 127.0.0.3.
        assertEquals(200, TestServer.post("/aegis/alarmbutton/auth", auth, "application/json").statusCode());
    }
}
