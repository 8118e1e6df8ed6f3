/*
 * Static helpers with no shared state. They include a JSON null check the request classes call,
 * small string and argument helpers, and lookup switches from 1-based integer keys to resource
 * ids, names and numbers. planIds returns the keys 1 to 23 that planNameRes, planIconRes,
 * planIconSelectedRes and plantTypeName accept. altPlanIds returns the keys 1 to 11 that
 * toAttrIndex and http2ErrorName cover. jsonTokenName, statusName, http2ErrorName and
 * firmwareStageName return the text "null" for an unknown key, and every other switch throws.
 */
package app.api.request;

import br.com.ralratro.frameworkestacionamento.Callback;
import br.com.ralratro.frameworkestacionamento.modelo.PromocaoEstacionamentoWPS;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.stream.IntStream;
import com.google.android.gms.common.internal.Preconditions;

public final class PlanMappings {
    /**
     * Rejects zero with a NullPointerException whose message is the given text, or "null" when
     * message is null; any other value, negatives included, passes.
     */
    public static void requireNonZero(int value, String message) {
        if(value == 0) {
            throw new NullPointerException(String.valueOf(message));
        }
    }

    /**
     * Reports v to the callback as an IllegalArgumentException instead of throwing it; c must be
     * non-null.
     */
    public static void notifyError(String v, Callback c) {
        c.onError(new IllegalArgumentException(v));
    }

    /**
     * Parses the whole string on each call. Returns true when key is absent or holds JSON null; a
     * string that isn't a JSON object throws JSONException.
     */
    public static boolean isJsonNull(String json, String key) throws JSONException {
        return new JSONObject(json).isNull(key);
    }

    /**
     * Formats with only the first count entries of values; a count past the array's length pads
     * with nulls, which %s prints as "null". Preconditions.checkNotNull then throws a
     * NullPointerException carrying that text when expression is null; otherwise the formatted
     * text is returned.
     */
    public static String formatAndLog(Object[] values, int count, String format, String expression) {
        String string = String.format(format, Arrays.copyOf(values, count));
        Preconditions.checkNotNull(expression, string);
        return string;
    }

    /**
     * Joins the three values in the order given; a null one is added as the text "null".
     */
    public static String concat3(String phone, String ddd, String protocol) {
        return phone + ddd + protocol;
    }

    /**
     * Appends onto the caller's builder, which keeps the added text, and returns its whole
     * contents, including anything already there.
     */
    public static String append3(StringBuilder sb, String scheme, String host, String port) {
        sb.append(scheme);
        sb.append(host);
        sb.append(port);
        return sb.toString();
    }

    /**
     * Same as append3 with two parts: the builder is changed and its full contents returned.
     */
    public static String append2(StringBuilder sb, String scheme, String host) {
        sb.append(scheme);
        sb.append(host);
        return sb.toString();
    }

    /**
     * Appends the promotion id from fallback, which must be non-null, to sb and returns the
     * builder's full text.
     */
    public static String appendPromocaoId(PromocaoEstacionamentoWPS fallback, StringBuilder sb) {
        sb.append(fallback.getIdPromocao());
        return sb.toString();
    }

    /**
     * Starts a new builder holding first then second, for the caller to extend.
     */
    public static StringBuilder newBuilderWith(String first,String second)
    {
        return new StringBuilder().append(first).append(second);
    }
    /**
     * Plain int addition, so a sum past Integer.MAX_VALUE wraps to a negative number.
     */
    public static int sumFour(int a, int b, int c, int d) {
        return a + b + c + d;
    }

    /**
     * Maps a key from planIds to its R.string resource; 3 gives R.string.planta_banheiro. Keys
     * outside 1 to 23 throw a NullPointerException, since throw null throws that.
     */
    public static int planNameRes(int i) {
        switch(i) {
            case 1: {
                return R.string.planta_achados_e_perdidos;
            }
            case 2: {
                return R.string.planta_ambulatorio;
            }
            case 3: {
                return R.string.planta_banheiro;
            }
            case 4: {
                return R.string.planta_banheiro_deficiente;
            }
            case 5: {
                return R.string.planta_banheiro_feminino;
            }
            case 6: {
                return R.string.planta_banheiro_masculino;
            }
            case 7: {
                return R.string.planta_bicicletario;
            }
            case 8: {
                return R.string.planta_caixa_eletronico;
            }
            case 9: {
                return R.string.planta_elevador;
            }
            case 10: {
                return R.string.planta_escada;
            }
            case 11: {
                return R.string.planta_escada_de_emergencia;
            }
            case 12: {
                return R.string.planta_escada_rolante;
            }
            case 13: {
                return R.string.planta_escada_rolante_descendo;
            }
            case 14: {
                return R.string.planta_escada_rolante_subindo;
            }
            case 15: {
                return R.string.planta_estacionamento_vip;
            }
            case 16: {
                return R.string.planta_fraldario;
            }
            case 17: {
                return R.string.planta_guiche_estacionamento;
            }
            case 18: {
                return R.string.planta_ponto_de_taxi;
            }
            case 19: {
                return R.string.planta_praca_de_alimentacao;
            }
            case 20: {
                return R.string.planta_sac;
            }
            case 21: {
                return R.string.planta_saida;
            }
            case 22: {
                return R.string.planta_saida_de_emergencia;
            }
            case 23: {
                return R.string.planta_vista_panoramica;
            }
            default: {
                throw null;
            }
        }
    }

    /**
     * Returns a resource id held as a literal number for each key 1 to 23. The values can't be
     * derived from the key by an offset, so each key needs its own case. Other keys throw a
     * NullPointerException.
     */
    public static int planIconRes(int i) {
        switch(i) {
            case 1: {
                return 2131231485;
            }
            case 2: {
                return 2131231486;
            }
            case 3: {
                return 2131231491;
            }
            case 4: {
                return 2131231488;
            }
            case 5: {
                return 2131231489;
            }
            case 6: {
                return 2131231490;
            }
            case 7: {
                return 2131231492;
            }
            case 8: {
                return 2131231493;
            }
            case 9: {
                return 2131231494;
            }
            case 10: {
                return 2131231495;
            }
            case 11: {
                return 2131231496;
            }
            case 12: {
                return 2131231499;
            }
            case 13: {
                return 2131231497;
            }
            case 14: {
                return 2131231498;
            }
            case 15: {
                return 2131231500;
            }
            case 16: {
                return 2131231501;
            }
            case 17: {
                return 2131231502;
            }
            case 18: {
                return 2131231508;
            }
            case 19: {
                return 2131231504;
            }
            case 20: {
                return 2131231487;
            }
            case 21: {
                return 2131231506;
            }
            case 22: {
                return 2131231507;
            }
            case 23: {
                return 2131231509;
            }
            default: {
                throw null;
            }
        }
    }

    /**
     * Covers the same 23 keys as planIconRes with a separate literal id for each; any other key
     * throws a NullPointerException.
     */
    public static int planIconSelectedRes(int i) {
        switch(i) {
            case 1: {
                return 2131231537;
            }
            case 2: {
                return 2131231538;
            }
            case 3: {
                return 2131231543;
            }
            case 4: {
                return 2131231540;
            }
            case 5: {
                return 2131231541;
            }
            case 6: {
                return 2131231542;
            }
            case 7: {
                return 2131231544;
            }
            case 8: {
                return 2131231545;
            }
            case 9: {
                return 2131231546;
            }
            case 10: {
                return 2131231547;
            }
            case 11: {
                return 2131231548;
            }
            case 12: {
                return 2131231551;
            }
            case 13: {
                return 2131231549;
            }
            case 14: {
                return 2131231550;
            }
            case 15: {
                return 2131231552;
            }
            case 16: {
                return 2131231553;
            }
            case 17: {
                return 2131231554;
            }
            case 18: {
                return 2131231560;
            }
            case 19: {
                return 2131231556;
            }
            case 20: {
                return 2131231539;
            }
            case 21: {
                return 2131231558;
            }
            case 22: {
                return 2131231559;
            }
            case 23: {
                return 2131231561;
            }
            default: {
                throw null;
            }
        }
    }

    /**
     * Gives the upper-case constant name for each key, in the same order as planNameRes, so 12
     * gives "ESCADA_ROLANTE". This switch throws on an unknown key rather than returning "null".
     */
    public static String plantTypeName(int i) {
        switch(i) {
            case 1: {
                return "ACHADOS_E_PERDIDOS";
            }
            case 2: {
                return "AMBULATORIO";
            }
            case 3: {
                return "BANHEIRO";
            }
            case 4: {
                return "BANHEIRO_DEFICIENTE";
            }
            case 5: {
                return "BANHEIRO_FEMININO";
            }
            case 6: {
                return "BANHEIRO_MASCULINO";
            }
            case 7: {
                return "BICICLETARIO";
            }
            case 8: {
                return "CAIXA_ELETRONICO";
            }
            case 9: {
                return "ELEVADOR";
            }
            case 10: {
                return "ESCADA";
            }
            case 11: {
                return "ESCADA_DE_EMERGENCIA";
            }
            case 12: {
                return "ESCADA_ROLANTE";
            }
            case 13: {
                return "ESCADA_ROLANTE_DESCENDO";
            }
            case 14: {
                return "ESCADA_ROLANTE_SUBINDO";
            }
            case 15: {
                return "ESTACIONAMENTO_VIP";
            }
            case 16: {
                return "FRALDARIO";
            }
            case 17: {
                return "GUICHE_ESTACIONAMENTO";
            }
            case 18: {
                return "PONTO_DE_TAXI";
            }
            case 19: {
                return "PRACA_DE_ALIMENTACAO";
            }
            case 20: {
                return "SAC";
            }
            case 21: {
                return "SAIDA";
            }
            case 22: {
                return "SAIDA_DE_EMERGENCIA";
            }
            case 23: {
                return "VISTA_PANORAMICA";
            }
            default: {
                throw null;
            }
        }
    }

    /**
     * Shifts keys 1 to 5 down by one into a long, so 1 gives 0L and 5 gives 4L; any other key
     * throws.
     */
    public static long toLongId(int i) {
        switch(i) {
            case 1: {
                return 0L;
            }
            case 2: {
                return 1L;
            }
            case 3: {
                return 2L;
            }
            case 4: {
                return 3L;
            }
            case 5: {
                return 4L;
            }
            default: {
                throw null;
            }
        }
    }

    /**
     * Keys 1 to 4 map to 0 to 3, but from 5 on the result jumps by three: 5 gives 7 and 11 gives
     * 13, so 4, 5 and 6 are never returned. It accepts exactly the keys altPlanIds produces.
     */
    public static int toAttrIndex(int i) {
        switch(i) {
            case 1: {
                return 0;
            }
            case 2: {
                return 1;
            }
            case 3: {
                return 2;
            }
            case 4: {
                return 3;
            }
            case 5: {
                return 7;
            }
            case 6: {
                return 8;
            }
            case 7: {
                return 9;
            }
            case 8: {
                return 10;
            }
            case 9: {
                return 11;
            }
            case 10: {
                return 12;
            }
            case 11: {
                return 13;
            }
            default: {
                throw null;
            }
        }
    }

    /**
     * Reorders three keys: 1 gives 3, 2 gives 1, 3 gives 2.
     */
    public static int toSlotType(int i) {
        switch(i) {
            case 1: {
                return 3;
            }
            case 2: {
                return 1;
            }
            case 3: {
                return 2;
            }
            default: {
                throw null;
            }
        }
    }

    /**
     * Key 1 gives 96, 2 gives 384 and 3 gives -1; only keys outside 1 to 3 throw.
     */
    public static int toBitrate(int i) {
        switch(i) {
            case 1: {
                return 96;
            }
            case 2: {
                return 384;
            }
            case 3: {
                return -1;
            }
            default: {
                throw null;
            }
        }
    }

    /**
     * Like toBitrate, except key 2 gives 512 instead of 384.
     */
    public static int toRate(int i) {
        switch(i) {
            case 1: {
                return 96;
            }
            case 2: {
                return 512;
            }
            case 3: {
                return -1;
            }
            default: {
                throw null;
            }
        }
    }

    /**
     * Returns the token name for keys 1 to 10. Anything else, zero included, returns the
     * four-letter text "null" rather than a Java null, so a caller checking for null won't catch
     * it.
     */
    public static String jsonTokenName(int i) {
        switch(i) {
            case 1: {
                return "BEGIN_ARRAY";
            }
            case 2: {
                return "END_ARRAY";
            }
            case 3: {
                return "BEGIN_OBJECT";
            }
            case 4: {
                return "END_OBJECT";
            }
            case 5: {
                return "NAME";
            }
            case 6: {
                return "STRING";
            }
            case 7: {
                return "NUMBER";
            }
            case 8: {
                return "BOOLEAN";
            }
            case 9: {
                return "NULL";
            }
            case 10: {
                return "END_DOCUMENT";
            }
            default: {
                return "null";
            }
        }
    }

    /**
     * Three names for keys 1 to 3, with the same "null" text fallback as jsonTokenName.
     */
    public static String statusName(int i) {
        switch(i) {
            case 1: {
                return "OK";
            }
            case 2: {
                return "BAD_CONFIG";
            }
            case 3: {
                return "AUTH_ERROR";
            }
            default: {
                return "null";
            }
        }
    }

    /**
     * Returns only when o is null; any non-null argument, whatever its type, throws
     * ClassCastException.
     */
    public static void checkNull(Object o) {
        if(o != null) {
            throw new ClassCastException();
        }
    }

    /**
     * Builds a fresh array {1, 2, ..., 23} on each call, the full key set of the plan lookups
     * above.
     */
    public static int[] planIds() {
        return IntStream.rangeClosed(1, 23).toArray();
    }

    /**
     * Builds a fresh array of 1 to 11 on each call, matching the keys toAttrIndex accepts.
     */
    public static int[] altPlanIds() {
        return IntStream.rangeClosed(1, 11).toArray();
    }

    /**
     * Eleven names for keys 1 to 11 in the order listed, so 9 gives "ENHANCE_YOUR_CALM"; other
     * keys give the text "null".
     */
    public static String http2ErrorName(int i) {
        switch(i) {
            case 1: {
                return "NO_ERROR";
            }
            case 2: {
                return "PROTOCOL_ERROR";
            }
            case 3: {
                return "INTERNAL_ERROR";
            }
            case 4: {
                return "FLOW_CONTROL_ERROR";
            }
            case 5: {
                return "REFUSED_STREAM";
            }
            case 6: {
                return "CANCEL";
            }
            case 7: {
                return "COMPRESSION_ERROR";
            }
            case 8: {
                return "CONNECT_ERROR";
            }
            case 9: {
                return "ENHANCE_YOUR_CALM";
            }
            case 10: {
                return "INADEQUATE_SECURITY";
            }
            case 11: {
                return "HTTP_1_1_REQUIRED";
            }
            default: {
                return "null";
            }
        }
    }

    /**
     * Key 1 gives "BOOTLOADER", 2 gives "APP", and anything else gives the text "null".
     */
    public static String firmwareStageName(int i) {
        switch(i) {
            case 1: {
                return "BOOTLOADER";
            }
            case 2: {
                return "APP";
            }
            default: {
                return "null";
            }
        }
    }
}
