/*
 * Pairs the display name of a payment method with its type; EstacionamentoPreferences saves it as
 * that name plus the ordinal of PaymentType.
 */
package br.com.ralratro.frameworkestacionamento.modelo;

public class MBMeioPagamento {

    /**
     * Nome do meio de pagamento
     */
    private String nome;

    /**
     * Tipo do pagamento
     */
    private PaymentType tipo;

    public MBMeioPagamento(String nome, PaymentType tipo) {
        this.nome = nome;
        this.tipo = tipo;
    }

    public String getNome() {
        return nome;
    }

    public PaymentType getTipo() {
        return tipo;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public void setTipo(PaymentType tipo) {
        this.tipo = tipo;
    }

    /**
     * Ordinals are what gets saved, so the constants must keep this order: card 0, Pix 1.
     */
    public enum PaymentType {
        MBTipoPagamentoCartao,
        MBTipoPagamentoPix
    }
}
