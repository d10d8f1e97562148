/*
 * Prints each response from a short scripted run against a SecuredApp: an anonymous request, a
 * wrong-password login, a correct login, a repeat request and an API-key request.
 */
package org.pac4j.testkit;

import static org.pac4j.testkit.TestConstants.*;

import java.util.Map;

public class Example {

    public static void main(String[] args) throws Exception {
        var app = new SecuredApp();
        var client = new TestHttpClient();
        System.out.println(client.get(app.url(PROTECTED_PATH), Map.of()));
        System.out.println(client.post(app.url(CALLBACK_PATH), Map.of("username", USERNAME, "password", "wrong")));
        System.out.println(client.postFollowRedirects(app.url(CALLBACK_PATH), Map.of("username", USERNAME, "password", PASSWORD)));
        // Reuses the client that logged in above, so any session cookie it kept is sent here.
        System.out.println(client.get(app.url(PROTECTED_PATH), Map.of()));
        System.out.println(client.getFollowRedirects(app.url(UNPROTECTED_PATH), Map.of()));
        // A fresh client holds no login state, so only the X-API-Key header can authenticate this
        // request.
        System.out.println(new TestHttpClient().post(app.url(PROTECTED_PATH), Map.of("X-API-Key", API_KEY), Map.of()));
        app.stop();
    }
}
