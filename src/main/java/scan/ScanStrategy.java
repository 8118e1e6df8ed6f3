/*
 * Contract for the low-level scan backends that a Scanner starts, stops, configures and flushes.
 */
package scan;

import app.settings.ScanConfig;

public interface ScanStrategy {
    void applySettings(ScanPeriods periods, boolean doLhp, boolean doIgnoreBatching);
    void applyFilters(ScanConfig scanConfig);
    void flushPendingResults();

    void stop();
    boolean start();
    void destroy();
}
