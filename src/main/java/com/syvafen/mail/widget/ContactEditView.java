/*
 * Lays out e-mail recipients as a wrapping row of chip TextViews followed by a single-line
 * EditText. The EditText is always child 0, and chips are children 1..n. Three parallel lists
 * (names, emails, extras) hold one entry per chip at index child-1. Typing a comma or semicolon in
 * the edit box turns the text before it into a chip via the text watcher. Backspace on an empty
 * box, or on a focused chip, removes a chip and reports it to the AddressEditListener. onMeasure
 * computes one Rect per child into itemRects, with the edit box at index 0, and onLayout places
 * each child by its Rect.
 */
package com.syvafen.mail.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import app.mail.model.MailAddress;
import com.syvafen.mail.util.MailUiHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 邮箱地址编辑组件
 * 
 * 
 */
public class ContactEditView extends ViewGroup {

	/**
	 * editView的默认left padding ：10dp
	 * */
	public static final int DEFAULT_MARGIN_LEFT = (int) (MailUiHelper.screenDensity * 10);
	/**
	 * editView的默认top padding ：10dp
	 * */
	public static final int DEFAULT_MARGIN_TOP = (int) (MailUiHelper.screenDensity * 10);
	/**
	 * editView的默认right padding ：10dp
	 * */
	public static final int DEFAULT_MARGIN_RIGHT = (int) (MailUiHelper.screenDensity * 10);
	/**
	 * editView的默认bottom padding ：10dp
	 * */
	public static final int DEFAULT_MARGIN_BOTTOM = (int) (MailUiHelper.screenDensity * 10);
	/**
	 * editText的默认宽度：90dp，也是最小宽度
	 * */
	public static final int DEFAULT_MIN_EDIT_WIDTH = (int) (MailUiHelper.screenDensity * 90);
	/**
	 * 联系人之间的水平空间：10dp
	 * */
	public static final int DEFAULT_HORIZONTAL_SPACING = (int) (MailUiHelper.screenDensity * 10);
	/**
	 * 联系人之间的垂直空间：10dp
	 * */
	public static final int DEFAULT_VERTICAL_SPACING = (int) (MailUiHelper.screenDensity * 10);

	/**
	 * emailaddress分割符，逗号、分号等英文、中文格式
	 * */
	static final HashSet<Character> SEPARATORS = new HashSet<Character>();

	static {
		// Both the ASCII and the full-width forms of comma and semicolon end an address, so input
		// from either keyboard layout is split the same way.
		SEPARATORS.add(',');
		SEPARATORS.add('，');
		SEPARATORS.add(';');
		SEPARATORS.add('；');
	}

	/**
	 * editText左侧空间
	 * */
	private int marginLeft = DEFAULT_MARGIN_LEFT;
	/**
	 * editText顶部空间
	 * */
	private int marginTop = DEFAULT_MARGIN_TOP;
	/**
	 * editText右侧空间
	 * */
	private int marginRight = DEFAULT_MARGIN_RIGHT;
	/**
	 * editText底部空间
	 * */
	private int marginBottom = DEFAULT_MARGIN_BOTTOM;
	/**
	 * 联系人之间的水平间隔
	 * */
	private int horizontalSpacing = DEFAULT_HORIZONTAL_SPACING;
	/**
	 * 联系人之间的垂直间隔
	 * */
	private int verticalSpacing = DEFAULT_VERTICAL_SPACING;

	/**
	 * emailaddress对应的名称
	 * */
	private List<String> addressNames = new ArrayList<String>();
	/**
	 * email地址
	 * */
	private List<String> addressEmails = new ArrayList<String>();
	/**
	 * 备注
	 * */
	private List<Object> addressExtras = new ArrayList<Object>();

	/**
	 * 联系人之间的口字形位置
	 * */
	private List<Rect> itemRects = new ArrayList<Rect>();

	/**
	 * These style values stay at zero or null until setAddressStyle is called;
	 * getNewAddressTextView treats zero colour, null background and zero size as "keep the
	 * TextView default".
	 */
	private int addressTextColor;
	private Drawable addressBackground;
	private float addressTextSize;
	private int addressPaddingLeft;
	private int addressPaddingTop;
	private int addressPaddingRight;
	private int addressPaddingBottom;

	private AddressFocusListener addressFocusListener;
	private AddressKeyListener addressKeyListener;
	private AddressTouchListener addressTouchListener;
	private EditFocusListener editFocusListener;
	/**
	 * An invisible chip holding a single space, never added as a child; onMeasure measures it only
	 * to give the edit box the same height as a real chip, and it is null until setAddressStyle
	 * runs.
	 */
	private TextView spacerView;

	/**
	 * 当焦点在某个项上面，记录当前项
	 * */
	View focusedView;

	/**
	 * editText默认最小宽度
	 * */
	private int minEditWidth = DEFAULT_MIN_EDIT_WIDTH;

	{
		// One instance of each listener is shared by every chip, so per-chip state such as
		// AddressKeyListener.lastKeyDownView is shared across chips too.
		addressFocusListener = new AddressFocusListener(this);
		addressKeyListener = new AddressKeyListener(this);
		addressTouchListener = new AddressTouchListener(this);
		editFocusListener = new EditFocusListener(this);
	}

	public ContactEditView(Context context) {
		super(context);
		initViews(context);
	}

	public ContactEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public ContactEditView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	/**
	 * All three constructors call this, so the edit box is created before any chip can be added
	 * and stays at child index 0, which every index-1 calculation in this class relies on.
	 */
	private void initViews(Context context) {
		this.setFocusableInTouchMode(true);
		EditText editText = new EditText(context);
		editText.setPadding(0, 0, 0, 0);
		editText.setSingleLine();
		editText.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		editText.setIncludeFontPadding(true);
		editText.addTextChangedListener(new EditTextWatcher(this));
		editText.setOnKeyListener(new EditKeyListener(this));
		editText.setOnFocusChangeListener(editFocusListener);
		this.addView(editText);
	}

	/**
	 * 设置布局间隔
	 * */
	public void setLayoutSpacing(int marginLeft, int marginTop,
			int marginRight, int marginBottom, int horizontalSpacing,
			int verticalSpacing) {
		// Layout is requested only when at least one value differs, so repeated calls with the
		// same spacing cause no extra measure pass.
		boolean needRequestLayout = this.marginLeft != marginLeft
				|| this.marginTop != marginTop
				|| this.marginRight != marginRight
				|| this.marginBottom != marginBottom
				|| this.horizontalSpacing != horizontalSpacing
				|| this.verticalSpacing != verticalSpacing;
		if (needRequestLayout) {
			this.marginLeft = marginLeft;
			this.marginTop = marginTop;
			this.marginRight = marginRight;
			this.marginBottom = marginBottom;
			this.horizontalSpacing = horizontalSpacing;
			this.verticalSpacing = verticalSpacing;
			this.requestLayout();
		}
	}

	/**
	 * 设置emailaddress样式
	 * */
	public void setAddressStyle(int textColor, Drawable background,
			float textSize, int paddingLeft, int paddingTop, int paddingRight,
			int paddingBottom) {
		this.addressTextColor = textColor;
		this.addressBackground = background;
		this.addressTextSize = textSize;
		this.addressPaddingLeft = paddingLeft;
		this.addressPaddingTop = paddingTop;
		this.addressPaddingRight = paddingRight;
		this.addressPaddingBottom = paddingBottom;
		// The loop starts at 1 to skip the edit box. Each chip gets its own drawable from the
		// constant state, so pressed or selected state on one chip does not show on the others.
		int count = this.getChildCount();
		for (int i = 1; i < count; i++) {
			TextView textView = (TextView) this.getChildAt(i);
			textView.setTextColor(textColor);
			textView.setBackgroundDrawable(background.getConstantState()
					.newDrawable(getResources()));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			textView.setPadding(paddingLeft, paddingTop, paddingRight,
					paddingBottom);
		}
		// Rebuilt on every call so the spacer picks up the new text size and padding that
		// onMeasure copies into the edit box height.
		spacerView = getNewAddressTextView();
		spacerView.setText(" ");
	}

	/**
	 * 设置输入框样式
	 * */
	public void setEditTextStyle(int textColor, Drawable background,
			float textSize, int minWidth, int paddingLeft, int paddingTop,
			int paddingRight, int paddingBottom) {
		// minEditWidth is only read in onMeasure, and nothing here requests a layout, so the new
		// minimum applies on the next measure pass.
		EditText editText = (EditText) getChildAt(0);
		editText.setTextColor(textColor);
		editText.setBackgroundDrawable(background);
		editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		editText.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		this.minEditWidth = minWidth;
	}

	/**
	 * 设置添加清除监听器
	 * */
	public void setOnAddressStateChangedListener(
			AddressEditListener addressStateListener) {
		this.addressStateListener = addressStateListener;
	}

	/**
	 * 添加一个联系人
	 * 
	 * @param name
	 *            对方名字
	 * @param beforeAt
	 *            对方邮箱地址@前面部分
	 * @param afterAt
	 *            对方邮箱地址@后面部分
	 * @param extra
	 *            备注
	 * */
	public void addAddress(String name, String beforeAt, String afterAt,
			String extra) {
		if (!TextUtils.isEmpty(beforeAt) && !TextUtils.isEmpty(afterAt)) {
			String emailAddress = beforeAt + "@" + afterAt;
			String desplayText = TextUtils.isEmpty(name) ? emailAddress : name;
			// The three lists grow together and the chip is appended last, so list index i always
			// matches child index i+1.
			addressNames.add(name);
			addressEmails.add(emailAddress);
			addressExtras.add(extra);
			TextView textView = getNewAddressTextView();
			textView.setText(desplayText);
			this.addView(textView);
			// Focus goes back to the edit box so typing can continue after a chip is created.
			getChildAt(0).requestFocus();
		}
	}

	/**
	 * 获取所有的收件人地址
	 * 
	 * 
	 * @return ArrayList<MailAddress>对应的名字 对应的邮箱地址@前面部分 对应的邮箱地址@后面部分
	 * */
	public ArrayList<MailAddress> getAddedMailAddresses() {
		// Only entries that contain an '@' are returned, split into the part before and after it;
		// the name may be null for addresses typed without a "<...>" part.
		ArrayList<MailAddress> mailAddresses = new ArrayList<MailAddress>();
		int size = addressNames.size();
		for (int i = 0; i < size; i++) {
			String nameString = addressNames.get(i);
			String addressEmailString = addressEmails.get(i);
			if (addressEmailString.indexOf('@') >= 0) {
				String[] strings = addressEmailString.split("@");
				mailAddresses.add(new MailAddress(nameString, strings[0],
						strings[1]));
			}
		}
		return mailAddresses;
	}

	/**
	 * 获取编辑组件中文本框的文本
	 * 
	 * @return 编辑框文本
	 * */
	public String getLeftStringInEditText() {
		// Returns the text still in the edit box that has not yet become a chip.
		EditText editText = (EditText) getChildAt(0);
		return editText.getText().toString();
	}

	/**
	 * 设置編輯組件中text框的内容
	 * 
	 * @param text
	 *            要显示的内容
	 * */
	public void setTextToEditText(String text) {
		if (text == null) {
			text = "";
		}
		EditText editText = (EditText) getChildAt(0);
		editText.setText(text);
		// Moves the caret to the end of the new text; null is turned into an empty string first,
		// so the caret goes to 0.
		editText.setSelection(text.length());
	}

	public void clearEditText() {
		((EditText) getChildAt(0)).getEditableText().clear();
	}

	private TextView getNewAddressTextView() {
		TextView textView = new EmailAddressTextView(getContext());
		if (addressTextColor != 0) {
			textView.setTextColor(addressTextColor);
		}
		if (addressBackground != null) {
			textView.setBackgroundDrawable(addressBackground.getConstantState()
					.newDrawable(getResources()));
		}
		if (addressTextSize != 0) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, addressTextSize);
		}
		textView.setPadding(addressPaddingLeft, addressPaddingTop,
				addressPaddingRight, addressPaddingBottom);
		textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		// Chips can take focus in touch mode so that the focus, key and touch listeners below can
		// select a chip and let backspace delete it.
		textView.setFocusableInTouchMode(true);
		textView.setGravity(Gravity.CENTER);
		textView.setEllipsize(TextUtils.TruncateAt.END);
		textView.setClickable(true);
		// specific key, touch and focus listener
		textView.setOnFocusChangeListener(addressFocusListener);
		textView.setOnKeyListener(addressKeyListener);
		textView.setOnTouchListener(addressTouchListener);
		textView.setSingleLine();
		return textView;
	}

	/**
	 * Index 0 (the edit box) and out-of-range indexes are ignored. The list entries are removed at
	 * index-1, the view is removed, and the listener is notified last with the removed values.
	 */
	private void removeAddressAt(int index) {
		if (index >= 1 && index < this.getChildCount()) {
			// 第0个子控件为输入框，联系人列表下标需减1
			String removedName = addressNames.remove(index - 1);
			String removedEmail = addressEmails.remove(index - 1);
			Object removedObj = addressExtras.remove(index - 1);
			this.removeViewAt(index);
			this.notifyAddressRemoved(removedName, removedEmail, removedObj);
		}
	}

	public void removeAddress(Object obj) {
		// The chip is found by equals() on the extra value, and the first match wins. A value not
		// present gives indexOf -1, so the call becomes removeAddressAt(0), which does nothing.
		this.removeAddressAt(addressExtras.indexOf(obj) + 1);
	}

	final void removeLastAddress() {
		int count = this.getChildCount();
		// With only the edit box left (count 1) there is no chip to remove.
		if (count > 1) {
			this.removeAddressAt(count - 1);
		}
	}

	/** 通知emailaddress刪除事件 */
	private void notifyAddressRemoved(String name, String email, Object obj) {
		// The stored address is split on '@' so the listener receives name, local part, domain and
		// extra separately, in the same shape that addAddress took them.
		if (addressStateListener != null) {
			String[] split = email.split("@");
			addressStateListener
					.onAddressRemoved(name, split[0], split[1], obj);
		}
	}

	/** 通知编辑组件文本被改变的事件 */
	private void notifyTextChanged(String text) {
		if (addressStateListener != null) {
			// Every text change in the edit box, including those caused by setText, is forwarded
			// so the listener can search on the current input.
			addressStateListener.onSearch(text);
		}
	}

	/**
	 * 测量容器子控件的宽高
	 * */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Works in three passes: place the chips row by row, then place the edit box after the
		// last chip or on a new row, then fix the container height. Every Rect is stored in
		// itemRects for onLayout.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int row = this.marginTop;
		int currentX = this.marginLeft;
		itemRects.clear();
		int itemHeight = 0;
		int childCount = this.getChildCount();
		// This is the usable row width (width minus both margins), used as the AT_MOST limit so a
		// single chip never exceeds a row; longer text is cut by the chip's end ellipsis.
		int layoutRight = width - this.marginLeft - marginRight;
		for (int i = 1; i < childCount; i++) {
			View view = this.getChildAt(i);
			view.measure(MeasureSpec.makeMeasureSpec(layoutRight,
					MeasureSpec.AT_MOST),
			/* heightMeasureSpec */MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED));// 让textview自己决定高度
			int measuredWidth = view.getMeasuredWidth();
			int measuredHeight = view.getMeasuredHeight();
			// Example with width 400, margins 10, spacing 10 and chips 150 wide: the first chip
			// goes at x=10 and the next at x=170, because 150 <= 400-170-10. After that currentX
			// is 330, and the third chip fails 150 <= 60, so it starts a new row at x=10.
			if (measuredWidth <= width - currentX - marginRight) {
				itemHeight = Math.max(itemHeight, measuredHeight);
				// line doesn't change, currentX increases
			} else {
				currentX = this.marginLeft;
				// The new row begins below the tallest item of the previous row plus
				// verticalSpacing.
				row += itemHeight + verticalSpacing;
				// use measureHeight as current hight
				itemHeight = measuredHeight;
			}
			Rect rect = new Rect(currentX, row, currentX + measuredWidth, row
					+ measuredHeight);
			itemRects.add(rect);
			currentX = rect.right + horizontalSpacing;
			row = rect.top;
		}

		View editView = getChildAt(0);
		int availableWidth = width - currentX - marginRight;
		Rect lastRect = new Rect();
		// Inserted at index 0 so that itemRects index i matches child index i in onLayout.
		itemRects.add(0, lastRect);
		// editView的高度与联系人项的高度一致
		int measureHeight = MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED);
		// Without a spacer the edit box picks its own height; with one, it is forced to exactly a
		// chip's height so text and chips line up.
		if (spacerView != null) {
			spacerView.measure(MeasureSpec.makeMeasureSpec(layoutRight,
					MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED));
			measureHeight = MeasureSpec.makeMeasureSpec(
					spacerView.getMeasuredHeight(), MeasureSpec.EXACTLY);
		}
		// editView和前面添加的item宽度不够放在一行，方法到下一行
		int measureWidth, measureHeight2;
		// If fewer than minEditWidth pixels remain after the last chip, the edit box moves to its
		// own row at full row width; otherwise it fills exactly the space left on the current row.
		if (minEditWidth > availableWidth) {
			// force the edit view to be on its own row
			currentX = this.marginLeft;
			row += itemHeight + verticalSpacing;
			editView.measure(MeasureSpec.makeMeasureSpec(layoutRight,
					MeasureSpec.EXACTLY), measureHeight);
			measureWidth = editView.getMeasuredWidth();
			measureHeight2 = editView.getMeasuredHeight();
			itemHeight = measureHeight2;
		} else {
			// EditView在一行，同意editView宽度layoutWidth
			editView.measure(
					MeasureSpec.makeMeasureSpec(availableWidth,
							MeasureSpec.EXACTLY), measureHeight);
			measureWidth = editView.getMeasuredWidth();

			measureHeight2 = editView.getMeasuredHeight();
			itemHeight = Math.max(itemHeight, measureHeight2);
		}
		lastRect.left = currentX;
		lastRect.top = row;
		lastRect.right = currentX + measureWidth;
		lastRect.bottom = row + measureHeight2;

		// The height is the top of the last row plus its tallest item plus the bottom margin. It
		// is passed as EXACTLY, so the parent's height constraint is replaced by the content
		// height.
		int cotainerMeasureHeight = row + itemHeight + marginBottom;

		heightMeasureSpec = MeasureSpec.makeMeasureSpec(cotainerMeasureHeight,
				MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * 重置子控件的位置和尺寸
	 * */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Relies on itemRects having been filled for the same children by the preceding onMeasure;
		// each child is placed exactly at its stored Rect.
		int childCount = this.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = this.getChildAt(i);
			Rect rect = itemRects.get(i);
			view.layout(rect.left, rect.top, rect.right, rect.bottom);
		}
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		// The container itself only forwards focus: to the chip focused last if it is still a
		// child, otherwise to the edit box. A removed chip is cleared from focusedView here.
		if (gainFocus) {
			if (focusedView != null) {
				if (this.indexOfChild(focusedView) < 0) {
					focusedView = null;
					getChildAt(0).requestFocus();
				} else {
					focusedView.requestFocus();
				}
			} else {
				getChildAt(0).requestFocus();
			}
		}
	}

	private boolean showSoftInput(View currentView) {
		InputMethodManager manager = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Returns the InputMethodManager result; callers ignore it.
		return manager.showSoftInput(currentView, 0);
	}

	/** 添加、清空联系人事件监听器 */
	AddressEditListener addressStateListener;

	
	/**
	 * email地址在联系人编辑框界面鼠标点击出发事件
	 */
	private class AddressTouchListener implements OnTouchListener {

		private ContactEditView contactEditLayout;

		public AddressTouchListener(ContactEditView contactEditLayout) {
			this.contactEditLayout = contactEditLayout;
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			boolean handled = false;
			// Only ACTION_DOWN is consumed: the chip is focused if needed and the keyboard is
			// shown. The view then keeps receiving the rest of the gesture, and later actions
			// return false.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// 因为focus时候点击才有一些操作，所以第一次点击不会进入if获取焦点，页面已经一来的时候就不会出现焦点
				if (!view.hasFocus()) {
					// 点击的View没有焦点时请求焦点
					view.requestFocus();
				}
				showSoftInput(view);
				handled = true;
			}

			return handled;
		}
	}
	
	/**
	 * 联系人焦点改变事件
	 * */
	private class AddressFocusListener implements OnFocusChangeListener {

		private ContactEditView contactEditLayout;

		public AddressFocusListener(ContactEditView contactEditLayout) {
			this.contactEditLayout = contactEditLayout;
		}

		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			// Exactly one chip ends up selected, and it is remembered in focusedView so that a
			// later container focus can return to it.
			if (hasFocus) {
				for (int i = 1; i < contactEditLayout.getChildCount(); i++) {
					View child = contactEditLayout.getChildAt(i);
					child.setSelected(false);
				}
				// 记录当前获取焦点的View
				contactEditLayout.focusedView = view;
				view.setSelected(true);
				showSoftInput(view);
			}
		}
	}

	/**
	 * 编辑框焦点改变事件
	 * */
	private class EditFocusListener implements OnFocusChangeListener {

		public EditFocusListener(ContactEditView contactEditLayout) {
		}

		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			// Focusing the edit box clears the selection of every chip, so no chip stays
			// highlighted while typing.
			if (hasFocus) {
				for (int i = 1; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.setSelected(false);
				}
				showSoftInput(view);
			}
		}
	}

	/**
	 * 编辑框中键盘敲击事件处理 （隐藏键盘也会触发 响应KeyEvent.KEYCODE_DEL）
	 */
	private class EditKeyListener implements View.OnKeyListener {
		private ContactEditView contactEditLayout;

		public EditKeyListener(ContactEditView contactEditLayout) {
			this.contactEditLayout = contactEditLayout;
		}

		@Override
		public boolean onKey(View view, int keyCode, KeyEvent event) {
			boolean handled = false;
			// Only a backspace press on an empty box deletes, and it deletes the last chip.
			// focusedView is cleared first so focus settles on the edit box, not on a removed or
			// earlier chip.
			if (keyCode == KeyEvent.KEYCODE_DEL
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				EditText editText = (EditText) view;
				String text = editText.getText().toString();
				if (text.length() == 0) {
					contactEditLayout.focusedView = null;
					contactEditLayout.removeLastAddress();
					getChildAt(0).requestFocus();
					handled = true;
				}
			}
			return handled;
		}
	}

	/**
	 * 编辑器内容改变事件 输入分割符之后，自动加入到联系人列表中
	 * */
	private class EditTextWatcher implements TextWatcher {

		private ContactEditView contactEditLayout;

		public EditTextWatcher(ContactEditView contactEditLayout) {
			this.contactEditLayout = contactEditLayout;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			notifyTextChanged(s.toString());
			// Only the newly inserted characters [start, start+count) are scanned. Handling stops
			// at the first separator, because addEditText replaces the text, and that setText runs
			// this method again on the remainder.
			for (int i = start; i < start + count; i++) {
				if (SEPARATORS.contains(s.charAt(i))) {

					addEditText(i);
					break;
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		/**
		 * 添加一个聯繫人到列表
		 * 
		 * @param index
		 *            添加位置的坐标
		 * */
		private void addEditText(int index) {
			// Since the character at index is itself a separator, this returns index. A separator
			// at position 0 gives 0 and is ignored, so typing "," into an empty box adds no chip.
			int nextSeparator = nearlestIndexOfSeparators(index);
			if (nextSeparator > 0) {
				EditText editText = (EditText) contactEditLayout.getChildAt(0);
				String text = editText.getText().toString();
				String subString = text.substring(0, nextSeparator);
				String[] split = subString.split("@");
				String name = null;
				String beforeAt = null;
				String afterAt = null;
				int separator = split[0].indexOf('<');
				if (separator > 0) {
					int endIndex = split[0].indexOf('>');
					if (endIndex > separator) {
						name = split[0].substring(0, separator);
						beforeAt = split[0].substring(separator + 1, endIndex);
					} else {
						beforeAt = split[0];
					}
				} else {
					beforeAt = split[0];
				}
				// Input with no '@' leaves afterAt null, so addAddress adds nothing, yet the text
				// up to the separator is still removed from the box below.
				afterAt = split.length > 1 ? split[1] : null;
				contactEditLayout.addAddress(name, beforeAt, afterAt, null);
				editText.setText(text.substring(nextSeparator + 1));
			}
		}

		/**
		 * 获取距离输入位置向后最近的分割符位置
		 * */
		private int nearlestIndexOfSeparators(int start) {
			EditText editText = (EditText) contactEditLayout.getChildAt(0);
			String text = editText.getText().toString();
			int count = text.length();
			// Scans forward from start and returns the first separator position, or -1 if none
			// follows.
			for (int i = start; i < count; i++) {
				if (SEPARATORS.contains(text.charAt(i))) {
					return i;
				}
			}
			return -1;
		}
	}

	/**
	 * 联系人项的按键事件
	 */
	private class AddressKeyListener implements View.OnKeyListener {

		private ContactEditView contactEditLayout;
		private View lastKeyDownView;

		public AddressKeyListener(ContactEditView contactEditLayout) {
			this.contactEditLayout = contactEditLayout;
		}

		@Override
		public boolean onKey(View view, int keyCode, KeyEvent event) {
			boolean handled = false;
			// On press the chip is deleted at once. Its left neighbour is saved first; for the
			// first chip this is child 0, the edit box.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					view.requestFocus();
					// 按下退格键之前记录左侧的view以获取焦点
					int index = contactEditLayout.indexOfChild(view) - 1;
					lastKeyDownView = contactEditLayout.getChildAt(index);
					contactEditLayout.removeAddressAt(contactEditLayout
							.indexOfChild(view));
					handled = true;
				}
			} else {
				// Any non-down DEL event after a deletion moves focus to the saved neighbour and
				// clears it, so focus follows the deletion only once.
				if (keyCode == KeyEvent.KEYCODE_DEL && lastKeyDownView != null) {
					// 把增删操作放在抬起退格键的时候进行，gt-18100有这个问题，‘忙’——‘莽’而且莽前面加了@
					lastKeyDownView.requestFocus();
					handled = true;
					lastKeyDownView = null;
				}
			}

			return handled;
		}
	}

}
