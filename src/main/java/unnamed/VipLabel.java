package unnamed;

/**
 * Label showing "GoldVIP", "VIP" or nothing for the user's VIP status, refreshed by a VipListener
 * registered with UserSession and removed on detach or destroy.
 */
public final class VipLabel extends LabelItem {
	public VipLabel() {
		super((byte) 0);

		refreshVipLabel();
		UserSession.addListener(vipListener);
	}

	/**
	 * Field initializers run before the constructor body, so this is already set when the
	 * constructor registers it.
	 */
	private PropertyListener vipListener = new VipListener(this);

	final void refreshVipLabel() {
		// The label is changed under the render lock; GoldVip is checked first, so it wins over
		// Vip.
		synchronized (FrameManager.getRenderLock()) {
		
			if (UserSession.hasVipUntil("GoldVip"))
				setLabel("GoldVIP");
			else
				if (UserSession.hasVipUntil("Vip"))
					setLabel("VIP");
				else
					setLabel("");

		}
	}

	public final void detach() {
		UserSession.removeListener(vipListener);
		super.detach();
	}

	protected final void onDestroyed() {
		UserSession.removeListener(vipListener);
	}
}
