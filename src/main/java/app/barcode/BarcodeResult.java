package app.barcode;

import android.graphics.Point;
import android.graphics.Rect;

import app.barcodemodel.BarcodeData;

/**
 * Accessors for one decoded barcode: position, raw and display text, format codes, and one typed
 * payload accessor per kind of value.
 */
public interface BarcodeResult {
    Rect getBoundingBox();
    Point[] getCornerPoints();
    String getDisplayValue();
    String getRawValue();

    int getFormat();

    int getValueType();

    byte[] getRawBytes();

    BarcodeData.UrlInfo getUrl();

    BarcodeData.ContactInfo getContactInfo();

    BarcodeData.Wifi getWifi();

    BarcodeData.Location getLocation();

    BarcodeData.DriverLicense getDriverLicense();

    BarcodeData.Phone getPhone();

    BarcodeData.TypeInfo getType();

    BarcodeData.Sms getSms();

    BarcodeData.Email getEmail();
}
