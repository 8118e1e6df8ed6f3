/*
 * Reserves an issued coupon or cancels its reservation with a POST carrying the reservation code
 * as a form field. Mode 1 selects the reserve path and mode 0 the cancel path; any other mode
 * value takes the reserve path but follows the mode 0 branches elsewhere, and both branches build
 * the same body and run the same superclass task steps. A 400 reply becomes an
 * ErroConexaoException carrying the server's error messages; other codes go to the CookieRequest
 * check.
 */
package app.api.request;

import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CouponReservationRequest extends CookieRequest {
    /**
     * Concatenated into the path without encoding; a null value yields the segment "null".
     */
    public final String couponId;
    public final String reservationCode;
    public final int mode;

    public CouponReservationRequest(RequestListener listener, String token, String couponId, String reservationCode, int mode) {
        super(listener, token);
        this.mode = mode;
        this.couponId = couponId;
        this.reservationCode = reservationCode;
    }

    @Override
    public final Integer doInBackground(Void... args) {
        // Both modes, and any other value, run the superclass background step unchanged.
        switch (mode) {
            default:
            case 0:
                return super.doInBackground(args);
            case 1:
                return super.doInBackground(args);
        }
    }

    @Override
    public final void onPostExecute(Integer codigoResposta) {
        switch (mode) {
            default:
            case 0:
                super.onPostExecute(codigoResposta);
                break;
            case 1:
                super.onPostExecute(codigoResposta);
                break;
        }
    }

    @Override
    public final HttpEntity getEntity() throws UnsupportedEncodingException {
        switch (mode) {
            default:
            case 0: {
                final List<NameValuePair> params = new ArrayList<>();

                // The reservation code is the only form field in either mode.
                params.add(new BasicNameValuePair("codigo_reserva", reservationCode));

                return new UrlEncodedFormEntity(params, "UTF-8");
            }
            case 1: {
                final List<NameValuePair> params = new ArrayList<>();

                params.add(new BasicNameValuePair("codigo_reserva", reservationCode));

                return new UrlEncodedFormEntity(params, "UTF-8");
            }
        }
    }

    @Override
    public final String getMethod() {
        return "POST";
    }

    @Override
    public final String getPath() {
        switch (mode) {
            case 0:
                return "/api/v1/cupons_emitidos/" + couponId + "/cancelar_reserva.json";
            default:
            case 1:
                return "/api/v1/cupons_emitidos/" + couponId + "/reservar.json";
        }
    }

    @Override
    public final void checkStatusCode(int statusCode, String body) {
        try {
            switch (mode) {
                default:
                case 0:
                    // A 400 body is read as {"errors": [...]}. The messages are joined with
                    // newlines, the last without one: ["A","B"] gives "A\nB". The exception thrown
                    // here is not a JSONException, so it leaves the inner try and is rethrown
                    // unchecked.
                    if (statusCode == 400) {
                        try {
                            final JSONObject json = new JSONObject(body);
                            final JSONArray jsonErrors = json.getJSONArray("errors");
                            final StringBuilder message = new StringBuilder();
                            for (int i = 0; i < jsonErrors.length() - 1; i++) {
                                message.append(jsonErrors.getString(i));
                                message.append("\n");
                            }
                            // With an empty errors array this reads index -1, which throws
                            // JSONException and yields the message-less -400 error instead.
                            message.append(jsonErrors.getString(jsonErrors.length() - 1));
                            throw new ErroConexaoException(-400, message.toString());
                        } catch (JSONException e) {
                            // Also reached when the body is not JSON or has no "errors" array.
                            throw new ErroConexaoException(-400);
                        }
                    } else {
                        super.checkStatusCode(statusCode, body);
                    }
                    break;
                case 1:
                    // Same handling as mode 0.
                    if (statusCode == 400) {
                        try {
                            final JSONObject json = new JSONObject(body);
                            final JSONArray jsonErrors = json.getJSONArray("errors");
                            final StringBuilder message = new StringBuilder();
                            for (int i = 0; i < jsonErrors.length() - 1; i++) {
                                message.append(jsonErrors.getString(i));
                                message.append("\n");
                            }
                            message.append(jsonErrors.getString(jsonErrors.length() - 1));
                            throw new ErroConexaoException(-400, message.toString());
                        } catch (JSONException e) {
                            throw new ErroConexaoException(-400);
                        }
                    } else {
                        super.checkStatusCode(statusCode, body);
                    }
                    break;
            }
        } catch (Throwable t) {
            // Lets the checked ErroConexaoException from either branch escape this override, whose
            // signature declares no exceptions.
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
