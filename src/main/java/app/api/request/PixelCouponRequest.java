package app.api.request;

import org.apache.http.HttpEntity;
import org.json.JSONException;

/**
 * Requests a coupon by id from the Pixel API
 *
 */
public final class PixelCouponRequest extends CookieRequest {
	
	public int couponId;
	
	public PixelCouponRequest(RequestListener listener, String cookie, int couponId) {
		super(listener, cookie);
		this.couponId = couponId;
	}

	/**
	 * For example, couponId 42 gives "/api/v1/pixel/cupons/42.json".
	 */
	@Override
	public final String getPath() {
		// URL recebe ID do cupom
		return "/api/v1/pixel/cupons/" + couponId + ".json";
	}

	@Override
	public final String getMethod() {
		return "GET";
	}

	@Override
	public final HttpEntity getEntity() {
		return null;
	}

	@Override
	public final Object parseResponse(String body) throws JSONException {
		// The result is null whatever the body contains.
		return null;
	}
}
