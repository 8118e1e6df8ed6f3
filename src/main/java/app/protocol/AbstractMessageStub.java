/*
 * Fixes the MessageLite parser, builder, clone and merge methods as final overrides that each end
 * in throw null, which raises NullPointerException, so subclasses cannot replace them.
 */
package app.protocol;

public abstract class AbstractMessageStub implements MessageLite {
    @Override
    public final MessageParser getParserForType() {
        throw null;
    }

    @Override
    public final CameraSessionImpl newBuilderForType() {
        throw null;
    }

    @Override
    public final Object clone() {
        throw null;
    }

    @Override
    public final void mergeFrom(CodedInput input) {
        throw null;
    }

    @Override
    public final MessageLite build() {
        throw null;
    }

    @Override
    public final CameraSessionImpl buildPartial() {
        throw null;
    }
}
