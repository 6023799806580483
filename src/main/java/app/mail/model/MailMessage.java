/*
 * Immutable context for composing a message: the account and message id, whether it is new, a
 * reply or a forward, the user's text, signature and footer flag, and fields copied from the
 * original message. The constructor requires only msgId and relativeType and replaces every other
 * null with an empty string or empty list, so no getter returns null. Lists are copied both in and
 * out, which keeps the stored lists private to this object.
 */
package app.mail.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 写信上下文实体：用户正文、签名及原邮件信息 <p>
 * 
 */
public final class MailMessage {
    
    /** 邮件所属账户id */
    private final long accountId;
    
    /** 服务器消息id*/
    private final String msgId;
    
    /** 新邮件、回复或转发 */
    private final MailRelativeType relativeType;
    
    /** 用户输入的正文 */
    private final String content;
    
    /** 签名 */
    private final String signature;
	
    /** 是否带应用尾注 */
    private final boolean withFooter;
    
    /** 原邮件msgId */
    private final String relativeMsgId;
    
    /** 原邮件原始Message-ID */
    private final String relativeRawMsgId;
    
    /** 原邮件from list */
    private final List<MailAddress> originalFrom;
    
    /** 原邮件to list */
    private final List<MailAddress> originalTo;
    
    /** 原邮件cc list */
    private final List<MailAddress> originalCc;
    
    /** 原邮件bcc list */
    private final List<MailAddress> originalBcc;
    
    /** 原邮件标题 */
    private final String originalSubject;
    
    /** 原邮件时间 */
    private final long originalDate;
    
    /** 原邮件纯文本（带换行） */
    private final String originalPlainText;
    
    /** 原邮件原始html */
    private final String originalRawHtml;
    
    /** 原邮件附件信息串 */
    private final List<String> attachmentInfos;
    
    /**
     * The required fields are validated before any optional field is read, so a bad msgId or type
     * throws before any list is copied.
     */
    public MailMessage(long accountId, String msgId, MailRelativeType relativeType, String content, String signature, 
            boolean withFooter, String relativeMsgId, String relativeRawMsgId, List<MailAddress> originalFrom, List<MailAddress> originalTo, List<MailAddress> originalCc, 
            List<MailAddress> originalBcc, String originalSubject, long originalDate, String originalPlainText, String originalRawHtml, List<String> attachmentInfos) {
        // 账户id
        this.accountId = accountId;
        
        // 服务器邮件msgId，不能为空
        if(TextUtils.isEmpty(msgId)) {
            // Null and "" both throw IllegalArgumentException. msgId is checked first, so when
            // msgId and relativeType are both missing, the msgId message is reported.
            throw new IllegalArgumentException("msgId is empty!");
        }
        this.msgId = msgId;
        
        // 相关动作
        if(relativeType == null) {
            throw new IllegalArgumentException("mailRelativeType is null!");
        }
        // Stored as given, so getRelativeType never returns null.
        this.relativeType = relativeType;
        
        // 正文
        if(content == null) {
            // Only null is replaced; an empty or blank string is kept as given.
            this.content = "";
        } else {
            this.content = content;
        }
        
        // 签名
        if(signature == null) {
            // The signature stays separate from the content; this class does not join the two.
            this.signature = "";
        } else {
            this.signature = signature;
        }
        
        // 是否带应用尾注
        this.withFooter = withFooter;
        
        // 原邮件msgId
        if(relativeMsgId == null) {
            // No check ties relativeMsgId to relativeType, so a REPLY_MAIL context may still carry
            // "" here.
            this.relativeMsgId = "";
        } else {
            this.relativeMsgId = relativeMsgId;
        }
        
        // 原邮件原始Message-ID
        if(relativeRawMsgId == null) {
            this.relativeRawMsgId = "";
        } else {
            this.relativeRawMsgId = relativeRawMsgId;
        }
        
        // 原邮件from list
        if(originalFrom == null) {
            this.originalFrom = new ArrayList<MailAddress>();
        } else {
            // Shallow copy: the list is new, but its MailAddress elements are shared with the
            // caller.
            this.originalFrom = new ArrayList<MailAddress>(originalFrom);
        }
        
        // 原邮件to list
        if(originalTo == null) {
            // The same null-to-empty and copy rule applies to the to, cc and bcc lists, which are
            // kept apart as given.
            this.originalTo = new ArrayList<MailAddress>();
        } else {
            this.originalTo = new ArrayList<MailAddress>(originalTo);
        }
        
        // 原邮件cc list
        if(originalCc == null) {
            this.originalCc = new ArrayList<MailAddress>();
        } else {
            this.originalCc = new ArrayList<MailAddress>(originalCc);
        }
        
        // 原邮件bcc list
        if(originalBcc == null) {
            this.originalBcc = new ArrayList<MailAddress>();
        } else {
            this.originalBcc = new ArrayList<MailAddress>(originalBcc);
        }
        
        // 原邮件标题
        if(originalSubject == null) {
            // A missing subject is stored as "", so code that builds a reply subject from it never
            // sees null.
            this.originalSubject = "";
        } else {
            this.originalSubject = originalSubject;
        }
        
        // 原邮件时间，小于0时取当前时间
        if(originalDate < 0) {
            // A negative date is replaced by the clock at construction, so -1 becomes the current
            // milliseconds, while 0 is kept.
            this.originalDate = System.currentTimeMillis();
        } else {
            this.originalDate = originalDate;
        }
        
        // 原邮件纯文本（带换行）
        if(originalPlainText == null) {
            this.originalPlainText = "";
        } else {
            this.originalPlainText = originalPlainText;
        }
        
        // 原邮件原始html
        if(originalRawHtml == null) {
            this.originalRawHtml = "";
        } else {
            this.originalRawHtml = originalRawHtml;
        }
        
        // 附件信息串，跳过空串
        this.attachmentInfos = new ArrayList<String>();
        // null and "" entries are dropped while order and duplicates are kept: ["inbox", "", null,
        // "inbox"] yields ["inbox", "inbox"].
        if(attachmentInfos != null) {
            for(String label : attachmentInfos) {
                if(!TextUtils.isEmpty(label)) {
                    this.attachmentInfos.add(label);
                }
            }
        }
    }
    
    /**
     * @return 服务器消息id
     */
    public String getMsgId() {
        return msgId;
    }
    
    /**
     * 解释此邮件是由什么操作产生的
     * @return 返回邮件产生的原因类型，具体看MailRelativeType
     */
    public MailRelativeType getRelativeType() {
        return relativeType;
    }
    
    /**
     * 用户输入的正文
     * @return 返回用户输入的正文
     */
    public String getContent() {
        return content;
    }
    
    /**
     * 签名
     * @return 签名
     */
    public String getSignature() {
        return signature;
    }
    
    /**
     * 是否带应用尾注
     * @return 带 true；不带 false
     */
    public boolean isWithFooter() {
        return withFooter;
    }
    
    /**
     * @return 原邮件msgId
     */
    public String getRelativeMsgId() {
        return relativeMsgId;
    }
    
    /**
     * @return 原邮件原始Message-ID，可能为空字符串
     */
    public String getRelativeRawMsgId() {
        return relativeRawMsgId;
    }
    
    /**
     * 原邮件发件人列表
     * @return 原邮件发件人列表（例如：Name <user@example.com>）
     */
    public List<MailAddress> getOriginalFrom() {
        // Each call returns a new list, so callers may sort or edit it without touching the stored
        // one.
        return new ArrayList<MailAddress>(originalFrom);
    }
    
    /**
     * 原邮件收件人列表
     * @return 原邮件收件人列表（例如：Name <user@example.com>）
     */
    public List<MailAddress> getOriginalTo() {
        return new ArrayList<MailAddress>(originalTo);
    }
    
    /**
     * 原邮件抄送人列表
     * @return 原邮件抄送人列表（例如：Name <user@example.com>）
     */
    public List<MailAddress> getOriginalCc() {
        return new ArrayList<MailAddress>(originalCc);
    }
    
    /**
     * 原邮件密送人列表
     * @return 原邮件密送人列表（例如：Name <user@example.com>）
     */
    public List<MailAddress> getOriginalBcc() {
        return new ArrayList<MailAddress>(originalBcc);
    }
    
    /**
     * @return 原邮件标题
     */
    public String getOriginalSubject() {
        return originalSubject;
    }
    
    /**
     * @return 原邮件时间
     */
    public long getOriginalDate() {
        // Never negative, because the constructor replaced any negative input.
        return originalDate;
    }
    
    /**
     * @return 原邮件纯文本（带换行）
     */
    public String getOriginalPlainText() {
        return originalPlainText;
    }
    
    /**
     * @return 原邮件原始html
     */
    public String getOriginalRawHtml() {
        // Holds the original's raw HTML unmodified, or "" when none was given.
        return originalRawHtml;
    }
    
    /**
     * 原邮件附件信息串
     * @return 附件信息串列表
     */
    public List<String> getAttachmentInfos() {
        // The copy holds only the non-empty strings that the constructor kept.
        return new ArrayList<String>(attachmentInfos);
    }
    
    /**
     * Uses instanceof, so a null argument or another type returns false before any cast.
     */
    @Override
    public boolean equals(Object obj) {
        // Equality uses accountId and msgId only; the other fields are ignored.
        return this == obj ? true : ((obj != null) && (obj instanceof MailMessage))
            ? ((MailMessage)obj).accountId == accountId && ((MailMessage)obj).msgId.equals(msgId) : false;
    }
    
    @Override
    public int hashCode() {
        // The sum is computed as a long, and Long.hashCode folds its two halves. accountId 5 with
        // a msgId hash of 10 gives 15. accountId 0 with a hash of -1 gives -1L, which folds to 0.
        return Long.valueOf(accountId + msgId.hashCode()).hashCode();
    }

}
