/*
 * Opens a plate's article list and checks that it pages. The first request fills 12 rows, and
 * scrolling to the last row fetches a second page of 2. Scrolling to the end again shows the
 * end-of-list footer with no third request. Tapping a row then opens its article URL through the
 * web page extra.
 */
package com.belnorex.yyad.nativead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.belnorex.yyad.AdTestBase;
import com.belnorex.yyad.R;
import com.belnorex.yyad.inner.recyclerview.PagingRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArticleModuleActivityTest extends AdTestBase {

    @Test
    public void plateListsItsArticlesPageByPage() throws Exception {
        Intent intent = new Intent(context, ArticleModuleActivity.class).putExtra("param_id", "plate1");
        ArticleModuleActivity activity = Robolectric.buildActivity(ArticleModuleActivity.class, intent).setup().get();
        final PagingRecyclerView list = activity.findViewById(R.id.rv_articles);
        final RecyclerView.Adapter<?> adapter = list.getAdapter();
        waitFor(() -> adapter.getItemCount() == 12);
        assertEquals("文章版块", activity.getSupportActionBar().getTitle());
        assertEquals(1, server.requests.stream().filter(r -> r.endsWith("queryPlateAllArticle")).count());
        assertNotNull(findText(list, "记账学堂"));

        // Position 11 is the last of the first 12 rows, so reaching it triggers the next page.
        list.scrollToPosition(11);
        waitFor(() -> adapter.getItemCount() == 14);
        list.scrollToPosition(13);
        waitFor(() -> findText(list, "没有更多了") != null);
        assertEquals(2, server.requests.stream().filter(r -> r.endsWith("queryPlateAllArticle")).count());

        // Row 12 is the first article of the second page.
        list.findViewHolderForAdapterPosition(12).itemView.performClick();
        assertEquals("https://www.example.com/article/12",
                shadowOf(activity).getNextStartedActivity().getStringExtra("WEBPAGE_URL"));
    }
}
