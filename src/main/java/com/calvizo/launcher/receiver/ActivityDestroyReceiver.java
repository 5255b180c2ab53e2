package com.calvizo.launcher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by the launcher's screens; the launcher's ACTIVITY_DESTROY broadcast asks each of them
 * to close through its callback.
 */
public class ActivityDestroyReceiver extends BroadcastReceiver {

	private final ReceiverCallback callback;

	public ActivityDestroyReceiver(ReceiverCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.calvizo.launcher.action.ACTIVITY_DESTROY".equals(intent.getAction())) {
			callback.finishIfAllowed();
		}
	}
}
