/*
 * Sends GET and form POST requests and reads each reply in full into an HttpResponse of status,
 * headers and body. One OkHttp client with redirects turned off does the default work, so a test
 * can inspect a 3xx status and its Location header. The follow-redirects variants derive a client
 * from it with newBuilder, which keeps its in-memory cookie jar. Cookies set by any earlier call
 * therefore carry into later ones, so a session opened by a login POST stays active for the next
 * request.
 */
package org.pac4j.testkit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

class TestHttpClient {

    /**
     * Holds the only cookie jar, so session state builds up across calls in the order they are
     * made.
     */
    private final OkHttpClient noFollowClient;

    TestHttpClient() {
        this.noFollowClient = new OkHttpClient.Builder()
                .cookieJar(new InMemoryCookieJar())
                .followRedirects(false)
                .followSslRedirects(false)
                .build();
    }

    HttpResponse get(String url, Map<String, String> headers) throws IOException {
        var requestBuilder = new Request.Builder().url(url);
        headers.forEach(requestBuilder::addHeader);
        return call(noFollowClient, requestBuilder.build());
    }

    /**
     * An empty map posts an empty url-encoded form body.
     */
    HttpResponse post(String url, Map<String, String> formParams) throws IOException {
        var formBuilder = new FormBody.Builder();
        formParams.forEach(formBuilder::add);
        return call(noFollowClient, new Request.Builder().url(url).post(formBuilder.build()).build());
    }

    // Builds a client that shares the no-follow client's cookie jar but follows redirects,
    // so the final response is returned rather than the redirect.
    HttpResponse getFollowRedirects(String url, Map<String, String> headers) throws IOException {
        // This client is rebuilt on every call; it still writes into the same cookie jar, so
        // cookies set on intermediate redirect hops are stored.
        var followClient = noFollowClient.newBuilder()
                .followRedirects(true)
                .followSslRedirects(true)
                .build();
        var requestBuilder = new Request.Builder().url(url);
        headers.forEach(requestBuilder::addHeader);
        return call(followClient, requestBuilder.build());
    }

    HttpResponse post(String url, Map<String, String> headers, Map<String, String> formParams) throws IOException {
        var formBuilder = new FormBody.Builder();
        formParams.forEach(formBuilder::add);
        var requestBuilder = new Request.Builder().url(url).post(formBuilder.build());
        headers.forEach(requestBuilder::addHeader);
        return call(noFollowClient, requestBuilder.build());
    }

    // Posts with redirects followed and the shared cookie jar.
    HttpResponse postFollowRedirects(String url, Map<String, String> formParams) throws IOException {
        var followClient = noFollowClient.newBuilder().followRedirects(true).followSslRedirects(true).build();
        var formBuilder = new FormBody.Builder();
        formParams.forEach(formBuilder::add);
        return call(followClient, new Request.Builder().url(url).post(formBuilder.build()).build());
    }

    /**
     * The body is read inside the try block, because the response is closed when the block ends.
     */
    private HttpResponse call(OkHttpClient client, Request request) throws IOException {
        try (Response response = client.newCall(request).execute()) {
            var headers = new HashMap<String, String>();
            for (var name : response.headers().names()) {
                // Headers.get returns the last value for a name, so a repeated header keeps only
                // one value: Set-Cookie a=1 then Set-Cookie b=2 gives b=2.
                headers.put(name, response.headers().get(name));
            }
            // A missing body becomes an empty string.
            var body = response.body() != null ? response.body().string() : "";
            return new HttpResponse(response.code(), headers, body);
        }
    }

    /**
     * Stores cookies by host alone, with no path, domain or expiry matching.
     */
    private static class InMemoryCookieJar implements CookieJar {
        private final Map<String, List<Cookie>> store = new HashMap<>();

        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            // A copy is needed because the list loaded for an unseen host is immutable.
            var stored = new ArrayList<>(loadForRequest(url));
            // A new cookie replaces a stored one with the same name: stored JSESSIONID=a, then a
            // response setting JSESSIONID=b, leaves only b.
            stored.removeIf(old -> cookies.stream().anyMatch(cookie -> cookie.name().equals(old.name())));
            stored.addAll(cookies);
            store.put(url.host(), stored);
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            return store.getOrDefault(url.host(), List.of());
        }
    }
}
