package unnamed;

/**
 * The envelope of every message: the service id (field 1) and the service's body (field 2).
 */
final class ServiceMessage {
    /**
     * This is the id a service registers under, for example 7 for the lookup service.
     */
    int serviceId;
    byte[] payload;
}
