package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A NEPOS parking ticket as returned by the mall API ("nepos"). number is the ticket (card)
 * number, tariff the amount due as text, acceptedBrands the indexes of the accepted card brands
 * and encryptedCard the client's stored card, "" when there is none. captureType is set by the
 * request.
 */
public final class ParkingTicket3 implements Parcelable {

	public String number;
	public String name;
	public String parkingCardId;
	public String entryDate;
	public String entryTime;
	public String tariff;
	public String encryptedCard;
	public int[] acceptedBrands;
	public int captureType;

	/**
	 * Strings become "" when missing or null; acceptedBrands is empty without "bandeirasAceitas".
	 */
	public ParkingTicket3(JSONObject json) throws JSONException {
		this.number = !json.isNull("numeroCartao") ? json.getString("numeroCartao") : "";
		this.name = !json.isNull("nome") ? json.getString("nome") : "";
		this.parkingCardId = !json.isNull("idCardEstacionamento") ? json.getString("idCardEstacionamento") : "";
		this.entryDate = !json.isNull("dataEntrada") ? json.getString("dataEntrada") : "";
		this.entryTime = !json.isNull("horaEntrada") ? json.getString("horaEntrada") : "";
		this.tariff = !json.isNull("tarifa") ? json.getString("tarifa") : "";
		this.encryptedCard = !json.isNull("cartaoCriptografado") ? json.getString("cartaoCriptografado") : "";
		if (!json.isNull("bandeirasAceitas")) {
			JSONArray brands = json.getJSONArray("bandeirasAceitas");
			this.acceptedBrands = new int[brands.length()];
			for (int i = 0; i < brands.length(); i++)
				this.acceptedBrands[i] = brands.getInt(i);
		} else {
			this.acceptedBrands = new int[0];
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must match ParkingTicket3(Parcel).
		dest.writeString(number);
		dest.writeString(name);
		dest.writeString(parkingCardId);
		dest.writeString(entryDate);
		dest.writeString(entryTime);
		dest.writeString(tariff);
		dest.writeString(encryptedCard);
		dest.writeIntArray(acceptedBrands);
		dest.writeInt(captureType);
	}

	public static final Creator<ParkingTicket3> CREATOR = new Creator<ParkingTicket3>() {
		@Override
		public ParkingTicket3 createFromParcel(Parcel in) {
			return new ParkingTicket3(in);
		}

		@Override
		public ParkingTicket3[] newArray(int size) {
			return new ParkingTicket3[size];
		}
	};

	public ParkingTicket3(Parcel in) {
		number = in.readString();
		name = in.readString();
		parkingCardId = in.readString();
		entryDate = in.readString();
		entryTime = in.readString();
		tariff = in.readString();
		encryptedCard = in.readString();
		acceptedBrands = in.createIntArray();
		captureType = in.readInt();
	}
}
