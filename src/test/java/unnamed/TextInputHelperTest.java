/*
 * Checks the keypad mapping of TextInputHelper and HebrewInputMode. keyFlags and keyDigitFlags
 * return a character ORed with class flags, picked by key and tap index. charClassFlags and
 * charsEqual classify and compare single characters.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TextInputHelperTest {
    /**
     * Each constant is a distinct bit, so an expected result is written as a character ORed with
     * its flags.
     */
    private static final int LETTER = 0x1000000;
    private static final int DIGIT = 0x2000000;
    private static final int SINGLE = 0x10000000;
    private static final int UNMAPPED = 0x8000000;

    @Test
    public void multiTapCyclesThroughTheKeysRowAndEndsOnTheDigit() {
        TextInputHelper latin = new TextInputHelper();
        assertEquals('a' | LETTER, latin.keyFlags('2', 0, false));
        // The results fit a four-entry row a, b, c, 2 indexed modulo its length: index 5 gives 1
        // ('b') and index 3 gives the digit.
        assertEquals('b' | LETTER, latin.keyFlags('2', 5, false));
        assertEquals('2' | DIGIT, latin.keyFlags('2', 3, false));
        HebrewInputMode hebrew = new HebrewInputMode();
        assertEquals('\u05d3' | LETTER, hebrew.keyFlags('2', 0, false));
        assertEquals("he", hebrew.pattern);
    }

    @Test
    public void mathModeAndSpecialKeys() {
        TextInputHelper latin = new TextInputHelper();
        // Math mode picks the digit without the single-choice flag.
        assertEquals('7' | DIGIT, latin.keyFlags('7', 2, true));
        // A negative index gives the row's last entry, flagged single-choice.
        assertEquals('9' | DIGIT | SINGLE, latin.keyFlags('9', -1, false));
        assertEquals('*' | SINGLE, latin.keyFlags('*', 0, false));
        // A character on no key returns the unmapped flag alone, with no character bits.
        assertEquals(UNMAPPED, latin.keyFlags('A', 0, false));
        assertEquals('5' | DIGIT | SINGLE, latin.keyDigitFlags('5', 0, true));
        assertEquals('0' | DIGIT, latin.keyDigitFlags('0', 0, true));
    }

    @Test
    public void arabicLettersCountOnlyWhenAllowed() {
        // The same Arabic letter is a letter only when the constructor argument allows it.
        assertEquals(0, new TextInputHelper(false).charClassFlags('\u0628'));
        assertEquals(LETTER, new TextInputHelper(true).charClassFlags('\u0628'));
        assertTrue(new TextInputHelper().charsEqual('A', 'a'));
    }
}
