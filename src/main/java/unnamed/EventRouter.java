/*
 * Routes server replies to the callbacks waiting in ServerConnection.pendingCallbacks, keyed by
 * request id, and copies account changes into UserSession. Each dispatch overload looks up the
 * listener by its Integer id, forwards the payload with the same id, then removes the entry, so an
 * id is delivered at most once. Account changes are picked by type (1 or 2); VIP expiries are
 * copied entry by entry.
 */
package unnamed;

final class EventRouter implements ResultListener {
	public final void dispatch(final String[] s, final int i) {
		ResultListener listener;
		if ((listener = (ResultListener) ServerConnection.pendingCallbacks
				.get(new Integer(i))) != null) {
			listener.dispatch(s, i);
		}
		// The entry is removed even when no listener was found, so a late or repeated reply for
		// the same id is dropped.
		ServerConnection.pendingCallbacks.remove(new Integer(i));
	}

	public final void dispatch(final ServerMessage message, final int i) {
		ResultListener listener;
		if ((listener = (ResultListener) ServerConnection.pendingCallbacks
				.get(new Integer(i))) != null) {
			listener.dispatch(message, i);
		}
		ServerConnection.pendingCallbacks.remove(new Integer(i));
	}

	public final void dispatch(final Boolean boolean1, final int i) {
		ResultListener listener;
		if ((listener = (ResultListener) ServerConnection.pendingCallbacks
				.get(new Integer(i))) != null) {
			listener.dispatch(boolean1, i);
		}
		ServerConnection.pendingCallbacks.remove(new Integer(i));
	}

	public final void onAccountChanged(final int i, final int j,
			final Integer integer) {
		switch (i) {
		case 1:
			UserSession.setTotalJm(j);
			// A null blocked amount leaves the stored blocked value as it was; only the total is
			// replaced.
			if (integer != null) {
				UserSession.setBlockedJm(integer);
			}
			AppShell.getLog().info(
					new StringBuffer().append("JM account changed: ").append(j)
							.append(" blocked: ").append(integer).toString());
			break;

		case 2:
			UserSession.setTotalChips(j);
			if (integer != null) {
				UserSession.setBlockedChips(integer);
			}
			AppShell.getLog().info(
					new StringBuffer().append("Chips account changed: ")
							.append(j).append(" blocked: ").append(integer)
							.toString());
			break;

		// Types other than 1 and 2 change nothing and are only logged.
		default:
			AppShell.getLog().error(
					new StringBuffer().append("Unknown account type: ").append(
							i).append(" stack=").append(j).toString());
			break;
		}
	}

	public final void onAccountsUpdated(final AccountEntry[] entries) {
		for (int i = 0; i < entries.length; i++) {
			AccountEntry entry;
			UserSession.setVipExpiry((entry = entries[i]).userName, entry.expiry);
		}
	}
}
