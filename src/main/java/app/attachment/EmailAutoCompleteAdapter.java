/*
 * Supplies email address completions. The filter, built from a domain list in resources, turns
 * typed text into full addresses. getView gives each row a background chosen by its place in the
 * list: single, first, middle or last.
 */
package app.attachment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.syvafen.mail.R;

import app.theme.ThemeManager;

public class EmailAutoCompleteAdapter extends ArrayAdapter<String> {
    private Filter filter;
    private ThemeManager themeManager;

    public EmailAutoCompleteAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);

        // getFilter returns this one instance, so the completion view filters through
        // EmailDomainFilter instead of ArrayAdapter's default prefix filter.
        this.filter = new EmailDomainFilter(this, context.getResources().getStringArray(R.array.account_setup_email_addr_auto_complete_domains));

        this.themeManager = ThemeManager.getInstance();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        View view = super.getView(position, convertView, parent);

        int count = getCount();

        // A sole row is checked first, so it gets the single background rather than the first-row
        // one. With three rows, position 0 is first, 1 is middle and 2 is last.
        if(count == 1){                                 //单个补齐
            view.setBackgroundDrawable(this.themeManager.getDrawable(R.drawable.listitem_email_addr_auto_complete_single_item_background_theme_l));
        }else if(position == 0){                        //第一个补齐项
            view.setBackgroundDrawable(this.themeManager.getDrawable(R.drawable.listitem_email_addr_auto_complete_first_item_background_theme_l));
        }else if(position == count - 1){                //最后一个补齐项
            view.setBackgroundDrawable(this.themeManager.getDrawable(R.drawable.listitem_email_addr_auto_complete_last_item_background_theme_l));
        }else{
            view.setBackgroundDrawable(this.themeManager.getDrawable(R.drawable.listitem_email_addr_auto_complete_middle_item_background_theme_l));
        }

        return view;
    }

    @Override
    public Filter getFilter() {
        return this.filter;
    }
}
