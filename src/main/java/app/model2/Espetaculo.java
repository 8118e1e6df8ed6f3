/*
 * Holds one show, built either from a server JSON object or rebuilt from a Parcel when it is
 * passed between Android components. The JSON constructor maps Portuguese keys onto fields,
 * turning missing text into "" and missing dates into null. writeToParcel and the Parcel
 * constructor must move the same fields in the same order. getGeneroClassificacao joins two of the
 * parsed fields for display.
 */
package app.model2;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

import app.util.DateFormatter;

/**
 * A show (theatre, concert) at the mall ("espetaculo"). A show opened from a deep link carries
 * only its key until the details are loaded.
 */
public final class Espetaculo implements Parcelable {

	/**
	 * A deep-linked show has only this field set, through setKey; the rest stay null until the
	 * details arrive.
	 */
	public String key;
	public String name;
	public String imageUrl;
	public String sinopse;
	public Date startDate;
	public Date endDate;
	public String horario;
	public String elenco;
	public String direcao;
	public String duracao;
	public String genero;
	public String classificacao;
	public String urlIngresso;
	public String urlCompartilhamento;

	public Espetaculo() {
	}

	/**
	 * Strings become "" when missing or null; urlCompartilhamento stays null so that the mall site
	 * is shared instead. Dates are "yyyy-MM-dd" and stay null when missing.
	 */
	public Espetaculo(JSONObject json) throws JSONException {
		// isNull is true both for an absent key and for a JSON null, so either case yields "".
		this.key = !json.isNull("chave") ? json.getString("chave") : "";
		this.name = !json.isNull("nome") ? json.getString("nome") : "";
		this.imageUrl = !json.isNull("imagem") ? json.getString("imagem") : "";
		this.sinopse = !json.isNull("sinopse") ? json.getString("sinopse") : "";
		this.startDate = DateFormatter.parseDate(json, "data_inicio", DateFormatter.SERVER_DATE_PATTERN);
		this.endDate = DateFormatter.parseDate(json, "data_fim", DateFormatter.SERVER_DATE_PATTERN);
		this.horario = !json.isNull("horario") ? json.getString("horario") : "";
		this.elenco = !json.isNull("elenco") ? json.getString("elenco") : "";
		this.direcao = !json.isNull("direcao") ? json.getString("direcao") : "";
		this.duracao = !json.isNull("duracao") ? json.getString("duracao") : "";
		this.genero = !json.isNull("genero") ? json.getString("genero") : "";
		this.classificacao = !json.isNull("classificacao") ? json.getString("classificacao") : "";
		this.urlIngresso = !json.isNull("url_ingresso") ? json.getString("url_ingresso") : "";
		this.urlCompartilhamento = !json.isNull("url_compartilhamento") ? json.getString("url_compartilhamento") : null;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * Genre and age rating as one line, for example "Comédia - Livre"; either part alone when the
	 * other is empty, or "".
	 */
	public String getGeneroClassificacao(Context context) {
		// A null genero is treated like an empty one, and with both parts empty or null the result
		// is "".
		if (genero == null || genero.isEmpty())
			return classificacao != null ? classificacao : "";
		if (classificacao == null || classificacao.isEmpty())
			return genero;
		return genero + " - " + classificacao;
	}


	@Override
	public int describeContents() {
		// 0 means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must match Espetaculo(Parcel).
		dest.writeString(key);
		dest.writeString(name);
		dest.writeString(imageUrl);
		dest.writeString(sinopse);
		// -1 stands for a null date, and Espetaculo(Parcel) turns it back into null; a real date
		// travels as epoch milliseconds.
		dest.writeLong(startDate != null ? startDate.getTime() : -1);
		dest.writeLong(endDate != null ? endDate.getTime() : -1);
		dest.writeString(horario);
		dest.writeString(elenco);
		dest.writeString(direcao);
		dest.writeString(duracao);
		dest.writeString(genero);
		dest.writeString(classificacao);
		dest.writeString(urlIngresso);
		// Parcel.writeString accepts null, so a null urlCompartilhamento survives the round trip
		// and the mall site is still shared.
		dest.writeString(urlCompartilhamento);
	}

	/**
	 * Android reads this public static field by name to rebuild shows from a Parcel; newArray
	 * backs typed arrays of them.
	 */
	public static final Creator<Espetaculo> CREATOR = new Creator<Espetaculo>() {
		@Override
		public Espetaculo createFromParcel(Parcel in) {
			return new Espetaculo(in);
		}

		@Override
		public Espetaculo[] newArray(int size) {
			return new Espetaculo[size];
		}
	};

	public Espetaculo(Parcel in) {
		key = in.readString();
		name = in.readString();
		imageUrl = in.readString();
		sinopse = in.readString();
		// The dates are read in the same slots they were written, between sinopse and horario.
		long startDateTime = in.readLong();
		startDate = startDateTime != -1 ? new Date(startDateTime) : null;
		long endDateTime = in.readLong();
		endDate = endDateTime != -1 ? new Date(endDateTime) : null;
		horario = in.readString();
		elenco = in.readString();
		direcao = in.readString();
		duracao = in.readString();
		genero = in.readString();
		classificacao = in.readString();
		urlIngresso = in.readString();
		urlCompartilhamento = in.readString();
	}
}
