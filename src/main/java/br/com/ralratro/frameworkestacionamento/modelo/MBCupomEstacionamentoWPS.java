/*
 * Parcelable holder for one discount coupon, filled through its setters or rebuilt from a Parcel.
 * writeToParcel and readFromParcel must handle the six fields in the same order and with the same
 * types, because a Parcel is read back by position. getPromocaoDoCupomSeHouver turns a coupon that
 * carries a discount id into a minimal PromocaoEstacionamentoWPS.
 */
package br.com.ralratro.frameworkestacionamento.modelo;

import android.os.Parcel;
import android.os.Parcelable;

public class MBCupomEstacionamentoWPS implements Parcelable {

    /**
     * Chave de to json cupom
     */
    public static final String CUPOM = "cupom";

    /**
     * codigo do cupom
     */
    private String idCupom;

    /**
     * Codigo do desconto do sistema wps
     */
    private int idDescontoWps;

    /**
     * Titulo do cupom
     */
    private String titulo;

    /**
     * Descricao do cupom
     */
    private String descricao;

    /**
     * Url para a imagem do cupom
     */
    private String urlImagem;

    /**
     * Data final validade do cupom
     */
    private String dataFim;

    public String getDataFim() {
        return dataFim;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getIdCupom() {
        return idCupom;
    }

    public int getIdDescontoWps() {
        return idDescontoWps;
    }

    /**
     *
     * @return Retorna a promocao com o id e o titulo do desconto, se houver.
     */
    public PromocaoEstacionamentoWPS getPromocaoDoCupomSeHouver() {

        // A zero or negative discount id means no linked promotion, so null is returned. Example:
        // idDescontoWps 15 and titulo "Cupom" give a promotion with id 15 and that title; every
        // other field keeps the no-argument constructor's defaults, which are empty strings, zero
        // amounts and no expiry date.
        if (getIdDescontoWps() > 0) {

            PromocaoEstacionamentoWPS promocao = new PromocaoEstacionamentoWPS();
            promocao.setIdPromocao(getIdDescontoWps());
            promocao.setTitulo(getTitulo());

            return promocao;
        } else {
            return null;
        }
    }

    public String getTitulo() {
        return titulo;
    }

    public String getUrlImagem() {
        return urlImagem;
    }

    public void setDataFim(String dataFim) {
        this.dataFim = dataFim;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setIdCupom(String idCupom) {
        this.idCupom = idCupom;
    }

    public void setIdDescontoWps(int idDescontoWps) {
        this.idDescontoWps = idDescontoWps;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public void setUrlImagem(String urlImagem) {
        this.urlImagem = urlImagem;
    }

    /**
     * Reads in exactly the order writeToParcel writes; adding a field means inserting it at the
     * same position in both methods.
     */
    private void readFromParcel(Parcel in) {

        idCupom = in.readString();
        idDescontoWps = in.readInt();
        titulo = in.readString();
        descricao = in.readString();
        urlImagem = in.readString();
        dataFim = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor or other special object.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(idCupom);
        dest.writeInt(idDescontoWps);
        dest.writeString(titulo);
        dest.writeString(descricao);
        dest.writeString(urlImagem);
        dest.writeString(dataFim);
    }

    /**
     * The Parcelable contract needs a static field with exactly this name so Android can recreate
     * coupons from a Parcel.
     */
    public static final Parcelable.Creator<MBCupomEstacionamentoWPS> CREATOR = new Parcelable.Creator<MBCupomEstacionamentoWPS>() {
        @Override
        public MBCupomEstacionamentoWPS createFromParcel(Parcel in) {
            return new MBCupomEstacionamentoWPS(in);
        }

        @Override
        public MBCupomEstacionamentoWPS[] newArray(int size) {
            return new MBCupomEstacionamentoWPS[size];
        }
    };

    /**
     * Used by CREATOR; every field is set from the parcel and none from the no-argument
     * constructor.
     */
    public MBCupomEstacionamentoWPS(Parcel in) {
        readFromParcel(in);
    }

    public MBCupomEstacionamentoWPS(){}
}
