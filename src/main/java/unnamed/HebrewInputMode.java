package unnamed;

/**
 * Implementation of the TextInputHelper class to support Hebrew text input,
 * a right-to-left language. This class defines Hebrew-specific character mappings
 * for input purposes: the language name and code, character ranges and
 * the key table used for key-based input.
 */
public final class HebrewInputMode extends TextInputHelper
{

	public HebrewInputMode() {
		this(false);
	}

	public HebrewInputMode(boolean useCustomTable)
	{
		super(useCustomTable);
		// text
		text = "Hebrew";
		// capitalization modes
		capitalizationMode = "\u05d0\u05d1\u05d2";
		// language code
		pattern = "he";
		// character ranges
		lowerStart= 0x05d0;
		// Lower and upper ranges are the same because Hebrew letters have no case.
		lowerEnd  = 0x05ea;
		upperStart= 0x05d0;
		upperEnd  = 0x05ea;

		wrapEnabled	= false;

		// The row index is the keypad digit. Each row ends with the digit itself, and row 0 starts
		// with a space.
		keyTable = new char[][]
                            {
				{' ','0'},
				{'.',',','-','?','!','@','/',':','(',')','1'},
				{'\u05d3','\u05d4','\u05d5',              '2'},
				{'\u05d0','\u05d1','\u05d2',              '3'},
				{'\u05de','\u05dd','\u05e0','\u05df',     '4'},
				{'\u05d9','\u05db','\u05da','\u05dc',     '5'},
				{'\u05d6','\u05d7','\u05d8',              '6'},
				{'\u05e8','\u05e9','\u05ea',              '7'},
				{'\u05e6','\u05e5','\u05e7',              '8'},
				{'\u05e1','\u05e2','\u05e4','\u05e3',     '9'}
				};
	} 
}
