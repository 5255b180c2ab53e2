/*
 * Turns the launcher's user broadcasts into calls on a single UserEventListener: onReceive reads
 * the user extras from the intent, then chooses the listener method by comparing the action to the
 * known action strings.
 */
package com.calvizo.framework.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class UserBroadcastReceiver extends BroadcastReceiver
{
	private final UserEventListener listener;

	public UserBroadcastReceiver(UserEventListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// With no listener the broadcast is dropped before the intent is read.
		if (this.listener != null)
		{
			String action = intent.getAction();
			Bundle bundle = intent.getExtras();
			// All four extras are read whatever the action; a missing key gives the Bundle
			// default, 0 for numbers and null for strings.
			long user_id = bundle.getLong("user_id");
			String user_name = bundle.getString("user_name");
			int user_role = bundle.getInt("user_role");
			String user_password = bundle.getString("user_password");
			// An action that matches no branch falls through, and no listener method is called.
			if (action.equals("com.calvizo.launcher.action.USER_ADD"))
				this.listener.onUserAdded(user_id);
			else if (action.equals("com.calvizo.launcher.action.USER_REMOVE"))
				this.listener.onUserRemoved(user_id, user_name, user_role);
			else if (action.equals("com.calvizo.launcher.action.USER_CHANGE"))
				this.listener.onUserChanged(user_id, user_name, user_role, user_password);
			else if (action.equals("com.calvizo.launcher.action.USER_NO_CHANGE"))
				this.listener.onUserUnchanged(user_id, user_name, user_role, user_password);
			else if (action.equals("com.calvizo.launcher.action.USER_SCREEN_ADD"))
				this.listener.onUserScreenAdded(user_id);
			else if (action.equals("com.calvizo.launcher.action.USER_SCREEN_REMOVE"))
				this.listener.onUserScreenRemoved(user_id);
			else if (action.equals("com.calvizo.launcher.action.USER_SCREEN_CHANGE"))
				this.listener.onUserScreenChanged(user_id);
		}
	}
}
