/*
 * Flutter host activity that clears the app's foreground flag when stopped, before the base onStop
 * runs.
 */
package com.ralsavan.sdk;

import io.flutter.embedding.android.FlutterActivity;

import com.ralsavan.sdk.AppForegroundTracker;

public class RalsavanActivity extends FlutterActivity {
  @Override
  public final void onStop() {
    AppForegroundTracker.setForeground(false);
    super.onStop();
  }
}
