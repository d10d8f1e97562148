/*
 * Immutable value holding a response's status code, headers and body text.
 */
package org.pac4j.testkit;

import java.util.Map;

record HttpResponse(int status, Map<String, String> headers, String body) {}
