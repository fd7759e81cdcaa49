// Stand-in for the SublimePicker library (com.appeaser.sublimepickerlibrary), which no registry serves.
// Written from the app's calls (EditChildNoteFragment.getGeneralOptions/getOptions) and read by
// net.mivanor.widgets.SublimePickerFragment.
package com.appeaser.sublimepickerlibrary.helpers;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The options a picker dialog is opened with: which pickers are active and the date and time to
 * start from. Passed as a parcelable fragment argument. The picker to show first and the date-range
 * setting are accepted and ignored: the app's picker dialog shows its active pickers together and
 * picks single days.
 */
public class SublimeOptions implements Parcelable {

    /** Display option flag: the date picker is shown. */
    public static final int ACTIVATE_DATE_PICKER = 0x01;
    /** Display option flag: the time picker is shown. */
    public static final int ACTIVATE_TIME_PICKER = 0x02;

    /** The picker shown first. */
    public enum Picker {
        DATE_PICKER, TIME_PICKER
    }

    private int displayOptions = ACTIVATE_DATE_PICKER | ACTIVATE_TIME_PICKER;
    private long dateTimeMillis = System.currentTimeMillis();
    private String timeZoneId = TimeZone.getDefault().getID();

    public SublimeOptions() {
    }

    public SublimeOptions setPickerToShow(Picker picker) {
        // The picker is dropped, unlike SublimePicker's options, which keep it for the dialog to
        // open on.
        return this;
    }

    /** A combination of the ACTIVATE_* flags. */
    public SublimeOptions setDisplayOptions(int displayOptions) {
        this.displayOptions = displayOptions;
        return this;
    }

    public int getDisplayOptions() {
        return displayOptions;
    }

    public SublimeOptions setCanPickDateRange(boolean canPickDateRange) {
        return this;
    }

    /**
     * Keeps the calendar's instant and time zone; the app's picker dialog starts from the
     * instant's local date and time.
     */
    public SublimeOptions setDateParams(Calendar calendar) {
        dateTimeMillis = calendar.getTimeInMillis();
        timeZoneId = calendar.getTimeZone().getID();
        return this;
    }

    /** A new calendar in the time zone given to setDateParams, set to its instant. */
    public Calendar getDateParams() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
        calendar.setTimeInMillis(dateTimeMillis);
        return calendar;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(displayOptions);
        dest.writeLong(dateTimeMillis);
        dest.writeString(timeZoneId);
    }

    private SublimeOptions(Parcel in) {
        displayOptions = in.readInt();
        dateTimeMillis = in.readLong();
        timeZoneId = in.readString();
    }

    public static final Creator<SublimeOptions> CREATOR = new Creator<SublimeOptions>() {
        @Override
        public SublimeOptions createFromParcel(Parcel in) {
            return new SublimeOptions(in);
        }

        @Override
        public SublimeOptions[] newArray(int size) {
            return new SublimeOptions[size];
        }
    };
}
