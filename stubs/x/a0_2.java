// Stand-in for NotificationCompat.CallStyle: type 1 incoming, 2 ongoing, 3 screening.
package x;

import android.app.PendingIntent;

public final class a0_2 {
    public final int type;
    public final s0_2 person;
    public final PendingIntent hangUp;
    public final PendingIntent decline;
    public final PendingIntent answer;

    public a0_2(int type, s0_2 person, PendingIntent hangUp, PendingIntent decline, PendingIntent answer) {
        this.type = type;
        this.person = person;
        this.hangUp = hangUp;
        this.decline = decline;
        this.answer = answer;
    }
}
