/*
 * Callback contract for reporting screen views and named events with parameters.
 */
package br.com.ralratro.frameworkestacionamento;

import android.os.Bundle;

public interface MBFrameworkEstacionamentoFirebaseListener {
    void exibiuTela(String tela);
    void realizouEvento(String nomeEvento, Bundle params);
}
