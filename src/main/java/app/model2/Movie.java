/*
 * Holds one cinema film, parsed from a server JSON object or restored from a Parcel. Parsing maps
 * each key to a field, with "" or 0 for missing values. It turns a JSONException into an unchecked
 * throw, so the constructor declares nothing. writeToParcel and Movie(Parcel) share one fixed
 * field order, and getGeneroEClassificacao builds the display line from genero and classificacao.
 */
package app.model2;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A film showing at the mall cinema ("filme"). A film opened from a deep link carries only its key
 * until the details are loaded.
 */
public final class Movie implements Parcelable {

	/**
	 * A deep-linked film has only this field set, through setKey.
	 */
	public String key;
	public String nome;
	public String nomeOriginal;
	public String sinopse;
	public String posterUrl;
	public String genero;
	public String classificacao;
	public String horarios;
	public String elenco;
	public String direcao;
	public int duracao;
	public String pais;
	public String link;
	public String paginaSite;
	public String trailerYoutube;

	public Movie() {
	}

	/**
	 * Strings become "" when missing or null and duracao (minutes) 0.
	 */
	public Movie(JSONObject json) {
		// Because the constructor declares no JSONException, callers cannot catch that type by
		// name and must catch a wider one such as Exception.
		try {
			this.key = !json.isNull("chave") ? json.getString("chave") : "";
			this.nome = !json.isNull("nome") ? json.getString("nome") : "";
			this.nomeOriginal = !json.isNull("nome_original") ? json.getString("nome_original") : "";
			this.sinopse = !json.isNull("sinopse") ? json.getString("sinopse") : "";
			this.posterUrl = !json.isNull("poster") ? json.getString("poster") : "";
			this.genero = !json.isNull("genero") ? json.getString("genero") : "";
			this.classificacao = !json.isNull("classificacao") ? json.getString("classificacao") : "";
			this.horarios = !json.isNull("horarios") ? json.getString("horarios") : "";
			this.elenco = !json.isNull("elenco") ? json.getString("elenco") : "";
			this.direcao = !json.isNull("direcao") ? json.getString("direcao") : "";
			// duracao is read as an int, so the 0 default also stands for an unknown length.
			this.duracao = !json.isNull("duracao") ? json.getInt("duracao") : 0;
			this.pais = !json.isNull("pais") ? json.getString("pais") : "";
			this.link = !json.isNull("link") ? json.getString("link") : "";
			this.paginaSite = !json.isNull("pagina_site") ? json.getString("pagina_site") : "";
			this.trailerYoutube = !json.isNull("trailer_youtube") ? json.getString("trailer_youtube") : "";
		} catch (JSONException e) {
			// Rethrown unchecked, so a malformed item fails the whole parse.
			throw rethrow(e);
		}
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <E extends Throwable> RuntimeException rethrow(Throwable thrown) throws E {
		// At the call site E is inferred as an unchecked type and the cast is erased, so the
		// original JSONException is thrown unchanged. The method never returns; the caller's throw
		// only tells the compiler so.
		throw (E) thrown;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * Genre and age rating as one line, for example "Drama - 14 anos"; either part alone when the
	 * other is empty, or "".
	 */
	public String getGeneroEClassificacao(Context context) {
		// Example: genero "Drama" with an empty classificacao gives "Drama", and a null genero
		// with a null classificacao gives "".
		if (genero == null || genero.isEmpty())
			return classificacao != null ? classificacao : "";
		if (classificacao == null || classificacao.isEmpty())
			return genero;
		return genero + " - " + classificacao;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must match Movie(Parcel).
		dest.writeString(key);
		dest.writeString(nome);
		dest.writeString(nomeOriginal);
		dest.writeString(sinopse);
		dest.writeString(posterUrl);
		dest.writeString(genero);
		dest.writeString(classificacao);
		dest.writeString(horarios);
		dest.writeString(elenco);
		dest.writeString(direcao);
		// duracao sits as an int between two strings, so Movie(Parcel) must call readInt at the
		// same position or every later field shifts.
		dest.writeInt(duracao);
		dest.writeString(pais);
		dest.writeString(link);
		dest.writeString(paginaSite);
		dest.writeString(trailerYoutube);
	}

	/**
	 * Android finds this public static field by name when it unparcels a Movie.
	 */
	public static final Creator<Movie> CREATOR = new Creator<Movie>() {
		@Override
		public Movie createFromParcel(Parcel in) {
			return new Movie(in);
		}

		@Override
		public Movie[] newArray(int size) {
			return new Movie[size];
		}
	};

	public Movie(Parcel in) {
		key = in.readString();
		nome = in.readString();
		nomeOriginal = in.readString();
		sinopse = in.readString();
		posterUrl = in.readString();
		genero = in.readString();
		classificacao = in.readString();
		horarios = in.readString();
		elenco = in.readString();
		direcao = in.readString();
		duracao = in.readInt();
		pais = in.readString();
		link = in.readString();
		paginaSite = in.readString();
		trailerYoutube = in.readString();
	}
}
