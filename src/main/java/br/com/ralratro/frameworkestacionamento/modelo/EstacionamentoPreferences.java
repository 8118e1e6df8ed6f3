/*
 * Saves the parking module's settings in one private SharedPreferences file and rebuilds model
 * objects from it. Each get method reads a group of keys and returns null, 0 or an empty list when
 * a required key is absent. Each set method writes the same keys and then calls commit, which
 * writes to disk before returning. Readers and writers are paired only through the key constants
 * below, so a group can be read back only after its setter has stored every required field. A list
 * of payment methods is stored as a count plus one name key and one type key per index.
 */
package br.com.ralratro.frameworkestacionamento.modelo;

import br.com.ralratro.frameworkestacionamento.modelo.MBGaragemLinkc;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public final class EstacionamentoPreferences {

    /**
     * Name of the file shared by every getter and setter; changing it leaves all previously saved
     * values unreachable.
     */
    private final static String SHARED_PREFERENCES_ID = "MBFrameworkEstacionamento";

    private final static String TOTAL_MEIOS_PAGAMENTO = "total_meios_pagamento";
    private final static String PLACA = "placa";
    private final static String ID_USUARIO = "id_usuario";
    /**
     * Prefix completed with the list index, e.g. nome_pagamento_0, nome_pagamento_1;
     * TIPO_PAGAMENTO uses the same scheme.
     */
    private final static String NOME_PAGAMENTO = "nome_pagamento_";
    private final static String TIPO_PAGAMENTO = "tipo_pagamento_";
    private final static String GARAGEM_WPS_ID = "garagem_wps_id";
    private final static String GARAGEM_WPS_TRACKING_ID = "garagem_wps_tracking_id";
    private final static String GARAGEM_WPS_APIKEY_ID = "garagem_wps_apikey_id";
    private final static String GARAGEM_WPS_SENHA_GATEWAY = "garagem_wps_senha_gateway";
    private final static String GARAGEM_WPS_URL_GATEWAY = "garagem_wps_url_gateway";
    private final static String GARAGEM_WPS_NOME = "garagem_wps_nome";
    private final static String ESTACIONAMENTO_ATIVADO = "estacionamento_ativado";

    private final static String GARAGEM_LINKC_URL_GATEWAY = "garagem_linkc_url_gateway";
    private final static String GARAGEM_LINKC_USUARIO_GATEWAY = "garagem_linkc_usuario_gateway";
    private final static String GARAGEM_LINKC_SENHA_GATEWAY = "garagem_linkc_senha_gateway";
    private final static String GARAGEM_LINKC_NOME = "garagem_linkc_nome";
    private final static String GARAGEM_LINKC_TRACKING_ID = "garagem_linkc_tracking_id";

    private final static String GARAGEM_NEPOS_NOME_GARAGEM   = "garagem_nepos_nome_garagem";
    private final static String GARAGEM_NEPOS_ID_GARAGEM     = "garagem_nepos_id_garagem";
    private final static String GARAGEM_NEPOS_URL_GATEWAY    = "garagem_nepos_url_gateway";
    private final static String GARAGEM_NEPOS_TRACKING_ID    = "garagem_nepos_tracking_id";
    private final static String GARAGEM_NEPOS_LIMITE_DIAS_COMPROVANTES = "garagem_nepos_limite_dias_comprovantes";

    public static int getEstacionamentoAtivado(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE);
        // Returns 0 when the status was never stored.
        return preferences.getInt(ESTACIONAMENTO_ATIVADO, 0);
    }

    public static MBGaragemLinkc getGaragemLinkc(Context context) {

        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE);

        String urlGateway     = preferences.getString(GARAGEM_LINKC_URL_GATEWAY, null);
        String usuarioGateway = preferences.getString(GARAGEM_LINKC_USUARIO_GATEWAY, null);
        String senhaGateway   = preferences.getString(GARAGEM_LINKC_SENHA_GATEWAY, null);
        String trackingId     = preferences.getString(GARAGEM_LINKC_TRACKING_ID, null);
        String nome           = preferences.getString(GARAGEM_LINKC_NOME, null);

        // A field also reads as null when a setter stored null, because putString with null
        // removes the key; any one missing field makes the whole garage unavailable.
        if (urlGateway == null || usuarioGateway == null || senhaGateway == null || trackingId == null || nome == null)
            return null;
        else
            return new MBGaragemLinkc(urlGateway,usuarioGateway,senhaGateway,trackingId,nome);
    }

    public static MBGaragemNepos getGaragemNepos(Context context) {

        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE);

        String urlGateway     = preferences.getString(GARAGEM_NEPOS_URL_GATEWAY, null);
        String garagemId      = preferences.getString(GARAGEM_NEPOS_ID_GARAGEM, null);
        String trackingId     = preferences.getString(GARAGEM_NEPOS_TRACKING_ID, null);
        String nome           = preferences.getString(GARAGEM_NEPOS_NOME_GARAGEM, null);
        // 360 is the fallback when no limit was stored, the same default as MBGaragemNepos's
        // four-argument constructor; a stored negative limit makes this method return null
        // instead.
        int limiteDiasComprovantes = preferences.getInt(GARAGEM_NEPOS_LIMITE_DIAS_COMPROVANTES, 360);


        if (urlGateway == null || garagemId == null || trackingId == null || nome == null || limiteDiasComprovantes < 0)
            return null;
        else
            return new MBGaragemNepos(urlGateway,garagemId,trackingId,nome, limiteDiasComprovantes);
    }

    public static MBGaragemWPS getGaragemWps(Context context) {

        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE);

        // An id of 0 marks a garage that was never configured, so any stored id of 0 or less is
        // rejected below; apikeyId also falls back to 0 but is accepted.
        int garagemId     = preferences.getInt(GARAGEM_WPS_ID, 0);
        int apikeyId      = preferences.getInt(GARAGEM_WPS_APIKEY_ID, 0);
        String urlGateway = preferences.getString(GARAGEM_WPS_URL_GATEWAY, null);
        String senhaGateway = preferences.getString(GARAGEM_WPS_SENHA_GATEWAY, null);
        String trackingId   = preferences.getString(GARAGEM_WPS_TRACKING_ID, null);
        String nome = preferences.getString(GARAGEM_WPS_NOME, null);

        // nome is not checked, so the returned garage can carry a null name.
        if (garagemId <= 0 || urlGateway == null || senhaGateway == null || trackingId == null)
            return null;
        else
            return new MBGaragemWPS(garagemId,urlGateway,senhaGateway,apikeyId, trackingId,nome);
    }

    public static ArrayList<MBMeioPagamento> getMeiosPagamento(Context context) {

        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE);

        ArrayList<MBMeioPagamento> meios = new ArrayList<>();

        // The stored count drives the loop, so entries left over from an earlier, longer list are
        // never read.
        int totalMeiosPagamento = preferences.getInt(TOTAL_MEIOS_PAGAMENTO, 0);
        for (int i = 0; i < totalMeiosPagamento; i++) {

            // A missing name still produces a payment method, with a null name.
            String nomePagamento = preferences.getString(NOME_PAGAMENTO + i, null);
            MBMeioPagamento.PaymentType tipoPagamento;

            // Decodes the ordinal written by setMeiosPagamento: 0, which is also the default for a
            // missing entry, maps to card and every other value maps to Pix. Reordering
            // PaymentType changes what values already stored mean.
            int indice = preferences.getInt(TIPO_PAGAMENTO + i, 0);
            if (indice == 0) tipoPagamento = MBMeioPagamento.PaymentType.MBTipoPagamentoCartao;
            else tipoPagamento = MBMeioPagamento.PaymentType.MBTipoPagamentoPix;

            MBMeioPagamento meio = new MBMeioPagamento(nomePagamento, tipoPagamento);
            meios.add(meio);
        }
        return meios;
    }

    public static void setEstacionamentoAtivado(Context context, int statusEstacionamento) {

        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt(ESTACIONAMENTO_ATIVADO, statusEstacionamento);

        editor.commit();
    }

    public static void setIdUsuario(Context context, String idUsuario) {

        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        String usuario = idUsuario;
        // An empty string becomes null so that putString removes the key instead of storing "".
        if (usuario != null && usuario.isEmpty())
            usuario = null;

        editor.putString(ID_USUARIO, usuario);

        editor.commit();
    }

    public static void setGaragemLinkc(Context context, MBGaragemLinkc garagem) {

        // A null garage leaves any previously stored garage untouched.
        if (garagem == null) return;

        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // Fields are copied as they are; a null field removes its key, and getGaragemLinkc then
        // returns null.
        editor.putString(GARAGEM_LINKC_URL_GATEWAY,     garagem.url);
        editor.putString(GARAGEM_LINKC_USUARIO_GATEWAY, garagem.usuario);
        editor.putString(GARAGEM_LINKC_SENHA_GATEWAY,   garagem.senha);
        editor.putString(GARAGEM_LINKC_TRACKING_ID,     garagem.trackingId);
        editor.putString(GARAGEM_LINKC_NOME,            garagem.nome);

        editor.commit();
    }

    public static void setGaragemNepos(Context context, MBGaragemNepos garagem) {

        if (garagem == null) return;

        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString( GARAGEM_NEPOS_URL_GATEWAY,      garagem.getUrlGateway());
        editor.putString( GARAGEM_NEPOS_ID_GARAGEM,       garagem.getIdEstacionamento());
        editor.putString( GARAGEM_NEPOS_TRACKING_ID,      garagem.getTrackingId());
        editor.putString( GARAGEM_NEPOS_NOME_GARAGEM,     garagem.getNomeGaragem());
        // Stored with putInt so getGaragemNepos can read it with getInt; a negative value stored
        // here makes that getter return null.
        editor.putInt(    GARAGEM_NEPOS_LIMITE_DIAS_COMPROVANTES, garagem.getLimiteDiasComprovantes());

        editor.commit();
    }


    public static void setGaragemWps(Context context, MBGaragemWPS garagem) {

        if (garagem == null) return;

        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(GARAGEM_WPS_URL_GATEWAY, garagem.getUrlGateway());
        editor.putString(GARAGEM_WPS_SENHA_GATEWAY, garagem.getSenhaGateway());
        // An id of 0 or less is stored, but getGaragemWps then treats the garage as absent.
        editor.putInt(GARAGEM_WPS_ID, garagem.getGaragemId());
        editor.putString(GARAGEM_WPS_TRACKING_ID, garagem.getTrackingId());
        editor.putInt(GARAGEM_WPS_APIKEY_ID, garagem.getApiKeyId());
        editor.putString(GARAGEM_WPS_NOME, garagem.getNome());

        editor.commit();
    }

    public static void setMeiosPagamento(Context context, ArrayList<MBMeioPagamento> meios) {

        // A null or empty list returns before anything is written, so the previously saved count
        // and entries stay as they were.
        if (meios == null || meios.isEmpty()) return;

        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // The count and the entries go through one editor, so a single commit stores them
        // together.
        editor.putInt(TOTAL_MEIOS_PAGAMENTO, meios.size());
        int cont = 0;
        for (MBMeioPagamento meio : meios) {
            // Stores the enum ordinal, e.g. MBTipoPagamentoPix becomes 1, which getMeiosPagamento
            // maps back; a method with a null tipo throws NullPointerException here.
            editor.putInt(TIPO_PAGAMENTO + cont,meio.getTipo().ordinal());
            editor.putString(NOME_PAGAMENTO + cont,meio.getNome());
            cont++;
        }

        editor.commit();
    }

    public static void setPlaca(Context context, String placa) {

        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        String placaCar = placa;
        // The same normalization as setIdUsuario: "" is stored as a missing key.
        if (placaCar != null && placaCar.isEmpty())
            placaCar = null;

        editor.putString(PLACA, placaCar);

        editor.commit();
    }
}
