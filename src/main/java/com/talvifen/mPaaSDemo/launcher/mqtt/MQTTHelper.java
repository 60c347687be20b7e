package com.talvifen.mPaaSDemo.launcher.mqtt;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.galsatix.media.library.server.ServerHost;
import com.talvifen.library.util.Log;
import com.talvifen.library.util.SPManager;
import com.talvifen.library.util.StringUtil;
import com.talvifen.mPaaSDemo.launcher.constants.CommonConstants;
import com.talvifen.mPaaSDemo.launcher.push.MessageService;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.Charset;

/**
 * In-app messages over MQTT (CommonConstants.MESSAGE_PUSH_TYPE_MQTT). After login the client
 * subscribes to the user's topic "community/user/&lt;userId&gt;" and hands every message to
 * MessageService as "messageStr". It reconnects by itself after a lost connection; a failed first
 * connect is tried again by the next startWork (the app coming back to the foreground).
 */
public class MQTTHelper {

    private static final String TAG = "MQTTHelper";
    private static final String SERVER_HOST = "service.example";
    private static final int SERVER_PORT = 1883;
    private static final String TOPIC_PREFIX = "community/user/";

    private static MqttAsyncClient client;
    private static String currentTopic;

    public static synchronized void startWork(Context context) {
        if (!CommonConstants.IS_MESSAGE_OPEN
                || CommonConstants.MESSAGE_PUSH_TYPE != CommonConstants.MESSAGE_PUSH_TYPE_MQTT) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        String userId = SPManager.getInstance(appContext).get("userId", "");
        if (StringUtil.isStringNullOrEmpty(userId)) {
            Log.i(TAG, "no user, MQTT not started");
            return;
        }
        final String topic = TOPIC_PREFIX + userId;
        if (client != null) {
            // Already working for this user (connected, or connecting and reconnecting by itself).
            if (topic.equals(currentTopic)) {
                return;
            }
            closeClient();
        }
        try {
            // A client id fixed per user lets the broker keep the session (cleanSession false).
            final MqttAsyncClient newClient = new MqttAsyncClient(getServerUri(), "android_" + userId,
                    new MemoryPersistence());
            newClient.setCallback(new MqttCallbackExtended() {
                @Override
                public void connectComplete(boolean reconnect, String serverURI) {
                    Log.i(TAG, "connected to " + serverURI + (reconnect ? " (reconnect)" : ""));
                    try {
                        newClient.subscribe(topic, 1);
                    } catch (MqttException e) {
                        Log.e(TAG, "subscribe failed: " + e);
                    }
                }

                @Override
                public void connectionLost(Throwable cause) {
                    Log.w(TAG, "connection lost: " + cause);
                }

                @Override
                public void messageArrived(String fromTopic, MqttMessage message) {
                    String messageStr = new String(message.getPayload(), Charset.forName("UTF-8"));
                    Log.i(TAG, "message on " + fromTopic + ": " + messageStr);
                    Intent intent = new Intent(appContext, MessageService.class);
                    intent.putExtra("messageStr", messageStr);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        appContext.startForegroundService(intent);
                    } else {
                        appContext.startService(intent);
                    }
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
            MqttConnectOptions options = new MqttConnectOptions();
            options.setAutomaticReconnect(true);
            options.setCleanSession(false);
            options.setKeepAliveInterval(60);
            options.setConnectionTimeout(10);
            client = newClient;
            currentTopic = topic;
            newClient.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.e(TAG, "connect failed: " + exception);
                    synchronized (MQTTHelper.class) {
                        // Not connected, so nothing to close; the next startWork tries again.
                        if (client == newClient) {
                            client = null;
                            currentTopic = null;
                        }
                    }
                }
            });
        } catch (MqttException e) {
            Log.e(TAG, "start failed: " + e);
            client = null;
            currentTopic = null;
        }
    }

    public static synchronized void stopWork(Context context) {
        closeClient();
    }

    private static void closeClient() {
        if (client == null) {
            return;
        }
        MqttAsyncClient old = client;
        client = null;
        currentTopic = null;
        try {
            if (old.isConnected()) {
                old.disconnect().waitForCompletion(3000);
            } else {
                // A connect still in progress is cut off; close alone refuses it, and it would go
                // on for the old user.
                old.disconnectForcibly(0, 1000, false);
            }
        } catch (MqttException e) {
            Log.w(TAG, "disconnect failed: " + e);
        }
        try {
            old.close();
        } catch (MqttException e) {
            Log.w(TAG, "close failed: " + e);
        }
    }

    /**
     * The broker, with the host replaced by the server setting (ServerHost, e.g. 127.0.0.1 for runs
     * and tests) when it is set.
     */
    private static String getServerUri() {
        return "tcp://" + ServerHost.ip(SERVER_HOST) + ":" + SERVER_PORT;
    }
}
