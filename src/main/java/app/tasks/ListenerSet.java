/*
 * Insertion-ordered listener set; both constructor modes create the same empty LinkedHashSet, and
 * removal is synchronized on the instance.
 */
package app.tasks;

import java.util.LinkedHashSet;

import lf.c0_2;

public final class ListenerSet {
	public final LinkedHashSet listeners;


	public ListenerSet(int mode) {
		switch (mode) {
			case 1:
				listeners = new LinkedHashSet();
				break;
			default:
				listeners = new LinkedHashSet();
				break;
		}
	}

	public final synchronized void removeListener(final c0_2 item) {
		listeners.remove(item);
	}
}
