/*
 * CookieRequest subclass that passes null to its parent and overrides nothing.
 */
package app.api.request;

public final class PlaceholderRequest extends CookieRequest {

	protected PlaceholderRequest() {
		super(null);
	}
}
