/*
 * Describes one enum-typed extension entry by its number and JavaType: instances sort by number,
 * report the type's enum descriptor as their containing type, and merge by delegating to the
 * builder's mergeFrom.
 */
package app.protocol;

public final class EnumLiteEntry implements EnumLiteType {
    public final JavaType enumType;
    public final int number;

    public EnumLiteEntry(int i, JavaType javaType) {
        this.number = i;
        this.enumType = javaType;
    }

    @Override // java.lang.Comparable
    public final int compareTo(Object obj) {
        // Sorts ascending by number: entries numbered 3 and 5 give 3 - 5 = -2.
        return this.number - ((EnumLiteEntry) obj).number;
    }

    @Override
    public final int getNumber() {
        return this.number;
    }

    @Override
    public final EnumDescriptor getContainingType() {
        return this.enumType.enumDescriptor;
    }

    @Override
    public final MessageLite newBuilder() {
        // Always throws, so these entries cannot produce a builder.
        throw new UnsupportedOperationException();
    }

    @Override
    public final JavaType getEnumType() {
        return this.enumType;
    }

    @Override
    public final CameraSessionImpl mergeInto(CameraSessionImpl cameraSessionImpl, MessageLiteType messageLiteType) {
        // The casts throw ClassCastException unless the arguments are an AbstractMessage and a
        // BaseBuilder, and the same builder is returned.
        AbstractMessage abstractMessage = (AbstractMessage) messageLiteType;
        BaseBuilder baseBuilder = (BaseBuilder) cameraSessionImpl;
        baseBuilder.mergeFrom(abstractMessage);
        return cameraSessionImpl;
    }

    @Override
    public final void checkRepeated() {
    }

    @Override
    public final void checkPacked() {
    }
}
