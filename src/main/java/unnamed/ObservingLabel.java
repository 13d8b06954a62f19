package unnamed;

final class ObservingLabel extends LabelItem implements PropertyListener {

	private String prefix;
	private String watchedKey;

	public ObservingLabel(String prefix, String value, String key) {
		super(prefix + value);
		this.prefix = prefix;
		watchedKey = key;
		// Marked when it is built, so FrameManager calls onDestroyed when it is cleaned up; until
		// then, or until it is detached, it listens for changes.
		markDestroyed();
		UserSession.addListener(this);
	}

	public final void onPropertyChanged(String property, Object value) {
		// Keys are compared as object references, so a property name only matches when it is the
		// same String instance.
		if (property == watchedKey) {
			synchronized (FrameManager.getRenderLock()) {
				setLabel(prefix + value);
			}
		}
	}

	public final void detach() {
		UserSession.removeListener(this);
		super.detach();
	}

	protected final void onDestroyed() {
		// Once destroyed, the label stops listening, so UserSession keeps no reference to it.
		UserSession.removeListener(this);
	}

}
