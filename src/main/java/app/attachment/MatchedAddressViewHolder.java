/*
 * Caches one contact row's views along with the contact it currently shows; the adapter stores it
 * as the row's tag.
 */
package app.attachment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class MatchedAddressViewHolder {
    View root;
    ImageView portraitView;       //头像
    TextView nickNameView;        //昵称
    TextView addressView;         //邮箱地址
    View checkBox;                //是否选中
    View dividerAbove;            //项目上方分割线
    View dividerBelow;            //项目下方分割线

    /**
     * These fields hold the bound contact and are read back by the click listener.
     */
    String contactName, contactEmail, contactAddress;
}
