/*
 * Developer screen for choosing which server the app talks to. In the upper section a spinner of
 * presets fills a URL field, and onipClick saves that URL together with the user name into
 * UserService and ApiConfig. The admin section sets ApiConfig.DEFAULT_SERVER_URL, logs the new
 * value through CxLogActivity.logServerAddress and closes the screen. Both spinners treat position
 * 0 as a placeholder, so picking a preset only copies text into an edit field; nothing is applied
 * until a button is pressed.
 */
package com.synoza.dogness.test;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.synoza.dogness.R;
import com.synoza.dogness.api.UserService;
import com.synoza.dogness.api2.ApiConfig;
import com.synoza.dogness.util2.MessageUtil;
import com.synoza.dogness.widget.ClearEditText;

import java.util.ArrayList;
import java.util.List;

public class IPActivity extends Activity {
    private ClearEditText userEdit;
    private ClearEditText ipEdit;

    private Spinner serverSpinner;
    private List<String> serverUrls;
    private ArrayAdapter<String> serverAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ip);

        userEdit=(ClearEditText)findViewById(R.id.user_text);
        ipEdit=(ClearEditText)findViewById(R.id.ip_text);

        serverSpinner = (Spinner) this.findViewById(R.id.spinner2);
        //将可选内容与ArrayAdapter连接起来
        serverUrls = new ArrayList<>();
        // Position 0 is the placeholder that the selection listener skips; the entries after it
        // are the presets.
        serverUrls.add("");
        serverUrls.add("http://203.0.113.1:8080");
        serverUrls.add("http://203.0.113.2:8080");
        serverUrls.add("http://203.0.113.3:8080");
        serverUrls.add("http://203.0.113.4:8080");
        serverUrls.add("http://203.0.113.5:8080");
        serverUrls.add("http://203.0.113.6:8080");
        serverUrls.add("http://devtunnel.example:9270");
        serverUrls.add("http://192.168.0.127:9270");
        serverUrls.add("http://devtunnel.example:9730");
        serverUrls.add("http://devtunnel.example:9740");
        serverUrls.add("http://devtunnel.example:9830");
        serverUrls.add("http://devtunnel.example:9840");
        serverUrls.add("http://devtunnel.example:9860");
        serverUrls.add("http://devtunnel.example:9870");
        serverUrls.add("http://devtunnel.example:9290");

        serverUrls.add("http://test.appvendor.example:8080");
        serverUrls.add("http://appserverus.appvendor.example:8080");
        serverUrls.add("http://appservercn.appvendor.example:8080");
        serverUrls.add("http://appservereu.appvendor.example:8080");

        // The adapter wraps this list itself, so entries added after this point would need
        // notifyDataSetChanged to show.
        serverAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, serverUrls);
        serverAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        serverSpinner.setAdapter(serverAdapter);

        serverSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                Spinner spinner = (Spinner)parent;
                // A spinner reports its initial item once it is laid out, so skipping position 0
                // keeps that first callback from overwriting the field; a URL can still be typed
                // by hand.
                if (pos != 0) {
                    String itemContent = (String) parent.getItemAtPosition(pos);
                    ipEdit.setText(itemContent);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Prefills the user field with the stored user name so usually only the URL needs
        // changing.
        UserService userBiz = UserService.getInstance();
        String name = userBiz.getUsername(this);
        userEdit.setText(name);

        initAdminSection();
    }

    // ======================== admin ======================================

    private EditText adminIpEdit;
    private Spinner adminSpinner;
    /**
     * Filled only by initAdminSection, which onCreate calls once, so each preset appears once per
     * activity instance.
     */
    private List<String> adminIps = new ArrayList<>();
    private ArrayAdapter<String> adminAdapter;

    private void initAdminSection() {
        adminIpEdit = (EditText) findViewById(R.id.etAdminIp);
        // Starts from the current default URL, so pressing the button without edits reapplies the
        // same value.
        adminIpEdit.setText(ApiConfig.DEFAULT_SERVER_URL);

        adminSpinner = (Spinner) findViewById(R.id.spinnerAdmin);
        //将可选内容与ArrayAdapter连接起来
        adminIps.add("adminIp");
        adminIps.add("http://203.0.113.1:8080");
        adminIps.add("http://203.0.113.2:8080");
        adminIps.add("http://203.0.113.3:8080");
        adminIps.add("http://203.0.113.4:8080");
        adminIps.add("http://203.0.113.5:8080");
        adminIps.add("http://203.0.113.6:8080");

        adminIps.add("http://petadmin.appvendor.example:8080");
        adminIps.add("http://devtunnel.example:9220");
        adminIps.add("http://devtunnel.example:9750");
        adminIps.add("http://devtunnel.example:9850");
        adminIps.add("http://devtunnel.example:9880");
        adminIps.add("http://devtunnel.example:9290");

        adminIps.add("http://192.168.0.122:9220");
        adminIps.add("http://192.168.0.175:9750");
        adminIps.add("http://192.168.0.185:9850");
        adminIps.add("http://192.168.0.188:9880");
        adminIps.add("http://192.168.0.129:8080");

        adminIps.add("http://test.appvendor.example:8080");


        adminAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, adminIps);
        adminAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adminSpinner.setAdapter(adminAdapter);

        adminSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Same placeholder rule as the upper spinner: position 0 leaves the typed or
                // default URL in place.
                if (pos != 0) {
                    String itemContent = (String) parent.getItemAtPosition(pos);
                    adminIpEdit.setText(itemContent);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        Button adminBtn = (Button) findViewById(R.id.btnAdminIp);
        adminBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String adminIp = adminIpEdit.getText().toString();
                // Only a non-empty field changes the default URL; an empty one shows a toast and
                // keeps the screen open. Unlike onipClick, the text is not trimmed, so a value
                // made only of spaces is accepted.
                if (!TextUtils.isEmpty(adminIp)) {
                    // A static field, so the new URL holds for the rest of the process for any
                    // code that reads it.
                    ApiConfig.DEFAULT_SERVER_URL = adminIpEdit.getText().toString();
                    // Runs after the assignment so the logged value is the new one.
                    CxLogActivity.logServerAddress();
                    MessageUtil.showToast(IPActivity.this,"");
                    finish();
                } else {
                    MessageUtil.showToast(IPActivity.this,"");
                }
            }
        });
    }
    // ======================== admin end ==================================

    public void onipClick(View view){
        // Acts only when both fields are non-empty after trimming: the URL goes with the user name
        // to UserService.setServerIp and is applied at once through ApiConfig.setServerIp, then
        // the screen closes. Otherwise a toast is shown and nothing is stored.
        String user =userEdit.getText().toString().trim();
        String ip=ipEdit.getText().toString().trim();

        if(!TextUtils.isEmpty(ip)&&!TextUtils.isEmpty(user)){
            UserService userBiz = UserService.getInstance();
            userBiz.setServerIp(this,user,ip);
            ApiConfig.setServerIp(ip);

            MessageUtil.showToast(this,"");
            finish();
        }else{
            MessageUtil.showToast(this,"\u7528\u6237\u548c\uff29\uff30\u4e0d\u80fd\u4e3a\u7a7a");
        }
    }


}
