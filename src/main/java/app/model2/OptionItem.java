/*
 * Plain option entry with text fields and an untyped data slot.
 */
package app.model2;

public final class OptionItem {
	public String key;
	public String label;
	public String value;
	public String description;
	public Object data;
}
