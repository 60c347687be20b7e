package com.talvifen.mPaaSDemo.launcher.mqtt;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.InterceptHandler;
import io.moquette.interception.messages.InterceptDisconnectMessage;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The broker of the in-app messages for the tests and the start command: the served Moquette broker on
 * 127.0.0.1:1883 (where MQTTHelper connects under the server setting), in memory, without telemetry.
 * The back end's side of it: {@link #publish} sends a message to a user's topic.
 */
public class MqttBroker {
    private final Server server = new Server();
    private final List<String> subscriptions = new CopyOnWriteArrayList<>();
    private final List<String> disconnected = new CopyOnWriteArrayList<>();

    public static MqttBroker start() throws IOException {
        MqttBroker broker = new MqttBroker();
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", "1883");
        p.setProperty("websocket_port", "disabled");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        p.setProperty("netty.epoll", "false");
        p.setProperty("allow_anonymous", "true");
        InterceptHandler recorder = new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "test-recorder";
            }

            @Override
            public void onSubscribe(InterceptSubscribeMessage msg) {
                broker.subscriptions.add(msg.getClientID() + " " + msg.getTopicFilter());
            }

            @Override
            public void onDisconnect(InterceptDisconnectMessage msg) {
                broker.disconnected.add(msg.getClientID());
            }

            @Override
            public void onSessionLoopError(Throwable error) {
            }
        };
        broker.server.startServer(new MemoryConfig(p), Collections.singletonList(recorder));
        return broker;
    }

    /** "clientId topic" of every subscription so far. */
    public List<String> getSubscriptions() {
        return subscriptions;
    }

    /** Client ids that said goodbye (DISCONNECT) so far. */
    public List<String> getDisconnected() {
        return disconnected;
    }

    public int connectedClients() {
        return server.listConnectedClients().size();
    }

    public void publish(String topic, String payload) {
        server.internalPublish(MqttMessageBuilders.publish().topicName(topic).qos(MqttQoS.AT_LEAST_ONCE).retained(false)
                .payload(Unpooled.copiedBuffer(payload.getBytes(StandardCharsets.UTF_8))).build(), "backend");
    }

    public void stop() {
        server.stopServer();
    }
}
