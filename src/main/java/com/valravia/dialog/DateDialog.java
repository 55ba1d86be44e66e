/*
 * Shows a date picker as soon as it is constructed, and hands the chosen value to the callback as
 * a string. Control passes through nested listeners: the date listener formats the date and either
 * answers at once or opens a time picker, whose listener appends the time and answers. The
 * callback is reached only through one of these listeners.
 */
package com.valravia.dialog;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * @description 日期选择对话框，构造时即显示
 * flag 为 "hid_hour_minute" 时只选日期，回调 "yyyy-MM-dd"；
 * 为 null 时再选时间，回调 "yyyy-MM-dd HH:mm"
 */
public class DateDialog {

    public interface DateCallBack {
        void onClick(String date);
    }

    public DateDialog(final Context context, final DateCallBack callBack, final String flag) {
        // Read once at construction, so the time picker starts at the time the dialog was built,
        // not the time the date was picked.
        final Calendar now = Calendar.getInstance();
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months are zero-based, so month index 2 is printed as 03. Locale.US
                // keeps ASCII digits whatever the device locale.
                final String date = String.format(Locale.US, "%04d-%02d-%02d",
                        year, month + 1, dayOfMonth);
                // Any other flag value, including null, goes on to the time picker.
                if ("hid_hour_minute".equals(flag)) {
                    callBack.onClick(date);
                    return;
                }
                // date is final, so the inner listener can append the time to it.
                new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Hour 9 and minute 5 give " 09:05". The picker is set to 24-hour mode, so
                        // the hour runs from 00 to 23.
                        callBack.onClick(date + String.format(Locale.US, " %02d:%02d",
                                hourOfDay, minute));
                    }
                }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();
            }
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
    }
}
