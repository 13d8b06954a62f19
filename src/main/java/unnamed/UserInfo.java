package unnamed;

/**
 * A user record in the replies of the user operations service (list and profile).
 */
public final class UserInfo {
}
