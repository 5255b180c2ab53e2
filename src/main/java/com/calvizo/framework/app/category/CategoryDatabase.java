/*
 * Gives read-only access to a bundled SQLite table that links package names (column p) to numeric
 * category flags (column t). On initialize, the database file is copied from the app assets to the
 * app's database path if it is not there yet, and is then opened read-only. dispose closes it
 * again. Lookups go by one exact category, by a bit mask split into single flags, or by package to
 * get its category. Each lookup returns null or 0 when the connection is missing or closed, so
 * callers must initialize first.
 */
package com.calvizo.framework.app.category;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvizo.framework.io.ByteSource;
import com.calvizo.framework.io.FileByteSink;
import com.calvizo.framework.io.StreamByteSource;
import com.calvizo.framework.lifecycle.BaseService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Helper class to access internal category details
 */
public final class CategoryDatabase extends BaseService {
	
	private static final String TAG = CategoryDatabase.class.getSimpleName();
	
	// search lookup strings
	private final String packagesByCategoryQuery = "SELECT p FROM d2a57dc1d883fd21fb9951699df71cc7 WHERE t=?";
	/**
	 * Binds the package name as the one parameter. getCategoryId reads only the first row.
	 */
	private final String categoryByPackageQuery = "SELECT t FROM d2a57dc1d883fd21fb9951699df71cc7 WHERE p=?";
	
	// database connection
	private SQLiteDatabase database;
	
	// constructor
	public CategoryDatabase(Context context) {
		super(context);
	}
	
	@Override
	public void initialize() {
		// The same name is used for the asset and for the database path, and isInitialized checks
		// this same path.
		File databasePath = context.getDatabasePath("13c0bf840ddfee9e5018e888f47d4d44");
		if(!databasePath.exists()) {
			try {
				copyDatabase(databasePath);
			} catch(IOException e) {
				// Returning here skips both the open and super.initialize(). database stays null,
				// so every lookup gives null or 0.
				return;
			}
		}
		
		// OPEN_READONLY means the lookups below cannot change the copied file.
		database = SQLiteDatabase.openDatabase(databasePath.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
		
		super.initialize();
	}
	
	@Override
	public void dispose() {
		if(database != null)
			database.close();
		// Setting the field to null sends later lookups down their early-return path instead of
		// using a closed connection.
		database = null;
		super.dispose();
	}
	
	@Override
	public boolean isInitialized() {
		// Only tests that the file exists, so this stays true after dispose while the connection
		// is closed.
		File databasePath = context.getDatabasePath("13c0bf840ddfee9e5018e888f47d4d44");
		return databasePath.exists();
	}
	
	/**
	 * Returns the packages whose stored category equals any single flag set in categoryMask. It
	 * returns null if the database is not open or no listed flag is set, and ignores bits with no
	 * listed flag, such as 0x2000. Example: 0x300 gives params "256" and "512" and the clause
	 * WHERE t = ? OR t = ?.
	 */
	public String[] getPackagesByFlags(int categoryMask) {
		String[] result = null;
		if(database == null || !database.isOpen())
			return result;
		
		ArrayList<String> params = new ArrayList<String>();
		
		// Only single flags are tested. A combined constant such as CATEGORY_SOCIAL_GROUP
		// (0xE0000) is never sent itself; its bits add SHARE, NETWORK and CHAT, giving params
		// 131072, 262144 and 524288.
		if((categoryMask & CATEGORY_SYSTEM) == CATEGORY_SYSTEM)
			params.add(String.valueOf(CATEGORY_SYSTEM));
		if((categoryMask & CATEGORY_UTILITY) == CATEGORY_UTILITY)
			params.add(String.valueOf(CATEGORY_UTILITY));
		if((categoryMask & CATEGORY_NEWS) == CATEGORY_NEWS)
			params.add(String.valueOf(CATEGORY_NEWS));
		if((categoryMask & CATEGORY_VIDEO) == CATEGORY_VIDEO)
			params.add(String.valueOf(CATEGORY_VIDEO));
		if((categoryMask & CATEGORY_IMAGE) == CATEGORY_IMAGE)
			params.add(String.valueOf(CATEGORY_IMAGE));
		if((categoryMask & CATEGORY_EDUCATION) == CATEGORY_EDUCATION)
			params.add(String.valueOf(CATEGORY_EDUCATION));
		if((categoryMask & CATEGORY_THEME) == CATEGORY_THEME)
			params.add(String.valueOf(CATEGORY_THEME));
		if((categoryMask & CATEGORY_LIFE) == CATEGORY_LIFE)
			params.add(String.valueOf(CATEGORY_LIFE));
		if((categoryMask & CATEGORY_SHOP) == CATEGORY_SHOP)
			params.add(String.valueOf(CATEGORY_SHOP));
		if((categoryMask & CATEGORY_FINANCE) == CATEGORY_FINANCE)
			params.add(String.valueOf(CATEGORY_FINANCE));
		if((categoryMask & CATEGORY_TRAVEL) == CATEGORY_TRAVEL)
			params.add(String.valueOf(CATEGORY_TRAVEL));
		if((categoryMask & CATEGORY_GAME) == CATEGORY_GAME)
			params.add(String.valueOf(CATEGORY_GAME));
		if((categoryMask & CATEGORY_MESSAGING) == CATEGORY_MESSAGING)
			params.add(String.valueOf(CATEGORY_MESSAGING));
		if((categoryMask & CATEGORY_SOCIAL_MEDIA) == CATEGORY_SOCIAL_MEDIA)
			params.add(String.valueOf(CATEGORY_SOCIAL_MEDIA));
		if((categoryMask & CATEGORY_SOCIAL_FEED) == CATEGORY_SOCIAL_FEED)
			params.add(String.valueOf(CATEGORY_SOCIAL_FEED));
		if((categoryMask & CATEGORY_SOCIAL_SHARE) == CATEGORY_SOCIAL_SHARE)
			params.add(String.valueOf(CATEGORY_SOCIAL_SHARE));
		if((categoryMask & CATEGORY_SOCIAL_NETWORK) == CATEGORY_SOCIAL_NETWORK)
			params.add(String.valueOf(CATEGORY_SOCIAL_NETWORK));
		if((categoryMask & CATEGORY_SOCIAL_CHAT) == CATEGORY_SOCIAL_CHAT)
			params.add(String.valueOf(CATEGORY_SOCIAL_CHAT));
		if((categoryMask & CATEGORY_SOCIAL_STREAM) == CATEGORY_SOCIAL_STREAM)
			params.add(String.valueOf(CATEGORY_SOCIAL_STREAM));
		if((categoryMask & CATEGORY_FAMILY_CHILD) == CATEGORY_FAMILY_CHILD)
			params.add(String.valueOf(CATEGORY_FAMILY_CHILD));
		if((categoryMask & CATEGORY_FAMILY_ADOLESCENT) == CATEGORY_FAMILY_ADOLESCENT)
			params.add(String.valueOf(CATEGORY_FAMILY_ADOLESCENT));
		if((categoryMask & CATEGORY_FAMILY_MATURITY) == CATEGORY_FAMILY_MATURITY)
			params.add(String.valueOf(CATEGORY_FAMILY_MATURITY));
		// CATEGORY_OTHER is the sign bit, so its parameter string is "-2147483648".
		if((categoryMask & CATEGORY_OTHER) == CATEGORY_OTHER)
			params.add(String.valueOf(CATEGORY_OTHER));

		// Without parameters there would be no WHERE clause and every row would match, so null is
		// returned instead.
		if(params.isEmpty())
			return result;
		
		StringBuilder basicQueryBuilder = new StringBuilder("SELECT ").append("p").append(" FROM ").append("d2a57dc1d883fd21fb9951699df71cc7");
		int numParams = params.size();
		// Adds one "t = ?" per flag, joined by OR, in the same order as params.
		for(int i = 0; i < numParams; i++) {
			if(i == 0)
				basicQueryBuilder.append(" WHERE ").append("t").append(" = ? ");
			else
				basicQueryBuilder.append(" OR ").append("t").append(" = ? ");
		}
		
		ArrayList<String> packageNames = new ArrayList<String>();
		// Flag values are bound as strings. The query text holds only placeholders.
		Cursor cursor = database.rawQuery(basicQueryBuilder.toString(), params.toArray(new String[0]));
		
		if(cursor != null && !cursor.isClosed()) {
			while(cursor.moveToNext()) {
				String packageName = cursor.getString(cursor.getColumnIndex("p"));
				packageNames.add(packageName);
			}
			
			cursor.close();
		}
		
		// An empty array, not null, means the database is open but no row matched.
		result = packageNames.toArray(new String[0]);
		
		return result;
	}
	
	/**
	 * Lists the packages stored under exactly categoryId, with no bit splitting. A combined value
	 * matches only rows storing that same number. Returns null when the database is not open.
	 */
	public String[] getPackagesByCategory(int categoryId) {
		String[] result = null;
		if(database == null || !database.isOpen())
			return result;
		
		ArrayList<String> packageNames = new ArrayList<String>();
		Cursor cursor = database.rawQuery(packagesByCategoryQuery, new String[] { String.valueOf(categoryId) });
		if(cursor != null && !cursor.isClosed()) {
			while(cursor.moveToNext()) {
				String packageName = cursor.getString(cursor.getColumnIndex("p"));
				packageNames.add(packageName);
			}
			
			cursor.close();
		}
		
		result = packageNames.toArray(new String[0]);
		return result;
	}
	
	/**
	 * Returns the stored category of a package, or 0 when the database is not open or the package
	 * has no row. CategoryManager.findCategory treats 0 as unknown.
	 */
	public int getCategoryId(String packageName) {
		int result = 0;
		if(database == null || !database.isOpen())
			return result;
		
		Cursor cursor = database.rawQuery(categoryByPackageQuery, new String[] { packageName });
		
		try {
			if(cursor != null && !cursor.isClosed()) {
				if(cursor.moveToFirst()) {
					String id = cursor.getString(cursor.getColumnIndex("t"));
					// The column is read as text and parsed, so a non-numeric value throws
					// NumberFormatException out of this method.
					result = Integer.parseInt(id);
				}
			}
		} finally {
			// The finally block closes the cursor even when parsing throws.
			if(cursor != null)
				cursor.close();
		}
		
		return result;
	}
	
	// copies the bundled category database from the assets to the database path
	private void copyDatabase(File destination) throws IOException {
		// Reads the asset through a StreamByteSource and writes the result to destination with a
		// FileByteSink. An IOException from opening the asset propagates to initialize.
		ByteSource source = new StreamByteSource(context.getAssets().open("13c0bf840ddfee9e5018e888f47d4d44"));
		new FileByteSink(destination).write(source.read());
	}
	
	/**
	 * Single-bit category flags that can be combined into masks for getPackagesByFlags. Bits
	 * 0x2000 and 0x4000 are not assigned.
	 */
	public static final int CATEGORY_SYSTEM				= 0x1;
	public static final int CATEGORY_UTILITY			= 0x2;
	public static final int CATEGORY_NEWS				= 0x4;
	public static final int CATEGORY_VIDEO				= 0x8;
	public static final int CATEGORY_IMAGE				= 0x10;
	public static final int CATEGORY_EDUCATION			= 0x20;
	public static final int CATEGORY_THEME				= 0x40;
	public static final int CATEGORY_LIFE				= 0x80;
	public static final int CATEGORY_SHOP				= 0x100;
	public static final int CATEGORY_FINANCE			= 0x200;
	public static final int CATEGORY_TRAVEL				= 0x400;
	public static final int CATEGORY_GAME				= 0x800;
	public static final int CATEGORY_MESSAGING			= 0x1000;
	public static final int CATEGORY_SOCIAL_MEDIA		= 0x8000;
	public static final int CATEGORY_SOCIAL_FEED		= 0x10000;
	/**
	 * Union of SHARE, NETWORK and CHAT: 0x20000 | 0x40000 | 0x80000.
	 */
	public static final int CATEGORY_SOCIAL_GROUP		= 0xE0000;
	public static final int CATEGORY_SOCIAL_SHARE		= 0x20000;
	public static final int CATEGORY_SOCIAL_NETWORK		= 0x40000;
	public static final int CATEGORY_SOCIAL_CHAT		= 0x80000;
	public static final int CATEGORY_SOCIAL_STREAM		= 0x100000;
	/**
	 * Union of every SOCIAL flag, from MEDIA 0x8000 through STREAM 0x100000.
	 */
	public static final int CATEGORY_SOCIAL_EXTENDED	= 0x1F8000;
	
	public static final int CATEGORY_FAMILY_CHILD		= 0x2000000;
	public static final int CATEGORY_FAMILY_ADOLESCENT	= 0x4000000;
	public static final int CATEGORY_FAMILY_MATURITY	= 0x8000000;
	/**
	 * Union of CHILD, ADOLESCENT and MATURITY.
	 */
	public static final int CATEGORY_FAMILY_MIXED		= 0xE000000;
	
	/**
	 * The top bit of the int, so its signed value is negative.
	 */
	public static final int CATEGORY_OTHER				= 0x80000000/*-2147483648*/;
	
	/**
	 * Union of SHOP and FINANCE: 0x100 | 0x200.
	 */
	public static final int CATEGORY_SHOP_FINANCE		= 0x300;
}
