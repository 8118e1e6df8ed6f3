package br.com.ralratro.mobitsplaza.exceptions;

/**
 * Thrown when the stored entities cannot be listed from the local database.
 */
public class ErroAoListarEntidadesException extends Exception {

	public ErroAoListarEntidadesException() {
		super();
	}

	public ErroAoListarEntidadesException(Throwable cause) {
		super(cause);
	}
}
