/*
 * Provides a singleton over a single private SharedPreferences file, with both the instance and
 * the preferences held in static fields. getInstance(Context) must be called first: until then
 * getInstance() returns null and every read or write has no preferences to use. The typed insert
 * and get methods map wrapper types to the matching preference calls. The token, expiry and email
 * helpers use fixed keys.
 */
package be.cyvarix.itkit.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.Map;
import java.util.Map.Entry;

public class ITSharedPrefs {

	private static SharedPreferences mSharedPreferences;
	private static ITSharedPrefs instance;

	public static ITSharedPrefs getInstance() {
		return instance;
	}

	/**
	 * The file is opened only once, so the context is ignored on later calls.
	 */
	public static ITSharedPrefs getInstance(Context c) {
		if (instance == null)
			instance = new ITSharedPrefs();

		if (mSharedPreferences == null)
			init(c, "seaters_prefs");

		return instance;
	}

	/**
	 * Because this is protected and static, a subclass calling it again switches the file for
	 * every caller.
	 */
	protected static void init(Context c, String streetPrefs) {

		ITSharedPrefs.mSharedPreferences = c.getSharedPreferences(streetPrefs,
				Context.MODE_PRIVATE);
		if (ITSharedPrefs.mSharedPreferences != null)
			;
	}

	public void insert(Map<String, Object> prefs) {
		for (Entry<String, Object> e : prefs.entrySet()) {
			insert(e.getKey(), e.getValue());
		}
	}

	/**
	 * Each call commits its own edit, so a map insert commits once per entry. A null value or an
	 * unsupported type such as Double writes nothing, and the key keeps its old value.
	 */
	public void insert(String key, Object val) {

		Editor editor = mSharedPreferences.edit();

		if (val instanceof String)
			editor.putString(key, (String) val);
		else if (val instanceof Integer)
			editor.putInt(key, (Integer) val);
		else if (val instanceof Float)
			editor.putFloat(key, (Float) val);
		else if (val instanceof Boolean)
			editor.putBoolean(key, (Boolean) val);
		else if (val instanceof Long)
			editor.putLong(key, (Long) val);
		editor.commit();

	}

	public Map<String, ?> getAll() {
		return ITSharedPrefs.mSharedPreferences.getAll();
	}

	/**
	 * The class is matched by name against the five wrapper types. Any other class, including a
	 * primitive like int.class, gives null. Missing keys return defaults: null, 0, 0f, false or
	 * 0L. For example, get("n", Integer.class) with no "n" stored returns 0.
	 */
	@SuppressWarnings("unchecked")
	public <T> T get(String key, Class<T> c) {
		Object pref = null;

		if (c.getName().equals(String.class.getName()))
			pref = mSharedPreferences.getString(key, null);
		else if (c.getName().equals(Integer.class.getName()))
			pref = mSharedPreferences.getInt(key, 0);
		else if (c.getName().equals(Float.class.getName()))
			pref = mSharedPreferences.getFloat(key, 0);
		else if (c.getName().equals(Boolean.class.getName()))
			pref = mSharedPreferences.getBoolean(key, false);
		else if (c.getName().equals(Long.class.getName()))
			pref = mSharedPreferences.getLong(key, 0);

		return (T) pref;
	}

	public String getToken() {
		return ITSharedPrefs.mSharedPreferences.getString("token", null);
	}

	public void setToken(String token) {
		insert("token", token);
	}

	/**
	 * Returns 0 when no expiry was ever stored.
	 */
	public long getTokenExpirationDate() {
		return ITSharedPrefs.mSharedPreferences.getLong("tokenExp", 0L);
	}

	public void setTokenExpirationDate(long exp) {
		insert("tokenExp", exp);
	}

	public void setEmail(String email) {
		insert("email", email);
	}

	public String getEmail() {
		return ITSharedPrefs.mSharedPreferences.getString("email", null);
	}

}
