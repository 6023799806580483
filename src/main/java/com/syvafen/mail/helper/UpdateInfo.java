package com.syvafen.mail.helper;

import org.json.JSONException;
import org.json.JSONObject;

import com.syvafen.mail.util.AppLogger;

/**
 * The newest version known from the server together with the user's choice for it. Stored as
 * JSON in AppSettings.
 */
public final class UpdateInfo {
    public final mailserver.UpdateInfo serverInfo;
    public final UpdateChoice choice;

    /**
     * A placeholder with version code 0, so it is never newer than the installed version.
     */
    public UpdateInfo() {
        this(new mailserver.UpdateInfo(0, "0", "none", ""), UpdateChoice.NONE);
    }

    public UpdateInfo(mailserver.UpdateInfo serverInfo, UpdateChoice choice) {
        this.serverInfo = serverInfo;
        this.choice = choice;
    }

    /**
     * @return the info, or null when the string cannot be read
     */
    public static UpdateInfo parse(String serialized) {
        try {
            JSONObject json = new JSONObject(serialized);
            mailserver.UpdateInfo serverInfo = new mailserver.UpdateInfo(json.getInt("versionCode"),
                    json.getString("versionName"), json.getString("downloadUrl"),
                    json.getString("releaseNotes"));
            return new UpdateInfo(serverInfo, UpdateChoice.valueOf(json.getString("choice")));
        } catch (Exception e) {
            AppLogger.logError("UpdateInfo", "parse failed", e);
            return null;
        }
    }

    public static String serialize(UpdateInfo info) {
        try {
            JSONObject json = new JSONObject();
            json.put("versionCode", info.serverInfo.versionCode);
            json.put("versionName", info.serverInfo.versionName);
            json.put("downloadUrl", info.serverInfo.downloadUrl);
            json.put("releaseNotes", info.serverInfo.releaseNotes);
            json.put("choice", info.choice.name());
            return json.toString();
        } catch (JSONException e) {
            AppLogger.logError("UpdateInfo", "serialize failed", e);
            return null;
        }
    }
}
