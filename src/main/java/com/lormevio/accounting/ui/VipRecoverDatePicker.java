/*
 * Builds a calendar out of plain views. Each call to setDateMsg or setDayCharges removes every
 * child and lays the months out again, from the month holding minDate to the month holding
 * maxDate. Each month gets a title and rows of seven equal cells starting on Sunday. showDay fills
 * a cell with its day number, adds a dot when the day has charges, and adds a click only when the
 * day's text is in days.
 */
package com.lormevio.accounting.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.accounting.R;
import com.lormevio.accounting.utils.AmountFormatter;
import com.lormevio.accounting.utils.DateFormats;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The months from the first date to the last, a week a row; only the given days (yyyy-MM-dd) can be
 * picked. A day with charges (keyed yyyyMMdd) is marked with a dot.
 */
public class VipRecoverDatePicker extends LinearLayout {

    public interface OnDatePickerListener {
        void onDatePicked(@NonNull Date date);
    }

    private OnDatePickerListener listener;
    private Date minDate;
    private Date maxDate;
    /**
     * Days are matched by the text the day format gives, so entries must be written in that same
     * form.
     */
    private List<String> days = new ArrayList<>();
    private SparseBooleanArray dayCharges = new SparseBooleanArray();

    public VipRecoverDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnDatePickerListener(OnDatePickerListener listener) {
        this.listener = listener;
    }

    public void setDateMsg(Date minDate, Date maxDate, List<String> days) {
        this.minDate = minDate;
        this.maxDate = maxDate;
        this.days = days;
        showMonths();
    }

    public void setDayCharges(SparseBooleanArray dayCharges) {
        this.dayCharges = dayCharges;
        showMonths();
    }

    private void showMonths() {
        removeAllViews();
        if (minDate == null) {
            return;
        }
        Calendar month = Calendar.getInstance();
        month.setTime(minDate);
        DateFormats.toStartOfDay(month);
        // Starting at midnight on the first of the month makes the loop include maxDate's month
        // even when maxDate falls mid-month, and no month after it.
        month.set(Calendar.DAY_OF_MONTH, 1);
        while (!month.getTime().after(maxDate)) {
            TextView title = new TextView(getContext());
            title.setText(String.format("%d年%d月", month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1));
            title.setPadding(0, AmountFormatter.dpToPx(getContext(), 12), 0, 0);
            addView(title);
            // Calendar numbers Sunday as 1, so lead is the number of blank cells before the first
            // day; a month starting on a Wednesday gets 3.
            int lead = month.get(Calendar.DAY_OF_WEEK) - 1;
            int count = month.getActualMaximum(Calendar.DAY_OF_MONTH);
            LinearLayout week = null;
            // Cells are rounded up to whole weeks: 3 blanks plus 31 days give (3+31+6)/7*7 = 35
            // cells, or five rows. A row is created at cell 0, so week is never null when it is
            // used.
            for (int cell = 0; cell < (lead + count + 6) / 7 * 7; cell++) {
                if (cell % 7 == 0) {
                    week = new LinearLayout(getContext());
                    addView(week);
                }
                TextView dayView = new TextView(getContext());
                dayView.setGravity(Gravity.CENTER);
                week.addView(dayView, new LayoutParams(0, AmountFormatter.dpToPx(getContext(), 40), 1));
                if (cell >= lead && cell < lead + count) {
                    Calendar day = (Calendar) month.clone();
                    day.set(Calendar.DAY_OF_MONTH, cell - lead + 1);
                    showDay(dayView, day.getTime());
                }
            }
            month.add(Calendar.MONTH, 1);
        }
    }

    private void showDay(TextView dayView, final Date date) {
        String day = DateFormats.dayFormat().format(date);
        // The charge key is the day's text with the dashes removed, read as an int in the form
        // yyyyMMdd; a missing key reads as false.
        boolean charged = dayCharges.get(Integer.parseInt(day.replace("-", "")));
        // Characters from index 8 on are the day of the month with any leading zero dropped, so
        // "07" shows as "7".
        dayView.setText(day.substring(8).replaceFirst("^0", "") + (charged ? "·" : ""));
        boolean enabled = days.contains(day);
        dayView.setTextColor(ContextCompat.getColor(getContext(), enabled ? R.color.text_primary : R.color.text_third));
        if (enabled) {
            dayView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDatePicked(date);
                    }
                }
            });
        }
    }
}
