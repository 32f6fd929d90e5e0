/*
 * Roles with a parser from authority strings and an organizer test.
 */
package app.shipping;

public enum UserRole {
    USER, SUPER_USER, HEAD, ORGANIZER, HEAD_AND_ORG, USER_TRUNCATED;

    /**
     * Drops the first five characters and matches the rest exactly; unknown names throw
     * IllegalArgumentException.
     */
    public static UserRole fromAuthority(String authority) {
        return UserRole.valueOf(authority.substring(5));
    }

    public static boolean isOrganizer(UserRole role) {
        return role == UserRole.ORGANIZER || role == UserRole.HEAD_AND_ORG;
    }

}
