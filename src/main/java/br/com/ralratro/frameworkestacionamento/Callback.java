package br.com.ralratro.frameworkestacionamento;

/**
 * Told how starting the parking framework went. The host passes it to every
 * MBFrameworkEstacionamento.iniciar* method, which refuses a null one; a problem with the
 * configuration (missing garage, gateway URL or password, blocked garage) is reported through
 * onError instead of opening the screens.
 */
public interface Callback {

    void onSuccess();

    void onError(Exception exception);
}
