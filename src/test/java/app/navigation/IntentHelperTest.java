/*
 * Checks IntentHelper.isUpdateRequired, which compares a required version string against the
 * installed versionName. The last two cases overwrite that versionName through the Robolectric
 * package manager shadow before calling it, so the comparison reads the package info at call time.
 */
package app.navigation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The version gate at start: the manifest's versionName is 1.0.0. */
@RunWith(RobolectricTestRunner.class)
public class IntentHelperTest {

    @Test
    public void updateIsRequiredOnlyForAHigherNumericVersion() {
        assertFalse(IntentHelper.isUpdateRequired("1.0.0"));
        // A missing trailing component compares as zero, so 1 equals 1.0.0.
        assertFalse(IntentHelper.isUpdateRequired("1"));
        assertFalse(IntentHelper.isUpdateRequired("0.9.9"));
        assertTrue(IntentHelper.isUpdateRequired("1.0.1"));
        // An extra non-zero component makes the required version higher.
        assertTrue(IntentHelper.isUpdateRequired("1.0.0.1"));
        assertTrue(IntentHelper.isUpdateRequired("2"));
    }

    @Test
    public void missingOrNonNumericRequiredVersionNeverBlocks() {
        assertFalse(IntentHelper.isUpdateRequired(null));
        assertFalse(IntentHelper.isUpdateRequired(""));
        // A non-numeric component makes the whole requirement ignored, even when its numeric part
        // is higher.
        assertFalse(IntentHelper.isUpdateRequired("9.a"));
        assertFalse(IntentHelper.isUpdateRequired("v9"));
    }

    @Test
    public void componentsCompareAsNumbersNotText() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.10";
        // As text, 1.9 would sort after 1.10; as numbers, 9 is below 10.
        assertFalse(IntentHelper.isUpdateRequired("1.9"));
        assertTrue(IntentHelper.isUpdateRequired("1.11"));
    }

    @Test
    public void anInstalledVersionWithASuffixComparesByItsNumbers() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.0-beta";
        // With the -beta suffix, the installed version behaves as 1.0.0 here.
        assertFalse(IntentHelper.isUpdateRequired("1.0.0"));
        assertTrue(IntentHelper.isUpdateRequired("1.0.1"));
    }
}
