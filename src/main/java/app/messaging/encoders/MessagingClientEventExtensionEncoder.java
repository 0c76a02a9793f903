/*
 * Adds the value, as it is, to a value encoder context as one field whose descriptor has only a
 * name and, unlike MessagingClientEventEncoder's, no tag property.
 */
package app.messaging.encoders;

import encoding.Encoder;
import encoding.FieldDescriptor;
import encoding.ValueEncoderContext;

/**
 * Encodes the value as one field under the messagingClientEventExtension descriptor.
 */
public final class MessagingClientEventExtensionEncoder implements Encoder {

    public static final MessagingClientEventExtensionEncoder INSTANCE = new MessagingClientEventExtensionEncoder();
    public static final FieldDescriptor MESSAGING_CLIENT_EVENT_EXTENSION;

    static {
        MESSAGING_CLIENT_EVENT_EXTENSION = FieldDescriptor.named("messagingClientEventExtension");
    }

    /**
     * The value is never cast, so any object passes through; only the context must be a
     * ValueEncoderContext.
     */
    @Override
    public final void encode(Object value, Object context) {
        ValueEncoderContext encoderContext = (ValueEncoderContext) context;
        encoderContext.add(MESSAGING_CLIENT_EVENT_EXTENSION, value);
    }
}
