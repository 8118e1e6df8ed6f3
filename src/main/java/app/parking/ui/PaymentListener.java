package app.parking.ui;

/**
 * Analytics listener handed to the parking framework (MBFrameworkEstacionamento.setAnalyticsListener)
 * next to its Firebase listener. The app passes a Proxy (AnalyticsLogger) that only logs the calls:
 * exibiuTela with five values, the first being the screen, and realizouEvento with nine, the first
 * two being the event category and action. Only those names, counts and the leading strings are
 * known, so the remaining values are passed as sent.
 */
public interface PaymentListener {
    void exibiuTela(String tela, Object valor2, Object valor3, Object valor4, Object valor5);

    void realizouEvento(String categoria, String acao, Object valor3, Object valor4, Object valor5,
            Object valor6, Object valor7, Object valor8, Object valor9);
}
