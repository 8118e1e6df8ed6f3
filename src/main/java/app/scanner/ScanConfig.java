/*
 * Marker interface with no members that only adds Serializable.
 */
package app.scanner;

import java.io.Serializable;

public interface ScanConfig extends Serializable {}
