/*
 * Checks how ServiceForUser sends a form when the "getirali.serviceBase" property is set. A
 * loopback HttpServer records the request path and the decoded form fields, then answers "True".
 * webServicePostURL must keep the path and query of the given URL at that base, encode the field
 * values, send its third argument as "Image" and return the reply body. Once the server has
 * stopped, webServicePost returns null.
 */
package com.brametix.getirali.WebService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceForUserTest {

    @After
    public void clearSetting() {
        // Clears the property after each test, so other tests do not inherit this base.
        System.clearProperty("getirali.serviceBase");
    }

    @Test
    public void settingSendsTheFormToTheBaseAndAFailureGivesNull() throws Exception {
        // Port 0 lets the system pick a free port on loopback.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        Map<String, String> received = new HashMap<>();
        server.createContext("/", exchange -> {
            received.put("target", exchange.getRequestURI().toString());
            // Splits the body on "&" and "=" and decodes each pair, undoing the client's form
            // encoding.
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
                received.put(URLDecoder.decode(pair.split("=")[0], "UTF-8"), URLDecoder.decode(pair.split("=")[1], "UTF-8"));
            byte[] reply = "True".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        int port = server.getAddress().getPort();
        System.setProperty("getirali.serviceBase", "http://127.0.0.1:" + port);

        Map<String, String> form = new HashMap<>();
        // A space, "&" and a non-ASCII letter come back whole only if the value was encoded.
        form.put("Token", "t 1&ğ");
        String reply = new ServiceForUser().webServicePostURL("https://service.example/ClientEndpoint.asmx/Upload?x=1", form, "aGk=");
        // Stopped right away, so the next call finds nothing listening.
        server.stop(0);

        assertEquals("True", reply);
        assertEquals("/ClientEndpoint.asmx/Upload?x=1", received.get("target"));
        assertEquals("t 1&ğ", received.get("Token"));
        assertEquals("aGk=", received.get("Image"));
        // the server is gone: nothing answers at the base any more
        assertNull(new ServiceForUser().webServicePost("https://service.example/ClientEndpoint.asmx/GetTicket", form));
    }
}
