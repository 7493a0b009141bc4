/*
 * Keeps an MQTT connection alive from an Android service. Static helpers send START, STOP or
 * KEEPALIVE intents, and onStartCommand hands each action to a synchronized connection method.
 * Blocking client work runs on a private HandlerThread through posted ConnectTask and
 * DisconnectTask objects. A repeating wake-up alarm re-sends KEEPALIVE so a one-byte heartbeat
 * gets published. The static client, the started flag and pendingSubscriptions are shared by the
 * static helpers and the service instance; connectionLost clears client so reconnect can build a
 * new one, and incoming messages are rebroadcast inside the app.
 */
package com.synoza.dogness;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import com.synoza.dogness.util.StringUtils;

import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttDefaultFilePersistence;
import org.eclipse.paho.client.mqttv3.MqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import org.eclipse.paho.client.mqttv3.MqttTopic;
import org.eclipse.paho.client.mqttv3.internal.MemoryPersistence;

public class MqttService extends Service implements MqttCallback
{

	public static final String TAG = "---------MqttService";
	private static final String THREAD_NAME = "MqttService[" + TAG + "]";
	/**
	 * 240 * 1000 = 240000 ms, so the keepalive alarm fires every four minutes.
	 */
	private static final int KEEPALIVE_INTERVAL = 240 * 1000;	// 保活间隔
	/**
	 * Formatted with clientId, so a client id of andr_X sends its heartbeat to
	 * /users/andr_X/keepalive.
	 */
	private static final String KEEPALIVE_TOPIC_FORMAT = "/users/%s/keepalive";	// 心跳topic
	private static final int KEEPALIVE_QOS = 0;	// 心跳包发送qos
	private static final boolean CLEAN_SESSION = true;	// 是否清空session
	private static final String SERVER_URL_FORMAT = "tcp://%s:%d";	// url
	private static final String ACTION_START = TAG + ".START";	// start service action
	private static final String ACTION_STOP = TAG + ".STOP";	// stop serview action
	private static final String ACTION_KEEPALIVE = TAG + ".KEEPALIVE";	// keepalive heart beat
	private static final String ACTION_RECONNECT = TAG + ".RECONNECT";
	private static final String CLIENT_ID_FORMAT = "andr_%s";	// 客户端ID

	public static final int STATE_DISCONNECTED = 0;	// 未连接
	public static final int STATE_CONNECTING = 1;	// 连接中
	public static final int STATE_CONNECTED = 2;	// 已连接

	/**
	 * Static so the static subscribe and unsubscribe helpers can reach it; it is null after
	 * connectionLost until connect builds a new one.
	 */
	static MqttClient client;

	private static String serverUri = "tcp://203.0.113.10:1883";
	private static final byte[] KEEPALIVE_PAYLOAD = new byte[]{0};	// 心跳包数据
	/**
	 * Gates subscribe, startConnection, stopConnection, reconnect and isClientConnected.
	 */
	static boolean started = false;
	/**
	 * Holds topics requested while started is false. Copy-on-write lets adds from any thread run
	 * alongside iteration, and duplicates are kept.
	 */
	static CopyOnWriteArrayList<String> pendingSubscriptions = new CopyOnWriteArrayList<>();

	MqttConnectOptions connectOptions;

	private final BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this); 	// 连接状态改变时的处理机

	private AlarmManager alarmManager;	// 定时管理器
	private MqttTopic keepaliveTopic;	// 保活topic
	private Handler handler;
	private String clientId;
	private ConnectivityManager connectivityManager;

	private MemoryPersistence memoryPersistence;	// mqtt内存固化类
	private MqttDefaultFilePersistence filePersistence;	// mqtt文件固化类

	public static void requestStop(Context context)
	{
		Intent intent = new Intent(context, MqttService.class);
		intent.setAction(ACTION_STOP);
		context.startService(intent);
	}

	/**
	 * The port test passes for any int, because its string form is never empty, so only an empty
	 * host keeps the previous serverUri.
	 */
	public static void start(Context context, String host, int port)
	{
		Intent intent = new Intent(context, MqttService.class);
		intent.setAction(ACTION_START);
		context.startService(intent);		
		if (StringUtils.isEmpty(host)==false && StringUtils.isEmpty(port+"")==false)
		{
			serverUri = "tcp://" + host + ":" + port;
		}
	}

	public static void subscribe(String topic) throws MqttException
	{
		if (StringUtils.isEmpty(topic) == false)
		{
			Log.e("-----topic",topic);
			// When started, the shared client subscribes at once; otherwise the topic is appended
			// to pendingSubscriptions.
			if (started == true)
			{
				client.subscribe(topic);
			} else
			{
				pendingSubscriptions.add(topic);
			}
		}
	}

	// 以QoS 1发布保留消息并等待发送完成
	private void publish(String topicName, String payload)
	{
		MqttTopic topic = client.getTopic(topicName);
		MqttMessage message = new MqttMessage();
		message.setQos(1);
		message.setRetained(true);
		// getBytes uses the platform default charset.
		message.setPayload(payload.getBytes());
		try
		{
			MqttDeliveryToken token = topic.publish(message);
			token.waitForCompletion();
			System.out.println(token.isComplete() + "========");
		} catch (MqttException e)
		{
			e.printStackTrace();
		}
	}

	public static void requestKeepalive(Context context)
	{
		Intent intent = new Intent(context, MqttService.class);
		intent.setAction(ACTION_KEEPALIVE);
		context.startService(intent);
	}

	/**
	 * Goes straight to the shared client with no started check.
	 */
	public static void unsubscribe(String topic) throws MqttException
	{
		if (StringUtils.isEmpty(topic) == false)
		{
			client.unsubscribe(topic);
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;	// No binding provided--this is not a bindable service.
	}

	@Override
	public void onDestroy()
	{
		// Quitting the looper ends the MQTT thread and drops any ConnectTask or DisconnectTask
		// still queued on it.
		handler.getLooper().quit();
		super.onDestroy();
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// The id is "andr_" followed by the secure-settings ANDROID_ID, and the same id also names
		// the keepalive topic.
		clientId = String.format(CLIENT_ID_FORMAT, Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));	// 初始化客户端ID
		// A dedicated thread keeps the connect and disconnect work posted to handler off the main
		// thread.
		final HandlerThread mqttThread = new HandlerThread(THREAD_NAME);
		mqttThread.start();
		handler = new Handler(mqttThread.getLooper());
		
		/**
		 * 初始化存储策略
		 */
		try
		{
			if(false){throw new MqttPersistenceException();}
			filePersistence = new MqttDefaultFilePersistence(getCacheDir().getAbsolutePath());
		}
		catch(MqttPersistenceException e)
		{
			e.printStackTrace();
			filePersistence = null;
			memoryPersistence = new MemoryPersistence();
		}

		connectOptions = new MqttConnectOptions();
		// With a clean session the broker keeps no subscriptions or queued messages between
		// connections.
		connectOptions.setCleanSession(CLEAN_SESSION);

		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		super.onStartCommand(intent, flags, startId);
		String action = intent.getAction();
		Log.e(TAG, "Received action of " + action);
		if (action == null)
		{
			Log.e(TAG, "Starting service with no action\n Probably from a crash");
		} else if (action.equals(ACTION_START) == true)
		{
			Log.i(TAG, "Received ACTION_START");
			startConnection();
		} 
		else if (action.equals(ACTION_STOP) == true)
		{
			stopConnection();
		} 
		else if (action.equals(ACTION_KEEPALIVE) == true)
		{
			keepalive();
		} 
		else if (action.equals(ACTION_RECONNECT) == true)
		{
			// Reconnect is tried only with an active network, and reconnect itself also requires
			// started and a null client.
			if (isNetworkConnected())
			{
				reconnect();
			}
		}
		// START_REDELIVER_INTENT makes the system restart the service with the last delivered
		// intent if its process is killed.
		return START_REDELIVER_INTENT;
	}

	private synchronized void startConnection()
	{
		if (started == true)
		{
			Log.i(TAG, "Attempt to start while already started");
		} 
		else
		{
			// Removes a keepalive alarm left over from an earlier run before connecting.
			if (isKeepaliveScheduled() == true)
			{
				cancelKeepalive();
			}
			connect();
			// Registered only on this start path; stopConnection unregisters it.
			registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	private synchronized void stopConnection()
	{
		if (started == false)
		{
			Log.i(TAG, "Attemtpign to stop connection that isn't running");
		} 
		else
		{
			if (client != null)
			{
				// Disconnect work runs on the MQTT thread, queued behind any pending ConnectTask.
				handler.post(new DisconnectTask(this));
			}
			try
			{
				// unregisterReceiver throws IllegalArgumentException when the receiver is not
				// registered. That and any other runtime exception are ignored so stopping still
				// completes.
				unregisterReceiver(connectivityReceiver);
			} catch (final RuntimeException e)
			{
				
			}
		}
	}

	private synchronized void connect()
	{
		Log.e(TAG, "Connecting with URL: " + serverUri);
		try
		{
			if (filePersistence != null)
			{
				client = new MqttClient(serverUri, clientId, new MemoryPersistence());
			} else
			{
				Log.i(TAG, "Connecting with MemStore");
				client = new MqttClient(serverUri, clientId, new MemoryPersistence());
			}
		} catch (final MqttException e1)
		{
			e1.printStackTrace();
		}
		// Posted even when the MqttClient constructor throws, in which case client keeps its
		// earlier value.
		handler.post(new ConnectTask(this));
	}

	final void scheduleKeepalive()
	{
		Intent intent = new Intent();
		intent.setClass(this, MqttService.class);
		intent.setAction(ACTION_KEEPALIVE);
		// Request code 0 plus the same component and action make this PendingIntent match the ones
		// built in cancelKeepalive and isKeepaliveScheduled.
		PendingIntent pIntent = PendingIntent.getService(this, 0, intent, 0);
		// RTC_WAKEUP wakes the device; the alarm first fires 240000 ms from now and then repeats
		// every 240000 ms.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + KEEPALIVE_INTERVAL, KEEPALIVE_INTERVAL, pIntent);
	}

	final void cancelKeepalive()
	{
		Intent intent = new Intent();
		intent.setClass(this, MqttService.class);
		intent.setAction(ACTION_KEEPALIVE);
		PendingIntent pIntent = PendingIntent.getService(this, 0, intent, 0);
		alarmManager.cancel(pIntent);
	}

	private synchronized void keepalive()
	{
		if (isClientConnected() == true)
		{
			try
			{
				sendKeepalive();
			} catch (final KeepaliveException e)
			{
				e.printStackTrace();
				// KeepaliveException is thrown when isClientConnected is false; reconnect then
				// builds a new client only if client is already null.
				reconnect();
			} catch (final MqttPersistenceException e)
			{
				e.printStackTrace();
				stopConnection();
			} catch (final MqttException e)
			{
				e.printStackTrace();
				stopConnection();
			}
		}
	}

	private synchronized void reconnect()
	{
		if (started == true && client == null)
		{
			connect();
		}
	}

	private boolean isNetworkConnected()
	{
		final NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		return (info == null)?false:info.isConnected();
	}

	private boolean isClientConnected()
	{
		// Logs when started is true but the client reports itself disconnected, meaning the flag
		// and the connection disagree.
		if ((started == true) && (client != null) && (client.isConnected() == false))
		{
			Log.i(TAG, "Mismatch between what we think is connected and what is connected");
		}

		return (client != null && started == true && client.isConnected() == true);
	}

	private synchronized MqttDeliveryToken sendKeepalive() throws KeepaliveException, MqttException
	{
		if (isClientConnected() == true)
		{
			if (keepaliveTopic == null)
			{
				// Built on first use and cached in keepaliveTopic.
				keepaliveTopic = client.getTopic(String.format(Locale.US, KEEPALIVE_TOPIC_FORMAT, clientId));
			}
			Log.i(TAG, "Sending Keepalive to " + serverUri);
			final MqttMessage message = new MqttMessage(KEEPALIVE_PAYLOAD);
			message.setQos(KEEPALIVE_QOS);
			// At QoS 0 the message is sent once with no acknowledgement, and the returned token is
			// not waited on here.
			return keepaliveTopic.publish(message);
		}
		throw new KeepaliveException(this); 
	}

	private synchronized boolean isKeepaliveScheduled()
	{
		Intent intent = new Intent();
		intent.setClass(this, MqttService.class);
		intent.setAction(ACTION_KEEPALIVE);
		// FLAG_NO_CREATE returns null instead of creating, so a non-null result means a matching
		// PendingIntent already exists.
		final PendingIntent pIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_NO_CREATE);
		return (pIntent != null);
	}

	@Override
	public synchronized void connectionLost(Throwable cause)
	{
		cancelKeepalive();
		Log.e("----MqttService","---connectionLost");
		// Clearing client lets reconnect pass its client == null check.
		client = null;
		// Without a network nothing is rebuilt here; a later ACTION_RECONNECT can retry.
		if (isNetworkConnected())
		{
			reconnect();
		}
	}

	@Override
	public void deliveryComplete(MqttDeliveryToken token)
	{
	}

	@Override
	public void messageArrived(MqttTopic topic, MqttMessage message)
	{
		Log.e("------MqttService","-----MQTT message:" + new String(message.getPayload()));
		Intent intent=new Intent("com.smartcollar.Mqtt");
		// setPackage limits delivery to receivers in this app.
		intent.setPackage(getPackageName());
		// Payload and topic are joined by an underscore; for example, payload "on" on topic
		// "/pets/1" gives "on_/pets/1".
		intent.putExtra("MqttMessage",new String(message.getPayload())+"_"+topic.getName());
		sendBroadcast(intent);
	}
}
