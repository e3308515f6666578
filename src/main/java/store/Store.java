package store;

import keys.StoreKey;

/**
 * Values are read through the source the store was built with.
 */
public final class Store {
    public final Source source;

    public Store(Source source) {
        this.source = source;
    }

    public interface Source {
        Object load(StoreKey key);
    }
}
