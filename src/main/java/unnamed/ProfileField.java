package unnamed;

/**
 * One field of a profile in the profile reply of the user operations service.
 */
public final class ProfileField {
}
