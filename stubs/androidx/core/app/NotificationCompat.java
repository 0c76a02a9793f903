// Stand-in for androidx's NotificationCompat: the Builder fills its fields, build() makes the platform
// Notification; BigTextStyle and CallStyle become the platform styles.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public final class NotificationCompat {
    public static final class Builder {
        public final Context context;
        public final String channelId;
        public final Notification notification = new Notification();
        public CharSequence contentTitle;
        public CharSequence contentText;
        public PendingIntent contentIntent;
        public PendingIntent fullScreenIntent;
        public int priority;
        public boolean useChronometer;
        public String category;
        public int color;
        public int visibility;
        public long timeout;
        public boolean silent;
        public Object style;

        public Builder(Context context, String channelId) {
            this.context = context;
            this.channelId = channelId;
        }

        // Limits text to 5120 characters.
        public static CharSequence limitCharSequenceLength(CharSequence text) {
            return text != null && text.length() > 5120 ? text.subSequence(0, 5120) : text;
        }

        public void setFlag(int flag, boolean on) {
            notification.flags = on ? notification.flags | flag : notification.flags & ~flag;
        }

        public void setStyle(Object style) {
            this.style = style;
        }

        @SuppressWarnings("deprecation")
        public Notification build() {
            Notification n = notification;
            Notification.Builder b = new Notification.Builder(context, channelId)
                    .setSmallIcon(n.icon).setColor(color).setContentTitle(contentTitle).setContentText(contentText)
                    .setContentIntent(contentIntent).setCategory(category).setPriority(priority).setVisibility(visibility)
                    .setWhen(n.when).setUsesChronometer(useChronometer).setDefaults(n.defaults).setSilent(silent)
                    .setVibrate(n.vibrate);
            if (n.sound != null) b.setSound(n.sound, n.audioAttributes);
            if (fullScreenIntent != null) b.setFullScreenIntent(fullScreenIntent, (n.flags & Notification.FLAG_HIGH_PRIORITY) != 0);
            if (timeout > 0) b.setTimeoutAfter(timeout);
            // Only BigTextStyle and CallStyle become platform styles here; any other object given
            // to setStyle is dropped without error, unlike androidx, whose setStyle only accepts
            // its own Style types and renders each of them.
            if (style instanceof BigTextStyle) b.setStyle(new Notification.BigTextStyle().bigText(((BigTextStyle) style).bigText));
            if (style instanceof CallStyle) {
                CallStyle cs = (CallStyle) style;
                android.app.Person p = new android.app.Person.Builder().setName(cs.person.name).setIcon(cs.person.icon)
                        .setUri(cs.person.uri).setKey(cs.person.key).setBot(cs.person.bot).setImportant(cs.person.important).build();
                b.setStyle(cs.callType == CallStyle.CALL_TYPE_INCOMING ? Notification.CallStyle.forIncomingCall(p, cs.declineIntent, cs.answerIntent)
                        : cs.callType == CallStyle.CALL_TYPE_ONGOING ? Notification.CallStyle.forOngoingCall(p, cs.hangUpIntent)
                        : Notification.CallStyle.forScreeningCall(p, cs.hangUpIntent, cs.answerIntent));
            }
            Notification built = b.build();
            built.flags |= n.flags;
            return built;
        }
    }

    public static final class BigTextStyle {
        public CharSequence bigText;
    }

    public static final class CallStyle {
        public static final int CALL_TYPE_INCOMING = 1;
        public static final int CALL_TYPE_ONGOING = 2;
        public static final int CALL_TYPE_SCREENING = 3;
        public final int callType;
        public final Person person;
        public final PendingIntent hangUpIntent;
        public final PendingIntent declineIntent;
        public final PendingIntent answerIntent;

        public CallStyle(int callType, Person person, PendingIntent hangUpIntent, PendingIntent declineIntent, PendingIntent answerIntent) {
            this.callType = callType;
            this.person = person;
            this.hangUpIntent = hangUpIntent;
            this.declineIntent = declineIntent;
            this.answerIntent = answerIntent;
        }
    }
}
