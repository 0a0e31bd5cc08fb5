/*
 * Set of ints kept in an array and searched linearly, growing in steps of 100 slots. add and
 * addAll skip values that are already present, and clear shrinks the array back to 100 slots.
 */
package unnamed;

public final class IntSet
{ public int[] values = new int [100];
  public int size = 0;
	
	/**
	 * Merges this set into target, not the other way round. Target is grown first until its length
	 * exceeds the sum of both sizes, so the copy loop needs no bounds check. Example: sizes 150
	 * and 60 give 210, so the length grows from 100 to 200 to 300.
	 */
	public final void addAll (IntSet target)
  { int capacity = this.size + target.size;
    while (capacity >= target.values.length) target.grow ();
    for (int i = 0; i < this.size; i++)
    { if (!target.contains (this.values [i]))
      { target.values [target.size] = this.values [i];
        target.size++;
      }
    }
	}

  public final void clear()
	{ if (this.values.length > 100) this.values = new int [100];
    this.size = 0;
  }
  
  public final void add (int id)
	{ if (!this.contains (id))
	  { if (this.size >= this.values.length) this.grow ();
			this.values [this.size] = id;
      this.size++;
		}
	}

  public final boolean contains (int id)
	{ boolean result = false;
    for (int i = 0; i < this.size; i++)
		{ if (id == this.values [i])
    	{ result = true;
				break;
      }
    }
		return result;
	}

  public final int indexOf (int id)
	{ int result = -1;
    for (int i = 0; i < this.size; i++)
		{ if (id == this.values [i])
    	{ result = i;
				break;
      }
    }
		return result;
	}

  /**
   * Adds 100 slots and copies the old contents to the front.
   */
  private void grow()
  { int[] copy = this.values;
    this.values = new int [copy.length + 100];
    System.arraycopy (copy, 0, this.values, 0, copy.length);
  }

}
