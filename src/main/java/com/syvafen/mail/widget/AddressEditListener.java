package com.syvafen.mail.widget;

/**
 * 添加联系人和联系人编辑页面清空事件的监听器
 * */
public interface AddressEditListener {
	/**
	 * 添加事件
	 * 
	 * @param name
	 *            联系人名字
	 * @param beforeAt
	 *            联系人email@前面的部分
	 * @param afterAt
	 *            联系人email@后面的部分
	 * */
	void onAddressAdded(String name, String beforeAt, String afterAt);

	/**
	 * 刪除事件
	 * 
	 * @param name
	 *            联系人名字
	 * @param beforeAt
	 *            联系人email@前面的部分
	 * @param afterAt
	 *            联系人email@后面的部分
	 * @param obj
	 *            添加联系人时传入的备注
	 * */
	void onAddressRemoved(String name, String beforeAt, String afterAt,
			Object obj);

	/**
	 * 编辑框内容发生变化
	 * 
	 * @param s
	 *            文本框内容
	 * */
	void onSearch(String s);
}
