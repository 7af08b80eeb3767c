/*
 * Connects to the backend as a Java-WebSocket client and hands every callback to the SocketManager
 * given at construction. Text frames, binary frames, errors and the open and close events each go
 * to a matching manager method. The socket passes itself to onOpen and onClose.
 */
package com.welsaro.g;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Map;

/** Thin adapter that forwards websocket callbacks to the {@link SocketManager}. */
public class WelsaroWebSocket extends WebSocketClient {

    private final SocketManager manager;

    public WelsaroWebSocket(URI uri, Map<String, String> headers, SocketManager manager) {
        super(uri, headers);
        this.manager = manager;
        // The library pings the server and drops the link when no response arrives within this
        // many seconds.
        setConnectionLostTimeout(30);
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
        this.manager.onOpen(this);
    }

    @Override
    public void onMessage(String message) {
        this.manager.onMessage(message);
    }

    @Override
    public void onMessage(ByteBuffer bytes) {
        // voice frames arrive as binary - everything else is JSON text
        this.manager.onBinary(bytes);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        this.manager.onClose(this, code, reason);
    }

    @Override
    public void onError(Exception ex) {
        this.manager.onError(ex);
    }
}
