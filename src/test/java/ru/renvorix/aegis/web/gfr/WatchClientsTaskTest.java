/*
 * Checks that a GFR crew silent past the watch timeout is journaled with param 0 set to 132, and
 * with 133 on its next keep-alive. The timeout is shortened to 3 through a GROUPFR message and set
 * back to 20 in finally.
 */
package ru.renvorix.aegis.web.gfr;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.renvorix.aegis.web.gfr.GfrServletTest.GFR;
import static ru.renvorix.aegis.web.gfr.GfrServletTest.IMEI;
import static ru.renvorix.aegis.web.gfr.GfrServletTest.post;

import org.junit.jupiter.api.Test;

import ru.renvorix.aegis.server.TestServer;

class WatchClientsTaskTest {

    static void timeout(int seconds) throws Exception {
        // Param 0 of this GROUPFR line carries the timeout in seconds.
        TestServer.inbox("{\"type\":\"GROUPFR\",\"guid\":\"" + GFR + "\",\"action\":-17524,\"params\":{\"0\":" + seconds + "}}");
    }

    @Test
    void aSilentGroupIsReportedDisconnectedAndConnectedOnItsNextRequest() throws Exception {
        TestServer.start();
        // Follows the journal's key order of type, guid, action, params; the comma added after the
        // value keeps longer numbers that start the same from matching.
        String state = "\"type\":\"GROUPFR\",\"guid\":\"" + GFR + "\",\"action\":11111,\"params\":{\"0\":";
        int mark = TestServer.journalMark();
        post("keepAlive", "{\"imei\":\"" + IMEI + "\"}");
        timeout(3);
        try {
            assertTrue(TestServer.until(() -> TestServer.journalSince(mark).stream().anyMatch(l -> l.contains(state + "132,"))));
            int silent = TestServer.journalMark();
            post("keepAlive", "{\"imei\":\"" + IMEI + "\"}");
            // No until here: the 133 line must already be in the journal when post returns.
            assertTrue(TestServer.journalSince(silent).stream().anyMatch(l -> l.contains(state + "133,")));
        } finally {
            timeout(20);
        }
    }
}
