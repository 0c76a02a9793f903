package installations;

import static org.junit.Assert.*;

import j.k4_2;

import org.junit.Test;

public class InstallationEntryTest {
    @Test
    public void copiesViaBuilderAreEqualAndEditsLeaveTheOriginal() {
        InstallationEntry entry = new InstallationEntry("id", c_2.REGISTERED, "auth", null, 3600L, 100L, null);
        InstallationEntry copy = entry.toBuilder().f();
        assertEquals(entry, copy);
        assertEquals(entry.hashCode(), copy.hashCode());

        k4_2 builder = entry.toBuilder();
        builder.c = "other";
        builder.h(c_2.REGISTER_ERROR);
        InstallationEntry changed = builder.f();
        assertNotEquals(entry, changed);
        assertNotEquals(entry.hashCode(), changed.hashCode());
        assertEquals("auth", entry.authToken);
        assertEquals("PersistedInstallationEntry{firebaseInstallationId=id, registrationStatus=REGISTERED, authToken=auth,"
                + " refreshToken=null, expiresInSecs=3600, tokenCreationEpochInSecs=100, fisError=null}", entry.toString());
    }
}
