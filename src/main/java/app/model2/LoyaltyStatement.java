package app.model2;

/**
 * One line of the client's loyalty statement ("extrato_fidelidade"), filled by
 * Customer.getLoyaltyStatements. The dates are display text; points and total stay null when
 * absent.
 */
public final class LoyaltyStatement {

	public String date;
	public String description;
	public String expirationDate;
	public Double points;
	public Double total;

	public LoyaltyStatement() {
	}
}
