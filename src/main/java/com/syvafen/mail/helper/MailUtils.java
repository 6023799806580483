/*
 * Subject-line helpers for the mail list. They normalize a subject by removing its leading reply
 * and forward prefixes, match prefixes that may end in an ellipsis, and shorten long reply
 * subjects to fit a list row. Shortening measures text with a bold paint sized like list item
 * content, built once at class load from the application instance. It keeps the leading prefixes
 * whole while cutting the rest of the subject to half the screen width.
 */
package com.syvafen.mail.helper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.widget.TextView;

import com.syvafen.mail.R;
import com.syvafen.mail.application.LightMailApplication;
import com.syvafen.mail.util.MailUiHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MailUtils {
	/**
	 * 回复、转发的prefix.
	 */
	private static final Pattern SUBJECT_PREFIX_PATTERN = Pattern.compile(
			"^((FWD?|转发|RE|回复)[:：\\s]\\s*)*", Pattern.CASE_INSENSITIVE);

	/**
	 * Requires at least one leading RE or 回复 prefix followed by an ASCII or full-width colon or
	 * whitespace, then any further reply prefixes; case-insensitive. SUBJECT_PREFIX_PATTERN above
	 * can match an empty string, whereas this pattern and the forward pattern cannot.
	 */
	private static final Pattern REPLY_PREFIX_PATTERN = Pattern
			.compile("^((RE|回复)[:：\\s]\\s*)((RE|回复)[:：\\s]\\s*)*",
					Pattern.CASE_INSENSITIVE);

	private static final Pattern FORWARD_PREFIX_PATTERN = Pattern
			.compile("^((FWD?|转发)[:：\\s]\\s*)((FWD?|转发)[:：\\s]\\s*)*",
					Pattern.CASE_INSENSITIVE);
	
	/**
	 * Unbounded map from raw subject to its normalized form, guarded by synchronizing on itself.
	 */
	private static final Map<String, String> normalizedCache = new HashMap<String, String>();
	
	private static final TextPaint boldPaint;
	
	static {
		// Requires the application instance to exist when this class is first loaded; the TextView
		// only serves to produce a configured paint.
		Context context = LightMailApplication.getInstance();
		Resources resources = context.getResources();
		TextView textView = new TextView(context);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.listitem_message_list_content_text_size));
		textView.setTypeface(Typeface.DEFAULT_BOLD);
		boldPaint = textView.getPaint();
	}
	
	public static boolean isSubjectPrefixOf(String prefix, String text) {
		if (TextUtils.isEmpty(prefix)) {
			return true;
		}
		if (TextUtils.isEmpty(text)) {
			return false;
		}
		// A trailing ellipsis is dropped before comparing, so prefix "Hello..." matches text
		// "Hello world".
		if (prefix.endsWith("...")) {
			prefix = prefix.substring(0,
					prefix.length() - "...".length());
		}
		return text.startsWith(prefix);
	}
	
	/**
	 * 标准化邮件主题，主要去除回复、转发的prefix.
	 */
	public static String normalizeSubject(String text) {
		if (TextUtils.isEmpty(text)) {
			return "";
		}
		synchronized (normalizedCache) {
			String normalizedSubject = normalizedCache.get(text);
			if (normalizedSubject == null) {
				Matcher matcher = SUBJECT_PREFIX_PATTERN
						.matcher(text);
				// For example, "Re: Fwd:  Hello   world" loses "Re: Fwd:  " and then its
				// whitespace collapses to "Hello world".
				normalizedSubject = matcher.replaceFirst("");
				normalizedSubject = normalizedSubject
						.replaceAll("\\s+", " ").trim();
				normalizedCache.put(text, normalizedSubject);
			}
			return normalizedSubject;
		}
	}
	
	/**
	 * 将邮件标题(title)最小化显示.
	 * 
	 * @return [origin, ellipsized]
	 */
	public static Pair<String, String> ellipsizeSubject(String title) {
		if (TextUtils.isEmpty(title)) {
			return new Pair<String, String>("", "");
		}

		String origin = "";
		// Collapses each run of like prefixes to its first one, so "Re: Re: Fw: Fw: Hi" becomes
		// "Re: Fw: Hi".
		origin = stripAllPrefixes(title);

		// Subjects of at most 30 characters, or without a leading reply prefix, come back
		// unchanged in both slots.
		if (origin.length() <= 30) {
			return new Pair<String, String>(origin, origin);
		}

		if (!hasReplyPrefix(origin)) {
			return new Pair<String, String>(origin, origin);
		}

		// breakText gives how many characters fit in the full screen width; if all of them fit,
		// nothing is cut.
		int breakTextCnt = boldPaint.breakText(origin, true, MailUiHelper.screenWidth,
				null);
		if (breakTextCnt >= origin.length()) {
			return new Pair<String, String>(origin, origin);
		}
		
		// 起止位置
		int startIndex = MailUtils.prefixLength(origin);
		// startIndex is the length of all leading prefixes; if they cover the whole subject, there
		// is no body to cut.
		if (startIndex < 0 || startIndex >= origin.length()) {
			return new Pair<String, String>(origin, origin);
		}
		
		// 截断
		String sub = origin.substring(startIndex);
		// The body after the prefixes gets half the screen width, and adding startIndex turns the
		// count into an index into origin, so the prefixes are never cut.
		breakTextCnt = boldPaint.breakText(sub, true,
				MailUiHelper.screenWidth / 2, null)
				+ startIndex;
		
		if (breakTextCnt >= origin.length()) {
			return new Pair<String, String>(origin, origin);
		} else {
			// The cut subject is followed by the app's ellipsis string resource.
			sub = origin.substring(0, breakTextCnt);
			sub += LightMailApplication.getInstance().getString(R.string.ellipsis);
			return new Pair<String, String>(origin, sub);
		}
	}
	
	private static boolean hasReplyPrefix(String subject) {
		if (TextUtils.isEmpty(subject)) {
			return false;
		}

		Matcher matcher = REPLY_PREFIX_PATTERN.matcher(subject);
		if (matcher.find()) {
			return true;
		}
		return false;
	}
	
	/**
	 * @return -1: 无效；0: 无prefix；>0: prefix Length
	 */
	private static int prefixLength(String subject) {
		// Null gives -1 and empty gives 0; otherwise the result is the end of the leading prefix
		// match, which may be 0.
		int ret = -1;
		if (subject == null) {
			return ret;
		}
		
		if (TextUtils.isEmpty(subject)) {
			return 0;
		}

		Matcher matcher = SUBJECT_PREFIX_PATTERN.matcher(subject);
		if (matcher.find()) {
			int end = matcher.end();
			ret = end;
		} else {
			ret = 0;
		}
		return ret;
	}
	
	/**
	 * 剥离回复、转发prefix.
	 */
	private static String stripAllPrefixes(String subject) {
		if (TextUtils.isEmpty(subject)) {
			return "";
		}

		StringBuilder origin = new StringBuilder();
		int i = 0;
		// Each match consumes at least one prefix, so i always advances and the loop ends; the ^
		// anchors find to the start of the remaining text, and reply runs are tried before forward
		// runs.
		while (i < subject.length()) {
			String sub = subject.substring(i);
			Matcher re = REPLY_PREFIX_PATTERN.matcher(sub);
			Matcher ft = FORWARD_PREFIX_PATTERN.matcher(sub);
			if (re.find()) {
				i += re.end();
				origin.append(re.group(1));
			} else if (ft.find()) {
				i += ft.end();
				origin.append(ft.group(1));
			} else {
				origin.append(sub);
				break;
			}
		}
		return origin.toString();
	}

}
