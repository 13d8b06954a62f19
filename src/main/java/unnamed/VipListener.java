package unnamed;

/**
 * Refreshes its VipLabel when the "vipexpiredtime" property changes, and also offers a static
 * factory for RecordStorePrefs pairs.
 */
public final class VipListener implements PropertyListener {
	private VipLabel owner;
	VipListener(VipLabel owner) {
		this.owner = owner;
	}

	public final void onPropertyChanged(String key, Object newValue) {
		if (key.equals("vipexpiredtime")) {
			AppShell.getLog().debug(
					"vip text label: vip expired time changed");
			owner.refreshVipLabel();
		}
	}

	public VipListener() {
	}

	public static KeyValueStore createPair(String name, String value) {
		return new RecordStorePrefs(name, value);
	}
}
