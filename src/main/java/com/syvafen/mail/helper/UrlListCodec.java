/*
 * Encodes a list of strings into one string and back. Each non-empty item is URL-encoded as UTF-8
 * and followed by $. Decoding splits on $ with splitOnChar, URL-decodes each non-empty piece and
 * keeps the pieces that decode.
 */
package com.syvafen.mail.helper;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 字符串列表的编码与解码：各项 URL 编码后以 $ 分隔，空字符串项被忽略。
 */
public final class UrlListCodec {

    /**
     * 把列表编码为可持久化的字符串（URL-encoded，$ 分隔）。
     */
    public static String encodeList(List<String> urls) {
        StringBuilder encoded = new StringBuilder();
        if (urls != null && !urls.isEmpty()) {
            for (String url : urls) {
                // Null and empty items are skipped, so they do not survive a round trip.
                if (!TextUtils.isEmpty(url)) {
                    try {
                        encoded.append(URLEncoder.encode(url, "UTF-8"));
                        // URLEncoder turns $ into %24, so the separator cannot appear inside an
                        // item; the list a b, c encodes to a+b$c$.
                        encoded.append('$');
                    } catch (UnsupportedEncodingException ignored) {
                        // UTF-8 一定支持，这里不可能发生
                    }
                }
            }
        }
        // A null or empty list yields an empty string.
        return encoded.toString();
    }

    /**
     * 把编码后的字符串解码回列表。
     */
    public static List<String> decodeList(String encoded) {
        ArrayList<String> result = new ArrayList<String>();
        List<String> raw = splitOnChar(encoded, '$');
        for (int i = 0, n = raw.size(); i < n; i++) {
            String part = raw.get(i);
            // The empty piece after the trailing $ is skipped here.
            if (!TextUtils.isEmpty(part)) {
                try {
                    // A malformed % escape makes URLDecoder throw, and only that item is lost.
                    String decoded = URLDecoder.decode(part, "UTF-8");
                    result.add(decoded);
                } catch (Exception ignored) {
                    // 该段解码出错，舍弃即可，不影响其它条目
                }
            }
        }
        return result;
    }

    /**
     * Unlike String.split, this keeps every empty piece, trailing ones included: a$$b$ gives a,
     * empty, b, empty. A null source is treated as empty and gives one empty piece.
     */
    private static List<String> splitOnChar(String source, char split) {
        if (source == null) {
            source = "";
        }

        List<String> res = new ArrayList<String>();

        int nextSplit = 0;
        int lastSlice = 0;
        while (nextSplit < source.length()) {
            if (source.charAt(nextSplit) == split) {
                if (nextSplit == lastSlice) {
                    res.add("");
                } else {
                    res.add(source.substring(lastSlice, nextSplit));
                }
                // The next piece starts just after the separator.
                lastSlice = ++nextSplit;
                continue;
            }

            nextSplit++;
        }
        if (lastSlice == source.length()) {
            res.add("");
        } else {
            res.add(source.substring(lastSlice));
        }

        return res;
    }
}
