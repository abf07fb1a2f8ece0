// Stand-in for the Flutter embedding's app holder, which is not served anywhere.
package embedding;

/** Holds the settings of the app that hosts the engine. */
public class FlutterAppHolder {
    public final Config config = new Config();

    /** Engine settings. */
    public static class Config {
        /** True when the engine is made and given plugins outside this activity. */
        public boolean externalEngine;
    }
}
