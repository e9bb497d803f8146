/*
 * Runs the personal-cabinet integration end to end on the running server with the Cabinet object
 * on the other side. The tests cover the first full sync, the order objects are created in,
 * events, states, live changes, abonent accounts, passwords coming back from the cabinet, and
 * recovery after the cabinet drops. One server and one cabinet, set up in startAndSync, serve
 * every test, and most checks poll with TestServer.until instead of asserting once.
 */
package ru.renvorix.aegis.web.selfcare;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.Socket;
import java.util.Comparator;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;

import ru.renvorix.aegis.JNICoreWrap.CachedAegisCoreObject;
import ru.renvorix.aegis.server.TestServer;
import ru.renvorix.aegis.web.CoreInstance;
import ru.renvorix.aegis.web.selfcare.sync.ConnectionCheck;
import ru.renvorix.aegis.web.selfcare.sync.DataSender;
import ru.renvorix.aegis.web.selfcare.sync.IntegrateObjectsComparatorSimpleFactory;
import standin.cabinet.Cabinet;

/**
 * The personal-cabinet integration on the running server, the core stand-in and the cabinet's
 * stand-in: the sample site's cabinet (PERSONAL_CABINET, broker on 61617, cabinet on 10443),
 * abonent Петров with a selfcare account and his shop.
 */
class SelfcareIntegrationTest {
    /**
     * GUIDs are kept without braces, as the cabinet keys its records; lines for the core wrap them
     * in braces.
     */
    static final String SHOP = "C0000000-0000-0000-0000-000000000001";
    static final String ZONE = "C0000000-0000-0000-0000-000000000003";
    static final String PETROV = "E0000000-0000-0000-0000-000000000002";
    static final String SIDOROVA = "E0000000-0000-0000-0000-000000000004";
    /**
     * This one keeps its braces, since it only goes into an inbox line as it is.
     */
    static final String BROKER_PROTOCOL = "{A0000000-0000-0000-0000-000000000011}";
    /**
     * Tests both read and edit its objects, states and events maps directly.
     */
    static Cabinet cabinet;

    @BeforeAll
    static void startAndSync() throws Exception {
        TestServer.start();
        cabinet = TestServer.cabinet();
        // Waiting for the shop, some state and a working integration makes sure the first sync has
        // reached the cabinet before any test reads it.
        assertTrue(TestServer.until(() -> holds("SecuredObject", SHOP) && !cabinet.states.isEmpty() && TestServer.selfcare().isIntegrationWorking()));
    }

    static boolean holds(String type, String guid) {
        // A type the cabinet has never received counts as not held instead of failing on a null
        // map.
        return cabinet.objects.getOrDefault(type, Map.of()).containsKey(guid);
    }

    static JsonNode object(String type, String guid) {
        // Each cabinet record keeps the synchronized fields under "object"; unlike holds, a GUID
        // the cabinet lacks fails here with a NullPointerException.
        return cabinet.objects.getOrDefault(type, Map.of()).get(guid).path("object");
    }

    @Test
    void startsTheBrokerOnTheConnectPortAndTellsTheStorageDuration() throws Exception {
        try (Socket broker = new Socket("localhost", 61617)) {
            assertTrue(broker.isConnected());
        }
        // The 30 days told to the cabinet are the limit the events test relies on to leave event 4
        // out.
        assertTrue(TestServer.until(() -> "30".equals(cabinet.storageDays)));
    }

    @Test
    void fullSyncCreatesWhatTheCabinetLacksAndDeletesWhatItHoldsInSurplus() throws Exception {
        assertEquals("Магазин Ромашка", object("SecuredObject", SHOP).path("name").asText());
        assertEquals("Петров", object("Abonent", PETROV).path("surname").asText());
        assertTrue(holds("Partition", "C0000000-0000-0000-0000-000000000002") && holds("ZoneOps", ZONE) && holds("Camera", "C0000000-0000-0000-0000-000000000006"));
        // The partition arrives with a link back to its secured object, the shop.
        assertEquals(SHOP, cabinet.objects.get("Partition").get("C0000000-0000-0000-0000-000000000002").path("objectLinks").path("securedObjectGuid").asText());
        // Neither Sidorova, who is only brought in once her profile is set, nor the fixture flat
        // may be sent by the full sync.
        assertFalse(holds("GlobalAbonent", SIDOROVA) || holds("Flat", "D0000000-0000-0000-0000-000000000001"));

        // the cabinet holds a flat that the site does not synchronize
        String surplus = "D0000000-0000-0000-0000-0000000000FF";
        // The flat goes straight onto the broker's securedObjectsQueue as a CREATE, past the
        // integration, so only the cabinet knows of it; a JMS producer can send without
        // connection.start.
        ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory("tcp://localhost:61617");
        try (Connection connection = factory.createConnection()) {
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            session.createProducer(session.createQueue("securedObjectsQueue")).send(session.createTextMessage(
                    "{\"object\":{\"guid\":\"" + surplus + "\"},\"integrationAction\":\"CREATE\",\"objectType\":\"Flat\"}"));
        }
        assertTrue(TestServer.until(() -> holds("Flat", surplus)));
        // Removing the partition gives the coming full sync something to fill in as well as the
        // flat to delete.
        cabinet.objects.get("Partition").remove("C0000000-0000-0000-0000-000000000002");
        // the broker's TCP_PROTOCOL changes: the integration starts anew with a full sync
        TestServer.inbox("{\"type\":\"TCP_PROTOCOL\",\"guid\":\"" + BROKER_PROTOCOL + "\",\"action\":-1}");
        assertTrue(TestServer.until(() -> !holds("Flat", surplus) && holds("Partition", "C0000000-0000-0000-0000-000000000002")));
        // Waiting until the integration works again keeps the next step from starting while the
        // restart is still under way.
        assertTrue(TestServer.until(() -> TestServer.selfcare().isIntegrationWorking()));

        // a cabinet object created while the integration runs: it starts anew, on the same port
        cabinet.objects.get("Cameras").remove("C0000000-0000-0000-0000-000000000005");
        TestServer.inbox("{\"type\":\"PERSONAL_CABINET\",\"guid\":\"{A0000000-0000-0000-0000-000000000010}\",\"action\":-2}");
        assertTrue(TestServer.until(() -> holds("Cameras", "C0000000-0000-0000-0000-000000000005")));
        assertTrue(TestServer.until(() -> TestServer.selfcare().isIntegrationWorking()));
    }

    @Test
    void objectsAreCreatedContainersFirstAndOneTypeCountsAsEqual() {
        // The comparator made for CREATE decides the order in which objects are created in the
        // cabinet.
        Comparator<CachedAegisCoreObject> order = new IntegrateObjectsComparatorSimpleFactory(TestServer.selfcare().getFilter())
                .getComparator(DataSender.IntegrationAction.CREATE);
        CachedAegisCoreObject shop = new CachedAegisCoreObject(null, "OBJECT", SHOP);
        CachedAegisCoreObject zone = new CachedAegisCoreObject(null, "ZONE_OPS", ZONE);
        CachedAegisCoreObject other = new CachedAegisCoreObject(null, "ZONE_OPS", "C0000000-0000-0000-0000-0000000000FF");
        // The secured object sorts before the zone whichever way round the call is made.
        assertTrue(order.compare(shop, zone) < 0 && order.compare(zone, shop) > 0);
        // Objects of one type compare equal whatever their GUIDs, so only the type decides the
        // order.
        assertEquals(0, order.compare(zone, other));
        // Two nulls compare equal instead of throwing.
        assertEquals(0, order.compare(null, null));
    }

    @Test
    void eventsSinceTheStorageLimitAreSentIfTheirMessageIsLogged() {
        // No event line is sent in this test, so these events reached the cabinet during the first
        // sync; event 1 is checked field by field.
        JsonNode alarm = cabinet.events.get("E1000000-0000-0000-0000-000000000001");
        assertEquals(SHOP, alarm.path("objectGuid").asText());
        assertEquals(1100, alarm.path("action").asInt());
        assertEquals("Тревога", alarm.path("description").asText());
        assertTrue(cabinet.events.containsKey("E1000000-0000-0000-0000-000000000002"));
        assertFalse(cabinet.events.containsKey("E1000000-0000-0000-0000-000000000003"), "log = 0");
        assertFalse(cabinet.events.containsKey("E1000000-0000-0000-0000-000000000004"), "older than 30 days");
    }

    @Test
    void statesOfEverySynchronizedObjectAreSent() {
        // States are keyed by the GUID without braces and carry the guard state as text and the
        // object's core type.
        assertEquals("Под охраной", cabinet.states.get(ZONE).path("guardState").asText());
        assertEquals("OBJECT", cabinet.states.get(SHOP).path("type").asText());
        // Abonents get a state entry too, not only secured objects and zones.
        assertTrue(cabinet.states.containsKey(PETROV));
    }

    @Test
    void liveChangesOfSynchronizedObjectsAreMirrored() throws Exception {
        TestServer.inbox("{\"type\":\"OBJECT\",\"guid\":\"{" + SHOP + "}\",\"action\":-1,\"set\":{\"description\":\"Вход с улицы\"}}");
        assertTrue(TestServer.until(() -> object("SecuredObject", SHOP).path("description").asText().equals("Вход с улицы")));
        // A second description is set afterwards, so the shop does not keep the value the check
        // above waits for and a later run still sees a change.
        TestServer.inbox("{\"type\":\"OBJECT\",\"guid\":\"{" + SHOP + "}\",\"action\":-1,\"set\":{\"description\":\"Вход со двора\"}}");

        // (int)(Math.random()*89) runs from 0 to 88, so the suffix runs from 10 to 98: always two
        // digits, which keeps the GUID at full length, and varying from run to run.
        String partition = "C0000000-0000-0000-0000-0000000000" + (10 + (int) (Math.random() * 89));
        // A -2 line creates the partition under the shop with the given name and parameters before
        // it is delivered.
        TestServer.inbox("{\"type\":\"PARTITION\",\"guid\":\"{" + partition + "}\",\"action\":-2,\"name\":\"Склад\",\"parent\":\"{" + SHOP + "}\","
                + "\"set\":{\"number\":2,\"time_ignore\":{\"datetime\":\"2026-01-01 00:00:00\"},\"param_schedule\":0,\"color\":0}}");
        assertTrue(TestServer.until(() -> holds("Partition", partition) && object("Partition", partition).path("name").asText().equals("Склад")));
        // The delete must take the partition out of the cabinet and out of the filter's
        // synchronized ids, which the filter keeps with braces.
        TestServer.inbox("{\"type\":\"PARTITION\",\"guid\":\"{" + partition + "}\",\"action\":-3}");
        assertTrue(TestServer.until(() -> !holds("Partition", partition)));
        assertFalse(TestServer.selfcare().getFilter().getSynchronizedIdsByType("PARTITION").contains("{" + partition + "}"));
    }

    @Test
    void liveStatesAndLoggedEventsAreSent() throws Exception {
        // Group 7 at 0 must turn the zone's guardState to "Снят" in the cabinet; the next line
        // sets the group to 1.
        TestServer.inbox("{\"type\":\"ZONE_OPS\",\"guid\":\"{" + ZONE + "}\",\"action\":-8,\"states\":{\"7\":0}}");
        assertTrue(TestServer.until(() -> cabinet.states.get(ZONE).path("guardState").asText().equals("Снят")));
        TestServer.inbox("{\"type\":\"ZONE_OPS\",\"guid\":\"{" + ZONE + "}\",\"action\":-8,\"states\":{\"7\":1}}");

        int before = cabinet.events.size();
        // 1102 goes in ahead of 1101, so by the time the 1101 event is seen, a 1102 event would
        // have had its chance to arrive before the count is taken.
        TestServer.inbox("{\"type\":\"OBJECT\",\"guid\":\"{" + SHOP + "}\",\"action\":1102,\"params\":{\"-2\":\"Тест\"}}");
        TestServer.inbox("{\"type\":\"OBJECT\",\"guid\":\"{" + SHOP + "}\",\"action\":1101,\"params\":{\"-2\":\"Взят\"}}");
        assertTrue(TestServer.until(() -> cabinet.events.values().stream().anyMatch(e -> e.path("action").asInt() == 1101
                && !e.path("eventGuid").asText().startsWith("E1000000"))));
        assertEquals(before + 1, cabinet.events.size(), "1102 is not logged");
    }

    @Test
    void anAbonentsSelfcareAccountBringsItInAndTakesItOut() throws Exception {
        // Profile 1 makes Sidorova a synchronized global abonent, with her login and phones sent
        // under additionalInfo.
        TestServer.inbox("{\"type\":\"GLOBAL_ABONENT\",\"guid\":\"{" + SIDOROVA + "}\",\"action\":-1,\"set\":{\"profile\":1}}");
        assertTrue(TestServer.until(() -> holds("GlobalAbonent", SIDOROVA)));
        JsonNode additional = cabinet.objects.get("GlobalAbonent").get(SIDOROVA).path("additionalInfo");
        assertEquals("sidorova", additional.path("loginInfo").path("login").asText());
        // The second phone in the list is compared by its digits alone, so its formatting does not
        // matter.
        assertEquals("79275556677", additional.path("phones").get(1).path("phone").asText().replaceAll("\\D", ""));
        // Profile 0 takes her out again, as the full-sync test expects her to be missing.
        TestServer.inbox("{\"type\":\"GLOBAL_ABONENT\",\"guid\":\"{" + SIDOROVA + "}\",\"action\":-1,\"set\":{\"profile\":0}}");
        assertTrue(TestServer.until(() -> !holds("GlobalAbonent", SIDOROVA)));
    }

    @Test
    void thePasswordChangedInTheCabinetReachesTheAbonent() throws Exception {
        // The current password is read first so it can be put back through the cabinet afterwards.
        String before = CoreInstance.getCore().GetObject("ABONENT", "{" + PETROV + "}").GetParamString("pas_profile");
        cabinet.changePassword("abonent", PETROV, "новый-777");
        try {
            assertTrue(TestServer.until(() -> CoreInstance.getCore().GetObject("ABONENT", "{" + PETROV + "}").GetParamString("pas_profile").equals("новый-777")));
        } finally {
            cabinet.changePassword("abonent", PETROV, before);
        }
        // Waiting for the old value to reach the core keeps the next test from seeing the changed
        // password.
        assertTrue(TestServer.until(() -> CoreInstance.getCore().GetObject("ABONENT", "{" + PETROV + "}").GetParamString("pas_profile").equals(before)));
    }

    @Test
    void theWatchdogMarksTheIntegrationDownAndResyncsWhenTheCabinetIsBack() throws Exception {
        SelfcareServlet servlet = TestServer.selfcare();
        cabinet.stop();
        // The watchdog runs on a thread of its own so the test can go on while it works;
        // interrupting that thread in finally is how the test stops it.
        Thread watchdog = new Thread(() -> new ConnectionCheck(servlet).execute(), "test watchdog");
        watchdog.start();
        try {
            assertTrue(TestServer.until(() -> !servlet.isIntegrationWorking()));
            // a change while the cabinet is down is not sent; the re-sync brings it
            cabinet.objects.get("Camera").remove("C0000000-0000-0000-0000-000000000006");
            cabinet.start();
            // waitFor is given an explicit limit, 45, for the watchdog to find the cabinet again
            // and finish the re-sync.
            assertTrue(TestServer.waitFor(() -> servlet.isIntegrationWorking() && holds("Camera", "C0000000-0000-0000-0000-000000000006"), 45));
        } finally {
            watchdog.interrupt();
        }
    }
}
