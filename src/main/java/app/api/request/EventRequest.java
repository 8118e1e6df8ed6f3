/*
 * Loads the details of one Event with a GET to "/eventos/<id>.json", using the id of the Event
 * passed in. It builds a new Event from the reply's "evento" object and does not change the one
 * passed in.
 */
package app.api.request;

import app.model2.Event;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public final class EventRequest extends CookieRequest {
	
	public Event event;
	
	public EventRequest(RequestListener listener, Event evento, String cookie) {
		super(listener, cookie);
		
		this.event = evento;
	}

	@Override public String getPath() {
		// The event must be non-null here, because its id is read each time the path is built.
		return "/eventos/" + event.id + ".json";
	}

	@Override public String getMethod() {
		return "GET";
	}

	@Override public HttpEntity getEntity() {
		return null;
	}
	
	@Override public Object parseResponse(String response) throws JSONException {
		JSONObject o = new JSONObject(response).getJSONObject("evento");
		return new Event(o);
	}

}
