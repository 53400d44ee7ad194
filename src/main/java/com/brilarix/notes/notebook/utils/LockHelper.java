/*
 * Keeps the app lock settings in NoteApplication's shared preferences: a lock_password value whose
 * presence means a lock exists, two accompanying encrypt strings, and a call-on-password flag.
 * Writes go through apply(), which saves asynchronously.
 */
package com.brilarix.notes.notebook.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import com.brilarix.notes.notebook.NoteApplication;
import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.async.bus.LockEvent;

import de.greenrobot.event.EventBus;

public class LockHelper {

		public static boolean hasLock() {
			return !TextUtils.isEmpty(getPassword());
		}

		public static boolean hasCallOnLock() {
			return NoteApplication.getPrefs().getBoolean("lock_call_on_password", false);
		}

		public static void savePassword(Context context, String hidden, String salt, String encrypt) {
			// An empty salt saves nothing and shows no toast. Otherwise all three values are
			// written together in one apply.
			if(TextUtils.isEmpty(salt)) return;
			SharedPreferences.Editor editor = NoteApplication.getPrefs().edit();
			editor.putString("lock_encrypt_title", hidden);
			editor.putString("lock_password", salt);
			editor.putString("lock_encrypt", encrypt);
			editor .apply();
			Toast.makeText(context, R.string.password_changed, Toast.LENGTH_SHORT).show();
		}

		public static void clearPassword() {
			// Removes the password, the encrypt value and the call-on flag but leaves
			// lock_encrypt_title in place, then posts a LockEvent carrying event_lock_clear on the
			// default EventBus so subscribers can react.
			SharedPreferences.Editor editor = NoteApplication.getPrefs().edit();
			editor.remove("lock_password");
			editor.remove("lock_encrypt");
			editor.remove("lock_call_on_password");
			editor.apply();
			EventBus.getDefault().post(new LockEvent("event_lock_clear"));
		}

		public static void changePassword(String salt) {
			// Replaces only lock_password; both encrypt values stay as they were.
			SharedPreferences.Editor editor = NoteApplication.getPrefs().edit();
			editor.putString("lock_password", salt);
			editor.apply();
		}

		public static String getPassword() {
			return NoteApplication.getPrefs().getString("lock_password", "");
		}

		public static String getEncryptTitle() {
			return NoteApplication.getPrefs().getString("lock_encrypt_title", "");
		}

		public static String getEncrypt() {
			return NoteApplication.getPrefs().getString("lock_encrypt", "");
		}

		public static void openCallOnPassword() {
			NoteApplication.getPrefs().edit().putBoolean("lock_call_on_password", true).apply();
		}

		public static void closeCallOnPassword() {
			// Removing the key makes hasCallOnLock fall back to its default of false.
			NoteApplication.getPrefs().edit().remove("lock_call_on_password").apply();
		}

}
