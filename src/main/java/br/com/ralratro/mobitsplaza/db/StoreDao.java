/*
 * Maps Store2 objects to rows of the "lojas" table and FavoriteSpot objects to rows of
 * "favoritos", all over the one database opened in the constructor. Stores are written by toValues
 * and read back by fromCursor: phone lists and floors go in as JSON text, and the promotion goes
 * in as two nullable columns. The shared readers string, integer and list turn a missing or null
 * column into "", 0 or an empty list. The lookup and listing methods close their cursors and wrap
 * SQLException in the module's exceptions, except query, which hands its open cursor to the
 * caller.
 */
package br.com.ralratro.mobitsplaza.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.model2.Floor;
import app.model2.Promotion2;
import app.model2.Store2;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoBuscarEntidadeException;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoExcluirEntidadeException;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoListarEntidadesException;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoSalvarEntidadeException;

/**
 * Reads and writes the stores kept for offline use ("lojas") and the user's favourite stores
 * ("favoritos") of the local database.
 */
public class StoreDao {

	/** Columns of the "lojas" table, in the order {@link #fromCursor(Cursor)} knows them. */
	public static final String[] COLUMNS = {
			"_id", "nome", "descricao", "ativa", "is_alimentacao", "area", "cardapio", "email", "site",
			"imagem", "thumb", "luc", "segmento", "tem_cupons", "tem_promocao", "tem_vitrine",
			"posicao_x", "posicao_y", "telefones", "whatsapps", "piso_id", "latitude", "longitude", "pisos",
			"onyo_ativo", "onyo_url"
	};

	/**
	 * loja_id is read back into FavoriteSpot.id.
	 */
	public static final String[] FAVORITE_COLUMNS = {"loja_id", "nome", "descricao", "imagem", "cardapio", "ativa"};

	public final SQLiteDatabase db;

	public StoreDao(Context context) {
		// Every method works on this writable database, taken from StoreDbHelper when the DAO is
		// built.
		this.db = StoreDbHelper.getInstance(context).getWritableDatabase();
	}

	// ---------------------------------------------------------------------------------- lojas

	/** The stored store with this id, or null when there is none. */
	public Store2 find(int id) throws ErroAoBuscarEntidadeException {
		Cursor cursor = null;
		try {
			// The id is bound as a string argument to the ? placeholder.
			cursor = db.query("lojas", COLUMNS, "_id=?", new String[] {String.valueOf(id)}, null, null, null);
			// Only the first matching row is read; with no row the result is null.
			return cursor.moveToFirst() ? fromCursor(cursor) : null;
		} catch (SQLException e) {
			throw new ErroAoBuscarEntidadeException(e);
		} finally {
			// The cursor is still null when db.query threw before returning one.
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/** The stored stores of one area, food court ones or the others. The caller closes the cursor. */
	public Cursor query(String area, boolean alimentacao) throws ErroAoListarEntidadesException {
		try {
			// The flag is bound as "1" or "0", the same values toValues writes, and distinct=true
			// drops rows that repeat on every column.
			return db.query(true, "lojas", COLUMNS, "is_alimentacao=? AND area=?",
					new String[] {String.valueOf(alimentacao ? 1 : 0), area}, null, null, null, null);
		} catch (SQLException e) {
			throw new ErroAoListarEntidadesException(e);
		}
	}

	public long insert(Store2 store) {
		ContentValues values = toValues(store);
		// Only insert writes _id; toValues leaves it out, so update never changes a store's id.
		values.put("_id", store.id);
		// SQLiteDatabase.insert reports a failure by returning -1 rather than throwing, which is
		// why no exception is wrapped here.
		return db.insert("lojas", null, values);
	}

	public int update(Store2 store) {
		// Returns the number of rows changed, which is 0 when no stored store has this id.
		return db.update("lojas", toValues(store), "_id=?", new String[] {String.valueOf(store.id)});
	}

	private static ContentValues toValues(Store2 store) {
		ContentValues values = new ContentValues();
		values.put("nome", store.name);
		values.put("descricao", store.descricao);
		values.put("ativa", store.active ? 1 : 0);
		values.put("is_alimentacao", store.alimentacao ? 1 : 0);
		values.put("area", store.area);
		values.put("cardapio", store.cardapio ? 1 : 0);
		values.put("email", store.email);
		values.put("site", store.site);
		values.put("imagem", store.imagem);
		values.put("thumb", store.thumbPath);
		values.put("luc", store.luc);
		values.put("segmento", store.segmentoPiso);
		values.put("tem_cupons", store.hasCoupon ? 1 : 0);
		values.put("tem_promocao", store.hasPromotion ? 1 : 0);
		values.put("tem_vitrine", store.hasShowcase ? 1 : 0);
		values.put("posicao_x", store.posicaoX);
		values.put("posicao_y", store.posicaoY);
		// A list is kept as JSON text, e.g. ["1111","2222"]; a null list is stored as null, and
		// list() reads that back as an empty list.
		values.put("telefones", store.telefones != null ? new JSONArray(store.telefones).toString() : null);
		values.put("whatsapps", store.whatsapps != null ? new JSONArray(store.whatsapps).toString() : null);
		values.put("piso_id", store.floorId);
		values.put("latitude", store.latitude);
		values.put("longitude", store.longitude);
		JSONArray floors = new JSONArray();
		// With null floors the loop does not run and "[]" is stored.
		for (int i = 0; store.floors != null && i < store.floors.size(); i++) {
			Floor floor = store.floors.get(i);
			try {
				// Each floor becomes an object such as {"id":3,"nome":…,"ordem":1,"nivel":…},
				// which fromCursor turns back into a Floor.
				floors.put(new JSONObject().put("id", floor.id).put("nome", floor.name).put("ordem", floor.order).put("nivel", floor.levelName));
			} catch (JSONException e) {
				// a floor that can't be written is left out
			}
		}
		values.put("pisos", floors.toString());
		// With no promotion both onyo columns stay null, and fromCursor then leaves
		// store.promotion unset.
		values.put("onyo_ativo", store.promotion != null ? (Integer) (store.promotion.active ? 1 : 0) : null);
		values.put("onyo_url", store.promotion != null ? store.promotion.url : null);
		return values;
	}

	/** The store of the cursor's current row, read by column name. */
	public static Store2 fromCursor(Cursor cursor) {
		Store2 store = new Store2();
		// Unlike the other columns, a missing _id column throws IllegalArgumentException instead
		// of falling back to a default.
		store.id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
		store.name = string(cursor, "nome");
		store.descricao = string(cursor, "descricao");
		// Flags are stored as 1/0; any other value, or null, reads as false.
		store.active = integer(cursor, "ativa") == 1;
		store.alimentacao = integer(cursor, "is_alimentacao") == 1;
		store.area = string(cursor, "area");
		store.cardapio = integer(cursor, "cardapio") == 1;
		store.email = string(cursor, "email");
		store.site = string(cursor, "site");
		store.imagem = string(cursor, "imagem");
		store.thumbPath = string(cursor, "thumb");
		store.luc = string(cursor, "luc");
		store.segmentoPiso = string(cursor, "segmento");
		store.hasCoupon = integer(cursor, "tem_cupons") == 1;
		store.hasPromotion = integer(cursor, "tem_promocao") == 1;
		store.hasShowcase = integer(cursor, "tem_vitrine") == 1;
		store.posicaoX = integer(cursor, "posicao_x");
		store.posicaoY = integer(cursor, "posicao_y");
		store.telefones = list(cursor, "telefones");
		store.whatsapps = list(cursor, "whatsapps");
		// Special contacts are not stored, so a store read from here always has none.
		store.contatosEspeciais = new ArrayList<>();
		store.floorId = integer(cursor, "piso_id");
		store.latitude = cursor.getFloat(cursor.getColumnIndexOrThrow("latitude"));
		store.longitude = cursor.getFloat(cursor.getColumnIndexOrThrow("longitude"));
		store.floors = new ArrayList<>();
		try {
			// A null "pisos" column comes back as "", and new JSONArray("") throws, which leaves
			// the list empty; floors added before a bad entry are kept.
			JSONArray floors = new JSONArray(string(cursor, "pisos"));
			for (int i = 0; i < floors.length(); i++) {
				store.floors.add(new Floor(floors.getJSONObject(i)));
			}
		} catch (JSONException e) {
			// unreadable floors are shown as none
		}
		// getColumnIndex returns -1 when the cursor lacks the column.
		int onyo = cursor.getColumnIndex("onyo_ativo");
		if (onyo >= 0 && !cursor.isNull(onyo)) {
			store.promotion = new Promotion2();
			store.promotion.active = cursor.getInt(onyo) == 1;
			store.promotion.url = string(cursor, "onyo_url");
		}
		return store;
	}

	private static String string(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		// A missing column or a null value reads as "", so a field filled from here is never null.
		return index >= 0 && !cursor.isNull(index) ? cursor.getString(index) : "";
	}

	private static int integer(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		// A missing column or a null value reads as 0.
		return index >= 0 && !cursor.isNull(index) ? cursor.getInt(index) : 0;
	}

	private static ArrayList<String> list(Cursor cursor, String column) {
		ArrayList<String> items = new ArrayList<>();
		int index = cursor.getColumnIndex(column);
		if (index >= 0 && !cursor.isNull(index)) {
			try {
				// Text that is not a JSON array throws before any item is added, so the list stays
				// empty.
				JSONArray array = new JSONArray(cursor.getString(index));
				for (int i = 0; i < array.length(); i++) {
					items.add(array.getString(i));
				}
			} catch (JSONException e) {
				// an unreadable list is shown empty
			}
		}
		return items;
	}

	// ------------------------------------------------------------------------------ favoritos

	public List<FavoriteSpot> listFavorites() throws ErroAoListarEntidadesException {
		Cursor cursor = null;
		try {
			// Favourites come back sorted by name.
			cursor = db.query("favoritos", FAVORITE_COLUMNS, null, null, null, null, "nome");
			List<FavoriteSpot> favorites = new ArrayList<>();
			while (cursor.moveToNext()) {
				favorites.add(favoriteFromCursor(cursor));
			}
			return favorites;
		} catch (SQLException e) {
			throw new ErroAoListarEntidadesException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/** The favourite of this store, or null when the store is not a favourite. */
	public FavoriteSpot findFavorite(int storeId) throws ErroAoBuscarEntidadeException {
		Cursor cursor = null;
		try {
			cursor = db.query("favoritos", FAVORITE_COLUMNS, "loja_id=?", new String[] {String.valueOf(storeId)},
					null, null, null);
			// Only the first row for the store is read.
			return cursor.moveToFirst() ? favoriteFromCursor(cursor) : null;
		} catch (SQLException e) {
			throw new ErroAoBuscarEntidadeException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public void saveFavorite(FavoriteSpot favorite) throws ErroAoSalvarEntidadeException {
		ContentValues values = new ContentValues();
		values.put("loja_id", favorite.id);
		values.put("nome", favorite.nome);
		values.put("descricao", favorite.descricao);
		values.put("imagem", favorite.imagem);
		values.put("cardapio", favorite.cardapio);
		values.put("ativa", favorite.ativa);
		try {
			// Unlike insert, insertOrThrow raises a failed insert as SQLException, which becomes
			// ErroAoSalvarEntidadeException.
			db.insertOrThrow("favoritos", null, values);
		} catch (SQLException e) {
			throw new ErroAoSalvarEntidadeException(e);
		}
	}

	public void removeFavorite(int storeId) throws ErroAoExcluirEntidadeException {
		try {
			// Removing a store that is not a favourite deletes no rows and does not fail.
			db.delete("favoritos", "loja_id=?", new String[] {String.valueOf(storeId)});
		} catch (SQLException e) {
			throw new ErroAoExcluirEntidadeException(e);
		}
	}

	private static FavoriteSpot favoriteFromCursor(Cursor cursor) {
		FavoriteSpot favorite = new FavoriteSpot();
		favorite.id = cursor.getInt(cursor.getColumnIndexOrThrow("loja_id"));
		favorite.nome = string(cursor, "nome");
		favorite.descricao = string(cursor, "descricao");
		favorite.imagem = string(cursor, "imagem");
		favorite.cardapio = integer(cursor, "cardapio");
		// A null ativa column reads as 0, although a new FavoriteSpot starts with 1.
		favorite.ativa = integer(cursor, "ativa");
		return favorite;
	}
}
