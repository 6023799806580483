/*
 * Reads a four-digit app-lock password kept by the legacy app in the default shared preferences.
 * The stored value is Base64 text of DES ciphertext. After decryption a fixed salt marker is
 * stripped, and only a result of exactly four digits is accepted.
 */
package com.syvafen.mail.helper.datamigration;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

@SuppressLint("NewApi")
public class LegacyPasswordReader {

	private SharedPreferences preferences;

	public LegacyPasswordReader(Context context) {
		this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * @return the old four-digit lock password, or null if there is none or
	 *         the new one is already set
	 */
	public String readPassword() {
		String result = null;
		// Reads only when the new lock key is absent and the legacy key exists, so null is
		// returned once a new password is set.
		if (!preferences.contains("wp_app_lock_password_key") && preferences.contains("password_preference_key")) {
			String content = preferences.getString("password_preference_key", "");
			String prefStr = decryptPassword(content);
			if (!TextUtils.isEmpty(prefStr)) {
				// If decryption fails, the raw stored text comes back, and it is accepted only if
				// it happens to be four digits after this step.
				prefStr = prefStr.replaceAll("password_salt", "");
				// For example, 1234 passes after the marker is removed, while 12345 or 12a4 give
				// null.
				if (Pattern.matches("\\d{4}", prefStr)) {
					result = prefStr;
				}
			}
		}

		return result;
	}

	// returns the input unchanged if it cannot be decrypted
	private String decryptPassword(String content) {
		try {
			DESKeySpec keySpec = new DESKeySpec(("password_enc_secret").getBytes("UTF-8"));
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey key = keyFactory.generateSecret(keySpec);
			byte[] data = Base64.decode(content, Base64.DEFAULT);
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, key);
			byte[] pald = cipher.doFinal(data);
			// The bytes are decoded with the platform default charset.
			content = new String(pald);
		} catch (Exception e) {
		}
		return content;
	}
}
