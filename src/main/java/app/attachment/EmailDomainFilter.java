/*
 * Builds completion candidates from typed text and a fixed domain list on Filter's worker thread,
 * then publishes them into the adapter in one update.
 */
package app.attachment;

import android.text.TextUtils;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

class EmailDomainFilter extends Filter {
    final EmailAutoCompleteAdapter adapter;
    private final String[] domains;

    public EmailDomainFilter(EmailAutoCompleteAdapter adapter, String[] domains) {
        super();
        this.adapter = adapter;
        this.domains = domains;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();

        String string = constraint == null ? null : constraint.toString();

        List<String> values;

        // Null or empty input yields no candidates.
        if (TextUtils.isEmpty(string)) {
            values = new ArrayList(0);
        } else {
            values = new ArrayList(this.domains.length);

            int atIndex = string.indexOf('@');
            if (atIndex == -1) {  //no @
                StringBuffer buffer;
                for (String domain : this.domains) {
                    buffer = new StringBuffer();
                    buffer.append(string).append('@').append(domain);
                    values.add(buffer.toString());
                }
            } else {              //have @, only support one @
                // Only the first @ splits the text. "bob@ex" keeps the domains that start with the
                // lowercased "ex", and "bob@" keeps all of them, since every domain starts with
                // the empty string. The local part keeps its typed case, and "a@b@c" matches only
                // domains starting with "b@c".
                String[] parts = string.split("@", 2);
                StringBuffer buffer;
                for (String domain : this.domains) {
                    if (domain.startsWith(parts[1].toLowerCase())) {
                        buffer = new StringBuffer();
                        buffer.append(parts[0]).append('@').append(domain);
                        values.add(buffer.toString());
                    }
                }
            }
        }

        results.values = values;
        results.count = values.size();

        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // Notifications are paused so that clear and addAll do not each refresh the list. One
        // notification follows; an empty result invalidates the data set instead.
        this.adapter.setNotifyOnChange(false);
        this.adapter.clear();
        if (results.count > 0) {
            this.adapter.addAll((List) results.values);
            this.adapter.notifyDataSetChanged();
        } else {
            this.adapter.notifyDataSetInvalidated();
        }
        this.adapter.setNotifyOnChange(true);
    }
}
