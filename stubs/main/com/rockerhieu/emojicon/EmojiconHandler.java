package com.rockerhieu.emojicon;

import android.content.Context;
import android.text.Spannable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import emoji.EmojiconItem;
import emoji.Nature;
import emoji.Objects;
import emoji.People;
import emoji.Places;
import emoji.Symbols;

/**
 * Stand-in for the emoji library (not available here). Knows the emoji of the five tabs by code
 * point, marks them in text with EmojiconSpan, and names the image drawable of each: the drawable
 * "emoji_&lt;hex code point&gt;" when the app has one, else the plain "emojicon_placeholder".
 */
public final class EmojiconHandler {

    private static final Set<Integer> EMOJI_CODE_POINTS = collectCodePoints();

    private EmojiconHandler() {
    }

    /**
     * Puts an EmojiconSpan of the given size over each known emoji in the text that has none yet.
     */
    public static void addEmojis(Context context, Spannable text, int emojiSize) {
        int length = text.length();
        int i = 0;
        while (i < length) {
            int codePoint = Character.codePointAt(text, i);
            int charCount = Character.charCount(codePoint);
            if (isEmoji(codePoint)
                    && text.getSpans(i, i + charCount, EmojiconSpan.class).length == 0) {
                text.setSpan(new EmojiconSpan(context, drawableId(context, codePoint), emojiSize),
                        i, i + charCount, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i += charCount;
        }
    }

    /**
     * The image drawables of the emoji in the text, in order; text that holds no known emoji gives
     * an empty list.
     */
    public static List<Integer> getDrawableIds(Context context, String text) {
        List<Integer> ids = new ArrayList<Integer>();
        int i = 0;
        while (i < text.length()) {
            int codePoint = text.codePointAt(i);
            if (isEmoji(codePoint)) {
                int id = drawableId(context, codePoint);
                if (id != 0) {
                    ids.add(id);
                }
            }
            i += Character.charCount(codePoint);
        }
        return ids;
    }

    static boolean isEmoji(int codePoint) {
        return EMOJI_CODE_POINTS.contains(codePoint);
    }

    private static Set<Integer> collectCodePoints() {
        Set<Integer> codePoints = new HashSet<Integer>();
        EmojiconItem[][] tabs = {People.emojis, Nature.emojis, Objects.emojis, Places.emojis, Symbols.emojis};
        for (EmojiconItem[] tab : tabs) {
            for (EmojiconItem item : tab) {
                codePoints.add(item.getText().codePointAt(0));
            }
        }
        return codePoints;
    }

    private static int drawableId(Context context, int codePoint) {
        String packageName = context.getPackageName();
        int id = context.getResources().getIdentifier(
                "emoji_" + Integer.toHexString(codePoint), "drawable", packageName);
        if (id == 0) {
            id = context.getResources().getIdentifier("emojicon_placeholder", "drawable",
                    packageName);
        }
        return id;
    }
}
