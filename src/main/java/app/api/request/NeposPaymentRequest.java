/*
 * Sends a parking card payment as a JSON POST to a separate payment service and turns the reply
 * into a FiscalReceipt. Callers fill the public fields after construction and before the task
 * runs, since getEntity reads them all; the establishment id comes from an integer resource. The
 * logging overrides of getRequestBody and getResponseText strip the document and PAN before the
 * text leaves the class, and return an empty string rather than the raw text when the JSON cannot
 * be read. parseResponse turns a negative result flag into ErroConexaoException codes and
 * otherwise copies each receipt field, defaulting absent ones to "".
 */
package app.api.request;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;
import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

import app.model2.FiscalReceipt;

public final class NeposPaymentRequest extends BaseRequest {
    public String token;
    public String userId;
    public String document;
    public String cardNumber;
    public String validationDateTime;
    public String parkingCardId;
    /**
     * amount and captureType are sent as JSON numbers and encrypted as a boolean; a null string
     * field is omitted from the JSON.
     */
    public int amount;
    public String pan;
    public int captureType;
    public boolean encrypted;
    public String neposId;

    public NeposPaymentRequest(RequestListener listener) {
        super(listener);
    }

    @Override
    public final Map<String, String> getHeaders() {
        final Map<String, String> headers = new HashMap<>();
        // Only the content type is set; the user token travels inside the body rather than in a
        // header.
        headers.put("Content-Type", "application/json");
        return headers;
    }

    @Override
    public final HttpEntity getEntity() {
        try {
            // Body shape: {"nepos": {"user": {token, idUsuario, documento}, numeroCartao,
            // tipoCaptura, dataHoraValidar, idCardEstacionamento, valorPagamento, pan, cript,
            // idNepos, idEc}}.
            final JSONObject jsonRoot = new JSONObject();
            final JSONObject jsonNepos = new JSONObject();
            final JSONObject jsonUser = new JSONObject();
            jsonUser.put("token", token);
            jsonUser.put("idUsuario", userId);
            jsonUser.put("documento", document);
            jsonNepos.put("user", jsonUser);
            jsonNepos.put("numeroCartao", cardNumber);
            jsonNepos.put("tipoCaptura", captureType);
            jsonNepos.put("dataHoraValidar", validationDateTime);
            jsonNepos.put("idCardEstacionamento", parkingCardId);
            jsonNepos.put("valorPagamento", amount);
            jsonNepos.put("pan", pan);
            jsonNepos.put("cript", encrypted);
            jsonNepos.put("idNepos", neposId);
            // Read from resources through the application context on each getEntity call, not
            // stored in a field.
            jsonNepos.put("idEc", RalratroPlazaApplication.getAppContext().getResources().getInteger(R.integer.id_estabelecimento_estacionamento_nepos));
            jsonRoot.put("nepos", jsonNepos);
            return new StringEntity(jsonRoot.toString(), "UTF-8");
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public final String getRequestBody() {
        // Works on a copy parsed from the superclass text, so removing keys changes only what is
        // logged, not what was sent. A missing "nepos" or "user" object throws, and the whole log
        // becomes "".
        String log = super.getRequestBody();
        JSONObject jsonLog = null;
        try {
            jsonLog = new JSONObject(log);
            jsonLog.getJSONObject("nepos").getJSONObject("user").remove("documento");
            jsonLog.getJSONObject("nepos").remove("pan");
        } catch (Exception e) {
            jsonLog = null;
        }
        return jsonLog != null ? jsonLog.toString() : "";
    }

    @Override
    public final String getResponseText() {
        String log = super.getResponseText();
        JSONObject jsonLog = null;
        try {
            jsonLog = new JSONObject(log);
            // Only the pan inside the top-level "nepos" object is removed; if the reply has no
            // "nepos" object, the method returns "".
            jsonLog.getJSONObject("nepos").remove("pan");
        } catch (Exception e) {
            jsonLog = null;
        }
        return jsonLog != null ? jsonLog.toString() : "";
    }

    @Override
    public final String getMethod() {
        return "POST";
    }

    @Override
    public final String getPath() {
        return "/pagamento";
    }

    @Override
    public final String buildUrl() {
        // Combines the payment service base URL resource with getPath, so the path is defined
        // once.
        return RalratroPlazaApplication.appContext.getResources().getString(R.string.base_url_nepos) + getPath();
    }

    @Override
    public final Object parseResponse(String body) {
        try {
            // A null or missing "nepos" object, as judged by PlanMappings.isJsonNull, becomes
            // error -1001 before any field is read.
            if (PlanMappings.isJsonNull(body, "nepos")) {
                throw new ErroConexaoException(-1001);
            }
            final JSONObject json = MallUtils.parseJsonObject(body, "nepos");
            // "response" must be present and boolean; when false the error is chosen in order:
            // sessaoInvalida true gives -401 "sessão expirada"; otherwise a non-empty message
            // gives -422 with that text; otherwise a bare -422. Example:
            // {"response":false,"message":""} yields -422 with no message.
            if (!json.getBoolean("response")) {
                if (!json.isNull("sessaoInvalida") && json.getBoolean("sessaoInvalida")) {
                    throw new ErroConexaoException(-401, "sessão expirada");
                } else if (!json.isNull("message") && !json.getString("message").equalsIgnoreCase("")){
                    throw new ErroConexaoException(-422, json.getString("message"));
                } else {
                    throw new ErroConexaoException(-422);
                }
            }
            // Each receipt field below follows the same rule: isNull is true for both a missing
            // key and JSON null, and either case stores "", so the receipt never holds null
            // strings.
            FiscalReceipt fiscalReceipt = new FiscalReceipt();

            if (!json.isNull("nomeEstabelecimento")) {
                fiscalReceipt.establishmentName = json.getString("nomeEstabelecimento");
            } else {
                fiscalReceipt.establishmentName = "";
            }

            if (!json.isNull("enderecoEstabelecimento")) {
                fiscalReceipt.address = json.getString("enderecoEstabelecimento");
            } else {
                fiscalReceipt.address = "";
            }

            if (!json.isNull("cnpjEstabelecimento")) {
                fiscalReceipt.cnpj = json.getString("cnpjEstabelecimento");
            } else {
                fiscalReceipt.cnpj = "";
            }

            if (!json.isNull("ccm")) {
                fiscalReceipt.ccm = json.getString("ccm");
            } else {
                fiscalReceipt.ccm = "";
            }

            if (!json.isNull("ieEstabelecimento")) {
                fiscalReceipt.ie = json.getString("ieEstabelecimento");
            } else {
                fiscalReceipt.ie = "";
            }

            if (!json.isNull("codAutorizacao")) {
                fiscalReceipt.authCode = json.getString("codAutorizacao");
            } else {
                fiscalReceipt.authCode = "";
            }

            if (!json.isNull("tid")) {
                fiscalReceipt.tid = json.getString("tid");
            } else {
                fiscalReceipt.tid = "";
            }

            if (!json.isNull("codBarras")) {
                fiscalReceipt.barcode = json.getString("codBarras");
            } else {
                fiscalReceipt.barcode = "";
            }

            if (!json.isNull("numeroCartao")) {
                fiscalReceipt.cardNumber = json.getString("numeroCartao");
            } else {
                fiscalReceipt.cardNumber = "";
            }

            if (!json.isNull("serie")) {
                fiscalReceipt.series = json.getString("serie");
            } else {
                fiscalReceipt.series = "";
            }

            if (!json.isNull("numeroRps")) {
                fiscalReceipt.rpsNumber = json.getString("numeroRps");
            } else {
                fiscalReceipt.rpsNumber = "";
            }

            if (!json.isNull("operador")) {
                fiscalReceipt.operator = json.getString("operador");
            } else {
                fiscalReceipt.operator = "";
            }

            if (!json.isNull("dataEntrada")) {
                fiscalReceipt.entryDate = json.getString("dataEntrada");
            } else {
                fiscalReceipt.entryDate = "";
            }

            if (!json.isNull("horaEntrada")) {
                fiscalReceipt.entryTime = json.getString("horaEntrada");
            } else {
                fiscalReceipt.entryTime = "";
            }

            if (!json.isNull("dataPagamento")) {
                fiscalReceipt.paymentDate = json.getString("dataPagamento");
            } else {
                fiscalReceipt.paymentDate = "";
            }

            if (!json.isNull("horaPagamento")) {
                fiscalReceipt.paymentTime = json.getString("horaPagamento");
            } else {
                fiscalReceipt.paymentTime = "";
            }

            if (!json.isNull("periodoTotal")) {
                fiscalReceipt.totalPeriod = json.getString("periodoTotal");
            } else {
                fiscalReceipt.totalPeriod = "";
            }

            if (!json.isNull("saidaAte")) {
                fiscalReceipt.exitBy = json.getString("saidaAte");
            } else {
                fiscalReceipt.exitBy = "";
            }

            if (!json.isNull("valorPago")) {
                fiscalReceipt.paidValue = json.getString("valorPago");
            } else {
                fiscalReceipt.paidValue = "";
            }

            if (!json.isNull("total")) {
                fiscalReceipt.total = json.getString("total");
            } else {
                fiscalReceipt.total = "";
            }

            if (!json.isNull("nomeGateway")) {
                fiscalReceipt.gatewayName = json.getString("nomeGateway");
            } else {
                fiscalReceipt.gatewayName = "";
            }

            // The reply's pan value is kept on the receipt as extraInfo, even though
            // getResponseText strips it from the logged text.
            if (!json.isNull("pan")) {
                fiscalReceipt.extraInfo = json.getString("pan");
            } else {
                fiscalReceipt.extraInfo = "";
            }

            // Set only after every field was read without error, so a returned receipt is always
            // marked processed.
            fiscalReceipt.processed = true;

            return fiscalReceipt;
        } catch (Throwable t) {
            // Rethrows ErroConexaoException and JSON errors unchecked, since parseResponse
            // declares none.
            throw sneakyThrow(t);
        }
    }

    @Override
    public final void checkStatusCode(int statusCode, String body) throws ErroConexaoException, org.json.JSONException {
        // Adds no handling of its own; status checking is left wholly to the superclass.
        super.checkStatusCode(statusCode, body);
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
