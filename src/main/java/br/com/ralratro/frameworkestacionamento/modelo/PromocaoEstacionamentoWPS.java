/*
 * Holds one parking promotion, built from a JSON object, from a Parcel, or field by field through
 * setters. The JSON constructor replaces each null or missing key with an empty string or zero. It
 * converts the two amounts from cents by dividing by 100 and turns the expiry in milliseconds into
 * a Date. writeToParcel and readFromParcel carry the same eleven fields in the same order, with a
 * missing date written as 0. equals and hashCode depend on the id alone.
 */
package br.com.ralratro.frameworkestacionamento.modelo;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Promocao de estacionamento, lida de um JSON com as chaves
 * systemId, bandeira, descricao, imagem, regulamento, tipoDesconto,
 * tipoPromocao, titulo, validade, valorAlvo e valorDesconto.
 */
@Keep
public class PromocaoEstacionamentoWPS implements Parcelable {

    private int idPromocao; //Identificador unico da promocao
    private String bandeira; //a bandeira parceira do estacionamento.
    private String descricao; //Descricao da promocao
    private String imagem; //url para a imagem do banner da promocao...
    private String regulamento; //url para o regulamento da promocao...
    private String tipoDesconto; //Tipo do desconto aplicado nessa promocao.
    private String tipoPromocao; //Tipo de promocao.
    private String titulo; //Titulo da promocao.
    /**
     * Stays null when no expiry was given, since setDataValidade ignores 0.
     */
    private Date dataValidade; //data em que a promocao expira.
    /**
     * After the int setter or the JSON constructor the amount is in whole units, e.g. 1250
     * received becomes 12.5.
     */
    private float valorAlvo; //Valor necessario pagar para se beneficiar da promocao (recebido em centavos).
    private float valorDesconto; //Valor do desconto para essa promocao (recebido em centavos).

    //Keys
    private static final String SYSTEM_ID = "systemId";
    /**
     * JSON key names read by the constructor below; SYSTEM_ID supplies idPromocao.
     */
    private static final String BANDEIRA = "bandeira";
    private static final String DESCRICAO = "descricao";
    private static final String IMAGEM = "imagem";
    private static final String REGULAMENTO = "regulamento";
    private static final String TIPO_DESCONTO = "tipoDesconto";
    private static final String TIPO_PROMOCAO = "tipoPromocao";
    private static final String TITULO = "titulo";
    private static final String VALIDADE = "validade";
    private static final String VALOR_ALVO = "valorAlvo";
    private static final String VALOR_DESCONTO = "valorDesconto";

    //constantes de tipo
    public static final String DESCONTO_MUDANCA_TARIFA = "MUDANCA_TARIFA";
    public static final String PROMOCAO_ESTACIONAMENTO = "promocaoEstacionamento";
    /**
     * Compared case-sensitively with tipoPromocao in isCupom.
     */
    private static final String CUPOM = "CUPOM";

    /**
     * Strings start empty so their getters do not return null; the id and the amounts stay 0 and
     * dataValidade stays null.
     */
    public PromocaoEstacionamentoWPS() {
        bandeira = "";
        descricao = "";
        imagem = "";
        regulamento = "";
        tipoDesconto = "";
        tipoPromocao = "";
        titulo = "";
    }

    public void setIdPromocao(int idPromocao) {
        this.idPromocao = idPromocao;
    }

    /**
     * The date goes through setDataValidade, so a 0 written for a missing date comes back as null.
     */
    private void readFromParcel(Parcel in) {
        idPromocao = in.readInt();
        bandeira = in.readString();
        descricao = in.readString();
        imagem = in.readString();
        regulamento = in.readString();
        tipoDesconto = in.readString();
        tipoPromocao = in.readString();
        titulo = in.readString();
        setDataValidade(in.readLong());
        valorAlvo = in.readFloat();
        valorDesconto = in.readFloat();
    }

    /**
     * Two promotions with the same idPromocao are equal even when every other field differs, so
     * collections treat them as duplicates.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PromocaoEstacionamentoWPS promocao = (PromocaoEstacionamentoWPS) o;
        return idPromocao == promocao.idPromocao;
    }

    @Override
    public int hashCode() {
        // The id itself, consistent with equals.
        return idPromocao;
    }


    public String getBandeira() {
        return bandeira;
    }

    public Date getDataValidade() {
        return dataValidade;
    }

    public String getDescricao() {
        return descricao;
    }

    public int getIdPromocao() {
        return idPromocao;
    }

    public String getImagem() {
        return imagem;
    }

    public String getRegulamento() {
        return regulamento;
    }

    public String getTipoDesconto() {
        return tipoDesconto;
    }

    public String getTipoPromocao() {
        return tipoPromocao;
    }

    public String getTitulo() {
        return titulo;
    }

    public float getValorAlvo() {
        return valorAlvo;
    }

    public float getValorDesconto() {
        return valorDesconto;
    }

    public boolean isCupom() {
        // Because the constant is the receiver, a null tipoPromocao gives false instead of
        // throwing.
        if (CUPOM.equals(tipoPromocao)) {
            return true;
        }

        return false;
    }

    public void setBandeira(String bandeira) {
        this.bandeira = bandeira;
    }

    /**
     * @param dataValidade recebe em long, para popular no Date.
     */
    public void setDataValidade(long dataValidade) {

        // 0 means no date: the field keeps its previous value, null on a new object, so a real
        // timestamp of 0 is also read as absent.
        if (dataValidade != 0) {
            this.dataValidade = new Date(dataValidade);
        }
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setImagem(String imagem) {
        this.imagem = imagem;
    }

    public void setRegulamento(String regulamento) {
        this.regulamento = regulamento;
    }

    public void setTipoDesconto(String tipoDesconto) {
        this.tipoDesconto = tipoDesconto;
    }

    public void setTipoPromocao(String tipoPromocao) {
        this.tipoPromocao = tipoPromocao;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    /**
     * Stores the argument unchanged; passing 1250f keeps 1250, unlike the int overload below.
     */
    public void setValorAlvo(float valorAlvo) {
        this.valorAlvo = valorAlvo;
    }

    public void setValorDesconto(float valorDesconto) {
        this.valorDesconto = valorDesconto;
    }

    /**
     * Converts cents, e.g. 1250 becomes 12.5f. Any call with an int argument, including the
     * literal 0, resolves to this overload rather than the float one.
     */
    public void setValorAlvo(int valorAlvo) {
        this.valorAlvo = ((float) valorAlvo / 100);
    }

    public void setValorDesconto(int valorDesconto) {
        this.valorDesconto = ((float) valorDesconto / 100);
    }

    /**
     * isNull is true both for a missing key and for a JSON null, so either case falls back to ""
     * or 0; getInt and getLong still throw JSONException for a present value that cannot be read
     * as a number.
     */
    public PromocaoEstacionamentoWPS(JSONObject json) throws JSONException {

        if (!json.isNull(SYSTEM_ID)) {
            this.idPromocao = json.getInt(SYSTEM_ID);
        } else {
            this.idPromocao = 0;
        }
        if (!json.isNull(BANDEIRA)) {
            this.bandeira = json.getString(BANDEIRA);
        } else {
            this.bandeira = "";
        }
        if (!json.isNull(DESCRICAO)) {
            this.descricao = json.getString(DESCRICAO);
        } else {
            this.descricao = "";
        }
        if (!json.isNull(IMAGEM)) {
            this.imagem = json.getString(IMAGEM);
        } else {
            this.imagem = "";
        }
        if (!json.isNull(REGULAMENTO)) {
            this.regulamento = json.getString(REGULAMENTO);
        } else {
            this.regulamento = "";
        }
        if (!json.isNull(TIPO_DESCONTO)) {
            this.tipoDesconto = json.getString(TIPO_DESCONTO);
        } else {
            this.tipoDesconto = "";
        }
        if (!json.isNull(TIPO_PROMOCAO)) {
            this.tipoPromocao = json.getString(TIPO_PROMOCAO);
        } else {
            this.tipoPromocao = "";
        }
        if (!json.isNull(TITULO)) {
            this.titulo = json.getString(TITULO);
        } else {
            this.titulo = "";
        }
        if (!json.isNull(VALIDADE)) {
            // A missing validade passes 0, which leaves dataValidade null.
            setDataValidade(json.getLong(VALIDADE));
        } else {
            setDataValidade(0);
        }
        if (!json.isNull(VALOR_ALVO)) {
            // A JSON value of 500 cents gives valorAlvo 5.0 through the int overload.
            setValorAlvo(json.getInt(VALOR_ALVO));
        } else {
            setValorAlvo(0);
        }
        if (!json.isNull(VALOR_DESCONTO)) {
            setValorDesconto(json.getInt(VALOR_DESCONTO));
        } else {
            setValorDesconto(0);
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(idPromocao);
        dest.writeString(bandeira);
        dest.writeString(descricao);
        dest.writeString(imagem);
        dest.writeString(regulamento);
        dest.writeString(tipoDesconto);
        dest.writeString(tipoPromocao);
        dest.writeString(titulo);
        // A null date is written as 0, which readFromParcel turns back into null.
        dest.writeLong(dataValidade == null ? 0 : dataValidade.getTime());
        dest.writeFloat(valorAlvo);
        dest.writeFloat(valorDesconto);
    }

    /**
     * Android looks up this static field by name to rebuild promotions from a Parcel.
     */
    public static final Parcelable.Creator<PromocaoEstacionamentoWPS> CREATOR = new Parcelable.Creator<PromocaoEstacionamentoWPS>() {
        @Override
        public PromocaoEstacionamentoWPS createFromParcel(Parcel in) {
            return new PromocaoEstacionamentoWPS(in);
        }

        @Override
        public PromocaoEstacionamentoWPS[] newArray(int size) {
            return new PromocaoEstacionamentoWPS[size];
        }
    };

    /**
     * Does not run the no-argument constructor; every field comes from the parcel.
     */
    public PromocaoEstacionamentoWPS(Parcel in) {
        readFromParcel(in);
    }
}
