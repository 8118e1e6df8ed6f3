/*
 * Callback contract for paying parking tickets, where the MBMeioPagamento.PaymentType argument
 * says which payment type is in use. podePagarTicket receives the ticket type, ticket number and
 * payment type and returns a string. Separate methods report success or error for requesting a Pix
 * charge, completing a payment and running a ticket lookup, and one reports a stored card with its
 * brand. cuponsDisponiveis supplies coupons for a context. The last three methods have default
 * bodies, so implementers may leave them out.
 */
package br.com.ralratro.frameworkestacionamento;

import android.app.Activity;
import android.content.Context;

import br.com.ralratro.frameworkestacionamento.modelo.MBCupomEstacionamentoWPS;
import br.com.ralratro.frameworkestacionamento.modelo.MBMeioPagamento;

import java.util.ArrayList;
import java.util.Date;

public interface MBFrameworkEstacionamentoWPSListener {
    String podePagarTicket(Context context, String tipoTicket, String numeroTicket, MBMeioPagamento.PaymentType tipoPagamento);

    void erroAoSolicitarPagamentoPixDoTicket(String codigoErro, String mensagemErro, String ticket, String placa);

    void sucessoAoSolicitarPagamentoPixDoTicket(String token, String ticket, String placa, String chave,
                                                Date dataCriacao, Date dataExpiracao, int valor,
                                                String identificador, String idNegociacao,
                                                int tipoTarifa, int tipoVeiculo);

    void erroAoRealizarPagamento(String codigoErro, String mensagemErro,
                                 String ticket, String placa, int tipoTicket, MBMeioPagamento.PaymentType tipoPagamento);
    void sucessoAoRealizarPagamento(String token, String identificadorUnico, String placa, int tipoTarifa,
                                    int tipoVeiculo, String notaFiscal, String nsu, String autorizacao,
                                    String bandeira, String validade, int qtdParcelas,
                                    String ultimosDigitos, String nomeTitular, int total,
                                    MBMeioPagamento.PaymentType tipoPagamento);

    void erroAoRealizarConsulta(String codigoErro, String mensagemErro, String ticket, String placa);

    ArrayList<MBCupomEstacionamentoWPS> cuponsDisponiveis(Context context);

    void cartaoGravadoComBandeira(String cartao, String nomeCartao, String bandeira);

    default void sucessoAoExibirComprovante(Activity act) {
        // Não é necessário ter ação aqui.
    }

    /**
     * Unless overridden, this always answers false, whatever prefix, parking type, tariff, plate
     * or table code it is given.
     */
    default boolean deveRealizarPagamentoComIsencaoNaNovaTabela(String prefixoTicket, int tipoEstacionamento, int idTarifaEstacionamento, String placa, String codigoTabela) {
        return false;
    }

    /**
     * Unless overridden, this returns an empty string for any plate, count and client code.
     */
    default String textoBannerPromocoesDisponiveis(String placa, int quantidade, String codigoCliente) {
        return "";
    }
}
