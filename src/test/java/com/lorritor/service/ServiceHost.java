package com.lorritor.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.RemoteCallbackList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Plays Android's part for the app's services under Robolectric, which neither creates a service
 * on bindService nor runs each service in a process of its own: run() creates the service as in a
 * fresh process (the statics that DMIService shares within its process start empty) and hands its
 * binder to the next bindService for it.
 */
public class ServiceHost {
	public static <T extends DMIService> T run(Class<T> type) {
		freshProcess();
		Application app = RuntimeEnvironment.getApplication();
		T service = Robolectric.buildService(type).create().get();
		Intent intent = new Intent(app, type);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, type), service.onBind(intent));
		return service;
	}

	/** What a new process of a service starts with: no callbacks, nothing buffered, no transfer. */
	static void freshProcess() {
		DMIService.callbacks.kill();
		try {
			Field killed = RemoteCallbackList.class.getDeclaredField("mKilled");
			killed.setAccessible(true);
			killed.setBoolean(DMIService.callbacks, false);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		DMIService.listeners.clear();
		DMIService.uiCallback.resume();
		com.lorritor.TaskManager.queueThread = null;
		BluetoothModule.manager = new com.lorritor.TaskManager();
	}
}
