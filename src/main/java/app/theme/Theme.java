package app.theme;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

/**
 * Implementations map a base resource id to the variant for one theme. getId must match the key
 * ThemeManager registers the theme under.
 */
public interface Theme {

	int getId();

	/**
	 * 获取 ID 对应的颜色
	 * @param id 资源 ID
	 * @return 颜色值
	 */
	int getColor(int id);

	/**
	 * 获取 ID 对应的 Drawable
	 * @param id 资源 ID
	 * @return Drawable
	 */
	Drawable getDrawable(int id);

	/**
	 * 获取 ID 对应的 ColorStateList
	 * @param id 资源 ID
	 * @return ColorStateList
	 */
	ColorStateList getColorStateList(int id);

	/**
	 * 获取界面元素被禁用时的透明度
	 * @return 透明度，0.0f 为透明，1.0f 为不透明，0.0f-1.0f 为半透明
	 */
	float getDisabledAlpha();

}
