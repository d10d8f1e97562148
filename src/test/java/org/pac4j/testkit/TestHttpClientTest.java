/*
 * JUnit tests that drive TestHttpClient against one SecuredApp, which is started before all tests
 * and stopped after them. Each test builds its own client. The tests check that get and post
 * return redirects unfollowed, that the following variants end on the final page, and that a
 * client that logged in can then reach the protected page.
 */
package org.pac4j.testkit;

import static org.junit.jupiter.api.Assertions.*;
import static org.pac4j.testkit.TestConstants.*;

import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TestHttpClientTest {

    private static SecuredApp app;

    @BeforeAll
    static void start() throws Exception {
        app = new SecuredApp();
    }

    @AfterAll
    static void stop() {
        app.stop();
    }

    @Test
    void getDoesNotFollowRedirects() throws Exception {
        var client = new TestHttpClient();
        var response = client.get(app.url(PROTECTED_PATH), Map.of());
        // With no session cookie or API key, the app redirects to LOGIN_PATH.
        assertEquals(302, response.status());
        assertEquals(LOGIN_PATH, response.headers().get("Location"));
        // The API key alone is enough to get a 200 on the same path.
        assertEquals(200, client.get(app.url(PROTECTED_PATH), Map.of("X-API-Key", API_KEY)).status());
    }

    @Test
    void postDoesNotFollowRedirects() throws Exception {
        var client = new TestHttpClient();
        var response = client.post(app.url(CALLBACK_PATH), Map.of("username", USERNAME, "password", PASSWORD));
        assertEquals(302, response.status());
        assertEquals(PROTECTED_PATH, response.headers().get("Location"));
        // A wrong password gets 401 with no redirect, so no session is created.
        assertEquals(401, client.post(app.url(CALLBACK_PATH), Map.of("username", USERNAME, "password", "wrong")).status());
    }

    @Test
    void postSendsHeaders() throws Exception {
        assertEquals(200, new TestHttpClient().post(app.url(PROTECTED_PATH), Map.of("X-API-Key", API_KEY), Map.of()).status());
    }

    @Test
    void getFollowRedirectsEndsOnLoginPage() throws Exception {
        var response = new TestHttpClient().getFollowRedirects(app.url(PROTECTED_PATH), Map.of());
        assertEquals(200, response.status());
        // The app's fallback page echoes its own path, so finding LOGIN_PATH in the body shows
        // that the redirect was followed.
        assertTrue(response.body().contains(LOGIN_PATH));
    }

    @Test
    void postFollowRedirectsKeepsSessionInCookieJar() throws Exception {
        var client = new TestHttpClient();
        var response = client.postFollowRedirects(app.url(CALLBACK_PATH), Map.of("username", USERNAME, "password", PASSWORD));
        assertEquals(200, response.status());
        assertTrue(response.body().contains(USERNAME));
        // A later plain get succeeding shows that this client kept the login's session cookie.
        assertEquals(200, client.get(app.url(PROTECTED_PATH), Map.of()).status());
    }
}
