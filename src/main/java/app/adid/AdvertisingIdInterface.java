package app.adid;

/**
 * The advertising identifier service as its callers see it.
 */
public interface AdvertisingIdInterface {
    String getId();

    boolean isLimitAdTrackingEnabled();
}
