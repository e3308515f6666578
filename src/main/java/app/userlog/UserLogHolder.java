/*
 * Holds one active UserLog, which starts as the shared no-op NONE, and swaps it whenever setFile
 * is called. The FileResolver turns a name plus "userlog" into the File behind a FileUserLog.
 */
package app.userlog;

import java.io.File;

import app.storage.FileResolver;

public final class UserLogHolder {
    public static final NoOpUserLog NONE = new NoOpUserLog();
    public final FileResolver logger;
    public UserLog current;

    public UserLogHolder(FileResolver logger) {
        this.logger = logger;
        this.current = UserLogHolder.NONE;
    }

    public UserLogHolder(FileResolver logger, String file) {
        this(logger);
        this.setFile(file);
    }

    public final void setFile(String s) {
        // The previous log is closed and replaced by NONE first. A null name, or a failure in
        // getFile or FileUserLog, therefore leaves the no-op log in place rather than a closed
        // one.
        this.current.close();
        this.current = UserLogHolder.NONE;
        if (s == null) {
            return;
        }
        File file = this.logger.getFile(s, "userlog");
        this.current = new FileUserLog(file);
    }

    /**
     * Discards every message, reports a null path and does nothing on close, so NONE can be closed
     * any number of times.
     */
    public static final class NoOpUserLog implements UserLog {
        @Override
        public void close() {}

        @Override
        public String getPath() {
            return null;
        }

        @Override
        public void log(final String s, final long n) {
        }
    }
}
