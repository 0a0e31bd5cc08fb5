package unnamed;

/**
 * Interface for mapping integer values to other integer values.
 */
public interface ValueMapper
{
	/**
	 * Maps a single integer value to another integer value.
	 *
	 * @param value the input value to be mapped.
	 * @return the mapped value.
	 */
	public int mapValue(int value);

	/**
	 * Maps three integer inputs to an integer value.
	 *
	 * @param x the first input value.
	 * @param y the second input value.
	 * @param z the third input value.
	 * @return the mapped value.
	 */
	public int mapValues(int x, int y, int z);
}
