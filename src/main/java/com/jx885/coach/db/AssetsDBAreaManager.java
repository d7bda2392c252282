/*
 * Provides one SQLite handle to the area database bundled in the app assets. On the first request
 * the asset is copied into the app's database folder, then opened and cached in a map keyed by
 * file name. initManager must run before getManager returns anything but null. closeDatabase drops
 * the cached handle so the next getDatabase reopens the file, while the copy happens only when the
 * file is missing.
 */
package com.jx885.coach.db;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class AssetsDBAreaManager {
	private static String tag = "AssetsDatabase";	//	Log tag
	private static String dbfile = "city_master_simple.db";	//	Database file name.Location at /assets.
	private static AssetsDBAreaManager mInstance = null;  //	Instance of this class
	/**
	 * Only dbfile is ever stored here, so the map holds at most one open handle.
	 */
	private Map<String,SQLiteDatabase> databases = new HashMap<String,SQLiteDatabase>();
	private Context context = null;
	
	private AssetsDBAreaManager(Context context) { 
		this.context = context;
	}
	//	Initial databases manager
	public static void initManager(Context context) {
		// Later calls are ignored, so the Context from the first call is used for all paths and
		// asset reads.
		if(mInstance == null) {
			mInstance = new AssetsDBAreaManager(context);
		}
	}
	//	Get instance of databases manager
	public static AssetsDBAreaManager getManager() {
		return mInstance;
	}
	public SQLiteDatabase getDatabase() {
		SQLiteDatabase db = null;
		if(databases.get(dbfile) != null) {
			Log.i(tag,String.format("Return a database copy of %s",dbfile));
			db = databases.get(dbfile);
		}
		else if(context != null) {
			Log.i(tag,String.format("Create database %s",dbfile));
			File file = context.getDatabasePath(dbfile);
			// The copy runs only when the file is absent. An existing file is reused as is.
			if(file.exists() == false) {
				File dir = new File(file.getParent());
				if(dir.exists() == false) {
					if(dir.mkdirs() == false) {
						Log.i(tag,"Create \""+file.getParent()+"\" fail!");
						// Failures return null rather than throwing, so callers must handle a null
						// database.
						return db;
					}
				}
				if(copyAssetsToFilesystem( file.getAbsolutePath()) == false) {
					Log.i(tag,String.format("Copy %s to %s fail!",dbfile,file.getParent()));
					return db;
				}
			}
			// The flags hold no OPEN_CREATE, so the file must already exist, which the copy above
			// guarantees. NO_LOCALIZED_COLLATORS skips the locale collator setup.
			db = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			if(db != null) {
				databases.put(dbfile, db);
			}
		}
		return db;
	}
	//	private function,used to copy database file from /assets to databases system folder.
	private boolean copyAssetsToFilesystem(String des) {
		boolean result = false;
		InputStream istream = null;
		OutputStream ostream = null;
		Log.i(tag,"Copy "+dbfile+" to "+des);
		try {
			AssetManager am =  context.getAssets();
			istream = am.open(dbfile);
			// Writing to a .tmp file and renaming it afterwards means a half-written copy never
			// sits under the real name, where the existence check would accept it.
			ostream = new FileOutputStream(des + ".tmp");
			byte[] buffer = new byte[1024];
			int length;
			while((length = istream.read(buffer))>0) {
				ostream.write(buffer,0,length);
			}
			istream.close();
			ostream.close();
			// The result is true only when the rename succeeds, even if all bytes were copied.
			result = new File(des + ".tmp").renameTo(new File(des));
		} catch(Exception ex) {
			ex.printStackTrace();
			try {
				if(istream!=null) istream.close();
				if(ostream!=null) ostream.close();
			} catch(Exception e) {
				e.printStackTrace();
			}
			// Deleting the partial temp file lets the next call start the copy over.
			new File(des + ".tmp").delete();
		}
		return result;
	}
	public boolean closeDatabase() {
		boolean result = false;
		if(databases.get(dbfile) != null) {
			SQLiteDatabase db = databases.get(dbfile);
			db.close();
			db = null;
			databases.remove(dbfile);
			result = true;
		}
		return result;
	}
	/**
	 * This is static and does nothing before initManager. It closes every cached handle and
	 * empties the map.
	 */
	public static void closeAllDatabase() {
		Log.i(tag,"closeAllDatabase");
		if(mInstance != null) {
			for(SQLiteDatabase db : mInstance.databases.values()) {
				if(db != null) {
					db.close();
				}
			}
			mInstance.databases.clear();
		}
	}
}
