/* Stand-in for the card gateway's HTTP client (obfuscated names kept): the call's callback. */
package b;

import java.io.IOException;

public interface f {

    void onFailure(e call, IOException e);

    void onResponse(e call, ad response) throws IOException;
}
