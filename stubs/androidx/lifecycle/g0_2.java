// Stand-in for ServiceCompat.startForeground on API 29+, with the types the manifest gives CallService.
package androidx.lifecycle;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

public final class g0_2 {
    public static void r(Service service, Notification notification) {
        service.startForeground(4201, notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE | ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL);
    }
}
