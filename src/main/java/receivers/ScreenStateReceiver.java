/*
 * Each broadcast is logged under the activity's log tag at the priority given at construction. It
 * is then relayed to Dart as its bare action string over the activity's channel. Nothing here
 * filters actions, so the registration decides which broadcasts arrive.
 */
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import io.dranevel.client.MainActivity;

import io.flutter.plugin.common.MethodChannel;

/**
 * Forwards SCREEN_OFF, SCREEN_ON and USER_PRESENT to Dart as "native_on_screen_state" with the
 * action, and logs each at the given Log priority.
 */
public final class ScreenStateReceiver extends BroadcastReceiver {
    /**
     * An android.util.Log level such as Log.DEBUG, passed straight to Log.println.
     */
    public final int priority;
    public final MainActivity activity;

    public ScreenStateReceiver(int priority, MainActivity activity) {
        this.priority = priority;
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.println(priority, activity.logTag, "Screen state: " + action);
        // Stays null until configureFlutterEngine runs, like the lifecycle events in MainActivity.
        MethodChannel methodChannel = activity.channel;
        if (methodChannel != null) {
            // The argument is the raw action, for example "android.intent.action.SCREEN_OFF".
            methodChannel.invokeMethod("native_on_screen_state", action);
        }
    }
}
