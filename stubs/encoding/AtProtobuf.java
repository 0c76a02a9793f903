// Stand-in for Firebase's protobuf field tag (AtProtobuf): the field's tag number.
package encoding;

public class AtProtobuf {
    public int tag;

    public static AtProtobuf builder() {
        return new AtProtobuf();
    }
}
