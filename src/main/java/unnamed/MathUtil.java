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

   /**
    * Sine of an angle in microdegrees, times 100000000 (Bhaskara's approximation, within 0.2%).
    */
   public static int sin(int micro) {
      long x = micro % 360000000L;
      if (x < 0) x += 360000000L;
      int sign = 1;
      if (x >= 180000000L) {
         x -= 180000000L;
         sign = -1;
      }
      long p = x * (180000000L - x);
      return sign * (int) (4 * p / ((40500000000000000L - p) / 100000000L));
   }

   public static int cos(int micro) {
      return sin(micro + 90000000);
   }
}
