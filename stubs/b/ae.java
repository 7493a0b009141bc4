/* Stand-in for the card gateway's HTTP client (obfuscated names kept; this one's name is not used by callers): a response body. */
package b;

public class ae {

    private final String text;

    ae(String text) {
        this.text = text;
    }

    /** The body as a string. */
    public String g() {
        return text;
    }
}
