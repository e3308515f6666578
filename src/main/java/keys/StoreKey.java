package keys;

/**
 * Names a value in a Store; keys are compared by identity.
 */
public final class StoreKey {
}
