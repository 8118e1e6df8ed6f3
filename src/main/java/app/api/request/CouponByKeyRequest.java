/*
 * Requests a coupon by its key at /api/v1/cupons/chave/{couponKey}.json, passing couponId and a
 * fixed 0 to the parent constructor.
 */
package app.api.request;

/**
 * Faz uma requisição do cupom por sua chave.
 */
public final class CouponByKeyRequest extends CouponDetailRequest {

	public String couponKey;

	public CouponByKeyRequest(RequestListener rl, String couponId, String couponKey) {
		super(rl, couponId, 0);
		
		this.couponKey = couponKey;
	}
	
	@Override
	public final String getPath() {
		StringBuilder path = new StringBuilder();
	    path.append("/api/v1/cupons/chave/");
	    path.append(this.couponKey);
	    path.append(".json");
	        
	    return path.toString();
	}
}
