/*
 * Shows the more-games entries one at a time: a packaged image, plus a description key ending in
 * the zero-padded entry number. Child event 8 moves to the next entry, and after the last one it
 * resets so that a later event 8 starts again at the first. Event 7 passes the localized text for
 * the current entry's "_mgurl" key to AppShell.showPlatformRequest. Keypad presses scroll the
 * content in steps of 20.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class MoreGamesScreen
        extends ListWindow {

    protected final void onSelect(int i) {
    }

    /**
     * Starts at -1 so that the first event 8 raises it to 0.
     */
    private int index = -1;
    /**
     * Number of entries stepped through; it is read here but not assigned in this class.
     */
    static int count;
    private final SpriteWidget spriteWidget = new SpriteWidget();
    private final WrapperWidget targetWidget = new WrapperWidget(spriteWidget);
    /**
     * Aliases targetWidget, so hiding the sprite hides the wrapper around the image.
     */
    private final Component sprite = targetWidget;
    private final WrapperWidget sourceWidget = new WrapperWidget();
    private final MultiLineLabel descriptionLabel = new MultiLineLabel();

    /**
     * Shows the image and description of each of the count more games in turn, from the first.
     */
    MoreGamesScreen(String title, boolean animated) {
        super(title);
        this.animated = animated;
        targetWidget.setBounds(2, 2, 4, 4);
        targetWidget.setAlign(3);
        DividedColumn column = ScreenFactory.createColumn();
        column.addItem(targetWidget);
        column.addItem(sourceWidget);
        column.addItem(descriptionLabel);
        ScreenFactory.getRoomSlot(-11);
        createLabeledWindow(column, title, 13, -11, false);
        // Loads entry 0 now, so the column is filled before relayoutVertical runs.
        onChildEvent(8, this, this);
        relayoutVertical();
    }

    public final void onChildEvent(int eventCode, Component source, Component target) {
        super.onChildEvent(eventCode, source, target);
        switch (eventCode) {
            case 7:
                StringBuffer stringbuffer;
                // Index 3 gives the suffix "003", so the key becomes "_mgurl003".
                Util.appendPaddedLong(stringbuffer = new StringBuffer(), index);
                AppShell.showPlatformRequest(Localizer.format((new StringBuffer()).append("_mgurl").append(stringbuffer.toString()).toString()), false);
                break;
            case 8:
                index++;
                MoreGamesScreen self;
                if ((self = this).index < MoreGamesScreen.count) {
                    Image image;
                    // A null image, for example from an entry that failed to decode, hides the
                    // wrapper instead of showing it empty.
                    if ((image = ResourceLoader.getMoreGamesImage(self.index)) != null) {
                        self.sprite.setVisible(true);
                    } else {
                        self.sprite.setVisible(false);
                    }
                    self.spriteWidget.setImage(image);
                    self.sourceWidget.setChild(null);
                    // Sizes the wrapper to the image plus the wrapper's own getRight and getBottom
                    // values.
                    self.targetWidget.setWidth(self.spriteWidget.getWidth() + self.targetWidget.getRight());
                    self.targetWidget.setHeight(self.spriteWidget.getHeight() + self.targetWidget.getBottom());
                    StringBuffer stringbuffer1;
                    Util.appendPaddedLong(stringbuffer1 = new StringBuffer(), self.index);
                    self.descriptionLabel.setLabel((new StringBuffer()).append("_mgdesc").append(stringbuffer1.toString()).toString());
                } else {
                    // Once past the last entry, the index returns to -1, so the next event 8
                    // starts again at entry 0.
                    self.index = -1;
                    self.hasFlag(0);
                }
                break;
        }
    }

    public final boolean onKeyPressed(int i) {
        boolean flag = true;
        int k = 0;
        int l = 0;
        // Codes 1 and '2' give -20 vertically and codes 6 and '8' give +20; codes 2 and '4' give
        // -20 horizontally and codes 5 and '6' give +20. Any other key returns false without
        // scrolling.
        switch (i) {
            case 1:
            case 50: // '2'
                k = -20;
                break;
            case 2:
            case 52: // '4'
                l = -20;
                break;
            case 5:
            case 54: // '6'
                l = 20;
                break;
            case 6:
            case 56: // '8'
                k = 20;
                break;
            default:
                flag = false;
                break;
        }
        if (flag) {
            content.scrollHorizontal(l);
            content.scrollVertical(k);

        }
        return flag;
    }
}
