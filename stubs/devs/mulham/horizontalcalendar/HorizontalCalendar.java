// Stand-in for the horizontal-calendar library's HorizontalCalendar: fills a HorizontalCalendarView with one cell per
// day of its range (top, middle and bottom texts in the configured formats), datesNumberOnScreen cells to the
// visible width. Tapping a cell selects it, centres it and tells the listener; selectDate selects and centres a date
// without telling the listener.
package devs.mulham.horizontalcalendar;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import devs.mulham.horizontalcalendar.utils.HorizontalCalendarListener;

public final class HorizontalCalendar {

    private final HorizontalCalendarView view;
    private final int datesOnScreen;
    private final ConfigBuilder config;
    private final List<Calendar> days = new ArrayList<>();
    private Calendar startDate;
    private Calendar endDate;
    private Calendar selected;
    private HorizontalCalendarListener listener;

    private HorizontalCalendar(Builder builder) {
        view = builder.activity.findViewById(builder.viewId);
        if (view == null) {
            throw new IllegalStateException("no HorizontalCalendarView with the given id in the activity's layout");
        }
        datesOnScreen = builder.datesOnScreen;
        config = builder.config;
        startDate = dayOf(builder.startDate);
        endDate = dayOf(builder.endDate);
        selected = dayOf(builder.defaultSelectedDate != null ? builder.defaultSelectedDate : Calendar.getInstance());
        view.setCalendar(this);
        refresh();
    }

    private static Calendar dayOf(Calendar date) {
        Calendar day = (Calendar) date.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    public void setCalendarListener(HorizontalCalendarListener listener) {
        this.listener = listener;
    }

    public void setRange(Calendar startDate, Calendar endDate) {
        this.startDate = dayOf(startDate);
        this.endDate = dayOf(endDate);
    }

    /** Rebuilds the cells for the current range; a selection outside it moves to the nearest end. */
    public void refresh() {
        days.clear();
        view.strip.removeAllViews();
        Calendar day = (Calendar) startDate.clone();
        while (!day.after(endDate)) {
            final int position = days.size();
            days.add((Calendar) day.clone());
            View cell = makeCell(day);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position, false);
                    if (listener != null) {
                        listener.onDateSelected((Calendar) days.get(position).clone(), position);
                    }
                }
            });
            view.strip.addView(cell, new LinearLayout.LayoutParams(cellWidth(), LinearLayout.LayoutParams.WRAP_CONTENT));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        if (days.isEmpty()) {
            return;
        }
        if (selected.before(startDate)) {
            selected = (Calendar) startDate.clone();
        } else if (selected.after(endDate)) {
            selected = (Calendar) days.get(days.size() - 1).clone();
        }
        select(positionOf(selected), true);
    }

    public void selectDate(Calendar date, boolean immediate) {
        int position = positionOf(dayOf(date));
        if (position >= 0) {
            select(position, immediate);
        }
    }

    private int positionOf(Calendar day) {
        for (int i = 0; i < days.size(); i++) {
            if (days.get(i).equals(day)) {
                return i;
            }
        }
        return -1;
    }

    private int cellWidth() {
        int width = view.getWidth();
        return width > 0 ? width / datesOnScreen : LinearLayout.LayoutParams.WRAP_CONTENT;
    }

    void onWidthChanged() {
        int width = cellWidth();
        for (int i = 0; i < view.strip.getChildCount(); i++) {
            View cell = view.strip.getChildAt(i);
            cell.getLayoutParams().width = width;
            cell.requestLayout();
        }
        int position = positionOf(selected);
        if (position >= 0) {
            select(position, true);
        }
    }

    private View makeCell(Calendar day) {
        LinearLayout cell = new LinearLayout(view.getContext());
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = (int) (6 * view.getResources().getDisplayMetrics().density);
        cell.setPadding(0, padding, 0, 0);
        cell.addView(text(config.formatTop, config.sizeTop, day, config.showTop));
        cell.addView(text(config.formatMiddle, config.sizeMiddle, day, true));
        cell.addView(text(config.formatBottom, config.sizeBottom, day, config.showBottom));
        View selector = new View(view.getContext());
        cell.addView(selector, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (3 * view.getResources().getDisplayMetrics().density)));
        return cell;
    }

    private TextView text(String format, float size, Calendar day, boolean shown) {
        TextView text = new TextView(view.getContext());
        text.setGravity(Gravity.CENTER);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        text.setText(new SimpleDateFormat(format, Locale.getDefault()).format(day.getTime()));
        text.setVisibility(shown ? View.VISIBLE : View.GONE);
        return text;
    }

    private void select(int position, boolean immediate) {
        selected = (Calendar) days.get(position).clone();
        for (int i = 0; i < view.strip.getChildCount(); i++) {
            LinearLayout cell = (LinearLayout) view.strip.getChildAt(i);
            boolean on = i == position;
            ((TextView) cell.getChildAt(0)).setTextColor(on ? config.topSelected : config.topNormal);
            ((TextView) cell.getChildAt(1)).setTextColor(on ? config.middleSelected : config.middleNormal);
            ((TextView) cell.getChildAt(2)).setTextColor(on ? config.bottomSelected : config.bottomNormal);
            cell.getChildAt(3).setBackgroundColor(on ? config.selectorColor : Color.TRANSPARENT);
            Drawable background = null;
            if (on && config.selectedBackground != null) {
                Drawable.ConstantState state = config.selectedBackground.getConstantState();
                background = state != null ? state.newDrawable(view.getResources()) : config.selectedBackground;
            }
            cell.setBackground(background);
        }
        int cellWidth = view.getWidth() / datesOnScreen;
        int x = Math.max(0, cellWidth * position - (view.getWidth() - cellWidth) / 2);
        if (immediate) {
            view.scrollTo(x, 0);
        } else {
            view.smoothScrollTo(x, 0);
        }
    }

    public static class Builder {
        private final Activity activity;
        private final int viewId;
        private Calendar startDate;
        private Calendar endDate;
        private int datesOnScreen = 5;
        private Calendar defaultSelectedDate;
        private final ConfigBuilder config = new ConfigBuilder(this);

        public Builder(Activity activity, int viewId) {
            this.activity = activity;
            this.viewId = viewId;
        }

        public Builder range(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        public Builder datesNumberOnScreen(int count) {
            if (count <= 0) {
                throw new IllegalArgumentException("datesNumberOnScreen must be positive");
            }
            datesOnScreen = count;
            return this;
        }

        public ConfigBuilder configure() {
            return config;
        }

        public Builder defaultSelectedDate(Calendar date) {
            defaultSelectedDate = date;
            return this;
        }

        public HorizontalCalendar build() {
            if (startDate == null || endDate == null) {
                throw new IllegalStateException("range(startDate, endDate) is required");
            }
            return new HorizontalCalendar(this);
        }
    }

    public static class ConfigBuilder {
        private final Builder builder;
        private String formatTop = "MMM";
        private String formatMiddle = "dd";
        private String formatBottom = "EEE";
        private boolean showTop = true;
        private boolean showBottom = true;
        private int topNormal = Color.GRAY;
        private int topSelected = Color.BLACK;
        private int middleNormal = Color.GRAY;
        private int middleSelected = Color.BLACK;
        private int bottomNormal = Color.GRAY;
        private int bottomSelected = Color.BLACK;
        private int selectorColor = Color.DKGRAY;
        private Drawable selectedBackground;
        private float sizeTop = 14f;
        private float sizeMiddle = 24f;
        private float sizeBottom = 14f;

        ConfigBuilder(Builder builder) {
            this.builder = builder;
        }

        public ConfigBuilder formatTopText(String format) {
            formatTop = format;
            return this;
        }

        public ConfigBuilder formatMiddleText(String format) {
            formatMiddle = format;
            return this;
        }

        public ConfigBuilder formatBottomText(String format) {
            formatBottom = format;
            return this;
        }

        public ConfigBuilder showTopText(boolean show) {
            showTop = show;
            return this;
        }

        public ConfigBuilder showBottomText(boolean show) {
            showBottom = show;
            return this;
        }

        public ConfigBuilder colorTextTop(int normal, int selected) {
            topNormal = normal;
            topSelected = selected;
            return this;
        }

        public ConfigBuilder colorTextMiddle(int normal, int selected) {
            middleNormal = normal;
            middleSelected = selected;
            return this;
        }

        public ConfigBuilder colorTextBottom(int normal, int selected) {
            bottomNormal = normal;
            bottomSelected = selected;
            return this;
        }

        public ConfigBuilder selectorColor(int color) {
            selectorColor = color;
            return this;
        }

        public ConfigBuilder selectedDateBackground(Drawable background) {
            selectedBackground = background;
            return this;
        }

        /** Sizes in sp. */
        public ConfigBuilder textSize(float top, float middle, float bottom) {
            sizeTop = top;
            sizeMiddle = middle;
            sizeBottom = bottom;
            return this;
        }

        public Builder end() {
            return builder;
        }
    }
}
