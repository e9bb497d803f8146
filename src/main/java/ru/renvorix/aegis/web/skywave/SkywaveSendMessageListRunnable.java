/*
 * Posts a list of message ids for one Skywave gateway to its check_receipt_of_messages endpoint
 * and repeats the request until the server answers 200. The body is three key=value pairs joined
 * by &: the URL-encoded login, the URL-encoded password, and the messages string exactly as given.
 * setSkywaveGuid and setMessages must be called before run, and the guid must be present in the
 * servlet's skywave map.
 */
package ru.renvorix.aegis.web.skywave;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.net.UnknownHostException;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SkywaveSendMessageListRunnable implements Runnable {
    private static final Logger log = LoggerFactory.getLogger(SkywaveSendMessageListRunnable.class);

    private SkywaveServlet skywaveServlet;
    private String skywaveGuid;
    private String messages;

    public SkywaveSendMessageListRunnable(SkywaveServlet skywaveServlet) {
        this.skywaveServlet = skywaveServlet;
    }

    @Override
    public void run() {
        sendMessageListForDeleteOnSkywaveServer(skywaveGuid, messages);
    }

    public void setSkywaveGuid(String skywaveGuid) {
        this.skywaveGuid = skywaveGuid;
    }

    public void setMessages(String messages) {
        this.messages = messages;
    }

    private void sendMessageListForDeleteOnSkywaveServer(String skywaveGuid, String messages) {
        // A guid missing from the map gives null, and building the URL on the next line then
        // throws a NullPointerException.
        Skywave skywave = (Skywave) skywaveServlet.getSkywaveMap().get(skywaveGuid);
        // The host must include a scheme, because new URL rejects a string without one; that
        // MalformedURLException is an IOException, so it is caught below and retried.
        String urlName = skywave.getHost() + "/api/messages/check_receipt_of_messages/";
        boolean isReceivedBySkywaveServer = false;

        // A non-200 answer sleeps getTimeout() before retrying, but a connect, unknown-host or
        // other IO failure retries at once with no pause; the loop ends only on a 200.
        while (!isReceivedBySkywaveServer) {
            try {
                URL url = new URL(urlName);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                // Closing the writer flushes and closes the request body before the response code
                // is read.
                try (OutputStream output = urlConnection.getOutputStream();
                     PrintWriter writer = new PrintWriter(output)) {
                    writer.print(SkywaveJsonParams.SKYWAVE_ID
                            + SkywaveJsonParams.EQUALS
                            + URLEncoder.encode(skywave.getLogin(), StandardCharsets.UTF_8));

                    writer.print(SkywaveJsonParams.AND);

                    writer.print(SkywaveJsonParams.SKYWAVE_PASSWORD
                            + SkywaveJsonParams.EQUALS
                            + URLEncoder.encode(skywave.getPassword(), StandardCharsets.UTF_8));

                    writer.print(SkywaveJsonParams.AND);


                    // Unlike the credentials, the messages string is written without URL encoding.
                    writer.print(SkywaveJsonParams.SKYWAVE_RECEIVED_MESSAGES
                            + SkywaveJsonParams.EQUALS
                            + messages);
                }
                // getOutputStream has already opened the connection, so this call changes nothing.
                urlConnection.connect();
                log.debug(new Date() + ": send request to " + urlName);
                // getResponseCode sends the request and reads the status; only exactly 200 counts
                // as received, so any other 2xx code is retried.
                if (urlConnection.getResponseCode() == 200) {
                    isReceivedBySkywaveServer = true;
                } else {
                    log.info("Delete received messages from Skywave server - result: " + urlConnection.getResponseCode());
                    log.info("trying one more time...");
                    try {
                        Thread.sleep(skywaveServlet.getTimeout());
                    } catch (InterruptedException interrupted) {
                        interrupted.printStackTrace();
                    }
                }
            } catch (ConnectException exc) {
                log.error("Can not connect to Skywave server: " + skywave.getHost());
            } catch (UnknownHostException exc) {
                log.error("\n" + new Date() + "\n"
                        + "Unknown Host " + skywave.getHost() + " ; skywaveid=" + skywave.getLogin());
                exc.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
