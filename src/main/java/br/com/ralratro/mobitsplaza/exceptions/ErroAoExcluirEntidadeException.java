package br.com.ralratro.mobitsplaza.exceptions;

/**
 * Thrown when a stored entity cannot be deleted from the local database.
 */
public class ErroAoExcluirEntidadeException extends Exception {

	public ErroAoExcluirEntidadeException() {
		super();
	}

	public ErroAoExcluirEntidadeException(Throwable cause) {
		super(cause);
	}
}
