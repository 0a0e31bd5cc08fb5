/*
 * Mutable holder for a selection: its active flag, start and end, cursor, index, label and display
 * attributes.
 */
package unnamed;

public final class SelectionState
// SelectionState class
{ public boolean active;
  public int start;
  public int end;
  public int cursor;
  public int index;
  public String label;
  public int value;
  public boolean selectable;
  public int imageIndex;
  public boolean external;

  /**
   * Only the active flag, range, cursor, index and label are reset; value, selectable, imageIndex
   * and external keep their values.
   */
  public final void reset()
	{ this.active = false;
  
    this.start = 0;
    this.end = 0;
    this.cursor = 0;
    this.index = -1;
    this.label = null;
	}
}
