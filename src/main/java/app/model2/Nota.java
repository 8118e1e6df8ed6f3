/*
 * Holds one loyalty receipt, built only from a server JSON object or from a Parcel, since no
 * no-arg constructor is declared. The JSON constructor fills text fields with "" when they are
 * absent. writeToParcel and Nota(Parcel) must list the fields in one shared order.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase receipt (NFC-e) the client sent to the loyalty programme. Dates and value are kept as
 * the server text. dataAvaliacao is null until the receipt is reviewed; then aprovada tells the
 * outcome and motivo the reason of a rejection.
 */
public final class Nota implements Parcelable {

	public int id;
	public String loja;
	public String valor;
	public String dataCompra;
	public String horaCompra;
	public String chaveAcesso;
	public String numeroNota;
	public String urlNfce;
	public String caminhoImagem;
	public boolean aprovada;
	public String dataEnvio;
	public String dataAvaliacao;
	public String motivo;
	public String loyaltyCode;

	/**
	 * Strings become "" when missing or null, except dataAvaliacao, which stays null.
	 */
	public Nota(JSONObject json) throws JSONException, java.text.ParseException {
		// isNull covers an absent key and a JSON null alike.
		this.id = !json.isNull("id") ? json.getInt("id") : 0;
		this.loja = !json.isNull("loja") ? json.getString("loja") : "";
		this.valor = !json.isNull("valor") ? json.getString("valor") : "";
		this.dataCompra = !json.isNull("data_compra") ? json.getString("data_compra") : "";
		this.horaCompra = !json.isNull("hora_compra") ? json.getString("hora_compra") : "";
		this.chaveAcesso = !json.isNull("chave_acesso") ? json.getString("chave_acesso") : "";
		this.numeroNota = !json.isNull("numero") ? json.getString("numero") : "";
		this.urlNfce = !json.isNull("url_nfce") ? json.getString("url_nfce") : "";
		this.caminhoImagem = !json.isNull("imagem") ? json.getString("imagem") : "";
		// A missing aprovada gives false, the same as a rejection; a pending receipt is told apart
		// only by a null dataAvaliacao.
		this.aprovada = !json.isNull("aprovada") ? json.getBoolean("aprovada") : false;
		this.dataEnvio = !json.isNull("data_envio") ? json.getString("data_envio") : "";
		this.motivo = !json.isNull("motivo") ? json.getString("motivo") : "";
		this.loyaltyCode = !json.isNull("codigo_fidelidade") ? json.getString("codigo_fidelidade") : "";
		// Left null rather than "", so that null can mark a receipt not yet reviewed.
		this.dataAvaliacao = !json.isNull("data_avaliacao") ? json.getString("data_avaliacao") : null;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so this returns 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must match Nota(Parcel).
		dest.writeInt(id);
		dest.writeString(loja);
		dest.writeString(valor);
		dest.writeString(dataCompra);
		dest.writeString(horaCompra);
		dest.writeString(chaveAcesso);
		dest.writeString(numeroNota);
		dest.writeString(urlNfce);
		dest.writeString(caminhoImagem);
		// Booleans travel as one byte, 1 or 0, and Nota(Parcel) treats only 1 as true.
		dest.writeByte((byte) (aprovada ? 1 : 0));
		dest.writeString(dataEnvio);
		// dataAvaliacao is written here, between dataEnvio and motivo, although the JSON
		// constructor assigns it last; only this order and the read order must agree. writeString
		// keeps its null.
		dest.writeString(dataAvaliacao);
		dest.writeString(motivo);
		dest.writeString(loyaltyCode);
	}

	/**
	 * Android reads this public static field by name to rebuild receipts from a Parcel.
	 */
	public static final Creator<Nota> CREATOR = new Creator<Nota>() {
		@Override
		public Nota createFromParcel(Parcel in) {
			return new Nota(in);
		}

		@Override
		public Nota[] newArray(int size) {
			return new Nota[size];
		}
	};

	public Nota(Parcel in) {
		id = in.readInt();
		loja = in.readString();
		valor = in.readString();
		dataCompra = in.readString();
		horaCompra = in.readString();
		chaveAcesso = in.readString();
		numeroNota = in.readString();
		urlNfce = in.readString();
		caminhoImagem = in.readString();
		aprovada = in.readByte() == 1;
		dataEnvio = in.readString();
		dataAvaliacao = in.readString();
		motivo = in.readString();
		loyaltyCode = in.readString();
	}
}
