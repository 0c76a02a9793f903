// Stand-in for Firebase encoders' FieldDescriptor: a field name and its properties (e.g. the tag).
package encoding;

import descriptors.DescriptorBuilder;

import java.util.Map;

public final class FieldDescriptor {
    public final String name;
    public final Map<Class<?>, Object> properties;

    public FieldDescriptor(String name, Map<Class<?>, Object> properties) {
        this.name = name;
        this.properties = properties;
    }

    public static DescriptorBuilder builder(String name) {
        return new DescriptorBuilder(name);
    }

    public static FieldDescriptor named(String name) {
        return builder(name).build();
    }
}
