package app.camerascanner;

/**
 * What a camera fragment is to the scanner that holds it as presenter; ScannerView says what the scanner asks of it.
 */
public interface DetectionHandler {
}
