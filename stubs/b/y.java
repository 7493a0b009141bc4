/* Stand-in for the card gateway's HTTP client (obfuscated names kept): the client, which makes calls to the gateway stand-in. */
package b;

import java.util.concurrent.TimeUnit;

public class y {

    final long connectTimeoutMs;
    final long readTimeoutMs;

    y(long connectTimeoutMs, long readTimeoutMs) {
        this.connectTimeoutMs = connectTimeoutMs;
        this.readTimeoutMs = readTimeoutMs;
    }

    /** Makes a call for the request. */
    public e a(ab request) {
        return new e(request);
    }

    public static class a_2 {
        private long connectTimeoutMs;
        private long readTimeoutMs;

        /** Connect timeout. */
        public a_2 a(long timeout, TimeUnit unit) {
            connectTimeoutMs = unit.toMillis(timeout);
            return this;
        }

        /** Read timeout. */
        public a_2 b(long timeout, TimeUnit unit) {
            readTimeoutMs = unit.toMillis(timeout);
            return this;
        }

        /** Builds the client. */
        public y c() {
            return new y(connectTimeoutMs, readTimeoutMs);
        }
    }
}
