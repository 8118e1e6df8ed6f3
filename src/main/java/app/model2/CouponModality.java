package app.model2;

import java.util.ArrayList;

/**
 * A loyalty coupon modality ("cupons_modalidades"): its code, name, optional subtitle and coupons.
 */
public final class CouponModality {

	public String id;
	public String name;
	public String description;
	public ArrayList<Coupon> coupons;

	public CouponModality(String id, String name, String description, ArrayList<Coupon> coupons) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.coupons = coupons;
	}
}
