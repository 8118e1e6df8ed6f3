/*
 * Plain holder of receipt fields, with the payload typed as Object.
 */
package app.model2;

public final class ParkingReceipt {
	public String name;
	public String title;
	public Object payload;
	public String code;
	public String url;
	public String description;
}
