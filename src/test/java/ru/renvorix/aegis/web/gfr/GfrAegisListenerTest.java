/*
 * Checks how core events that arrive through the inbox change what the group's phone sees through
 * the GFR API: operator actions on a called flat, mobiles created, changed and deleted, and the
 * group losing and getting back its mobile link. It reuses GfrServletTest's constants and helpers,
 * so both classes act on the same group, mobile and flat. Tests that call the flat end the call
 * again, so the group's list goes back to the shop.
 */
package ru.renvorix.aegis.web.gfr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.renvorix.aegis.web.gfr.GfrServletTest.FLAT;
import static ru.renvorix.aegis.web.gfr.GfrServletTest.GFR;
import static ru.renvorix.aegis.web.gfr.GfrServletTest.IMEI;
import static ru.renvorix.aegis.web.gfr.GfrServletTest.MOBILE;
import static ru.renvorix.aegis.web.gfr.GfrServletTest.callFlat;
import static ru.renvorix.aegis.web.gfr.GfrServletTest.holds;
import static ru.renvorix.aegis.web.gfr.GfrServletTest.objects;
import static ru.renvorix.aegis.web.gfr.GfrServletTest.operator;
import static ru.renvorix.aegis.web.gfr.GfrServletTest.post;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ru.renvorix.aegis.server.TestServer;

/**
 * Core events that change what a GFR sees: the operator's messages, mobiles and groups created,
 * changed and deleted at other workstations.
 */
class GfrAegisListenerTest {

    /**
     * One shared server for all tests; TestServer.start returns at once after its first call.
     */
    @BeforeAll
    static void startServer() throws Exception {
        TestServer.start();
    }


    /**
     * Asks for every message from id 0 on, so a text from any earlier round is found too; returns
     * the messages array as JSON text.
     */
    static String messages() throws Exception {
        return ((JSONObject) JSONValue.parse(post("getCurrentObjects", "{\"imei\":\"" + IMEI
                + "\",\"last_received_msg_id\":0,\"current\":[]}"))).get("messages").toString();
    }

    @Test
    void theOperatorCallsMarksArrivalAndWithdrawsTheCall() throws Exception {
        callFlat();
        operator(1003, "FLAT", FLAT, "");
        // until is needed because inbox lines are applied later, not by the time inbox returns.
        assertTrue(TestServer.until(() -> objects().toString().contains("{\"arrived\":true,\"guid\":\"" + FLAT + "\"")));
        operator(1001, "FLAT", FLAT, "Другой экипаж");
        assertTrue(TestServer.until(() -> !holds(FLAT)));
        assertTrue(messages().contains("Оператор заменил ГБР. Вызов отменён (Квартира Иванова)"));

        callFlat();
        TestServer.inbox("{\"type\":\"FLAT\",\"guid\":\"" + FLAT + "\",\"action\":1003,\"params\":{\"2\":\"" + GFR + "\"}}");
        assertTrue(TestServer.until(() -> objects().toString().contains("{\"arrived\":true,\"guid\":\"" + FLAT + "\"")));
        TestServer.inbox("{\"type\":\"FLAT\",\"guid\":\"" + FLAT + "\",\"action\":1007}");
        assertTrue(TestServer.until(() -> !holds(FLAT)));
        assertTrue(messages().contains("Автономная охрана (Квартира Иванова)"));

        callFlat();
        operator(1018, "FLAT", FLAT, "");
        assertTrue(TestServer.until(() -> !holds(FLAT)));
        // Removes the flat-to-group link that callFlat created, so later tests start without it.
        TestServer.inbox("{\"type\":\"\",\"guid\":\"\",\"action\":-14,\"params\":{\"0\":\"FLAT\",\"1\":\"" + FLAT
                + "\",\"2\":\"GROUPFR\",\"3\":\"" + GFR + "\"}}");
    }

    @Test
    void mobilesCreatedChangedAndDeletedAtOtherWorkstations() throws Exception {
        // 10 + random * 89 keeps the last two digits between 10 and 98, so the GUID keeps its
        // length.
        String guid = "{B0000000-0000-0000-0000-0000000000" + (10 + (int) (Math.random() * 89)) + "}";
        String imei = "8600" + System.nanoTime();
        // The fresh IMEI is unknown at first; a MOBILE 22222 line must then make the server send a
        // GPSDEVICES 22222 line that names it.
        assertEquals("Who are you?", post("keepAlive", "{\"imei\":\"" + imei + "\"}"));
        int mark = TestServer.journalMark();
        TestServer.inbox("{\"type\":\"MOBILE\",\"guid\":\"\",\"action\":22222}");
        assertTrue(TestServer.until(() -> TestServer.journalSince(mark).stream()
                .anyMatch(l -> l.contains("\"type\":\"GPSDEVICES\"") && l.contains("\"action\":22222") && l.contains("\"" + imei + "\""))));

        // Creates a mobile with this IMEI, then changes its IMEI by appending 1; keepAlive with
        // the new IMEI must lead to an action 133 line for that mobile.
        TestServer.inbox("{\"type\":\"MOBILE\",\"guid\":\"" + guid + "\",\"action\":-2,\"name\":\"Новый телефон\",\"comp\":\"AEGIS-WEB\",\"set\":{\"imei\":\"" + imei + "\"}}");
        TestServer.inbox("{\"type\":\"MOBILE\",\"guid\":\"" + guid + "\",\"action\":-1,\"set\":{\"imei\":\"" + imei + "1\"}}");
        int after = TestServer.journalMark();
        assertTrue(TestServer.until(() -> {
            // keepAlive is sent on every try because the IMEI change may not be applied yet.
            post("keepAlive", "{\"imei\":\"" + imei + "1\"}");
            return TestServer.journalSince(after).stream().anyMatch(l -> l.contains("\"type\":\"MOBILE\",\"guid\":\"" + guid + "\",\"action\":133"));
        }));
        TestServer.inbox("{\"type\":\"MOBILE\",\"guid\":\"" + guid + "\",\"action\":-3}");
        // once deleted, its IMEI is one of the unknown ones
        int gone = TestServer.journalMark();
        // Each try sends keepAlive with the deleted mobile's IMEI, asks again for unknown devices
        // and waits 300 ms before it searches the journal for that IMEI.
        assertTrue(TestServer.until(() -> {
            post("keepAlive", "{\"imei\":\"" + imei + "1\"}");
            TestServer.inbox("{\"type\":\"MOBILE\",\"guid\":\"\",\"action\":22222}");
            Thread.sleep(300);
            return TestServer.journalSince(gone).stream().anyMatch(l -> l.contains("\"" + imei + "1\""));
        }));
    }

    @Test
    void aGroupDeletedAndLinkedAgainToItsMobile() throws Exception {
        // The group is changed with remote set, its link to the mobile is removed and the group is
        // changed again; the phone must then be unknown, and linking again must bring back the
        // shop.
        TestServer.inbox("{\"type\":\"GROUPFR\",\"guid\":\"" + GFR + "\",\"action\":-1,\"remote\":true}");
        TestServer.inbox("{\"type\":\"\",\"guid\":\"\",\"action\":-14,\"params\":{\"0\":\"GROUPFR\",\"1\":\"" + GFR
                + "\",\"2\":\"MOBILE\",\"3\":\"" + MOBILE + "\"}}");
        TestServer.inbox("{\"type\":\"GROUPFR\",\"guid\":\"" + GFR + "\",\"action\":-1}");
        assertTrue(TestServer.until(() -> post("keepAlive", "{\"imei\":\"" + IMEI + "\"}").equals("Who are you?")));
        TestServer.inbox("{\"type\":\"\",\"guid\":\"\",\"action\":-13,\"params\":{\"0\":\"GROUPFR\",\"1\":\"" + GFR
                + "\",\"2\":\"MOBILE\",\"3\":\"" + MOBILE + "\"}}");
        assertTrue(TestServer.until(() -> holds(GfrServletTest.SHOP)));
    }
}
