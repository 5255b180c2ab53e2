/*
 * Callbacks that UserBroadcastReceiver calls, one for each user action it recognises; remove,
 * change and unchanged also receive the name, role and password carried in the broadcast.
 */
package com.calvizo.framework.user;

public abstract interface UserEventListener
{
	public abstract void onUserAdded(long user_id);
	@Deprecated
	public abstract void onUserScreenAdded(long uid);

	public abstract void onUserRemoved(long user_id, String user_name,int user_role);
	@Deprecated
	public abstract void onUserScreenRemoved(long uid);
	
	public abstract void onUserChanged(long user_id, String user_name,int user_role,String user_password);
	@Deprecated
	public abstract void onUserScreenChanged(long uid);
	
	/**
	 * Fired when switching by password resolves to the user who is already current.
	 */
	public abstract void onUserUnchanged(long user_id, String user_name,int user_role,String user_password);
}
