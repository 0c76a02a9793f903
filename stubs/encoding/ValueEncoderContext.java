// Stand-in for Firebase encoders' ObjectEncoderContext.
package encoding;

public interface ValueEncoderContext {
    void add(FieldDescriptor descriptor, Object value);
}
