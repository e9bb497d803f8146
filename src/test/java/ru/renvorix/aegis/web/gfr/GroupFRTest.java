/*
 * Checks how GroupFR numbers its messages, how GfrLinkingObjectData reads and rewrites the call
 * data kept on a GFR link, and which object states make GfrServlet ask for an alarm. The first and
 * third tests start the test server; the link-data test works on strings alone.
 */
package ru.renvorix.aegis.web.gfr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.renvorix.aegis.web.gfr.GfrServletTest.GFR;
import static ru.renvorix.aegis.web.gfr.GfrServletTest.IMEI;
import static ru.renvorix.aegis.web.gfr.GfrServletTest.MOBILE;

import java.util.List;

import org.junit.jupiter.api.Test;

import ru.renvorix.aegis.server.TestServer;
import ru.renvorix.aegis.web.CoreInstance;

/** The rules that the GFR jobs rest on: message ids, call states in link data, alarms. */
class GroupFRTest {

    @Test
    void messageIdsCountFromOneAndMoveToTheClientsBase() throws Exception {
        TestServer.start();
        GroupFR gfr = new GroupFR("GROUPFR", GFR, new Mobile(MOBILE, IMEI));
        // Reindexing with 10 before any message is added leaves the last id at 10; each added
        // message takes the next number, so two messages bring it to 12.
        gfr.reindexMessages(10L);
        assertEquals(10, gfr.getLastMessageToGfrId());
        gfr.addMessage("a", "", "x");
        gfr.addMessage("b", "", "y");
        assertEquals(12, gfr.getLastMessageToGfrId());
        // A second reindex with 5 does not restart the numbering at 5: the two messages come out
        // as 16 and 17, five above where they stood, and the last id follows them to 17.
        gfr.reindexMessages(5L);
        assertEquals(List.of(16L, 17L), gfr.getMessagesToGfr().stream().map(GfrMessage::getId).toList());
        assertEquals(17, gfr.getLastMessageToGfrId());
        assertEquals("[5] Экипаж Север", gfr.getFullName());
    }

    @Test
    void callStateOfTheLinkGivesAcceptedAndArrived() {
        // Link data that is a bare number rather than JSON is read as the call state alone, with
        // no fault lists.
        GfrLinkingObjectData bare = new GfrLinkingObjectData("4");
        assertEquals(4L, bare.getState());
        assertNull(bare.getZonesOpsGUIDList());

        GfrLinkingObjectData data = new GfrLinkingObjectData(
                "{\"call_state\":\"1\",\"faults\":[{\"ZONE_OPS\":[\"z1\",\"z2\"]},{\"RELAY\":[\"r1\"],\"CAMERA\":[\"c1\"]}]}");
        // call_state came in as the string "1" but reads as the number 1.
        assertEquals(1L, data.getState());
        assertEquals(List.of("z1", "z2"), data.getZonesOpsGUIDList());
        // one list an entry: the first key in the order of the code wins
        assertEquals(List.of("c1"), data.getCamerasGUIDList());
        assertTrue(data.getRelaysGUIDList().isEmpty());
        // The new state is written back as a JSON number, 2 for arrive here, while the faults are
        // kept as they came.
        assertTrue(data.getLinkedDataJSWithNewState(GfrServlet.GFR_OBJ_LINK_STATE_ARRIVE).contains("\"call_state\":2"));
        assertTrue(data.getLinkedDataJSWithNewState(GfrServlet.GFR_OBJ_LINK_STATE_ACCEPT).contains("\"faults\":[{\"ZONE_OPS\":[\"z1\",\"z2\"]}"));
    }

    @Test
    void aZoneNeedsAlarmOnLostConnectionOrAnyOfTheFirstFiveGroups() throws Exception {
        TestServer.start();
        GfrServlet servlet = new GfrServlet(20);
        String relay = "{C0000000-0000-0000-0000-000000000004}";
        // Zone 3 needs an alarm from its starting states, while relay 4 starts without one, so
        // each change below is measured against a quiet relay.
        assertTrue(servlet.isNeedAlarm(CoreInstance.getCore().GetObjectStates("ZONE_OPS", "{C0000000-0000-0000-0000-000000000003}")));
        assertFalse(servlet.isNeedAlarm(CoreInstance.getCore().GetObjectStates("RELAY", relay)));
        // Each case sets one group, group 0 to 0 and then group 4 to 1, waits for the alarm, then
        // sets both groups to 255 and waits for it to clear.
        for (String states : new String[] { "{\"0\":0}", "{\"4\":1}" }) {
            TestServer.inbox("{\"type\":\"RELAY\",\"guid\":\"" + relay + "\",\"action\":-8,\"states\":" + states + "}");
            assertTrue(TestServer.until(() -> servlet.isNeedAlarm(CoreInstance.getCore().GetObjectStates("RELAY", relay))));
            TestServer.inbox("{\"type\":\"RELAY\",\"guid\":\"" + relay + "\",\"action\":-8,\"states\":{\"0\":255,\"4\":255}}");
            assertTrue(TestServer.until(() -> !servlet.isNeedAlarm(CoreInstance.getCore().GetObjectStates("RELAY", relay))));
        }
        TestServer.inbox("{\"type\":\"RELAY\",\"guid\":\"" + relay + "\",\"action\":-8,\"states\":{\"7\":0}}");
        // The alarm is already off here, so until would pass at once; a fixed pause gives the
        // group-7 line time to be applied before the check.
        Thread.sleep(500);
        assertFalse(servlet.isNeedAlarm(CoreInstance.getCore().GetObjectStates("RELAY", relay)));
        TestServer.inbox("{\"type\":\"RELAY\",\"guid\":\"" + relay + "\",\"action\":-8,\"states\":{\"7\":255}}");
    }
}
