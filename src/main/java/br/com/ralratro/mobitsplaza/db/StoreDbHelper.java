package br.com.ralratro.mobitsplaza.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local database: the stores last received from the server ("lojas"), read when there is no
 * connection, and the user's favourite stores ("favoritos").
 */
public class StoreDbHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "lojas.db";
	public static final int DATABASE_VERSION = 2;

	private static StoreDbHelper instance;

	public static synchronized StoreDbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new StoreDbHelper(context.getApplicationContext());
		}
		return instance;
	}

	private StoreDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS lojas ("
				+ "_id INTEGER PRIMARY KEY, "
				+ "nome TEXT, "
				+ "descricao TEXT, "
				+ "ativa INTEGER, "
				+ "is_alimentacao INTEGER, "
				+ "area TEXT, "
				+ "cardapio INTEGER, "
				+ "email TEXT, "
				+ "site TEXT, "
				+ "imagem TEXT, "
				+ "thumb TEXT, "
				+ "luc TEXT, "
				+ "segmento TEXT, "
				+ "tem_cupons INTEGER, "
				+ "tem_promocao INTEGER, "
				+ "tem_vitrine INTEGER, "
				+ "posicao_x INTEGER, "
				+ "posicao_y INTEGER, "
				+ "telefones TEXT, "
				+ "whatsapps TEXT, "
				+ "piso_id INTEGER, "
				+ "latitude REAL, "
				+ "longitude REAL, "
				+ "pisos TEXT, "
				+ "onyo_ativo INTEGER, "
				+ "onyo_url TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS favoritos ("
				+ "loja_id INTEGER PRIMARY KEY, "
				+ "nome TEXT, "
				+ "descricao TEXT, "
				+ "imagem TEXT, "
				+ "cardapio INTEGER, "
				+ "ativa INTEGER)");
	}

	/**
	 * The stored stores are only a cache of the server's answer, so their table starts over; the
	 * favourites are kept.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS lojas");
		onCreate(db);
	}
}
