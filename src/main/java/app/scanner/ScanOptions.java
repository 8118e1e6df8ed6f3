/*
 * Serializable scanner settings: vibrate and beep flags, a preview size and the close label text.
 */
package app.scanner;

import java.io.Serializable;

public final class ScanOptions implements Serializable {
    public boolean vibrate = true;
    public boolean beep = true;
    public int previewWidth = 4;
    public int previewHeight = 4;

    public String closeLabel = "FECHAR";
}
