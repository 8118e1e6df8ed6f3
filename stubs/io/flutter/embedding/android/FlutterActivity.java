// Stand-in for the Flutter embedding's FlutterActivity (not served here): the activity that
// hosts a Flutter screen. There is no Flutter engine in this build, so it is a plain Activity that
// subclasses can extend and override.
package io.flutter.embedding.android;

import android.app.Activity;

public class FlutterActivity extends Activity {
}
