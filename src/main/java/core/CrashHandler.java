/*
 * Holds process-wide state that is filled when crash reporting is installed and read by
 * CrashReportHandler when a thread dies.
 */
package core;

import android.content.Context;

/**
 * Holds what crash reports need: the context whose files folder keeps them and the handler that
 * was the default before the app replaced it. There is one per process.
 */
public final class CrashHandler {
    public static final CrashHandler INSTANCE = new CrashHandler();
    public Context context;
    /**
     * This can be null when no default handler existed, and then nothing is handed on.
     */
    public Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Although this is an instance method, every instance returns the same INSTANCE.
     */
    public CrashHandler getInstance() {
        return INSTANCE;
    }
}
