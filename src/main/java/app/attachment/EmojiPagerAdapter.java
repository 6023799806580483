/*
 * Splits an emoji array into pages of columns × rows icons for a ViewPager, building one grid view
 * per page from that page's slice of the array. Removed pages are kept through weak references, so
 * a page that has not been garbage-collected is reused when it is shown again.
 */
package app.attachment;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.syvafen.mail.widget.EmojiconGridView;

import java.lang.ref.WeakReference;

import emoji.EmojiconItem;

public class EmojiPagerAdapter extends PagerAdapter {
    private Context context;
    private int columns;
    private int rows;
    private int iconSize;
    private EmojiconItem[] emojicons;
    private SparseArray<WeakReference<View>> viewCache = new SparseArray<>();

    public final int pageCount;

    public EmojiPagerAdapter(Context context, EmojiconItem[] emojicons, int columns, int rows, int iconSize) {
        // Any null or non-positive argument fails here, before the page math divides by columns ×
        // rows.
        if (emojicons == null || context == null || columns <= 0 || rows <= 0 || iconSize <= 0) {
            throw new IllegalArgumentException("Params error. (emojicons == null || context == null|| columnNums <= 0 || rowNums <= 0 || singleIconSize <= 0)");
        }
        this.emojicons = emojicons;
        this.context = context;
        this.columns = columns;
        this.rows = rows;
        this.iconSize = iconSize;

        // pageCount is the ceiling of icons over page size. For example, 50 icons on a 7 × 3 page
        // give 50 / 21 ≈ 2.38, so 3 pages; an empty array gives 0.
        float total = this.emojicons.length;
        float pageSize = columns * rows;
        float result = total * 1.0f / pageSize;
        if(result > (int) result){
            pageCount = (int) result + 1;
        }else{
            pageCount = (int) result;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view;
        WeakReference<View> ref = this.viewCache.get(position);
        // A cached view is reused only while its weak reference still holds it; otherwise the page
        // is rebuilt.
        if(ref != null && ref.get() != null){
            view = ref.get();
            container.addView(view);
        }else{
            EmojiconGridView gridView = new EmojiconGridView(this.context);
            gridView.setGridSize(this.columns, this.rows);
            gridView.setSingleIconSize(this.iconSize);

            int pageSize = columns * rows;
            int start = pageSize * position;
            int size = pageSize;

            // Only the last page can be short. In the 50-icon example, position 2 starts at 42 and
            // copies 8 icons, while the other pages copy a full 21.
            if(position == pageCount - 1){
                size = this.emojicons.length - pageSize * position;
            }

            EmojiconItem[] data = new EmojiconItem[size];
            System.arraycopy(this.emojicons, start, data, 0, size);

            gridView.setEmojicons(data);

            container.addView(gridView);

            view = gridView;
        }

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // The view is cached after it is removed from the container, so on reuse it has no parent
        // and can be added again.
        this.viewCache.append(position, new WeakReference<View>((View) object));
    }

    @Override
    public int getCount() {
        return this.pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public float getPageWidth(int position) {
        return 1.0f;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager destroy and recreate every page on
        // notifyDataSetChanged.
        return POSITION_NONE;
    }
}
