package jp.valsadex.app.dungeondiary;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

/**
 * ゲームの設定の保存先.
 * DEFAULT is the device's preferences; BACKUP is a store over the backup file at the Uri, read
 * when it is first used after deleteInstance and written by save(). The mode is process-wide.
 */
public class DataStore {

	public enum MODE { DEFAULT, BACKUP }

	private static MODE mode = MODE.DEFAULT;
	private static Uri fileUri;
	/** The backup store, read from the file once. */
	private static DataStore backupInstance;

	private final Context context;
	private final SharedPreferences pref;

	private DataStore(Context context, SharedPreferences pref) {
		this.context = context.getApplicationContext();
		this.pref = pref;
	}

	public static void setMode(MODE m) {
		mode = m;
	}

	public static void setDataStoreFileUri(Uri uri) {
		fileUri = uri;
	}

	/** Drops the backup store, so that the next BACKUP access reads the file again. */
	public static void deleteInstance() {
		backupInstance = null;
	}

	public static synchronized DataStore getInstance(Context context) {
		if (mode == MODE.DEFAULT) {
			return new DataStore(context, PreferenceManager.getDefaultSharedPreferences(context));
		}
		if (backupInstance == null) {
			backupInstance = new DataStore(context, new FilePreferences(context, fileUri));
		}
		return backupInstance;
	}

	public static SharedPreferences getDefaultSharedPreferences(Context context) {
		return getInstance(context).pref;
	}

	/** Writes the backup store to its file; the device's store is saved as it goes. */
	public boolean save() {
		if (pref instanceof FilePreferences) {
			return ((FilePreferences) pref).write();
		}
		return true;
	}

	/** Writes each setting of this store as "key=value" to a file in the app's files (a debug dump). */
	public boolean putSetting(String fileName) {
		try (PrintWriter pw = new PrintWriter(new FileOutputStream(new File(context.getFilesDir(), fileName)))) {
			for (Map.Entry<String, ?> e : new TreeMap<String, Object>(pref.getAll()).entrySet()) {
				pw.println(e.getKey() + "=" + e.getValue());
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * SharedPreferences held in memory and kept in a Properties file, each value with its type
	 * letter ("i:12", "l:5", "b:true", "s:text", "f:1.5").
	 */
	private static class FilePreferences implements SharedPreferences {
		private final Context context;
		private final Uri uri;
		private final Map<String, Object> map = new HashMap<String, Object>();

		FilePreferences(Context context, Uri uri) {
			this.context = context;
			this.uri = uri;
			if (uri == null) {
				return;
			}
			Properties p = new Properties();
			try (InputStream in = context.getContentResolver().openInputStream(uri)) {
				if (in != null) {
					p.load(in);
				}
			} catch (IOException | SecurityException e) {
				e.printStackTrace();
			}
			for (String key : p.stringPropertyNames()) {
				String v = p.getProperty(key);
				if (v.length() < 2) {
					continue;
				}
				String s = v.substring(2);
				try {
					switch (v.charAt(0)) {
					case 'i': map.put(key, Integer.valueOf(s)); break;
					case 'l': map.put(key, Long.valueOf(s)); break;
					case 'b': map.put(key, Boolean.valueOf(s)); break;
					case 'f': map.put(key, Float.valueOf(s)); break;
					default: map.put(key, s); break;
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}

		synchronized boolean write() {
			if (uri == null) {
				return false;
			}
			Properties p = new Properties();
			for (Map.Entry<String, Object> e : map.entrySet()) {
				Object v = e.getValue();
				char t = v instanceof Integer ? 'i' : v instanceof Long ? 'l' : v instanceof Boolean ? 'b' : v instanceof Float ? 'f' : 's';
				p.setProperty(e.getKey(), t + ":" + v);
			}
			try (OutputStream out = context.getContentResolver().openOutputStream(uri, "wt")) {
				p.store(out, "DungeonDiary backup");
				return true;
			} catch (IOException | SecurityException | NullPointerException e) {
				e.printStackTrace();
				return false;
			}
		}

		private synchronized Object get(String key, Object defValue) {
			Object v = map.get(key);
			return v == null ? defValue : v;
		}

		@Override public synchronized Map<String, ?> getAll() { return new HashMap<String, Object>(map); }
		@Override public String getString(String key, String defValue) { return (String) get(key, defValue); }
		@Override public Set<String> getStringSet(String key, Set<String> defValues) { return defValues; }
		@Override public int getInt(String key, int defValue) { return (Integer) get(key, defValue); }
		@Override public long getLong(String key, long defValue) { return (Long) get(key, defValue); }
		@Override public float getFloat(String key, float defValue) { return (Float) get(key, defValue); }
		@Override public boolean getBoolean(String key, boolean defValue) { return (Boolean) get(key, defValue); }
		@Override public synchronized boolean contains(String key) { return map.containsKey(key); }
		@Override public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener l) {}
		@Override public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener l) {}

		@Override
		public Editor edit() {
			return new Editor() {
				private final Map<String, Object> changes = new HashMap<String, Object>();
				private boolean clear;

				@Override public Editor putString(String key, String value) { changes.put(key, value); return this; }
				@Override public Editor putStringSet(String key, Set<String> values) { return this; }
				@Override public Editor putInt(String key, int value) { changes.put(key, value); return this; }
				@Override public Editor putLong(String key, long value) { changes.put(key, value); return this; }
				@Override public Editor putFloat(String key, float value) { changes.put(key, value); return this; }
				@Override public Editor putBoolean(String key, boolean value) { changes.put(key, value); return this; }
				@Override public Editor remove(String key) { changes.put(key, null); return this; }
				@Override public Editor clear() { clear = true; return this; }

				@Override
				public boolean commit() {
					synchronized (FilePreferences.this) {
						if (clear) {
							map.clear();
						}
						for (Map.Entry<String, Object> e : changes.entrySet()) {
							if (e.getValue() == null) {
								map.remove(e.getKey());
							} else {
								map.put(e.getKey(), e.getValue());
							}
						}
					}
					return true;
				}

				@Override public void apply() { commit(); }
			};
		}
	}
}
