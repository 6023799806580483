/*
 * Holds validated, immutable update details that checkUpdate builds from an RPC reply.
 */
package mailserver;

import android.text.TextUtils;

/**
 * 表示在线获取的最新版本信息
 */
public final class UpdateInfo {

	/** 最新版本号 */
	public final int versionCode;
	/** 最新版本名称 */
	public final String versionName;
	/** 最新版本下载地址 */
	public final String downloadUrl;
	/** 最新版本更新内容 */
	public final String releaseNotes;

	/**
	 * The name and URL must be non-empty. The notes may be empty but not null. versionCode is
	 * taken as given.
	 */
	public UpdateInfo(int versionCode, String versionName,
			String downloadUrl, String releaseNotes) {
		if (TextUtils.isEmpty(versionName)) {
			throw new IllegalArgumentException("versionName is illegal!");
		}
		if (TextUtils.isEmpty(downloadUrl)) {
			throw new IllegalArgumentException("downloadUrl is illegal!");
		}
		if (releaseNotes == null) {
			throw new IllegalArgumentException("releaseNotes is illegal!");
		}
		this.versionCode = versionCode;
		this.versionName = versionName;
		this.downloadUrl = downloadUrl;
		this.releaseNotes = releaseNotes;
	}

}
