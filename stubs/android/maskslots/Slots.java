// Stand-in for decoro's PredefinedSlots: no registry serves the library here.
package maskslots;

/**
 * Stand-in for decoro's PredefinedSlots: ready-made mask patterns, where '_' takes one digit and
 * every other character is written as is (the library is served by no registry here).
 */
public final class Slots {

    /** Russian mobile number, e.g. "+7 (916) 123-45-67". */
    public static final String PHONE_NUMBER = "+7 (___) ___-__-__";

    private Slots() {
    }
}
