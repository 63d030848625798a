/*
 * Opens the detail of bet1 and checks the drawn numbers, the bet's own numbers with matches
 * colored, and the header fields. Both number rows are LinearLayouts of TextViews that texts()
 * reads in order.
 */
package com.belnorex.yyad.nativead;

import static org.junit.Assert.assertEquals;

import android.support.v4.content.ContextCompat;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnorex.yyad.AdTestBase;
import com.belnorex.yyad.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BetDetailActivityTest extends AdTestBase {

    /**
     * Casts every child to TextView, so any other child type in the container throws
     * ClassCastException.
     */
    private static List<String> texts(LinearLayout container) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            texts.add(((TextView) container.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    @Test
    public void wonBetShowsTheDrawnBallsAndItsNumbers() throws Exception {
        BetDetailActivity activity = Robolectric.buildActivity(BetDetailActivity.class,
                BetDetailActivity.createIntent(context, "bet1", "01")).setup().get();
        final LinearLayout balls = activity.findViewById(R.id.container);
        waitFor(() -> balls.getChildCount() > 0);
        // Six drawn numbers followed by one more, seven in all.
        assertEquals(Arrays.asList("01", "05", "13", "18", "25", "30", "07"), texts(balls));
        LinearLayout bet = activity.findViewById(R.id.container_betNumber);
        // The bet shows its six numbers, then a "|" separator, then its last number.
        assertEquals(Arrays.asList("01", "05", "12", "18", "22", "30", "|", "07"), texts(bet));
        int red = ContextCompat.getColor(activity, R.color.red_color_ee4f4f);
        // Child 1 is 05, which was drawn, so it is red; child 2 is 12, which was not, so it keeps
        // the primary text color.
        assertEquals(red, ((TextView) bet.getChildAt(1)).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(activity, R.color.text_primary), ((TextView) bet.getChildAt(2)).getCurrentTextColor());
        assertEquals("[普通投注]", ((TextView) activity.findViewById(R.id.tv_type)).getText().toString());
        assertEquals("5", ((TextView) activity.findViewById(R.id.tv_time)).getText().toString());
        assertEquals("第2024031期", ((TextView) activity.findViewById(R.id.tv_periodId)).getText().toString());
    }
}
