/*
 * Static entry points that start parking flows on a framework object: opening a statement or a
 * payment screen for a garage of either the Nepos or the WPS kind, or showing a WPS transaction.
 * Each public method first calls getFramework, which gets the framework for the activity and sets
 * its Firebase and analytics listeners. It then sets the Nepos or WPS listener, builds the garage
 * model from the given fields, and makes one start call that receives the plate and the completion
 * callback. The listeners are always set before that start call, so the started flow has them in
 * place.
 */
package br.com.ralratro.mobitsplaza.integradorestacionamento;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import br.com.ralratro.frameworkestacionamento.Callback;
import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamentoFirebaseListener;
import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamentoNeposListener;
import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamentoWPSListener;
import br.com.ralratro.frameworkestacionamento.modelo.MBCupomEstacionamentoWPS;
import br.com.ralratro.frameworkestacionamento.modelo.MBGaragemNepos;
import br.com.ralratro.frameworkestacionamento.modelo.MBGaragemWPS;
import br.com.ralratro.frameworkestacionamento.modelo.MBMeioPagamento;

import app.parking.ui.PaymentListener;

import java.util.ArrayList;
import java.util.Date;

/**
 * Holds no fields, so no state is kept here between calls; any state lives in the framework object
 * returned by getInstance.
 */
public class Integrador {

    /**
     * Builds an MBGaragemNepos from the code, key, name and address, and starts the Nepos
     * statement flow for the plate without a fragment container.
     */
    public static void abrirExtratoNepos(
            AppCompatActivity activity,
            String codigo,
            String nome,
            String endereco,
            String chave,
            String placa,
            Callback callbackFinalizacao,
            MBFrameworkEstacionamentoFirebaseListener firebaseListener,
            PaymentListener analyticsListener,
            MBFrameworkEstacionamentoNeposListener neposListener) {

        MBFrameworkEstacionamento framework = getFramework(activity, firebaseListener, analyticsListener);

        // Each call replaces the Nepos listener set on the framework, so the listener from the
        // latest call is the one that is set.
        framework.setNeposListener(neposListener);
        framework.iniciarNeposParaAbrirExtrato(new MBGaragemNepos(codigo, chave, nome, endereco), placa, callbackFinalizacao);
    }

    /**
     * The ip argument takes the sixth MBGaragemWPS constructor slot, the slot that abrirWps fills
     * with chave.
     */
    public static void abrirExtratoWps(
            AppCompatActivity activity,
            String codigo,
            String nome,
            Integer prefixoRedeWps,
            String descricao,
            String ip,
            Integer porta,
            String placa,
            Callback callbackFinalizacao,
            MBFrameworkEstacionamentoFirebaseListener firebaseListener,
            PaymentListener analyticsListener,
            MBFrameworkEstacionamentoWPSListener wpsListener) {

        MBFrameworkEstacionamento framework = getFramework(activity, firebaseListener, analyticsListener);

        framework.setWpsListener(wpsListener);
        framework.iniciarWPSParaExibirExtrato(
                new MBGaragemWPS(porta, codigo, nome, prefixoRedeWps, descricao, ip), placa, callbackFinalizacao);
    }

    /**
     * Differs from abrirExtratoNepos in taking a FragmentManager and a container id, so that the
     * Nepos screen is started as a fragment in that container.
     */
    public static void abrirNepos(
            AppCompatActivity activity,
            String codigo,
            String nome,
            String endereco,
            String chave,
            String placa,
            Callback callbackFinalizacao,
            MBFrameworkEstacionamentoFirebaseListener firebaseListener,
            PaymentListener analyticsListener,
            MBFrameworkEstacionamentoNeposListener neposListener,
            FragmentManager requestListener,
            Integer container) {

        MBFrameworkEstacionamento framework = getFramework(activity, firebaseListener, analyticsListener);

        framework.setNeposListener(neposListener);
        framework.iniciarNeposFragmentComGaragem(
                new MBGaragemNepos(codigo, chave, nome, endereco), placa, callbackFinalizacao, requestListener, container);
    }

    /**
     * The two booleans choose which payment methods the screen gets, and cupom chooses which
     * overload of iniciarFragmentWps is called.
     */
    public static void abrirWps(
            AppCompatActivity activity,
            String codigo,
            String nome,
            Integer prefixoRedeWps,
            String descricao,
            String chave,
            Integer porta,
            String placa,
            boolean solicitaHora,
            String instrucoesPagamento,
            MBCupomEstacionamentoWPS cupom,
            boolean habilitarCartao,
            boolean habilitarPix,
            FragmentManager requestListener,
            Integer container,
            Callback callbackFinalizacao,
            MBFrameworkEstacionamentoFirebaseListener firebaseListener,
            PaymentListener analyticsListener,
            MBFrameworkEstacionamentoWPSListener wpsListener) {

        MBFrameworkEstacionamento framework = getFramework(activity, firebaseListener, analyticsListener);

        framework.setWpsListener(wpsListener);
        MBGaragemWPS garagem = new MBGaragemWPS(porta, codigo, nome, prefixoRedeWps, descricao, chave);

        // A new list is built on every call. If both flags are false, it stays empty and is still
        // passed on.
        ArrayList<MBMeioPagamento> meiosPagamento = new ArrayList<>();

        // Card is added before Pix, so with both flags true the list is [card, Pix]. With only
        // habilitarCartao true it holds just the card entry.
        if (habilitarCartao) {
            meiosPagamento.add(new MBMeioPagamento("Cartão de crédito", MBMeioPagamento.PaymentType.MBTipoPagamentoCartao));
        }
        if (habilitarPix) {
            meiosPagamento.add(new MBMeioPagamento("PIX", MBMeioPagamento.PaymentType.MBTipoPagamentoPix));
        }

        // A non-null coupon is passed to the overload that accepts it. For null, the overload
        // without a coupon parameter is called, so null never reaches the framework as a coupon.
        if (cupom != null) {

            framework.iniciarFragmentWps(garagem, placa, cupom, solicitaHora,
                    instrucoesPagamento, callbackFinalizacao, requestListener, container, meiosPagamento);

        } else {

            framework.iniciarFragmentWps(garagem, placa, solicitaHora,
                    instrucoesPagamento, callbackFinalizacao, requestListener, container, meiosPagamento);
        }
    }

    /**
     * Shared first step of every public method, so that each start call finds both listeners set
     * on the framework it uses.
     */
    private static MBFrameworkEstacionamento getFramework(
            Context context,
            MBFrameworkEstacionamentoFirebaseListener firebaseListener,
            PaymentListener analyticsListener) {

        // The activity is passed here as a Context.
        MBFrameworkEstacionamento framework = MBFrameworkEstacionamento.getInstance(context);

        framework.setFirebaseListener(firebaseListener);
        framework.setAnalyticsListener(analyticsListener);

        return framework;
    }

    /**
     * Builds the same payment-method list as abrirWps, from the same two flags and in the same
     * order. The garage name, address, dates, amounts and message are then passed straight through
     * to the framework, which displays a transaction that has already taken place.
     */
    public static void iniciarWPSParaExibirTransacao(
            AppCompatActivity activity,
            String codigo,
            String nome,
            Integer prefixoRedeWps,
            String descricao,
            String chave,
            Integer porta,
            String placa,
            String garagem,
            String endereco,
            Date dataEntrada,
            Date dataSaida,
            Integer tempoTotal,
            String tarifa,
            String valorTotal,
            Integer valorFaturado,
            Integer troco,
            String formaPagamento,
            String mensagem,
            boolean solicitaHora,
            boolean habilitarCartao,
            boolean habilitarPix,
            Callback callbackFinalizacao,
            MBFrameworkEstacionamentoFirebaseListener firebaseListener,
            PaymentListener analyticsListener,
            MBFrameworkEstacionamentoWPSListener wpsListener,
            FragmentManager requestListener,
            Integer container) {

        MBFrameworkEstacionamento framework = getFramework(activity, firebaseListener, analyticsListener);

        framework.setWpsListener(wpsListener);
        MBGaragemWPS garagemWPS = new MBGaragemWPS(porta, codigo, nome, prefixoRedeWps, descricao, chave);

        ArrayList<MBMeioPagamento> meiosPagamento = new ArrayList<>();

        if (habilitarCartao) {
            meiosPagamento.add(new MBMeioPagamento("Cartão de crédito", MBMeioPagamento.PaymentType.MBTipoPagamentoCartao));
        }
        if (habilitarPix) {
            meiosPagamento.add(new MBMeioPagamento("PIX", MBMeioPagamento.PaymentType.MBTipoPagamentoPix));
        }

        // The garage string is passed on separately from garagemWPS, which holds the connection
        // fields used to build the WPS garage.
        framework.iniciarFragmentWPSParaExibirTransacao(
                garagemWPS, garagem, endereco, dataEntrada, dataSaida, tempoTotal, tarifa, valorTotal, valorFaturado,
                troco, formaPagamento, mensagem, solicitaHora, meiosPagamento, callbackFinalizacao,
                requestListener, container);
    }
}
