// Stand-in for the SublimePicker library (com.appeaser.sublimepickerlibrary), which no registry serves.
// Written from the app's calls (the type of a parameter of SublimePickerFragment.Callback).
package com.appeaser.sublimepickerlibrary.recurrencepicker;

/**
 * Holds the recurrence choice type. The app never picks a recurrence, so only the
 * no-repeat choice exists.
 */
public class SublimeRecurrencePicker {

    /** How a picked date repeats. */
    public enum RecurrenceOption {
        /**
         * SublimePicker's enum also has DAILY, WEEKLY, MONTHLY, YEARLY and CUSTOM.
         */
        DOES_NOT_REPEAT
    }
}
