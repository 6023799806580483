/*
 * Maps a Chinese character to the set of its pinyin spellings, backed by the hanzi_to_pinyin
 * table. On first construction, if the settings flag says the table was never filled,
 * PinyinInitTask loads it from a raw text resource on its own thread, and getPinyins blocks on
 * readyCondition until that task sets ready. After that, each character is looked up in the
 * database once and the result is memoized in a map guarded by cacheLock. combinePinyins then
 * expands the per-character sets into every whole-word spelling.
 */
package com.syvafen.mail.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.syvafen.mail.R;
import com.syvafen.mail.application.LightMailApplication;
import app.database.AppSettings;
import app.database.DatabaseHelper;
import com.syvafen.mail.util.ThreadPools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 汉字转拼音的服务：从本地数据库查询汉字的拼音，并将查询结果记入缓存。
 */
public final class PinyinDictionary {
    private static final String[] pinyinColumns = new String[]{
            "pinyin"
    };
    private static PinyinDictionary instance = null;
    /**
     * readyLock, readyCondition and ready are shared with PinyinInitTask: the task sets ready and
     * signals under this lock, and getPinyins checks and waits under it, so no wakeup is lost
     * between the check and the await.
     */
    final Lock readyLock = new ReentrantLock();
    final Condition readyCondition = readyLock.newCondition();
    private final Lock cacheLock;
    /**
     * Memo of lookups; characters with no rows are stored as empty sets, so misses are not queried
     * again.
     */
    private Map<Character, Set<String>> cache;
    boolean ready;

    private PinyinDictionary() {
        cacheLock = new ReentrantLock();
        // When the flag is already set, the table is taken as filled and lookups never wait.
        ready = AppSettings.getInstance().isHanziToPinyinInited();
        if (!ready) {
            loadDictionaryAsync();
        }
        cache = new HashMap<Character, Set<String>>();
    }

    public static synchronized PinyinDictionary getInstance() {
        if (instance == null) {
            instance = new PinyinDictionary();
        }
        return instance;
    }

    /**
     * 获取汉字转拼音的结果
     *
     * @param hanzi 汉字
     * @return 汉字所对应的拼音集合
     */
    public Set<String> getPinyins(char hanzi) {
        Set<String> pinyins;
        // Characters outside the accepted range return a fresh empty set at once, without waiting
        // for the load or touching the database.
        if (!isHanzi(hanzi)) {
            return new HashSet<String>();
        }

        readyLock.lock();
        try {
            if (!ready) {
                readyCondition.await();
            }
        } catch (InterruptedException ie) {
            // An interrupted wait yields an empty set instead of an exception.
            return new HashSet<String>();
        } finally {
            readyLock.unlock();
        }

        // 汉字转拼音包括两步：1、从缓存查询，2、在数据库查询
        cacheLock.lock();
        try {
            pinyins = this.cache.get(hanzi);
        } finally {
            cacheLock.unlock();
        }

        // The check and the insert are separate lock sections, so two threads missing on the same
        // character may both query; the last put replaces the earlier set.
        if (pinyins == null) {
            pinyins = queryPinyins(hanzi);
            cacheLock.lock();
            try {
                this.cache.put(hanzi, pinyins);
            } finally {
                cacheLock.unlock();
            }
        }

        return pinyins;
    }

    /**
     * 将每个汉字的拼音集合按顺序组合成所有可能的拼音串
     *
     * @param allPinyins 全部的汉字的转拼音结果集合
     * @return 组合后的拼音串集合
     */
    public static Set<String> combinePinyins(List<Set<String>> allPinyins) {
        Set<String> pinyins;

        // Each result takes one choice from every set, in order, so the count is at most the
        // product of the set sizes and any empty set gives an empty result; e.g.
        // [{"zhang","chang"},{"an"}] gives {"zhangan","changan"}. A one-element list returns that
        // set itself, not a copy.
        if (allPinyins.size() <= 0) {
            pinyins = new HashSet<String>();
        } else if (allPinyins.size() == 1) {
            pinyins = allPinyins.get(0);
        } else {
            pinyins = new HashSet<String>();
            Set<String> firstSet = allPinyins.get(0);
            // The tail is combined first, then each first-set string is prefixed to each of its
            // strings.
            Set<String> subPinyins = combinePinyins(allPinyins.subList(1, allPinyins.size()));

            String pre;
            for (Iterator iter = firstSet.iterator(); iter.hasNext(); ) {
                pre = (String) iter.next();
                for (Iterator subIter = subPinyins.iterator(); subIter.hasNext(); ) {
                    pinyins.add(pre + ((String) subIter.next()));
                }
            }
        }

        return pinyins;
    }

    private void loadDictionaryAsync() {
        // Runs on a dedicated named thread rather than in a pool.
        ThreadPools.executeInNewThread(new PinyinInitTask(this), "hanzi-to-pinyin-init");
    }

    private static boolean isHanzi(int uniCode) {
        // Inclusive code point range 19968 to 40891; parseLine and getPinyins both use it, so
        // characters outside it are neither stored nor looked up.
        return (uniCode >= 19968) && (uniCode <= 40891);
    }

    /**
     * 从资源文件导入汉字拼音表到数据库
     */
    static void loadDictionary() throws IOException {
        InputStream stream = null;
        BufferedReader reader = null;

        SQLiteDatabase db = DatabaseHelper.getDatabase();
        // Deleting old rows and inserting new ones share one transaction, marked successful only
        // after the last line, so any exception rolls back to the previous table contents and
        // propagates to the caller.
        db.beginTransactionNonExclusive();
        try {
            stream = LightMailApplication.getInstance().getResources().openRawResource(R.raw.uni_to_py);
            reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            // 清空旧的拼音数据
            db.delete("hanzi_to_pinyin", null, null);

            String str;
            while ((str = reader.readLine()) != null) {
                // Lines rejected by parseLine are skipped silently; each accepted line inserts one
                // row per pinyin together with its tone.
                Pair pair = parseLine(str);
                if (pair != null) {
                    int uniCode = ((Integer) pair.first).intValue();
                    for (Iterator iter = ((List) pair.second).iterator(); iter.hasNext(); ) {
                        Pair pinyinPair = (Pair) iter.next();
                        db.insert("hanzi_to_pinyin", null, toContentValues(uniCode, (String) pinyinPair.first,
                                ((Integer) pinyinPair.second).intValue()));
                    }
                }
            }
            db.setTransactionSuccessful();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ie) {
                }
            }

            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ie) {
                }
            }

            // Runs in finally so the transaction is always closed; it commits only if
            // setTransactionSuccessful was reached.
            db.endTransaction();
        }
    }

    private static Set<String> queryPinyins(char uniCode) {
        Set<String> pinyins = new HashSet<String>();
        // The selection is built from the numeric code, so it needs no quoting; only the pinyin
        // column is read, so spellings that differ only in tone collapse into one set entry.
        Cursor cursor = DatabaseHelper.getDatabase().query("hanzi_to_pinyin", pinyinColumns, "uni_code=" + (int) uniCode, null, null, null, null);
        try {
            // 保留数据库查询的所有该汉字的拼音结果
            String pinyin;
            while (cursor.moveToNext()) {
                pinyin = readPinyin(cursor);
                if (!TextUtils.isEmpty(pinyin)) {
                    pinyins.add(pinyin);
                }
            }
        } finally {
            cursor.close();
        }

        return pinyins;
    }

    /**
     * 从文本中解析汉字拼音的结果
     *
     * @param line 文本行
     * @return 汉字的 Unicode 编码与该汉字拼音内容的键值对，拼音内容也是键值对（拼音字母和相应的声调）
     */
    private static Pair<Integer, List<Pair<String, Integer>>> parseLine(String line) {
        // Expected line shape is a hex code point followed by whitespace-separated tokens, each
        // made of letters with an optional trailing tone digit from 0 to 4; e.g. "4e00 yi1 yi"
        // gives code 19968 with [("yi",1),("yi",0)]. Blank lines, a non-hex first field, a code
        // outside the range or no valid token all return null.
        Pair pair;
        if (line == null) {
            pair = null;
        } else {
            line = line.trim();
            if (TextUtils.isEmpty(line)) {
                pair = null;
            } else {
                String[] parts = line.split("\\s+");
                if (parts.length <= 0) {
                    pair = null;
                } else {
                    String part = parts[0];
                    int uniCode = 0;
                    try {
                        uniCode = Integer.parseInt(part, 16);
                    } catch (NumberFormatException nfe) {
                        return null;
                    }

                    if (!isHanzi(uniCode)) {
                        pair = null;
                    } else {
                        List pinyins = new ArrayList();
                        for (int i = 1; i < parts.length; i++) {
                            // parts[i] 格式类似：don4
                            String part_pinyin = parts[i];

                            if (!TextUtils.isEmpty(part_pinyin)) {
                                int tone = 0;
                                boolean doesToneExist = false;
                                int idxOfTone = part_pinyin.length() - 1;

                                // The last character is tried as a tone: "don4" gives tone 4 and
                                // text "don", while "don" fails to parse, so the tone stays 0 and
                                // the whole token is kept. Digits 5 to 9 fail the range check and
                                // drop the token, and a bare digit such as "3" is dropped because
                                // nothing is left after stripping.
                                String strOfTone = part_pinyin.substring(idxOfTone);
                                try {
                                    tone = Integer.parseInt(strOfTone);
                                    doesToneExist = true;
                                } catch (NumberFormatException nfe) {
                                }
                                // 检查声调数值是否有效
                                if (tone >= 0 && tone <= 4) {
                                    // 声调存在的话，去掉字符串的最后一个字母
                                    if (doesToneExist) {
                                        part_pinyin = part_pinyin.substring(0, idxOfTone);
                                    }

                                    if (!TextUtils.isEmpty(part_pinyin)) {
                                        pinyins.add(new Pair(part_pinyin, Integer.valueOf(tone)));
                                    }
                                }
                            }
                        }
                        // A line whose tokens were all rejected returns null, so loadDictionary
                        // inserts nothing for it.
                        pair = pinyins.isEmpty() ? null : new Pair(Integer.valueOf(uniCode), pinyins);
                    }
                }
            }
        }

        return pair;
    }

    private static ContentValues toContentValues(int uniCode, String pinyin, int tone) {
        ContentValues values = new ContentValues();
        values.put("uni_code", Integer.valueOf(uniCode));
        values.put("pinyin", pinyin);
        values.put("tone", Integer.valueOf(tone));

        return values;
    }

    /**
     * 读取拼音字符串
     *
     * @param cursor 数据库数据
     * @return 汉字的拼音字符串
     */
    private static String readPinyin(Cursor cursor) {
        String pinyin = null;
        try {
            // Column 0 is pinyin because queryPinyins requests only that column; a read error
            // gives null, which the caller skips.
            pinyin = cursor.getString(0);
        } catch (Exception e) {
        }
        return pinyin;
    }
}
