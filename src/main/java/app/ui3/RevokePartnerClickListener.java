/*
 * On click, asks the user to confirm revoking a partner authorization; OK hands the revocation to
 * DeletePartnerListener.
 */
package app.ui3;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.ParceirosActivity;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

public final
class RevokePartnerClickListener implements View.OnClickListener {

    public final ParceirosActivity activity;

    public final String nome;
    public final String tipo;
    public final String codigo;

    public RevokePartnerClickListener(ParceirosActivity activity, String nome, String tipo, String codigo) {
        this.activity = activity;
        this.nome = nome;
        this.tipo = tipo;
        this.codigo = codigo;
    }

    @Override
    public final void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String mensagem = activity.getString(R.string.parceiro_alerta_revogacao, nome);
        builder.setMessage(mensagem);
        // The listener receives tipo as its name argument, so the lowercased tipo, not nome,
        // reaches analytics and the request.
        builder.setPositiveButton(R.string.ok, new DeletePartnerListener(activity, tipo, codigo));
        // A null listener lets cancel simply close the dialog.
        builder.setNegativeButton(R.string.cancelar, null);
        builder.create().show();
    }
}
