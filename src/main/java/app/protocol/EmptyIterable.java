package app.protocol;

import java.util.Iterator;

import format.DateFormatter;

public final class EmptyIterable implements Iterable {
    @Override // java.lang.Iterable
    public final Iterator iterator() {
        return DateFormatter.EMPTY_ITERATOR;
    }
}
