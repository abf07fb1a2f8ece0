/*
 * Drives the activity's "message" channel as Dart would, through the stub messenger's
 * callFromDart, while a content provider in the test serves the documents that a picker returns.
 * Every test builds a fresh activity whose files folder holds picked/a.txt ("hello", 5 bytes) and
 * picked/b.txt ("12345678", 8 bytes). pick() plays the system picker: it checks the started intent
 * and feeds a chosen result back through Robolectric, so the stored Result has its reply before
 * pick() returns. Replies are compared as the JSON strings the activity builds.
 */
package io.dranevel.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Dart's calls on the "message" channel, answered through the activity. */
@RunWith(RobolectricTestRunner.class)
public class FlutterMethodHandlerTest {
    /** Serves the files of the "picked" folder as content://picked/<name>. */
    public static class PickedFiles extends ContentProvider {
        File file(Uri uri) {
            return new File(new File(getContext().getFilesDir(), "picked"), uri.getLastPathSegment());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // These are the two OpenableColumns names, so a lookup of name and size finds them.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_display_name", "_size"});
            // The single row takes its size from File.length, which gives 0 for a missing file.
            cursor.addRow(new Object[]{uri.getLastPathSegment(), file(uri).length()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // A missing file throws FileNotFoundException, which reaches the reader of the stream.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        /**
         * Returning true reports a successful start. The write operations below do nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Dart's end of one call: keeps what the reply was. */
    static class Reply implements MethodChannel.Result {
        Object value;
        String error;
        boolean notImplemented;

        @Override public void success(Object result) { value = result; }
        /**
         * Keeps only the error code, so tests compare codes and never messages.
         */
        @Override public void error(String code, String message, Object details) { error = code; }
        @Override public void notImplemented() { notImplemented = true; }
    }

    /**
     * Both resolve through PickedFiles, because start() registers it under the authority "picked".
     */
    final Uri a = Uri.parse("content://picked/a.txt");
    final Uri b = Uri.parse("content://picked/b.txt");
    MainActivity activity;

    @Before
    public void start() throws Exception {
        Robolectric.setupContentProvider(PickedFiles.class, "picked");
        // setup() runs create, start, postCreate, resume and visible, so the "message" handler is
        // registered before any call.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        File folder = new File(activity.getFilesDir(), "picked");
        folder.mkdirs();
        // The byte lengths 5 and 8 are the sizes the JSON assertions expect.
        Files.writeString(new File(folder, "a.txt").toPath(), "hello");
        Files.writeString(new File(folder, "b.txt").toPath(), "12345678");
    }

    Reply call(String method, Object argument) {
        Reply reply = new Reply();
        // The call goes straight to the handler registered for "message". The stub throws
        // NullPointerException if no handler is registered.
        activity.engine.executor.binaryMessenger.callFromDart("message", new MethodCall(method, argument), reply);
        return reply;
    }

    /** Dart asks for a pick; the picker answers with resultCode and data. */
    Reply pick(String mode, int resultCode, Intent data) {
        Reply reply = call("pickFiles", mode);
        // This is null if pickFiles started nothing, and the next line then throws.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(activity.pickRequestCode, picker.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // Only "multiple" turns on EXTRA_ALLOW_MULTIPLE.
        assertEquals("multiple".equals(mode), picker.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // Delivers resultCode and data to onActivityResult under the request code of the matched
        // started intent. That is when the stored reply gets its value.
        shadowOf(activity).receiveResult(picker.intent, resultCode, data);
        return reply;
    }

    @Test
    public void pickGivesNamesAndSizesOfClipData() {
        // ClipData is how GET_CONTENT returns several items. The expected sizes 5 and 8 are the
        // byte lengths of "hello" and "12345678".
        ClipData clip = new ClipData("files", new String[]{"*/*"}, new ClipData.Item(a));
        clip.addItem(new ClipData.Item(b));
        Intent data = new Intent();
        data.setClipData(clip);
        assertEquals("{\"files\":[{\"fileName\":\"a.txt\",\"fileSize\":5},{\"fileName\":\"b.txt\",\"fileSize\":8}]}",
                pick("multiple", Activity.RESULT_OK, data).value);
    }

    @Test
    public void pickReadsUrisOfSelectedItemsAndSkipsOthers() {
        // The Intent item is not a Uri, so only b is kept. This path uses the selectedItems extra
        // instead of data or ClipData.
        ArrayList<android.os.Parcelable> items = new ArrayList<>(List.of(new Intent(), b));
        Intent data = new Intent().putParcelableArrayListExtra("selectedItems", items);
        assertEquals("{\"files\":[{\"fileName\":\"b.txt\",\"fileSize\":8}]}", pick("single", Activity.RESULT_OK, data).value);
    }

    @Test
    public void cancelledAndUnknownPicksGiveErrors() {
        // RESULT_CANCELED answers user_cancelled. RESULT_FIRST_USER is neither OK nor CANCELED and
        // answers unknown_activity. Both arrive with no data.
        assertEquals("{\"error\":\"user_cancelled\"}", pick("single", Activity.RESULT_CANCELED, null).value);
        assertEquals("{\"error\":\"unknown_activity\"}", pick("single", Activity.RESULT_FIRST_USER, null).value);
    }

    @Test
    public void copyPutsPickedFilesInCacheAndRenamesOnClash() throws Exception {
        // Nothing has been picked yet, so the reply value is null.
        assertNull(call("copySelectedFiles", null).value);
        pick("single", Activity.RESULT_OK, new Intent().setData(a));
        // Copies twice without a new pick. The first copy keeps the plain name. The second finds
        // a.txt already in cache_files and gets a name like a_<digits>.txt.
        JSONObject first = new JSONObject((String) call("copySelectedFiles", null).value).getJSONArray("files").getJSONObject(0);
        JSONObject second = new JSONObject((String) call("copySelectedFiles", null).value).getJSONArray("files").getJSONObject(0);
        File cacheFiles = new File(activity.getCacheDir(), "cache_files");
        assertEquals(new File(cacheFiles, "a.txt").getAbsolutePath(), first.getString("filePath"));
        assertTrue(second.getString("fileName").matches("a_\\d+\\.txt"));
        assertEquals(cacheFiles.getAbsolutePath(), new File(second.getString("filePath")).getParent());
        // The renamed copy still holds the picked file's content.
        assertEquals("hello", Files.readString(new File(second.getString("filePath")).toPath()));
    }

    @Test
    public void md5OfFileAndErrorsForMissingFileAndUnknownMethod() {
        File file = new File(new File(activity.getFilesDir(), "picked"), "a.txt");
        // This is the MD5 of "hello", which is the content of a.txt.
        assertEquals("5d41402abc4b2a76b9719d911017c592", call("fileMd5", file.getPath()).value);
        // Opening the missing path throws inside the handler, and its catch answers with the code
        // "fileMd5_failed".
        assertEquals("fileMd5_failed", call("fileMd5", file.getPath() + ".missing").error);
        // An unknown name falls to the switch's default and answers notImplemented.
        assertTrue(call("noSuchMethod", null).notImplemented);
    }

    @Test
    public void launchIntentIsTheNewestIntentsData() {
        // This replaces the activity from start() with one launched by an ACTION_VIEW intent that
        // carries this URI.
        Uri first = Uri.parse("https://example.org/first");
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, first)).setup();
        activity = controller.get();
        assertEquals(first.toString(), call("launchIntent", null).value);
        // newIntent delivers an intent with no data, and the answer turns to null, so launchIntent
        // follows the newest intent and not the first one.
        controller.newIntent(new Intent(Intent.ACTION_MAIN));
        assertNull(call("launchIntent", null).value);
    }
}
