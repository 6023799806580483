/*
 * Immutable group of attachment records filed under one email address, with a display name and the
 * newest mail date among its items. The constructor validates the address parts, copies the item
 * list and computes that date once; getItems hands out copies. Parcel support writes the fields in
 * a fixed order. The package-private Parcel constructor, reached through AddressEntryCreator,
 * reads them back without re-running validation.
 */
package app.mail.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 一系列标记为同一邮箱的文件联合体实体 <p>
 * 
 */
public final class AddressEntry implements Parcelable {
    
    /** 邮件地址@左边，例如:user@example.com 头部为:user*/
    private final String emailAddrHeader;
    
    /** 邮件地址@后面部分，例如:user@example.com 尾部为:example.com*/
    private final String emailAddrTail;
    
    /** 邮箱显示名称*/
    private final String displayName;
    
    /** 一系列文件额外信息*/
    private final List<AttachmentInfo> items;
    
    /** 集合内子项getMailDate()的最大值*/
    private final long latestTimestamp;
    
    /**
     * 构造方法
     * @param emailAddrHeader 邮件地址@左边，例如:user@example.com 头部为:user
     * @param emailAddrTail 邮件地址@右边，例如:user@example.com 尾部为:example.com
     * @param displayName 邮箱显示名称
     * @param items 下面一系列文件
     */
    public AddressEntry(String emailAddrHeader, String emailAddrTail, String displayName,
            List<AttachmentInfo> items) {
        // 头部
        if(TextUtils.isEmpty(emailAddrHeader)) {
            throw new IllegalArgumentException("emailAddrHeader is empty!");
        }
        this.emailAddrHeader = emailAddrHeader;
        // 尾部
        if(TextUtils.isEmpty(emailAddrTail)) {
            throw new IllegalArgumentException("emailAddrTail is empty!");
        }
        this.emailAddrTail = emailAddrTail;
        // 邮箱名称
        if(displayName == null) {
            this.displayName = "";
        } else {
            this.displayName = displayName;
        }
        // 文件列表
        if(items == null) {
            this.items = new ArrayList<AttachmentInfo>();
        } else {
            // The list is copied, so later changes to the caller's list do not reach this entry. A
            // null element makes the date loop below throw NullPointerException.
            this.items = new ArrayList<AttachmentInfo>(items);
        }
        // 取各子项getMailDate()的最大值
        long tempTimestamp = 0;
        // Starting from 0 means an empty list, or one with only non-positive dates, gives 0; dates
        // 100, 300 and 200 give 300.
        for(AttachmentInfo info : this.items) {
            long mailDate = info.getMailDate();
            tempTimestamp = (mailDate > tempTimestamp) ? mailDate : tempTimestamp;
        }
        latestTimestamp = tempTimestamp;
    }
    
    /**
     * @return 邮件地址@左边，例如:user@example.com 头部为:user
     */
    public String getEmailAddrHeader() {
        return emailAddrHeader;
    }
    
    /**
     * @return 邮件地址@后面部分，例如:user@example.com 尾部为:example.com
     */
    public String getEmailAddrTail() {
        return emailAddrTail;
    }
    
    /**
     * @return 邮箱所属显示名称
     */
    public String getDisplayName() {
        return displayName;
    }
    
    /**
     * @return 一系列文件
     */
    public List<AttachmentInfo> getItems() {
        return new ArrayList<AttachmentInfo>(items);
    }
    
    @Override
    public boolean equals(Object obj) {
        // Header and tail are compared case-sensitively; display name and items do not affect
        // equality.
        return this == obj ? true : ((obj != null) && (obj instanceof AddressEntry))
            ? ((AddressEntry)obj).emailAddrHeader.equals(emailAddrHeader) 
            && ((AddressEntry)obj).emailAddrTail.equals(emailAddrTail) : false;
    }
    
    @Override
    public int hashCode() {
        // Integer.valueOf(x).hashCode() is x, so this is the sum of the two string hashes,
        // wrapping on overflow. It agrees with equals because both use header and tail only.
        return Integer.valueOf(emailAddrHeader.hashCode() + emailAddrTail.hashCode()).hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must match the Parcel constructor exactly, since values in a Parcel carry no
     * names.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // emailAddrHeader
        dest.writeString(emailAddrHeader);
        // emailAddrTail
        dest.writeString(emailAddrTail);
        // displayName
        dest.writeString(displayName);
        // latestTimestamp
        dest.writeLong(latestTimestamp);
        // AttachmentInfo item
        dest.writeParcelableArray(items.toArray(new AttachmentInfo[0]), 0);
    }
    
    public static final Parcelable.Creator<AddressEntry> CREATOR = new AddressEntryCreator();

    /**
     * Restores latestTimestamp from the parcel instead of recomputing it, and skips the emptiness
     * checks of the public constructor.
     */
    AddressEntry(Parcel in) {
        // emailAddrHeader
        emailAddrHeader = in.readString();
        // emailAddrTail
        emailAddrTail = in.readString();
        // displayName
        displayName = in.readString();
        // latestTimestamp
        latestTimestamp = in.readLong();
        // AttachmentInfo item，读回的是Parcelable[]，逐项转换
        items = new ArrayList<AttachmentInfo>();
        // The AttachmentInfo class loader lets the parcel instantiate the items; a null array
        // leaves the list empty.
        Parcelable[] attachmentInfos = in.readParcelableArray(AttachmentInfo.class.getClassLoader());
        if(attachmentInfos != null) {
            for(Parcelable item : attachmentInfos) {
                items.add((AttachmentInfo) item);
            }
        }
    }
}
