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
            // The queue is checked again under the lock before wait(), so a request queued after
            // the loop above is drained without waiting for the next notify.
            synchronized (this) {
                try {
                    if (SettingsStore2.queue.isEmpty()) wait();
                } catch (InterruptedException x) {
                    // do nothing
                }
            }
        } while (running);
    }
}
