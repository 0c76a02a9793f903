/*
 * Holds one installation record as an immutable value: installation id, registration status, auth
 * and refresh tokens, token lifetime and creation time in seconds, and an error string. To change
 * a record, toBuilder copies every field into an InstallationEntryBuilder, which is modified and
 * built into a new entry. equals and hashCode cover all seven fields, so two entries are equal
 * exactly when every field matches.
 */
package installations;

public final class InstallationEntry {
    public static final int defaultFlags = 0;
    public final String authToken;
    public final String fisError;
    public final long expiresInSecs;
    public final String installationId;
    public final RegistrationStatus registrationStatus;
    public final String refreshToken;
    public final long tokenCreationEpochInSecs;

    /**
     * Nothing is checked here and the string fields may be null. registrationStatus must be
     * non-null, because equals and hashCode call its methods directly.
     */
    public InstallationEntry(String installationId, RegistrationStatus registrationStatus, String authToken, String refreshToken, long expiresInSecs, long tokenCreationEpochInSecs, String fisError) {
        this.installationId = installationId;
        this.registrationStatus = registrationStatus;
        this.authToken = authToken;
        this.refreshToken = refreshToken;
        this.expiresInSecs = expiresInSecs;
        this.tokenCreationEpochInSecs = tokenCreationEpochInSecs;
        this.fisError = fisError;
    }

    static {
        InstallationEntryBuilder builder = new InstallationEntryBuilder();
        builder.tokenCreationEpochInSecs = 0L;
        builder.setRegistrationStatus(RegistrationStatus.ATTEMPT_MIGRATION);
        builder.expiresInSecs = 0L;
        builder.build();
    }

    /**
     * All seven fields are copied, so building from an untouched builder yields an entry equal to
     * this one.
     */
    public final InstallationEntryBuilder toBuilder() {
        InstallationEntryBuilder builder = new InstallationEntryBuilder();
        builder.installationId = this.installationId;
        builder.registrationStatus = this.registrationStatus;
        builder.authToken = this.authToken;
        builder.refreshToken = this.refreshToken;
        builder.expiresInSecs = this.expiresInSecs;
        builder.tokenCreationEpochInSecs = this.tokenCreationEpochInSecs;
        builder.fisError = this.fisError;
        return builder;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof InstallationEntry)) {
            return false;
        }
        InstallationEntry other = (InstallationEntry) obj;
        String id = this.installationId;
        String otherId = other.installationId;
        // Strings compare null-safely: two nulls are equal, while null and non-null are not.
        // Fields are checked in order, and the first mismatch ends in false.
        if (id != null ? id.equals(otherId) : otherId == null) {
            if (this.registrationStatus.equals(other.registrationStatus)) {
                String token = this.authToken;
                String otherToken = other.authToken;
                if (token != null ? token.equals(otherToken) : otherToken == null) {
                    String refresh = this.refreshToken;
                    String otherRefresh = other.refreshToken;
                    if (refresh != null ? refresh.equals(otherRefresh) : otherRefresh == null) {
                        if (this.expiresInSecs == other.expiresInSecs && this.tokenCreationEpochInSecs == other.tokenCreationEpochInSecs) {
                            String error = this.fisError;
                            String otherError = other.fisError;
                            if (error != null ? error.equals(otherError) : otherError == null) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        String id = this.installationId;
        // Each field's hash is XORed into the running value, which is then multiplied by 1000003;
        // a null string contributes 0. The first step also XORs 1000003 into the id's hash.
        int hash1 = ((((id == null ? 0 : id.hashCode()) ^ 1000003) * 1000003) ^ this.registrationStatus.hashCode()) * 1000003;
        String token = this.authToken;
        int hash2 = (hash1 ^ (token == null ? 0 : token.hashCode())) * 1000003;
        String refresh = this.refreshToken;
        int hash3 = (hash2 ^ (refresh == null ? 0 : refresh.hashCode())) * 1000003;
        long expires = this.expiresInSecs;
        long created = this.tokenCreationEpochInSecs;
        // Each long is folded to 32 bits by XORing its high and low halves. For expiresInSecs 3600
        // the high half is 0, so it contributes 3600.
        int hash4 = (((hash3 ^ ((int) (expires ^ (expires >>> 32)))) * 1000003) ^ ((int) (created ^ (created >>> 32)))) * 1000003;
        String error = this.fisError;
        // The error hash is XORed in last, with no final multiply.
        return (error != null ? error.hashCode() : 0) ^ hash4;
    }

    @Override
    public final String toString() {
        // The text lists every field, tokens included, under the label PersistedInstallationEntry.
        StringBuilder sb = new StringBuilder("PersistedInstallationEntry{firebaseInstallationId=");
        sb.append(this.installationId);
        sb.append(", registrationStatus=");
        sb.append(this.registrationStatus);
        sb.append(", authToken=");
        sb.append(this.authToken);
        sb.append(", refreshToken=");
        sb.append(this.refreshToken);
        sb.append(", expiresInSecs=");
        sb.append(this.expiresInSecs);
        sb.append(", tokenCreationEpochInSecs=");
        sb.append(this.tokenCreationEpochInSecs);
        sb.append(", fisError=");
        return sb.append(this.fisError).append("}").toString();
    }
}
