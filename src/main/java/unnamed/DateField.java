/*
 * Shows a month calendar for picking a date. A year slider and a month slider sit above a
 * seven-column grid: its first row holds weekday letters and the next six rows hold the days.
 * calendar holds the displayed year and month, which the sliders set; selectedDate holds the
 * picked day and is changed in place when a day cell raises child event 10. validate rebuilds day
 * numbers and row heights only while the field is invalid, and both slider listeners mark it
 * invalid after changing calendar. workCalendar is scratch space shared by several methods, and
 * each one sets it before reading.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Graphics;

/**
 * A DateField component (like the one in MIDP with the same name)
 */
public final class DateField extends WrapperWidget implements ChildEventListener,
        ItemPainter, CounterListener {

    /**
     * Indexed by Calendar.MONTH, which runs from 0 to 11 like the month slider.
     */
    static final String[] monthNames = {
        "January", "February", "March", "April", "May", "June", "July",
        "August", "September", "October", "November", "December"
    };
    /**
     * Localizable day labels (beginning with Monday)
     */
    private static String[] dayLabels = {
        "M", "T", "W", "T", "F", "S", "S"
    };
    /**
     * Six week rows of seven days gives 42 cells, enough for a 31-day month starting at offset 6
     * (37 cells).
     */
    private static final int CELL_COUNT = 6 * dayLabels.length;

    private TableGrid grid;
    private Calendar calendar = null;
    /**
     * Scratch calendar for offset and selection math; each user overwrites its contents.
     */
    private Calendar workCalendar = null;
    private int weekRows = 0;
    private LabelItem monthLabel = new LabelItem((byte) 0);
    private LabelItem yearLabel = new LabelItem((byte) 0);
    private ValueSlider monthChoice;
    private ValueSlider yearChoice;
    private Date selectedDate;

    private SystemFont normalFont;
    private SystemFont selectedFont;

    /**
     * Constructs a DateField with the given date
     *
     * @param today The date and time to set in the DateField
     */
    public DateField(Date today) {

        theme = SystemFont.getMediumFont();
        normalFont = SystemFont.getMediumFont();
        selectedFont = SystemFont.getBoldFont();

        int[] columnSizes = new int[dayLabels.length];
        for (int i = 0; i < columnSizes.length; i++) {
            columnSizes[i] = -200;
        }

        // Seven rows: the weekday header plus six week rows. validate sets their heights.
        int[] rowSizes = new int[7];
        grid = new TableGrid(columnSizes, rowSizes);
        final TableGrid grid = this.grid;
        grid.invalidateLayout();

        // Every grid position gets a centered label in the normal font.
        for (int i = 0; i < grid.model.colCount; i++) {
            for (int j = 0; j < grid.model.rowCount; j++) {
                LabelItem item = new LabelItem((byte) 0);
                item.setTheme(normalFont);
                item.setAlign(Graphics.HCENTER | Graphics.VCENTER);
                grid.setItem(item, i, j);
            }
        }

        calendar = Calendar.getInstance();
        workCalendar = Calendar.getInstance();

        // Initialize layouts and models
        TableGrid layout = new TableGrid(new int[]{-200}, new int[]{-201, -201, -200});

        // Years range from 1900 up to the current year, read from a fresh Calendar.
        yearChoice = new ValueSlider(new BoundedCounter(1900, workCalendar.get(Calendar.YEAR)));
        yearChoice.setFill(true);
        yearChoice.setFocusable(true);
        yearChoice.setListener(this);
        yearChoice.setTrackListener(this);
        yearChoice.setTransparent(false);
        yearChoice.setZOrder(0xBBBB);

        // Months use Calendar's zero-based numbering, 0 to 11.
        monthChoice = new ValueSlider(new BoundedCounter(0, monthNames.length - 1));
        monthChoice.setFill(true);
        monthChoice.setFocusable(true);

        // Month changes and month-label painting go through a separate listener; this field itself
        // handles the year slider.
        final DateFieldMonthListener monthListener = new DateFieldMonthListener(this);
        monthChoice.setListener(monthListener);
        monthChoice.setTrackListener(monthListener);
        monthChoice.setTransparent(false);
        monthChoice.setZOrder(0xBBBB);

        layout.setItem(yearChoice, 0, 0);
        layout.setItem(monthChoice, 0, 1);
        layout.setItem(this.grid, 0, 2);

        // Day cells report picks through onChildEvent.
        this.grid.setEventHandler(this);
        this.grid.setTransparent(false);
        this.grid.setZOrder(0x8888FF);
        this.grid.repaintOnMove = true;

        // Makes the header row cells opaque.
        for (int i = 0; i < dayLabels.length; i++) {
            this.grid.getCell(i, 0).setTransparent(false);
            this.grid.getCell(i, 0).setZOrder(0x88BB);
        }

        Date date = today;
        date.getTime();
        calendar.setTime(date);

        // Stores a copy, so later in-place changes to selectedDate leave the caller's Date
        // untouched.
        if (selectedDate == null) {
            selectedDate = new Date(date.getTime());
        }

        yearChoice.setValue(this.calendar.get(Calendar.YEAR));
        monthChoice.setValue(this.calendar.get(Calendar.MONTH));

        // Marks the field invalid so that the first validate fills the grid.
        setValid(false);
        setChild(layout);
    }

    public final void setChoiceHeight(int height) {
        yearChoice.setHeight(height);
        monthChoice.setHeight(height);
    }

    private void updateSelection() {
        // Resets every day cell to transparent with the normal font. Then, only if selectedDate
        // falls in the displayed year and month, its cell is made opaque with a highlight z-order
        // and a bold label. Example: offset 2 and day 15 give column (2+14)%7 = 2 and week row
        // 16/7 = 2.
        if (selectedDate != null) {
            // Get the starting day offset to be used in drawing the date grid
            int offset = (getFirstWeekdayOffset() + 7) % 7;

            for (int i = 0; i < dayLabels.length; i++) {
                for (int j = 0; j < 6; j++) {
                    getDayItem(i, j).setTransparent(true);
                    getDayLabel(i, j).setTheme(normalFont);
                }
            }

            // getFirstWeekdayOffset above also writes workCalendar, so the selected date must be
            // loaded after it.
            final Calendar calendar = this.workCalendar;
            calendar.setTime(selectedDate);
            if (calendar.get(Calendar.YEAR) == this.calendar.get(Calendar.YEAR)
                    && calendar.get(Calendar.MONTH) == this.calendar.get(Calendar.MONTH)) {
                // What day of the month is this?
                final int date = calendar.get(Calendar.DAY_OF_MONTH);
                // -1 because day of month begins with 1
                // but we are laying out a zero-based grid
                int i = (offset + (date - 1)) % 7,
                        j = (offset + (date - 1)) / 7;
                final Component cell = getDayItem(i, j);

                // Transparency must be disabled for the highlight color to show
                cell.requestRepaint();
                cell.setZOrder(0xFF0000);
                cell.setTransparent(false);
                getDayLabel(i, j).setTheme(selectedFont);
            }
        }
    }

    /**
     * Week row j maps to grid row j + 1 because row 0 is the weekday header.
     */
    private LabelItem getDayLabel(int i, int j) {
        return (LabelItem) grid.getOverlay(i, j + 1);
    }

    private Component getDayItem(int i, int j) {
        return grid.getCell(i, j + 1);
    }

    /**
     * Uses the displayed calendar's month and year, not those of the selected date.
     */
    private int getDaysInMonth() {
        switch (calendar.get(Calendar.MONTH)) {
            case Calendar.FEBRUARY:
                // Is this a leap year?
                if ((calendar.get(Calendar.YEAR) % 4 == 0
                        && calendar.get(Calendar.YEAR) % 100 != 0)
                        || calendar.get(Calendar.YEAR) % 400 == 0) {
                    return 29;
                } else {
                    return 28;
                }
            case Calendar.APRIL:
            case Calendar.JUNE:
            case Calendar.SEPTEMBER:
            case Calendar.NOVEMBER:
                return 30;
            default:
                return 31;
        }
    }

    /**
     * Writes month, year and day 1 into workCalendar. Example: a month starting on Sunday has
     * DAY_OF_WEEK 1, giving (1+5)%7 = 6.
     */
    private int getFirstWeekdayOffset() {
        Calendar calendar = this.workCalendar;
        calendar.set(Calendar.MONTH, this.calendar.get(Calendar.MONTH));
        calendar.set(Calendar.YEAR, this.calendar.get(Calendar.YEAR));
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        // Adjust day of week so that Monday -> 0 ... Sunday -> 6
        return (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    /**
     * Gets this DateField's current time in milliseconds
     *
     * @return The DateField's current time in milliseconds
     */
    public final long getTimeMillis() {
        return selectedDate.getTime();
    }

    /**
     * Year slider change: updates the displayed year and the label the slider paints. The next
     * validate rebuilds the grid.
     */
    public final void onValueChanged() {
        calendar.set(Calendar.YEAR, yearChoice.getValue());
        yearLabel.setLabel(yearChoice.getValue() + "");

        // calendar is changed, we have to repaint
        setValid(false);
    }

    public final void paintItem(Component item, Graphics g) {
        paintCentered(item, g, yearLabel);
    }

    /**
     * When the slider has focus, its rectangle is tinted first; then the label is drawn centered.
     */
    private static void paintCentered(Component item, Graphics g, LabelItem label) {
        if (item.isFocused()) {
            GraphicsUtil.fillAlphaRectCopy(g, item.getRect(), 0x66FF);
        }
        int x = (item.getWidth() - label.getWidth()) / 2,
                y = (item.getHeight() - label.getHeight()) / 2;
        g.translate(x, y);
        label.paint(g);
        g.translate(-x, -y);
    }

    public final void onChildEvent(int type, Component item, Component source) {
        // Event 10 carries the day cell as source, whose id validate set to its day number. That
        // day is applied to the displayed year and month and written into selectedDate in place.
        // updateSelection runs both before and after the change.
        if (type == 10) {
            updateSelection();
            final Calendar calendar = this.workCalendar;
            calendar.setTime(this.calendar.getTime());
            calendar.set(Calendar.DAY_OF_MONTH, source.getId());
            selectedDate.setTime(calendar.getTime().getTime());
            updateSelection();
        }
    }

    public final void validate() {
        if (!isValid()) {
            // Example: offset 6 with 31 days gives ceil(37/7.0) = 6 rows, and offset 0 with 28
            // days gives 4. Rows beyond weekRows get height 0.
            weekRows = (int) Math.ceil(
                    (getFirstWeekdayOffset() + getDaysInMonth()) / 7.0);

            for (int i = 0; i < dayLabels.length; i++) {
                ((LabelItem) grid.getOverlay(i, 0)).setLabel(dayLabels[i % 7]);
            }

            grid.setRowHeight(-200, 0);
            for (int i = 0; i < 6; i++) {
                grid.setRowHeight(i < weekRows ? -200 : 0, i + 1);
            }

            // Get the number of days in the month
            int days = getDaysInMonth();

            // Get the starting day offset to be used in drawing the date grid
            int offset = (getFirstWeekdayOffset() + 7) % 7;

            // Fill in the day cells
            for (int i = 0; i < offset; i++) {
                // Cells before the first day are blanked and made unfocusable.
                getDayLabel(i, 0).setLabel("");

                final Component item = getDayItem(i, 0);
                item.setFocusable(false);
            }
            // Each day fills column (offset+date)%7 and week row (offset+date)/7. Its id becomes
            // the day number that onChildEvent reads.
            for (int date = 0; date < days; date++) {
                int i = (offset + date) % 7;
                int j = (offset + date) / 7;
                LabelItem dayLabel = getDayLabel(i, j);
                dayLabel.setLabel("" + (date + 1));
                dayLabel.setTheme(normalFont);
                Component item = getDayItem(i, j);
                item.setFocusable(true);
                item.setId(date + 1);
            }
            // Trailing cells up to 42 are blanked, clearing days left over from a longer month.
            for (int i = offset + days; i < CELL_COUNT; i++) {
                int x = i % 7, y = i / 7;
                getDayLabel(x, y).setLabel("");

                final Component item = getDayItem(x, y);
                item.setFocusable(false);
            }
            // Reapplies the highlight to the new layout.
            updateSelection();
        }
        super.validate();
    }

    /**
     * Package-level accessors used by DateFieldMonthListener.
     */
    static ValueSlider getMonthChoice(DateField field) {
        return field.monthChoice;
    }

    static Calendar getCalendar(DateField field) {
        return field.calendar;
    }

    static LabelItem getMonthLabel(DateField field) {
        return field.monthLabel;
    }

    static void paintLabel(Component item, Graphics g, LabelItem label) {
        paintCentered(item, g, label);
    }
}
