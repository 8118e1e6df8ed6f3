package app.parking.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A NEPOS parking order (ConsultarPedido) and the receipt kept for it. The order fields sit at the
 * top of the JSON, the payment in "transacao", with the card in "formaPagamento", the
 * establishment in "estabelecimento" and the service invoice in "recibo". Values and dates are
 * kept as the server text. status is statusPedidoValidacao.
 */
public final class ExtratoNeposItem implements Parcelable {

    public String numeroPedido;
    public String identificacaoIntegracao;
    public int status;
    public String numeroTicket;
    public String dataTransacao;
    public String valorPago;
    public String dataEntrada;
    public String dataSaida;
    public String dataSaidaAte;
    public String dataPagamento;
    public String estacionamento;
    public String meioPagamento;
    public String autorizacao;
    public String estabelecimento;
    public String enderecoEstabelecimento;
    public String ccm;
    public String cnpjEstabelecimento;
    public String notaRps;
    public String notaSerie;

    public ExtratoNeposItem() {
    }

    public ExtratoNeposItem(JSONObject json) throws JSONException {
        fillFromJson(json);
    }

    /**
     * Strings become "" when missing or null, also when a nested object is absent. The same method
     * reads a receipt saved from an earlier response (its fields at the top, without "transacao").
     */
    public void fillFromJson(JSONObject json) throws JSONException {
        this.identificacaoIntegracao = text(json, "identificacaoIntegracao");
        // ConsultarPedido takes the integration id; a saved receipt has no other order number
        this.numeroPedido = !json.isNull("numeroPedido") ? json.getString("numeroPedido") : identificacaoIntegracao;
        this.status = !json.isNull("statusPedidoValidacao") ? json.getInt("statusPedidoValidacao") : 0;
        // a saved receipt keeps dataTransacao, identificacaoIntegracao and valorPago at its top
        JSONObject transacao = !json.isNull("transacao") ? json.getJSONObject("transacao") : json;
        this.numeroTicket = text(transacao, "numeroTicket");
        this.dataTransacao = text(transacao, "dataTransacao");
        this.valorPago = text(transacao, "valorPago");
        this.dataEntrada = text(transacao, "dataEntrada");
        this.dataSaida = text(transacao, "dataSaida");
        this.dataSaidaAte = text(transacao, "dataSaidaAte");
        this.dataPagamento = text(transacao, "dataPagamento");
        this.estacionamento = text(transacao, "estacionamento");
        JSONObject formaPagamento = !transacao.isNull("formaPagamento") ? transacao.getJSONObject("formaPagamento") : new JSONObject();
        this.meioPagamento = text(formaPagamento, "descricao");
        this.autorizacao = text(formaPagamento, "codAutorizacao");
        JSONObject estabelecimentoJson = !transacao.isNull("estabelecimento") ? transacao.getJSONObject("estabelecimento") : new JSONObject();
        this.estabelecimento = text(estabelecimentoJson, "nome");
        this.enderecoEstabelecimento = text(estabelecimentoJson, "endereco");
        this.ccm = text(estabelecimentoJson, "ccm");
        this.cnpjEstabelecimento = text(estabelecimentoJson, "cnpj");
        JSONObject recibo = !transacao.isNull("recibo") ? transacao.getJSONObject("recibo") : new JSONObject();
        this.notaRps = text(recibo, "numeroRecibo");
        this.notaSerie = text(recibo, "serieRecibo");
    }

    private static String text(JSONObject json, String key) throws JSONException {
        return !json.isNull(key) ? json.getString(key) : "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match ExtratoNeposItem(Parcel).
        dest.writeString(numeroPedido);
        dest.writeString(identificacaoIntegracao);
        dest.writeInt(status);
        dest.writeString(numeroTicket);
        dest.writeString(dataTransacao);
        dest.writeString(valorPago);
        dest.writeString(dataEntrada);
        dest.writeString(dataSaida);
        dest.writeString(dataSaidaAte);
        dest.writeString(dataPagamento);
        dest.writeString(estacionamento);
        dest.writeString(meioPagamento);
        dest.writeString(autorizacao);
        dest.writeString(estabelecimento);
        dest.writeString(enderecoEstabelecimento);
        dest.writeString(ccm);
        dest.writeString(cnpjEstabelecimento);
        dest.writeString(notaRps);
        dest.writeString(notaSerie);
    }

    public static final Creator<ExtratoNeposItem> CREATOR = new Creator<ExtratoNeposItem>() {
        @Override
        public ExtratoNeposItem createFromParcel(Parcel in) {
            return new ExtratoNeposItem(in);
        }

        @Override
        public ExtratoNeposItem[] newArray(int size) {
            return new ExtratoNeposItem[size];
        }
    };

    public ExtratoNeposItem(Parcel in) {
        numeroPedido = in.readString();
        identificacaoIntegracao = in.readString();
        status = in.readInt();
        numeroTicket = in.readString();
        dataTransacao = in.readString();
        valorPago = in.readString();
        dataEntrada = in.readString();
        dataSaida = in.readString();
        dataSaidaAte = in.readString();
        dataPagamento = in.readString();
        estacionamento = in.readString();
        meioPagamento = in.readString();
        autorizacao = in.readString();
        estabelecimento = in.readString();
        enderecoEstabelecimento = in.readString();
        ccm = in.readString();
        cnpjEstabelecimento = in.readString();
        notaRps = in.readString();
        notaSerie = in.readString();
    }
}
