/*
 * Hosts the Flutter engine and links it to Android through a method channel named "message", whose
 * calls go to a FlutterMethodHandler built around this activity. Lifecycle events are forwarded
 * over that channel once configureFlutterEngine has created it. A file picker result arrives in
 * onActivityResult, which reads the picked uris from clip data, a single data uri or a
 * "selectedItems" extra. It adds each uri to selectedUris and answers pendingResult once with JSON
 * of names and sizes. copySelectedFiles later reads selectedUris and copies each file into the
 * cache. onCreate also registers a screen state receiver and installs the crash handler.
 */
package io.dranevel.client;

import core.CrashHandler;
import core.CrashReportHandler;
import core.BundleUtils;
import core.FlutterMethodHandler;

import model.FileInfo;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import receivers.ScreenStateReceiver;

import startup.ApplicationInitializer;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;

import embedding.FlutterAppHolder;
import embedding.FlutterActivityBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import engine.FlutterEngine;

import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import util.PluginRegistrant;

public final class MainActivity extends FlutterActivityBase {
    public static final int DEFAULT_CODE = 0;
    /**
     * Registered in onCreate and unregistered in onDestroy, so both must see the same instance.
     */
    public ScreenStateReceiver receiver;
    /**
     * Holds the newest intent: set in onCreate and replaced in onNewIntent.
     */
    public Intent launchIntent;
    public final String logTag = "dranevel";
    /**
     * Only results that carry this request code get a reply on pendingResult.
     */
    public final int pickRequestCode = 10020;
    /**
     * While this is null, onActivityResult clears pendingResult without replying.
     */
    public String pickerMode;
    public boolean pickerActive;
    public MethodChannel channel;
    /**
     * Answered at most once by onActivityResult, which then sets it to null.
     */
    public MethodChannel.Result pendingResult;
    /**
     * Filled by onActivityResult and read, in order, by copySelectedFiles.
     */
    public final ArrayList<Uri> selectedUris = new ArrayList<>();

    /**
     * Streams the file through MD5 in 8 KB chunks and returns the 16-byte digest as 32 lowercase
     * hex characters.
     */
    public static String fileMd5(String path) throws IOException, NoSuchAlgorithmException {
        byte[] buffer = new byte[8192];
        MessageDigest md = MessageDigest.getInstance("MD5");
        // A missing path throws FileNotFoundException, which is an IOException.
        FileInputStream fis = new FileInputStream(new File(path));
        while (true) {
            int read = fis.read(buffer);
            if (read == -1) {
                break;
            }
            md.update(buffer, 0, read);
        }
        fis.close();
        byte[] digest = md.digest();
        Intrinsics.checkNotNullExpressionValue(digest, "digest(...)");
        StringBuilder result = new StringBuilder();
        for (byte b : digest) {
            // Java formats a negative byte as unsigned, so byte -1 gives "ff" and byte 10 gives
            // "0a", two characters each.
            String hex = String.format("%02x", b);
            result.append(hex);
        }
        String string = result.toString();
        Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
        return string;
    }

    /**
     * Reads the display name and size of a content uri. Returns null when the cursor is null or
     * empty, the name column is missing, or the query throws. A missing size column gives a size
     * of -1.
     */
    public final JSONObject getFileInfo(Uri uri) throws JSONException {
        FileInfo info = null;
        try {
            // A null projection asks the provider for all columns.
            Cursor cursor = getApplication().getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        // "_display_name" and "_size" are the column names of Android's
                        // OpenableColumns.
                        int nameColumn = cursor.getColumnIndex("_display_name");
                        if (nameColumn != -1) {
                            String fileName = cursor.getString(nameColumn);
                            int sizeColumn = cursor.getColumnIndex("_size");
                            long fileSize;
                            if (sizeColumn != -1) {
                                fileSize = cursor.getLong(sizeColumn);
                            } else {
                                Log.w("UriToFilePath", "File size not found for uri: " + uri);
                                fileSize = -1L;
                            }
                            info = new FileInfo(fileName, Long.valueOf(fileSize));
                        } else {
                            Log.w("UriToFilePath", "File name not found for uri: " + uri);
                        }
                    } else {
                        Log.w("UriToFilePath", "Cursor is empty for uri: " + uri);
                    }
                } catch (Throwable t) {
                    // closeFinally closes the cursor and attaches any close failure to t as
                    // suppressed before t is rethrown.
                    CloseableKt.closeFinally(cursor, t);
                    throw t;
                }
                // Closes the cursor on the normal path.
                CloseableKt.closeFinally(cursor, null);
            }
            if (info == null) {
                Log.e("UriToFilePath", "Failed to query file info for uri: " + uri);
            }
        } catch (Exception e) {
            Log.e("UriToFilePath", "Error getting file info for uri: " + uri, e);
            info = null;
        }
        Log.d(this.logTag, "getFileInfo, info: " + info);
        if (info == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        json.put("fileName", info.fileName);
        // For a provider without a size column this writes -1, e.g.
        // {"fileName":"a.jpg","fileSize":-1}.
        json.put("fileSize", info.fileSize.longValue());
        return json;
    }

    /**
     * Runs with the engine before Dart code can call in. It sets up plugins and the channel the
     * lifecycle callbacks below rely on.
     */
    @Override
    public final void configureFlutterEngine(FlutterEngine flutterEngine) {
        Intrinsics.checkNotNullParameter(flutterEngine, "flutterEngine");
        FlutterAppHolder flutterAppHolder = this.appHolder;
        // Plugins are registered here unless the app holder's config marks the engine as external.
        if (flutterAppHolder == null || !flutterAppHolder.config.externalEngine) {
            PluginRegistrant.registerPlugins(flutterEngine);
        }
        // Until this runs, channel is null and every lifecycle forward below is skipped.
        this.channel = new MethodChannel(flutterEngine.executor.binaryMessenger, "message");
        MethodChannel methodChannel = this.channel;
        if (methodChannel != null) {
            methodChannel.setMethodCallHandler(new FlutterMethodHandler(this));
        }
    }

    /**
     * Turns a picker result into one JSON string reply on pendingResult. Results whose request
     * code does not match get no reply, but pendingResult is still cleared.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // With no picker mode set, the pending call is dropped unanswered.
            if (this.pickerMode == null) {
                this.pendingResult = null;
                return;
            }
            String str = this.logTag;
            int i = this.pickRequestCode;
            if (requestCode == i && resultCode == Activity.RESULT_OK) {
                JSONObject resultObj = new JSONObject();
                JSONArray files = new JSONArray();
                // Multi-select clip data is checked first, then a single data uri, then a
                // "selectedItems" extra. Only the first source present is read.
                ClipData clipData = data != null ? data.getClipData() : null;
                ArrayList<Uri> arrayList = this.selectedUris;
                if (clipData != null) {
                    Log.d(str, "clipData");
                    ClipData clipData2 = data.getClipData();
                    Intrinsics.checkNotNull(clipData2);
                    ClipData cData = clipData2;
                    int cItems = cData.getItemCount();
                    for (int i2 = 0; i2 < cItems; i2++) {
                        ClipData.Item item = cData.getItemAt(i2);
                        Uri uri = item.getUri();
                        // Throws if a clip item has no uri; the exception leaves through the catch
                        // below.
                        Intrinsics.checkNotNullExpressionValue(uri, "getUri(...)");
                        // The uri is kept even when getFileInfo returns null, so it can be copied
                        // without having been listed.
                        arrayList.add(uri);
                        JSONObject fileInfoJson = getFileInfo(uri);
                        if (fileInfoJson != null) {
                            files.put(fileInfoJson);
                        }
                    }
                } else if ((data != null ? data.getData() : null) != null) {
                    Log.d(str, "getData");
                    Uri data2 = data.getData();
                    Intrinsics.checkNotNull(data2);
                    Uri uri2 = data2;
                    arrayList.add(uri2);
                    JSONObject fileInfoJson2 = getFileInfo(uri2);
                    if (fileInfoJson2 != null) {
                        files.put(fileInfoJson2);
                    }
                } else if ((data != null ? data.getExtras() : null) != null) {
                    Log.d(str, "getExtras");
                    Bundle bundle = data.getExtras();
                    Intrinsics.checkNotNull(bundle);
                    Bundle bundle2 = bundle;
                    if (bundle2.keySet().contains("selectedItems")) {
                        ArrayList parcelableArrayList2;
                        // On API 33 and later the list is read through BundleUtils, otherwise with
                        // the older untyped getter.
                        if (Build.VERSION.SDK_INT >= 33) {
                            parcelableArrayList2 = BundleUtils.getSelectedItems(bundle2);
                        } else {
                            parcelableArrayList2 = bundle2.getParcelableArrayList("selectedItems");
                        }
                        if (parcelableArrayList2 != null) {
                            Iterator it = parcelableArrayList2.iterator();
                            Intrinsics.checkNotNullExpressionValue(it, "iterator(...)");
                            while (it.hasNext()) {
                                Object next = it.next();
                                Intrinsics.checkNotNullExpressionValue(next, "next(...)");
                                Parcelable parcelable2 = (Parcelable) next;
                                // Entries that are not Uri objects are skipped without a log.
                                if (parcelable2 instanceof Uri) {
                                    Uri uri3 = (Uri) parcelable2;
                                    arrayList.add(uri3);
                                    JSONObject fileInfoJson3 = getFileInfo(uri3);
                                    if (fileInfoJson3 != null) {
                                        files.put(fileInfoJson3);
                                    }
                                }
                            }
                        }
                    }
                }
                // Reply shape is {"files":[{"fileName":...,"fileSize":...}]}. Two picked uris
                // where one lacks a name column give a one-entry array.
                resultObj.put("files", files);
                MethodChannel.Result result = this.pendingResult;
                if (result != null) {
                    result.success(resultObj.toString());
                }
            } else if (requestCode == this.pickRequestCode && resultCode == Activity.RESULT_CANCELED) {
                Log.d(str, "User cancelled the picker request");
                JSONObject resultObj2 = new JSONObject();
                resultObj2.put("error", "user_cancelled");
                MethodChannel.Result result2 = this.pendingResult;
                if (result2 != null) {
                    result2.success(resultObj2.toString());
                }
            } else if (requestCode == i) {
                Log.e(str, "Unknown activity error, please fill an issue");
                JSONObject resultObj3 = new JSONObject();
                resultObj3.put("error", "unknown_activity");
                MethodChannel.Result result3 = this.pendingResult;
                if (result3 != null) {
                    result3.success(resultObj3.toString());
                }
            }
            // On an exception this clearing is skipped, so pendingResult stays set.
            this.pendingResult = null;
        } catch (Throwable th) {
            // Rethrows checked exceptions such as JSONException without wrapping them.
            throw rethrow(th);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent status bar lets the app draw behind it.
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        setTitle(getString(R.string.app_name));
        getWindow().setBackgroundDrawableResource(R.drawable.launch_background);
        // Listens for screen off, screen on and user unlock.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SCREEN_OFF");
        filter.addAction("android.intent.action.SCREEN_ON");
        filter.addAction("android.intent.action.USER_PRESENT");
        ScreenStateReceiver screenStateReceiver = new ScreenStateReceiver(4, this);
        this.receiver = screenStateReceiver;
        // Paired with unregisterReceiver in onDestroy; a second registration without it would
        // leave the first receiver registered.
        registerReceiver(screenStateReceiver, filter);
        ApplicationInitializer.initialize(getApplication());
        CrashHandler crashHandler = CrashHandler.INSTANCE.getInstance();
        // Gives the crash handler the application context, which outlives this activity.
        crashHandler.context = getApplicationContext();
        // The current default handler must be saved before it is replaced, unless an earlier
        // onCreate already replaced it. Otherwise the crash handler would hand crashes to itself.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReportHandler)) {
            crashHandler.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(crashHandler));
        }
        // Stores the intent that started the activity; onNewIntent replaces it later.
        this.launchIntent = getIntent();
    }

    /** Copies every selected uri into the cache directory and returns their names and paths as JSON. */
    public final String copySelectedFiles() throws JSONException {
        ArrayList<Uri> uris = this.selectedUris;
        if (uris.isEmpty()) {
            return null;
        }
        JSONObject json = new JSONObject();
        JSONArray files = new JSONArray();
        for (Uri uri : uris) {
            Context application = getApplication();
            String fileName = null;
            // Only the display name is read; a null cursor, empty cursor or missing column leaves
            // fileName null.
            Cursor cursor = application.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        int nameColumn = cursor.getColumnIndex("_display_name");
                        if (nameColumn != -1) {
                            fileName = cursor.getString(nameColumn);
                        }
                    }
                } catch (Throwable t) {
                    CloseableKt.closeFinally(cursor, t);
                    throw t;
                }
                CloseableKt.closeFinally(cursor, null);
            } else {
                Log.e("UriToFilePath", "Error getting file name");
            }
            if (fileName == null) {
                // Fallback is "temp_file_" followed by the current time in milliseconds.
                fileName = "temp_file_" + System.currentTimeMillis();
            }
            // Keep only the last path segment so the copy stays inside the cache folder
            fileName = new File(fileName).getName();
            File cacheDir = new File(application.getCacheDir(), "cache_files");
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            File target = new File(cacheDir, fileName);
            // A name that is already taken gets a time suffix before its extension, e.g.
            // "report.pdf" becomes "report_" plus the millis plus ".pdf".
            if (target.exists()) {
                long now = System.currentTimeMillis();
                String baseName = target.getName();
                int dot = baseName.lastIndexOf(".");
                if (dot != -1) {
                    baseName = baseName.substring(0, dot);
                }
                String uniqueName = baseName + "_" + now + "." + StringsKt.substringAfterLast(target.getName(), '.', "");
                target = new File(cacheDir, uniqueName);
            }
            // Stays null unless the whole stream is copied.
            String absolutePath = null;
            try {
                // A null stream copies nothing, so this uri gets no entry.
                InputStream input = application.getContentResolver().openInputStream(uri);
                if (input != null) {
                    try {
                        FileOutputStream output = new FileOutputStream(target);
                        try {
                            byte[] buffer = new byte[1024];
                            while (true) {
                                int read = input.read(buffer);
                                if (read == -1) {
                                    break;
                                }
                                output.write(buffer, 0, read);
                            }
                            // Set only after the loop reaches end of stream, so a failed copy
                            // leaves it null.
                            absolutePath = target.getAbsolutePath();
                        } catch (Throwable t) {
                            CloseableKt.closeFinally(output, t);
                            throw t;
                        }
                        // Closes output on the normal path; failures while copying close it in the
                        // catch above and rethrow.
                        CloseableKt.closeFinally(output, null);
                    } catch (Throwable t) {
                        CloseableKt.closeFinally(input, t);
                        throw t;
                    }
                    CloseableKt.closeFinally(input, null);
                }
            } catch (Exception e) {
                Log.e("UriToFilePath", "Error copying Uri to temp file: " + e.getMessage());
                absolutePath = null;
            }
            // Only uris that were fully copied appear in the result.
            if (absolutePath != null && !absolutePath.equals("")) {
                File copied = new File(absolutePath);
                JSONObject entry = new JSONObject();
                // The name is taken from the copied file, so a renamed copy reports its new name,
                // not the display name.
                entry.put("fileName", copied.getName());
                entry.put("filePath", absolutePath);
                files.put(entry);
            }
        }
        // Result shape is {"files":[{"fileName":...,"filePath":...}]}; it may be an empty array
        // when every copy failed.
        json.put("files", files);
        return json.toString();
    }

    /**
     * Unregisters the receiver registered in onCreate; the null check covers a receiver that was
     * never created.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        ScreenStateReceiver r = this.receiver;
        if (r != null) {
            unregisterReceiver(r);
        }
    }

    /**
     * Keeps the newest intent for later reads; the activity itself is not recreated.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        super.onNewIntent(intent);
        this.launchIntent = intent;
    }

    /**
     * Each lifecycle callback sends its name to Dart with no arguments and does nothing before the
     * channel exists.
     */
    @Override
    public final void onPause() {
        super.onPause();
        MethodChannel methodChannel = this.channel;
        if (methodChannel != null) {
            methodChannel.invokeMethod("native_on_pause", null);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        MethodChannel methodChannel = this.channel;
        if (methodChannel != null) {
            methodChannel.invokeMethod("native_on_resume", null);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        MethodChannel methodChannel = this.channel;
        if (methodChannel != null) {
            methodChannel.invokeMethod("native_on_stop", null);
        }
    }

    @Override
    public final void onUserLeaveHint() {
        super.onUserLeaveHint();
        MethodChannel methodChannel = this.channel;
        if (methodChannel != null) {
            methodChannel.invokeMethod("native_on_user_leave_hint", null);
        }
    }

    /** Rethrows any throwable unchanged without having to declare it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable is thrown unchanged and no
        // ClassCastException occurs.
        throw (T) thrown;
    }
}
