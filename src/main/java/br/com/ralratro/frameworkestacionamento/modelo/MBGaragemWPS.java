package br.com.ralratro.frameworkestacionamento.modelo;

/**
 * Holds the WPS garage settings, which EstacionamentoPreferences saves and loads. It only loads a
 * garage back when garagemId is positive.
 */
public class MBGaragemWPS {

    /**
     * Id do Cliente
     */
    private int garagemId;

    /**
     * Id para consultar API WPS
     */
    private int apiKeyId;

    /**
     *  Id para gerar sessao de pagamento
     */
    private String trackingId;

    /**
     * Url de base para chamar o gateway
     */
    private String urlGateway;

    /**
     * Senha para o header de permissao
     */
    private String senhaGateway;

    /**
     * Nome da garagem
     */
    private String nome;

    /**
     * The argument order is garagemId, urlGateway, senhaGateway, apiKeyId, trackingId, nome, not
     * the field order. The two ints and four strings can be swapped without a compile error.
     */
    public MBGaragemWPS(int garagemId, String urlGateway, String senhaGateway, int apiKeyId, String trackingId, String nome) {
        this.garagemId    = garagemId;
        this.urlGateway   = urlGateway;
        this.senhaGateway = senhaGateway;
        this.trackingId   = trackingId;
        this.apiKeyId     = apiKeyId;
        this.nome         = nome;
    }

    /**
     *
     * @return Id para consultar API WPS
     */
    public int getApiKeyId() {
        return apiKeyId;
    }

    /**
     *
     * @return Id do Cliente
     */
    public int getGaragemId() {
        return garagemId;
    }

    /**
     *
     * @return Nome da garagem
     */
    public String getNome() {
        return nome;
    }

    /**
     *
     * @return Senha para o header de permissao
     */
    public String getSenhaGateway() {
        return senhaGateway;
    }

    /**
     *
     * @return Id para gerar sessao de pagamento
     */
    public String getTrackingId() {
        return trackingId;
    }

    /**
     *
     * @return URL base do Gateway
     */
    public String getUrlGateway() {
        return urlGateway;
    }

    /**
     * apiKeyId and nome are the only fields that can change after construction.
     */
    public void setApiKeyId(int apiKeyId) {
        this.apiKeyId = apiKeyId;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }
}
