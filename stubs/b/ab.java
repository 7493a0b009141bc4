/* Stand-in for the card gateway's HTTP client (obfuscated names kept): a POST request. */
package b;

public class ab {

    final String url;
    final ac body;

    ab(String url, ac body) {
        this.url = url;
        this.body = body;
    }

    public static class a_2 {
        private String url;
        private ac body;

        /** Sets the URL. */
        public a_2 a(String url) {
            this.url = url;
            return this;
        }

        /** Sets the form body (POST). */
        public a_2 a(ac body) {
            this.body = body;
            return this;
        }

        /** Builds the request. */
        public ab d() {
            return new ab(url, body);
        }
    }
}
