/*
 * Holds one mall store, filled either by the JSON constructor, which also builds the nested
 * SpecialContact and Promotion2 objects, or restored from a Parcel. The fields after promotion
 * (favorite, floorId, floorUrl, latitude, longitude, floors) are not read from the JSON and keep
 * their defaults until set from outside. writeToParcel and the Parcel constructor must list every
 * field in the same order and with the same types, since the Parcel carries no names. equals and
 * hashCode use only the id, so copies of a store with the same id match in sets and lists.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A store of the mall ("loja"). The floors, floorId, coordinates and floor picture are filled by
 * the requests from "pisos"; favorite is set from the local favourites.
 */
public final class Store2 implements Parcelable {

	/**
	 * Key for equals and hashCode; it is 0 when the JSON has no id, so all such stores compare
	 * equal.
	 */
	public int id;
	public String name;
	public String descricao;
	public boolean active;
	public boolean alimentacao;
	public String area;
	public boolean cardapio;
	public String email;
	public String site;
	public String imagem;
	public String thumbPath;
	public String luc;
	public String segmentoPiso;
	public boolean hasCoupon;
	public boolean hasPromotion;
	public boolean hasShowcase;
	public int posicaoX;
	public int posicaoY;
	/**
	 * Non-null after the JSON constructor, but null after the no-argument constructor and after
	 * unparcelling a store whose list was null.
	 */
	public ArrayList<String> telefones;
	public ArrayList<String> whatsapps;
	public ArrayList<SpecialContact> contatosEspeciais;
	/**
	 * Null when the store JSON has no "onyo" object, and the Parcel keeps that null.
	 */
	public Promotion2 promotion;
	public boolean favorite;
	public int floorId;
	public String floorUrl;
	public float latitude;
	public float longitude;
	/**
	 * Null until set from outside, and then getPiso returns "".
	 */
	public ArrayList<Floor> floors;

	public Store2() {
	}

	/**
	 * Strings become "" when missing or null and flags false. Phones, WhatsApp numbers and special
	 * contacts are empty lists when absent; promotion stays null without an "onyo" object.
	 */
	public Store2(JSONObject json) throws JSONException {
		// isNull is true both for an absent key and for a JSON null, so each guard covers both
		// cases; a present value of the wrong type still throws JSONException from the getter and
		// aborts the whole store.
		this.id = !json.isNull("id") ? json.getInt("id") : 0;
		this.name = !json.isNull("nome") ? json.getString("nome") : "";
		this.descricao = !json.isNull("descricao") ? json.getString("descricao") : "";
		this.active = !json.isNull("ativa") ? json.getBoolean("ativa") : false;
		this.alimentacao = !json.isNull("alimentacao") ? json.getBoolean("alimentacao") : false;
		this.area = !json.isNull("area") ? json.getString("area") : "";
		this.cardapio = !json.isNull("cardapio") ? json.getBoolean("cardapio") : false;
		this.email = !json.isNull("email") ? json.getString("email") : "";
		this.site = !json.isNull("site") ? json.getString("site") : "";
		this.imagem = !json.isNull("imagem") ? json.getString("imagem") : "";
		this.thumbPath = !json.isNull("thumb") ? json.getString("thumb") : "";
		this.luc = !json.isNull("luc") ? json.getString("luc") : "";
		this.segmentoPiso = !json.isNull("segmento") ? json.getString("segmento") : "";
		this.hasCoupon = !json.isNull("tem_cupons") ? json.getBoolean("tem_cupons") : false;
		this.hasPromotion = !json.isNull("tem_promocao") ? json.getBoolean("tem_promocao") : false;
		this.hasShowcase = !json.isNull("tem_vitrine") ? json.getBoolean("tem_vitrine") : false;
		this.posicaoX = !json.isNull("posicao_x") ? json.getInt("posicao_x") : 0;
		this.posicaoY = !json.isNull("posicao_y") ? json.getInt("posicao_y") : 0;
		this.telefones = new ArrayList<>();
		if (!json.isNull("telefones")) {
			JSONArray array = json.getJSONArray("telefones");
			for (int i = 0; i < array.length(); i++)
				telefones.add(array.getString(i));
		}
		this.whatsapps = new ArrayList<>();
		if (!json.isNull("whatsapps")) {
			JSONArray array = json.getJSONArray("whatsapps");
			for (int i = 0; i < array.length(); i++)
				whatsapps.add(array.getString(i));
		}
		this.contatosEspeciais = new ArrayList<>();
		if (!json.isNull("contatos_especiais")) {
			JSONArray array = json.getJSONArray("contatos_especiais");
			// Each element must be a JSON object; one bad element throws out of the constructor,
			// and no partial store is returned.
			for (int i = 0; i < array.length(); i++)
				contatosEspeciais.add(new SpecialContact(array.getJSONObject(i)));
		}
		if (!json.isNull("onyo"))
			this.promotion = new Promotion2(json.getJSONObject("onyo"));
	}

	/**
	 * Phones joined by " / ", or "" when there are none.
	 */
	public String getTelefones() {
		// For example, the list ["A", "B"] gives "A / B", and an empty list gives "".
		return telefones != null ? TextUtils.join(" / ", telefones) : "";
	}

	public String getWhatsapps() {
		return whatsapps != null ? TextUtils.join(" / ", whatsapps) : "";
	}

	/**
	 * Names of the store's floors joined by " / ", or "" when the floors are unknown.
	 */
	public String getPiso() {
		if (floors == null)
			return "";
		ArrayList<String> names = new ArrayList<>();
		for (Floor floor : floors) {
			// Floors with an empty or null name are skipped, so names "L1", "" and "L2" give "L1 /
			// L2" with no doubled separator.
			if (!TextUtils.isEmpty(floor.name))
				names.add(floor.name);
		}
		return TextUtils.join(" / ", names);
	}

	/**
	 * Two stores are equal when their ids are.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		return id == ((Store2) o).id;
	}

	@Override
	public int hashCode() {
		// Returning the id keeps hashCode consistent with equals, which compares only ids.
		return id;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must match Store2(Parcel).
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(descricao);
		// Each boolean goes as one byte, 1 or 0, and is read back by comparing it with 1.
		dest.writeByte((byte) (active ? 1 : 0));
		dest.writeByte((byte) (alimentacao ? 1 : 0));
		dest.writeString(area);
		dest.writeByte((byte) (cardapio ? 1 : 0));
		dest.writeString(email);
		dest.writeString(site);
		dest.writeString(imagem);
		dest.writeString(thumbPath);
		dest.writeString(luc);
		dest.writeString(segmentoPiso);
		dest.writeByte((byte) (hasCoupon ? 1 : 0));
		dest.writeByte((byte) (hasPromotion ? 1 : 0));
		dest.writeByte((byte) (hasShowcase ? 1 : 0));
		dest.writeInt(posicaoX);
		dest.writeInt(posicaoY);
		dest.writeStringList(telefones);
		dest.writeStringList(whatsapps);
		dest.writeTypedList(contatosEspeciais);
		// writeParcelable records the class name, so the reader needs a class loader that can load
		// Promotion2; a null promotion is written as null.
		dest.writeParcelable(promotion, flags);
		dest.writeByte((byte) (favorite ? 1 : 0));
		dest.writeInt(floorId);
		dest.writeString(floorUrl);
		dest.writeFloat(latitude);
		dest.writeFloat(longitude);
		// writeTypedList writes a null list as a marker that createTypedArrayList turns back into
		// null, so unset floors stay null.
		dest.writeTypedList(floors);
	}

	public static final Creator<Store2> CREATOR = new Creator<Store2>() {
		@Override
		public Store2 createFromParcel(Parcel in) {
			return new Store2(in);
		}

		@Override
		public Store2[] newArray(int size) {
			return new Store2[size];
		}
	};

	public Store2(Parcel in) {
		id = in.readInt();
		name = in.readString();
		descricao = in.readString();
		active = in.readByte() == 1;
		alimentacao = in.readByte() == 1;
		area = in.readString();
		cardapio = in.readByte() == 1;
		email = in.readString();
		site = in.readString();
		imagem = in.readString();
		thumbPath = in.readString();
		luc = in.readString();
		segmentoPiso = in.readString();
		hasCoupon = in.readByte() == 1;
		hasPromotion = in.readByte() == 1;
		hasShowcase = in.readByte() == 1;
		posicaoX = in.readInt();
		posicaoY = in.readInt();
		telefones = in.createStringArrayList();
		whatsapps = in.createStringArrayList();
		contatosEspeciais = in.createTypedArrayList(SpecialContact.CREATOR);
		// Passing Promotion2's class loader lets the class name stored by writeParcelable resolve.
		promotion = in.readParcelable(Promotion2.class.getClassLoader());
		favorite = in.readByte() == 1;
		floorId = in.readInt();
		floorUrl = in.readString();
		latitude = in.readFloat();
		longitude = in.readFloat();
		floors = in.createTypedArrayList(Floor.CREATOR);
	}
}
