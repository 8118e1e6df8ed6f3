/*
 * Fab callback that moves the fab horizontally when a(fab) is invoked. It sets the fab's
 * translation to the bar's t() value for the stored index, then calls k on the fab with an empty
 * callback and true.
 */
package app.bottombar;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Callback that moves the fab horizontally to the bar's offset for the given value.
 */
public final class FabTranslateCallback extends FloatingActionButton.a_2 {
  public final BottomAppBar appBar;
  public final int translationIndex;

  public FabTranslateCallback(BottomAppBar appBar, int translationIndex) {
    this.appBar = appBar;
    this.translationIndex = translationIndex;
  }

  @Override
  public void a(FloatingActionButton fab) {
    fab.setTranslationX(appBar.t(translationIndex));

    fab.k(
        new FloatingActionButton.a_2() {
          @Override
          public void b() {
          }
        },
        true);
  }
}
