package guard;

public final class SyncGuard {
    /**
     * A piece of work run under the guard; its result is handed back to the caller.
     */
    public interface Section {
        Object execute();
    }
}
