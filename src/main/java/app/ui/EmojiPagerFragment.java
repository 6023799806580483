/*
 * Shows one grid of emoji icons spread over swipeable pages, with a page indicator underneath.
 * newInstance checks its inputs and packs them into the argument bundle. onCreate unpacks them
 * into the fields through loadArguments, and onCreateView builds a vertical layout holding a
 * ViewPager and a PageIndicatorView. The pager's adapter lays the icons out by column count, row
 * count and cell size. The indicator listens to the pager's page changes and takes its dot count
 * from the adapter. Only the indicator is kept as a field, for theming, and it is cleared when the
 * view is destroyed.
 */
package app.ui;

import app.attachment.EmojiPagerAdapter;

import emoji.EmojiconItem;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.syvafen.mail.R;
import com.syvafen.mail.widget.EmojiconInputWidget;
import com.syvafen.mail.widget.PageIndicatorView;

import java.io.Serializable;

/** 表情页 */
public class EmojiPagerFragment extends BaseFragment {
    /**
     * Column count, row count, cell size and icon array come from the arguments bundle and are
     * read again in each onCreate, so they survive fragment re-creation.
     */
    private int columnNums;
    private int rowNums;
    private int singleIconSize;
    private EmojiconItem[] emojicons;

    /**
     * Held only so that applyTheme can restyle it. It is null before onCreateView and after
     * onDestroyView.
     */
    private PageIndicatorView pagerIndicator;

    /**
     * 新建表情页实例
     *
     * @param emojicons: 表情数组
     * @param columnNums: 1页上表情列数
     * @param rowNums: 1页上表情行数
     * @param singleIconSize: 单元格大小
     * @return EmojiPagerFragment表情页实例
     */
    public static EmojiPagerFragment newInstance(EmojiconItem[] emojicons, int columnNums, int rowNums, int singleIconSize) {
        // A null array or a column or row count of zero or less is rejected here, before any
        // bundle is built. singleIconSize is passed on unchecked.
        if (emojicons == null || columnNums <= 0 || rowNums <= 0) {
            throw new IllegalArgumentException("Params error. (emojicons == null || columnNums <=0 || rowNums <= 0)");
        }

        EmojiPagerFragment emojiPagerFragment = new EmojiPagerFragment();
        Bundle bundle = new Bundle();

        // These four keys must match the keys that loadArguments reads.
        bundle.putSerializable("bundle_key_emojicon_array", emojicons);
        bundle.putInt("bundle_key_column_nums", columnNums);
        bundle.putInt("bundle_key_row_nums", rowNums);
        bundle.putInt("bundle_key_single_icon_size", singleIconSize);
        emojiPagerFragment.setArguments(bundle);

        return emojiPagerFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments are unpacked here, before onCreateView runs, so the adapter built there
        // sees filled fields.
        loadArguments();
    }


    private void loadArguments() {
        Bundle bundle = getArguments();

        // 随args传入的表情数组，恢复后可能是Object[]，逐个转换
        Serializable serializable = bundle.getSerializable("bundle_key_emojicon_array");
        // The array is copied one element at a time into a new EmojiconItem[] because casting an
        // Object[] straight to EmojiconItem[] would throw ClassCastException.
        Object[] items = (Object[]) serializable;
        emojicons = new EmojiconItem[items.length];

        for (int i = 0; i < items.length; i++) {
            emojicons[i] = (EmojiconItem) items[i];
        }

        // Bundle.getInt returns 0 for a missing key. Values stored by newInstance are always
        // positive, because it rejects anything else.
        columnNums = bundle.getInt("bundle_key_column_nums");
        rowNums = bundle.getInt("bundle_key_row_nums");

        singleIconSize = bundle.getInt("bundle_key_single_icon_size");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // View背景
        LinearLayout linearLayout = new LinearLayout(inflater.getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // ViewPager
        ViewPager viewPager = new ViewPager(inflater.getContext());
        // Views without an id do not save or restore their state, so giving the pager and
        // indicator fixed ids lets them keep their state across re-creation.
        viewPager.setId(R.id.emojicon_input_widget_view_pager);
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // PageIndicator
        pagerIndicator = new PageIndicatorView(inflater.getContext());
        pagerIndicator.setId(R.id.emojicon_input_widget_pager_indicator);

        // layout
        linearLayout.addView(viewPager, new LinearLayout.LayoutParams(EmojiconInputWidget.FULL_WIDTH, EmojiconInputWidget.PAGE_HEIGHT));
        // The pager takes the fixed page height, and the indicator sits below it in a strip whose
        // height is the bottom padding.
        linearLayout.addView(pagerIndicator, new LinearLayout.LayoutParams(EmojiconInputWidget.FULL_WIDTH, EmojiconInputWidget.PAGE_BOTTOM_PADDING));

        // 绑定viewPager和pagerIndicator
        viewPager.setOnPageChangeListener(pagerIndicator);

        // PagerAdapter
        EmojiPagerAdapter emojiPagerAdapter = new EmojiPagerAdapter(inflater.getContext(),
                                                                    emojicons,
                                                                    columnNums,
                                                                    rowNums,
                                                                    singleIconSize);
        // The adapter is set before the count is read, so the indicator gets the same page count
        // that the pager will show.
        viewPager.setAdapter(emojiPagerAdapter);

        // 设置页数
        pagerIndicator.setPageCounts(emojiPagerAdapter.getCount());

        return linearLayout;
    }


    /**
     * The indicator is restyled here. It only exists while the view does.
     */
    @Override
    protected void applyTheme(int themeFlag) {
        super.applyTheme(themeFlag);

        // 更新主题
        pagerIndicator.applyTheme();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference releases the destroyed view's indicator. onCreateView makes a new
        // one.
        pagerIndicator = null;
    }
}
