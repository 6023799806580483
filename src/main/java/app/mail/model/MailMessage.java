package app.mail.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 邮件实体 <p>
 * 
 */
public final class MailMessage {
    
    /** 邮件所属账户id */
    private final long accountId;
    
    /** 服务器消息id*/
    private final String msgId;
    
    /** 新邮件、回复或转发 */
    private final MailRelativeType relativeType;
    
    /** 标题 */
    private final String subject;
    
    /** 发件人: 例如: Sender Name <sender@example.com> */
    private final String from;
	
    /** 是否已读 */
    private final boolean read;
    
    /** 所属文件夹 */
    private final String folder;
    
    /** 服务器threadId */
    private final String threadId;
    
    /** to list */
    private final List<MailAddress> toRecipients;
    
    /** cc list */
    private final List<MailAddress> ccRecipients;
    
    /** bcc list */
    private final List<MailAddress> bccRecipients;
    
    /** replyTo list */
    private final List<MailAddress> replyToRecipients;
    
    /** 摘要*/
    private final String snippet;
    
    /** 接收时间*/
    private final long dateMillis;
    
    /** 内容（html fomat） */
    private final String htmlBody;
    
    /** 内容（text format）*/
    private final String textBody;
    
    /** 标签 */
    private final List<String> labels;
    
    /**
     * Only msgId and relativeType are required. Every other null string becomes "" and every null
     * list becomes an empty list, so the getters never return null.
     */
    public MailMessage(long accountId, String msgId, MailRelativeType relativeType, String subject, String from, 
            boolean read, String folder, String threadId, List<MailAddress> toList, List<MailAddress> ccList, List<MailAddress> bccList, 
            List<MailAddress> replyToList, String snippet, long dateMillis, String htmlBody, String textBody, List<String> labelList) {
        // 账户id
        this.accountId = accountId;
        
        // 服务器邮件msgId，不能为空
        if(TextUtils.isEmpty(msgId)) {
            throw new IllegalArgumentException("msgId is empty!");
        }
        this.msgId = msgId;
        
        // 相关动作
        if(relativeType == null) {
            throw new IllegalArgumentException("mailRelativeType is null!");
        }
        this.relativeType = relativeType;
        
        // 标题
        if(subject == null) {
            this.subject = "";
        } else {
            this.subject = subject;
        }
        
        // 发件人
        if(from == null) {
            this.from = "";
        } else {
            this.from = from;
        }
        
        // 是否已读
        this.read = read;
        
        // 所属文件夹
        if(folder == null) {
            this.folder = "";
        } else {
            this.folder = folder;
        }
        
        // 服务器所属thread id
        if(threadId == null) {
            this.threadId = "";
        } else {
            this.threadId = threadId;
        }
        
        // to list
        if(toList == null) {
            this.toRecipients = new ArrayList<MailAddress>();
        } else {
            // Copies the caller's list so later changes to it do not affect this message. The
            // MailAddress elements themselves are shared.
            this.toRecipients = new ArrayList<MailAddress>(toList);
        }
        
        // cc list
        if(ccList == null) {
            this.ccRecipients = new ArrayList<MailAddress>();
        } else {
            this.ccRecipients = new ArrayList<MailAddress>(ccList);
        }
        
        // bcc list
        if(bccList == null) {
            this.bccRecipients = new ArrayList<MailAddress>();
        } else {
            this.bccRecipients = new ArrayList<MailAddress>(bccList);
        }
        
        // replyTo list
        if(replyToList == null) {
            this.replyToRecipients = new ArrayList<MailAddress>();
        } else {
            this.replyToRecipients = new ArrayList<MailAddress>(replyToList);
        }
        
        // snippet 摘要
        if(snippet == null) {
            this.snippet = "";
        } else {
            this.snippet = snippet;
        }
        
        // 接收时间，小于0时取当前时间
        if(dateMillis < 0) {
            // A negative time is replaced by the time of construction, so the result is not
            // reproducible from the same inputs.
            this.dateMillis = System.currentTimeMillis();
        } else {
            this.dateMillis = dateMillis;
        }
        
        // html格式内容
        if(htmlBody == null) {
            this.htmlBody = "";
        } else {
            this.htmlBody = htmlBody;
        }
        
        // text格式内容
        if(textBody == null) {
            this.textBody = "";
        } else {
            this.textBody = textBody;
        }
        
        // 标签，跳过空标签
        this.labels = new ArrayList<String>();
        // null and "" labels are dropped while order and duplicates are kept: ["inbox", "", null,
        // "inbox"] yields ["inbox", "inbox"].
        if(labelList != null) {
            for(String label : labelList) {
                if(!TextUtils.isEmpty(label)) {
                    this.labels.add(label);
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
     * 邮件标题
     * @return 返回邮件标题
     */
    public String getSubject() {
        return subject;
    }
    
    /**
     * 发送方
     * @return 由邮件地址与邮箱名称共拼成
     */
    public String getFrom() {
        return from;
    }
    
    /**
     * 是否已读
     * @return 已读 true；未读 false
     */
    public boolean isRead() {
        return read;
    }
    
    /**
     * @return 邮件所属文件夹
     */
    public String getFolder() {
        return folder;
    }
    
    /**
     * @return 服务器threadId，可能为空字符串
     */
    public String getThreadId() {
        return threadId;
    }
    
    /**
     * 收件人列表
     * @return 收件人列表（例如：Name <user@example.com>）
     */
    public List<MailAddress> getToRecipients() {
        // Returns a fresh copy on every call, so changing it leaves the message unchanged. The
        // other list getters behave the same way.
        return new ArrayList<MailAddress>(toRecipients);
    }
    
    /**
     * 抄送人列表
     * @return 抄送人列表（例如：Name <user@example.com>）
     */
    public List<MailAddress> getCcRecipients() {
        return new ArrayList<MailAddress>(ccRecipients);
    }
    
    /**
     * 密送人列表
     * @return 密送人列表（例如：Name <user@example.com>）
     */
    public List<MailAddress> getBccRecipients() {
        return new ArrayList<MailAddress>(bccRecipients);
    }
    
    /**
     * 回复列表
     * @return 回复列表（例如：Name <user@example.com>）
     */
    public List<MailAddress> getReplyToRecipients() {
        return new ArrayList<MailAddress>(replyToRecipients);
    }
    
    /**
     * @return 摘要
     */
    public String getSnippet() {
        return snippet;
    }
    
    /**
     * @return 收到的邮件时间
     */
    public long getDateMillis() {
        return dateMillis;
    }
    
    /**
     * @return html格式内容
     */
    public String getHtmlBody() {
        return htmlBody;
    }
    
    /**
     * @return text格式内容
     */
    public String getTextBody() {
        return textBody;
    }
    
    /**
     * 邮件标签
     * @return 标签列表
     */
    public List<String> getLabels() {
        return new ArrayList<String>(labels);
    }
    
    @Override
    public boolean equals(Object obj) {
        // Equality uses accountId and msgId only; subject, body and the other fields are ignored.
        return this == obj ? true : ((obj != null) && (obj instanceof MailMessage))
            ? ((MailMessage)obj).accountId == accountId && ((MailMessage)obj).msgId.equals(msgId) : false;
    }
    
    @Override
    public int hashCode() {
        // Adds accountId to msgId's hash as a long and hashes the sum: accountId 3 with a hash of
        // 10 gives 13. Different pairs such as (1, 5) and (2, 4) collide, but equal messages
        // always hash alike.
        return Long.valueOf(accountId + msgId.hashCode()).hashCode();
    }

}
