/*
 * Checks InstallationEntry's builder round trip: toBuilder().build() gives an equal copy with the
 * same hash. Editing a builder, through a field or through a setter, yields a different entry and
 * leaves the source entry as it was. It also fixes the exact toString text, including its
 * PersistedInstallationEntry prefix.
 */
package installations;

import static org.junit.Assert.*;

import org.junit.Test;

public class InstallationEntryTest {
    @Test
    public void copiesViaBuilderAreEqualAndEditsLeaveTheOriginal() {
        InstallationEntry entry = new InstallationEntry("id", RegistrationStatus.REGISTERED, "auth", null, 3600L, 100L, null);
        InstallationEntry copy = entry.toBuilder().build();
        assertEquals(entry, copy);
        assertEquals(entry.hashCode(), copy.hashCode());

        InstallationEntryBuilder builder = entry.toBuilder();
        builder.authToken = "other";
        builder.setRegistrationStatus(RegistrationStatus.REGISTER_ERROR);
        InstallationEntry changed = builder.build();
        assertNotEquals(entry, changed);
        assertNotEquals(entry.hashCode(), changed.hashCode());
        assertEquals("auth", entry.authToken);
        assertEquals("PersistedInstallationEntry{firebaseInstallationId=id, registrationStatus=REGISTERED, authToken=auth,"
                + " refreshToken=null, expiresInSecs=3600, tokenCreationEpochInSecs=100, fisError=null}", entry.toString());
    }
}
