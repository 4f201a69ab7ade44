// Stand-in for the horizontal-calendar library's HorizontalCalendarListener: told the date the user picked in the strip.
package devs.mulham.horizontalcalendar.utils;

import java.util.Calendar;

public abstract class HorizontalCalendarListener {
    public abstract void onDateSelected(Calendar date, int position);
}
