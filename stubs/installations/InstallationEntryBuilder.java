// Stand-in for Firebase installations' PersistedInstallationEntry builder.
package installations;

public class InstallationEntryBuilder {
    public String installationId;
    public RegistrationStatus registrationStatus;
    public String authToken;
    public String refreshToken;
    public Long expiresInSecs;
    public Long tokenCreationEpochInSecs;
    public String fisError;

    public InstallationEntryBuilder setRegistrationStatus(RegistrationStatus status) {
        if (status == null) throw new NullPointerException("Null registrationStatus");
        registrationStatus = status;
        return this;
    }

    public InstallationEntry build() {
        String missing = (registrationStatus == null ? " registrationStatus" : "") + (expiresInSecs == null ? " expiresInSecs" : "")
                + (tokenCreationEpochInSecs == null ? " tokenCreationEpochInSecs" : "");
        if (!missing.isEmpty()) throw new IllegalStateException("Missing required properties:" + missing);
        return new InstallationEntry(installationId, registrationStatus, authToken, refreshToken, expiresInSecs, tokenCreationEpochInSecs, fisError);
    }
}
