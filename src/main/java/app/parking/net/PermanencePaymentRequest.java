/*
 * Posts a permanence payment, wrapped as a single permanencia_pagamento object, to
 * /permanencia_pagamentos through the authenticated base request. getEntity chooses between a
 * stored card token and raw card data, can ask for the card to be tokenized, and adds an rps block
 * for the CPF or CNPJ in taxId. getBody and getResponse drop the card and invoice parts from the
 * texts the base class holds. parseResponse accepts a retorno_codigo of 4 or 6, or none, and
 * returns an ExtratoLinkcItem; checkStatus handles 422 and 502 itself and passes other codes to
 * the parent.
 */
package app.parking.net;

import android.app.Application;

import app.parking.model.ExtratoLinkcItem;
import app.util.CpfValidator;

import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public final class PermanencePaymentRequest extends AuthenticatedRequest {

    /**
     * None of these are set by the constructor; all must be assigned before the body is built.
     */
    public String transactionId;
    public String tag;
    public String cardToken;
    public String cardNumber;
    public String consumerName;
    public String brand;
    public String expiry;
    public String securityCode;
    public boolean tokenize;
    public String taxId;


    public PermanencePaymentRequest(Application application, final TokenListener tokenListener) {
        super(application, tokenListener);
    }

    @Override
    public final HttpEntity getEntity() {

        JSONObject entity = new JSONObject();
        try {
            entity.put("transacao", this.transactionId);
            JSONObject cartaoCredito = new JSONObject();
            // A null or empty cardToken selects the raw-card branch; with a token, only the token
            // and the consumer are sent, never the number, expiry or brand.
            if (cardToken != null && !cardToken.equals("")) {
                cartaoCredito.put("token", this.cardToken);
                JSONObject consumidor = new JSONObject();
                consumidor.put("id", this.tag);
                consumidor.put("nome", this.consumerName);
                cartaoCredito.put("consumidor", consumidor);
            } else {
                cartaoCredito.put("numero", this.cardNumber);
                cartaoCredito.put("portador", this.consumerName);
                cartaoCredito.put("validade", this.expiry);
                cartaoCredito.put("bandeira", this.brand);
                // tokeniza is sent whether true or false, but the consumer block is added only
                // when it is true.
                cartaoCredito.put("tokeniza", this.tokenize);
                if (this.tokenize) {
                    JSONObject consumidor = new JSONObject();
                    consumidor.put("id", this.tag);
                    consumidor.put("nome", this.consumerName);
                    cartaoCredito.put("consumidor", consumidor);
                }
            }
            // The security code is sent in both branches.
            cartaoCredito.put("codigo_seguranca", this.securityCode);

            entity.put("cartao_credito", cartaoCredito);

            // The rps block is added only for a non-empty taxId; its address and other descriptive
            // fields are sent as empty strings.
            if (this.taxId != null && !this.taxId.isEmpty()) {
                JSONObject logradouro = new JSONObject();
                logradouro.put("tipo", "");
                logradouro.put("nome", "");
                logradouro.put("numero", "");
                logradouro.put("complemento", "");
                logradouro.put("bairro", "");
                logradouro.put("cidade", "");
                logradouro.put("uf", "");
                logradouro.put("cep", "");

                JSONObject dados = new JSONObject();
                dados.put("email", "");
                dados.put("logradouro", logradouro);

                JSONObject rps = new JSONObject();

                // CNPJ is tested before CPF; a taxId valid as neither throws
                // IllegalArgumentException, which the catch below rethrows unchanged.
                if (CpfValidator.isValidCnpj(this.taxId)) {
                    dados.put("cnpj", this.taxId);
                    dados.put("razao_social", "");
                    dados.put("inscricao_municipal", "");
                    dados.put("inscricao_estadual", "");

                    rps.put("pessoa_juridica", dados);
                } else if (CpfValidator.isValidCpf(this.taxId)) {
                    dados.put("cpf", this.taxId);
                    dados.put("nome", "");

                    rps.put("pessoa_fisica", dados);
                } else {
                    throw new IllegalArgumentException("CPF ou CNPJ inv\u00e1lido");
                }

                entity.put("rps", rps);
            }

            // tag is sent at the top level as well as inside any consumer block as id.
            entity.put("tag", this.tag);

            JSONObject params = new JSONObject();
            params.put("permanencia_pagamento", entity);

            return new StringEntity(params.toString(), HTTP.UTF_8);
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public final String getBody() {
        String strBody = super.getBody();
        JSONObject json = null;

        try {
            json = new JSONObject(strBody);

            // Edits the nested object in place, so json.toString reflects the removals; without
            // the wrapper, getJSONObject throws and "" is returned.
            JSONObject body = json.getJSONObject("permanencia_pagamento");
            body.remove("cartao_credito");
            body.remove("rps");
        } catch (Exception e) {
            json = null;
        }

        return (json != null) ? json.toString() : "";
    }

    @Override
    public final String getResponse() {
        String strBody = super.getResponse();
        JSONObject json = null;

        try {
            json = new JSONObject(strBody);
            // Starts as a detached object, so a reply with neither key keeps its full text and the
            // removals below affect nothing.
            JSONObject body = new JSONObject();
            if (!json.isNull("permanencia_pagamento")) {
                body = json.getJSONObject("permanencia_pagamento");
            } else if (!json.isNull("error")) {
                body = json.getJSONObject("error");
            }
            body.remove("cartao_credito_token");
            body.remove("rps_numero");
            body.remove("nfce_qrcode");
            body.remove("nfce_chave_acesso");
        } catch (Exception e) {
            json = null;
        }

        return (json != null) ? json.toString() : "";
    }

    @Override
    public final String getMethod() {
        return "POST";
    }

    @Override
    public final String getPath() {
        return "/permanencia_pagamentos";
    }

    @Override
    public final Object parseResponse(String response) throws ErroConexaoException, JSONException {
        JSONObject json = new JSONObject(response);
        if (!json.isNull("retorno_codigo")) {
            // The code is read as a string and parsed, so "4" and "6" pass, "5" throws -422 with
            // retorno_mensagem, and a non-numeric value throws NumberFormatException.
            int retorno = Integer.parseInt(json.getString("retorno_codigo"));
            if ((retorno != 4) && (retorno != 6)) {
                throw new ErroConexaoException(-422, json.getString("retorno_mensagem"));
            }
        }

        ExtratoLinkcItem item = new ExtratoLinkcItem();
        item.updateFromJson(json);
        // Set after updateFromJson, so it overrides any sucesso value read from the reply.
        item.sucesso = true;

        return item;
    }

    @Override
    public final void checkStatus(int statusCode, String response) throws ErroConexaoException, JSONException {
        // A 422 reply must carry error.retorno_mensagem, and a 502 reply a string error; otherwise
        // JSONException is thrown instead.
        if (statusCode == 422) {
            JSONObject json = new JSONObject(response);
            JSONObject jsonRetorno = json.getJSONObject("error");
            String errorMessage = jsonRetorno.getString("retorno_mensagem");
            throw new ErroConexaoException(-422, errorMessage);
        } else if (statusCode == 502) {
            JSONObject json = new JSONObject(response);
            throw new ErroConexaoException(-502, json.getString("error"));
        } else {
            // All other codes, success included, go to the parent's handling.
            super.checkStatus(statusCode, response);
        }
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
