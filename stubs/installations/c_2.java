// Stand-in for Firebase installations' RegistrationStatus.
package installations;

public enum c_2 {
    ATTEMPT_MIGRATION, NOT_GENERATED, UNREGISTERED, REGISTERED, REGISTER_ERROR
}
