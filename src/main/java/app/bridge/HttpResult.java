/*
 * Holds the status code and body text that MainActivity.apiRequest returns.
 */
package app.bridge;

public final class HttpResult {

    public final int status;
    public final String body;

    public HttpResult(int status, String body) {
        this.status = status;
        this.body = body;
    }
}
