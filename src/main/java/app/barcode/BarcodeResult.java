/*
 * Read-only view of one detected barcode: where it sits in the image (bounding box, corner
 * points), its value as text and raw bytes, its format and value-type codes, and typed payloads
 * built from ML Kit's Barcode classes.
 */
package app.barcode;

import android.graphics.Point;
import android.graphics.Rect;

import com.google.mlkit.vision.barcode.common.Barcode;

public interface BarcodeResult {
    Rect getBoundingBox();
    Point[] getCornerPoints();
    String getDisplayValue();
    String getRawValue();

    int getFormat();

    int getValueType();

    byte[] getRawBytes();

    Barcode.UrlBookmark getUrl();

    Barcode.ContactInfo getContactInfo();

    Barcode.WiFi getWifi();

    Barcode.GeoPoint getLocation();

    Barcode.DriverLicense getDriverLicense();

    Barcode.Phone getPhone();

    Barcode.CalendarEvent getType();

    Barcode.Sms getSms();

    Barcode.Email getEmail();
}
