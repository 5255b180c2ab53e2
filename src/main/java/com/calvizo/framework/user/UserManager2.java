/*
 * Keeps the launcher's users and their screen links in step with a content provider, where user
 * rows hold id, name, password, role and rank, and user-screen rows tie a user id to screen ids.
 * initialize loads role names and an in-memory user list; lookups search that list first and fall
 * back to provider queries, which append what they read to it. Adding, removing, updating and
 * switching users send package-local broadcasts that UserBroadcastReceiver turns into listener
 * calls. The current user is resolved lazily from saved preferences, and the last myself or public
 * role chosen is saved so that users sharing a password can be told apart.
 */
package com.calvizo.framework.user;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.calvizo.framework.analytics.CrashReporter;
import com.calvizo.framework.lifecycle.BaseApplication;
import com.calvizo.framework.lifecycle.BaseService;
import com.calvizo.launcher.R;
import com.calvizo.launcher.data.UserInfo;
import com.calvizo.launcher.data.UserRoles;
import com.calvizo.launcher.listener.IdGenerator;
import com.calvizo.launcher.provider.UserContract;
import com.calvizo.launcher.provider.UserScreenContract;
import com.calvizo.launcher.util.AndroidUtils;
import com.calvizo.launcher.util.GlobalPrefs;
import com.calvizo.launcher.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class UserManager2 extends BaseService
{

	/**
	 * Screen id lists keyed by the UserInfo object, filled by getUserScreenIds; addUserScreen and
	 * removeUserScreen edit these cached lists in place.
	 */
	private HashMap userScreens;

	/**
	 * Set by switchUser, or lazily by getCurrentUser, and cleared by dispose.
	 */
	private UserInfo currentUser;

	/**
	 * Users in load order; adds, removes and searches in this class hold lock.
	 */
	private final ArrayList<UserInfo> users;

	/**
	 * Role code to display name, filled by initRoleNames: 0 guest, 1 myself, 9 public space, plus
	 * 5, 20, 30, 40 and 99 for the other relations.
	 */
	private final HashMap<Integer, String> roleNames;
	
	/**
	 * A separate monitor for users; methods marked synchronized lock this instead, so the two
	 * monitors do not exclude each other.
	 */
	private final Object lock;

	public UserManager2(Context context)
	{
		super(context);
		this.users = new ArrayList<UserInfo>();
		this.roleNames = new HashMap<Integer, String>();
		this.lock = new Object();
		userScreens = new HashMap();
	}

	/**
	 * Returns the stored guest (role 0, no password), creating it on the first call through
	 * addUser's find-or-create path.
	 */
	public UserInfo getGuestUser()
	{
		String pwd = null;
		String guestname = context.getResources().getString(R.string.user_name_guest);
		return addUser(guestname, pwd, 0);
	}

	/**
	 * The same find-or-create path for the myself role, 1, under the given password.
	 */
	public UserInfo getMyselfUser(String pwd)
	{
		String myselfname = context.getResources().getString(R.string.user_role_name_myself);
		return addUser(myselfname, pwd, 1);
	}
	
	/**
	 * The public space, role 9, takes the password of the myself user that findUser returns, so
	 * both share a password; without a myself user, null is returned.
	 */
	public UserInfo getPublicSpaceUser(){
		UserInfo u = findUser(null,null,1);
		if(u != null){
			String showName = context.getResources().getString(R.string.public_space);
			return addUser(showName, u.password, 9);
		}
		return null;
	}

	/**
	 * An unknown password throws NullPointerException, so callers must catch it. Choosing the
	 * current user again only broadcasts USER_NO_CHANGE; any other user goes through switchUser
	 * with a USER_CHANGE broadcast.
	 */
	public void switchUserByPassword(String pwd)
	{
		UserInfo user = findUserByPassword(pwd);
		if (user == null)
		{
			throw new NullPointerException();
		}
		// Compares references against the field rather than getCurrentUser, so before the lazy
		// load has run, any user that is found counts as a change.
		if (user == currentUser)
		{
			broadcastUserAction(user, "com.calvizo.launcher.action.USER_NO_CHANGE");
		}
		else
		{
			switchUser(user, true);
		}
		
	}

	/**
	 * Synchronized on this, the same monitor as getCurrentUser. It sets the current user,
	 * broadcasts USER_CHANGE when diff is true, and saves the role so that findUserByPassword can
	 * later choose between users who share a password.
	 */
	public synchronized void switchUser(UserInfo user, boolean diff)
	{
		// A null user is recorded as a non-fatal event with the crash reporter.
		if(user==null){
			CrashReporter.getInstance(context);
			CrashReporter.recordNonFatal("switch user use null pointer");
		}
		currentUser = user;
		if (diff)
		{
			broadcastUserAction(user, "com.calvizo.launcher.action.USER_CHANGE");
		}
		// Only roles that UserRoles counts as myself or public are saved; switching to any other
		// role keeps the earlier saved value.
		if (UserRoles.isMyself(user.role) || UserRoles.isPublic(user.role))
		{
			GlobalPrefs.putGlobalPref(this.context, "last_myself_role",
					user.role);
			LogUtils.debugWithTag(this.tag, "switchUser lastuser :" + user.name);
		}
	}

	/**
	 * Returns the live list, not a copy; the lock is held only while the reference is returned.
	 */
	public ArrayList<UserInfo> getUsers()
	{
		synchronized (this.lock)
		{
			return this.users;
		}
	}

	public HashMap<Integer, String> getRoleNames()
	{
		return this.roleNames;
	}

	/**
	 * Lazy resolution order: the password saved in launcher preferences, then the first user with
	 * role 1, then a newly created myself user with the default password from resources.
	 */
	public synchronized UserInfo getCurrentUser()
	{
		if (this.currentUser == null)
		{
			SharedPreferences instance = ((BaseApplication) this.context).getServiceManager()
					.getPreferences(false);
			String pwd = instance.getString("launcher.state_user_password", "invalid_password");
			if (UserInfo.isValidPassword(pwd))
				this.currentUser = findUserByPassword(pwd);
			else
				this.currentUser = getUserByRole(1);
			// Covers the case where neither lookup finds anyone, for example when the saved
			// password belongs to a user who has since been removed.
			if (this.currentUser == null) this.currentUser = getMyselfUser(this.context
					.getString(R.string.user_myself_default_password));
		}
		return this.currentUser;
	}

	/**
	 * Find-or-create: an existing match comes back through getUserById, which prefers the cached
	 * object over the fresh one findUser built. A new row gets its id from IdGenerator and is then
	 * read back with findUser, so the result carries the rank the provider stored, and that copy
	 * is cached. Roles that UserRoles treats as system roles are added without a USER_ADD
	 * broadcast.
	 */
	public UserInfo addUser(String name, String pwd, int role)
	{
		UserInfo user = findUser(name,pwd,role);
		if(user!=null){
			return getUserById(user.id);
		}
		
		ContentResolver resolver = this.context.getContentResolver();
		Uri uri = UserContract.CONTENT_URI;
		ContentValues values = new ContentValues();
		values.put("_id", Long.valueOf(IdGenerator.getInstance().nextId()));
		values.put("name", name);
		values.put("password", pwd);
		values.put("role", Integer.valueOf(role));
		// A null insert result leaves user null, so the caller receives null and nothing is cached
		// or broadcast.
		if (resolver.insert(uri, values) != null)
		{
			user = findUser(name, pwd, role);
			if (user != null)
			{
				synchronized (this.lock)
				{
					this.users.add(user);
				}
				if (!UserRoles.isSystemRole(user.role)) broadcastUserAction(user, "com.calvizo.launcher.action.USER_ADD");
			}
		}
		return user;
	}

	/**
	 * Deletes the matching rows, then checks with findUser that none remain before removing the
	 * cached entry and broadcasting USER_REMOVE. Returns 0 only when a cached user was removed; it
	 * returns 61 when a match survived the delete or none was cached.
	 */
	public int removeUser(String name, String pwd, int role)
	{
		int result = 61;
		ContentResolver resolver = this.context.getContentResolver();
		Uri uri = UserContract.CONTENT_URI;
		StringBuilder sb = new StringBuilder();
		ArrayList<String> whereArgs = new ArrayList<String>();
		sb.append("name").append("=? AND ");
		whereArgs.add(name);
		// An empty password matches any password for that name and role, both in this delete and
		// in the cache scan below.
		if (!TextUtils.isEmpty(pwd))
		{
			sb.append("password").append("=? AND ");
			whereArgs.add(pwd);
		}
		sb.append("role").append("=?");
		whereArgs.add(String.valueOf(role));
		resolver.delete(uri, sb.toString(), whereArgs.toArray(new String[0]));
		UserInfo user = findUser(name, pwd, role);
		if (user == null)
		{
			synchronized (this.lock)
			{
				Iterator<UserInfo> iter = this.users.iterator();
				while (iter.hasNext())
				{
					UserInfo u = (UserInfo) iter.next();
					if (u.name.equals(name) && (TextUtils.isEmpty(pwd) || pwd.equals(u.password))
							&& u.role == role)
					{
						// Removes from the list directly; this works only because the loop breaks
						// at once and the iterator is never advanced again, so only the first
						// cached match goes.
						this.users.remove(u);
						broadcastUserAction(u, "com.calvizo.launcher.action.USER_REMOVE");
						result = 0;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Changes the cached object in place, writes the name, and the password when it is not null,
	 * to the row with this _id, then broadcasts USER_UPDATE; it returns 0 whatever the update
	 * count.
	 */
	public int updateUser(long localId, String name, String pwd)
	{
		UserInfo user = getUserById(localId);
		user.name = name;
		user.password = pwd;
		ContentResolver resolver = this.context.getContentResolver();
		Uri uri = UserContract.CONTENT_URI;
		StringBuilder sb = new StringBuilder();
		sb.append("_id").append("=?");
		ContentValues values = new ContentValues();
		values.put("name", name);
		// An empty password is stored too: a space switched to slide keeps none.
		if (pwd != null) values.put("password", pwd);
		resolver.update(uri, values, sb.toString(), new String[] { String.valueOf(localId) });
		
		broadcastUserAction(user, "com.calvizo.launcher.action.USER_UPDATE");
		
		return 0;
	}
	/**
	 * Builds the WHERE clause only from the filters that are set: a non-empty name, a non-empty
	 * password and a role above -1; with none set, every row matches. Each readable row overwrites
	 * user, so the last row in userRank order wins. For example, findUser(null, null, 1) queries
	 * "role=?" with ["1"] and returns the role-1 row that sorts last. The users cache is not
	 * touched.
	 */
	public UserInfo findUser(String name, String pwd, int role)
	{
		UserInfo user = null;
		ArrayList args = new ArrayList();
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(name))
		{
			sb.append("name").append("=?");
			args.add(name);
		}
		if (!TextUtils.isEmpty(pwd))
		{
			// A length above 1 shows that an earlier condition was written, so the new one needs
			// AND.
			if (sb.length() > 1) sb.append(" AND ").append("password").append("=?");
			else sb.append("password").append("=?");
			args.add(pwd);
		}
		if (role > -1)
		{
			if (sb.length() > 1) sb.append(" AND ").append("role").append("=?");
			else sb.append("role").append("=?");
			args.add(String.valueOf(role));
		}
		ContentResolver resolver = this.context.getContentResolver();
		Uri uri = UserContract.CONTENT_URI;
		Cursor c = resolver.query(uri, null, sb.toString(), (String[]) args.toArray(new String[0]),
				"userRank");
		try
		{
			int columnId = c.getColumnIndexOrThrow("_id");
			int columnName = c.getColumnIndexOrThrow("name");
			int columnRole = c.getColumnIndexOrThrow("role");
			int columnOrder = c.getColumnIndexOrThrow("userRank");
			int columnPassword = c.getColumnIndexOrThrow("password");

			while (c.moveToNext())
			{
				
				try
				{
					long id = c.getLong(columnId);
					String nickname = c.getString(columnName);
					int _role = c.getInt(columnRole);
					int order = c.getInt(columnOrder);
					// pwd is reused for the row value here; the filter value was already bound
					// into args.
					pwd = c.getString(columnPassword);					
					user = new UserInfo(id, nickname, pwd, _role, order);
					queryUserScreenIds(user);
				}
				catch (Exception e)
				{
					// 跳过无法读取的行
				}
				
			}

		}
		finally
		{
			c.close();
		}

		return user;
	}

	/**
	 * Queries the provider when AndroidUtils.isEmpty reports the cached list as empty, then stores
	 * the list back. Callers get the cached list object, so changes they make appear in later
	 * calls.
	 */
	public ArrayList<Long> getUserScreenIds(UserInfo user)
	{

		ArrayList screenIds = (ArrayList) userScreens.get(user);
		if (AndroidUtils.isEmpty(screenIds))
		{
			screenIds = queryUserScreenIds(user);
		}
		userScreens.put(user, screenIds);
		return screenIds;
	}

	/**
	 * 添加用户创建的屏，
	 * 
	 * @param user
	 *            用户
	 * @param screenId
	 *            屏的ID
	 * @return result value 0: success 17: user screen relationship existed 61:
	 *         unknown error
	 */
	public int addUserScreen(UserInfo user, long screenId)
	{
		int result = 61;
		// Fetched first so the cached list can be extended after a successful insert.
		ArrayList<Long> list = getUserScreenIds(user);

		if (hasUserScreen(user.id, screenId))
		{
			result = 17;
		}
		else
		{
			ContentResolver resolver = this.context.getContentResolver();
			ContentValues values = new ContentValues();
			values.put("user_id", Long.valueOf(user.id));
			values.put("screen_id", Long.valueOf(screenId));

			if (resolver.insert(UserScreenContract.CONTENT_URI, values) != null)
			{
				// Success needs the provider to confirm the link and the id to be missing from the
				// cache; if the cache already held the id, the result stays 61 even though the row
				// was inserted.
				if (hasUserScreen(user.id, screenId) && !list.contains(screenId))
				{
					list.add(screenId);
					result = 0;
				}
			}
		}
		return result;
	}

	/**
	 * 删除用户与屏的关联
	 * 
	 * @param user
	 *            用户
	 * @param screenId
	 *            屏的ID
	 * @return 0: success 61: 关联仍存在或不在缓存列表中
	 */
	public int removeUserScreen(UserInfo user, long screenId)
	{
		int result = 0;
		ArrayList<Long> list = getUserScreenIds(user);

		ContentResolver resolver = this.context.getContentResolver();
		resolver.delete(UserScreenContract.CONTENT_URI,
				new StringBuilder().append("user_id").append("=? AND ").append("screen_id")
						.append("=?").toString(),
				new String[] { String.valueOf(user.id), String.valueOf(screenId) });
		// Success needs both the row gone and the id present in the cached list. Passing a long
		// boxes it to Long, so remove(Object) removes by value, not by index.
		if (!hasUserScreen(user.id, screenId) && list.contains(screenId))
			list.remove(screenId);
		else
			result = 61;
		return result;
	}

	/**
	 * Ids are bound as decimal strings; the result is true when at least one link row exists.
	 */
	public boolean hasUserScreen(long uid, long screenId)
	{
		boolean result = false;
		ContentResolver resolver = this.context.getContentResolver();
		Cursor c = resolver.query(UserScreenContract.CONTENT_URI, null,
				new StringBuilder().append("user_id").append("=? AND ").append("screen_id")
						.append("=?").toString(),
				new String[] { new StringBuilder().append(uid).append("").toString(),
						new StringBuilder().append(screenId).append("").toString() }, null);
		try
		{
			result = c.getCount() > 0;
		}
		finally
		{
			c.close();
		}
		return result;
	}

	/**
	 * 获取用户的主屏幕ID，查询 user_id = uid 且 screen_type = 1 的记录
	 * 
	 * @param uid
	 * @return 屏的ID，没有时为 -1
	 */
	public int getUserHomeScreen(long uid)
	{
		int screenId = -1;
		ContentResolver resolver = this.context.getContentResolver();
		Cursor c = resolver.query(UserScreenContract.CONTENT_URI, null,
				new StringBuilder().append("user_id").append("=? AND ").append("screen_type")
						.append("=?").toString(),
				new String[] { new StringBuilder().append(uid).append("").toString(), "1" }, null);
		try
		{
			if (c.moveToNext())
			{
				int screen_IdColumn = c.getColumnIndexOrThrow("screen_id");
				// Only the first matching row is read, and its id is read as an int.
				screenId = c.getInt(screen_IdColumn);
			}
		}
		finally
		{
			c.close();
		}
		return screenId;
	}

	/**
	 * Deletes only the provider rows; cached lists in userScreens are left unchanged.
	 */
	public void removeAllUserScreens(long uid)
	{
		ContentResolver resolver = this.context.getContentResolver();
		resolver.delete(UserScreenContract.CONTENT_URI,
				new StringBuilder().append("user_id").append("=?").toString(),
				new String[] { String.valueOf(uid) });
	}

	@Override
	public void initialize()
	{
		// Role names and users are loaded before the base service's initialize runs.
		initRoleNames();
		loadUsers();
		super.initialize();
	}

	@Override
	public void dispose()
	{
		// After base disposal, role names, cached users and the current user are cleared;
		// userScreens is not cleared.
		super.dispose();
		this.roleNames.clear();
		this.users.clear();
		this.currentUser = null;
	}

	/**
	 * Rebuilds the cache from all provider rows in userRank order. The list is cleared under lock
	 * and then filled row by row, so another thread can see it partly loaded. A row that throws
	 * while being read is skipped.
	 */
	private void loadUsers()
	{
		synchronized (this.lock)
		{
			this.users.clear();
		}
		ContentResolver resolver = this.context.getContentResolver();
		Uri uri = UserContract.CONTENT_URI;
		Cursor c = resolver.query(uri, null, null, null, "userRank");
		
		try
		{
			int columnId = c.getColumnIndexOrThrow("_id");
			int columnNickname = c.getColumnIndexOrThrow("name");		
			int columnPassword = c.getColumnIndexOrThrow("password");
			int columnRole = c.getColumnIndexOrThrow("role");
			int columnOrder = c.getColumnIndexOrThrow("userRank");
			while (c.moveToNext())
			{
				try
				{
					long id = c.getLong(columnId);
					String nickname = c.getString(columnNickname);
					String password = c.getString(columnPassword);
					int role = c.getInt(columnRole);
					int order = c.getInt(columnOrder);
					UserInfo user = new UserInfo(id, nickname, password, role, order);
					queryUserScreenIds(user);
					synchronized (this.lock)
					{
						this.users.add(user);
					}
				}
				catch (Exception e)
				{
					// 跳过无法读取的行
				}
			}
		}
		finally
		{
			c.close();
		}
	}

	/**
	 * 按密码查找用户；密码为空时查找访客，多个匹配时优先上次选择的角色
	 * @param password
	 * @return
	 */
	public UserInfo findUserByPassword(String password)
	{
		// will_delete collects candidates: for an empty password, guests (role 0) with no
		// password; otherwise, users whose non-empty password equals the argument.
		final ArrayList<UserInfo> will_delete = new ArrayList();
		synchronized (this.lock)
		{
			if (!this.users.isEmpty())
			{
				if (TextUtils.isEmpty(password))
				{
					for (UserInfo u : this.users)
					{
						if ((TextUtils.isEmpty(u.password)) && (u.role == 0))
						{
							will_delete.add(u);
						}

					}
				}
				else
				{
					for (UserInfo u : this.users)
					{
						if ((!TextUtils.isEmpty(u.password)) && (u.password.equals(password)))
						{
							will_delete.add(u);
						}

					}
				}
			}
		}
		// With several matches, the role last saved by switchUser wins. For example, a myself user
		// and the public space share one password; with last_myself_role at 9, the public space is
		// returned. With no saved role (-1) or no match on it, the first candidate in list order
		// is returned.
		if (will_delete.size() > 1)
		{
			int role = ((Integer)GlobalPrefs.getGlobalPref(context ,"last_myself_role", Integer.valueOf(-1))).intValue();
			for (UserInfo u:will_delete){
				if(u.role == role){
					return u;	
				}
			}
		}
		if(will_delete.size() == 0){
			return null;
		}
		return will_delete.get(0);
	}

	/**
	 * Searches the cache first, then the provider; a provider hit is also appended to users by
	 * queryUserById. Returns null when neither has the id.
	 */
	public UserInfo getUserById(long id)
	{
		UserInfo user = null;
		synchronized (this.lock)
		{
			if (!this.users.isEmpty())
			{
				Iterator<UserInfo> iter = this.users.iterator();
				while (iter.hasNext())
				{
					user = (UserInfo) iter.next();
					if (user.id == id) return user;
				}
			}
		}
		//尝试去磁盘查找
		user = queryUserById(id);
		return user;
	}

	public UserInfo getUserByRole(int role)
	{
		UserInfo user = null;
		// Only roles 0, 1 and 9 are looked up; any other role returns null without a query.
		if ((role == 0) || (role == 9) || (role == 1))
		{
			synchronized (this.lock)
			{
				if (!this.users.isEmpty())
				{
					Iterator<UserInfo> iter = this.users.iterator();
					while (iter.hasNext())
					{
						user = (UserInfo) iter.next();
						if (user.role == role) return user;
					}
				}
			}
			// Reached only when no cached user has this role, so the rows appended here are not
			// already in the cache.
			user = queryUserByRole(role);
		}
		return user;
	}

	/**
	 * 查询该角色的所有用户并加入列表，返回最后读取的用户
	 * @param role
	 * @return
	 */
	private UserInfo queryUserByRole(int role)
	{
		UserInfo user = null;
		ContentResolver resolver = this.context.getContentResolver();
		Cursor c = resolver.query(UserContract.CONTENT_URI, null, "role=?",
				new String[] { String.valueOf(role) }, "userRank");

		try
		{
			int columnId = c.getColumnIndexOrThrow("_id");
			int columnNickname = c.getColumnIndexOrThrow("name");
			
			int columnPassword = c.getColumnIndexOrThrow("password");
			int columnOrder = c.getColumnIndexOrThrow("userRank");
			while (c.moveToNext())
			{
				try
				{
					long id = c.getLong(columnId);
					String nickname = c.getString(columnNickname);
					String password = c.getString(columnPassword);
					int order = c.getInt(columnOrder);
					
					// The role comes from the argument rather than the row, which is why that
					// column is not read.
					user = new UserInfo(id, nickname, password, role, order);
					queryUserScreenIds(user);
					synchronized (this.lock)
					{
						this.users.add(user);
					}
				}
				catch (Exception e)
				{
					// 跳过无法读取的行
				}
			}
		}
		finally
		{
			c.close();
		}

		return user;
	}

	/**
	 * Reads the row with this _id and appends it to users; the id itself comes from the argument,
	 * not the row.
	 */
	private UserInfo queryUserById(long id)
	{
		UserInfo user = null;
		ContentResolver resolver = this.context.getContentResolver();
		Cursor c = resolver.query(UserContract.CONTENT_URI, null, "_id=?",
				new String[] { new StringBuilder().append(id).append("").toString() }, "userRank");

		try
		{
			int columnNickname = c.getColumnIndexOrThrow("name");			
			int columnPassword = c.getColumnIndexOrThrow("password");
			int columnRole = c.getColumnIndexOrThrow("role");
			int columnOrder = c.getColumnIndexOrThrow("userRank");
			while (c.moveToNext())
			{
				try
				{
					String nickname = c.getString(columnNickname);
					String password = c.getString(columnPassword);
					int role = c.getInt(columnRole);
					int order = c.getInt(columnOrder);
					user = new UserInfo(id, nickname, password, role, order);
					queryUserScreenIds(user);
					synchronized (this.lock)
					{
						this.users.add(user);
					}
				}
				catch (Exception e)
				{
					// 跳过无法读取的行
				}
			}
		}
		finally
		{
			c.close();
		}

		return user;
	}

	/**
	 * Queries the provider on every call, drops duplicate screen ids, and does not touch
	 * userScreens.
	 */
	public ArrayList<Long> queryUserScreenIds(UserInfo u)
	{
		ArrayList<Long> screenIds = new ArrayList<Long>();
		ContentResolver resolver = this.context.getContentResolver();
		Cursor c = resolver.query(UserScreenContract.CONTENT_URI, null,
				new StringBuilder().append("user_id").append("=?").toString(),
				new String[] { new StringBuilder().append(u.id).append("").toString() }, "user_id");
		try
		{
			int columnSid = c.getColumnIndexOrThrow("screen_id");
			while (c.moveToNext())
			{
				try
				{
					long sid = c.getLong(columnSid);
					if (!screenIds.contains(Long.valueOf(sid))) screenIds.add(Long.valueOf(sid));
				}
				catch (Exception e)
				{
					// 跳过无法读取的行
				}
			}
		}
		finally
		{
			c.close();
		}
		return screenIds;
	}

	private void initRoleNames()
	{
		// Names are read from resources when initialize runs, so they follow the locale active at
		// that time.
		this.roleNames.put(Integer.valueOf(0), this.context.getResources().getString(
				R.string.user_role_name_guest));
		this.roleNames.put(Integer.valueOf(1), this.context.getResources().getString(
				R.string.user_role_name_myself));
		this.roleNames.put(Integer.valueOf(9), this.context.getResources().getString(
				R.string.public_space));//共享空间
		this.roleNames.put(Integer.valueOf(20), this.context.getResources().getString(
				R.string.user_role_name_lover));
		this.roleNames.put(Integer.valueOf(30), this.context.getResources().getString(
				R.string.user_role_name_friend));
		this.roleNames.put(Integer.valueOf(40), this.context.getResources().getString(
				R.string.user_role_name_colleague));
		this.roleNames.put(Integer.valueOf(5), this.context.getResources().getString(
				R.string.user_role_name_child));
		this.roleNames.put(Integer.valueOf(99), this.context.getResources().getString(
				R.string.user_role_name_other));
	}

	/**
	 * 发送用户相关的广播
	 * 
	 * @param user
	 *            相关的用户
	 * @param action
	 *            广播的动作
	 */
	public void broadcastUserAction(UserInfo user, String action)
	{

		// Restricted to this package and to receivers registered at runtime, so manifest-declared
		// receivers and other apps do not get it; a receiver's filter must list the category to
		// match.
		Intent it = new Intent();
		it.setAction(action);
		it.setPackage(this.context.getPackageName());
		it.setFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		it.addCategory("com.calvizo.launcher.category.ACCOUNT_SERVICE");
		Bundle bundle = new Bundle();
		bundle.putLong("user_id", user.id);
		bundle.putString("user_name", user.name);
		bundle.putInt("user_role", user.role);
		bundle.putString("user_password", user.password);
		it.putExtras(bundle);
		this.context.sendBroadcast(it);
	}
}
