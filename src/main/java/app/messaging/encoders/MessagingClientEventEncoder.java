/*
 * Encodes a messaging event by adding its data field to a value encoder context under one
 * descriptor named messagingClientEvent, which carries a protobuf tag of 1. The shared INSTANCE
 * and the descriptor are built once when the class loads.
 */
package app.messaging.encoders;

import descriptors.DescriptorBuilder;
import encoding.AtProtobuf;
import encoding.Encoder;
import encoding.FieldDescriptor;
import encoding.ValueEncoderContext;
import events.MessagingEvent;

import java.io.IOException;

public final class MessagingClientEventEncoder implements Encoder {

    public static final MessagingClientEventEncoder INSTANCE = new MessagingClientEventEncoder();
    public static final FieldDescriptor MESSAGING_CLIENT_EVENT;

    static {
        DescriptorBuilder builder = FieldDescriptor.builder("messagingClientEvent");
        AtProtobuf fieldTag = AtProtobuf.builder();
        fieldTag.tag = 1;
        MESSAGING_CLIENT_EVENT = builder.withProperty(fieldTag).build();
    }

    /**
     * Throws ClassCastException unless value is a MessagingEvent and context is a
     * ValueEncoderContext.
     */
    @Override
    public final void encode(Object value, Object context) throws IOException {
        ((ValueEncoderContext) context).add(MESSAGING_CLIENT_EVENT, ((MessagingEvent) value).data);
    }
}
