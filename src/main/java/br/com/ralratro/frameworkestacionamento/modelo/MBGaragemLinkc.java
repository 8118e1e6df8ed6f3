package br.com.ralratro.frameworkestacionamento.modelo;

/**
 * Holds the Linkc garage settings, which EstacionamentoPreferences saves and loads. Linkc is
 * reached at url and logged in to with usuario and senha.
 */
public class MBGaragemLinkc {

    /**
     * Url de base para chamar o gateway
     */
    public String url;

    /**
     * Usuario do gateway
     */
    public String usuario;

    /**
     * Senha do gateway
     */
    public String senha;

    /**
     * Id para gerar sessao de pagamento
     */
    public String trackingId;

    /**
     * Nome da garagem
     */
    public String nome;

    /**
     * The argument order is url, usuario, senha, trackingId, nome; all five are strings, so a
     * swap does not fail to compile.
     */
    public MBGaragemLinkc(String url, String usuario, String senha, String trackingId, String nome) {
        this.url        = url;
        this.usuario    = usuario;
        this.senha      = senha;
        this.trackingId = trackingId;
        this.nome       = nome;
    }

    /**
     * The garage is identified at Linkc by its gateway user, so that user is its id.
     */
    public String getIdEstacionamento() {
        return usuario;
    }
}
