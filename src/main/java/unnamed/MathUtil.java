package unnamed;

/**
 * Integer arithmetic for the phone, which has no floating point to spare.
 */
public final class MathUtil {
   public static int pow(final int base, final int exponent) {
      int result = 1;
      for (int i = 0; i < exponent; i++) {
         result *= base;
      }
      return result;
   }
}
