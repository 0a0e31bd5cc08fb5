/*
 * Maps phone keypad presses to characters for multi-tap text entry and classifies characters.
 * charFlags and cycleFlags pick a character from the set bound to a key, using the press count
 * modulo the set size, or the set's last entry when the count is negative. They return that
 * character in the low 16 bits with classification flags ORed above it. classify and sameLetter
 * work on single characters, and isArabic tests the configured Unicode ranges, which count as
 * letters only when Arabic support was enabled at construction.
 */
package unnamed;

public class TextEntryMapper {
    /**
     * Inclusive range pairs that isArabic checks one after another.
     */
    private char arabicStart = 1536;
    private char arabicEnd = 1791;
    private char arabicSupStart = 1872;
    private char arabicSupEnd = 1919;
    private char arabicPresStartA = 64336;
    private char arabicPresEndA = 64575;
    private char arabicPresStartB = 65136;
    private char arabicPresEndB = 65279;

    /**
     * Row n holds the characters for digit key n in press order, and each row ends with the digit
     * itself, so a negative press count yields the digit.
     */
    private static final char[][] keyTable = {
            {' ', '0'},
            {'.', ',', '-', '?', '!', '@', ':', '/', '(', ')', '1'},
            {'a', 'b', 'c', '2'},
            {'d', 'e', 'f', '3'},
            {'g', 'h', 'i', '4'},
            {'j', 'k', 'l', '5'},
            {'m', 'n', 'o', '6'},
            {'p', 'q', 'r', 's', '7'},
            {'t', 'u', 'v', '8'},
            {'w', 'x', 'y', 'z', '9'}};

    private static final char[] starChars = {'*'};
    private static final char[] plusZeroChars = {'+', '0'};
    private static final char[] zeroPlusChars = {'0', '+'};
    private static final char[] spaceHashChars = {' ', '#'};
    private static final char[] hashSpaceChars = {'#', ' '};

    protected char[][] mapping;
    private char[][] customMapping;
    private char[] starSet;
    private char[] starSetAlt;
    private char[] zeroSet;
    private char[] zeroPlusSet;
    private char[] spaceHashSet;
    private char[] hashSpaceSet;

    public char lowerStart = 'a';
    public char lowerEnd = 'z';
    public char upperStart = 'A';
    public char upperEnd = 'Z';
    public String prefix = null;
    public String label = null;
    public String defaultCase = "Abc";
    private boolean arabicEnabled = false;
    public boolean multiTapEnabled = true;
    private static char altKey = 1070;

    public TextEntryMapper() {
        this(false);
    }

    public TextEntryMapper(boolean arabic) {
        starSet = starChars;
        starSetAlt = starChars;
        zeroSet = plusZeroChars;
        zeroPlusSet = zeroPlusChars;
        spaceHashSet = spaceHashChars;
        hashSpaceSet = hashSpaceChars;
        mapping = keyTable;
        customMapping = null;
        arabicEnabled = arabic;
    }

    // Returns the picked character in the low bits and its classification flags in the high bits
    public final int charFlags(int keyCode, int pressCount, boolean allowZeroPick) {
        char[] set = null;
        int picked = 0;
        // A negative press count sets 268435456 up front, the same flag added later when the
        // chosen set has at most one entry.
        int flags = pressCount < 0 ? 268435456 : 0;
        // altKey is turned into 36, which matches no case and is not a digit, so it ends with no
        // set and the 134217728 flag.
        if (keyCode == altKey) {
            keyCode = 36;
        }
        switch (keyCode) {
            case 42:
                set = starSet;
                break;
            case 48:
                set = zeroSet;
                break;
            case 35:
                set = spaceHashSet;
                break;
            default:
                // Keys 1 to 9 index mapping directly; key 0 is taken by case 48 instead. With
                // allowZeroPick the press count is forced to -1, so the digit at the end of the
                // set is returned.
                if (keyCode > 48 && keyCode <= 57) {
                    int index = keyCode - 48;
                    if (index >= 0 && index < mapping.length) {
                        set = mapping[index];
                    }
                    if (allowZeroPick) {
                        pressCount = -1;
                    }
                }
                break;
        }
        if (set == null) {
            flags |= 134217728;
        } else {
            // For example, key 2 (code 50) with pressCount 5 picks set[5 % 4] = 'b' with the
            // letter flag 16777216, while pressCount -1 picks '2' with the digit flag 33554432.
            if (pressCount >= 0) {
                picked = set[pressCount % set.length];
            } else {
                picked = set[set.length - 1];
            }
            if (picked >= 48 && picked <= 57) {
                flags |= 33554432;
            } else if (picked >= lowerStart && picked <= lowerEnd || picked >= upperStart && picked <= upperEnd
                    || arabicEnabled && isArabic((char) picked)) {
                flags |= 16777216;
            } else if (picked == '(' || picked == ')' || picked == '[' || picked == ']' || picked == '{' || picked == '}') {
                flags |= 67108864;
            }
            if (set.length <= 1) {
                flags |= 268435456;
            }
        }
        return picked | flags;
    }

    /**
     * Handles only *, 0 and #, choosing the primary or alternate set for * and # by primarySet.
     * Other digit keys return their own key code with 301989888, the sum of 268435456 and the
     * digit flag 33554432. Any other key returns 134217728 with no character.
     */
    public final int cycleFlags(int keyCode, int pressCount, boolean primarySet) {
        char[] set = null;
        int picked = 0;
        int flags = 0;
        if (keyCode == 42) {
            set = primarySet ? starSet : starSetAlt;
        } else if (keyCode == 48) {
            set = zeroPlusSet;
        } else if (keyCode == 35) {
            set = primarySet ? spaceHashSet : hashSpaceSet;
        }
        if (set == null) {
            if (keyCode >= 48 && keyCode <= 57) {
                flags = 301989888;
                picked = keyCode;
            } else {
                flags |= 134217728;
            }
        } else {
            if (pressCount >= 0) {
                picked = set[pressCount % set.length];
            } else {
                picked = set[set.length - 1];
            }
            if (picked >= 48 && picked <= 57) {
                flags |= 33554432;
            }
            if (set.length <= 1) {
                flags |= 268435456;
            }
        }
        return picked | flags;
    }

    public final int defaultFlags(int keyCode, int pressCount) {
        return cycleFlags(keyCode, pressCount, false);
    }

    /**
     * Returns the sum of the 268435456 and 134217728 flags.
     */
    public static int baseFlags() {
        return 402653184;
    }

    /**
     * Gives the same digit, letter and bracket flags as charFlags, without the flags tied to press
     * count or set size.
     */
    public final int classify(char ch) {
        int flags = 0;
        if (ch >= '0' && ch <= '9')
            flags = 33554432;
        else if (ch >= lowerStart && ch <= lowerEnd || ch >= upperStart && ch <= upperEnd || (arabicEnabled && isArabic(ch)))
            flags |= 16777216;
        else if (ch == ')' || ch == ']' || ch == '}' || ch == '(' || ch == '[' || ch == '{')
            flags |= 67108864;
        return flags;
    }

    /**
     * Folds uppercase into lowercase by subtracting upperStart - lowerStart (32 for the defaults),
     * so 'B' and 'b' compare equal; characters outside the uppercase range are compared unchanged.
     */
    public final boolean sameLetter(char first, char second) {
        boolean same = false;
        if (first >= upperStart && first <= upperEnd)
            first = (char) (first - (upperStart - lowerStart));
        if (second >= upperStart && second <= upperEnd)
            second = (char) (second - (upperStart - lowerStart));
        if (second == first)
            same = true;
        return same;
    }

    public final boolean isArabic(char ch) {
        if (ch >= arabicStart && ch <= arabicEnd || ch >= arabicSupStart && ch <= arabicSupEnd || ch >= arabicPresStartA && ch <= arabicPresEndA || ch >= arabicPresStartB && ch <= arabicPresEndB) {
            return true;
        }
        return false;
    }
}
