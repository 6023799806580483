/*
 * Builds Android StaticLayouts for card-style message list items from a MailInfo's subject and
 * summary. Each layout uses one of two widths, both fixed from screen and dimension resources when
 * the single instance is created. Text builders produce the bold subject span, the separator, the
 * summary cut to summaryLimit and the bracketed labels, and all of them feed createLayout, which
 * applies one shared paint, alignment and line spacing. buildLayouts lays out the title and the
 * whole summary, then makes shorter variants by cutting the summary and appending a label until it
 * fits a line budget. It builds a full layout only when no detail layout exists, and bundles the
 * results into a CardLayouts.
 */
package com.syvafen.mail.helper;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.syvafen.mail.R;
import com.syvafen.mail.application.LightMailApplication;
import com.syvafen.mail.util.MailUiHelper;

/**
 * 卡片式邮件阅读器布局构建器
 *
 */
public final class CardLayoutBuilder {
    //--------------------------------------------------------------------------

    private static CardLayoutBuilder instance;

    /**
     * Application used for every resource lookup and for the layout inflater; the other fields are
     * computed through it.
     */
    private final LightMailApplication app;

    /**
     * Pixel width for narrow cards: screen width minus twice the sum of list padding and content
     * margin; see computeNarrowWidth.
     */
    private final int narrowWidth;

    /**
     * Pixel width for wide cards, which also subtracts the move-list width; see computeWideWidth.
     */
    private final int wideWidth;

    /**
     * Paint borrowed from an inflated card TextView, so measurement uses that view's text size and
     * typeface; every layout built here shares it.
     */
    private final TextPaint textPaint;

    private final Layout.Alignment alignment;

    /**
     * Read once from resources so every layout uses the same spacing; changing it changes line
     * counts and therefore where text gets truncated.
     */
    private final float lineSpacingMultiplier;

    /**
     * Extra line spacing in pixels, passed to StaticLayout as spacingadd.
     */
    private final float lineSpacingExtra;

    /**
     * StaticLayout includepad flag: font padding is added above the first and below the last line.
     */
    private final boolean includePad;

    //--------------------------------------------------------------------------

    public static synchronized CardLayoutBuilder getInstance() {
        // Lazily created under the class lock, so widths and paint are computed once, from the
        // screen width at the first call.
        if (instance == null) {
            instance = new CardLayoutBuilder();
        }

        return instance;
    }

    /**
     * app must be assigned first, because each helper called below reads resources through it.
     */
    private CardLayoutBuilder() {
        app = LightMailApplication.getInstance();

        narrowWidth = computeNarrowWidth();

        wideWidth = computeWideWidth();

        textPaint = createTextPaint();

        alignment = Layout.Alignment.ALIGN_NORMAL;

        lineSpacingMultiplier = getLineSpacingMultiplier();

        lineSpacingExtra = getLineSpacingExtra();

        includePad = true;
    }

    //--------------------------------------------------------------------------

    /**
     * 创建loading文本
     *
     * @param mailInfo 邮件信息
     * @return loading文本
     */
    public CharSequence buildLoadingText(MailInfo mailInfo) {
        // Rejected before buildTitleSpan reads fullSubject from it.
        if (mailInfo == null) {
            throw new IllegalArgumentException("mailInfo is illegal!");
        }

        final CharSequence title;
        SpannableStringBuilder builder = new SpannableStringBuilder();

        title = buildTitleSpan(mailInfo);

        // An empty subject adds neither the title nor its newline, so the text is then just the
        // loading label followed by a newline.
        if (title.length() > 0) {
            builder.append(title);
            builder.append("\n");
        }
        String label;

        label = app.getResources().getString(R.string.listitem_message_list_loading);

        // The label line always ends with a newline, so the result is never empty, even for an
        // empty subject.
        builder.append(label).append("\n");

        return builder;
    }

    /**
     * 创建摘要文本
     *
     * @param mailInfo 邮件信息
     * @return 摘要文本
     */
    public CharSequence buildSummaryText(MailInfo mailInfo) {
        if (mailInfo == null) {
            throw new IllegalArgumentException("mailInfo is illegal!");
        }

        SpannableStringBuilder summaryUnread = new SpannableStringBuilder();

        CharSequence title;
        final CharSequence summary;
        title = buildTitleSpan(mailInfo);
        // The summary is already cut to summaryLimit here, so the prefix check and the text below
        // see only the kept part.
        summary =  getSummaryText(mailInfo);

        // When MailUtils.isSubjectPrefixOf holds for the subject and summary, the title is
        // dropped.
        if(MailUtils.isSubjectPrefixOf(mailInfo.subject, summary.toString())) {
            title = "";
        }

        // Cases: subject and summary give "subject - summary"; subject only gives the subject with
        // no separator; summary only gives the summary; neither, with hasContent false, gives the
        // no-content string; neither, with hasContent true, gives an empty builder.
        if (title.length() > 0) {
        	summaryUnread.append(title);
            if(summary.length() > 0) {
            	summaryUnread.append(getSeparator());
            	summaryUnread.append(summary);
            }
        } else if(summary.length() > 0) {
        	summaryUnread.append(summary);
        } else if(!mailInfo.hasContent) {//没有邮件正文也没有邮件摘要
        	summaryUnread.append(app.getResources().getString(R.string.listitem_message_list_no_content));
        }

        return summaryUnread;
    }

    /**
     * 创建宽卡片式布局
     *
     * @param mailInfo 邮件信息
     * @return 布局组
     */
    public CardLayouts buildWideLayouts(MailInfo mailInfo) {
        // Same build as the narrow variant, but at the wide card width.
        return buildLayouts(mailInfo, getLayoutWidth(true));
    }

    /**
     * 创建窄卡片式布局
     *
     * @param mailInfo 邮件信息
     * @return 布局组
     */
    public CardLayouts buildNarrowLayouts(MailInfo mailInfo) {
        // Same build as the wide variant, but at the narrow card width.
        return buildLayouts(mailInfo, getLayoutWidth(false));
    }

    /**
     * 创建卡片式布局
     *
     * @param mailInfo 邮件信息
     * @param layoutWidth 布局的宽度
     * @return 布局组
     */
    private CardLayouts buildLayouts(MailInfo mailInfo, int layoutWidth) {
        // Checked here because both public entry points delegate to this method.
        if (mailInfo == null) {
            throw new IllegalArgumentException("mailInfo is illegal!");
        }

        final Layout titleLayout;
        final Layout summaryLayout;
        final Layout moreLayout;
        final Layout truncatedLayout;
        Layout detailLayout;
        final Layout fullLayout;

        // The title layout is built from buildLoadingText (subject plus loading label). Below,
        // only its width and line count are used, as the base of each line budget.
        titleLayout = buildTitleLayout(mailInfo, layoutWidth);

        summaryLayout = buildSummaryLayout(mailInfo, layoutWidth);

        // Each variant is null when the summary already fits its budget. E.g. a 2-line title and a
        // 5-line summary: the more layout is cut to 2 lines, and the truncated layout is null
        // because 5 ≤ 2 + 6.
        moreLayout = buildMoreLayout(summaryLayout, titleLayout);

        truncatedLayout = buildTruncatedLayout(summaryLayout, titleLayout);

        detailLayout = null;

        // The detail variant is tried only when the summary overflows the truncated budget; it
        // stays null unless the summary also exceeds title lines + 500.
        if (truncatedLayout != null) {
            detailLayout = buildDetailLayout(summaryLayout, titleLayout);
        }

        // A full layout is built only when there is no detail layout, and buildFullLayout itself
        // returns null whenever the summary was cut by summaryLimit.
        fullLayout = (detailLayout == null) ? buildFullLayout(mailInfo, layoutWidth) : null;

        return new CardLayouts(moreLayout, truncatedLayout, detailLayout, fullLayout);
    }

    /**
     * 创建标题布局
     *
     * @param mailInfo 邮件信息
     * @param layoutWidth 布局的宽度
     * @return 标题布局
     */
    private Layout buildTitleLayout(MailInfo mailInfo, int layoutWidth) {
        return createLayout(buildLoadingText(mailInfo), layoutWidth);
    }

    /**
     * 创建摘要布局
     *
     * @param mailInfo 邮件信息
     * @param layoutWidth 布局的宽度
     * @return 摘要布局
     */
    private Layout buildSummaryLayout(MailInfo mailInfo, int layoutWidth) {
        return createLayout(buildSummaryText(mailInfo), layoutWidth);
    }

    /**
     * 创建查看更多布局
     *
     * @param summaryLayout 摘要布局
     * @param titleLayout 标题布局
     * @return 摘要截断以显示标题，后附加更多标记
     *         若不需要截断，返回null
     */
    private Layout buildMoreLayout(Layout summaryLayout, Layout titleLayout) {
        // Both layouts come from buildLayouts at the same width, so their line counts are
        // comparable; this is checked only when assertions are enabled.
        assert summaryLayout.getWidth() == titleLayout.getWidth();

        final CharSequence moreLabel;

        moreLabel = buildMoreLabel();

        // The budget equals the title's line count, so the cut summary plus the more label spans
        // as many lines as the title layout.
        return truncateLayout(summaryLayout, titleLayout.getLineCount(), moreLabel);
    }

    /**
     * 构建截断布局
     *
     * @param summaryLayout 摘要布局
     * @param titleLayout 标题布局
     * @return 摘要截断以显示适量内容，后附加查看更多标记
     *         若不需要截断，返回null
     */
    private Layout buildTruncatedLayout(Layout summaryLayout, Layout titleLayout) {
        assert summaryLayout.getWidth() == titleLayout.getWidth();

        final CharSequence moreLabel;

        moreLabel = buildMoreLabel();

        // The budget is six lines beyond the title's line count.
        return truncateLayout(summaryLayout, titleLayout.getLineCount() + 6, moreLabel);
    }

    /**
     * 创建详细布局
     *
     * @param summaryLayout 摘要布局
     * @param titleLayout 标题布局
     * @return 摘要截断以显示大量内容，后附加详细标记
     *         若不需要截断，返回null
     */
    private Layout buildDetailLayout(Layout summaryLayout, Layout titleLayout) {
        assert summaryLayout.getWidth() == titleLayout.getWidth();

        final CharSequence detailLabel;

        detailLabel = buildDetailLabel();

        // The budget is 500 lines beyond the title's line count, so this variant appears only for
        // very long summaries.
        return truncateLayout(summaryLayout, titleLayout.getLineCount() + 500, detailLabel);
    }

    /**
     * 截断布局并在后面添加标签
     *
     * @param layout 需要截断的布局
     * @param lineLimit 截断的行数
     * @param label 在被截断的布局后面添加的标签
     * @return 被截断并添加标签后的布局
     */
    private Layout truncateLayout(Layout layout, int lineLimit, CharSequence label) {
        // Returns null rather than a copy when nothing needs cutting; buildLayouts treats null as
        // "fits".
        if (layout.getLineCount() <= lineLimit) {
            return null;
        }

        final int width;
        final SpannableStringBuilder spannable;
        int lineEnd;
        CharSequence sequence;
        Layout result;

        // Keeps the source width so the cut text wraps at the same width as the original.
        width = layout.getWidth();

        spannable = new SpannableStringBuilder();

        // 查找截断位置
        // 1.保证总行数<=lineLimit
        // 2.查看更多应在最后一行的最后，如果被截断到下一行，就需要调整
        lineEnd = layout.getLineEnd(lineLimit - 1);

        // Starts with all text through the last allowed line, then drops one character per pass
        // until text plus label fit within lineLimit lines and the label's first and last
        // characters sit on one line. E.g. with limit 3, if the appended label wraps onto a fourth
        // line, the next pass retries one character shorter.
        do {
            // Cuts from the layout's own text, so spans up to the cut (such as the bold title) are
            // kept.
            sequence = layout.getText().subSequence(0, lineEnd);

            // 截断后追加查看更多标记
            spannable.clear();
            spannable.append(sequence).append(label);

            // Each pass builds a new StaticLayout, so the cost grows with the number of characters
            // that must be dropped.
            result = createLayout(spannable, width);

            // 调整位置
            lineEnd--;
        } while ((result.getLineCount() > lineLimit)
                || (result.getLineForOffset(result.getText().length() - 1) != result.getLineForOffset(result.getText().length() - label.length())));

        return result;
    }

    /**
     * 创建全部布局
     *
     * @param mailInfo 邮件信息
     * @param layoutWidth 布局的宽度
     * @return 包含所有的摘要布局
     */
    private Layout buildFullLayout(MailInfo mailInfo, int layoutWidth) {
        // A set summaryLimit means the summary was cut, and then no full layout is produced.
        if (mailInfo.summaryLimit < 0) {
            return null;
        }

        CharSequence title;
        final CharSequence summary;
        final CharSequence quoteLabel;
        SpannableStringBuilder spannable;
        Layout layout;

        title = buildTitleSpan(mailInfo);

        summary = getSummaryText(mailInfo);

        quoteLabel = buildQuoteLabel();

        // Same title-dropping rule as buildSummaryText.
        if(MailUtils.isSubjectPrefixOf(mailInfo.subject, summary.toString())) {
            title = "";
        }

        spannable = new SpannableStringBuilder();

        // Unlike buildSummaryText, the separator is added even when the summary is empty, there is
        // no no-content fallback, and the quote label always follows.
        if (title.length() > 0) {
            spannable.append(title);
            spannable.append(getSeparator());
        }

        spannable.append(summary);
        spannable.append(quoteLabel);

        // Laid out once to check whether the quote label wraps; the text is laid out again only in
        // that case.
        layout = createLayout(spannable, layoutWidth);

        // 如果引用标记被拆分到两行，就在标记前换行
        if (layout.getLineForOffset(spannable.length() - quoteLabel.length()) != layout.getLineForOffset(spannable.length() - 1)) {
            // 在标记前插入换行
            spannable.insert(spannable.length() - quoteLabel.length(), "\n");

            // 重新生成布局
            layout = createLayout(spannable, layoutWidth);
        }

        return layout;
    }

    //--------------------------------------------------------------------------

    /**
     * 创建标题段
     *
     * @param mailInfo 邮件信息
     * @return 标题段
     */
    private CharSequence buildTitleSpan(MailInfo mailInfo) {
        final String subject;
        final Spannable spannable;

        // Uses fullSubject, not subject or shortSubject, for the displayed title.
        subject = mailInfo.fullSubject;

        spannable = new SpannableString(subject);
        // The SharedInstance span marks the title range. Exclusive bounds keep text inserted at
        // either edge outside it.
        spannable.setSpan(SharedInstance.getInstance(), 0, subject.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 加粗显示
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, subject.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    /**
     * 获取分隔符
     *
     * @return 文本型分隔符
     */
    private CharSequence getSeparator() {
        return " - ";
    }

    /**
     * 获取摘要
     *
     * @param mailInfo 邮件信息
     * @return 文本型摘要
     */
    private CharSequence getSummaryText(MailInfo mailInfo) {
        // MailInfo keeps summaryLimit either -1 or below the summary length, so the substring
        // stays in range. E.g. a 120-character summary with limit 80 gives its first 80
        // characters.
        return (mailInfo.summaryLimit < 0) ? mailInfo.summary : mailInfo.summary.substring(0, mailInfo.summaryLimit);
    }

    /**
     * 创建查看更多标记
     *
     * @return 查看更多标记文本
     */
    private CharSequence buildMoreLabel() {
        final String label;
        final Spannable spannable;

        label = app.getResources().getString(R.string.listitem_message_list_card_mode_more);

        // The label is wrapped in full-width brackets, and its whole range is marked with the
        // single SpanHolder instance.
        spannable = new SpannableString(String.format("【%s】", label));
        spannable.setSpan(SpanHolder.getInstance(), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    /**
     * 创建详细标记
     *
     * @return 详细标记文本
     */
    private CharSequence buildDetailLabel() {
        final String label;
        final Spannable spannable;

        label = app.getResources().getString(R.string.listitem_message_list_card_mode_detail);

        spannable = new SpannableString(String.format("【%s】", label));
        spannable.setSpan(SpanHolder.getInstance(), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    /**
     * 创建引用标记
     *
     * @return 引用标记文本
     */
    private CharSequence buildQuoteLabel() {
        final String label;
        final Spannable spannable;

        label = app.getResources().getString(R.string.listitem_message_list_card_mode_quote);

        spannable = new SpannableString(String.format("【%s】", label));
        spannable.setSpan(SpanHolder.getInstance(), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    /**
     * 创建文本画笔
     * 
     * @return 文本画笔
     */
    private TextPaint createTextPaint() {
        final LayoutInflater inflater;
        final TextView textView;

        inflater = (LayoutInflater) app.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent only to borrow its configured paint; the view itself is not
        // kept.
        textView = (TextView) inflater.inflate(R.layout.listitem_message_list_card_mode_content_text_view, null);

        return textView.getPaint();
    }

    //--------------------------------------------------------------------------

    /**
     * 获取布局的宽度
     * 
     * @param isWide 是否是宽布局
     * @return 布局的宽度
     */
    private int getLayoutWidth(boolean isWide) {
        return (isWide) ? wideWidth : narrowWidth;
    }

    /**
     * 计算窄布局宽度
     * 
     * @return 窄布局宽度
     */
    public int computeNarrowWidth() {
        final int width;
        final int margin;

        // Margin per side is list padding plus content margin, taken off both sides. E.g. screen
        // 1080, padding 24, margin 16 gives 1080 - 2 × 40 = 1000.
        margin = app.getResources().getDimensionPixelSize(R.dimen.listitem_message_list_padding_left_right)
                + app.getResources().getDimensionPixelSize(R.dimen.listitem_message_list_content_margin_left_right);
        width = MailUiHelper.screenWidth - margin * 2;

        return width;
    }

    /**
     * 计算宽布局宽度
     * 
     * @return 宽布局宽度
     */
    private int computeWideWidth() {
    	final int width;
        final int margin;

        margin = app.getResources().getDimensionPixelSize(R.dimen.listitem_message_list_content_margin_left_right);
        // Takes the content margin off both sides but the padding only once, then the move-list
        // width. E.g. screen 1080, margin 16, padding 24, move list 300 gives 1080 - 32 - 24 - 300
        // = 724.
        width = MailUiHelper.screenWidth - margin * 2
                - app.getResources().getDimensionPixelSize(R.dimen.listitem_message_list_padding_left_right)
                - app.getResources().getDimensionPixelSize(R.dimen.fragmentview_message_list_move_list_width);

        return width;
    }

    /**
     * 获取行间距倍数
     * 
     * @return 行间距倍数
     */
    private float getLineSpacingMultiplier() {
        final TypedValue lineSpacingTypeValue;

        lineSpacingTypeValue = new TypedValue();
        // With resolveRefs true, resource references are followed to the final value, which
        // getFloat then reads.
        app.getResources().getValue(R.vals.listitem_message_list_content_line_spacing_multiplier, lineSpacingTypeValue, true);

        return lineSpacingTypeValue.getFloat();
    }

    /**
     * 获取行间其他间距
     * 
     * @return 行间其他间距
     */
    private float getLineSpacingExtra() {
        // getDimension returns unrounded pixels, which matches StaticLayout's float spacing
        // argument.
        return app.getResources().getDimension(R.dimen.listitem_message_list_content_line_spacing_extra);
    }

    /**
     * 根据文本与宽度创建布局
     * 
     * @param text 文本
     * @param layoutWidth 布局的宽度
     * @return 新创建的布局
     */
    private Layout createLayout(CharSequence text, int layoutWidth) {
        // Every layout in this class is built here, so all share the same paint, alignment and
        // spacing, and their line counts can be compared.
        return new StaticLayout(text, textPaint, layoutWidth, alignment, lineSpacingMultiplier, lineSpacingExtra, includePad);
    }
}
