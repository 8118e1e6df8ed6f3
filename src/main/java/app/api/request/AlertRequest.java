/*
 * Fetches one alert by key with a GET and turns the JSON reply into a ParkingReceipt that holds
 * the alert text and, optionally, a typed payload. getPath puts the key into the URL, and
 * getEntity returns null because a GET has no body. parseResponse reads "alerta" for the id and
 * text, but reads the mandatory-version block, "tipo" and all payload fields from the top-level
 * object. The payload is a Store2, Promotion, Coupon or Event, chosen by "tipo".
 */
package app.api.request;

import app.model2.Coupon;
import app.model2.Event;
import app.model2.ParkingReceipt;
import app.model2.Promotion;
import app.model2.Store2;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public final class AlertRequest extends CookieRequest {
    public String alertKey;

    public AlertRequest(RequestListener listener, String alertKey, String cookie) {
        super(listener, cookie);
        this.alertKey = alertKey;
    }

    @Override public String getMethod() {
        return "GET";
    }

    @Override public HttpEntity getEntity() {
        return null;
    }

    @Override public String getPath() {
        // For example, alertKey "abc" gives "/alertas/abc.json"; the key is not encoded, so it
        // must already be safe to use as a path segment.
        return "/alertas/" + alertKey + ".json";
    }

    @Override public Object parseResponse(String response) throws JSONException {
        JSONObject o = new JSONObject(response);
        // A reply without "alerta" gives null rather than an exception, so callers must handle a
        // null result.
        if (o.has("alerta")) {
            JSONObject a = o.getJSONObject("alerta");
            ParkingReceipt alert = new ParkingReceipt();
            {
                // The version block is read from the top-level object, not from "alerta", and is
                // filled in before the type is checked. So it is set even when "tipo" is absent or
                // unknown.
                if (o.has("versao_obrigatoria")) {
                    JSONObject versaoObrigatoria = o.getJSONObject("versao_obrigatoria");
                    alert.code = versaoObrigatoria.getString("versao");
                    alert.url = versaoObrigatoria.getString("url");
                    alert.description = versaoObrigatoria.getString("texto");
                }
            }

            if (o.has("tipo")) {
                final String tipo = o.getString("tipo");
                Object payload = null;
                // Each branch uses getInt/getString/getBoolean for its required fields, which
                // throw JSONException when a key is missing. Optional fields are guarded with
                // isNull and otherwise stay at the model's defaults.
                if (tipo.equals("loja")) {
                    Store2 s = new Store2();
                    {
                        s.id = o.getInt("loja_id");
                        s.name = o.getString("loja_nome");
                        s.alimentacao = o.getBoolean("loja_alimentacao");
                        s.area = o.getString("loja_area");
                    }
                    payload = s;
                } else if (tipo.equals("promo")) {
                    Promotion p = new Promotion();
                    {
                        p.id = o.getInt("promo_id");
                        p.name = o.getString("promo_nome");
                        if(!o.isNull("promo_imagem")) {
                            p.extraInfo = o.getString("promo_imagem");
                        }

                        // easy_promo is read as a string and parsed, so only the text "true" in
                        // any letter case gives true; null, absent or any other text gives false.
                        if(!o.isNull("easy_promo") && Boolean.parseBoolean(o.getString("easy_promo"))) {
                            p.easyPromo = true;
                        } else {
                            p.easyPromo = false;
                        }
                    }
                    payload = p;
                } else if (tipo.equals("cupom")) {
                    Coupon c = new Coupon();
                    {
                        c.id = o.getInt("cupom_id");
                        if(!o.isNull("cupom_funcionamento")) {
                            c.tipo = o.getString("cupom_funcionamento");
                        }
                        if(!o.isNull("cupom_nome")) {
                            c.name = o.getString("cupom_nome");
                        }
                        if(!o.isNull("cupom_imagem")) {
                            c.imageUrl = o.getString("cupom_imagem");
                        }
                    }
                    payload = c;
                } else if (tipo.equals("evento")) {
                    Event e = new Event();
                    {
                        e.id = o.getInt("evento_id");
                        e.name = o.getString("evento_nome");
                        if(!o.isNull("evento_imagem")) {
                            e.imageUrl = o.getString("evento_imagem");
                        }
                    }
                    payload = e;
                }

                // An unrecognised "tipo" leaves payload null. The alert then keeps only the
                // version fields, with no title, name or payload, and "alerta" is never checked
                // for an id.
                if (payload != null) {
                    // The raw type string ("loja", "promo", "cupom" or "evento") is stored as the
                    // title, so readers of the alert can tell which model class the payload holds.
                    alert.title = tipo;
                    // the id is required but not kept
                    a.getInt("id");
                    alert.name = a.getString("texto");
                    alert.payload = payload;
                }
            } else {
                // the id is required but not kept
                a.getInt("id");
                alert.name = a.getString("texto");
            }
            return alert;
        } else {
            return null;
        }
    }
}
