/*
 * Holds one coupon as read from server JSON and carries it between screens as a Parcelable. The
 * JSON constructor fills the scalar fields and campanha, and the nested campanha and store travel
 * in the parcel as Parcelables. writeToParcel and Coupon(Parcel) list the fields in one shared
 * order, so a new field must go into both at the same place. Small helpers derive display values
 * from tipo, points and integrationType.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * A coupon of the mall, built from the "cupom" JSON of the coupon endpoints. The store it belongs
 * to is not read here: the requests set store from the nested "loja" object. tipo is "padrao",
 * "fidelidade" (loyalty coupon paid with points) or "instantaneo".
 */
public final class Coupon implements Parcelable {

	/**
	 * Stays 0 when the JSON has no id.
	 */
	public int id;
	public String name;
	public String title;
	public String description;
	public String imageUrl;
	public String tipo;
	public String chave;
	public String observation;
	public boolean esgotado;
	public boolean resgatado;
	public int points;
	public String integrationType;
	public String intervencao;
	public String textoBotao;
	public String url;
	public String modoAbertura;
	public String termsTitle;
	public String termsUrl;
	public String termsOpenMode;
	public String texto;
	public String wpsDiscountId;
	/**
	 * Read as a Store from the nested "campanha" object. store, a Store2, is never set from JSON,
	 * only from outside or from a parcel.
	 */
	public Store campanha;
	public Store2 store;

	/**
	 * Leaves every string and both nested objects null, unlike the JSON constructor, which gives
	 * "" for strings.
	 */
	public Coupon() {
	}

	/**
	 * Strings become "" when missing or null, numbers 0 and flags false. campanha stays null
	 * without a "campanha" object.
	 */
	public Coupon(JSONObject json) throws JSONException {
		// isNull is true for a missing key and for JSON null alike. A value of the wrong kind,
		// such as "abc" for id, makes getInt throw and fails the whole coupon.
		this.id = !json.isNull("id") ? json.getInt("id") : 0;
		this.name = !json.isNull("nome") ? json.getString("nome") : "";
		this.title = !json.isNull("titulo") ? json.getString("titulo") : "";
		this.description = !json.isNull("descricao") ? json.getString("descricao") : "";
		this.imageUrl = !json.isNull("imagem") ? json.getString("imagem") : "";
		this.tipo = !json.isNull("tipo") ? json.getString("tipo") : "";
		this.chave = !json.isNull("chave") ? json.getString("chave") : "";
		this.observation = !json.isNull("observacao") ? json.getString("observacao") : "";
		// getBoolean accepts true, false or their string forms, and any other value throws.
		this.esgotado = !json.isNull("esgotado") ? json.getBoolean("esgotado") : false;
		this.resgatado = !json.isNull("resgatado") ? json.getBoolean("resgatado") : false;
		this.points = !json.isNull("pontos") ? json.getInt("pontos") : 0;
		this.integrationType = !json.isNull("tipo_integracao") ? json.getString("tipo_integracao") : "";
		this.intervencao = !json.isNull("intervencao") ? json.getString("intervencao") : "";
		this.textoBotao = !json.isNull("texto_botao") ? json.getString("texto_botao") : "";
		this.url = !json.isNull("url") ? json.getString("url") : "";
		this.modoAbertura = !json.isNull("modo_abertura") ? json.getString("modo_abertura") : "";
		this.termsTitle = !json.isNull("titulo_termos") ? json.getString("titulo_termos") : "";
		this.termsUrl = !json.isNull("url_termos") ? json.getString("url_termos") : "";
		this.termsOpenMode = !json.isNull("modo_abertura_termos") ? json.getString("modo_abertura_termos") : "";
		this.texto = !json.isNull("texto") ? json.getString("texto") : "";
		this.wpsDiscountId = !json.isNull("id_desconto_wps") ? json.getString("id_desconto_wps") : "";
		// A "campanha" that is present but not an object throws JSONException.
		if (!json.isNull("campanha"))
			this.campanha = new Store(json.getJSONObject("campanha"));
	}

	public String getKey() {
		return chave;
	}

	public void setKey(String chave) {
		this.chave = chave;
	}

	public String getType() {
		return tipo;
	}

	public void setType(String tipo) {
		this.tipo = tipo;
	}

	public boolean isFidelidade() {
		// The constant comes first, so a null tipo gives false instead of throwing.
		return "fidelidade".equals(tipo);
	}

	public boolean hasPontos() {
		// Negative points count as having none.
		return points > 0;
	}

	/**
	 * Points with Brazilian digit grouping, so 1500 gives "1.500".
	 */
	public String getPontos() {
		// A new formatter is built on each call; 0 gives "0" and 1234567 gives "1.234.567".
		return NumberFormat.getIntegerInstance(new Locale("pt", "BR")).format(points);
	}

	/**
	 * Logo of the partner that handles the coupon: coupons integrated with the WPS parking show
	 * its logo. 0 means no partner logo.
	 */
	public int getLogoResource() {
		// The match is exact and case-sensitive, so "WPS" gives 0.
		if ("wps".equals(integrationType))
			return R.drawable.mb_ico_estacionamento_powered_wps;
		return 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must match Coupon(Parcel).
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(imageUrl);
		dest.writeString(tipo);
		dest.writeString(chave);
		dest.writeString(observation);
		// Each flag is written as one byte, 1 or 0, and read back by comparing with 1.
		dest.writeByte((byte) (esgotado ? 1 : 0));
		dest.writeByte((byte) (resgatado ? 1 : 0));
		dest.writeInt(points);
		dest.writeString(integrationType);
		dest.writeString(intervencao);
		dest.writeString(textoBotao);
		dest.writeString(url);
		dest.writeString(modoAbertura);
		dest.writeString(termsTitle);
		dest.writeString(termsUrl);
		dest.writeString(termsOpenMode);
		dest.writeString(texto);
		dest.writeString(wpsDiscountId);
		// A null campanha or store is written as a null marker and comes back as null.
		dest.writeParcelable(campanha, flags);
		dest.writeParcelable(store, flags);
	}

	/**
	 * Android rebuilds Coupon from a parcel through this static field, which is why it must stay
	 * public and keep this name.
	 */
	public static final Creator<Coupon> CREATOR = new Creator<Coupon>() {
		@Override
		public Coupon createFromParcel(Parcel in) {
			return new Coupon(in);
		}

		@Override
		public Coupon[] newArray(int size) {
			return new Coupon[size];
		}
	};

	/**
	 * Any read out of order shifts every later field onto the wrong value.
	 */
	public Coupon(Parcel in) {
		id = in.readInt();
		name = in.readString();
		title = in.readString();
		description = in.readString();
		imageUrl = in.readString();
		tipo = in.readString();
		chave = in.readString();
		observation = in.readString();
		esgotado = in.readByte() == 1;
		resgatado = in.readByte() == 1;
		points = in.readInt();
		integrationType = in.readString();
		intervencao = in.readString();
		textoBotao = in.readString();
		url = in.readString();
		modoAbertura = in.readString();
		termsTitle = in.readString();
		termsUrl = in.readString();
		termsOpenMode = in.readString();
		texto = in.readString();
		wpsDiscountId = in.readString();
		// Each nested object is read with its own class's loader so that its class can be found
		// while unparceling.
		campanha = in.readParcelable(Store.class.getClassLoader());
		store = in.readParcelable(Store2.class.getClassLoader());
	}
}
