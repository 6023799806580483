/*
 * Compose-screen editor for a message subject and body, built by inflating msg_content_editor into
 * this FrameLayout. initViews caches the subject area, the divider, the two
 * CustomizedEditText4MsgCompose editors and their buttons with click delegate views, and attaches
 * listeners that each receive this instance. setMode switches between EXPLICIT_SUBJECT_MODE, where
 * the subject row is visible, and AUTO_SUBJECT_MODE, where it is GONE and the content button
 * shows. The stored editMode then controls whether setSubject writes anything and which editor the
 * cursor queries read. focusedView, read when this container gains focus and by both cursor
 * queries, picks between the two editors.
 */
package com.syvafen.mail.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.theme.ThemeManager;

import com.syvafen.mail.R;

/**
 * 添加邮件时正文输入框
 */
public class MessageContentEditor extends FrameLayout {

	public MessageContentEditor(Context context) {
		super(context);
		initViews();
	}

	public MessageContentEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public MessageContentEditor(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with a null root drops the root's XML layout params, so explicit MATCH_PARENT
		// by WRAP_CONTENT params are set before the view is added.
		View rootView = inflater.inflate(R.layout.msg_content_editor, null, false);
		rootView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		addView(rootView);
		
		//first, find required views
		subjectArea = rootView.findViewById(R.id.msg_content_editor_subject_area);
		subjectEditor = (CustomizedEditText4MsgCompose)rootView.findViewById(R.id.msg_content_editor_subject_editor);
		subjectButton = (ImageView)(rootView.findViewById(R.id.msg_content_editor_subject_btn));
		subjectButtonDelegate = rootView.findViewById(R.id.msg_content_editor_subject_btn_click_delegator);
		subjectDivider = rootView.findViewById(R.id.msg_content_editor_divider);
		contentEditor = (CustomizedEditText4MsgCompose)rootView.findViewById(R.id.msg_content_editor_content_editor);
		contentButton = (ImageView)(rootView.findViewById(R.id.msg_content_editor_content_btn));
		contentButtonDelegate = rootView.findViewById(R.id.msg_content_editor_content_btn_click_delegator);
		
		//then, set the corresponding listeners
		subjectEditor.addTextChangedListener(new SubjectTextWatcher(this));
		subjectEditor.setOnFocusChangeListener(new EditorFocusTracker(this));
		subjectEditor.setOnKeyListener(new EnterKeyListener(this));
		contentEditor.addTextChangedListener(new EditorSubjectWatcher(this));
		contentEditor.setOnFocusChangeListener(new EditorFocusTracker(this));
		subjectButtonDelegate.setOnClickListener(new AutoSubjectClickListener(this));
		contentButtonDelegate.setOnClickListener(new ExplicitSubjectClickListener(this));
		// This lets the container itself take focus on touch, and onFocusChanged then passes that
		// focus on to one of the editors.
		setFocusableInTouchMode(true);
	}
	
	//listener notified when the enter key is pressed in the subject editor
	OnDeleteListener subjectEnterListener;
	
	/**
	 * Package-visible and never assigned in this class, so it is null until other code sets it;
	 * null, or a view that is not shown, makes focus and the cursor queries fall back to the
	 * content editor.
	 */
	View focusedView;
	
	//UI components
	private View subjectArea;
	private View subjectDivider;
	/**
	 * These two editors are package-visible, so other classes in the package can reach them
	 * directly.
	 */
	CustomizedEditText4MsgCompose subjectEditor;
	CustomizedEditText4MsgCompose contentEditor;
	private ImageView subjectButton;
	private ImageView contentButton;
	private View subjectButtonDelegate;
	private View contentButtonDelegate;
	
	@Override
	protected void onFocusChanged(final boolean gainFocus, final int direction,
			final Rect previouslyFocusedRect) {
		// Only gaining focus is handled, and focus moves on to a child editor. In auto mode the
		// subject area is GONE, so subjectEditor is not shown and focus goes to the content
		// editor.
		if (gainFocus) {
			if (focusedView != null && focusedView.isShown()) {
				focusedView.requestFocus();
			} else {
				contentEditor.requestFocus();
			}
		}
	}
	
	public void setSubject(String text) {
		// In auto mode the call does nothing, so a subject passed in then is dropped rather than
		// stored for later.
		if(!SubjectMode.AUTO_SUBJECT_MODE.equals(editMode)) {
			if(text == null) {
				text = "";
			}
			subjectEditor.setText4Emoj(text);
			// The cursor is placed after the last character; null was turned into "" first, so the
			// length is 0 rather than failing.
			subjectEditor.setSelection(text.length());
		}
	}
	
	public void setContentText(String text, boolean moveToBegin) {
		//update the content editor text
		if(text == null) {
			text = "";
		}
		contentEditor.setText4Emoj(text);
		// moveToBegin puts the cursor at index 0; otherwise the cursor goes to the end of the new
		// text.
		if(moveToBegin) {
			contentEditor.setSelection(0);
		} else {
			contentEditor.setSelection(text.length());
		}
	}
	
	public String getSubject() {
		return subjectEditor.getText().toString();
	}
	
	public String getContent() {
		return contentEditor.getText().toString();
	}

	/**
	 * Starts as explicit mode, but the constructor does not call setMode, so the views keep their
	 * inflated state until setMode runs.
	 */
	SubjectMode editMode = SubjectMode.EXPLICIT_SUBJECT_MODE;
	
	public SubjectMode getCurEditMode() {
		return editMode;
	}

	public void setOnEnterPressedInSubjectListener(
			OnDeleteListener subjectEnterListener) {
		this.subjectEnterListener = subjectEnterListener;
	}
	
	/**
	 * Returns the top of the cursor's line in this view's coordinates. The subject editor is used
	 * only in explicit mode while it is focusedView; every other case reads the content editor.
	 */
	public int getCurCursorVerticalPosition() {
		//figure out the position
		CustomizedEditText4MsgCompose curFocusedEditor = null;
		if(SubjectMode.EXPLICIT_SUBJECT_MODE.equals(editMode)) {
			if(focusedView == subjectEditor) {
				curFocusedEditor = subjectEditor;
			} else {
				//it's possible that lost focus at this time, just use the default value
				curFocusedEditor = contentEditor;
			}
		} else {
			//the content editor is in focus
			curFocusedEditor = contentEditor;
		}
		
		// The editor's top is relative to its parent, so each ancestor's top is added until this
		// view is reached. For example, cursor line top 20, editor top 40, and an inflated root at
		// 100 give 160.
		int position = curFocusedEditor.getTop() + curFocusedEditor.getCursorLineRect().top;
		for (ViewParent parent = curFocusedEditor.getParent(); 
				parent != null && parent != this && parent instanceof View; parent = parent.getParent()) {
			position += ((View)parent).getTop();
		}
		
		return position;
	}
	
	/**
	 * Chooses the editor the same way as the vertical-position query and returns the cursor line's
	 * height as bottom minus top; it returns 0 only if editMode matches neither mode.
	 */
	public int getCurCursorLineHeight() {
		//figure out the focused edit text, used to get the cursor line rect
		int position = 0;
		if(SubjectMode.EXPLICIT_SUBJECT_MODE.equals(editMode)) {
			if(focusedView == subjectEditor) {
				position = subjectEditor.getCursorLineRect().bottom - subjectEditor.getCursorLineRect().top;
			} else {
				position = contentEditor.getCursorLineRect().bottom - contentEditor.getCursorLineRect().top;
			}
		} else if(SubjectMode.AUTO_SUBJECT_MODE.equals(editMode)) {
			position = contentEditor.getCursorLineRect().bottom - contentEditor.getCursorLineRect().top;
		}
		
		return position;
	}
		
	/**
	 * 用来表示主题输入框和内容输入框的状态,当需要切换状态的时候,只需要调用下面这个函数
	 * @param mode
	 */
	public void setMode(SubjectMode mode) {
		// Null is treated as explicit mode.
		if(mode == null) {
			mode = SubjectMode.EXPLICIT_SUBJECT_MODE;
		}

		final int btnSize = getContext().getResources().getDimensionPixelOffset(R.dimen.msg_content_editor_btn_size);
		
		if(SubjectMode.EXPLICIT_SUBJECT_MODE.equals(mode)) {
			subjectArea.setVisibility(View.VISIBLE);
			this.setVisibility4SubjectBtn(View.VISIBLE);
			subjectDivider.setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE keeps the content button's space in the layout while it
			// is hidden.
			this.setVisibility4ContentBtn(View.INVISIBLE);
			subjectEditor.setHint(R.string.msg_content_editor_subject_hint);
			contentEditor.setHint("");
			int margin = getContext().getResources().getDimensionPixelOffset(R.dimen.msg_content_editor_mutal_margin);
			contentEditor.setPadding(0, margin, 0, 0);
			//compute and update the vertical padding of the subject button according to the subject text size
			int vertialMargin = (int)((subjectEditor.getTextSize() - btnSize) / 2.0F);
			// The right padding is kept, and the left and bottom are set to 0.
			subjectButtonDelegate.setPadding(0, vertialMargin, subjectButtonDelegate.getPaddingRight(), 0);
		} else if(SubjectMode.AUTO_SUBJECT_MODE.equals(mode)) {
			// Hiding the whole subject area hides the subject button with it, so its visibility is
			// not changed here.
			subjectArea.setVisibility(View.GONE);
			this.setVisibility4ContentBtn(View.VISIBLE);
			subjectDivider.setVisibility(View.GONE);
			contentEditor.setHint(R.string.msg_content_editor_content_hint_indeterminate);
			contentEditor.setPadding(0, 0, 0, 0);
			//compute and update the vertical padding of the content button according to the content text size
			int vertialMargin = (int)((contentEditor.getTextSize() - btnSize) / 2.0F);
			contentButtonDelegate.setPadding(0, vertialMargin, contentButtonDelegate.getPaddingRight(), 0);
		}
		
		// The mode is recorded after the views change, so setSubject and the cursor queries follow
		// the new state from now on.
		editMode = mode;
	}
	
	/**
	 * 根据当前主题设置界面。
	 */
	public void applyTheme() {
		// Every drawable and colour comes from the ThemeManager singleton, and the container and
		// both editors share one background colour. The fields must already be set by initViews,
		// and the method can be called again whenever the theme changes.
		ThemeManager manager = ThemeManager.getInstance();
		subjectButton.setImageDrawable(manager.getDrawable(R.drawable.msg_content_editor_subject_hide_btn_theme_l));
		contentButton.setImageDrawable(manager.getDrawable(R.drawable.msg_content_editor_subject_show_btn_theme_l));
		setBackgroundColor(manager.getColor(R.color.listitem_msg_compose_edit_area_bg_theme_l));
		subjectEditor.setBackgroundColor(manager.getColor(R.color.listitem_msg_compose_edit_area_bg_theme_l));
		contentEditor.setBackgroundColor(manager.getColor(R.color.listitem_msg_compose_edit_area_bg_theme_l));
		subjectDivider.setBackgroundColor(manager.getColor(R.color.listitem_msg_compose_address_area_divider_color_theme_l));
		final int hintTextColor =  manager.getColor(R.color.listitem_msg_compose_edit_hint_text_color_theme_l);
		subjectEditor.setHintTextColor(hintTextColor);
		contentEditor.setHintTextColor(hintTextColor);
		subjectEditor.setTextColor(manager.getColor(R.color.listitem_msg_compose_edit_subject_color_theme_l));
		contentEditor.setTextColor(manager.getColor(R.color.listitem_msg_compose_edit_content_color_theme_l));
	}
	
	/**
	 * The click listener is on the delegate view, so the icon and its delegate are toggled
	 * together; hiding only the icon would leave an invisible tap target.
	 */
	final void setVisibility4SubjectBtn(final int visibility) {
		subjectButton.setVisibility(visibility);
		subjectButtonDelegate.setVisibility(visibility);
	}
	
	final void setVisibility4ContentBtn(final int visibility) {
		contentButton.setVisibility(visibility);
		contentButtonDelegate.setVisibility(visibility);
	}
}
