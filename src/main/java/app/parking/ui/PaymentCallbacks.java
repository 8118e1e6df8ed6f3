package app.parking.ui;

/**
 * Hooks a payment screen calls on its host; the interface imposes no call order.
 */
public interface PaymentCallbacks {
    void open();

    void close();

    void reset();

    void refresh();

    void showProgress();

    String getToken();
}
