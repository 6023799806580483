package app.mail.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * MutableAccount的实体对象的Parcelable.Creator
 * @see MutableAccount
 */
final class MutableAccountCreator implements Parcelable.Creator<MutableAccount> {
  
  /**
   * {@inheritDoc}
   * @see android.os.Parcelable.Creator#createFromParcel(Parcel)
   */
	@Override
	public MutableAccount createFromParcel(Parcel in) {
		// Delegates to the package-private Parcel constructor, which reads the fields in the order
		// writeToParcel wrote them.
		return readFromParcel(in);
	}

	/**
	 * {@inheritDoc}
	 * @see android.os.Parcelable.Creator#newArray(int)
	 */
	@Override
	public MutableAccount[] newArray(int size) {
		return createArray(size);
	}
	
	/**
	 * 从Parcel中读取内容创建一个MutableAccount对象
	 * @param in Parcel
	 * @return MutableAccount对象
	 */
	public MutableAccount readFromParcel(Parcel in) {
		return new MutableAccount(in);
	}
	
	/**
	 * 创建一个MutableAccount数组
	 * @param size 需要创建的MutableAccount数组的大小
	 * @return 所要创建的MutableAccount数组
	 */
	public MutableAccount[] createArray(int size) {
		// Every element of the new array starts as null.
		return new MutableAccount[size];
	}
}
