package net.mivanor.widgets;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;

import java.util.Calendar;

import net.mivanor.R;

/**
 * Dialog with the framework's date and time pickers, opened with the SublimeOptions found under
 * the "SUBLIME_OPTIONS" argument. OK reports the picked day, hour and minute to the callback;
 * Cancel, back or a tap outside report onCancelled.
 */
public class SublimePickerFragment extends DialogFragment {

    /**
     * Key under which the caller's SublimeOptions parcel is expected in the arguments.
     */
    private static final String ARG_OPTIONS = "SUBLIME_OPTIONS";

    /** Receives the outcome of the dialog. */
    public interface Callback {
        void onCancelled();

        void onDateTimeRecurrenceSet(SelectedDate selectedDate, int hourOfDay, int minute,
                                     SublimeRecurrencePicker.RecurrenceOption recurrenceOption,
                                     String recurrenceRule);
    }

    private Callback callback;
    private SublimeOptions options;
    private DatePicker datePicker;
    private TimePicker timePicker;

    public SublimePickerFragment() {
    }

    /** The callback is not kept across recreation; a recreated dialog reports to nobody. */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, or without the options parcel, the defaults are used, so options is
        // never null after onCreate.
        if (getArguments() != null) {
            options = getArguments().getParcelable(ARG_OPTIONS);
        }
        if (options == null) {
            options = new SublimeOptions();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the dialog fragment attaches the view itself.
        return inflater.inflate(R.layout.sublime_picker, container, false);
    }

    /**
     * Each picker is shown only if its display option is set, and starts from the device's local
     * date and time of the options' instant (the app passes it in UTC, but shows times in local
     * time, so the user picks a local time).
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        datePicker = view.findViewById(R.id.picker_date);
        timePicker = view.findViewById(R.id.picker_time);
        int displayOptions = options.getDisplayOptions();
        // Each picker has its own bit in the display options; a picker whose bit is clear takes no
        // space.
        datePicker.setVisibility((displayOptions & SublimeOptions.ACTIVATE_DATE_PICKER) != 0
                ? View.VISIBLE : View.GONE);
        timePicker.setVisibility((displayOptions & SublimeOptions.ACTIVATE_TIME_PICKER) != 0
                ? View.VISIBLE : View.GONE);

        // Follows the device's 12/24-hour setting.
        timePicker.setIs24HourView(DateFormat.is24HourFormat(getContext()));
        Calendar start = localDateParams();
        // Calendar.MONTH and DatePicker both count January as 0, so the month passes straight
        // through. The null listener means changes are only read when OK is tapped.
        datePicker.init(start.get(Calendar.YEAR), start.get(Calendar.MONTH),
                start.get(Calendar.DAY_OF_MONTH), null);
        // These are the deprecated setters; they also work before API 23, and the method's
        // SuppressWarnings covers them.
        timePicker.setCurrentHour(start.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(start.get(Calendar.MINUTE));

        view.findViewById(R.id.picker_ok).setOnClickListener(v -> onOkClicked());
        // cancel() rather than dismiss(), so onCancel runs and the callback hears onCancelled.
        view.findViewById(R.id.picker_cancel).setOnClickListener(v -> requireDialog().cancel());
    }

    /**
     * The selected date is a local calendar set to the picked day; the hour and minute go
     * separately, as the callback takes them. No recurrence is ever picked.
     */
    @SuppressWarnings("deprecation")
    private void onOkClicked() {
        // Starting from the options' instant keeps its time of day; only year, month and day are
        // replaced. The picked hour and minute travel separately.
        Calendar day = localDateParams();
        day.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        if (callback != null) {
            callback.onDateTimeRecurrenceSet(new SelectedDate(day), timePicker.getCurrentHour(),
                    timePicker.getCurrentMinute(),
                    SublimeRecurrencePicker.RecurrenceOption.DOES_NOT_REPEAT, null);
        }
        // dismiss() does not call onCancel, so OK reports once and never also reports a cancel.
        dismiss();
    }

    /** The options' instant in the device's time zone. */
    private Calendar localDateParams() {
        // getInstance uses the device's default time zone and locale.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(options.getDateParams().getTimeInMillis());
        return calendar;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // After recreation there is no callback, and the cancel goes unreported.
        if (callback != null) {
            callback.onCancelled();
        }
    }
}
