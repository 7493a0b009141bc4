/* Stand-in for the card gateway's HTTP client (obfuscated names kept as the card SDK imports them): form body builder. */
package b;

import java.util.LinkedHashMap;
import java.util.Map;

public class r {

    public static class a_2 {
        private final Map<String, String> fields = new LinkedHashMap<String, String>();

        /** Adds one form field. */
        public a_2 a(String name, String value) {
            fields.put(name, value);
            return this;
        }

        /** Builds the form body. */
        public ac a() {
            return new ac(fields);
        }
    }
}
