/*
 * Callback contract through which network results are delivered. Nearly every method receives a
 * decoded StatusResponse along with message types parsed elsewhere in these files, such as
 * ServiceRef, ApplicationInfo, ServiceBundle, ItemDescriptor and ServerEntry. Optional scalars are
 * boxed Integer, Long and Boolean, which permit null.
 */
package unnamed;

public interface ResponseCallback {

    void onStatusA(StatusResponse status);

    void onStatusB(StatusResponse status);

    void onRefsLoaded(StatusResponse status, ServiceRef ref[], Integer serverTimeSec);

    /**
     * This is the only method without a StatusResponse. It carries every piece of an update in one
     * call, using int for type and flags but boxed types for the optional numbers.
     */
    void onFullUpdate(int type, Integer code, String serviceRef, Integer versionNumber, Long time, ServiceRef ref, ApplicationInfo appInfo, ServicesResponse servicesResponse[], ItemDescriptor itemDescriptor, Integer requestId, String locale, int flags, byte data[], Long time2, ServerEntry itemResponse, Integer extra);

    void onRetryCount(StatusResponse status, Integer retryCount);

    void onDescriptorsLoaded(StatusResponse status, ItemDescriptor itemDescriptors[], Integer value);

    void onRefAccepted(StatusResponse status, ServiceRef ref);

    void onBundlesLoaded(StatusResponse status, ServiceBundle descriptions[]);

    void onRefRejected(StatusResponse status, ServiceRef serviceRef);

    void onRefWithInfo(StatusResponse status, ServiceRef ref, ApplicationInfo appInfo);

    void onCodeB(StatusResponse status, Integer statusCode);

    void onFlagsA(StatusResponse status, Integer value, Integer value2, Boolean enabled);

    void onFlagsB(StatusResponse status, Integer value, Integer value2, Boolean enabled, Boolean enabled2);

    void onCodeC(StatusResponse status, Integer resultCode);

    void onCodeA(StatusResponse status, Integer value);

    void onInfosLoaded(StatusResponse status, ApplicationInfo appData[]);

    void onDone(StatusResponse status);

    void onMessage(StatusResponse status, int i, String message);

    void onCancelled(StatusResponse status);

    void onNamed(StatusResponse status, String s);

    /**
     * Here and in onBundlesReadyCode, the bundle array comes before the status, unlike the other
     * bundle callbacks, so implementers must watch argument order.
     */
    void onBundlesReady(ServiceBundle descriptions[], StatusResponse status);

    void onBundlesReadyCode(ServiceBundle descriptions[], StatusResponse status, Integer statusCode);

    void onDescriptorsReady(StatusResponse status, ItemDescriptor itemDescriptors[]);

    void onFlagsReadyB(StatusResponse status, Integer value, Integer value2, Boolean enabled);

    void onServerEntry(StatusResponse status, Integer orderHint, ServerEntry item);

    void onTimestamp(StatusResponse status, Long timestamp);

    void onBundlesRejected(StatusResponse status, ServiceBundle descriptions[]);

    void onFinished(StatusResponse status);

}
