/*
 * Exercises the network layer directly: RequestBuilder's signing and Cookie header,
 * ResponseParser's choice of result type by endpoint URL, and TlsSocketFactory's host name check
 * against a local TLS server. The tests write the static SessionConfig and GameConfig fields and
 * set them back at their end. A failing assertion can therefore leave those fields changed for
 * later tests in the same JVM.
 */
package com.cyrelia.network.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cyrelia.config.GameConfig;
import com.cyrelia.config.SessionConfig;
import com.cyrelia.model.LoginResult;
import com.cyrelia.model.PayListResult;
import com.cyrelia.model.PayUrlResult;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.KeyStore;
import java.util.HashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Signed requests, response parsing by endpoint, and TLS with the hostname check.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    /**
     * Every URL in these tests uses this host; the TLS test shows that the certificate in
     * stubs/platform/server.p12 matches this name and not localhost.
     */
    private static final String API = "https://api.platform.example/Api/";

    @Test
    public void requestsSignSortedValuesThenTheAppKey() throws Exception {
        // Keys go in as b then a, so the a-before-b order in the expected body and query comes
        // from sorting and not from insertion order.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("b", "x");
        params.put("a", 1);
        // An empty cookie means no Cookie header is sent at all, not an empty one.
        SessionConfig.cookie = "";
        HttpPost post = (HttpPost) RequestBuilder.buildRequest(API + "Common/Login", "post", params, "k");
        // md5("1xk"): the values in key order, then the app key; sign itself comes after.
        assertEquals("a=1&b=x&sign=9b233809d9a007ea147f654806730469", EntityUtils.toString(post.getEntity()));
        assertNull(post.getFirstHeader("Cookie"));

        // A non-empty cookie is sent verbatim as the Cookie header; it is cleared again right
        // after, so later requests carry no session.
        SessionConfig.cookie = "sessid=s1";
        post = (HttpPost) RequestBuilder.buildRequest(API + "Common/Login", "post", params, "k");
        assertEquals("sessid=s1", post.getFirstHeader("Cookie").getValue());
        SessionConfig.cookie = "";

        // GET signs the same text and puts the sign last in the query.
        assertEquals(API + "Common/Login?a=1&b=x&sign=9b233809d9a007ea147f654806730469",
                RequestBuilder.buildRequest(API + "Common/Login", "get", params, "k").getURI().toString());

        // Any method other than post or get gives null instead of a request.
        assertNull(RequestBuilder.buildRequest(API + "Common/Login", "put", params, "k"));
    }

    /**
     * Builds a 200 HTTP/1.1 response with a UTF-8 body, so the parser tests only vary the body
     * text.
     */
    private static HttpResponse response(String body) throws Exception {
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        response.setEntity(new StringEntity(body, "UTF-8"));
        return response;
    }

    @Test
    public void responsesAreParsedByEndpoint() throws Exception {
        // The body starts with a byte order mark, and the parse still succeeds, so the parser
        // tolerates it; SdkInit maps to a LoginResult carrying the token and sessid from data.
        LoginResult init = (LoginResult) ResponseParser.parseResponse(API + "Common/SdkInit",
                response("\uFEFF{\"result\":true,\"msg\":\"ok\",\"data\":{\"token\":\"t1\",\"sessid\":\"s1\"}}"));
        assertTrue(init.isResult());
        assertEquals("t1", init.getToken());
        assertEquals("s1", init.getSessid());

        // An endpoint the parser has no case for gives null rather than an error.
        assertNull(ResponseParser.parseResponse(API + "Common/Unknown", response("{\"result\":true}")));
        // parseAccount needs data on success: the parser throws and the caller gets null.
        assertNull(ResponseParser.parseResponse(API + "Common/Login", response("{\"result\":true}")));
        // parseSdkInit and parseCenterToPay give result and msg alone.
        init = (LoginResult) ResponseParser.parseResponse(API + "Rolemember/Roleinfo", response("{\"result\":true,\"msg\":\"m\"}"));
        assertEquals("m", init.getMsg());
        assertNull(init.getToken());
        PayUrlResult pay = (PayUrlResult) ResponseParser.parseResponse(API + "Member/CenterToPay", response("{\"result\":true}"));
        assertTrue(pay.isResult());
        assertNull(pay.getPayUrl());
    }

    @Test
    public void payInfoFailureFallsBackToGameConfigFlags() throws Exception {
        // The two flags are set to different values so each result field shows where it came from:
        // isnonage from the body's data, isautonym from GameConfig, which the body lacks.
        GameConfig.isNonage = 0;
        GameConfig.isAutonym = 1;
        PayListResult list = (PayListResult) ResponseParser.parseResponse(API + "Member/GetPay",
                response("{\"result\":false,\"data\":{\"isnonage\":1}}"));
        // A failed result still yields a PayListResult instead of null.
        assertFalse(list.isResult());
        assertEquals(1, list.getIsNonage());
        assertEquals(1, list.getIsAutonym());

        // With no data object the GameConfig fallback is not used: isAutonym comes back 0 although
        // GameConfig.isAutonym is still 1 here.
        list = (PayListResult) ResponseParser.parseResponse(API + "Member/GetPay", response("{\"result\":false}"));
        assertNull(list.getData());
        assertEquals(0, list.getIsAutonym());
        // Puts the static flag back so tests that run later do not see 1.
        GameConfig.isAutonym = 0;
    }

    @Test
    public void tlsChecksTheHostName() throws Exception {
        // The key store and password of the local platform server; this test serves that
        // certificate from its own socket instead of starting PlatformServer.
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/platform/server.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        // Port 0 lets the system choose a free port, which getLocalPort reads back below.
        final SSLServerSocket server = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket(0);
        // Accepts each connection and runs the handshake so the client can see the certificate;
        // failed handshakes are ignored, and the loop only returns once accept fails on a socket
        // that the finally block has closed.
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    ((SSLSocket) server.accept()).startHandshake();
                } catch (IOException e) {
                    if (server.isClosed()) {
                        return;
                    }
                }
            }
        });
        // As a daemon, the thread cannot keep the JVM alive if the loop never returns.
        accept.setDaemon(true);
        accept.start();

        KeyStore empty = KeyStore.getInstance(KeyStore.getDefaultType());
        // load(null, null) initialises an empty store instead of reading one from a stream.
        empty.load(null, null);
        TlsSocketFactory factory = new TlsSocketFactory(empty);
        int port = server.getLocalPort();
        try {
            Socket socket = factory.createSocket();
            try {
                // localhost does not match the certificate, so connectSocket must throw, and it
                // must close the socket it was handed.
                factory.connectSocket(socket, "localhost", port, null, 0, new BasicHttpParams());
                fail("a certificate for another host was taken");
            } catch (IOException expected) {
                assertTrue(socket.isClosed());
            }
            // With null the factory makes its own socket; the matching host name lets the
            // handshake complete and the socket stay open.
            socket = factory.connectSocket(null, "api.platform.example", port, null, 0, new BasicHttpParams());
            assertTrue(socket.isConnected() && !socket.isClosed());
            socket.close();
        } finally {
            // Closing the server makes the accept thread's next accept throw, and it then returns.
            server.close();
        }
    }
}
