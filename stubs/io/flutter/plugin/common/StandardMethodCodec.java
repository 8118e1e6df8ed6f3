// Stand-in for the Flutter embedding's StandardMethodCodec (not served here): the codec
// MethodChannel uses. A call travels as the list [method, arguments]; a success reply as
// [true, result]; an error reply as [false, code, message, details]. The values inside are
// encoded by StandardMessageCodec.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public final class StandardMethodCodec implements MethodCodec {

    public static final StandardMethodCodec INSTANCE = new StandardMethodCodec();

    private final StandardMessageCodec messageCodec = StandardMessageCodec.INSTANCE;

    @Override
    public ByteBuffer encodeMethodCall(MethodCall methodCall) {
        return messageCodec.encodeMessage(Arrays.asList(methodCall.method, methodCall.arguments));
    }

    @Override
    public MethodCall decodeMethodCall(ByteBuffer methodCall) {
        Object decoded = messageCodec.decodeMessage(methodCall);
        if (decoded instanceof List && ((List<?>) decoded).size() == 2 && ((List<?>) decoded).get(0) instanceof String) {
            List<?> parts = (List<?>) decoded;
            return new MethodCall((String) parts.get(0), parts.get(1));
        }
        throw new IllegalArgumentException("Method call corrupted");
    }

    @Override
    public ByteBuffer encodeSuccessEnvelope(Object result) {
        return messageCodec.encodeMessage(Arrays.asList(Boolean.TRUE, result));
    }

    @Override
    public ByteBuffer encodeErrorEnvelope(String errorCode, String errorMessage, Object errorDetails) {
        return messageCodec.encodeMessage(Arrays.asList(Boolean.FALSE, errorCode, errorMessage, errorDetails));
    }
}
