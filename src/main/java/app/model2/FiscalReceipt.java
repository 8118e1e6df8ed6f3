/*
 * Flattens a receipt response into string fields for display and parcel transfer. The JSON
 * constructor walks three nested objects, estabelecimento, transacoesCredito and
 * comprovantePagamento, and reads every value as a string, so numeric amounts arrive as text.
 * Missing objects or keys become empty strings rather than errors. The parcel writer and the
 * Parcel constructor share one order of twenty-two strings.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public final class FiscalReceipt implements Parcelable {

	/**
	 * Fields from here through ie come from the estabelecimento object.
	 */
	public String establishmentName;
	public String address;
	public String cnpj;
	public String ccm;
	public String ie;
	/**
	 * authCode and tid come from transacoesCredito.
	 */
	public String authCode;
	public String tid;
	/**
	 * Fields from barcode through gatewayName come from comprovantePagamento.
	 */
	public String barcode;
	public String cardNumber;
	public String series;
	public String rpsNumber;
	public String operator;
	public String entryDate;
	public String entryTime;
	public String paymentDate;
	public String paymentTime;
	public String totalPeriod;
	public String exitBy;
	public String paidValue;
	public String total;
	public String gatewayName;
	public String extraInfo;
	public boolean processed;

	public FiscalReceipt() {

	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Strings are written in declaration order, and the Parcel constructor must read them back in
	 * exactly this sequence, or every later value shifts into the wrong field.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(establishmentName);
		dest.writeString(address);
		dest.writeString(cnpj);
		dest.writeString(ccm);
		dest.writeString(ie);
		dest.writeString(authCode);
		dest.writeString(tid);
		dest.writeString(barcode);
		dest.writeString(cardNumber);
		dest.writeString(series);
		dest.writeString(rpsNumber);
		dest.writeString(operator);
		dest.writeString(entryDate);
		dest.writeString(entryTime);
		dest.writeString(paymentDate);
		dest.writeString(paymentTime);
		dest.writeString(totalPeriod);
		dest.writeString(exitBy);
		dest.writeString(paidValue);
		dest.writeString(total);
		dest.writeString(gatewayName);
		dest.writeString(extraInfo);
	}

	public static final Creator<FiscalReceipt> CREATOR = new Creator<FiscalReceipt>() {
		@Override
		public FiscalReceipt createFromParcel(Parcel in) {
			return new FiscalReceipt(in);
		}

		@Override
		public FiscalReceipt[] newArray(int size) {
			return new FiscalReceipt[size];
		}
	};

	public FiscalReceipt(Parcel in) {
		establishmentName = in.readString();
		address = in.readString();
		cnpj = in.readString();
		ccm = in.readString();
		ie = in.readString();
		authCode = in.readString();
		tid = in.readString();
		barcode = in.readString();
		cardNumber = in.readString();
		series = in.readString();
		rpsNumber = in.readString();
		operator = in.readString();
		entryDate = in.readString();
		entryTime = in.readString();
		paymentDate = in.readString();
		paymentTime = in.readString();
		totalPeriod = in.readString();
		exitBy = in.readString();
		paidValue = in.readString();
		total = in.readString();
		gatewayName = in.readString();
		extraInfo = in.readString();
	}

	public FiscalReceipt(JSONObject json) throws JSONException {
		JSONObject jsonSubObject;
		// An absent or null section becomes an empty JSONObject, so each read below sees isNull as
		// true and defaults to an empty string. A present value that is not an object still makes
		// getJSONObject throw.
		jsonSubObject = !json.isNull("estabelecimento") ? json.getJSONObject("estabelecimento") : new JSONObject();
		this.establishmentName = !jsonSubObject.isNull("nome") ? jsonSubObject.getString("nome") : "";
		this.address = !jsonSubObject.isNull("endereco") ? jsonSubObject.getString("endereco") : "";
		this.cnpj = !jsonSubObject.isNull("cnpj") ? jsonSubObject.getString("cnpj") : "";
		this.ccm = !jsonSubObject.isNull("ccm") ? jsonSubObject.getString("ccm") : "";
		this.ie = !jsonSubObject.isNull("ie") ? jsonSubObject.getString("ie") : "";
		// The same variable is reused for each section, so all fields of one section must be read
		// before it is reassigned.
		jsonSubObject = !json.isNull("transacoesCredito") ? json.getJSONObject("transacoesCredito") : new JSONObject();
		this.authCode = !jsonSubObject.isNull("codAutorizacao") ? jsonSubObject.getString("codAutorizacao") : "";
		this.tid = !jsonSubObject.isNull("tid") ? jsonSubObject.getString("tid") : "";
		jsonSubObject = !json.isNull("comprovantePagamento") ? json.getJSONObject("comprovantePagamento") : new JSONObject();
		this.barcode = !jsonSubObject.isNull("codBarras") ? jsonSubObject.getString("codBarras") : "";
		this.cardNumber = !jsonSubObject.isNull("numeroCartao") ? jsonSubObject.getString("numeroCartao") : "";
		this.series = !jsonSubObject.isNull("serie") ? jsonSubObject.getString("serie") : "";
		this.rpsNumber = !jsonSubObject.isNull("numeroRps") ? jsonSubObject.getString("numeroRps") : "";
		this.operator = !jsonSubObject.isNull("operador") ? jsonSubObject.getString("operador") : "";
		this.entryDate = !jsonSubObject.isNull("dataEntrada") ? jsonSubObject.getString("dataEntrada") : "";
		this.entryTime = !jsonSubObject.isNull("horaEntrada") ? jsonSubObject.getString("horaEntrada") : "";
		this.paymentDate = !jsonSubObject.isNull("dataPagamento") ? jsonSubObject.getString("dataPagamento") : "";
		this.paymentTime = !jsonSubObject.isNull("horaPagamento") ? jsonSubObject.getString("horaPagamento") : "";
		this.totalPeriod = !jsonSubObject.isNull("periodoTotal") ? jsonSubObject.getString("periodoTotal") : "";
		this.exitBy = !jsonSubObject.isNull("saidaAte") ? jsonSubObject.getString("saidaAte") : "";
		// getString converts numbers, so a JSON 12.5 becomes the text "12.5".
		this.paidValue = !jsonSubObject.isNull("valorPago") ? jsonSubObject.getString("valorPago") : "";
		this.total = !jsonSubObject.isNull("total") ? jsonSubObject.getString("total") : "";
		this.gatewayName = !jsonSubObject.isNull("nomeGateway") ? jsonSubObject.getString("nomeGateway") : "";
		this.processed = false;
	}
}
