package unnamed;

final class ObservingLabel extends LabelItem implements PropertyListener {

	private String prefix;
	private String watchedKey;

	public ObservingLabel(String prefix, String value, String key) {
		super(prefix + value);
		this.prefix = prefix;
		watchedKey = key;
		// The label is marked destroyed when it is built; after that it still listens for changes
		// until it is detached or loaded.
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

	protected final void onLoaded() {
		// Once loaded, the label stops listening and no longer follows later changes.
		UserSession.removeListener(this);
	}

}
