// Stand-in for decoro's MaskImpl: no registry serves the library here.
package maskimpl;

/**
 * Stand-in for decoro's MaskImpl: lays digits into a terminated pattern from maskslots.Slots, where
 * '_' takes one digit; digits beyond the pattern are dropped (the library is served by no registry
 * here).
 */
public final class Mask {

    private static final char SLOT = '_';

    private final String pattern;
    private final String prefix;
    private final String prefixDigits;
    private final int slots;

    private Mask(String pattern) {
        this.pattern = pattern;
        int firstSlot = pattern.indexOf(SLOT);
        prefix = firstSlot < 0 ? pattern : pattern.substring(0, firstSlot);
        prefixDigits = digitsOf(prefix);
        int count = 0;
        for (int i = 0; i < pattern.length(); i++) {
            if (pattern.charAt(i) == SLOT) {
                count++;
            }
        }
        slots = count;
    }

    public static Mask create(String pattern) {
        return new Mask(pattern);
    }

    /**
     * Formats the text. Text that starts like the mask (e.g. "+7") is taken as already masked: its
     * prefix digits are skipped and extra digits at the end are dropped. Other text, e.g. a pasted
     * "89161234567", keeps its last digits. No digits give "". Literals after the last digit are
     * left off, so deleting works.
     */
    public String apply(CharSequence text) {
        String trimmed = text.toString().trim();
        String digits = digitsOf(trimmed);
        String head = prefix.substring(0, prefix.indexOf(prefixDigits) + prefixDigits.length());
        boolean masked = !prefixDigits.isEmpty() && trimmed.startsWith(head);
        if (masked) {
            digits = digits.substring(prefixDigits.length());
        } else if (digits.length() > slots) {
            digits = digits.substring(digits.length() - slots);
        }
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length() && next < digits.length(); i++) {
            char c = pattern.charAt(i);
            out.append(c == SLOT ? digits.charAt(next++) : c);
        }
        return out.toString();
    }

    private static String digitsOf(CharSequence text) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            if (Character.isDigit(text.charAt(i))) {
                digits.append(text.charAt(i));
            }
        }
        return digits.toString();
    }
}
