package br.com.ralratro.mobitsplaza.exceptions;

/**
 * Thrown when the menu is built before the user has chosen the current area.
 */
public class AreaAtualNaoEscolhidaException extends Exception {

	public AreaAtualNaoEscolhidaException() {
		super();
	}

	public AreaAtualNaoEscolhidaException(Throwable cause) {
		super(cause);
	}
}
