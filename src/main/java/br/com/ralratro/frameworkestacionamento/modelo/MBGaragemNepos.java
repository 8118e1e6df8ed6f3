package br.com.ralratro.frameworkestacionamento.modelo;

/**
 * Holds the Nepos garage settings, which EstacionamentoPreferences saves and loads. All fields are
 * set only in the constructors and there are no setters.
 */
public class MBGaragemNepos {

    /**
     * Id do estacionamento
     */
    private String idEstacionamento;
    /**
     * Id para gerar sessao de pagamento
     */
    private String trackingId;
    /**
     * Url de base para chamar o gateway
     */
    private String urlGateway;

    /**
     * Nome da garagem
     */
    private String nomeGaragem;

    /**
     * Number of days back in which earlier receipts can be checked. EstacionamentoPreferences
     * treats a stored negative value as invalid and loads no garage.
     */
    private int limiteDiasComprovantes;

    public MBGaragemNepos(String urlGateway, String idEstacionamento, String trackingId, String nomeGaragem, int limiteDiasComprovantes) {
        this.urlGateway             = urlGateway;
        this.idEstacionamento       = idEstacionamento;
        this.trackingId             = trackingId;
        this.nomeGaragem            = nomeGaragem;
        this.limiteDiasComprovantes = limiteDiasComprovantes;
    }

    /**
     * Defaults the receipt limit to 360 days, the same default EstacionamentoPreferences uses when
     * the key was never saved.
     */
    public MBGaragemNepos(String urlGateway, String idEstacionamento, String trackingId, String nomeGaragem) {
        this.urlGateway             = urlGateway;
        this.idEstacionamento       = idEstacionamento;
        this.trackingId             = trackingId;
        this.nomeGaragem            = nomeGaragem;
        this.limiteDiasComprovantes = 360;
    }

    /**
     *
     * @return Id do estacionamento
     */
    public String getIdEstacionamento() {
        return idEstacionamento;
    }

    /**
     * Limite de dias disponiveis para verificar comprovantes anteriores.
     */
    public int getLimiteDiasComprovantes() {
        return limiteDiasComprovantes;
    }

    /**
     *
     * @return Nome do estacionamento
     */
    public String getNomeGaragem() {
        return nomeGaragem;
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
}
