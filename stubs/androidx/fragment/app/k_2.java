// Stand-in for Firebase's protobuf field tag (AtProtobuf): a = the tag.
package androidx.fragment.app;

public class k_2 {
    public int a;

    public static k_2 b() {
        return new k_2();
    }
}
