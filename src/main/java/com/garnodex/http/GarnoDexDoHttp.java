/*
 * Builds one of three gateway requests, chosen by the public reqType field, sends it
 * asynchronously and hands the parsed reply to a listener. doHttp reads and updates the shared
 * GarnoDex singleton's request info, signs the form fields, and enqueues the call on a client with
 * 30-second timeouts. The callback turns the reply text into a list of XML-node maps through
 * parseResponseInfo. For the method-list request, a locally cached copy stands in when the call
 * fails or the reply is empty or unsuccessful. onListener delivers each result through the Handler
 * with a code: "0000" after parsing, "1001" for empty or unparsable data, and "1002" for a failed
 * call.
 */
package com.garnodex.http;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import b.ab;
import b.ac;
import b.ad;
import b.e;
import b.f;
import b.r;
import b.y;

import com.garnodex.GarnoDex;
import com.garnodex.util.CommonUtil;
import com.garnodex.util.EncryptUtil;
import com.garnodex.util.RequestUtil;
import com.garnodex.util.XmlUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class GarnoDexDoHttp {
	private static String TAG = "oceanpayment response:";
	private DoHttpListener listener;
	/**
	 * Created with this object, so it posts to the looper of the thread that constructs it.
	 */
	private Handler handler = new Handler();
	
	public static interface DoHttpListener {
		/**
		 * obj is the parsed list when errCode is "0000" and null otherwise.
		 */
		abstract void onFinish(GarnoDex.OceanReqType reqType, Object obj ,String errCode);
	}
	
	/**
	 * Must be set before doHttp. The callbacks read this field when they run, so changing it while
	 * a call is in flight changes how the reply is handled.
	 */
	public GarnoDex.OceanReqType reqType;

	public GarnoDexDoHttp(DoHttpListener httpListener ) {
		this.listener = httpListener;
	}

	public void doHttp(final Context context) {
		
		// Runs before any request info is read, so the signing below sees its result.
		GarnoDex.getInstance().encodingReqInfo();
		
		r.a_2 builder = null;
		
		String srcUrl = "";

		if ( reqType.compareTo(GarnoDex.OceanReqType.OceanReqTypePayMethods) == 0 ) {
			builder = new r.a_2();

			GarnoDex garnoDex = GarnoDex.getInstance();
			// The signature input is account, terminal, order number and secure code joined in
			// that order with no separators and hashed with SHA-256. The secure code is hashed but
			// never added to the form.
			StringBuffer srcStr = new StringBuffer();
			srcStr.append( garnoDex.getAccount() );
			builder.a("account",
					CommonUtil.trimToEmpty(garnoDex.getAccount()));
			srcStr.append( garnoDex.getTerminal());
			builder.a("terminal",
					CommonUtil.trimToEmpty(garnoDex.getTerminal()));
			String orderNumber = garnoDex.getReqInfoValue("order_number"); 
			srcStr.append( orderNumber);
			builder.a( "order_number", orderNumber );
			srcStr.append( garnoDex.getSecureCode() );

			EncryptUtil encryptUtil = new EncryptUtil();
			String signValue = encryptUtil.getSHA256Encrypt(srcStr.toString());
			builder.a("signValue", signValue);
			srcUrl = "https://secure.oceanpayment.com/gateway/service/getMethods";
		} else if ( reqType.compareTo(GarnoDex.OceanReqType.OceanReqTypePay) == 0  ) {
			builder = new r.a_2();
			if (!GarnoDex.getInstance().getTestMode()) {
				srcUrl = "https://secure.oceanpayment.com/gateway/directservice/pay";
			} else {
				srcUrl = "https://secure.oceanpayment.com/gateway/directservice/test";
			}
			
			String signValue = CommonUtil.getSignValue( GarnoDex.getInstance().getReqInfo(), GarnoDex.OceanSignType.OceanSignTypeDirect);
			// Stored in the request info before the loop so the signature is sent along with every
			// other field.
			GarnoDex.getInstance().setReqInfoValue("signValue", signValue);
			
			for ( Map.Entry<String, String> info : GarnoDex.getInstance().getReqInfo().entrySet() ) {
				builder.a(info.getKey(), info.getValue());
			}
			
			}
		else if ( reqType.compareTo(GarnoDex.OceanReqType.OceanReqTypeSign) == 0  ) {
			builder = new r.a_2();
			srcUrl = "https://secure.oceanpayment.com/gateway/directservice/create";
			
			String signValue = CommonUtil.getSignValue( GarnoDex.getInstance().getReqInfo(), GarnoDex.OceanSignType.OceanSignTypeSign);
			GarnoDex.getInstance().setReqInfoValue("signValue", signValue);
			
			for ( Map.Entry<String, String> info : GarnoDex.getInstance().getReqInfo().entrySet() ) {
				builder.a(info.getKey(), info.getValue());
			}
		}
		
		ab request = null;
		// builder stays null only when reqType matches none of the three types, and the request is
		// then built with no form body.
		if (builder == null) {
			request = new ab.a_2()
			.a(srcUrl).d();

		} else {
			ac formBody = builder.a();
			request = new ab.a_2().a(srcUrl)
					.a(formBody).d();
		}
		y client = new y.a_2()
				.a(30L, TimeUnit.SECONDS)
				.b(30L, TimeUnit.SECONDS).c();
		// The callbacks run off the calling thread, which is why results go through onListener's
		// Handler.
		client.a(request).a(new f() {
			
			@Override
			public void onFailure(e call, IOException e) {
				// fall back to the cached method list when the request fails
				if ( reqType.compareTo( GarnoDex.OceanReqType.OceanReqTypePayMethods) == 0 ) {
						String xmlStr = RequestUtil.readMethodString(context);
						processResponseString( xmlStr);
				}
				else
					onListener(reqType, null, "1002");		
				
				
				
			}
			
			@Override
			public void onResponse(e call, ad response)
					throws IOException {
				String responseStr = response.h().g();
				
				if ( reqType.compareTo( GarnoDex.OceanReqType.OceanReqTypePayMethods) == 0 ) {
					// An empty or unsuccessful reply reuses the cached list, and a successful
					// non-empty one replaces the cache.
					if ( responseStr.isEmpty() || !response.d() ) {
						responseStr = RequestUtil.readMethodString(context);
					}
					else {
						RequestUtil.writeMethodString(context, responseStr);
					}
					
				}
				processResponseString(responseStr);
			}
			
			private void processResponseString(String responseStr) {
				// A null here comes from an empty cache read, and it is reported the same way as
				// an empty reply.
				if (responseStr == null || responseStr.isEmpty() ) {
					onListener(reqType, null, "1001");
					return;
				}
				
				try {
					List<Map<String, Object>> responseInfo = null;
					// For any other type the list stays null and the listener still gets "0000".
					if ( reqType.compareTo( GarnoDex.OceanReqType.OceanReqTypePayMethods) == 0 || reqType.compareTo( GarnoDex.OceanReqType.OceanReqTypePay) == 0 || reqType.compareTo( GarnoDex.OceanReqType.OceanReqTypeSign) == 0 )
						responseInfo = parseResponseInfo(
								responseStr,
								reqType
										.compareTo(GarnoDex.OceanReqType.OceanReqTypePayMethods) == 0);
					onListener(reqType, responseInfo , "0000");
				} catch (Exception e) {
					onListener(reqType, null, "1001");
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 解析服务器返回的数据
	 */
	public static List<Map<String, Object>> parseResponseInfo(
			String responseStr, boolean isPayMethods) throws Exception {
		// Pay and sign replies yield one map per response node, and the method list yields one map
		// per method node.
		String parentTag = "//response";

		if (isPayMethods) {
			parentTag = "//method";
		}
		List<Map<String, Object>> respInfo = XmlUtils.convertNodesFromXml(
				responseStr, parentTag);
		Log.v("【respInfo】", respInfo.toString());

		return respInfo;
	}
	
	/**
	 * With no listener the result is dropped. Posting makes onFinish run on the Handler's thread
	 * rather than the network thread.
	 */
	private void onListener(final GarnoDex.OceanReqType reqType, final Object respInfo, final String ErrCode) {
		if ( this.listener == null )
			return;
		this.handler.post( new Runnable() {
			
			@Override
			public void run() {
				listener.onFinish(reqType,respInfo, ErrCode);
				
			}
		});
	}

}
