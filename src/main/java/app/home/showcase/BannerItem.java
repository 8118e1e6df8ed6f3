package app.home.showcase;

import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import app.model2.Coupon;
import app.model2.Espetaculo;
import app.model2.Event;
import app.model2.Movie;
import app.model2.Promotion;

/**
 * One banner of the home carousel. A banner opens what its type says: a promotion ("promo"), a
 * coupon ("cupom"), an event ("evento"), a movie ("filme"), a show ("espetaculo"), a site ("site")
 * or nothing (""). For the first five the server sends the object under the key named like the
 * type, and it is kept in {@link #item}.
 */
public final class BannerItem {

    public int id;
    /** Image path, relative to the base URL. */
    public String imageUrl;
    public String type;
    /** Address opened by a "site" banner. */
    public String url;
    /** How a "site" banner opens its address: "browser" for the external browser, else inside the app. */
    public String linkType;
    /** The promotion, coupon, event, movie or show the banner opens; null for the other types. */
    public Parcelable item;

    public BannerItem(JSONObject json) throws JSONException {
        this.id = !json.isNull("id") ? json.getInt("id") : 0;
        this.imageUrl = !json.isNull("imagem") ? json.getString("imagem") : "";
        this.type = !json.isNull("tipo") ? json.getString("tipo") : "";
        this.url = !json.isNull("url") ? json.getString("url") : "";
        this.linkType = !json.isNull("modo_abertura") ? json.getString("modo_abertura") : "";

        if (!type.isEmpty() && !json.isNull(type)) {
            JSONObject itemJson = json.getJSONObject(type);
            switch (type) {
                case "promo":
                    this.item = new Promotion(itemJson);
                    break;
                case "cupom":
                    this.item = new Coupon(itemJson);
                    break;
                case "evento":
                    this.item = new Event(itemJson);
                    break;
                case "filme":
                    this.item = new Movie(itemJson);
                    break;
                case "espetaculo":
                    this.item = new Espetaculo(itemJson);
                    break;
                default:
                    break;
            }
        }
    }
}
