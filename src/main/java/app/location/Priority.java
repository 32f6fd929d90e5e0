/*
 * Four location priorities, declared from LOWEST up to HIGH.
 */
package app.location;

public enum Priority {

    LOWEST,

    LOW,

    MEDIUM,

    HIGH
}
