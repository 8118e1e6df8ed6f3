/*
 * Fetches a parking stay by ticket with an authenticated GET to the LinkC API and builds a
 * ParkingTicket2 from the whole JSON reply.
 */
package app.api.request;

import android.app.Application;

import app.model2.ParkingTicket2;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Responsável pela consulta de uma permanencia de estacionamento
 *
 */
public final class ParkingStayRequest extends LinkcAuthenticatedRequest {

    public String ticket;

    public ParkingStayRequest(RequestListener listener, Application appContext, String ticket) {
        super(listener, appContext);

        this.ticket = ticket;

    }



    @Override
    public final String getRequestBody() {

        // The request body reported here is the path with its ticket query; getEntity returns
        // null, so no HTTP entity is sent.
        return getPath();
    }

    @Override
    public final String getPath() {
        // The ticket is appended as given, without URL encoding.
        return "/permanencias?ticket="+ticket;
    }

    @Override
    public final HttpEntity getEntity() {
        return null;
    }

    @Override
    public final String getMethod() {
        return "GET";
    }

    @Override
    public final Object parseResponse(String body) throws JSONException {
        JSONObject response = new JSONObject(body);

        ParkingTicket2 permanencia = new ParkingTicket2(response);

        return permanencia;
    }
}
