/*
 * Maps phone keypad keys to characters for multi-tap entry and classifies characters. keyFlags
 * cycles through a key's letters by press count, while keyDigitFlags returns digit keys as
 * themselves and picks from the *, 0 and # sets. Both pack the chosen character into the low 16
 * bits with class flags above it; charClassFlags computes those flags alone for any char. What
 * counts as a letter depends on the public lowerStart..lowerEnd and upperStart..upperEnd ranges,
 * plus the Arabic ranges when enabled at construction, and charsEqual uses the same ranges for
 * case folding.
 */
package unnamed;

public class TextInputHelper
{
    private char arabicStart;
    private char arabicEnd;
    private char arabicSupplementStart;
    private char arabicSupplementEnd;
    private char presentationFormsAStart;
    private char presentationFormsAEnd;
    private char presentationFormsBStart;
    private char presentationFormsBEnd;
    /**
     * Row n holds the multi-tap sequence for key n, ending with the digit itself; keyFlags never
     * reaches row 0, since its digit branch covers keys 1 to 9 only.
     */
    private static final char[][] KEY_TABLE = {
            { ' ', '0' },
            { '.', ',', '-', '?', '!', '@', ':', '/', '(', ')', '1' },
            { 'a', 'b', 'c', '2' },
            { 'd', 'e', 'f', '3' },
            { 'g', 'h', 'i', '4' },
            { 'j', 'k', 'l', '5' },
            { 'm', 'n', 'o', '6' },
            { 'p', 'q', 'r', 's', '7' },
            { 't', 'u', 'v', '8' },
            { 'w', 'x', 'y', 'z', '9' }
    };
    private static final char[] STAR_CHARS = { '*' };
    private static final char[] PLUS_ZERO_CHARS = { '+', '0' };
    private static final char[] ZERO_PLUS_CHARS = { '0', '+' };
    private static final char[] SPACE_HASH_CHARS = { ' ', '#' };
    private static final char[] HASH_SPACE_CHARS = { '#', ' ' };

    protected char[][] keyTable;
    private char[] starChars;
    private char[] starCharsAlt;
    private char[] zeroChars;
    private char[] zeroCharsAlt;
    private char[] hashChars;
    private char[] hashCharsAlt;
    private char[][] customTable;
    public char lowerStart;
    public char lowerEnd;
    public char upperStart;
    public char upperEnd;
    public String text;
    public String pattern;
    public String capitalizationMode;
    private boolean arabicAllowed;
    public boolean wrapEnabled;

    public TextInputHelper()
    {
        this(false);
    }

    public TextInputHelper(boolean allowArabic)
    {
        this.arabicStart = '\u0600';
        this.arabicEnd = '\u06FF';
        this.arabicSupplementStart = '\u0750';
        this.arabicSupplementEnd = '\u077F';
        this.presentationFormsAStart = '\uFB50';
        this.presentationFormsAEnd = '\uFC3F';
        this.presentationFormsBStart = '\uFE70';
        this.presentationFormsBEnd = '\uFEFF';
        // These fields point at the shared static arrays, so writing into them changes every
        // instance.
        this.keyTable = KEY_TABLE;
        this.starChars = STAR_CHARS;
        this.starCharsAlt = STAR_CHARS;
        this.zeroChars = PLUS_ZERO_CHARS;
        this.zeroCharsAlt = ZERO_PLUS_CHARS;
        this.hashChars = SPACE_HASH_CHARS;
        this.hashCharsAlt = HASH_SPACE_CHARS;
        this.customTable = null;
        this.lowerStart = 'a';
        this.lowerEnd = 'z';
        this.upperStart = 'A';
        this.upperEnd = 'Z';
        this.text = null;
        this.pattern = null;
        this.capitalizationMode = "Abc";
        this.arabicAllowed = false;
        this.wrapEnabled = true;

        // Overrides the false set just above; Arabic characters count as letters only when this is
        // true.
        this.arabicAllowed = allowArabic;
    }

    /**
     * Flags: 0x10000000 means a single choice or an index below 0, 0x8000000 means no mapping,
     * 0x2000000 digit, 0x1000000 letter, 0x4000000 bracket. pressCount is the tap index.
     */
    public final int keyFlags(int keyCode, int pressCount, boolean inMathMode)
    {
        int result = 0;
        char c = '\0';
        if (pressCount < 0)
        {
            result = 0x10000000;
        }

        char[] chars = null;
        // Key codes are the character codes of '*' (42), '0' (48) and '#' (35); '1'..'9' are
        // 49..57.
        if (keyCode == 42)
        {
            chars = this.starChars;
        }
        else if (keyCode == 48)
        {
            chars = this.zeroChars;
        }
        else if (keyCode == 35)
        {
            chars = this.hashChars;
        }
        else if (keyCode > 48 && keyCode <= 57)
        {
            int index = keyCode - 48;
            if (index >= 0 && index < this.keyTable.length)
            {
                chars = this.keyTable[index];
            }
            // In math mode a digit key skips its letters: the negative count selects the last
            // entry, which is the digit.
            if (inMathMode)
            {
                pressCount = -1;
            }
        }

        if (chars == null)
        {
            result |= 0x8000000;
        }
        else
        {
            int idx;
            // The count wraps around the sequence: key 2 ('a','b','c','2') with count 4 gives 'a'
            // and count 3 gives '2'; a negative count takes the last entry.
            if (pressCount >= 0)
            {
                idx = pressCount % chars.length;
            }
            else
            {
                idx = chars.length - 1;
            }

            c = chars[idx];
            if (c >= '0' && c <= '9')
            {
                result |= 0x2000000;
            }
            else if (c >= this.lowerStart && c <= this.lowerEnd ||
                     c >= this.upperStart && c <= this.upperEnd ||
                     (this.arabicAllowed && this.isArabic(c)))
            {
                result |= 0x1000000;
            }
            else if (c == '(' || c == ')' || c == '[' || c == ']' || c == '{' || c == '}')
            {
                result |= 0x4000000;
            }

            if (chars.length <= 1)
            {
                result |= 0x10000000;
            }
        }

        // The char fills bits 0-15 and the flags start at bit 24, so they never overlap: key 2
        // with count 1 gives 'b' | 0x1000000 = 0x1000062.
        return c | result;
    }

    /**
     * Unlike keyFlags, '1'..'9' return their own code flagged as a single-choice digit
     * (0x12000000), and '*' and '#' choose between two orders by forward. '0' always uses the
     * '0','+' order, and unmapped keys give code 0 with only the no-mapping flag.
     */
    public final int keyDigitFlags(int keyCode, int index, boolean forward)
    {
        int resultCode = 0;
        int flags = 0;
        char[] chars = null;

        if (keyCode == 42)
        {
            chars = forward ? this.starChars : this.starCharsAlt;
        }
        else if (keyCode == 48)
        {
            chars = this.zeroCharsAlt;
        }
        else if (keyCode == 35)
        {
            chars = forward ? this.hashChars : this.hashCharsAlt;
        }

        if (chars == null)
        {
            if (keyCode >= 48 && keyCode <= 57)
            {
                resultCode = keyCode;
                flags = 0x12000000;
            }
            else
            {
                flags |= 0x8000000;
            }
        }
        else
        {
            int idx;
            // The same wrap as keyFlags: '0' with index 1 gives '+', and a negative index also
            // gives '+'.
            if (index >= 0)
            {
                idx = index % chars.length;
            }
            else
            {
                idx = chars.length - 1;
            }

            resultCode = chars[idx];
            if (resultCode >= 48 && resultCode <= 57)
            {
                flags |= 0x2000000;
            }

            if (chars.length <= 1)
            {
                flags |= 0x10000000;
            }
        }

        return resultCode | flags;
    }

    /**
     * Uses the alternate order for '*' and '#'.
     */
    public final int defaultKeyFlags(int keyCode, int index)
    {
        return this.keyDigitFlags(keyCode, index, false);
    }

    /**
     * The no-mapping and single-choice flags combined.
     */
    public static int invalidKeyFlags()
    {
        return 0x18000000;
    }

    /**
     * The same classification as keyFlags without the single-choice and no-mapping flags, so 0
     * means none of digit, letter or bracket.
     */
    public final int charClassFlags(char c)
    {
        int flags = 0;
        if (c >= '0' && c <= '9')
        {
            flags = 0x2000000;
        }
        else if (c >= this.lowerStart && c <= this.lowerEnd ||
                 c >= this.upperStart && c <= this.upperEnd ||
                 (this.arabicAllowed && this.isArabic(c)))
        {
            flags = 0x1000000;
        }
        else if (c == ')' || c == ']' || c == '}' || c == '(' || c == '[' || c == '{')
        {
            flags = 0x4000000;
        }
        return flags;
    }

    /**
     * Chars in the upper range are shifted down by upperStart - lowerStart before comparing, so
     * with the defaults 'A' (65) becomes 'a' (97) and matches it; chars outside the upper range
     * compare unchanged.
     */
    public final boolean charsEqual(char a, char b)
    {
        boolean equal = false;
        if (a >= this.upperStart && a <= this.upperEnd)
        {
            a = (char)(a - (this.upperStart - this.lowerStart));
        }
        if (b >= this.upperStart && b <= this.upperEnd)
        {
            b = (char)(b - (this.upperStart - this.lowerStart));
        }
        if (b == a)
        {
            equal = true;
        }
        return equal;
    }

    /**
     * True for a char inside any of the four inclusive ranges held in the Arabic fields; the
     * classifiers in this class check arabicAllowed before calling it.
     */
    public final boolean isArabic(char c)
    {
        if ((c < this.arabicStart || c > this.arabicEnd) &&
            (c < this.arabicSupplementStart || c > this.arabicSupplementEnd) &&
            (c < this.presentationFormsAStart || c > this.presentationFormsAEnd) &&
            (c < this.presentationFormsBStart || c > this.presentationFormsBEnd))
        {
            return false;
        }
        return true;
    }
}
