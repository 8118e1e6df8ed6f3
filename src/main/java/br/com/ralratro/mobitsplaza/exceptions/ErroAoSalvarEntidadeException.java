package br.com.ralratro.mobitsplaza.exceptions;

/**
 * Thrown when an entity cannot be saved in the local database.
 */
public class ErroAoSalvarEntidadeException extends Exception {

	public ErroAoSalvarEntidadeException() {
		super();
	}

	public ErroAoSalvarEntidadeException(Throwable cause) {
		super(cause);
	}
}
