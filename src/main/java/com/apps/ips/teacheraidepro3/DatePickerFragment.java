package com.apps.ips.teacheraidepro3;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * The app's date picker: a dialog that opens on the day of the calendar it is given and hands the
 * chosen year, month (0-based, as Calendar counts) and day to the listener. Screens show it with
 * show(getFragmentManager().beginTransaction(), tag).
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Receives the picked date. A screen's own listener interface extends this one.
     */
    public interface DateSetListener {
        void onDateSet(int year, int month, int day);
    }

    public DateSetListener listener;

    public static DatePickerFragment newInstance(Activity activity, DateSetListener listener, Calendar calendar) {
        DatePickerFragment fragment = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putLong("date", calendar.getTimeInMillis());
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(getArguments().getLong("date"));
        return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // A dialog rebuilt by the system after the screen was recreated has no listener.
        if (listener != null) {
            listener.onDateSet(year, month, day);
        }
    }
}
