/*
 * Records each resource-set name once, in the order it was first marked, and answers membership by
 * equals.
 */
package unnamed;

import java.util.Vector;

/**
 * Which resource sets the program has (AppController.index).
 */
public final class Index {
   private final Vector present = new Vector();

   public final void markPresent(final String name) {
      if (!this.present.contains(name)) {
         this.present.addElement(name);
      }
   }

   public final boolean isPresent(final String name) {
      return this.present.contains(name);
   }
}
