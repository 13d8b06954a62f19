/*
 * Wraps a DateField in a labeled list window.
 */
package unnamed;

import java.util.Date;

/**
 * A window for manipulating a DateField
 */
public final class DateItem extends ListWindow {

    DateField dateField;

    protected DateItem(String title, Date date) {
        super(title);

        SoftkeyScreen parent = ScreenFactory.getRoomSlot(-21);
        dateField = new DateField(date);

        // On pointer devices, both sliders are made as tall as the left softkey of the screen
        // taken from slot -21.
        if (FrameManager.hasPointerEvents()) {
            int selectHeight = parent.leftSoftkey.getHeight();
            dateField.setChoiceHeight(selectHeight);
        }

        createLabeledWindow(dateField, this.title, -10, -21, true);
        // Open and return effects both use 16, and animation is turned off.
        openEffect = 16;
        returnEffect = 16;
        animated = false;
    }

    protected final void onSelect(int x) {
    }

    public final void onChildEvent(int eventType, Component child, Component source) {
        // Event types 7 and 8 each query a flag; other types are ignored.
        switch (eventType) {
            case 7:
                hasFlag(1);
                break;

            case 8:
                hasFlag(0);
                break;
        }
    }
}
