/*
 * Wraps a search bar into a small text API: a search icon, a text input and a clear button,
 * inflated from a layout into this RelativeLayout. Every constructor calls initViews. initViews
 * inflates the layout, looks up the child views and attaches click, editor-action, focus and
 * text-change listeners, each built around this view. applyTheme and the text methods depend on
 * those view fields having been set. A TextSelectionListener can also be stored here for other
 * code to use.
 */
package com.syvafen.mail.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syvafen.mail.R;

import app.theme.ThemeManager;

public class SearchEditText extends RelativeLayout{
	
	private Context context;
	private ThemeManager theme;
	
	private View searchBar;
	private ImageView searchIcon;
	EditText searchInput;
	ImageView clearButton;
	TextSelectionListener listener;
	
	public SearchEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context is stored before initViews runs because inflation uses it.
		this.context = context;
		initViews();
	}
	
	public SearchEditText(Context context) {
		super(context);
		this.context = context;
		initViews();
	}
	
	public SearchEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}
	
	/**
	 * Drawables and colors come from the shared ThemeManager instance. The themeId argument is not
	 * read.
	 */
	public void applyTheme(int themeId){
		searchBar.setBackgroundDrawable(theme.getDrawable(R.drawable.attachment_search_bg_theme_l));
		searchIcon.setImageDrawable(theme.getDrawable(R.drawable.ic_search_theme_l));
		clearButton.setImageDrawable(theme.getDrawable(R.drawable.btn_clear_theme_l));
		searchInput.setTextColor(theme.getColor(R.color.input_text_color_theme_l));
		searchInput.setHintTextColor(theme.getColor(R.color.input_hint_text_color_theme_l));
		
	}
	
	public void setListener(TextSelectionListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Skips setText on an already empty box, so no text-change event is raised when nothing would
	 * change.
	 */
	public void clearText(){
		if(!TextUtils.isEmpty(getText())) {
			searchInput.setText("");
		}
	}
	
	public void setText(String text) {
		searchInput.setText(text);
	}
	
	/**
	 * Converts the Editable contents to a String, giving an empty string when nothing is typed.
	 */
	public String getText() {
		return searchInput.getText().toString();
	}
	
	private void initViews(){
		theme = ThemeManager.getInstance();
		// Using this as the root attaches the inflated views as children of this view, so the
		// lookups below can find them.
		LayoutInflater.from(context).inflate(R.layout.search_edit_text, this);
		searchBar = findViewById(R.id.searchbar);
		// The inner views are looked up inside the search bar rather than the whole view.
		searchIcon = (ImageView) searchBar.findViewById(R.id.search_icon);
		searchInput = (EditText) searchBar.findViewById(R.id.search_input);
		clearButton = (ImageView) searchBar.findViewById(R.id.clear_search_btn);
		
		clearButton.setOnClickListener(new ClearTextClickListener(this));
		searchInput.setOnEditorActionListener(new SearchEditorActionListener(this));
		
		searchInput.setOnFocusChangeListener(new SearchFocusListener(this));
		searchInput.addTextChangedListener(new SearchTextWatcher(this));
	}
}
