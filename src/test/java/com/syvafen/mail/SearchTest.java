/*
 * Checks search over all scopes from the main screen. The inbox is opened, the search button is
 * tapped, and the result page for the ALL scope is taken from the pager adapter. Typing a word
 * waits for the asynchronous results and checks that exactly one subject matches. A click on that
 * result starts the detail activity, and clearing the input brings back the empty state.
 */
package com.syvafen.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.syvafen.mail.activity.MailDetailActivity;
import com.syvafen.mail.activity.MainActivity;
import com.syvafen.mail.widget.SearchResultPagerItemView;
import com.syvafen.mail.widget.SearchScope;

import app.attachment.SearchResultPagerAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    MailFixture fixture;

    @After
    public void stop() {
        if (fixture != null) fixture.stop();
    }

    @Test
    public void aWordOfOneSubjectFindsThatMessageOnly() throws Exception {
        fixture = new MailFixture();
        MainActivity main = MainScreenTest.openInbox(fixture);
        main.findViewById(R.id.search_btn).performClick();
        // Gives the search panel time to set up before its pager and pages are read.
        Wait.idle(500);
        ViewPager pager = main.findViewById(R.id.search_result);
        SearchResultPagerItemView page = ((SearchResultPagerAdapter) pager.getAdapter()).getPageView(SearchScope.ALL.getValue());
        ListView results = page.findViewById(R.id.message_list);
        EditText input = main.findViewById(R.id.search_input);
        input.setText("Quarterly");
        // Results arrive asynchronously after typing, so the wait needs the list visible and
        // non-empty. The count is asserted only after that.
        Wait.until("the search result", () -> results.getVisibility() == View.VISIBLE && MainScreenTest.subjects(results).size() > 0);
        assertEquals(1, MainScreenTest.subjects(results).size());
        assertTrue(MainScreenTest.subjects(results).get(0).contains("Quarterly report"));

        // Only the position matters to the click; the null view and zero id are not used by the
        // assertion.
        results.performItemClick(null, 0, 0);
        assertEquals(MailDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        input.setText("");
        // An empty query must hide the result list (GONE) and show the empty view.
        Wait.until("the empty state", () -> page.findViewById(R.id.empty).getVisibility() == View.VISIBLE
                && results.getVisibility() == View.GONE);
    }
}
