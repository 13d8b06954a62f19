package unnamed;

public interface ServiceListener {

    /*
     * Called everytime when some service is found as available on the server.
     * @param serviceId given service id, check received ids
     */
    public void onServiceAvailable(int serviceId);

    /*
     * Called everytime when some service is found as not available on the server.
     * @param serviceId given service id, check received ids
     */
    public void onServiceUnavailable(int serviceId);

    /**
     * Gives the full list of available ids; ids that are not in it count as unavailable.
     */
    public void onAvailableServices(int[] serviceId);
}
