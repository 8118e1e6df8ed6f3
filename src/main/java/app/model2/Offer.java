package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A product in a store's shop window ("oferta"). price is null when the offer shows no price;
 * tipoAbertura tells how urlSite opens, "browser" or in the app.
 */
public final class Offer implements Parcelable {

	public int id;
	public String name;
	public String descricao;
	public String imageUrl;
	public String thumbPath;
	public Double price;
	public String callout;
	public String promotion;
	public String textoBotao;
	public String urlSite;
	public String tipoAbertura;
	public ArrayList<String> fotos;
	public Store2 store;

	public Offer() {
	}

	/**
	 * Strings become "" when missing or null. thumbPath and promotion stay null when absent, so
	 * the image falls back to imageUrl. The store is read from "loja" when present.
	 */
	public Offer(JSONObject json) throws JSONException {
		this.id = !json.isNull("id") ? json.getInt("id") : 0;
		this.name = !json.isNull("nome") ? json.getString("nome") : "";
		this.descricao = !json.isNull("descricao") ? json.getString("descricao") : "";
		this.imageUrl = !json.isNull("imagem") ? json.getString("imagem") : "";
		this.price = !json.isNull("preco") ? Double.valueOf(json.getDouble("preco")) : null;
		this.callout = !json.isNull("chamada") ? json.getString("chamada") : "";
		this.textoBotao = !json.isNull("texto_botao") ? json.getString("texto_botao") : "";
		this.urlSite = !json.isNull("url_site") ? json.getString("url_site") : "";
		this.tipoAbertura = !json.isNull("tipo_abertura") ? json.getString("tipo_abertura") : "";
		this.thumbPath = !json.isNull("thumb") ? json.getString("thumb") : null;
		this.promotion = !json.isNull("promocao") ? json.getString("promocao") : null;
		this.fotos = new ArrayList<>();
		if (!json.isNull("fotos")) {
			JSONArray array = json.getJSONArray("fotos");
			for (int i = 0; i < array.length(); i++)
				fotos.add(array.getString(i));
		}
		if (!json.isNull("loja"))
			this.store = new Store2(json.getJSONObject("loja"));
	}

	/**
	 * URLs of the offer's photos for the gallery.
	 */
	public ArrayList<String> getFotos() {
		return fotos;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must match Offer(Parcel).
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(descricao);
		dest.writeString(imageUrl);
		dest.writeString(thumbPath);
		dest.writeValue(price);
		dest.writeString(callout);
		dest.writeString(promotion);
		dest.writeString(textoBotao);
		dest.writeString(urlSite);
		dest.writeString(tipoAbertura);
		dest.writeStringList(fotos);
		dest.writeParcelable(store, flags);
	}

	public static final Creator<Offer> CREATOR = new Creator<Offer>() {
		@Override
		public Offer createFromParcel(Parcel in) {
			return new Offer(in);
		}

		@Override
		public Offer[] newArray(int size) {
			return new Offer[size];
		}
	};

	public Offer(Parcel in) {
		id = in.readInt();
		name = in.readString();
		descricao = in.readString();
		imageUrl = in.readString();
		thumbPath = in.readString();
		price = (Double) in.readValue(Double.class.getClassLoader());
		callout = in.readString();
		promotion = in.readString();
		textoBotao = in.readString();
		urlSite = in.readString();
		tipoAbertura = in.readString();
		fotos = in.createStringArrayList();
		store = in.readParcelable(Store2.class.getClassLoader());
	}
}
