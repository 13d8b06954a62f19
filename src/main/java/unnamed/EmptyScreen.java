/*
 * An invisible, empty component registered with FrameManager whose only job is to call
 * TableManager.processEvents on each tick it receives.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class EmptyScreen extends Component {
    public EmptyScreen() {
        FrameManager.addFrame(this, 108, 1);
        setVisible(false);
    }

    public final void paintContent(Graphics g) {
    }

    protected final void tick(int timeDelta) {
        TableManager.processEvents();
    }
}
