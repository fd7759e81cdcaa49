package net.mivanor.utilities;

/**
 * English ordinals for days of the month: 1st, 2nd, 3rd, 4th, 11th, 12th, 13th, 21st...
 */
public class OrdinalFormat {

    public static String getOrdinalDay(int day) {
        // 11, 12 and 13 take "th" although they end in 1, 2 and 3.
        if (day % 100 >= 11 && day % 100 <= 13) {
            return day + "th";
        }
        switch (day % 10) {
            case 1:
                return day + "st";
            case 2:
                return day + "nd";
            case 3:
                return day + "rd";
            default:
                return day + "th";
        }
    }
}
