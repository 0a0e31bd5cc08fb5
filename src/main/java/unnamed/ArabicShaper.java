package unnamed;

/**
 * Arabic contextual shaping: each letter of U+0621..U+064A takes its isolated, final, initial or
 * medial presentation form (U+FE80 on), and lam followed by an alef becomes one ligature.
 */
public final class ArabicShaper {
   // Per letter from U+0621: its first presentation form, and 1, 2 or 4 forms (0: none)
   private static final char[] FIRST = {
      0xFE80, 0xFE81, 0xFE83, 0xFE85, 0xFE87, 0xFE89, 0xFE8D, 0xFE8F, 0xFE93, 0xFE95, 0xFE99,
      0xFE9D, 0xFEA1, 0xFEA5, 0xFEA9, 0xFEAB, 0xFEAD, 0xFEAF, 0xFEB1, 0xFEB5, 0xFEB9, 0xFEBD,
      0xFEC1, 0xFEC5, 0xFEC9, 0xFECD, 0, 0, 0, 0, 0, 0, 0xFED1, 0xFED5, 0xFED9, 0xFEDD,
      0xFEE1, 0xFEE5, 0xFEE9, 0xFEED, 0xFEEF, 0xFEF1};
   private static final byte[] FORMS = {
      1, 2, 2, 2, 2, 4, 2, 4, 2, 4, 4, 4, 4, 4, 2, 2, 2, 2, 4, 4, 4, 4, 4, 4, 4, 4, 0, 0, 0, 0, 0, 4,
      4, 4, 4, 4, 4, 4, 4, 2, 2, 4};
   private static final char LAM = 0x0644;

   private static int forms(final char c) {
      return c < 0x0621 || c > 0x064A ? 0 : FORMS[c - 0x0621];
   }

   // Lam-alef ligature's isolated form for the alef c, or 0
   private static char ligature(final char c) {
      switch (c) {
         case 0x0622: return 0xFEF5;
         case 0x0623: return 0xFEF7;
         case 0x0625: return 0xFEF9;
         case 0x0627: return 0xFEFB;
         default: return 0;
      }
   }

   public static char[] shape(final char[] text) {
      final char[] out = new char[text.length];
      int n = 0;
      for (int i = 0; i < text.length; i++) {
         final char c = text[i];
         final boolean afterJoiner = i > 0 && forms(text[i - 1]) == 4;
         char lig;
         if (c == LAM && i + 1 < text.length && (lig = ligature(text[i + 1])) != 0) {
            out[n++] = (char) (lig + (afterJoiner ? 1 : 0));
            i++;
            continue;
         }
         final int count = forms(c);
         if (count == 0 || c == 0x0640) {
            out[n++] = c;
            continue;
         }
         final boolean beforeJoiner = count == 4 && i + 1 < text.length && forms(text[i + 1]) >= 2;
         int form = 0;
         if (count > 1 && afterJoiner) {
            form = beforeJoiner ? 3 : 1;
         }
         else if (beforeJoiner) {
            form = 2;
         }
         out[n++] = (char) (FIRST[c - 0x0621] + form);
      }
      final char[] result = new char[n];
      System.arraycopy(out, 0, result, 0, n);
      return result;
   }
}
