/*
 * Wraps a customer record held as a JSONObject and reads typed values out of it. Most getters fall
 * back to a default ("" for strings, null for the balances and the balance update date, 0 for ids,
 * the epoch for term dates) when a key is missing, JSON null or of the wrong type. The record
 * comes from a JSONObject, from an empty object, or from the "cliente" shared preferences, where
 * save writes it back under "cliente_objeto" and then tells MarketCloudBridge about the change.
 * Term state, completeness and formatted dates are worked out from data on every call, so edits to
 * data show up at once.
 */
package app.model2;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.DateFormatter;
import br.com.ralratro.mobitsplaza.marketcloud.MarketCloudBridge;

public final class Customer {
    /**
     * Parsed customer record that every getter reads directly, so it must not be null when a
     * getter is called.
     */
    public JSONObject data;
    /**
     * Set only by the Context constructor and by save; no getter reads it.
     */
    public SharedPreferences preferences;

    /**
     * Maps "sexo" to a string resource, ignoring case: "f" or "F" gives cadastro_feminino, "M"
     * gives cadastro_masculino and an empty string gives the prefer-not-to-say label. A missing
     * key, a JSON null or any other value keeps cadastro_sexo, so "X" and an absent key give the
     * same result.
     */
    public Integer getGenderRes() {
        Integer res = R.string.cadastro_sexo;

        try {
            if (!data.isNull("sexo")) {
                String gender = data.getString("sexo");

                if (gender.equalsIgnoreCase("F"))
                    res = R.string.cadastro_feminino;
                else if (gender.equalsIgnoreCase("M"))
                    res = R.string.cadastro_masculino;
                else if (gender.equalsIgnoreCase(""))
                    res = R.string.cadastro_prefiro_nao_informar;
            }
        } catch (JSONException e) {
        }

        return res;
    }

    public String getPhone() {
        String phone = "";

        try {
            // isNull is also true for an absent key, so this one test covers both cases before
            // getString is called; an empty value is treated like a missing one.
            if (!data.isNull("telefone") && !data.getString("telefone").equalsIgnoreCase(""))
                phone = data.getString("telefone");
        } catch (JSONException e) {
        }

        return phone;
    }

    /**
     * Reads identidade_nepos.termo_aceito_em. An absent object, an absent field, a value that is
     * not an object, or text that DateFormatter.parseDate rejects all give new Date(0), the epoch.
     */
    public Date getTermAcceptedDate() {
        try {
            if (!data.isNull("identidade_nepos")) {
                JSONObject tokenJSON = data.getJSONObject("identidade_nepos");
                if (!tokenJSON.isNull("termo_aceito_em")) {
                    Date date = DateFormatter.parseDate(tokenJSON.getString("termo_aceito_em"));
                    return date;
                }
            }
        } catch (JSONException | ParseException ignored) {
        }
        return new Date(0);
    }

    /**
     * Same lookup as getTermAcceptedDate, but on termo_revogado_em and with the same epoch
     * fallback, so a customer who never revoked compares as revoked at the epoch.
     */
    public Date getTermRevokedDate() {
        try {
            if (!data.isNull("identidade_nepos")) {
                JSONObject tokenJSON = data.getJSONObject("identidade_nepos");
                if (!tokenJSON.isNull("termo_revogado_em")) {
                    Date date = DateFormatter.parseDate(tokenJSON.getString("termo_revogado_em"));
                    return date;
                }
            }
        } catch (JSONException | ParseException ignored) {
        }
        return new Date(0);
    }

    public String getAddressType() {
        String type = "";

        try {
            if (!data.isNull("tipo_logradouro") && !data.getString("tipo_logradouro").equalsIgnoreCase(""))
                type = data.getString("tipo_logradouro");
        } catch (JSONException e) {
        }

        return type;
    }

    /**
     * Returns identidade_mobilicidade.token, or "" when the object or the token is missing, null
     * or empty; getNeposToken and getNtkToken below make the same three checks on their own
     * objects.
     */
    public String getMobilityToken() {
        String token = "";

        try {
            // The && chain stops at the first failed check, so getJSONObject runs only once the
            // key is known to be non-null; a value that is not an object still throws, and that
            // exception is swallowed.
            if (!data.isNull("identidade_mobilicidade") && !data.getJSONObject("identidade_mobilicidade").isNull("token") && !data.getJSONObject("identidade_mobilicidade").getString("token").equalsIgnoreCase(""))
                token = data.getJSONObject("identidade_mobilicidade").getString("token");
        } catch (JSONException e) {
        }

        return token;
    }

    public String getNeposToken() {
        String token = "";

        try {
            if (!data.isNull("identidade_nepos") && !data.getJSONObject("identidade_nepos").isNull("token") && !data.getJSONObject("identidade_nepos").getString("token").equalsIgnoreCase(""))
                token = data.getJSONObject("identidade_nepos").getString("token");
        } catch (JSONException e) {
        }

        return token;
    }

    public String getNtkToken() {
        String token = "";

        try {
            if (!data.isNull("identidade_ntk") && !data.getJSONObject("identidade_ntk").isNull("token") && !data.getJSONObject("identidade_ntk").getString("token").equalsIgnoreCase(""))
                token = data.getJSONObject("identidade_ntk").getString("token");
        } catch (JSONException e) {
        }

        return token;
    }

    /**
     * Unlike most getters there is no isNull check here; a missing key throws JSONException and
     * leaves "".
     */
    public String getUuid() {
        String uuid = "";

        try {
            uuid = data.getString("uuid");
        } catch (JSONException e) {
        }

        return uuid;
    }

    /**
     * Returns "validade" passed through DateFormatter.format, or "" when it is missing or empty,
     * or when formatting throws a ParseException.
     */
    public String getValidityDate() {
        String validityDate = "";

        try {
            if (!data.isNull("validade") && !data.getString("validade").equalsIgnoreCase(""))
                validityDate = DateFormatter.format(data.getString("validade"));
        } catch (JSONException e) {
        } catch (Exception e) {
            // a ParseException is ignored as well; anything else propagates
            if (!(e instanceof ParseException))
                throw (RuntimeException) e;
        }

        return validityDate;
    }

    /**
     * commit writes synchronously, so the preferences are updated before MarketCloudBridge is notified.
     * Its boolean result is ignored.
     */
    public void save(Context context) {
        // Opening the preferences here lets save work on a Customer built from JSON, whose
        // preferences field is still null.
        preferences = context.getSharedPreferences("cliente", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();

        // Stores the whole record as one JSON string under the same key the Context constructor
        // reads back.
        editor.putString("cliente_objeto", data.toString());
        editor.commit();

        MarketCloudBridge.notifyCustomerChanged(this, context);
    }

    /**
     * Active only when the acceptance instant is strictly later than the revocation instant. With
     * neither stored, both are the epoch and the result is false. With only an acceptance stored
     * it is true. A revocation later than the acceptance makes it false, and equal instants also
     * count as inactive.
     */
    public boolean isTermActive() {
        Date termAcceptedDate = getTermAcceptedDate();
        Date termRevokedDate = getTermRevokedDate();
        return termAcceptedDate.after(termRevokedDate);
    }

    /**
     * True when the data that CompletarCadastroContaActivity asks for is stored: cpf, name and
     * birth date. The gender may be left empty ("prefer not to say").
     */
    public boolean isComplete() {
        return !getCpf().isEmpty() && !getName().isEmpty() && !getBirthDate().isEmpty();
    }

    public String getNeighborhood() {
        String neighborhood = "";

        try {
            if (!data.isNull("bairro") && !data.getString("bairro").equalsIgnoreCase(""))
                neighborhood = data.getString("bairro");
        } catch (JSONException e) {
        }

        return neighborhood;
    }

    public String getZipCode() {
        String zipCode = "";

        try {
            if (!data.isNull("cep") && !data.getString("cep").equalsIgnoreCase(""))
                zipCode = data.getString("cep");
        } catch (JSONException e) {
        }

        return zipCode;
    }

    /**
     * Unlike getPhone there is no empty check, but an empty value still comes back as "", which
     * isComplete treats as missing.
     */
    public String getCpf() {
        String cpf = "";

        try {
            if (!data.isNull("cpf"))
                cpf = data.getString("cpf");
        } catch (JSONException e) {
        }

        return cpf;
    }

    /**
     * Reads the "chave" field of identidade_nepos with the same checks as the token getters;
     * getNtkKey does the same for identidade_ntk.
     */
    public String getNeposKey() {
        String neposKey = "";

        try {
            if (!data.isNull("identidade_nepos") && !data.getJSONObject("identidade_nepos").isNull("chave") && !data.getJSONObject("identidade_nepos").getString("chave").equalsIgnoreCase(""))
                neposKey = data.getJSONObject("identidade_nepos").getString("chave");
        } catch (JSONException e) {
        }

        return neposKey;
    }

    public String getNtkKey() {
        String ntkKey = "";

        try {
            if (!data.isNull("identidade_ntk") && !data.getJSONObject("identidade_ntk").isNull("chave") && !data.getJSONObject("identidade_ntk").getString("chave").equalsIgnoreCase(""))
                ntkKey = data.getJSONObject("identidade_ntk").getString("chave");
        } catch (JSONException e) {
        }

        return ntkKey;
    }

    public String getCity() {
        String city = "";

        try {
            if (!data.isNull("cidade") && !data.getString("cidade").equalsIgnoreCase(""))
                city = data.getString("cidade");
        } catch (JSONException e) {
        }

        return city;
    }

    /**
     * Reads the "codigo" field under identidade_mobilicidade; getNeposCode and getNtkCode repeat
     * this for the other two identity objects.
     */
    public String getMobilityCode() {
        String code = "";

        try {
            if (!data.isNull("identidade_mobilicidade") && !data.getJSONObject("identidade_mobilicidade").isNull("codigo") && !data.getJSONObject("identidade_mobilicidade").getString("codigo").equalsIgnoreCase(""))
                code = data.getJSONObject("identidade_mobilicidade").getString("codigo");
        } catch (JSONException e) {
        }

        return code;
    }

    public String getNeposCode() {
        String neposCode = "";

        try {
            if (!data.isNull("identidade_nepos") && !data.getJSONObject("identidade_nepos").isNull("codigo") && !data.getJSONObject("identidade_nepos").getString("codigo").equalsIgnoreCase(""))
                neposCode = data.getJSONObject("identidade_nepos").getString("codigo");
        } catch (JSONException e) {
        }

        return neposCode;
    }

    public String getNtkCode() {
        String ntkCode = "";

        try {
            if (!data.isNull("identidade_ntk") && !data.getJSONObject("identidade_ntk").isNull("codigo") && !data.getJSONObject("identidade_ntk").getString("codigo").equalsIgnoreCase(""))
                ntkCode = data.getJSONObject("identidade_ntk").getString("codigo");
        } catch (JSONException e) {
        }

        return ntkCode;
    }

    public String getComplement() {
        String complement = "";

        try {
            if (!data.isNull("complemento") && !data.getString("complemento").equalsIgnoreCase(""))
                complement = data.getString("complemento");
        } catch (JSONException e) {
        }

        return complement;
    }

    public String getDdd() {
        String ddd = "";

        try {
            if (!data.isNull("ddd") && !data.getString("ddd").equalsIgnoreCase(""))
                ddd = data.getString("ddd");
        } catch (JSONException e) {
        }

        return ddd;
    }

    /**
     * Unlike the other date getters, this returns null rather than "" when the value is missing or
     * empty or fails to parse, so callers must check for null. It formats with formatDateTime, not
     * format.
     */
    public String getBalanceUpdateDate() {
        String balanceUpdateDate = null;

        try {
            if (!data.isNull("data_atualizacao_saldo") && !data.getString("data_atualizacao_saldo").equalsIgnoreCase("")) {
                balanceUpdateDate = DateFormatter.formatDateTime(data.getString("data_atualizacao_saldo"));
            }
        } catch (JSONException | ParseException e) {
        }

        return balanceUpdateDate;
    }

    /**
     * Formats "data_expirar" the same way getValidityDate does, with "" as the fallback.
     */
    public String getExpireDate() {
        String expireDate = "";

        try {
            if (!data.isNull("data_expirar") && !data.getString("data_expirar").equalsIgnoreCase(""))
                expireDate = DateFormatter.format(data.getString("data_expirar"));
        } catch (JSONException e) {
        } catch (Exception e) {
            // a ParseException is ignored as well; anything else propagates
            if (!(e instanceof ParseException))
                throw (RuntimeException) e;
        }

        return expireDate;
    }

    /**
     * Returns the formatted "data_nascimento" or "". isComplete calls this, so an unparseable
     * birth date counts as missing.
     */
    public String getBirthDate() {
        String birthDate = "";

        try {
            if (!data.isNull("data_nascimento") && !data.getString("data_nascimento").equalsIgnoreCase(""))
                birthDate = DateFormatter.format(data.getString("data_nascimento"));
        } catch (JSONException e) {
        } catch (Exception e) {
            // a ParseException is ignored as well; anything else propagates
            if (!(e instanceof ParseException))
                throw (RuntimeException) e;
        }

        return birthDate;
    }

    public String getEmail() {
        String email = "";

        try {
            if (!data.isNull("email") && !data.getString("email").equalsIgnoreCase(""))
                email = data.getString("email");
        } catch (JSONException e) {
        }

        return email;
    }

    public String getState() {
        String state = "";

        try {
            if (!data.isNull("estado") && !data.getString("estado").equalsIgnoreCase(""))
                state = data.getString("estado");
        } catch (JSONException e) {
        }

        return state;
    }

    /**
     * Returns null when "extrato_fidelidade" is missing, an empty list for an empty array, and
     * otherwise one LoyaltyStatement per element; a field absent from an element leaves that
     * statement field at its default.
     */
    public ArrayList<LoyaltyStatement> getLoyaltyStatements() {
        ArrayList<LoyaltyStatement> statements = null;

        try {
            if (!data.isNull("extrato_fidelidade")) {
                JSONArray statementsArray = data.getJSONArray("extrato_fidelidade");
                // The list exists before the loop, so if element i fails (not an object, a bad
                // date, or non-numeric points) the catch returns only the entries before i. For
                // example, with three elements and a bad date in the second, only the first comes
                // back.
                statements = new ArrayList<>();

                for (int i = 0; i < statementsArray.length(); i++) {
                    JSONObject statementJSON = statementsArray.getJSONObject(i);
                    LoyaltyStatement statement = new LoyaltyStatement();

                    // Both dates go through DateFormatter.format, so a ParseException on either
                    // one also ends the loop.
                    if (!statementJSON.isNull("data"))
                        statement.date = DateFormatter.format(statementJSON.getString("data"));
                    if (!statementJSON.isNull("descricao"))
                        statement.description = statementJSON.getString("descricao");
                    if (!statementJSON.isNull("expira_em"))
                        statement.expirationDate = DateFormatter.format(statementJSON.getString("expira_em"));
                    if (!statementJSON.isNull("pontos"))
                        statement.points = statementJSON.getDouble("pontos");
                    if (!statementJSON.isNull("total"))
                        statement.total = statementJSON.getDouble("total");

                    statements.add(statement);
                }
            }
        } catch (JSONException e) {
        } catch (Exception e) {
            // a ParseException is ignored as well; anything else propagates
            if (!(e instanceof ParseException))
                throw (RuntimeException) e;
        }

        return statements;
    }

    /**
     * Returns 0 when "id" is missing or cannot be read as an int.
     */
    public int getId() {
        int id = 0;

        try {
            id = data.getInt("id");
        } catch (JSONException e) {
        }

        return id;
    }

    /**
     * Checks for null and for an empty string before getInt, so both give 0, the same as a missing
     * key.
     */
    public int getValidId() {
        int id = 0;

        try {
            if (!data.isNull("id") && !data.getString("id").equalsIgnoreCase(""))
                id = data.getInt("id");
        } catch (JSONException e) {

        }

        return id;
    }

    public String getStreet() {
        String street = "";

        try {
            if (!data.isNull("logradouro") && !data.getString("logradouro").equalsIgnoreCase(""))
                street = data.getString("logradouro");
        } catch (JSONException e) {
        }
        return street;
    }

    public String getModality() {
        String modality = "";

        try {
            if (!data.isNull("modalidade") && !data.getString("modalidade").equalsIgnoreCase(""))
                modality = data.getString("modalidade");
        } catch (JSONException e) {
        }

        return modality;
    }

    public String getName() {
        String name = "";

        try {
            if (!data.isNull("nome"))
                name = data.getString("nome");
        } catch (JSONException e) {
        }

        return name;
    }

    public String getNumber() {
        String number = "";

        try {
            if (!data.isNull("numero") && !data.getString("numero").equalsIgnoreCase(""))
                number = data.getString("numero");
        } catch (JSONException e) {
        }

        return number;
    }

    /**
     * Boxed so that a missing or null "saldo_atual" comes back as null, which is different from a
     * stored 0.
     */
    public Double getBalance() {
        Double balance = null;

        try {
            if (!data.isNull("saldo_atual"))
                balance = data.getDouble("saldo_atual");
        } catch (JSONException e) {
        }

        return balance;
    }

    /**
     * Same rule as getBalance, applied to "saldo_expirar".
     */
    public Double getBalanceExpiring() {
        Double balanceExpiring = null;

        try {
            if (!data.isNull("saldo_expirar"))
                balanceExpiring = data.getDouble("saldo_expirar");
        } catch (JSONException e) {
        }

        return balanceExpiring;
    }

    /**
     * Starts with an empty record, so every getter returns its fallback until keys are put into
     * data.
     */
    public Customer() {
        data = new JSONObject();
    }

    /**
     * Keeps the given object itself, so later changes to it are seen by the getters and written by
     * save.
     */
    public Customer(JSONObject data) {
        this.data = data;
    }

    /**
     * Loads the record that save stored in the "cliente" preferences.
     */
    public Customer(Context context) {
        preferences = context.getSharedPreferences("cliente", Context.MODE_PRIVATE);

        // data has no initializer, so it is still null at this point and the stored copy is always
        // read.
        if (data == null || data.length() == 0) {
            try {
                data = new JSONObject(preferences.getString("cliente_objeto", ""));
            } catch (JSONException e) {
                // Reached when nothing is stored or the stored text is not a JSON object, and
                // leaves an empty record.
                data = new JSONObject();
            }
        }
    }
}
