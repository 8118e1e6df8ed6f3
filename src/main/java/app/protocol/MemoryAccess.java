/*
 * Exposes the platform libcore.io.Memory class and a constant ZERO that is set to 0 when the class
 * initializes.
 */
package app.protocol;

import libcore.io.Memory;

public final class MemoryAccess {
    public static final int ZERO;

    static {
        ZERO = 0;
        Class<Memory> memoryClass = Memory.class;
    }

    public static Class getMemoryClass() {
        return Memory.class;
    }
}
