package h5;

class k_2 extends j_2 {

    /**
     * Parses the string as a signed [Long] number and returns the result
     * or `null` if the string is not a valid representation of a number.
     */
	public static Long a(String s) {
		return b(s, 10);
	}

    /**
     * Parses the string as a signed [Long] number in the specified [radix]
     * and returns the result or `null` if the string is not a valid representation of a number.
     *
     * @param radix radix to use for string parsing.
     */
    public static final Long b(String s, int radix) {
        int index;
        long result;

		a_2.a(radix);

        int length = s.length();
        if (length == 0) return null;

        int firstIndex = 0;
        boolean inverse = false;
        // Digits are accumulated as a negative value so that Long.MIN_VALUE, which has no positive
        // counterpart, can be reached. Without a minus sign the bound is -Long.MAX_VALUE.
        long LIMIT = -9_223_372_036_854_775_807l;
        char firstChar = s.charAt(0);
        if (b5.g_2.f(firstChar, '0') < 0) {
            // A sign on its own is not a number.
            if (length == 1) return null;
            firstIndex = 1;

            if (firstChar == '-') {
                inverse = true;
                LIMIT = -9_223_372_036_854_775_808l;
            } else if (firstChar == '+') {
                inverse = false;
                LIMIT = -9_223_372_036_854_775_807l;
            } else
                return null;
        }

        // Bound that holds for the largest radix (36); narrowed to LIMIT / radix once it is crossed
        long limitForMaxRadix = -256_204_778_801_521_550l;
        long limitBeforeMul = limitForMaxRadix;

        for (index = firstIndex, result = 0; index < length; index++) {
            int digit = a_2.b(s.charAt(index), radix);
            if (digit < 0) return null;
            if (result < limitBeforeMul) {
                if (limitBeforeMul == limitForMaxRadix) {
                    limitBeforeMul = LIMIT / radix;
                    if (result < limitBeforeMul) return null;
                }
                else return null;
            }

            result *= radix;
            // Compares result - digit with LIMIT before subtracting, so the subtraction itself
            // cannot overflow.
            if (result < LIMIT + digit) return null;
            result -= digit;
        }

        // result holds the negated value: "12" ends as -12 and is returned as 12, while "-12" is
        // returned as -12.
        return inverse ? result : -result;
    }
}
