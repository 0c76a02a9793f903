// Stand-in for Firebase installations' PersistedInstallationEntry builder.
package j;

import installations.InstallationEntry;
import installations.c_2;

public class k4_2 {
    public String a;
    public c_2 b;
    public String c;
    public String d;
    public Long e;
    public Long f;
    public String g;

    public k4_2 h(c_2 status) {
        if (status == null) throw new NullPointerException("Null registrationStatus");
        b = status;
        return this;
    }

    public InstallationEntry f() {
        String missing = (b == null ? " registrationStatus" : "") + (e == null ? " expiresInSecs" : "") + (f == null ? " tokenCreationEpochInSecs" : "");
        if (!missing.isEmpty()) throw new IllegalStateException("Missing required properties:" + missing);
        return new InstallationEntry(a, b, c, d, e, f, g);
    }
}
