/*
 * Fetches coupons related to one coupon with a GET to /api/v3/cupons/{couponId}/relacionados.json
 * and returns them in a map under the key "cupons". couponId is a public field that the
 * constructor leaves unset, so it must be assigned before getPath runs; a null value is appended
 * as the text "null".
 */
package app.api.request;

import app.model2.Coupon;
import app.model2.Store2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Faz uma requisicao de cupons relacionados ao cupom selecionado.
 */
public final class RelatedCouponsRequest extends CookieRequest {

	public String couponId;

	public RelatedCouponsRequest(RequestListener listener, String sessionId) {
		super(listener, sessionId);
	}
	
	@Override
	public final String getPath() {
		StringBuilder path = new StringBuilder();
	    path.append("/api/v3/cupons/");
	    path.append(this.couponId);
	    path.append("/relacionados.json");
	        
	    return path.toString();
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
	public final Object parseResponse(String response) {
		try {
			// The body must be a top-level array whose elements each wrap a coupon under "cupom";
			// an empty array yields the map with an empty list.
			JSONArray jsonResponse = new JSONArray(response);
		    HashMap<String, Object> map = new HashMap<String, Object>();

		    List<Coupon> relatedCoupons = new ArrayList<Coupon>();
		    map.put("cupons", relatedCoupons);
		    for (int i = 0; i < jsonResponse.length(); i++) {
		    	JSONObject jsonCoupon = jsonResponse.getJSONObject(i).getJSONObject("cupom");
		            
		        Coupon coupon = new Coupon(jsonCoupon);
		            
		        // The store is attached only when "loja" is present and not null.
		        if (!jsonCoupon.isNull("loja")) {
		        	JSONObject jsonStore = jsonCoupon.getJSONObject("loja");
		        	coupon.store = new Store2(jsonStore);
		        }
		        relatedCoupons.add(coupon);
		    }
		    return map;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/** Relanca a excecao sem precisar declara-la. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
