// Stand-in for NotificationCompat.BigTextStyle: b is the big text.
package x;

public final class s_2 {
    public CharSequence b;
}
