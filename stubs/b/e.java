/*
 * Stand-in for the card gateway's HTTP client (obfuscated names kept) and for the card gateway
 * itself (billing, not available here). A call is answered on the main looper, as the gateway
 * would answer later: the method list offers "Credit Card" (Visa, MasterCard, JCB, Maestro,
 * American Express); every card payment and every quick-pay registration is declined.
 */
package b;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.URI;
import java.util.Map;

public class e {

    private final ab request;

    e(ab request) {
        this.request = request;
    }

    /** Enqueues the call; the callback comes later on the main looper. */
    public void a(final f callback) {
        final e call = this;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String answer = answer();
                if (answer == null) {
                    callback.onFailure(call, new IOException("no such gateway path: " + request.url));
                    return;
                }
                try {
                    callback.onResponse(call, new ad(200, new ae(answer)));
                } catch (IOException ex) {
                    callback.onFailure(call, ex);
                }
            }
        });
    }

    private String answer() {
        String path;
        try {
            path = URI.create(request.url).getPath();
        } catch (Exception ex) {
            return null;
        }
        if (path == null) {
            return null;
        }
        if (path.equals("/gateway/service/getMethods")) {
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><methods>"
                    + "<method><name>Credit Card</name><logoUrl>file:///android_asset/oceanpayment/</logoUrl>"
                    + "<showName>Credit Card</showName><cardType>1,2,3,4,5</cardType></method>"
                    + "</methods>";
        }
        if (path.equals("/gateway/directservice/pay") || path.equals("/gateway/directservice/test")) {
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>"
                    + field("order_number") + field("order_currency") + field("order_amount")
                    + "<payment_status>0</payment_status>"
                    + "<payment_details>Declined</payment_details>"
                    + "<payment_solutions>Card payments are declined.</payment_solutions>"
                    + "</response>";
        }
        if (path.equals("/gateway/directservice/create")) {
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>"
                    + field("customer_id")
                    + "<quickpay_status>0</quickpay_status>"
                    + "<quickpay_details>Declined</quickpay_details>"
                    + "</response>";
        }
        return null;
    }

    /** Echoes a posted form field as an element, empty when it was not posted. */
    private String field(String name) {
        String value = null;
        if (request.body != null) {
            Map<String, String> fields = request.body.fields;
            value = fields.get(name);
        }
        if (value == null) {
            value = "";
        }
        value = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + value + "</" + name + ">";
    }
}
