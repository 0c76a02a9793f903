// Stand-in for Firebase encoders' FieldDescriptor.Builder.
package descriptors;

import encoding.FieldDescriptor;

import java.util.HashMap;

public final class DescriptorBuilder {
    private final String name;
    private final HashMap<Class<?>, Object> properties = new HashMap<>();

    public DescriptorBuilder(String name) {
        this.name = name;
    }

    public DescriptorBuilder withProperty(Object property) {
        // Keyed by getClass(); Firebase keys by the annotation's annotationType().
        properties.put(property.getClass(), property);
        return this;
    }

    public FieldDescriptor build() {
        return new FieldDescriptor(name, new HashMap<>(properties));
    }
}
