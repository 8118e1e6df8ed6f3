package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One page of the instructions (onboarding) screens. titulo, descricao, imagem and corFundo are
 * resource ids; indice is the page position and mostraCancelar whether the page offers to skip the
 * instructions.
 */
public final class InstrucaoItem implements Parcelable {

	public int indice;
	public int titulo;
	public int descricao;
	public int imagem;
	public int corFundo;
	public boolean mostraCancelar;

	public InstrucaoItem() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must match InstrucaoItem(Parcel).
		dest.writeInt(indice);
		dest.writeInt(titulo);
		dest.writeInt(descricao);
		dest.writeInt(imagem);
		dest.writeInt(corFundo);
		dest.writeByte((byte) (mostraCancelar ? 1 : 0));
	}

	public static final Creator<InstrucaoItem> CREATOR = new Creator<InstrucaoItem>() {
		@Override
		public InstrucaoItem createFromParcel(Parcel in) {
			return new InstrucaoItem(in);
		}

		@Override
		public InstrucaoItem[] newArray(int size) {
			return new InstrucaoItem[size];
		}
	};

	public InstrucaoItem(Parcel in) {
		indice = in.readInt();
		titulo = in.readInt();
		descricao = in.readInt();
		imagem = in.readInt();
		corFundo = in.readInt();
		mostraCancelar = in.readByte() == 1;
	}
}
