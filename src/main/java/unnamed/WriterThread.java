package unnamed;

/**
 * Drains SettingsStore2.queue in order, then sleeps until notified.
 */
public final class WriterThread extends Thread {

    public boolean running = true;

    public final void run() {
        do {
            while (!SettingsStore2.queue.isEmpty()) {
                // The head is removed only after it is stored, so the queue stays non-empty during
                // the write.
                WriteRequest request = (WriteRequest) SettingsStore2.queue.firstElement();
                SettingsStore2.storeValue(request.storeName, request.version, request.key, request.value);
                SettingsStore2.queue.removeElement(request);
            }
            // A notify sent between the emptiness check and wait() is missed; that request waits
            // until the next notify.
            synchronized (this) {
                try {
                    wait();
                } catch (InterruptedException x) {
                    // do nothing
                }
            }
        } while (running);
    }
}
