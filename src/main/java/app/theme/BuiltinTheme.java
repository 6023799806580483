/*
 * Resolves resource IDs to theme-specific variants by rewriting each resource's name with this
 * theme's suffix, then loads colors, drawables and color state lists from that variant. When no
 * variant exists, it loads the original resource instead. Every successful ID mapping is kept in a
 * cache, so the name lookup runs once per resource.
 */
package app.theme;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;

import com.syvafen.mail.application.LightMailApplication;
import com.syvafen.mail.util.AppLogger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BuiltinTheme implements Theme {

	private final int themeId;
	private final String suffix;
	/** App 实例 */
	private final LightMailApplication app;
	private final Resources resources;	
	/**
	 * Captures everything up to and including the last "_theme_" in a qualified name from this
	 * app's package, so "<package>:color/title_theme_base" splits into
	 * "<package>:color/title_theme_" and "base".
	 */
	private final Pattern resourcePattern;

	/**
	 * Maps an original resource ID to its resolved ID. A value of 0 means "not resolved yet",
	 * which works because a resolved ID is always positive.
	 */
	private final SparseIntArray idCache;

	BuiltinTheme(int themeId, String suffix) {
		this.themeId = themeId;
		this.suffix = suffix;
		app = LightMailApplication.getInstance();
		resources = app.getResources();
		resourcePattern = Pattern.compile(
				String.format("^(%s:.*/.*_theme_)(.*)$", app.getPackageName()));

		idCache = new SparseIntArray(100);
	}

	@Override
	public int getId() {
		return themeId;
	}

	@Override
	public int getColor(int id) {
		try {
			// A NotFoundException from resolving the ID or from loading the variant falls through
			// to the unthemed resource.
			final int themedId = resolveThemedId(id);
			return resources.getColor(themedId);
		} catch (Resources.NotFoundException e) {
			// 使用默认的颜色
			return resources.getColor(id);
		}
	}

	@Override
	public Drawable getDrawable(int id) {
		try {
			final int themedId = resolveThemedId(id);
			return resources.getDrawable(themedId);
		} catch (Resources.NotFoundException e) {
			// 使用默认的样式
			return resources.getDrawable(id);
		}
	}

	@Override
	public ColorStateList getColorStateList(int id) {
		try {
			final int themedId = resolveThemedId(id);
			return resources.getColorStateList(themedId);
		} catch (Resources.NotFoundException e) {
			// 使用默认的样式
			return resources.getColorStateList(id);
		}
	}

	@Override
	public float getDisabledAlpha() {
		// Theme 1 dims disabled elements to 0.38 opacity, and every other theme leaves them fully
		// opaque.
		return themeId == 1 ? 0.38f : 1.0f;
	}

	/**
	 * 解析给定资源 ID 的相应样式的 ID
	 * @param id 需要解析样式 ID 的资源 ID
	 * @return 若提供了相应的样式则返回其 ID，否则返回 id
	 * @throws Resources.NotFoundException 找不到相应样式的资源时
	 */
	private int resolveThemedId(int id) {
		int result = idCache.get(id);
		if (result == 0) {
			final String name = resources.getResourceName(id);
			String themedName;
			Matcher matcher = resourcePattern.matcher(name);
			if (matcher.matches()) {
				// Replaces the trailing group with the suffix: with suffix "d",
				// "...title_theme_base" becomes "...title_theme_d".
				themedName = matcher.replaceFirst("$1" + suffix);
			} else {
				AppLogger.logDebug("BuiltinTheme", String.format(
						"Resource %s doesn't support theme", name));
				themedName = name;
			}
			if (!themedName.equals(name)) {
				// getIdentifier returns 0 when no resource has that name, and the check below
				// turns that into a NotFoundException.
				result = resources.getIdentifier(themedName, null, null);
			} else {
				result = id;
			}
			// A failed lookup throws before anything is cached, so a missing variant is looked up
			// again on every call.
			if (result <= 0) {
				throw new Resources.NotFoundException(themedName);
			}
			idCache.put(id, result);
		}
		return result;
	}

}
