// Stand-in for NotificationCompat.Builder: fills w and the fields below, a() builds the platform Notification.
package x;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public final class u_2 {
    public final Context a;
    public final String channelId;
    public final Notification w = new Notification();
    // e title, f text, g content intent, h full-screen intent, k priority, m chronometer, p category,
    // r colour, s visibility, u timeout, x_3 silent.
    public CharSequence e;
    public CharSequence f;
    public PendingIntent g;
    public PendingIntent h;
    public int k;
    public boolean m;
    public String p;
    public int r;
    public int s;
    public long u;
    public boolean x_3;
    public Object style;

    public u_2(Context context, String channelId) {
        this.a = context;
        this.channelId = channelId;
    }

    // Limits text to 5120 characters.
    public static CharSequence b(CharSequence text) {
        return text != null && text.length() > 5120 ? text.subSequence(0, 5120) : text;
    }

    public void c(int flag, boolean on) {
        w.flags = on ? w.flags | flag : w.flags & ~flag;
    }

    public void e(Object style) {
        this.style = style;
    }

    @SuppressWarnings("deprecation")
    public Notification a() {
        Notification.Builder b = new Notification.Builder(a, channelId)
                .setSmallIcon(w.icon).setColor(r).setContentTitle(e).setContentText(f)
                .setContentIntent(g).setCategory(p).setPriority(k).setVisibility(s)
                .setWhen(w.when).setUsesChronometer(m).setDefaults(w.defaults).setSilent(x_3)
                .setVibrate(w.vibrate);
        if (w.sound != null) b.setSound(w.sound, w.audioAttributes);
        if (h != null) b.setFullScreenIntent(h, (w.flags & Notification.FLAG_HIGH_PRIORITY) != 0);
        if (u > 0) b.setTimeoutAfter(u);
        if (style instanceof s_2) b.setStyle(new Notification.BigTextStyle().bigText(((s_2) style).b));
        if (style instanceof a0_2) {
            a0_2 cs = (a0_2) style;
            android.app.Person p = new android.app.Person.Builder().setName(cs.person.a).setIcon(cs.person.b)
                    .setUri(cs.person.c).setKey(cs.person.d).setBot(cs.person.e).setImportant(cs.person.f).build();
            b.setStyle(cs.type == 1 ? Notification.CallStyle.forIncomingCall(p, cs.decline, cs.answer)
                    : cs.type == 2 ? Notification.CallStyle.forOngoingCall(p, cs.hangUp)
                    : Notification.CallStyle.forScreeningCall(p, cs.hangUp, cs.answer));
        }
        Notification n = b.build();
        n.flags |= w.flags;
        return n;
    }
}
