/*
 * Turns a message body into a full HTML page for display. create validates its arguments and
 * reports an empty body at once. Otherwise initContent splits the attachments and requests
 * uncached inline images, and a MailContentLoadTask run through ThreadPools waits for those
 * downloads, rewrites cid: references to file URIs, fills the asset template's placeholders and
 * posts the outcome to the main thread. Fields without modifiers are shared with the tasks and
 * listener in this package, and cancelled and inlineLoadDone are atomic because they are read
 * across threads. The observer is held weakly, and most stages stop once it is gone or the loader
 * is cancelled.
 */
package com.syvafen.mail.helper;

import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.syvafen.mail.R;
import com.syvafen.mail.application.LightMailApplication;
import app.attachment2.AttachmentInfo;
import app.attachment2.MailContentCache;
import app.attachment2.StatusListener;
import app.mime.HtmlUtils;
import app.theme.ThemeManager;
import app.mail.model.MessageInfo;
import com.syvafen.mail.util.MailBodyBuilder;
import com.syvafen.mail.util.ThreadPools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MailContentLoader {
    //--------------------------------------------------------------------------
    final MailContentCache attachmentCache;
    /**
     * Filled by splitAttachments only when inline images are enabled; otherwise both lists stay
     * empty.
     */
    final List<MessageInfo> inlineAttachments = new ArrayList<MessageInfo>();
    final List<MessageInfo> otherAttachments = new ArrayList<MessageInfo>();

    /**
     * Maps content id to local file name. loadInlineImages and InlineImageListener callbacks write
     * it, and replaceCidReferences reads it.
     */
    final HashMap<String, String> cidPathMap = new HashMap<String, String>();
    /**
     * Inline attachments not yet cached; InlineImageListener removes each one when its download
     * stops or fails.
     */
    final List<MessageInfo> missingInlineAttachments = new ArrayList<MessageInfo>();

    /**
     * Starts as the body, then is replaced by replaceCidReferences and by buildHtml in turn;
     * ContentReadyTask delivers the final value.
     */
    String html = "";
    AtomicBoolean cancelled = new AtomicBoolean(false);
    /**
     * True means no inline download is pending; loadInlineImages sets it false only when it
     * registers a listener.
     */
    AtomicBoolean inlineLoadDone = new AtomicBoolean(true);


    /**
     * Held weakly so the loader does not keep the observer alive; a collected observer is treated
     * like a cancel.
     */
    private final WeakReference<MailContentCallback> observerRef;

    final long accountId;
    final long folderId;
    final String msgId;
    final String body;
    final List<MessageInfo> attachments;

    MailContentOptions options;


    /**
     * Handler on the main looper, so observer callbacks run on the main thread.
     */
    private Handler mainHandler = new Handler(LightMailApplication.getInstance().getMainLooper());

    /**
     * One alternation of all template placeholders; buildHtml copies the text between matches and
     * substitutes a value for each match.
     */
    private static final Pattern placeholderPattern = Pattern.compile(
            "%head%|%body%|%themeMode%|%css%|%defaultExpandQuote%|%quoteClass%|%quoteString%|%defaultViewportWidth%|%doctype%|%bodyAttribute%|%htmlAttribute%");//html模板的占位符, 用于sub正则匹配.

    /**
     * Kept so awaitInlineImages can unregister the listener on cancel.
     */
    private StatusListener downloadListener;

    //--------------------------------------------------------------------------

    public static MailContentLoader create(long accountId, long folderId, String msgID, String msgBody, List<MessageInfo> msgInlineAttachments,
                                           MailContentOptions options, MailContentCallback stateObserver) {
        // A null msgBody is allowed; it takes the empty-body path below.
        if ((stateObserver == null)
                || (accountId < 0)
                || (folderId < 0)
                || (options == null)
                || (TextUtils.isEmpty(msgID))) {
            throw new IllegalArgumentException("Parameter error, (stateObserver == null), (accountId < 0), (folderId < 0), (option == null) or (TextUtils.isEmpty(msgId))");
        }

        if (msgInlineAttachments == null) {
            msgInlineAttachments = new ArrayList<MessageInfo>();
        }

        MailContentLoader contentLoader = new MailContentLoader(accountId, folderId, msgID, msgBody, msgInlineAttachments, options, stateObserver);

        // Empty body: the callback runs synchronously on the caller's thread and nothing is
        // processed. The given attachment list is passed in the otherAttachments position, with an
        // empty inline list.
        if (TextUtils.isEmpty(msgBody)) {
            stateObserver.onContentLoaded("", msgInlineAttachments, new ArrayList<MessageInfo>(), accountId, folderId, msgID);
        } else {
            // initContent must run before startProcessing, because it sets html and registers the
            // listener whose completion the task waits for.
            contentLoader.initContent();
            contentLoader.startProcessing();
        }

        return contentLoader;
    }


    private MailContentLoader(long accountId, long folderId, String msgId, String body, List<MessageInfo> msgInlineAttachments,
                              MailContentOptions options, MailContentCallback stateObserver) {
        this.accountId = accountId;
        this.folderId = folderId;
        this.msgId = msgId;
        this.body = body;
        this.attachments = msgInlineAttachments;
        this.options = options;
        observerRef = new WeakReference<MailContentCallback>(stateObserver);

        attachmentCache = MailContentCache.getInstance(this.accountId);
    }

    /**
     * Only sets the flag; running stages notice it at their next check, and the posted tasks check
     * it again before calling the observer.
     */
    public void cancel() {
        cancelled.set(true);
    }

    final MailContentCallback getObserver() {
        return observerRef.get();
    }

    //--------------------------------------------------------------------------

    private void initContent() {
        // html starts as the raw body so buildHtml still has input when inline images are
        // disabled.
        html = body;

        if (options.inlineImagesEnabled) {
            // Split the attachments into inline and other ones
            splitAttachments();

            // Resolve cached inline images and request the missing ones
            loadInlineImages();
        }
    }

    private void startProcessing() {
        MailContentLoadTask task = new MailContentLoadTask(this);
        ThreadPools.executeInNewThread(task, "html-process");
    }

    /**
     * If the template cannot be read or is empty, html is left as it was: the body, or the
     * cid-replaced body.
     */
    final void buildHtml() {
        String html_template = null;
        try {
            AssetManager assets = LightMailApplication.getInstance().getAssets();

            InputStream is = assets.open("html/mail_content.html");
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();

            // Decoded with the platform default charset.
            html_template = new String(buffer);
        } catch (IOException e) {
        }


        if (!TextUtils.isEmpty(html_template)) {
            int themeMode = ThemeManager.getInstance().getThemeId();

            // Head and body are extracted from the current html and later placed into the
            // template's own head and body.
            String bodyContent = HtmlUtils.getBodyContent(html);
            String head = HtmlUtils.getHeadContent(html);

            //处理引用邮件, 增加引用正文将邮件正文+引用正文组合在一起
            if(options.hasHeaderInfo && (options.headerInfo != null)) {
                // With header info present, the extracted body becomes the quoted part of a
                // reply-style block, wrapped in a div opened with QuoteStripper.quoteDivOpenTag.
                StringBuilder quoteHtmlBuilder = new StringBuilder();
                MailBodyBuilder.appendQuotedOriginal(quoteHtmlBuilder,
                                                     options.headerInfo.toRecipients,
                                                     options.headerInfo.ccRecipients,
                                                     options.headerInfo.bccRecipients,
                                                     options.headerInfo.sentTime,
                                                     options.headerInfo.subject,
                                                     options.headerInfo.sender,
                                                     bodyContent,
                                                     getAttachmentNames(options.headerInfo));
                String quotedHtml = quoteHtmlBuilder.toString();

                bodyContent = QuoteStripper.quoteDivOpenTag + quotedHtml + "</div>";
            }

            Matcher m = placeholderPattern.matcher(html_template);
            StringBuilder htmlBuilder = new StringBuilder();
            int lastEnd = 0;
            // Appends the template text before each match, then that placeholder's value; the text
            // after the last match is added after the loop. E.g. "a%head%b" with head "H" gives
            // "aHb".
            while (m.find()) {
                int start = m.start();
                int end = m.end();

                htmlBuilder.append(html_template.substring(lastEnd, start));

                String placeholderString = html_template.substring(start, end);

                if ("%head%".equals(placeholderString)) {
                    htmlBuilder.append(head);
                } else if ("%body%".equals(placeholderString)) {
                    htmlBuilder.append(bodyContent);
                } else if ("%themeMode%".equals(placeholderString)) {
                    htmlBuilder.append(themeMode);
                } else if ("%css%".equals(placeholderString)) {
                    // Theme id 0 and any unlisted id use the same stylesheet; 1 and 2 each have
                    // their own.
                    switch (themeMode) {
                        case 0:
                            htmlBuilder.append("file:///android_asset/css/mail_content_theme_l.css");
                            break;
                        case 2:
                            htmlBuilder.append("file:///android_asset/css/mail_content_theme_d.css");
                            break;
                        case 1:
                            htmlBuilder.append("file:///android_asset/css/mail_content_theme_n.css");
                            break;
                        default:
                            htmlBuilder.append("file:///android_asset/css/mail_content_theme_l.css");
                    }
                } else if ("%defaultExpandQuote%".equals(placeholderString)) {
                    if(options.expandQuoteByDefault) {
                        htmlBuilder.append("true");
                    } else {
                        htmlBuilder.append("false");
                    }
                } else if ("%quoteClass%".equals(placeholderString)) {
                    htmlBuilder.append("light_mail_quotation");
                } else if ("%quoteString%".equals(placeholderString)) {
                    htmlBuilder.append(LightMailApplication.getInstance().getString(R.string.quotation_expand_btn_text));
                } else if ("%defaultViewportWidth%".equals(placeholderString)) {
                    htmlBuilder.append(options.defaultViewportWidth);
                } else if ("%doctype%".equals(placeholderString)) {
                    // The message's own doctype is kept if it has one; otherwise a default XHTML
                    // Transitional doctype is written.
                    String doctypeContent = HtmlUtils.getDoctypeContent(html).trim();
                    if(!TextUtils.isEmpty(doctypeContent)) {
                        htmlBuilder.append("<!DOCTYPE ").append(doctypeContent).append(">");
                    } else {
                        htmlBuilder.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\"\n  \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">");
                    }
                } else if ("%bodyAttribute%".equals(placeholderString)) {
                    String bodyTagAttributes = HtmlUtils.getBodyTagAttributes(html).trim();
                    if(!TextUtils.isEmpty(bodyTagAttributes)) {
                        htmlBuilder.append(bodyTagAttributes);
                    } else {
                        htmlBuilder.append("");
                    }
                }  else if ("%htmlAttribute%".equals(placeholderString)) {
                    String htmlTagAttributes = HtmlUtils.getHtmlTagAttributes(html).trim();
                    if(!TextUtils.isEmpty(htmlTagAttributes)) {
                        htmlBuilder.append(htmlTagAttributes);
                    } else {
                        htmlBuilder.append("");
                    }
                }

                lastEnd = end;
            }

            htmlBuilder.append(html_template.substring(lastEnd, html_template.length()));

            html = htmlBuilder.toString();
        }
    }

    /**
     * Returns the header's own name list when it is non-empty; otherwise collects file names of
     * non-embedded, non-null attachments. Null header info gives an empty list.
     */
    private static List<String> getAttachmentNames(MailHeaderInfo headerInfo) {
        List<String> attachmentNames = new ArrayList<String>();

        if(headerInfo != null) {
            if((headerInfo.attachmentNames != null) && (!headerInfo.attachmentNames.isEmpty())) {
                return headerInfo.attachmentNames;
            } else if((headerInfo.attachments != null)) {
                for(MessageInfo attach: headerInfo.attachments) {
                    if(attach != null && !attach.isEmbedded()) {
                        attachmentNames.add(attach.getFileName());
                    }
                }
            }
        }

        return attachmentNames;
    }

    //--------------------------------------------------------------------------

    final void notifyLoaded() {
        // Posts only if the result is still wanted; ContentReadyTask checks again because a cancel
        // can happen between post and run.
        if (!cancelled.get() && getObserver() != null) {
            mainHandler.post(new ContentReadyTask(this));
        }
    }

    final void notifyFailed() {
        if (!cancelled.get() && getObserver() != null) {
            // On the failure path, SummaryReadyTask hands the raw body to the observer instead of
            // HTML.
            mainHandler.post(new SummaryReadyTask(this));
        }
    }

    //--------------------------------------------------------------------------

    /**
     * Break down the attachments into inline and regular parts.<br/>
     * <br/>
     * <tt>inlineAttachments</tt> and <tt>otherAttachments</tt> will be populated with the results of this.
     */
    private void splitAttachments() {
        // Runs on create's thread before any background work; null entries are skipped.
        if (!cancelled.get() && getObserver() != null) {
            for (MessageInfo attachment : attachments) {
                if (attachment != null) {
                    if (attachment.isEmbedded()) {
                        inlineAttachments.add(attachment);
                    } else {
                        otherAttachments.add(attachment);
                    }
                }
            }
        }
    }

    /**
     * Check all inline attachments for availability. Either copy found file names into cidPathMap's
     * values or request the download and register a listener for it.
     */
    private void loadInlineImages() {
        if (!cancelled.get() && getObserver() != null) {
            for (MessageInfo mai : inlineAttachments) {
                // Looked up by each attachment's own message id, not by the loader's msgId.
                AttachmentInfo af = attachmentCache.getFileInfo(mai.getMsgId(), mai.getIdInMail());

                if (af == null) {
                    // Not available yet: request it and remember it as pending
                    attachmentCache.loadAttachment(folderId, mai.getMsgId(), mai.getIdInMail());
                    missingInlineAttachments.add(mai);
                } else {
                    // Already downloaded, reuse
                    cidPathMap.put(mai.getContentId(), af.fileName);
                }
            }

            if (missingInlineAttachments.isEmpty()) {
                // Nothing left to do
                inlineLoadDone.set(true);
            } else {
                // We need to get a bunch of files; register a listener for the downloads
                inlineLoadDone.set(false);

                downloadListener = new InlineImageListener(this);
                attachmentCache.addAttachmentListener(downloadListener);
            }
        }
    }

    /**
     * Polls every 100 ms until inlineLoadDone becomes true. On cancel or a lost observer it
     * unregisters the listener and returns. An interrupt while sleeping throws, and
     * MailContentLoadTask reports that as a failure.
     */
    final void awaitInlineImages() throws InterruptedException {
        if (!inlineLoadDone.get()) {
            while (true) {
                if (cancelled.get() || getObserver() == null) {
                    attachmentCache.removeAttachmentListener(downloadListener);
                    return;
                }

                Thread.sleep(100);

                if (inlineLoadDone.get()) {
                    break;
                }
            }
        }
    }

    final void replaceCidReferences() {
        if (!cancelled.get() && getObserver() != null) {
            // Works on the original body, not on the processed html
            StringBuilder processedHtml = new StringBuilder();

            int index = 0;
            int indexLimit = body.length();
            // Finds each "\"cid:" and copies the body in pieces; index always marks the first
            // character not yet copied.
            while (index < indexLimit) {
                if (cancelled.get() || getObserver() == null) {
                    return;
                }

                String cidUri = "\"cid:";
                int cidPos = body.indexOf(cidUri, index);

                if (cidPos == -1) {
                    // No references; copy the raw text and go home
                    processedHtml.append(body.substring(index, body.length()));
                    break;
                }

                // Verify that it's within a tag.  If not, don't replace
                int closeAnglePos = body.indexOf(">", cidPos);
                int openAnglePos = body.indexOf("<", cidPos);

                if (closeAnglePos == -1) {
                    processedHtml.append(body.substring(index, body.length()));
                    break;
                }

                // A '<' before the next '>' means the reference is not inside a tag. E.g. in 'see
                // "cid:x" <b>' the '<' comes first, so the text is kept unchanged.
                if ((closeAnglePos >= openAnglePos) && (openAnglePos != -1)) {
                    // Not inside a tag (probably in the text somewhere); leave it be and go on after it
                    processedHtml.append(body.substring(index, cidPos + cidUri.length()));
                    index = cidPos + cidUri.length();
                    continue;
                }

                // Find the closing quote of the reference
                int closeQuotePos = body.indexOf("\"", cidPos + cidUri.length());
                if (closeQuotePos == -1) {
                    processedHtml.append(body.substring(index, body.length()));
                    break;
                }

                // The content id between "cid:" and the closing quote, trimmed; e.g.
                // "\"cid:img1\"" gives img1.
                String cid = body.substring(cidPos + cidUri.length(), closeQuotePos).trim();

                String val = cidPathMap.get(cid);
                String path = null;
                if (!TextUtils.isEmpty(val)) {
                    path = Uri.fromFile(new File(val)).toString();
                }

                // For a known cid, the opening quote is kept and "cid:..." is replaced by a file
                // URI; for an unknown one, the original reference is copied unchanged. Both
                // branches then add the closing quote.
                if (!TextUtils.isEmpty(path)) {
                    processedHtml.append(body.substring(index, cidPos + 1));
                    processedHtml.append(path);
                } else {
                    processedHtml.append(body.substring(index, closeQuotePos));
                }

                processedHtml.append("\"");
                index = closeQuotePos + 1;
            }

            // Overwrites html with text built from body, so this must run before buildHtml.
            html = processedHtml.toString();
        }
    }
}
