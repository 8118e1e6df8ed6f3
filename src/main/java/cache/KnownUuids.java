/*
 * Holds a fixed service UUID and a read-only set of UUIDs. Both are built once, when the class is
 * initialized, so callers can test membership but cannot change the set.
 */
package cache;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class KnownUuids {
    public static final UUID serviceUuid = UUID.fromString("B9407F30-F5F8-466E-AFF9-25556B57FE6D");

    /**
     * Assigned exactly once, in the static block below, as a read-only view of the local set.
     */
    public static final Set<UUID> knownUuids;

    static {
        UUID.fromString("8492E75F-4FD6-469D-B132-043FE94921D8");

        // Capacity 16 matches the number of entries added below.
        final HashSet<UUID> initializer = new HashSet<>(16);

        initializer.add(UUID.fromString("701EB593-43BB-4158-AC1C-54D9A09133E0"));
        initializer.add(UUID.fromString("BD29BDE2-0F87-4A61-B951-725B78E64E41"));
        initializer.add(UUID.fromString("B3CE1172-59BE-4C8D-83C0-6856738AFC92"));
        initializer.add(UUID.fromString("DB960350-17FA-49C5-A9D2-CCD074CB5703"));
        initializer.add(UUID.fromString("7F8C3C55-B802-4553-B77B-8833288EE744"));
        initializer.add(UUID.fromString("E3D159EF-4C85-46A3-BD6F-9A8094781F05"));
        initializer.add(UUID.fromString("6AA2EE50-D6DC-4348-BA3E-C9BEB15B31E6"));
        initializer.add(UUID.fromString("D888D8FD-DB03-457B-842A-20A6D5E1EE37"));
        initializer.add(UUID.fromString("C2090197-F40D-42E9-96B7-814DC8C55E18"));
        initializer.add(UUID.fromString("EF8286AD-9969-404B-9909-9C2326AECC49"));
        initializer.add(UUID.fromString("52DDA4F4-913F-4F62-A1CA-F3868020C87A"));
        initializer.add(UUID.fromString("F8EF0630-F18F-4513-9A5D-FD5F3CE5142B"));
        initializer.add(UUID.fromString("6B77DE6F-9932-4F45-A800-77F80E3C523C"));
        initializer.add(UUID.fromString("B1A9D912-4846-4A6E-91F1-E78B4EDF941D"));
        initializer.add(UUID.fromString("4E5A3705-ABC0-46EF-BA23-7BA0539F77EE"));
        initializer.add(UUID.fromString("9DC38AD4-3CC8-4665-A775-70C7B6E6E97F"));

        // Wrapping the set makes add or remove calls through knownUuids throw
        // UnsupportedOperationException, and the local set is not reachable from outside.
        knownUuids = Collections.unmodifiableSet(initializer);
    }
}
