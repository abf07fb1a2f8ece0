// Stand-in for the Flutter embedding's activity, which is not served anywhere: it makes an engine
// in onCreate and hands it to configureFlutterEngine, as Flutter's activity does.
package embedding;

import android.app.Activity;
import android.os.Bundle;

import engine.FlutterEngine;

/** An activity that shows a Flutter screen. */
public class FlutterActivityBase extends Activity {
    /** Null unless handed in. */
    public FlutterAppHolder appHolder;
    public FlutterEngine engine;

    /**
     * Unlike Flutter's activity, this stub never destroys its engine in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engine = new FlutterEngine();
        configureFlutterEngine(engine);
    }

    /** Called once the engine is made, before it runs Dart. */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }
}
