package unnamed;

/**
 * Gets the system service's (id 1) messages that MessageSender decodes.
 */
public interface PacketListener {

    /**
     * arg is field 1 of the pong, which MessageSender requires.
     */
    void onPong(int arg);

    void onKick(String reason);

    void onServiceUnavailable(int serviceId);

    void onServiceAvailable(int serviceId);

    void onAvailableServices(int[] serviceIds);
}
