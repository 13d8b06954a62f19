/*
 * Menu screen that installs two softkeys, built from ResourceLoader image 8 with indexes 5 and 6,
 * through the base setters in its constructor. Its own softkey setters do nothing, so those keys
 * cannot be replaced later. Presses and releases the base screen does not consume go to the owning
 * GameWindow, and key repeats are never handled.
 */
package unnamed;

public final class ServiceFlagsHandler extends MenuScreen {

    private GameWindow parent2;


    public ServiceFlagsHandler(GameWindow aParent2) {
        parent2 = aParent2;
        super.setLeftSoftkey(ScreenFactory.createBoxSlot(ResourceLoader.getImage(8), 5));
        super.setRightSoftkey(ScreenFactory.createBoxSlot(ResourceLoader.getImage(8), 6));
        super.setTouchMode(true);
    }

    public final boolean onKeyRepeated(int keyCode) {
        return false;
    }

    public final void setLeftSoftkey(Component component) {
    }

    public final void setRightSoftkey(Component component) {
    }

    public final boolean onKeyPressed(int key) {
        if (!super.onKeyPressed(key)) {
            if (!parent2.onGameKey(key)) {
                return false;
            }
        }

        return true;
    }

    public final boolean onKeyReleased(int key) {
        if (!super.onKeyReleased(key)) {
            if (!parent2.onGameKeyRelease(key)) {
                return false;
            }
        }
        return true;
    }
}
