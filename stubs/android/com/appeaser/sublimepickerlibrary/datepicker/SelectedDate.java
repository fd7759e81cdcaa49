// Stand-in for the SublimePicker library (com.appeaser.sublimepickerlibrary), which no registry serves.
// Written from the app's calls (EditChildNoteFragment's picker callbacks).
package com.appeaser.sublimepickerlibrary.datepicker;

import java.util.Calendar;

/**
 * The day picked in the picker dialog. Only single days are picked here, so the first date is
 * the whole selection.
 */
public class SelectedDate {

    private final Calendar firstDate;

    public SelectedDate(Calendar date) {
        firstDate = date;
    }

    /** The picked day; callers set the time of day on it. */
    public Calendar getFirstDate() {
        return firstDate;
    }
}
