/*
 * Starts the shared test server and fetches the root page over HTTPS, checking the status, the
 * greeting text and that the request went to localhost port 10080.
 */
package ru.renvorix.aegis.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;


class AegisWebServerTest {

    @Test
    void startsHttpsOnTheCorePortAndAnswersTheRoot() throws Exception {
        TestServer.start();
        HttpResponse<String> answer = TestServer.get("/");
        assertEquals(200, answer.statusCode());
        assertTrue(answer.body().contains("Всё работает"));
        assertTrue(answer.uri().toString().startsWith("https://localhost:10080"));
    }
}
