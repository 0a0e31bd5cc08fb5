/*
 * Lays out and converts text for display. wrapText splits a layout's chars into lines no wider
 * than a pixel limit, storing each line's length with flag bits, and runs reorderBidi on each line
 * when shaping is on. setFontState must be called first, because reorderBidi reads the current and
 * fallback fonts it stores. Other helpers parse six-digit fixed-point decimals, decode
 * length-prefixed modified UTF-8 from a byte array, read chunk sizes and look up strings in
 * StringTable.
 */
package unnamed;

// Text helpers: bidi reordering, line wrapping, UTF-8 decoding and key lookup
public final class TextUtils {

    private static boolean initialized = false;
    /**
     * Written into the text over the last three visible chars when the final allowed line
     * overflows.
     */
    private static final char[] ELLIPSIS_CHARS = {'.', '.', '.'};
    private static TextInputHelper currentFont;
    private static TextInputHelper fallbackFont;
    /**
     * Gates every reorderBidi call made by wrapText and shape.
     */
    private static boolean shapeEnabled;
    /**
     * When set, reorderBidi skips the scan for RTL chars and also skips the final whole-range
     * reversal.
     */
    private static boolean bidiEnabled;

    // Sets the fonts and direction flags used by the text routines
    public static final void setFontState(TextInputHelper current, TextInputHelper fallback,
                                          boolean applyMirror, boolean shapeArabic, boolean rtlFallback) {
        shapeEnabled = shapeArabic;
        bidiEnabled = applyMirror;
        fallbackFont = fallback;
        currentFont = current;
        // A fallback is built only when mirroring is off and none was given, using the negated
        // rtlFallback flag.
        if (!applyMirror && fallbackFont == null)
            fallbackFont = new TextInputHelper(!rtlFallback);
    }

    // Word-wraps the layout's text into at most maxLines lines of maxWidth pixels
    public static final void wrapText(TextLayout layout, TextFont font, char[] breakChars,
                                      char[] forcedBreakChars, int maxLines, int maxWidth) {
        // Cleared first so every early return leaves an empty layout of zero width.
        layout.lineCount = 0;
        layout.width = 0;
        if (!layout.isReady() || font == null || maxLines <= 0 || maxWidth <= 0) return;

        // Widths of "..." and '-' are measured once and reserved in the truncation loops below.
        int ellipsisW = font.width(ELLIPSIS_CHARS);
        int hyphenW = font.width('-');
        int curWidth = 0;
        // Index of the last char kept on the current line if it breaks at the latest break point.
        int lastSpaceIdx = 0;
        int lineNo = 0;
        int textStart = 0;
        // spaceOrForced means a break point exists on this line; forceBreak means the current char
        // must break now; wordHyphenated means the break point is a breakChars char that stays on
        // the line.
        boolean spaceOrForced = false;
        boolean forceBreak = false;
        boolean wordHyphenated = false;
        char[] text = layout.text;
        int charIdx = 0;

        while (charIdx < text.length && lineNo < maxLines) {
            // Line-length storage grows to maxLines on the first line that would not fit.
            if (lineNo >= layout.lineLengths.length)
                layout.ensureCapacity(maxLines);

            // Tabs are rewritten to spaces in the layout's own text, so the caller's array
            // changes.
            if (text[charIdx] == '\t') text[charIdx] = ' ';

            // A space is a break point that is dropped from both lines: the line ends before it
            // and the next starts after it.
            if (text[charIdx] == ' ') {
                lastSpaceIdx = charIdx - 1;
                spaceOrForced = true;
                wordHyphenated = false;
            }
            // A forced break char also ends the line before itself, and its width is never added.
            for (int i = 0; i < forcedBreakChars.length; i++) {
                if (text[charIdx] == forcedBreakChars[i]) {
                    lastSpaceIdx = charIdx - 1;
                    forceBreak = true;
                    spaceOrForced = true;
                    wordHyphenated = false;
                    break;
                }
            }
            // This char is replaced only after the forced-break check, so it can act as a forced
            // break yet render as a space.
            if (text[charIdx] == '\u001a') text[charIdx] = ' ';
            if (!forceBreak)
                curWidth += font.width(text, charIdx, 1) + font.charSpacing(text[charIdx]);

            if (curWidth > maxWidth || forceBreak) {
                // On the last allowed line the text is truncated and the loop ends, so the
                // final-line step below is skipped.
                if (lineNo == maxLines - 1) {
                    // Last line with content remaining - add "..." ellipsis
                    while (charIdx - textStart >= -1 &&
                           font.width(text, textStart, charIdx - textStart + 1) > maxWidth - ellipsisW)
                        charIdx--;

                    int lineLen = charIdx - textStart + 1;
                    // The ellipsis is written only on width overflow. For textStart 0, charIdx 9
                    // and 20 chars, dots go to 9..11 and the line is 12 long; with 10 chars they
                    // go to 7..9, length 10.
                    if (curWidth > maxWidth) {
                        int end = charIdx + ELLIPSIS_CHARS.length;
                        while (end > text.length) end--;
                        for (int i = end - ELLIPSIS_CHARS.length, j = 0; j < ELLIPSIS_CHARS.length && i < text.length; i++, j++)
                            text[i] = ELLIPSIS_CHARS[j];
                        lineLen = end - ELLIPSIS_CHARS.length - textStart + ELLIPSIS_CHARS.length;
                    }
                    layout.width = (short) maxWidth;
                    if (shapeEnabled) reorderBidi(text, textStart, lineLen);
                    layout.lineLengths[lineNo] = (short) lineLen;
                    layout.lineCount++;
                    lineNo++;
                    break;
                } else if (spaceOrForced) {
                    // Break at space or forced char
                    int lineLen = lastSpaceIdx - textStart + 1;
                    if (wordHyphenated)
                        layout.lineLengths[lineNo] = (short) lineLen;
                    else
                        layout.lineLengths[lineNo] = (short) (lineLen | 0x2000);

                    int newWidth = font.width(text, textStart, lineLen);
                    if (newWidth > layout.width) layout.width = (short) newWidth;
                    if (shapeEnabled) reorderBidi(text, textStart, lineLen);
                    layout.lineCount++;

                    // Resumes right after a kept break char, or one past a dropped space or forced
                    // char.
                    if (wordHyphenated) textStart = lastSpaceIdx + 1;
                    else textStart = lastSpaceIdx + 2;
                    // The carried-over part, up to and including the current char, becomes the
                    // next line's starting width.
                    curWidth = font.width(text, textStart, charIdx - textStart + 1);
                } else {
                    // Break anywhere - hard break within width
                    while (charIdx - textStart >= 0 &&
                           font.width(text, textStart, charIdx - textStart) > maxWidth - hyphenW)
                        charIdx--;

                    layout.width = (short) maxWidth;
                    int lineLen = charIdx - textStart;
                    if (shapeEnabled) reorderBidi(text, textStart, lineLen);
                    layout.lineLengths[lineNo] = (short) lineLen;
                    layout.lineLengths[lineNo] |= 0x1000;
                    layout.lineCount++;
                    textStart = charIdx;
                    curWidth = font.width(text, charIdx, 1) + font.charSpacing(text[charIdx]);
                }
                lineNo++;

                // Before the last line, reserve room for the ellipsis if the rest overflows
                if (lineNo == maxLines - 1) {
                    int remaining = text.length - textStart;
                    int remW = font.width(text, textStart, remaining);
                    if (remW > maxWidth) curWidth += ellipsisW;
                    if (curWidth > layout.width) layout.width = (short) curWidth;
                }
                spaceOrForced = false;
                forceBreak = false;
                wordHyphenated = false;
            }

            // Check for preferred break chars
            for (int i = 0; i < breakChars.length; i++) {
                if (text[charIdx] == breakChars[i]) {
                    lastSpaceIdx = charIdx;
                    spaceOrForced = true;
                    wordHyphenated = true;
                    break;
                }
            }
            charIdx++;
        }

        // Finalize last unfinished line
        if (lineNo < maxLines) {
            layout.ensureCapacity(lineNo + 1);
            int remaining = text.length - textStart;
            int remW = font.width(text, textStart, remaining);
            if (remW > layout.width) layout.width = (short) remW;
            if (shapeEnabled) reorderBidi(text, textStart, remaining);
            layout.lineLengths[lineNo] = (short) remaining;
            layout.lineCount++;
        }
    }

    /**
     * Reorders the whole array in place, only when shaping is on and it has at least two chars;
     * the same array is returned.
     */
    public static final char[] shape(char[] text) {
        if (text != null && text.length >= 2 && shapeEnabled)
            reorderBidi(text, 0, text.length);
        return text;
    }

    public static final void reorderBidi(char[] chars, int start, int length) {
        // Arabic shaping when the current font's pattern is "ar"
        if (currentFont.pattern.equals("ar")) {
            // Arabic shaping runs on a copy, and the shaped chars are written back from start over
            // shaped.length positions.
            char[] tmp = new char[length];
            System.arraycopy(chars, start, tmp, 0, length);
            char[] shaped = ArabicShaper.shape(tmp);
            System.arraycopy(shaped, 0, chars, start, shaped.length);
        }
        int end = start + length;

        // Unless bidi is forced on, scan for RTL chars (0x01000000)
        boolean hasRTL = bidiEnabled;
        if (!hasRTL) {
            for (int i = start; i < end; i++) {
                if (currentFont.charClassFlags(chars[i]) == 0x01000000) {
                    hasRTL = true;
                    break;
                }
            }
        }

        if (hasRTL) {
            currentFont.pattern.equals("ar");
        }

        // Reverse each RTL run in place
        if (hasRTL && fallbackFont != null) {
            int i = start;
            while (i < end) {
                int runStart = -1;
                for (int j = i; runStart < 0 && j < end; j++) {
                    int flags = fallbackFont.charClassFlags(chars[j]);
                    if (flags == 0x01000000) { runStart = j; }
                    else if (fallbackFont.wrapEnabled && flags == 0x02000000) { runStart = j; }
                }
                if (runStart < 0) break;

                int runEnd = end;
                for (int j = runStart + 1; j < end; j++) {
                    int flags = currentFont.charClassFlags(chars[j]);
                    if (flags == 0x01000000 || flags == 0x04000000) { runEnd = j; break; }
                    if (currentFont.wrapEnabled && flags == 0x02000000) { runEnd = j; break; }
                }
                for (int j = runEnd - 1; j >= runStart; j--) {
                    int flags = fallbackFont.charClassFlags(chars[j]);
                    if (flags == 0x01000000) { runEnd = j + 1; break; }
                    if (fallbackFont.wrapEnabled && flags == 0x02000000) { runEnd = j + 1; break; }
                }

                int revStart = runStart;
                int revEnd = runEnd - 1;
                while (revStart < revEnd) {
                    char temp = chars[revStart];
                    chars[revStart++] = chars[revEnd];
                    chars[revEnd--] = temp;
                }
                i = runEnd;
            }
        }

        // Reverses the whole range and mirrors paired brackets, so runs reversed above regain
        // their internal order while their positions flip; for example "a(b" becomes "b)a".
        if (hasRTL && !bidiEnabled) {
            int lo = start, hi = end - 1;
            while (lo <= hi) {
                // Swap both ends and mirror brackets
                char a = chars[hi], b = chars[lo];
                switch (a) {
                    case 40: a = 41; break; // ( -> )
                    case 41: a = 40; break; // ) -> (
                    case 91: a = 93; break; // [ -> ]
                    case 93: a = 91; break; // ] -> [
                    case 123: a = 125; break; // { -> }
                    case 125: a = 123; break; // } -> {
                }
                switch (b) {
                    case 40: b = 41; break;
                    case 41: b = 40; break;
                    case 91: b = 93; break;
                    case 93: b = 91; break;
                    case 123: b = 125; break;
                    case 125: b = 123; break;
                }
                chars[hi--] = b;
                chars[lo++] = a;
            }
        }
    }

    // Parse decimal with 6-digit fixed-point precision
    public static int parseFixedPoint(char[] text, short end, int pos, int x) {
        // end is exclusive and pos the start position. "12.5" from 0 to 4 gives
        // 12500000; "-0.25" gives -250000.
        int result = 0;
        boolean negative = false;
        // The sign is taken from the start position.
        if (text[pos] == '-') { negative = true; pos++; }
        // Integer digits run until '.', ',' or end; with six decimal places, integer parts above
        // 2147 overflow int.
        while (pos < end && text[pos] != '.' && text[pos] != ',')
            result = result * 10 + (text[pos++] - '0');
        if (result > 0)
            result *= MathUtil.pow(10, 6);
        // Skips the separator; a comma or the end ends the number with no fraction.
        if (pos < end && text[pos++] == '.') {
            int frac = 0;
            // The fraction is padded to six digits, so ".25" adds 250000, and digits past the
            // sixth are ignored.
            for (int i = 0; i < 6; i++) {
                frac *= 10;
                if (pos < end && text[pos] != ',')
                    frac += text[pos++] - '0';
            }
            result += frac;
        }
        if (negative) result = -result;
        return result;
    }

    // Decode modified UTF-8 behind a 2-byte length (optionally preceded by a
    // 2-byte minimum buffer length) into chars, space-padded by `padding`
    public static char[] readUtf8Chars(byte[] data, int offset, int padding, boolean hasExtendedLength) {
        int extLen = 0;
        // The optional leading length only sets a minimum buffer size; it never limits how many
        // bytes are decoded.
        if (hasExtendedLength) {
            extLen = ((data[offset++] & 0xFF) << 8) + (data[offset++] & 0xFF);
        }
        int byteLen = ((data[offset++] & 0xFF) << 8) + (data[offset++] & 0xFF);
        // Returns null when the declared byte count exceeds the bytes left after the header.
        if (byteLen > data.length - offset) return null;
        int bufLen = extLen >= byteLen ? extLen : byteLen;
        char[] chars = new char[bufLen + padding];
        int charCount = 0;

        // High nibble 0-7 is one byte, 12-13 two bytes and 14 three bytes; any other lead byte
        // returns null. For example 0xC3 0xA9 decodes to 0x00E9.
        for (int i = 0; i < byteLen; ) {
            int b0 = data[i + offset] & 0xFF;
            switch (b0 >> 4) {
                case 0: case 1: case 2: case 3: case 4:
                case 5: case 6: case 7:
                    i++;
                    chars[charCount++] = (char) b0;
                    break;
                case 12: case 13:
                    i += 2;
                    // A sequence cut off by the declared length, or a continuation byte lacking
                    // the 10xxxxxx pattern, returns null.
                    if (i > byteLen) return null;
                    int b1 = data[i - 1 + offset];
                    if ((b1 & 0xC0) != 128) return null;
                    chars[charCount++] = (char) ((b0 & 0x1F) << 6 | b1 & 0x3F);
                    break;
                case 14:
                    i += 3;
                    if (i > byteLen) return null;
                    int cb1 = data[i - 2 + offset];
                    int cb2 = data[i - 1 + offset];
                    if ((cb1 & 0xC0) != 128 || (cb2 & 0xC0) != 128) return null;
                    chars[charCount++] = (char) ((b0 & 0x0F) << 12 | (cb1 & 0x3F) << 6 | (cb2 & 0x3F));
                    break;
                default:
                    return null;
            }
        }
        // Multi-byte chars or a larger extended length leave slack, so the array shrinks to
        // decoded chars plus padding.
        if (charCount + padding < chars.length) {
            char[] trimmed = new char[charCount + padding];
            System.arraycopy(chars, 0, trimmed, 0, charCount);
            chars = trimmed;
        }
        // The padding positions after the decoded chars are filled with spaces.
        for (int i = charCount; i < chars.length; i++) chars[i] = ' ';
        return chars;
    }

    // total chunk size (2B header + 2B length + data)
    public static int readChunkLength(byte[] data, int offset) {
        // Reads the big-endian length at offset+2 and adds the four header bytes; bytes 0x01 0x02
        // there give 262.
        int len = ((data[offset + 2] & 0xFF) << 8) + (data[offset + 3] & 0xFF);
        return len + 2 + 2;
    }

    /**
     * Look up a key in StringTable's parallel arrays.
     * Returns empty string if key not found.
     */
    public static String lookupLocalized(String key) {
        int index;
        String[] keys = StringTable.keys;
        // The first matching key wins; when none matches, index equals keys.length and the empty
        // string comes back unless values has more entries than keys.
        for (index = 0; index < keys.length; index++) {
            if (keys[index].equals(key)) break;
        }
        return (StringTable.values.length > index)
            ? StringTable.values[index]
            : "";
    }
}
