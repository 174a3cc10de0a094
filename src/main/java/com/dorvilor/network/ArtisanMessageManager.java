/*
 * Keeps one WebSocket connection to the server and routes traffic both ways. onStart builds a URL
 * from configuration, state, a device id stored in DeviceInfo.json and the current network type,
 * then connects. Each incoming message is parsed into an ArtisanMessage, and its command is run by
 * a CommandExecutor class found by name through reflection. The first message received while no
 * device id is known supplies that id, which is then saved to the file for the next connect. When
 * the socket closes while running, a delayed reconnect is scheduled, with at most three tries
 * between successful opens. As a BroadcastReceiver it also turns AnalyticsEvent broadcasts into
 * outgoing actuation messages.
 */
package com.dorvilor.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dorvilor.analytics.AnalyticsEvent;
import com.dorvilor.config.AppConfiguration;
import com.dorvilor.exception.ArtisanException;
import com.dorvilor.files.FileManager;
import com.dorvilor.messages.ArtisanMessage;
import com.dorvilor.messages.CommandExecutor;
import com.dorvilor.messages.OutboundMessageManager;
import com.dorvilor.notifications.NotificationHelper;
import com.dorvilor.json.JsonSerializer;
import com.dorvilor.services.IArtisanService;
import com.dorvilor.state.AppState;
import com.dorvilor.utils.ArtisanDebug;
import com.dorvilor.websocket.WebSocketClient;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ArtisanMessageManager extends BroadcastReceiver implements WebSocketClient.WebSocketListener, MessageManagerInterface {

	private IArtisanService service;
	private WebSocketClient webSocket;
	private Context context;
	private FileManager fileManager;
	/**
	 * Set by onOpen and cleared by onClose; sendMessage drops messages while it is false.
	 */
	private boolean socketOpen;
	/**
	 * True from onStart until shutdown; onClose schedules a reconnect only while it is true.
	 */
	private boolean running;

	/**
	 * Reset by onStart and onOpen and raised by each delayed reconnect, so the cap of 3 counts
	 * only tries made since the last successful open.
	 */
	private int reconnectAttempts = 0;

	/**
	 * Does not connect; onStart must be called first.
	 */
	public ArtisanMessageManager(IArtisanService artisanService) {
		service = artisanService;
		context = service.getContext();
		fileManager = service.getFileManager();
		socketOpen = false;
	}

	/**
	 * Sets running before connecting so that a close during this first connect still leads to a
	 * retry.
	 */
	@Override
	public final void onStart() {
		reconnectAttempts = 0;
		running = true;
		connectSocket();
	}

	public final boolean isSocketOpen() {
		return socketOpen;
	}

	/**
	 * Messages are not queued: while the socket is closed they are logged and lost.
	 */
	@Override
	public final void sendMessage(String message) {
		if (socketOpen) {
			webSocket.sendMessage(message);
		} else {
			ArtisanDebug.d("", "Socket Is Closed. Can't Send Message");
		}
	}

	/**
	 * Loads the saved device id into state before building the URL so the server gets it as the
	 * deviceId parameter; if the file is missing or unreadable, whatever id state already holds is
	 * used, and the parameter is left out when that is null.
	 */
	private void connectSocket() {
		String deviceIdFilePath = getDeviceIdFilePath();
		if (fileManager.fileExists(deviceIdFilePath)) {
			String deviceIdJsonString = fileManager.readFile(deviceIdFilePath);
			ArtisanDebug.d("", String.format("FilePath for DeviceId:%s", deviceIdFilePath));
			ArtisanDebug.d("", String.format("Content from DeviceId File:%s",deviceIdJsonString));
			try {
				JSONObject deviceIdJson = new JSONObject(deviceIdJsonString);
				// A missing "deviceId" key throws JSONException and ends up in the catch below,
				// leaving state unchanged.
				String artisanDeviceId = deviceIdJson.getString("deviceId");
				if(artisanDeviceId != null){
					service.getState().setDeviceId(artisanDeviceId);
					ArtisanDebug.d("", String.format("Got DeviceId/CanvasSocketId from file: %s",artisanDeviceId));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ArtisanDebug.e("", String.format("Exception in Serializing DeviceId JSON:%s",e.getLocalizedMessage()));
			}
		}else{
			ArtisanDebug.e("", String.format("Unable To find device Id in path:%s",deviceIdFilePath));
		}
		ArtisanDebug.d("", "Starting Up Web Socket");
		AppConfiguration configuration = service.getConfiguration();
		AppState state = service.getState();
		Uri.Builder websocketUrlBuilder = Uri.parse(configuration.getWebSocketUrl("")).buildUpon();
		websocketUrlBuilder.path("/ms");
		websocketUrlBuilder.appendQueryParameter("userId", state.getUserId());
		websocketUrlBuilder.appendQueryParameter("appId", configuration.getAppId());
		websocketUrlBuilder.appendQueryParameter("version", configuration.getVersion());
		websocketUrlBuilder.appendQueryParameter("deviceSdkVersion","2.4.7");
		websocketUrlBuilder.appendQueryParameter("type", "APP-Android");
		String deviceId = state.getDeviceId();
		if(deviceId != null){
			websocketUrlBuilder.appendQueryParameter("deviceId",deviceId);
		}
		// The ns parameter is sent only when a context is available.
		if (context != null) {
			// 0 = no connection, 1 = mobile connected, 2 = wifi connecting or connected
			int networkState = 0;
			ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobileNetwork = null;
			NetworkInfo wifiNetwork = null;
			if (connectivity != null) {
				mobileNetwork = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				wifiNetwork = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// Mobile is checked first, so with both mobile and wifi connected ns is 1; wifi
				// counts as 2 even while it is still connecting.
				if (mobileNetwork != null && mobileNetwork.getState() == NetworkInfo.State.CONNECTED) {
					networkState = 1;
				} else if (wifiNetwork != null && (wifiNetwork.getState() == NetworkInfo.State.CONNECTING || wifiNetwork.getState() == NetworkInfo.State.CONNECTED)) {
					networkState = 2;
				}
			}
			websocketUrlBuilder.appendQueryParameter("ns", String.format("%d", networkState));

		}

		String urlString = websocketUrlBuilder.build().toString();
		ArtisanDebug.d("", "Web Socket URL String: "+urlString);
		// On a URISyntaxException no connection is attempted and nothing here schedules a retry;
		// webSocket keeps its previous value.
		try {
			webSocket = new WebSocketClient(new URI(urlString), this);
			webSocket.prepare();
			webSocket.connect();
		} catch (URISyntaxException e) {
			ArtisanDebug.e("", String.format("Error creating URI from urlString: %s",urlString));
		}
	}

	@Override
	public final void shutdown() {
		ArtisanDebug.d("Shutting Down Web Socket");
		// Cleared before disconnecting so a later onClose does not schedule a reconnect.
		running = false;
		if (webSocket != null) {
			webSocket.disconnect();
		}
	}

	/**
	 * Accepts only non-empty strings of letters, digits and '_' (Character.isLetterOrDigit also
	 * allows non-ASCII letters), so the command cannot add dots or other characters to the class
	 * name built in onMessage; "show_view" passes, "a.b" and "" do not.
	 */
	private static boolean isCommandName(String command) {
		if (command.length() == 0) {
			return false;
		}
		for (int i = 0; i < command.length(); i++) {
			char c = command.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_') {
				return false;
			}
		}
		return true;
	}

	/**
	 * One path shared by connectSocket, which reads it, and onMessage, which writes it.
	 */
	private String getDeviceIdFilePath() {
		return fileManager.getDirectoryPath() + File.separator + "DeviceInfo.json";
	}

	@Override
	public final void onOpen() {
		socketOpen = true;
		// Resetting here gives a later drop a fresh set of three reconnect tries.
		reconnectAttempts = 0;
		NotificationHelper helper = new NotificationHelper(context);
		helper.showNotification(android.R.drawable.presence_online, "Click to Logout");
		ArtisanDebug.d("", "Socket Connection has been established");
    }

    @Override
    public final void onMessage(String json) {
        String command = null;
        try {
            ArtisanMessage message = JsonSerializer.getInstance().fromJson(json, ArtisanMessage.class);
			command = message.getCommand();
			// Adopts the device id from the first message handled while none is known and saves it
			// as {"deviceId": ...} so the next connectSocket can send it.
			if(service.getState().getDeviceId() == null){
				String canvasSocketId = message.getDeviceId();
				String deviceIdFilePath = getDeviceIdFilePath();
				AppState state = service.getState();
				state.setDeviceId(canvasSocketId);
				String canvasSocketIdString = null;
				try {
					JSONObject canvasSocketIdJSON = new JSONObject();
					canvasSocketIdJSON.put("deviceId", state.getDeviceId());
					canvasSocketIdString = canvasSocketIdJSON.toString();
					ArtisanDebug.d("", String.format("FilePath for DeviceId:%s",deviceIdFilePath));
					fileManager.writeFile(deviceIdFilePath, canvasSocketIdString);
					ArtisanDebug.d("", String.format("File write operation %s for Device Id :%s","Succeeded",state.getDeviceId()));
				}catch(JSONException e){
					ArtisanDebug.e("", String.format("Error Constructing JSON For Device Id:%s",state.getDeviceId()));
				}catch(ArtisanException e){
					ArtisanDebug.e("Error writing message: "+canvasSocketIdString+" to filepath: "+deviceIdFilePath);
				}
			}
			// When the message has no command, only the device id step above runs.
			if (command != null && !isCommandName(command)) {
				ArtisanDebug.e("", "No Class Found For Command:"+command);
			} else if (command != null) {
                // Executor class name: first letter of the command upper-cased, suffixed with "ARImpl"
                char[] charArray = command.toCharArray();
                // Only the first character is upper-cased, so "showView" looks up the class
                // "ShowViewARImpl" in com.dorvilor.messages.commands.
                charArray[0] = command.toUpperCase(Locale.US).charAt(0);
                String className = String.format("%s.%sARImpl", "com.dorvilor.messages.commands", new String(charArray));
                // Passing false defers class initialization until newInstance; newInstance needs
                // an accessible no-argument constructor, otherwise InstantiationException or
                // IllegalAccessException is caught below.
                Class<?> commandClass = Class.forName(className, false, getClass().getClassLoader());
                CommandExecutor commandExecutor;
				// Checked before the cast so a class that exists but is not an executor never gets
				// cast.
				if (CommandExecutor.class.isAssignableFrom(commandClass)) {
					commandExecutor = (CommandExecutor) commandClass.newInstance();
					ArtisanDebug.d("", String.format("Got Executor: %s Command:%s", className, command));
				}else{
					ArtisanDebug.e("", String.format("Class for %s is not a command executor", command));
					commandExecutor = null;
				}
				commandExecutor.setService(service);
				commandExecutor.execute(message);
            }
        } catch (ClassNotFoundException e) {
        	// Reached when a name passes isCommandName but no class of that name exists in the
        	// commands package.
        	ArtisanDebug.e("", "No Class Found For Command:"+command);
            e.printStackTrace();
        } catch (InstantiationException e) {
        	ArtisanDebug.e("", "Exception in execution of command: "+e.getLocalizedMessage());
            e.printStackTrace();
        } catch (IllegalAccessException e) {
        	ArtisanDebug.e("", "Exception in execution of command: "+e.getLocalizedMessage());
            e.printStackTrace();
		} catch (NullPointerException e) {
			ArtisanDebug.e("", "Null Pointer: " + e.getLocalizedMessage());
			e.printStackTrace();
        }
	}

	@Override
	public final void onClose(int code, String reason) {
		// Cleared on every close, whether or not a reconnect follows.
		socketOpen = false;
		ArtisanDebug.d("", String.format("Socket Connection has been closed. Code:%d\n Reason:%s", code, reason));
		if (running) {

			NotificationHelper helper = new NotificationHelper(context);
			helper.showNotification(android.R.drawable.presence_busy, "Click to Logout");

			// Each close creates its own Timer, which runs its task once after 5000 ms.
			final Timer timer = new Timer();
			TimerTask reconnectTask = new TimerTask() {
				@Override
				public void run() {
					// Posting to the main looper means connectSocket and the reconnectAttempts
					// check and increment run on the main thread rather than the timer thread.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							// Example: after an open, closes schedule tries 1, 2 and 3, each 5 s
							// apart; a fourth close still fires the timer, but this check stops
							// any further connect.
							if (reconnectAttempts < 3) {
								reconnectAttempts++;
								ArtisanDebug.d("", String.format("Trying to Establish Web Socket Connection for the %dth time",reconnectAttempts));
								connectSocket();
							}
						}
					});
					// One-shot timer: cancelling it here ends its thread once this run is done.
					timer.cancel();
				}
			};

			timer.schedule(reconnectTask, 5000);

		}
	}

    @Override
    public final void onError(Exception ex) {
		// Only logs; any reconnect depends on onClose being called.
		ArtisanDebug.e("",String.format("Exception while Establishing WebSocket Connection:%s",ex.getLocalizedMessage()));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            ArtisanDebug.d("ART", "messageManager got a broadcast msg: " + extras.getString("broadcast_msg_type"));
            AnalyticsEvent data = (AnalyticsEvent) extras.get("data");
            List<HashMap<String, Object>> actions = new ArrayList<HashMap<String, Object>>();
            HashMap<String, Object> action = new HashMap<String, Object>();
            action.put("action", data.getAction());
            action.put("location", data.getLocation());
            actions.add(action);
            String actuationMessage = OutboundMessageManager.buildEventActuationMessage(data.getEventId(), data.getEventName(), data.getViewName(), data.getTimestamp().toString(), actions);
            sendMessage(actuationMessage);

        }
    }

}
