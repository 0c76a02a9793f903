package app.messaging.encoders;

import encoding.Encoder;
import encoding.FieldDescriptor;
import encoding.ValueEncoderContext;

/**
 * Loading this class registers the messagingClientEventExtension descriptor name.
 */
public final class MessagingClientEventExtensionEncoder implements Encoder {

    public static final MessagingClientEventExtensionEncoder INSTANCE = new MessagingClientEventExtensionEncoder();

    static {
        FieldDescriptor.named("messagingClientEventExtension");
    }

    @Override
    public final void encode(Object value, Object context) {
        androidx.activity.result.d_2.j(value);
        ValueEncoderContext encoderContext = (ValueEncoderContext) context;
        throw null;
    }
}
