package app.mail.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * AddressEntry的实体对象的Parcelable.Creator
 * @see AddressEntry
 */
final class AddressEntryCreator implements Parcelable.Creator<AddressEntry> {
  
  /**
   * {@inheritDoc}
   * @see android.os.Parcelable.Creator#createFromParcel(Parcel)
   */
	@Override
	public AddressEntry createFromParcel(Parcel in) {
		// Delegates to the package-private Parcel constructor, which must read the fields in
		// writeToParcel's order.
		return readFromParcel(in);
	}

	/**
	 * {@inheritDoc}
	 * @see android.os.Parcelable.Creator#newArray(int)
	 */
	@Override
	public AddressEntry[] newArray(int size) {
		return createArray(size);
	}
	
	/**
	 * 从Parcel中读取内容创建一个AddressEntry对象
	 * @param in Parcel
	 * @return AddressEntry对象
	 */
	public AddressEntry readFromParcel(Parcel in) {
		return new AddressEntry(in);
	}
	
	/**
	 * 创建一个AddressEntry数组
	 * @param size 需要创建的AddressEntry数组的大小
	 * @return 所要创建的AddressEntry数组
	 */
	public AddressEntry[] createArray(int size) {
		// Every element of the new array starts as null.
		return new AddressEntry[size];
	}
}
