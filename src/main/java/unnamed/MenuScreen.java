/*
 * Shows an animated scroll icon inside a pressable panel, and its visibility follows
 * ImService.isRegistryEnabled on every tick. In touch mode the icon animates and activating the
 * panel opens window 210 through WindowManager; otherwise the icon is only shown or hidden.
 */
package unnamed;

public class MenuScreen extends SoftkeyScreen implements ActivateListener {

	private boolean touchMode;
	private AnimatedSprite scrollIcon;
	private PressListener focusHandler;
	
	
	public MenuScreen() {
		scrollIcon = new AnimatedSprite(ResourceLoader.getImage(8));
		
	    scrollIcon.setVisible(false);

		Panel content = new Panel();
		content.setPosition(-50, 0);
		content.setAlign(40);
		focusHandler = new PressListener(content, this, true);
		content.addItem(scrollIcon);
		addItem(content);
		
		// Runs last because setTouchMode uses focusHandler, which must already exist.
		setTouchMode(false);
	}
	
	public final void setTouchMode(boolean tm) {
		touchMode = tm;
		focusHandler.setEnabled(tm);
		// Frame 19 is used outside touch mode; in touch mode it is 0 with pointer events, else 18.
		int frame = 19;
		if (touchMode)
			frame = AppShell.hasPointerEvents()?0:18;
		
		scrollIcon.setFrame(frame);
		scrollIcon.setRow(1);
		if (!touchMode) {
			if (scrollIcon.animator.running)
				scrollIcon.setPlaying(false);
		}
	}
	
	protected final void tick(int t) {
		super.tick(t);

		boolean isEnabled = ImService.isRegistryEnabled();
		if (touchMode)
			focusHandler.setEnabled(isEnabled);
			
		if (isEnabled) {
			if (touchMode) {
				// Checking the current state first means the sprite is switched only when registry
				// availability changes, not on every tick.
				if (!scrollIcon.animator.running) {
					scrollIcon.setPlaying(true);
					scrollIcon.setVisible(true);
				}
			} else {
				if (!scrollIcon.isVisible())
					scrollIcon.setVisible(true);
			}
		} else {
			if (touchMode) {
				if (scrollIcon.animator.running) {
					scrollIcon.setPlaying(false);
					scrollIcon.setVisible(false);
				}
			} else {
				if (scrollIcon.isVisible()) {
					scrollIcon.setVisible(false);
				}
			}
		}
	}

	public final void onActivate() {
		if (touchMode && ImService.isRegistryEnabled()) {
			final int windowsId = 210;
			WindowManager.showWindow(WindowManager.createWindow(windowsId), true, 16, true);
		}
	}

}
