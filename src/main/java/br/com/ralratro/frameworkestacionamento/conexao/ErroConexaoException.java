/*
 * Exception for connection failures, holding a status code, an optional message and optional
 * server data. The Context constructor turns known negative codes into a localised message; the
 * other constructors take the message or data as given. getMessage, getMensagem and getMessageText
 * return the same text, never null, and getCode, getCodigo and getStatusCode return the same code.
 */
package br.com.ralratro.frameworkestacionamento.conexao;

import android.content.Context;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

public class ErroConexaoException extends Exception {
   public String message;
   public int code;
   /** What the server sent with the error, e.g. the Customer of a -428 (sharing revoked) answer. */
   public Object data;

   public ErroConexaoException(int code) {
      this.code = code;
   }

   /**
    * Always uses code -428; the message stays null, so the message getters return an empty string.
    */
   public ErroConexaoException(Object data) {
      this.code = -428;
      this.data = data;
   }

   public ErroConexaoException(Context context, int code) {
      this.code = code;

      int id;
      switch (code) {
         case -1002:
         case -1000:
            id = R.string.mb_sem_internet_lista;
            break;
         case -1001:
            id = R.string.mb_erro_conexao_parser;
            break;
         // -500 and any unlisted code share the generic unexpected-error text.
         case -500:
         default:
            id = R.string.mb_erro_conexao_inesperado;
            break;
         case -409:
            id = R.string.mb_erro_conexao_acessar_servico;
            break;
         case -404:
         case -400:
            id = R.string.mb_alerta_erro_autorizacao;
            break;
         case -401:
            id = R.string.mb_erro_sessao_expirada;
      }

      this.message = context.getResources().getString(id);
   }

   public ErroConexaoException(int code, String msg) {
      this.code = code;
      this.message = msg;
   }

   public final String getMessageText() {
      // A null message, as left by the code-only and data constructors, reads as an empty string.
      return this.message != null ? this.message : "";
   }

   @Override
   public String getMessage() {
      return getMessageText();
   }

   public String getMensagem() {
      return getMessageText();
   }

   public int getCode() {
      return this.code;
   }

   public int getCodigo() {
      return this.code;
   }

   public int getStatusCode() {
      return this.code;
   }
}
