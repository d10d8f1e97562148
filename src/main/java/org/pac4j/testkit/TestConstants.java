/*
 * Shared fixed values for tests: request paths for protected, admin, login, callback, logout and
 * open pages, plus usernames, passwords, an API key and role names.
 */
package org.pac4j.testkit;

public final class TestConstants {

    private TestConstants() {}

    public static final String PROTECTED_PATH = "/protected";
    public static final String PROTECTED_ADMIN_PATH = "/protected/admin";
    public static final String LOGIN_PATH = "/login";
    public static final String CALLBACK_PATH = "/callback";
    public static final String LOGOUT_PATH = "/logout";
    public static final String UNPROTECTED_PATH = "/other";

    /**
     * The logout callback path sits under the logout path, and after logout the client is sent to
     * the root path.
     */
    public static final String LOGOUT_CALLBACK_PATH = "/logout/callback";
    public static final String POST_LOGOUT_REDIRECT_PATH = "/";

    public static final String USERNAME = "testuser";
    public static final String PASSWORD = "testpass";
    public static final String ADMIN_USERNAME = "admin";
    public static final String ADMIN_PASSWORD = "adminpass";
    public static final String API_KEY = "test-api-key";

    /**
     * Role names carry the ROLE_ prefix as literal text.
     */
    public static final String ROLE_USER = "ROLE_USER";
    public static final String ROLE_ADMIN = "ROLE_ADMIN";
}
