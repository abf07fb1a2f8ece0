/*
 * Routes each Dart call by method name to the activity. pickFiles starts the system content picker
 * and parks the Result on the activity, so that the picker's answer can reply later. The other
 * methods reply at once, from activity state or from a hash of a file. Any exception thrown while
 * handling a call becomes an error reply whose code is the method name followed by "_failed".
 */
package core;

import android.content.Intent;
import android.net.Uri;

import io.dranevel.client.MainActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Answers Dart's calls on the "message" channel: pickFiles, copySelectedFiles, fileMd5 and
 * launchIntent.
 */
public final class FlutterMethodHandler implements MethodChannel.MethodCallHandler {
    public final MainActivity activity;

    public FlutterMethodHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        try {
            switch (call.method) {
                case "pickFiles": {
                    // The argument is the picker mode, "single" or "multiple". onActivityResult
                    // answers the reply.
                    String mode = (String) call.arguments;
                    // Drops the previous pick's URIs before the new picker starts. The Result is
                    // stored here instead of being answered.
                    activity.selectedUris.clear();
                    activity.pickerMode = mode;
                    activity.pickerActive = true;
                    activity.pendingResult = result;
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    // Accepts any MIME type, limited to items that can be opened as a stream.
                    intent.setType("*/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    // Any mode other than exactly "multiple", null included, gives a single-item
                    // picker.
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, "multiple".equals(mode));
                    activity.startActivityForResult(intent, activity.pickRequestCode);
                    break;
                }
                case "copySelectedFiles":
                    result.success(activity.copySelectedFiles());
                    break;
                case "fileMd5":
                    // The argument is the file's path.
                    result.success(MainActivity.fileMd5((String) call.arguments));
                    break;
                case "launchIntent": {
                    Intent launchIntent = activity.launchIntent;
                    // This is null when the activity holds no intent or the intent has no data
                    // URI, so a plain ACTION_MAIN launch answers null.
                    Uri data = launchIntent != null ? launchIntent.getData() : null;
                    result.success(data != null ? data.toString() : null);
                    break;
                }
                default:
                    result.notImplemented();
            }
        } catch (Exception e) {
            // For example a missing file for fileMd5.
            result.error(call.method + "_failed", e.getMessage(), null);
        }
    }
}
