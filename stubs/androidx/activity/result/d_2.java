// Stand-in for outlined helpers: string concat, tagged descriptor, a discarded value.
package androidx.activity.result;

import androidx.fragment.app.k_2;

import descriptors.DescriptorBuilder;
import encoding.FieldDescriptor;

public class d_2 {
    public static String g(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    public static FieldDescriptor h(k_2 tag, DescriptorBuilder builder) {
        return builder.withProperty(tag).build();
    }

    public static void j(Object o) {
    }
}
