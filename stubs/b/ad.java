/* Stand-in for the card gateway's HTTP client (obfuscated names kept): a response. */
package b;

public class ad {

    private final int code;
    private final ae body;

    ad(int code, ae body) {
        this.code = code;
        this.body = body;
    }

    /** Whether the HTTP status is 2xx. */
    public boolean d() {
        return code >= 200 && code < 300;
    }

    /** The response body. */
    public ae h() {
        return body;
    }
}
