/*
 * Callback contract for the Nepos payment flow. podePagarTicketNepos receives a context and a
 * ticket number and returns a string. The other methods report success or error when requesting a
 * payment, completing it and running a lookup, and they also report a stored card and a shown
 * receipt. Only erroAoGravarCartaoNepos has a default body, and it does nothing.
 */
package br.com.ralratro.frameworkestacionamento;

import android.app.Activity;
import android.content.Context;

public interface MBFrameworkEstacionamentoNeposListener {
    String podePagarTicketNepos(Context context, String numeroTicket);

    void erroAoSolicitarPagamentoNepos(String codigoErro, String mensagemErro, String ticket);
    void sucessoAoSolicitarPagamentoNepos(String token, String ticket, int total);

    void erroAoRealizarPagamentoNepos(String codigoErro, String mensagemErro, String ticket);
    void sucessoAoRealizarPagamentoNepos(String token, String identificadorUnico, int total, String notaFiscal,
                                         String nsu, String autorizacao, String bandeira, String validade);

    void erroAoRealizarConsultaNepos(String codigoErro, String mensagemErro);

    void cartaoNeposGravadoComBandeira(String cartao, String bandeira);
    default void erroAoGravarCartaoNepos() {
        // Não é necessário ter ação ao erro aqui.
    }

    void sucessoAoExibirComprovante(Activity act);
}
