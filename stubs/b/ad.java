/* Stand-in for the card gateway's HTTP client (obfuscated names kept): a response. */
package b;

public class ad {

    private final ae body;

    ad(ae body) {
        this.body = body;
    }

    /** The response body. */
    public ae h() {
        return body;
    }
}
