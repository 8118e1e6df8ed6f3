package br.com.ralratro.mobitsplaza.exceptions;

/**
 * Thrown when a stored entity cannot be looked up in the local database.
 */
public class ErroAoBuscarEntidadeException extends Exception {

	public ErroAoBuscarEntidadeException() {
		super();
	}

	public ErroAoBuscarEntidadeException(Throwable cause) {
		super(cause);
	}
}
