/*
 * Builds a themed confirmation dialog with a title and one, two or three buttons, chosen by
 * DialogMode when it is constructed. The constructor inflates the matching layout and colors the
 * title, buttons and dividers from ThemeManager. Requested indices get the highlight text color.
 * It attaches one click listener per button that carries that button's index. Callers then set the
 * title, button texts and a DialogButtonListener per index. A click reads buttonListeners at that
 * moment, calls the listener if one is set, and dismisses the dialog. Every text change
 * re-measures the title area so it never takes more than half the screen height.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.theme.ThemeManager;

import com.syvafen.mail.R;

import java.util.HashSet;
import java.util.Set;

public class ConfirmDialog extends Dialog
{
	private final ThemeManager theme = ThemeManager.getInstance();
	private final Set<Integer> highlightedButtons;//用于高亮显示的按钮索引的集合
	/**
	 * The view whose height fitContainerToScreen resets and caps.
	 */
	private View titleContainer;
	private TextView title;
	private Button[] buttons;
	/**
	 * Package-private so the per-mode click listener classes can read the slot when the click
	 * happens; a null slot means the click only dismisses.
	 */
	DialogButtonListener[] buttonListeners;
	private View[] separators;

	/**
	 * mode must not be null, because a switch on a null enum throws NullPointerException.
	 * Highlight indices beyond the button count are simply never checked: {2} with MODE_TWO_BUTTON
	 * highlights nothing.
	 */
	public ConfirmDialog(Context context, DialogMode mode, Set<Integer> highlightedButtons)
	{
		super(context, R.style.DialogNoTitleNoBackgroundTheme);
		if (highlightedButtons == null)
		{
			this.highlightedButtons = new HashSet<Integer>();//保证不为null，以后用时就无需判空了
		}
		else
		{
			// Copied, so later changes to the caller's set do not alter the colors.
			this.highlightedButtons = new HashSet<Integer>(highlightedButtons);
		}
		switch (mode)
		{
		case MODE_ONE_BUTTON : setupOneButton(); break;
		case MODE_TWO_BUTTON : setupTwoButtons(); break;
		case MODE_THREE_BUTTON : setupThreeButtons(); break;
		}
		// Runs once after setup so the title area is capped even before any text is set.
		fitContainerToScreen();
		setCancelable(true);//可按back取消
		setCanceledOnTouchOutside(true);//可点击外部取消
	}
	
	@Override
	public void setTitle(int titleId)
	{
		title.setText(titleId);
		fitContainerToScreen();//在内容变化以后需要重新适配屏幕
	}
	
	@Override
	public void setTitle(CharSequence title)
	{
		this.title.setText(title);
		fitContainerToScreen();//在内容变化以后需要重新适配屏幕
	}
	
	/**
	 * An index outside the built buttons is ignored without error; for example, index 2 on a
	 * two-button dialog changes nothing.
	 */
	public void setButtonText(int buttonIndex, int buttonStringId)
	{
		if (buttonIndex >= 0 && buttonIndex < buttons.length)
		{
			buttons[buttonIndex].setText(buttonStringId);
			fitContainerToScreen();//在内容变化以后需要重新适配屏幕
		}
	}
	
	/**
	 * Same range rule as setButtonText. Because the listener is read at click time, it can be set
	 * or replaced with null any time while the dialog is showing.
	 */
	public void setButtonListener(int buttonIndex, DialogButtonListener listener)
	{
		if (buttonIndex >= 0 && buttonIndex < buttonListeners.length)
		{
			buttonListeners[buttonIndex] = listener;
		}
	}
	
	/**
	 * One button takes the bottom-rounded background, and a single horizontal divider separates it
	 * from the title.
	 */
	private void setupOneButton()
	{
		setContentView(R.layout.dialog_confirm_one_btn);
		final Resources res = this.getContext().getResources();
		titleContainer = findViewById(R.id.title_container);
		titleContainer.setBackgroundDrawable(theme.getDrawable(R.drawable.menu_dialog_top_bg_theme_l));
		title = (TextView)findViewById(R.id.title);
		title.setTextColor(theme.getColor(R.color.confirm_dialog_title_text_color_theme_l));
		title.setPadding(res.getDimensionPixelOffset(R.dimen.confirm_dialog_title_padding_horizontal), 
				res.getDimensionPixelOffset(R.dimen.confirm_dialog_title_padding_vertical), 
				res.getDimensionPixelOffset(R.dimen.confirm_dialog_title_padding_horizontal), 
				res.getDimensionPixelOffset(R.dimen.confirm_dialog_title_padding_vertical));
		buttons = new Button[1];
		buttons[0] = (Button)findViewById(R.id.btn0);
		buttons[0].setBackgroundDrawable(theme.getDrawable(R.drawable.menu_dialog_bottom_bg_theme_l));
		for (int i = 0; i < buttons.length; ++i)
		{
			if (highlightedButtons.contains(i))
			{
				buttons[i].setTextColor(theme.getColor(R.color.confirm_dialog_highlight_btn_text_color_theme_l));
			}
			else
			{
				buttons[i].setTextColor(theme.getColor(R.color.confirm_dialog_normal_btn_text_color_theme_l));
			}
			buttons[i].setPadding(res.getDimensionPixelOffset(R.dimen.confirm_dialog_btn_padding_horizontal), 
					res.getDimensionPixelOffset(R.dimen.confirm_dialog_btn_padding_vertical), 
					res.getDimensionPixelOffset(R.dimen.confirm_dialog_btn_padding_horizontal), 
					res.getDimensionPixelOffset(R.dimen.confirm_dialog_btn_padding_vertical));
		}
		buttonListeners = new DialogButtonListener[1];
		buttonListeners[0] = null;//初始监听器都为null
		separators = new View[1];
		separators[0] = findViewById(R.id.seperator_horizontal);
		for (View seperator : separators)
		{
			seperator.setBackgroundColor(theme.getColor(R.color.confirm_dialog_divider_color_theme_l));
		}
		for (int i = 0; i < buttons.length; ++i)
		{
			// The index i is both the buttonListeners slot read on click and the which value
			// passed to the callback.
			buttons[i].setOnClickListener(new OneButtonClickListener(this, i));
		}
	}
	
	/**
	 * The two buttons get left and right backgrounds. Besides the horizontal divider under the
	 * title, a vertical divider sits between them.
	 */
	private void setupTwoButtons()
	{
		setContentView(R.layout.dialog_confirm_two_btn);
		final Resources res = this.getContext().getResources();
		titleContainer = findViewById(R.id.title_container);
		titleContainer.setBackgroundDrawable(theme.getDrawable(R.drawable.menu_dialog_top_bg_theme_l));
		title = (TextView)findViewById(R.id.title);
		title.setTextColor(theme.getColor(R.color.confirm_dialog_title_text_color_theme_l));
		title.setPadding(res.getDimensionPixelOffset(R.dimen.confirm_dialog_title_padding_horizontal), 
				res.getDimensionPixelOffset(R.dimen.confirm_dialog_title_padding_vertical), 
				res.getDimensionPixelOffset(R.dimen.confirm_dialog_title_padding_horizontal), 
				res.getDimensionPixelOffset(R.dimen.confirm_dialog_title_padding_vertical));
		buttons = new Button[2];
		buttons[0] = (Button)findViewById(R.id.btn0);
		buttons[1] = (Button)findViewById(R.id.btn1);
		buttons[0].setBackgroundDrawable(theme.getDrawable(R.drawable.confirm_dialog_left_btn_bg_theme_l));
		buttons[1].setBackgroundDrawable(theme.getDrawable(R.drawable.confirm_dialog_right_btn_bg_theme_l));
		for (int i = 0; i < buttons.length; ++i)
		{
			if (highlightedButtons.contains(i))
			{
				buttons[i].setTextColor(theme.getColor(R.color.confirm_dialog_highlight_btn_text_color_theme_l));
			}
			else
			{
				buttons[i].setTextColor(theme.getColor(R.color.confirm_dialog_normal_btn_text_color_theme_l));
			}
			buttons[i].setPadding(res.getDimensionPixelOffset(R.dimen.confirm_dialog_btn_padding_horizontal), 
					res.getDimensionPixelOffset(R.dimen.confirm_dialog_btn_padding_vertical), 
					res.getDimensionPixelOffset(R.dimen.confirm_dialog_btn_padding_horizontal), 
					res.getDimensionPixelOffset(R.dimen.confirm_dialog_btn_padding_vertical));
		}
		buttonListeners = new DialogButtonListener[2];
		buttonListeners[0] = null;
		buttonListeners[1] = null;
		separators = new View[2];
		separators[0] = findViewById(R.id.seperator_horizontal);
		separators[1] = findViewById(R.id.seperator_vertical);
		for (View seperator : separators)
		{
			seperator.setBackgroundColor(theme.getColor(R.color.confirm_dialog_divider_color_theme_l));
		}
		for (int i = 0; i < buttons.length; ++i)
		{
			buttons[i].setOnClickListener(new TwoButtonClickListener(this, i));
		}
	}
	
	/**
	 * The three buttons get left, middle and right backgrounds, separated by two vertical dividers
	 * under the horizontal one.
	 */
	private void setupThreeButtons()
	{
		setContentView(R.layout.dialog_confirm_three_btn);
		final Resources res = this.getContext().getResources();
		titleContainer = findViewById(R.id.title_container);
		titleContainer.setBackgroundDrawable(theme.getDrawable(R.drawable.menu_dialog_top_bg_theme_l));
		title = (TextView)findViewById(R.id.title);
		title.setTextColor(theme.getColor(R.color.confirm_dialog_title_text_color_theme_l));
		title.setPadding(res.getDimensionPixelOffset(R.dimen.confirm_dialog_title_padding_horizontal), 
				res.getDimensionPixelOffset(R.dimen.confirm_dialog_title_padding_vertical), 
				res.getDimensionPixelOffset(R.dimen.confirm_dialog_title_padding_horizontal), 
				res.getDimensionPixelOffset(R.dimen.confirm_dialog_title_padding_vertical));
		buttons = new Button[3];
		buttons[0] = (Button)findViewById(R.id.btn0);
		buttons[1] = (Button)findViewById(R.id.btn1);
		buttons[2] = (Button)findViewById(R.id.btn2);
		buttons[0].setBackgroundDrawable(theme.getDrawable(R.drawable.confirm_dialog_left_btn_bg_theme_l));
		buttons[1].setBackgroundDrawable(theme.getDrawable(R.drawable.confirm_dialog_middle_btn_bg_theme_l));
		buttons[2].setBackgroundDrawable(theme.getDrawable(R.drawable.confirm_dialog_right_btn_bg_theme_l));
		for (int i = 0; i < buttons.length; ++i)
		{
			if (highlightedButtons.contains(i))
			{
				buttons[i].setTextColor(theme.getColor(R.color.confirm_dialog_highlight_btn_text_color_theme_l));
			}
			else
			{
				buttons[i].setTextColor(theme.getColor(R.color.confirm_dialog_normal_btn_text_color_theme_l));
			}
			buttons[i].setPadding(res.getDimensionPixelOffset(R.dimen.confirm_dialog_btn_padding_horizontal), 
					res.getDimensionPixelOffset(R.dimen.confirm_dialog_btn_padding_vertical), 
					res.getDimensionPixelOffset(R.dimen.confirm_dialog_btn_padding_horizontal), 
					res.getDimensionPixelOffset(R.dimen.confirm_dialog_btn_padding_vertical));
		}
		buttonListeners = new DialogButtonListener[3];
		buttonListeners[0] = null;
		buttonListeners[1] = null;
		buttonListeners[2] = null;
		separators = new View[3];
		separators[0] = findViewById(R.id.seperator_horizontal);
		separators[1] = findViewById(R.id.seperator_vertical1);
		separators[2] = findViewById(R.id.seperator_vertical2);
		for (View seperator : separators)
		{
			seperator.setBackgroundColor(theme.getColor(R.color.confirm_dialog_divider_color_theme_l));
		}
		for (int i = 0; i < buttons.length; ++i)
		{
			buttons[i].setOnClickListener(new ThreeButtonClickListener(this, i));
		}
	}
	
	/**
	 * Resets the title area to match parent width and wrap content, then measures it against the
	 * full screen with AT_MOST, and fixes the height at half the screen only if it measured
	 * taller. On a 1920-pixel-high screen, maxHeight is 960, so a title measuring 1200 is set to
	 * 960. If the text later shrinks to 300, the reset to WRAP_CONTENT lets it shrink again
	 * instead of keeping the old cap.
	 */
	private void fitContainerToScreen()
	{
		final DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		int maxHeight = dm.heightPixels / 2;//标题区域最多占屏幕高度的一半
		//先改变布局参数，再测量，再改变
		ViewGroup.LayoutParams params = titleContainer.getLayoutParams();
        // With no layout params yet, a fresh pair is made; otherwise the existing object is reset
        // so an earlier fixed height does not stick.
        if (params == null)
        {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } 
        else 
        {
        	params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        	params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
		titleContainer.setLayoutParams(params);
		// AT_MOST lets the content choose its own size, limited by the screen dimensions.
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.AT_MOST);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.AT_MOST);
		titleContainer.measure(widthMeasureSpec, heightMeasureSpec);
		if (titleContainer.getMeasuredHeight() > maxHeight)
		{
			// These are the same params set above; only the height changes.
			params = titleContainer.getLayoutParams();
	        params.height = maxHeight;
	        titleContainer.setLayoutParams(params);
		}
	}
}
