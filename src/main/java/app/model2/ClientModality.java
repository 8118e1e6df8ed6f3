package app.model2;

/**
 * The loyalty modality the client has unlocked ("modalidade_cliente"): its code and an optional
 * notice.
 */
public final class ClientModality {

	public String modality;
	public String message;

	public ClientModality() {
	}

	public ClientModality(String modality, String message) {
		this.modality = modality;
		this.message = message;
	}
}
