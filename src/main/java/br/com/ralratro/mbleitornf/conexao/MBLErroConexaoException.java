/*
 * Checked exception that carries a numeric error code and a text, built either from a context with
 * a caller-given code and a generic unexpected-error string, or from a plain message with code
 * -400.
 */
package br.com.ralratro.mbleitornf.conexao;

import android.content.Context;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

public class MBLErroConexaoException extends Exception {
    public int errorCode;

    public String message;

    /**
     * The text lives only in the public message field, because both constructors leave Exception's
     * own message unset and getMessage() returns null.
     */
    public MBLErroConexaoException(Context context, int i) {
        errorCode = i;
        message = context.getResources().getString(R.string.mbl_erro_conexao_inesperado);
    }

    public MBLErroConexaoException(String str) {
        errorCode = -400;
        message = str;
    }
}
