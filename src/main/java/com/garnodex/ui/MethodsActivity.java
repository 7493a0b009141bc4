/*
 * Shows the list of payment methods fetched from the server and routes the chosen one to a card
 * form or a web payment page. onCreate starts with an empty mData, records app and device details
 * into the shared GarnoDex request info, shows a blocking progress dialog and requests the method
 * list. The response listener either jumps straight to the method already named in the request
 * info, or fills mData and refreshes the adapter, which reads mData and methodShowNameMap on each
 * draw. Cancel and server-error exits report to the GarnoDex listener, set a result code and
 * finish the activity.
 */
package com.garnodex.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnodex.GarnoDex;
import com.garnodex.http.GarnoDexDoHttp;
import com.garnodex.util.CommonUtil;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MethodsActivity extends Activity
{
    /**
     * Maps each method name to the label shown in the list; filled by getData and read by the
     * adapter, falling back to the name itself when no showName is sent.
     */
    private Map<String, String> methodShowNameMap = new HashMap<>();
    /**
     * Rows backing the list, each with itemTitle, itemImgUrl and supportCardTypes; replaced as a
     * whole on a successful response, so the adapter must be notified afterwards.
     */
    private List<Map<String, Object>> mData;
    private ProgressDialog progressDialog;
    private ProgressDialog progressDialogForWechatAndAlipay;

    /**
     * Looks up a string resource by its name through MResource rather than by a generated id.
     */
    private String getResString(String resString)
    {
        return getString(MResource.getStringID(this.getApplication(), resString));
    }

    /**
     * Back is consumed and treated as a user cancel instead of just closing the screen, so the
     * listener hears about it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            cancelPayment();
            ret = true;
        }
        else
        {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    public void cancelButtonClicked(View v)
    {
        cancelPayment();
    }

    /**
     * Reports a user cancel to the GarnoDex listener, if one is set, with a null response and
     * isError true, then sets result code 26 and closes the screen.
     */
    private void cancelPayment()
    {
        GarnoDex.GarnoDexListener payListener = GarnoDex.getInstance().getListener();

        if (payListener != null)
        {
            Map<String, Object> rtn = new HashMap<>();
            rtn.put("result", false);
            rtn.put("errorCode", GarnoDex.OceanErrorCode.OPErrorCodeUserCancel);
            rtn.put("desc", "GarnoDex UserCancel");

            payListener.onResult(null, true, rtn);
        }

        Intent intentCallback = new Intent();
        setResult(26, intentCallback);

        this.finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Start from an empty list rather than null, so the adapter's getCount returns 0 until the
        // method list arrives.
        mData = getData(null);

        Context ctx = getApplication();

        setContentView(MResource.getLayoutID(ctx, "activity_methods"));
        View titleBarLayoutView = findViewById(MResource.getResID(this, "titleBarLayoutView"));
        // -1 means no custom title bar color, which leaves the layout's default.
        if ( GarnoDex.getInstance().getTitleBarColor()!=-1 )
        {
            titleBarLayoutView.setBackgroundColor(GarnoDex.getInstance().getTitleBarColor());
        }

        View payTipLayout = findViewById(MResource.getResID(this, "payTipLayout"));
        payTipLayout.setVisibility(View.INVISIBLE);

        TextView titleBarTextView = (TextView) this.findViewById(MResource.getResID(this, "actionBar_title"));
        // A preset method shows its name in the title and makes the pay tip visible;
        // methods_display_title is checked second, so it overrides that title text when present.
        String reqMethods = GarnoDex.getInstance().getReqInfoValue("methods");
        String methodTitle = GarnoDex.getInstance().getReqInfoValue("methods_display_title");
        if ( reqMethods!=null && !reqMethods.isEmpty() )
        {
            titleBarTextView.setText(reqMethods);
            payTipLayout.setVisibility(View.VISIBLE);
        }
        if ( methodTitle!=null && !methodTitle.isEmpty() )
        {
            titleBarTextView.setText(methodTitle);
        }

        ListView listView = (ListView) findViewById(MResource.getIdByName(ctx, "id", "methodsListView"));
        PayMethodsAdapter adapter = new PayMethodsAdapter(this);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Storing the chosen name under methods before doAction makes it part of the
                // request info that doAction signs and posts; only Credit Card passes its allowed
                // card types on.
                String payMethod = (String) mData.get(position).get("itemTitle");

                GarnoDex.getInstance().setReqInfoValue("methods", payMethod);
                doAction(payMethod, payMethod.equalsIgnoreCase("Credit Card") ? (String) mData.get(position).get("supportCardTypes") : "");
            }
        });

        // Runs before the request starts, so cart_info and cart_api are already in the request
        // info.
        getAppInfo();

        // A non-cancelable dialog that stays up until onFinish handles the method list response or
        // a lifecycle callback dismisses it.
        progressDialog = ProgressDialog.show(this, getResString("Loading"), getResString("Wait"), true, false);

        GarnoDexDoHttp http = new GarnoDexDoHttp(doHttpListener);
        http.reqType = GarnoDex.OceanReqType.OceanReqTypePayMethods;
        http.doHttp(this);
    }

    /**
     * Reports a server failure to the listener and closes with result 28. The error map is built
     * only when isError is true, so on that path result is always false; a non-error call would
     * pass a null map.
     */
    private void sendResponse(boolean isError, Object respInfo, GarnoDex.OceanErrorCode errorCode, String message)
    {
        GarnoDex.GarnoDexListener payListener = GarnoDex.getInstance().getListener();

        if (payListener != null)
        {
            Map<String, Object> rtn = null;

            if (isError)
            {
                rtn = new HashMap<>();
                rtn.put("result", isError ? false : true);
                rtn.put("errorCode", errorCode);
                rtn.put("desc", message);
            }

            payListener.onResult(respInfo, isError, rtn);
        }

        setResult(28, new Intent());
        this.finish();
    }

    /**
     * Credit Card opens the card form with its allowed types; Alipay and WX do nothing here; every
     * other method is sent to a web payment page. Each branch that starts an activity also
     * finishes this one, so back from the next screen does not return here.
     */
    private void doAction(String method, String supportCardTypes)
    {
        if (method.equalsIgnoreCase("Credit Card"))
        {
            Intent intent = new Intent(this.getApplication(), CreditCardActivity.class);
            intent.putExtra("supportCardTypes", supportCardTypes);
            startActivity(intent);
            this.finish();
        }
        else if (method.equalsIgnoreCase("Alipay") || method.equalsIgnoreCase("WX"))
        {
        }
        else
        {
            String url;
            // Test mode picks the test gateway endpoint; otherwise the live one is used.
            if (GarnoDex.getInstance().getTestMode())
            {
                url = "https://secure.oceanpayment.com/gateway/service/test";
            }
            else
            {
                url = "https://secure.oceanpayment.com/gateway/service/pay";
            }

            // The signature is computed over the current request info and then stored in it, so
            // the post body built next carries signValue alongside the fields it covers.
            String signValue = CommonUtil.getSignValue(GarnoDex.getInstance().getReqInfo(), GarnoDex.OceanSignType.OceanSignTypeWeb);
            GarnoDex.getInstance().setReqInfoValue("signValue", signValue);

            String sdata = CommonUtil.getPostString(GarnoDex.getInstance().getReqInfo());

            Log.v("WEBPAY", "url:[" + url + "]");

            try
            {
                // WebPayActivity posts these bytes as the request body; UTF-8 is a charset the
                // platform must support, so the catch only logs.
                byte[] bData = sdata.getBytes("UTF-8");
                Intent intent = new Intent(this.getApplication(), WebPayActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("data", bData);
                startActivity(intent);
                this.finish();
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
        }
    }

    public static Map<String, Object> containMethod(List<Map<String, Object>> data, String method)
    {
        Map<String, Object> rtnValue = null;
        if (data != null)
        {
            for (int i = 0; i < data.size(); i++)
            {
                Map<String, Object> tmp = data.get(i);
                String methodName = (String) tmp.get("name");

                if (methodName.equals(method))
                {
                    String methodIcon = (String) tmp.get("logoUrl");
                    // Appends the separator only when it is missing, so icons and icons/ both
                    // yield icons/<name>@3x.png.
                    if (!methodIcon.endsWith("/"))
                    {
                        methodIcon += "/";
                    }

                    String url = methodIcon + methodName + "@3x.png";

                    String supportCardTypes = (String) tmp.get("cardType");
                    if (supportCardTypes == null)
                    {
                        supportCardTypes = "";
                    }

                    rtnValue = new HashMap<>();
                    rtnValue.put("itemTitle", methodName);
                    rtnValue.put("itemImgUrl", url);
                    rtnValue.put("supportCardTypes", supportCardTypes);

                    break;
                }
            }
        }

        return rtnValue;
    }

    /**
     * Turns each server entry into a list row, in server order, and records its display name in
     * methodShowNameMap; null input yields an empty list. Each entry must carry name and logoUrl,
     * since logoUrl is read without a null check.
     */
    private List<Map<String, Object>> getData(List<Map<String, Object>> data)
    {
        List<Map<String, Object>> list = new ArrayList<>();
        if (data != null)
        {
            for (int i = 0; i < data.size(); i++)
            {
                Map<String, Object> tmp = data.get(i);
                Map<String, Object> map = new HashMap<>();

                String methodName = (String) tmp.get("name");
                String methodIcon = (String) tmp.get("logoUrl");
                if (!methodIcon.endsWith("/"))
                {
                    methodIcon += "/";
                }
                String url = methodIcon + methodName + "@3x.png";

                String showName = (String) tmp.get("showName");
                // An empty or missing showName falls back to the method name, so the adapter finds
                // a label for every row's name.
                if (showName != null && showName.length() > 0)
                {
                    methodShowNameMap.put(methodName, showName);
                }
                else
                {
                    methodShowNameMap.put(methodName, methodName);
                }
                map.put("itemTitle", methodName);
                map.put("itemImgUrl", url);

                String supportCardTypes = (String) tmp.get("cardType");
                if (supportCardTypes == null)
                {
                    supportCardTypes = "";
                }
                map.put("supportCardTypes", supportCardTypes);

                list.add(map);
            }
        }

        return list;
    }

    /**
     * Collects the app label, version name, package name and device id; an exception leaves every
     * field not yet read as an empty string. cart_info gets the label and cart_api joins the rest
     * with semicolons, so version 3, package p and device id d give 3;p;d, while a failure before
     * the first field gives ;;.
     */
    private void getAppInfo()
    {
        String appName = "", appVersion = "", appPackage = "", deviceId = "";

        try
        {
            PackageInfo pkg = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            appName = pkg.applicationInfo.loadLabel(this.getPackageManager()).toString();
            appVersion = pkg.versionName;
            appPackage = pkg.packageName;

            TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        GarnoDex.getInstance().setReqInfoValue("cart_info", appName);

        String cart_api = appVersion + ";" + appPackage + ";" + deviceId;
        GarnoDex.getInstance().setReqInfoValue("cart_api", cart_api);
    }

    private GarnoDexDoHttp.DoHttpListener doHttpListener = new GarnoDexDoHttp.DoHttpListener()
    {

        @Override
        public void onFinish(GarnoDex.OceanReqType reqType, Object respData, String ErrCode)
        {
            // Only the method-list request is handled; other request types are ignored.
            if (reqType.compareTo(GarnoDex.OceanReqType.OceanReqTypePayMethods) == 0)
            {
                // 0000 is the success code; any other code is reported through sendResponse as the
                // message, which closes this screen.
                if (ErrCode.equals("0000"))
                {
                    List<Map<String, Object>> data = (List<Map<String, Object>>) respData;
                    String method = GarnoDex.getInstance().getReqInfoValue("methods");

                    // If the request info already names a method the server offers, skip the list
                    // and go straight to that method.
                    Map<String, Object> rtnValue = containMethod(data, method);
                    if (rtnValue != null)
                    {
                        GarnoDex.getInstance().setReqInfoValue("methods", method);
                        doAction(method, method.equalsIgnoreCase("Credit Card") ? (String) rtnValue.get("supportCardTypes") : "");
                    }
                    else
                    {
                        // Otherwise show every returned method; the adapter reads mData directly,
                        // so replacing it needs notifyDataSetChanged, and the pay tip is hidden
                        // because the list now asks for a choice.
                        mData = getData(data);
                        ListView listView = (ListView) findViewById(MResource.getIdByName(getApplication(), "id", "methodsListView"));
                        BaseAdapter adapter = (BaseAdapter) listView.getAdapter();
                        adapter.notifyDataSetChanged();

                        View payTipLayout = findViewById(MResource.getResID(MethodsActivity.this, "payTipLayout"));
                        payTipLayout.setVisibility(View.INVISIBLE);
                    }
                }
                else
                {
                    sendResponse(true, null, GarnoDex.OceanErrorCode.OPErrorCodeResponseInvalid, ErrCode);
                }

                // Dismissed after both outcomes, including the error path that has already
                // finished the activity.
                if (progressDialog != null && progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
            }
        }
    };

    /**
     * Adapter over the activity's mData; row content comes straight from mData by position inside
     * getView.
     */
    public class PayMethodsAdapter extends BaseAdapter
    {

        private LayoutInflater mInflater;

        public PayMethodsAdapter(Context context)
        {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount()
        {
            return mData.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Reuses recycled row views through the ViewHolder stored as the view tag, so
            // inflation and id lookups happen only for new rows.
            ViewHolder holder = null;
            if (convertView == null)
            {
                Context ctx = getApplication();

                holder = new ViewHolder();

                convertView = mInflater.inflate(MResource.getLayoutID(getApplication(), "activity_methods_item"), null);
                holder.img = (ImageView) convertView.findViewById(MResource.getIdByName(ctx, "id", "itemImg"));
                holder.title = (TextView) convertView.findViewById(MResource.getIdByName(ctx, "id", "itemTitle"));
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            String imageURL = (String) mData.get(position).get("itemImgUrl");
            Picasso.with(MethodsActivity.this)
                    .load(imageURL.replace(" ", "%20"))
                    .into(holder.img);

            // Show the display name of the method
            String methodName = (String) mData.get(position).get("itemTitle");
            String showName = methodShowNameMap.get(methodName);
            holder.title.setText(showName);

            return convertView;
        }
    }

    /**
     * Caches a row's image and title views so getView avoids repeated findViewById calls.
     */
    public final class ViewHolder
    {
        public ImageView img;
        public TextView title;
    }

    /**
     * Dismisses the loading dialog if it is still showing when the screen goes away, here and in
     * onStop and onPause, and clears the field so the null check in onFinish skips it.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
