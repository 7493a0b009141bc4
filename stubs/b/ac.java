/* Stand-in for the card gateway's HTTP client (obfuscated names kept): a form request body. */
package b;

import java.util.LinkedHashMap;
import java.util.Map;

public class ac {

    final Map<String, String> fields;

    ac(Map<String, String> fields) {
        this.fields = new LinkedHashMap<String, String>(fields);
    }
}
