/*
 * Immutable subject and summary data for card layouts. Both constructors replace null strings with
 * empty or fallback values and normalise summaryLimit.
 */
package com.syvafen.mail.helper;

import android.util.Pair;

/**
 * 邮件信息。
 *
 */
public class MailInfo {
    /** 原始邮件主题 */
    public final String subject;

    /** 短主题 */
    public final String shortSubject;

    /** 完整主题 */
    public final String fullSubject;

    /** 邮件摘要 */
    public final String summary;

    /** 摘要长度限制，-1表示无限制 */
    public final int summaryLimit;

    /** 邮件正文是否存在 */
    public final boolean hasContent;

    /**
     * Null fullSubject or shortSubject falls back to the already normalised subject.
     */
    public MailInfo(String subject, String shortSubject, String fullSubject, String summary, int summaryLimit, boolean hasContent) {
        if (subject == null) {
            this.subject = "";
        } else {
            this.subject = subject;
        }

        if (fullSubject == null) {
            this.fullSubject = this.subject;
        } else {
            this.fullSubject = fullSubject;
        }

        if (shortSubject == null) {
            this.shortSubject = this.subject;
        } else {
            this.shortSubject = shortSubject;
        }

        if (summary == null) {
            this.summary = "";
        } else {
            this.summary = summary;
        }

        // Any limit that would not shorten the summary becomes -1, so summaryLimit is either -1 or
        // a valid cut point. E.g. for a 50-character summary: limit 80 gives -1, limit 30 stays
        // 30, limit -5 gives -1.
        if ((summaryLimit < 0) || (summaryLimit >= this.summary.length())) {
            this.summaryLimit = -1;
        } else {
            this.summaryLimit = summaryLimit;
        }

        this.hasContent = hasContent;
    }

    public MailInfo(String subject, String summary, int summaryLimit, boolean hasContent) {
        if (subject == null) {
            this.subject = "";
        } else {
            this.subject = subject;
        }

        // Short and full forms come from MailUtils.ellipsizeSubject; a null pair, or a null half
        // of it, falls back to subject.
        final Pair<String, String> subjects = MailUtils.ellipsizeSubject(this.subject);

        if (subjects == null) {
            this.shortSubject = this.subject;
            this.fullSubject = this.subject;
        } else {
            this.shortSubject = (subjects.first == null) ? this.subject : subjects.first;
            this.fullSubject = (subjects.second == null) ? this.subject : subjects.second;
        }

        if (summary == null) {
            this.summary = "";
        } else {
            this.summary = summary;
        }

        if ((summaryLimit < 0) || (summaryLimit >= this.summary.length())) {
            this.summaryLimit = -1;
        } else {
            this.summaryLimit = summaryLimit;
        }

        this.hasContent = hasContent;
    }
}
