/*
 * Lists parking payments for a tag through an authenticated GET. The reply's
 * "permanencia_pagamentos" array is returned as ParkingTicket objects in the order received.
 */
package app.api.request;

import android.app.Application;

import app.model2.ParkingTicket;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public final class ParkingPaymentsRequest extends LinkcAuthenticatedRequest {
    /**
     * Query value set by the constructor; getPath puts it before the page-size parameter.
     */
    public String tag;

    public ParkingPaymentsRequest(RequestListener listener, Application application, String tag) {
        super(listener, application);
        this.tag = tag;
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
    public final String getPath() {
        // Asks for a page size of 10000 so one request returns the list; no later pages are
        // requested.
        return PlanMappings.append2(new StringBuilder("/permanencia_pagamentos?tag="), this.tag, "&per_page=10000");
    }

    @Override
    public final Object parseResponse(String response) {
        try {
            // A missing "permanencia_pagamentos" array throws JSONException, and an empty array
            // gives an empty list.
            JSONArray jsonarray = new JSONObject(response).getJSONArray("permanencia_pagamentos");
            ArrayList payments = new ArrayList();
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject paymentJson = jsonarray.getJSONObject(i);
                payments.add(new ParkingTicket(paymentJson));
            }
            return payments;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
