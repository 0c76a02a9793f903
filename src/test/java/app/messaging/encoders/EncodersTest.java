/*
 * Checks two encoders against a recording context, where each encode call must hand over its field
 * descriptor and value in call order.
 */
package app.messaging.encoders;

import static org.junit.Assert.*;

import encoding.AtProtobuf;
import encoding.FieldDescriptor;
import encoding.ValueEncoderContext;
import events.MessagingEvent;

import java.util.ArrayList;

import org.junit.Test;

public class EncodersTest {
    @Test
    public void encodersAddTheValueUnderTheirDescriptor() throws Exception {
        ArrayList<FieldDescriptor> fields = new ArrayList<>();
        ArrayList<Object> values = new ArrayList<>();
        // The lambda records every descriptor and value pair, so index 0 belongs to the first
        // encode call and index 1 to the second.
        ValueEncoderContext context = (field, value) -> {
            fields.add(field);
            values.add(value);
        };
        MessagingEvent event = new MessagingEvent();
        event.data = "payload";

        MessagingClientEventEncoder.INSTANCE.encode(event, context);
        MessagingClientEventExtensionEncoder.INSTANCE.encode(event, context);
        assertEquals("messagingClientEvent", fields.get(0).name);
        // The first descriptor must carry an AtProtobuf property whose tag is 1.
        assertEquals(1, ((AtProtobuf) fields.get(0).properties.get(AtProtobuf.class)).tag);
        assertEquals("payload", values.get(0));
        assertEquals("messagingClientEventExtension", fields.get(1).name);
        // The extension encoder passes the event object itself rather than its data, so identity
        // is checked.
        assertSame(event, values.get(1));
    }
}
