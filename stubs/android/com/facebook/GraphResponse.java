// Stand-in for Facebook's SDK.
package com.facebook;

/**
 * Carries only the error, no response JSON.
 */
public class GraphResponse {
    private final FacebookException error;

    GraphResponse(FacebookException error) { this.error = error; }

    public FacebookException getError() { return error; }

    public String toString() { return "{GraphResponse error: " + error + "}"; }
}
