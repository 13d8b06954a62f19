/*
 * Thread that waits NetworkManager's reconnect delay, then starts another reconnect attempt if
 * reconnecting is still under way.
 */
package unnamed;

final class ReconnectWaiter extends Thread {

    public final void run() {
        AppShell.getLog().debug("waiting " + NetworkManager.reconnectDelay + " ms for next reconnect");
        synchronized (ReconnectWaiter.this) {
            try {
                System.currentTimeMillis();
                // A login wakes this wait early with notifyAll after clearing reconnecting, so no
                // attempt follows.
                ReconnectWaiter.this.wait(NetworkManager.reconnectDelay);
            } catch (InterruptedException ie) {
            }
            NetworkManager.reconnectDelay = -1;
            if (NetworkManager.isReconnecting()) {
                NetworkManager.startReconnect();
            }
        }
    }
};
