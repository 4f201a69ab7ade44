// Stand-in for the horizontal-calendar library's HorizontalCalendarView: the horizontally scrolling strip (declared in
// the layout) that a HorizontalCalendar fills with one cell per day.
package devs.mulham.horizontalcalendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class HorizontalCalendarView extends HorizontalScrollView {

    final LinearLayout strip;
    private HorizontalCalendar calendar;

    public HorizontalCalendarView(Context context) {
        this(context, null);
    }

    public HorizontalCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    void setCalendar(HorizontalCalendar calendar) {
        this.calendar = calendar;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (calendar != null && w != oldw) {
            post(new Runnable() {
                @Override
                public void run() {
                    calendar.onWidthChanged();
                }
            });
        }
    }
}
