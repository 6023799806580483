package app.theme;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import app.database.AppSettings;

public final class ThemeManager {

	private static ThemeManager instance = null;

	/**
	 * Synchronized so concurrent first calls build only one instance.
	 */
	public static synchronized ThemeManager getInstance() {
		if (instance == null) {
			instance = new ThemeManager();
		}
		return instance;
	}

	private Theme currentTheme;
	private final SparseArray<Theme> themes;

	private ThemeManager() {
		themes = new SparseArray<Theme>();

		registerThemes();

		// 取已保存的主题，不存在时使用默认主题 0
		final int themeId = AppSettings.getInstance().getThemeId();
		// An unknown saved id falls back to theme 0. The constructor throws only when theme 0 is
		// also missing.
		currentTheme = themes.get(themeId, themes.get(0));

		if (currentTheme == null) {
			throw new IllegalArgumentException
					("AppConfig.DEFAULT_THEME_ID is invalid value!");
		}
	}

	/**
	 * 设置主题
	 * @param themeId 主题标识
	 */
	public void setTheme(int themeId) {
		// Unknown ids are ignored, and neither the saved setting nor the current theme changes.
		Theme theme = themes.get(themeId);
		if (theme != null) {
			AppSettings.getInstance().setThemeId(themeId);
			currentTheme = theme;
		}
	}

	/**
	 * 获取当前主题的标识
	 */
	public int getThemeId() {
		return currentTheme.getId();
	}

	/**
	 * 获取给定资源 ID 的当前主题样式颜色值
	 * @param id 资源 ID
	 * @return 颜色值
	 */
	public int getColor(int id) {
		return currentTheme.getColor(id);
	}

	/**
     * 获取给定资源 ID 的当前主题样式 Drawable
     * @param id 资源 ID
     * @return Drawable
     */
	public Drawable getDrawable(int id) {
		return currentTheme.getDrawable(id);
	}

	/**
     * 获取给定资源 ID 的当前主题样式 ColorStateList
     * @param id 资源 ID
     * @return ColorStateList
     */
	public ColorStateList getColorStateList(int id) {
		return currentTheme.getColorStateList(id);
	}

	/**
     * 获取界面元素被禁用时的透明度
     * @return 透明度，0.0f 为透明，1.0f 为不透明，0.0f-1.0f 为半透明
     */
	public float getDisabledAlpha() {
		return currentTheme.getDisabledAlpha();
	}

	/**
	 * 注册所有可用的主题
	 */
	private void registerThemes() {
		// Each key must equal the theme's own id, because setTheme saves the key and getThemeId
		// reports the id. Theme 0 must stay registered as the fallback.
		themes.put(0, new BuiltinTheme(0, "l"));
		themes.put(2, new BuiltinTheme(2, "d"));
		themes.put(1, new BuiltinTheme(1, "n"));
	}

}
