/*
 * Handles the month slider for a DateField. A value change writes the month into the field's
 * displayed calendar, updates the month label and marks the field invalid so its grid is rebuilt.
 * Painting draws that label centered in the slider.
 */
package unnamed;

import java.util.Calendar;

import javax.microedition.lcdui.Graphics;

final class DateFieldMonthListener implements ItemPainter, CounterListener {
    
    private final DateField owner;

    /** Creates a new instance of DateFieldMonthListener */
    public DateFieldMonthListener(DateField owner) {
        this.owner = owner;
    }
    
    public final void onValueChanged() {
        int monthValue = DateField.getMonthChoice(owner).getValue();
        DateField.getCalendar(owner).set(Calendar.MONTH, monthValue);
        DateField.getMonthLabel(owner).setLabel(DateField.monthNames[DateField.getMonthChoice(owner).getValue()]);
        
        // calendar is changed, we have to repaint
        owner.setValid(false);
    }
    
    public final void paintItem(Component item, Graphics g) {
        DateField.paintLabel(item, g, DateField.getMonthLabel(owner));
    }
}
