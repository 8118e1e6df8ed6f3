package br.com.ralratro.mobitsplaza;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

public final class FailureListener implements OnFailureListener {

    // Falhas ao obter o link dinâmico são ignoradas
    @Override
    public final void onFailure(@NonNull Exception exception) {

    }
}
