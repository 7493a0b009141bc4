/* Stand-in for the card.io scanning screen (needs a camera, not available here): it scans nothing and returns cancelled. */
package io.card.oceanPayment;

import android.app.Activity;
import android.os.Bundle;

public class CardIOActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
