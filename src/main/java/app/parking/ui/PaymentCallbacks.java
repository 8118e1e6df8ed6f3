/*
 * Interface of five no-argument void callbacks plus a getToken accessor that returns a String.
 */
package app.parking.ui;

public interface PaymentCallbacks {
    void cardSaved();

    void reportPayment();

    void transactionFailure();

    void onTicketQueryError();

    void aoExibirRecibo();

    String getToken();
}
