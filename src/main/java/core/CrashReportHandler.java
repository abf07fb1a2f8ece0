/*
 * Takes the saved context and previous handler from the shared CrashHandler at crash time, so both
 * must be set before any crash. With no context, getFilesDir throws here, and the previous handler
 * is never reached. The report is written first and handed on second, so the file exists even if
 * the previous handler ends the process.
 */
package core;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes a report of an uncaught exception into the files folder, then hands the exception to the
 * default handler that was there before.
 */
public final class CrashReportHandler implements Thread.UncaughtExceptionHandler {
    public final CrashHandler crashHandler;

    public CrashReportHandler(CrashHandler crashHandler) {
        this.crashHandler = crashHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // For example "crash_1700000000000.txt", holding the thread name and the stack trace.
        File report = new File(crashHandler.context.getFilesDir(), "crash_" + System.currentTimeMillis() + ".txt");
        // Try-with-resources closes the writer, which flushes the text to disk before the previous
        // handler runs.
        try (PrintWriter writer = new PrintWriter(new FileWriter(report))) {
            writer.println("Thread: " + thread.getName());
            throwable.printStackTrace(writer);
        } catch (IOException e) {
            // The exception is still handed on below.
            Log.e("CrashReportHandler", "Could not write crash report " + report, e);
        }
        // When this is null, only the report is written.
        Thread.UncaughtExceptionHandler handler = crashHandler.defaultHandler;
        if (handler != null) {
            handler.uncaughtException(thread, throwable);
        }
    }
}
