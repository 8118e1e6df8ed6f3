/*
 * Pays for a parking stay by card with a JSON POST wrapped in a "permanencia_pagamento" object,
 * and returns a ParkingTicket built from the reply. The card is sent either as a saved token or as
 * full card data, and an invoice block is added when a CPF or CNPJ document is given. The logging
 * overrides drop the card, invoice and returned card token from logged text, and the status code
 * and return code checks turn refusals into ErroConexaoException with the server's message.
 */
package app.api.request;

import android.app.Application;

import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;

import app.model2.ParkingTicket;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

import app.util.CpfValidator;

public final class PaymentPermanenceRequest extends LinkcAuthenticatedRequest {
    public String token;
    public String cardNumber;
    public String expiry;
    public String brand;
    public String securityCode;
    public String holderName;
    public String consumerId;
    public String document;
    public String transactionType;
    /**
     * When true and no token is set, the card is sent with tokeniza true and a consumer block
     * holding the consumer id and holder name.
     */
    public boolean tokenize;

    public PaymentPermanenceRequest(RequestListener listener, Application app) {
        super(listener, app);
    }

    @Override
    public final HttpEntity getEntity() {
        try {
            final JSONObject jsonRoot = new JSONObject();

            jsonRoot.put("transacao", transactionType);
            final JSONObject jsonCard = new JSONObject();
            // A non-empty token selects the saved-card form, which sends only the token, consumer
            // id and holder name; cardNumber, expiry, brand and tokenize are then ignored.
            if (token != null && !token.equals("")) {
                jsonCard.put("token", token);
                final JSONObject jsonConsumer = new JSONObject();
                jsonConsumer.put("id", consumerId);
                jsonConsumer.put("nome", holderName);
                jsonCard.put("consumidor", jsonConsumer);
            } else {
                jsonCard.put("numero", cardNumber);
                jsonCard.put("portador", holderName);
                jsonCard.put("validade", expiry);
                jsonCard.put("bandeira", brand);
                jsonCard.put("tokeniza", tokenize);
                if (tokenize) {
                    final JSONObject jsonConsumer = new JSONObject();
                    jsonConsumer.put("id", consumerId);
                    jsonConsumer.put("nome", holderName);
                    jsonCard.put("consumidor", jsonConsumer);
                }
            }
            // The security code is sent in both forms.
            jsonCard.put("codigo_seguranca", securityCode);

            jsonRoot.put("cartao_credito", jsonCard);

            // Without a document no "rps" block is sent. The address and other name fields are
            // sent as empty placeholders.
            if (document != null && !document.isEmpty()) {
                final JSONObject address = new JSONObject();
                address.put("tipo", "");
                address.put("nome", "");
                address.put("numero", "");
                address.put("complemento", "");
                address.put("bairro", "");
                address.put("cidade", "");
                address.put("uf", "");
                address.put("cep", "");

                final JSONObject domicile = new JSONObject();
                domicile.put("email", "");
                domicile.put("logradouro", address);

                JSONObject invoice = new JSONObject();

                // CNPJ is tested before CPF; a document passing neither throws
                // IllegalArgumentException, which getEntity rethrows, so no request body is
                // produced.
                if (CpfValidator.isValidCnpj(document)) {
                    domicile.put("cnpj", document);
                    domicile.put("razao_social", "");
                    domicile.put("inscricao_municipal", "");
                    domicile.put("inscricao_estadual", "");
                    invoice.put("pessoa_juridica", domicile);
                } else if (CpfValidator.isValidCpf(document)) {
                    domicile.put("cpf", document);
                    domicile.put("nome", "");
                    invoice.put("pessoa_fisica", domicile);
                } else {
                    throw new IllegalArgumentException("CPF ou CNPJ inválido");
                }
                jsonRoot.put("rps", invoice);
            }

            // The consumer id is also sent as the top-level tag.
            jsonRoot.put("tag", consumerId);
            final JSONObject json = new JSONObject().put("permanencia_pagamento", jsonRoot);
            return new StringEntity(json.toString(), "UTF-8");
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public final String getRequestBody() {
        // The logged copy drops the whole card and invoice blocks; if the text is not JSON with a
        // "permanencia_pagamento" object, "" is logged instead.
        String log = super.getRequestBody();
        JSONObject jsonLog = null;
        try {
            jsonLog = new JSONObject(log);
            JSONObject jsonParams = jsonLog.getJSONObject("permanencia_pagamento");
            jsonParams.remove("cartao_credito");
            jsonParams.remove("rps");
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
            final JSONObject jsonPermanencePayment = jsonLog.getJSONObject("permanencia_pagamento");
            // Only the returned card token is removed from the logged response.
            jsonPermanencePayment.remove("cartao_credito_token");
        } catch (Exception e) {
            jsonLog = null;
        }
        return jsonLog != null ? jsonLog.toString() : "";
    }

    @Override
    public final Object parseResponse(String body) {
        try {
            final JSONObject json = new JSONObject(body);

            // A missing or null return code counts as success. The code arrives as a string: "4"
            // and "6" pass, "5" throws -422 with retorno_mensagem, and a non-numeric value throws
            // NumberFormatException.
            if (!json.isNull("retorno_codigo")) {
                int code = Integer.parseInt(json.getString("retorno_codigo"));
                if (code != 4 && code != 6) {
                    throw new ErroConexaoException(-422, json.getString("retorno_mensagem"));
                }
            }

            ParkingTicket parkingTicket = new ParkingTicket();
            parkingTicket.parse(json);
            // Marked valid only after the return code check has passed and parse has completed.
            parkingTicket.valid = true;
            return parkingTicket;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public final void checkStatusCode(int statusCode, String body) {
        try {
            // A 422 body must be {"error": {"retorno_mensagem": ...}} and a 502 body {"error":
            // "..."}; any other shape throws JSONException instead of ErroConexaoException.
            if (statusCode == 422) {
                final JSONObject json = new JSONObject(body);
                final JSONObject jsonError = json.getJSONObject("error");
                final String message = jsonError.getString("retorno_mensagem");
                throw new ErroConexaoException(-422, message);
            } else if (statusCode == 502) {
                final JSONObject json = new JSONObject(body);
                String message = json.getString("error");
                throw new ErroConexaoException(-502, message);
            } else {
                super.checkStatusCode(statusCode, body);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public final String getMethod() {
        return "POST";
    }

    @Override
    public final String getPath() {
        return "/permanencia_pagamentos";
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
