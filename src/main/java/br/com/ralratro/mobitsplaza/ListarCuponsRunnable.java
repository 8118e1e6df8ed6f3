package br.com.ralratro.mobitsplaza;

/**
 * Defers a coupon refresh to whatever thread runs it. It keeps the callback, and through it the
 * activity, reachable until then.
 */
public final class ListarCuponsRunnable implements Runnable {

	public final ListarCuponsActivity.CuponsCallback listener;

	public ListarCuponsRunnable(final ListarCuponsActivity.CuponsCallback listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		// Runs on the activity that encloses the callback
		this.listener.this$0.carregarCupons();
	}
}
