/*
 * Collects unrelated static helpers beside a component factory. create starts the data transport
 * runtime from the container's Context and returns a transport factory for the legacy CCT
 * destination. The view helpers share a 1-to-4 state code (1 removed, 2 visible, 3 gone, 4
 * invisible): getViewState and mapVisibilityState turn an Android view into that code,
 * setViewVisibility applies it, and getVisibilityName names it. Point-of-interest codes 1 to 25,
 * as listed by allValues, index three parallel tables: icon ids, string resources and type names.
 * parseJsonObject and sneakyThrow let request parsers unwrap a named JSON object without declaring
 * JSONException.
 */
package app.api.request;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import com.google.firebase.datatransport.TransportRegistrar;

import java.util.stream.IntStream;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import org.json.JSONObject;

/**
 * Funções utéis para o Mapa do shopping.
 */
public final class MallUtils implements com.google.firebase.components.ComponentFactory<Object> {

    /** Cria o componente de transporte do Firebase. **/
    @Override
    public Object create(com.google.firebase.components.ComponentContainer container) {
        // The runtime is initialized from the container's Context before getInstance is read,
        // because the instance comes from that initialization.
        com.google.android.datatransport.runtime.TransportRuntime.initialize(container.get(android.content.Context.class));
        return com.google.android.datatransport.runtime.TransportRuntime.getInstance().newFactory(com.google.android.datatransport.cct.CCTDestination.LEGACY_INSTANCE);
    }

    public static int[] allValues()
    {
      // Returns 1 through 25 inclusive, 25 values, the same range that getIconResource,
      // getStringResource and getPlazaTypeName accept; they reject 0 and anything above 25.
      return IntStream.rangeClosed(1, 25).toArray();
    }

    public static final void setViewVisibility(int finalState, View view) {
        // Takes a 1-based state code; 0 is rejected by throwing null, which raises a
        // NullPointerException.
        if (finalState == 0) {
            throw null;
        }
        // Shifting by one gives 0 remove, 1 VISIBLE, 2 GONE, 3 INVISIBLE; for example finalState 3
        // gives i10 2 and hides the view with GONE. Codes above 4 match no branch and change
        // nothing.
        int i10 = finalState - 1;
        if (i10 == 0) {
            ViewGroup container = (ViewGroup) view.getParent();
            // A view that has no parent is left as it is, so removal is skipped without error.
            if (container != null) {
                // Level 2 is Log.VERBOSE, so these messages appear only when the fragment manager
                // has verbose logging enabled.
                if (androidx.fragment.app.FragmentManager.isLoggingEnabled(2)) {
                    Log.v("FragmentManager",
                            "SpecialEffectsController: Removing view " + view + " from container " + container);
                }
                container.removeView(view);
            }
        } else if (i10 == 1) {
            if (androidx.fragment.app.FragmentManager.isLoggingEnabled(2)) {
                Log.v("FragmentManager", "SpecialEffectsController: Setting view " + view + " to VISIBLE");
            }
            view.setVisibility(View.VISIBLE);
        } else if (i10 == 2) {
            if (androidx.fragment.app.FragmentManager.isLoggingEnabled(2)) {
                Log.v("FragmentManager", "SpecialEffectsController: Setting view " + view + " to GONE");
            }
            view.setVisibility(View.GONE);
        } else if (i10 == 3) {
            if (androidx.fragment.app.FragmentManager.isLoggingEnabled(2)) {
                Log.v("FragmentManager", "SpecialEffectsController: Setting view " + view + " to INVISIBLE");
            }
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Converts an Android visibility constant into the 1-to-4 code: VISIBLE (0) gives 2, INVISIBLE
     * (4) gives 4, GONE (8) gives 3. Code 1, removal, never comes out of here; any other input
     * throws with a message such as "Unknown visibility 5".
     */
    public static int mapVisibilityState(int finalState) {
        if (finalState == 0) {
            return 2;
        } else if (finalState == 4) {
            return 4;
        } else if (finalState == 8) {
            return 3;
        } else {
            throw new IllegalArgumentException(MallUtils.concatWithInt("Unknown visibility ", finalState));
        }
    }

    /** Uma view visível mas totalmente transparente conta como INVISIBLE. **/
    public static int getViewState(View view) {
        // Both checks are needed: a transparent view that is already GONE keeps code 3 from
        // mapVisibilityState instead of being reported as 4.
        if (view.getAlpha() == 0.0F && view.getVisibility() == View.VISIBLE) {
            return 4;
        } else {
            return MallUtils.mapVisibilityState(view.getVisibility());
        }
    }

    /**
     * Adds name to the descriptor's String hash and multiplies by accessFlags, with int overflow
     * wrapping silently; a descriptor hashing to 10, name 5 and accessFlags 3 give 3 * 15 = 45.
     * accessFlags 0 always yields 0.
     */
    public static int hashCombine(String methodDescriptor, int name, int accessFlags) {
        return accessFlags * (name + methodDescriptor.hashCode());
    }

    /**
     * Writes into the caller's builder, so the returned text also contains whatever the builder
     * already held, and the builder keeps the appended text afterwards.
     */
    public static String appendActivityName(Activity activity, StringBuilder builder, String string2) {
        builder.append(activity.toString());
        builder.append(string2);
        return builder.toString();
    }

    /**
     * Plain concatenation: ("Unknown visibility ", 8) gives "Unknown visibility 8".
     */
    public static String concatWithInt(String string1, int finalState) {
        return string1 + finalState;
    }

    /**
     * Returns the builder rather than a String so callers can keep appending; ("a", 3, "b") holds
     * "a3b".
     */
    public static StringBuilder buildString(String string, int finalState, String string2) {
        return new StringBuilder().append(string).append(finalState).append(string2);
    }

    /**
     * Parses the whole response and returns the object stored under the given key; a malformed
     * body, or a key that is missing or not an object, makes org.json throw JSONException, which
     * sneakyThrow passes on unchanged without a throws clause.
     */
    public static JSONObject parseJsonObject(String response, String object) {
        try {
            return new JSONObject(response).getJSONObject(object);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static void putAnnotation(java.lang.annotation.Annotation annotation, HashMap hashMap, java.lang.annotation.Annotation annotation2, HashMap hashMap2)
    {
        // Stores annotation2 keyed by the annotation type of annotation, replacing any earlier
        // entry for that type.
        hashMap.put(annotation.annotationType(), annotation2);
        Collections.unmodifiableMap(new HashMap<>(hashMap2));
    }

    /**
     * Maps a point-of-interest code from 1 to 25 to a drawable resource id; 0 or any code outside
     * that range throws a NullPointerException through throw null. Keep it in step with
     * getStringResource and getPlazaTypeName, which use the same codes.
     */
    public static int getIconResource(int finalState) {
        if (finalState == 0) {
            throw null;
        } else if (finalState == 1) {
            return 2131231510;
        } else if (finalState == 2) {
            return 2131231512;
        } else if (finalState == 3) {
            return 2131231517;
        } else if (finalState == 4) {
            return 2131231514;
        } else if (finalState == 5) {
            return 2131231515;
        } else if (finalState == 6) {
            return 2131231516;
        } else if (finalState == 7) {
            return 2131231518;
        } else if (finalState == 8) {
            return 2131231519;
        } else if (finalState == 9) {
            return 2131231520;
        } else if (finalState == 10) {
            return 2131231521;
        } else if (finalState == 11) {
            return 2131231522;
        } else if (finalState == 12) {
            return 2131231525;
        } else if (finalState == 13) {
            return 2131231523;
        } else if (finalState == 14) {
            return 2131231524;
        } else if (finalState == 15) {
            return 2131231526;
        } else if (finalState == 16) {
            return 2131231527;
        } else if (finalState == 17) {
            return 2131231528;
        } else if (finalState == 18) {
            return 2131231535;
        } else if (finalState == 19) {
            return 2131231530;
        } else if (finalState == 20) {
            return 2131231513;
        } else if (finalState == 21) {
            return 2131231532;
        } else if (finalState == 22) {
            return 2131231533;
        } else if (finalState == 23) {
            return 2131231536;
        } else if (finalState == 24) {
            return 2131231529;
        } else if (finalState == 25) {
            return 2131231511;
        } else {
            throw null;
        }
    }

    /**
     * Returns the string resource for the same code as getIconResource; 9 gives
     * R.string.planta_elevador, matching ELEVADOR from getPlazaTypeName. Codes 0 and above 25
     * throw a NullPointerException.
     */
    public static int getStringResource(int finalState) {
        if (finalState == 0) {
            throw null;
        } else if (finalState == 1) {
            return R.string.planta_achados_e_perdidos;
        } else if (finalState == 2) {
            return R.string.planta_ambulatorio;
        } else if (finalState == 3) {
            return R.string.planta_banheiro;
        } else if (finalState == 4) {
            return R.string.planta_banheiro_deficiente;
        } else if (finalState == 5) {
            return R.string.planta_banheiro_feminino;
        } else if (finalState == 6) {
            return R.string.planta_banheiro_masculino;
        } else if (finalState == 7) {
            return R.string.planta_bicicletario;
        } else if (finalState == 8) {
            return R.string.planta_caixa_eletronico;
        } else if (finalState == 9) {
            return R.string.planta_elevador;
        } else if (finalState == 10) {
            return R.string.planta_escada;
        } else if (finalState == 11) {
            return R.string.planta_escada_de_emergencia;
        } else if (finalState == 12) {
            return R.string.planta_escada_rolante;
        } else if (finalState == 13) {
            return R.string.planta_escada_rolante_descendo;
        } else if (finalState == 14) {
            return R.string.planta_escada_rolante_subindo;
        } else if (finalState == 15) {
            return R.string.planta_estacionamento_vip;
        } else if (finalState == 16) {
            return R.string.planta_fraldario;
        } else if (finalState == 17) {
            return R.string.planta_guiche_estacionamento;
        } else if (finalState == 18) {
            return R.string.planta_ponto_de_taxi;
        } else if (finalState == 19) {
            return R.string.planta_praca_de_alimentacao;
        } else if (finalState == 20) {
            return R.string.planta_sac;
        } else if (finalState == 21) {
            return R.string.planta_saida;
        } else if (finalState == 22) {
            return R.string.planta_saida_de_emergencia;
        } else if (finalState == 23) {
            return R.string.planta_vista_panoramica;
        } else if (finalState == 24) {
            return R.string.planta_loja;
        } else if (finalState == 25) {
            return R.string.planta_restaurante;
        } else {
            throw null;
        }
    }

    /**
     * The iterator is backed by a fixed-size list, so remove() is unsupported. A failure while
     * building the element is reported as ServiceConfigurationError, as ServiceLoader does.
     * It is the build-time form of ServiceLoader.load(MainDispatcherFactory.class).iterator() of kotlinx-coroutines-android.
     */
    public static Iterator createServices() {
        // The array literal holds a single factory, so the iterator yields exactly one element.
        try {
            return Arrays.asList(new kotlinx.coroutines.internal.MainDispatcherFactory[] {
                    new kotlinx.coroutines.android.AndroidDispatcherFactory()
            }).iterator();
        } catch (Throwable throwable) {
            throw new ServiceConfigurationError(throwable.getMessage(), throwable);
        }
    }

    /**
     * Third table over the same codes: 24 gives "LOJA" and 25 gives "ALIMENTACAO". Out-of-range
     * codes throw a NullPointerException, as in the other two tables.
     */
    public static String getPlazaTypeName(int type) {
        if (type == 0) {
            throw null;
        } else if (type == 1) {
            return "ACHADOS_E_PERDIDOS";
        } else if (type == 2) {
            return "AMBULATORIO";
        } else if (type == 3) {
            return "BANHEIRO";
        } else if (type == 4) {
            return "BANHEIRO_DEFICIENTE";
        } else if (type == 5) {
            return "BANHEIRO_FEMININO";
        } else if (type == 6) {
            return "BANHEIRO_MASCULINO";
        } else if (type == 7) {
            return "BICICLETARIO";
        } else if (type == 8) {
            return "CAIXA_ELETRONICO";
        } else if (type == 9) {
            return "ELEVADOR";
        } else if (type == 10) {
            return "ESCADA";
        } else if (type == 11) {
            return "ESCADA_DE_EMERGENCIA";
        } else if (type == 12) {
            return "ESCADA_ROLANTE";
        } else if (type == 13) {
            return "ESCADA_ROLANTE_DESCENDO";
        } else if (type == 14) {
            return "ESCADA_ROLANTE_SUBINDO";
        } else if (type == 15) {
            return "ESTACIONAMENTO_VIP";
        } else if (type == 16) {
            return "FRALDARIO";
        } else if (type == 17) {
            return "GUICHE_ESTACIONAMENTO";
        } else if (type == 18) {
            return "PONTO_DE_TAXI";
        } else if (type == 19) {
            return "PRACA_DE_ALIMENTACAO";
        } else if (type == 20) {
            return "SAC";
        } else if (type == 21) {
            return "SAIDA";
        } else if (type == 22) {
            return "SAIDA_DE_EMERGENCIA";
        } else if (type == 23) {
            return "VISTA_PANORAMICA";
        } else if (type == 24) {
            return "LOJA";
        } else if (type == 25) {
            return "ALIMENTACAO";
        } else {
            throw null;
        }
    }

    /**
     * Names the 1-to-4 code used by setViewVisibility; any other value, including 0, returns the
     * four-letter text "null", not a null reference.
     */
    public static String getVisibilityName(int code) {
        return code != 1 ? (code != 2 ? (code != 3 ? (code != 4 ? "null" : "INVISIBLE") : "GONE") : "VISIBLE") : "REMOVED";
    }

    /**
     * 1 gives OK and 2 gives BAD_CONFIG; any other value gives the text "null".
     */
    public static String getStatusName(int status) {
        return status != 1 ? (status != 2 ? "null"
                : "BAD_CONFIG") : "OK";
    }

    /**
     * Codes 1 to 4 give UNKNOWN, HIGH, MEDIUM and LOW in that order; anything else returns the
     * text "null".
     */
    public static String getPriorityName(int priority) {
        if (priority == 1) {
            return "UNKNOWN";
        } else if (priority == 2) {
            return "HIGH";
        } else if (priority == 3) {
            return "MEDIUM";
        } else {
            return priority != 4 ? "null" : "LOW";
        }
    }

    /**
     * Codes 1 to 4 give PRIV, YUV, JPEG and RAW in that order; anything else returns the text
     * "null".
     */
    public static String getFormatName(int format) {
        if (format == 1) {
            return "PRIV";
        } else if (format == 2) {
            return "YUV";
        } else if (format == 3) {
            return "JPEG";
        } else {
            return format != 4 ? "null" : "RAW";
        }
    }

    /** Relança a exceção sem precisar declará-la. **/
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so the original throwable is thrown as it is while callers infer T
        // as an unchecked type; the RuntimeException return type only lets callers write throw
        // sneakyThrow(e) so the branch visibly ends.
        throw (T) thrown;
    }
}
