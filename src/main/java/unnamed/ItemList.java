/*
 * Keeps a doubly linked list of Item rows (firstItem with next/prev links and contiguous index
 * values) and shows a window of them, topItem to bottomItem, inside a viewport rectangle that
 * placeViewport computes between two scroll arrows. Every change to the rows, the window or the
 * sizes clears layoutValid, and layoutVisible then recomputes each visible row's
 * itemTop/itemBottom and picks a valid selection before paint draws the window in viewport
 * coordinates. Key handlers, moveSelection, scrollUpTo and scrollDownTo move the window and
 * selection, while editor rows (kind 3) get input focus through focusItem and hand their text back
 * through releaseFocusItem. Pointer gestures run pointerPressed, then handlePointerSelect for each
 * drag step, then pointerReleased.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Scrollable list of items with key and pointer navigation
public abstract class ItemList extends BaseScreen implements ItemListener, Scrollable {
   /**
    * Fifteen percent of the reference width, set in the static block; with a reference width of
    * 240 it is 36. moveSelection and layoutVisible use it as the smallest leftover of a partly
    * shown row worth keeping.
    */
   private static final int SCROLL_THRESHOLD;
   private short visibleLimit;  // max rows per page, unlimited when <= 0
   /**
    * Horizontal inset of the viewport from both sides of the area: 3% of areaWidth in
    * single-column mode and 4% otherwise. With areaWidth 240 that is 7 or 9 pixels.
    */
   public short margin;
   /**
    * Percentage by which distributeExtraSpace grows each row's weight. It is 60 in single-column
    * mode and 0 otherwise, and 0 turns the growth off everywhere it is checked.
    */
   public short expandPercent;
   private short firstVisibleOffset;
   public short arrangeMode;    // share of leftover height spread over rows: 0 none, 1 quarter, 2 half
   /**
    * When true, updateScrollArrows sets the screen's scrollBarVisible flag.
    */
   public boolean hasScrollBar;
   private boolean ready;
   /**
    * Set once distributeExtraSpace has run, so resetScroll and updateLayout do not grow the rows
    * again. setSize clears it before it runs the growth again for the new size.
    */
   public boolean scrollSettled;
   /**
    * Editor row that currently holds input focus through keyState, or null. releaseFocusItem
    * writes its pending text back before clearing it.
    */
   private EditorItem activeEditor;
   private EditorItem pendingEditor;
   /**
    * False after any change to the rows, topItem or sizes. layoutVisible sets it true and
    * recomputes positions, so most methods test it and lay out first.
    */
   boolean layoutValid;
   public boolean singleColumn;
   /**
    * Number of linked rows. Because indices run from 0 without gaps, it is also the index the next
    * appended row receives.
    */
   private short itemCount;
   /**
    * Rows counted by getFreeSpace as taking no space, subtracted from itemCount by
    * distributeExtraSpace.
    */
   private short hiddenCount;
   private LineIterator titleText;
   private Item firstItem;      // linked list head
   private Item selectedItem;
   /**
    * Id of the area holding key focus. 0 is the viewport, and other values come from hitTestArea.
    * It is -1 after clearItems. During a drag it also counts the rows scrolled, down for forward
    * and up for back, and pointerReleased sets it back to 0. Key movement acts only while it is 0.
    */
   private int selectionIndex;
   /**
    * Start of the visible window. layoutVisible skips it forward past rows with flag bit 1 set.
    */
   private Item topItem;        // first visible
   /**
    * End of the visible window, set only by layoutVisible. It can go stale after removals until
    * the next layout.
    */
   private Item bottomItem;     // last visible
   /**
    * Clip region for the rows; hitTestArea reports its id for points inside it. Its top is -1
    * until placeViewport runs.
    */
   private ListItem viewport;   // clip region
   private ListItem upArrow;
   private ListItem downArrow;
   /**
    * Set when a drag scrolls or the pointer leaves the tap zone. A release while it is set does
    * not activate the row.
    */
   private boolean pointerMoved = false;
   /**
    * Set when a press lands on a row. Drag scrolling happens only while it is set, and paint
    * highlights the selection only while it is set.
    */
   private boolean rowTouched = false;
   /**
    * Set when a press hits an ActionItem's own hit area; pointerReleased then issues the screen
    * command instead of onItemClick.
    */
   private boolean wasDragged = false;
   /**
    * Enables the ActionItem (type 2) press and release handling in the pointer methods.
    */
   private boolean fromSubclass = false;

   static {
      new LineIterator(null, 0);
      // Worked example: a reference width of 320 gives 15 * 320 / 100 = 48 pixels.
      SCROLL_THRESHOLD = (15 * ScreenMetrics.referenceWidth) / 100;
   }

   // Same as the three-argument form, but enables action item handling
   public ItemList(int id, String title, int style, boolean subclassed) {
      // The three-argument constructor ends by setting fromSubclass false, so the flag must be set
      // here after the delegation for it to stay true.
      this(id, title, style);
      this.fromSubclass = true;
   }

   public ItemList(int id, String title) {
      this(id, title, 0);
   }

   // style 2 lays the rows out as a single stretched column
   public ItemList(int id, String title, int style) {
      // The superclass constructor provides areaWidth, which the margin computation below depends
      // on.
      super(id, title);
      this.activeEditor = null;
      this.pendingEditor = null;
      this.singleColumn = style == 2;
      this.ready = false;
      this.viewport = null;
      this.downArrow = null;
      this.upArrow = null;
      this.ready = false;
      this.hasScrollBar = false;
      this.visibleLimit = -1;
      this.itemCount = 0;
      this.hiddenCount = 0;
      this.firstItem = null;
      this.selectedItem = null;
      this.bottomItem = null;
      this.topItem = null;
      this.layoutValid = false;
      this.selectionIndex = -1;
      // Single-column mode grows rows by 60% and spreads a quarter of the leftover height over
      // them. The other mode does neither and takes its scroll bar setting from
      // ServerParams.sendEnabled.
      if (this.singleColumn) {
         this.expandPercent = 60;
         this.arrangeMode = 1;
         this.margin = (short)((this.areaWidth * 3) / 100);
      } else {
         this.arrangeMode = 0;
         this.expandPercent = 0;
         this.hasScrollBar = ServerParams.sendEnabled;
         // Shifting left by 2 multiplies by 4, so the margin is 4% of the width; areaWidth 200
         // gives 8.
         this.margin = (short)((this.areaWidth << 2) / 100);
      }

      this.firstVisibleOffset = 0;
      this.scrollSettled = false;
      this.viewport = new ListItem(0);
      // -1 means "not placed yet". scrollTo and relayout only recompute the viewport once placeViewport()
      // has given top a positive value.
      this.viewport.top = -1;
      this.upArrow = new ListItem(1);
      this.downArrow = new ListItem(2);
      this.fromSubclass = false;
   }

   // Compute viewport and scroll arrow positions
   public final void placeViewport() {
      // The viewport starts at the top of the view area and ends one pixel above viewBottom. The
      // arrows are then placed against these edges before the viewport is shrunk.
      this.viewport.left = this.margin;
      // Right is inclusive, so the width counts both edges: areaWidth 240 with margin 9 gives left
      // 9, right 231, width 223.
      this.viewport.right = this.areaWidth - this.margin;
      this.viewport.width = this.viewport.right - this.viewport.left + 1;

      this.viewport.top = viewTop;
      this.viewport.bottom = viewBottom - 1;
      if (this.upArrow != null) {
         // Each arrow's touch area is a quarter of the area wide and half the buffer size plus 3
         // tall.
         this.upArrow.width = this.downArrow.width = this.areaWidth >> 2;
         this.upArrow.height = this.downArrow.height = (ServerParams.maxBufferSize >> 1) + 3;
         // The arrows' touch areas start at the viewport side where paint draws them.
         int arrowOffset = ServerParams.enabled ? -2 : 0;
         int arrowEdge = ServerParams.enabled ? this.viewport.right : this.viewport.left;
         this.upArrow.place(this.viewport.top - 1, 10);
         this.upArrow.place(arrowEdge, arrowOffset);
         this.downArrow.place(this.viewport.bottom + 1, -12);
         this.downArrow.place(arrowEdge, arrowOffset);
         this.upArrow.enabled = this.downArrow.enabled = true;
      }

      // Shrinking the viewport by half the buffer size plus 2 on each side leaves the bands where
      // paint draws the arrows at top - 2 and bottom + 2. A maxBufferSize of 16 removes 10 pixels
      // at each end.
      this.viewport.top += (ServerParams.maxBufferSize >> 1) + 2;
      this.viewport.bottom -= (ServerParams.maxBufferSize >> 1) + 2;
      this.viewport.height = (this.viewport.bottom - this.viewport.top) + 1;
      // Rows must be laid out again against the new height, and key focus returns to the list.
      this.layoutValid = false;
      this.selectionIndex = 0;
   }

   @Override
   public final void scrollTo(int amount) {
      // Recomputing the viewport only once placeViewport has run keeps the -1 marker from being
      // turned into real geometry before the first placement.
      super.scrollTo(amount);
      if (this.viewport.top > 0) {
         this.placeViewport();
      }

   }

   // Re-layout, then recompute the viewport once it has been placed
   @Override
   protected final void relayout(int wrapW, int headerH) {
      super.relayout(wrapW, headerH);
      if (this.viewport.top > 0) {
         this.placeViewport();
      }

   }

   protected final void relayout() {
      // Delegates to an inherited two-argument overload with fixed flags.
      relayout(false, true);
   }

   public void refreshSelection() {
      // When the window no longer starts at the first row, the selection is dropped so the next
      // layoutVisible chooses one at the new top. Otherwise the first row is selected without a
      // repaint.
      if (this.topItem != this.firstItem) {
         this.layoutValid = false;
         this.selectedItem = null;
      } else {
         this.selectItem(this.firstItem, false);
      }
   }

   public final void setTitleResource(int resId) {
      // Wraps to the current viewport width minus 2, so the wrap follows the most recent
      // placeViewport. paint draws this text only while there is no visible top item.
      this.titleText = Arrows.wrap(resId, ServerParams.quinaryBuffer, 6, this.viewport.width - 2);
   }

   public final void setTitle(String sv) {
      this.titleText = Arrows.wrap(sv, ServerParams.quinaryBuffer, 6, this.viewport.width - 2);
   }

   @Override
   // Recalculate layout after size change
   protected void setSize(int w, int h) {
      // The selection is saved before it is cleared so it can be scrolled back into view after the
      // rows are re-measured for the new size.
      Item saved = this.selectedItem;
      // Commits any pending editor text before the rows are laid out again.
      this.releaseFocusItem(true);
      this.layoutValid = false;
      this.selectedItem = null;
      super.setSize(w, h);
      if (this.singleColumn) {
         this.margin = (short)((this.areaWidth * 3) / 100);
      } else {
         this.margin = (short)((this.areaWidth << 2) / 100);
      }

      this.placeViewport();

      for (Item current = this.firstItem; current != null; current = current.next) {
         boolean isEditFlag = false;
         // Editor rows get their own text set again before layout, and the true flag passed to
         // layout marks them as editors.
         if (current.kind == 3) {
            EditorItem editor = (EditorItem)current;
            editor.setText(editor.text);
            isEditFlag = true;
         }

         current.layout(this.viewport.width, isEditFlag);
      }

      // Growth is run again for the new free space because scrollSettled is cleared first.
      if (this.expandPercent > 0) {
         this.scrollSettled = false;
         this.distributeExtraSpace();
      }

      this.layoutVisible();
      // A saved row before the window becomes the new top, and one after it becomes the last row
      // of the page. A row already inside the window needs no scroll.
      if (saved != null && this.topItem != null) {
         if (saved.index < this.topItem.index) {
            this.scrollUpTo(saved, true);
         } else if (saved.index > this.bottomItem.index) {
            this.scrollDownTo(saved, true);
         }

         if (!this.layoutValid) {
            this.layoutVisible();
         }

         // Restored directly, because layoutVisible may have picked a different default selection.
         this.selectedItem = saved;
         this.focusItem(saved);
      }
   }

   @Override
   public final int getContentWidth(boolean useCache) {
      // Always the viewport width, whatever useCache says.
      return this.viewport.width;
   }

   @Override
   public final void paintScrollBar() {
      // A repaint is requested only while screenState is positive, the same test the other repaint
      // calls here use.
      if (this.screenState > 0) {
         int y = this.viewport.top;
         int contentH = this.viewport.height;
         this.screen.update(this.viewport.left, y, this.viewport.width, contentH);
      }

   }

   // Drop the scroll position and selection
   public final void resetScroll(boolean repaint) {
      // Committing the editor first keeps typed text from being lost when the selection is
      // dropped.
      this.releaseFocusItem(false);
      this.layoutValid = false;
      // A null top makes layoutVisible start again from the first row.
      this.topItem = null;
      this.selectedItem = null;
      if (this.expandPercent > 0 && !this.scrollSettled) {
         this.distributeExtraSpace();
      }

      if (repaint && this.screenState > 0) {
         this.screen.update();
      }
   }

   public final void updateLayout() {
      // The inherited prepareLayout, layoutContent and finishLayout run in this order around the
      // list's own layout work.
      this.prepareLayout();
      this.layoutContent();
      if (this.expandPercent > 0 && !this.scrollSettled) {
         this.distributeExtraSpace();
      }

      // A still-valid layout needs only the arrows and editor focus refreshed; otherwise the full
      // window is recomputed.
      if (this.layoutValid) {
         this.updateScrollArrows();
         this.focusItem(this.selectedItem);
      } else {
         this.layoutVisible();
      }

      this.finishLayout();
   }

   @Override
   // Commits and releases the active editor
   public void onHide() {
      this.releaseFocusItem(true);
   }

   // Commits the editor text back into its item without releasing the editor
   protected final boolean commitEditor() {
      // Returns true whenever an editor is active and screenState is not negative, even with no
      // pending text. Unlike releaseFocusItem it keeps activeEditor and only clears the
      // pending-edit state.
      boolean committed = false;
      if (this.screenState >= 0 && this.activeEditor != null) {
         committed = true;
         if (this.keyState.pendingEdit) {
            this.activeEditor.setText(this.keyState.takeEditText(false));
         }

         this.keyState.setPendingEdit(false);
      }

      return committed;
   }

   public final void revalidate() {
      if (this.layoutValid) {
         this.updateScrollArrows();
      } else {
         this.layoutVisible();
      }

      if (this.screenState > 0) {
         this.focusItem(this.selectedItem);
         this.screen.update();
      }
   }

   @Override
   public final void setItemText(String text, int itemId) {
      // Precondition: selectedItem is non-null, and when its id matches it must be an EditorItem
      // for the cast to hold.
      if (this.selectedItem.id == itemId) {
         // Releasing first commits or discards the keyState text, so it cannot overwrite the new
         // text afterwards.
         this.releaseFocusItem(true);
         ((EditorItem)this.selectedItem).setText(text);
         this.focusItem(this.selectedItem);
         Item item = this.selectedItem;
         if (this.screenState > 0) {
            // The repainted band starts at the row's top padding and is converted from viewport to
            // screen coordinates by adding viewport.top.
            int y = this.viewport.top + item.itemTop - item.topPad;
            this.screen.update(this.viewport.left, y, this.viewport.width, item.itemBottom - item.itemTop + item.topPad);
         }
      }

   }

   // Add items from array into the list
   public final void addItems(Item[] items, int offset, int count) {
      // Items are read from items[0] up to items[count - 1], and each appended row gets the next
      // index. For example, appending 3 items to a list of 2 gives them indices 2, 3 and 4, and
      // itemCount becomes 5.
      if (items != null) {
         this.selectionIndex = 0;
         this.layoutValid = false;
         int start = 0;
         Item tail;
         // On an empty list items[0] becomes the head and the first visible row, and the loop
         // below starts at index 1.
         if (this.firstItem == null) {
            this.itemCount = 0;
            ++start;
            tail = items[0];
            tail.next = null;
            tail.prev = null;
            tail.linked = true;
            this.firstItem = tail;
            this.topItem = tail;
            tail.index = this.itemCount++;
         } else {
            tail = this.firstItem;

            // Walks to the current tail, so appending costs a pass over the list.
            while(tail != null && tail.next != null) {
               tail = tail.next;
            }
         }

         int end = count + 0;
         for(int i = start; i < end; ++i) {
            Item item = items[i];
            item.linked = true;
            item.next = null;
            item.prev = tail;
            tail.next = item;
            tail = item;
            item.index = this.itemCount++;
         }

      }
   }

   // Append all items from array
   public final void addItems(Item[] items) {
      // A null array is ignored.
      if (items != null) {
         this.addItems(items, 0, items.length);
      }

   }

   // Remove item from linked list
   public final void removeItem(Item item) {
      // Only linked rows are removed, so removing the same row twice has no effect the second
      // time.
      if (item.linked) {
         item.linked = false;
         // Compared by index because indices identify positions while the row is still linked.
         if (this.selectedItem != null && this.selectedItem.index == item.index) {
            this.selectedItem = null;
         }

         if (item == this.firstItem) {
            this.firstItem = item.next;
         }

         if (item.next != null) {
            item.next.prev = item.prev;
         }

         if (item.prev != null) {
            item.prev.next = item.next;
         }

         // When the first visible row goes, the window starts at its predecessor, or at its
         // successor when it was the head.
         if (item == this.topItem) {
            this.topItem = item.prev == null ? item.next : item.prev;
         }

         // Later rows move down one index so indices stay contiguous: removing index 1 from
         // indices 0 to 3 turns the old 2 and 3 into 1 and 2.
         while((item = item.next) != null) {
            --item.index;
         }

         --this.itemCount;
         this.layoutValid = false;
      }
   }

   // Remove all items from list
   public void clearItems() {
      // Commits editor text before the rows go away.
      this.releaseFocusItem(false);

      Item next;
      // Each row is unlinked so addItemFirst, addItemLast and insertItemAfter accept it again;
      // they reject linked rows.
      for(Item current = this.firstItem; current != null; current = next) {
         next = current.next;
         current.linked = false;
      }

      this.selectionIndex = -1;
      this.selectedItem = null;
      this.bottomItem = null;
      this.topItem = null;
      this.itemCount = 0;
      this.hiddenCount = 0;
      this.firstItem = null;
      this.layoutValid = false;
   }

   // Inserts newItem in front of reference, or appends it when reference is not in the list
   public final void insertItemAfter(Item reference, Item newItem) {
      // A row that is already linked is ignored.
      if (!newItem.linked) {
         if (reference != null && !reference.linked) {
            reference = null;
         }

         if (this.firstItem != null && reference != null) {
            this.layoutValid = false;
            newItem.linked = true;
            // The new row takes the reference's index, and the loop below shifts the reference and
            // every later row up by one. Inserting before index 2 in five rows gives the new row
            // index 2, turns the old 2 to 4 into 3 to 5, and makes itemCount 6.
            newItem.index = reference.index;
            newItem.next = reference;
            newItem.prev = reference.prev;
            if (reference.prev != null) {
               reference.prev.next = newItem;
            }

            reference.prev = newItem;
            if (reference == this.firstItem) {
               this.firstItem = newItem;
            }

            while(reference != null) {
               ++reference.index;
               reference = reference.next;
            }

            ++this.itemCount;
         } else {
            // Without a linked reference, or on an empty list, the row is appended.
            this.addItemLast(newItem);
         }
      }
   }

   public final void addItemFirst(Item item) {
      if (item != null && !item.linked) {
         this.selectionIndex = 0;
         this.layoutValid = false;
         item.next = null;
         item.prev = null;
         Item current;
         if (this.firstItem == null) {
            this.itemCount = 0;
            this.firstItem = item;
         } else {
            // Every existing index moves up one to make room for the new head at index 0.
            for(current = this.firstItem; current != null; current = current.next) {
               ++current.index;
            }

            item.next = this.firstItem;
            this.firstItem.prev = item;
            this.firstItem = item;
         }

         item.index = 0;
         item.linked = true;
         ++this.itemCount;
      }
   }

   public final void addItemLast(Item item) {
      if (item != null && !item.linked) {
         this.selectionIndex = 0;
         this.layoutValid = false;
         item.next = null;
         item.prev = null;
         Item current;
         if (this.firstItem == null) {
            this.itemCount = 0;
            this.firstItem = item;
         } else {
            // Empty loop body: it only walks to the tail.
            for(current = this.firstItem; current != null && current.next != null; current = current.next) {
            }

            current.next = item;
            item.prev = current;
         }

         item.linked = true;
         // The new tail's index equals the old count, keeping indices contiguous.
         item.index = this.itemCount++;
      }
   }

   // Height left in the viewport after all rows; also recounts the hidden rows
   public final int getFreeSpace() {
      this.hiddenCount = 0;
      int used = 0;

      for(Item current = this.firstItem; current != null; current = current.next) {
         // A row with exactly one of the bits 0x01 and 0x20 set counts as hidden. Rows with both
         // or neither set take their measured height plus bottom padding.
         int mask = current.flags & 0x21;
         if (mask != 33 && mask != 0) {
            ++this.hiddenCount;
         } else {
            used = used + current.measure(true) + current.bottomPad;
         }
      }

      // Can be negative when the rows overflow. For example, height 200 with three rows of 50 and
      // padding 2 uses 156 and leaves 43.
      return this.viewport.height - used - 1;
   }

   // Grows the rows by expandPercent, bounded by an even share of the free space
   private void distributeExtraSpace() {
      // Marks growth as done before measuring, so callers that test scrollSettled will not repeat
      // it.
      this.scrollSettled = true;
      this.layoutValid = false;
      int free = this.getFreeSpace();
      int shown = this.itemCount - this.hiddenCount;
      if (shown > 0) {
         int share = 0;
         // One pixel per shown row is held back before the share is computed. Free 43 with 3 rows
         // leaves 40 and a share of 13.
         int remaining = free - shown;
         if (remaining > 0) {
            share = remaining / shown;
         }

         if (share > 0) {
            this.layoutValid = false;

            // The loop stops as soon as the remaining pixels are used up.
            for(Item current = this.firstItem; current != null && remaining > 0; current = current.next) {
               if ((current.flags & 0x21) != 33) {
                  // Rows with flag 0x10 keep their weight but still get stretchedHeight recorded.
                  if ((current.flags & 0x10) == 0) {
                     // A weight of 30 at 60% asks for 18, which the share of 13 caps, so the
                     // weight becomes 43 and 27 pixels remain.
                     int grow = current.weight * this.expandPercent / 100;
                     if (grow > share) {
                        grow = share;
                     }

                     current.weight += grow;
                     remaining -= grow;
                  }

                  current.stretchedHeight = current.weight;
               }
            }
         }
      }
   }

   public final Item getSelectedItem() {
      return this.selectedItem;
   }

   protected int getSelectedId() {
      Item item;
      // -1 when nothing is selected.
      if ((item = this.selectedItem) == null) {
         return -1;
      } else {
         return item.id;
      }
   }

   // Walk linked list for the item with the given id
   public final Item findItemById(int targetId) {
      Item found = null;

      // The first row in list order with the id wins; null when none matches.
      for(Item current = this.firstItem; current != null; current = current.next) {
         if (current.id == targetId) {
            found = current;
            break;
         }
      }

      return found;
   }

   // First non-hidden item after the given one, or from the head when null
   public final Item findNextSelectable(Item exclude) {
      Item result = null;
      Item current;
      if (exclude == null) {
         current = this.firstItem;
      } else {
         // The excluded row itself is never tested; the scan starts at its successor.
         current = exclude.next;
      }

      for(; current != null; current = current.next) {
         if ((current.flags & 1) == 0) {
            result = current;
            break;
         }
      }

      return result;
   }

   public final boolean setItemChecked(int itemId, boolean checked) {
      boolean found = false;

      for(Item current = this.firstItem; current != null; current = current.next) {
         // A row counts as checked when flag bit 1 is clear, and only rows whose state differs are
         // changed. The loop does not stop at the first match, so every row with the id is
         // updated, and the result is true if any changed.
         if (current.id == itemId && checked != ((current.flags & 1) == 0)) {
            found = true;
            this.layoutValid = false;
            if (checked) {
               // Clearing bit 1 with -2 keeps the other bits: flags 0x05 become 0x04.
               current.flags &= -2;
            } else {
               current.flags |= 1;
            }
         }
      }

      return found;
   }

   public final void selectItem(Item item, boolean force) {
      // With a stale layout the selection is dropped first, so layoutVisible chooses a default
      // before the requested row is applied.
      if (!this.layoutValid) {
         this.selectedItem = null;
         this.layoutVisible();
      }

      if (item != null) {
         // Only linked rows with a non-zero kind and flag bit 1 clear can be selected; any other
         // argument leaves the current selection in place.
         if (item.linked && item.kind != 0 && (item.flags & 1) == 0) {
            this.selectionIndex = 0;
         } else {
            item = null;
         }
      }

      // Selecting the already selected row changes nothing apart from the focus and repaint steps
      // below.
      if (this.selectedItem != null && item != null && this.selectedItem.index == item.index) {
         item = null;
      }

      if (item != null) {
         this.selectedItem = item;
         // A row before the window becomes the new top, and a row after it becomes the last row of
         // a page.
         if (item.index < this.topItem.index) {
            this.scrollUpTo(item, true);
         } else if (item.index > this.bottomItem.index) {
            this.scrollDownTo(item, true);
         }

         if (!this.layoutValid) {
            this.layoutVisible();
         }
      }

      // Editor focus is set again only when the selection is not already the active editor, which
      // avoids resetting its pending text.
      if (this.selectedItem != this.activeEditor) {
         this.focusItem(this.selectedItem);
      }

      // force requests a full repaint, and only while screenState is positive.
      if (this.screenState > 0 && force) {
         this.screen.update();
      }

   }

   // Walk list to find item with matching id
   public final Item selectItemById(int id, boolean forceUpdate) {
      Item match = null;

      for(Item current = this.firstItem; current != null; current = current.next) {
         if (id == current.id) {
            // Stops at the first row with the id; selectItem may still refuse it.
            this.selectItem(current, forceUpdate);
            match = current;
            break;
         }
      }

      return match;
   }

   // Mark item as current (top) by id
   public final boolean markItemById(int id, boolean select) {
      boolean ok = false;

      // The search stops at the first row with the id even when that row is unlinked or flagged,
      // and the result is then false.
      for(Item current = this.firstItem; current != null; current = current.next) {
         if (current.id == id) {
            if (current.linked && (current.flags & 1) == 0) {
               ok = true;
               // The window starts at this row on the next layout; no layout happens here.
               this.topItem = current;
               this.layoutValid = false;
               if (select) {
                  // A kind 0 row cannot hold the selection, so its successor takes it, the same
                  // rule layoutVisible applies to the top row.
                  this.selectedItem = current.kind == 0 ? current.next : current;
                  this.selectionIndex = 0;
               }
            }
            break;
         }
      }

      return ok;
   }

   /**
    * Hook run after the selection moves by key or after a release on a flag-64 row.
    */
   public void onSelectionChanged() {
   }

   /**
    * Hook run for an activated row by handleCommand and pointerReleased.
    */
   protected void onItemClick(Item item) {
   }

   @Override
   public void keyPressed(int code, int param) {
      // The window must exist before key codes can move or repeat anything.
      if (!this.layoutValid || this.topItem == null) {
         this.layoutVisible();
      }

      if (this.keyState.active) {
         // The upper byte (bits 16 to 23) is treated as a mode and the lower 16 bits as the key;
         // which repeat or delay starts depends on both and on keyState.
         int mode = param & 16711680;
         int key = param & 0xffff;
         if (code == 1) {
            if (mode == 5242880) {
               if (this.keyState.isKeyHeld(1)) {
                  this.eventSink.startRepeat(mode, 700, 200);
               }
            } else if (this.keyState.hasCode(key, mode)) {
               this.eventSink.startRepeat(key, 700, 700);
            } else if (mode != 0) {
               this.eventSink.startDelayed(0, 0);
            }
         } else {
            // While keyState holds a pending code, a delayed event for this key is scheduled
            // instead of cancelling events.
            if (this.keyState.hasPendingCode()) {
               this.eventSink.startDelayed(key, 700);
               return;
            }

            this.eventSink.cancel();
         }

      } else {
         super.keyPressed(code, param);
      }
   }

   protected void handleLeftKey(int param) {
      int key;
      // A code that keyState consumes ends the repeat and resets keyState, so the list does not
      // move.
      if ((key = this.keyState.consume(65536)) != 0) {
         this.keyState.clear();
         this.eventSink.stopRepeat();
      } else {
         // param 1 moves the selection back, and a repeat starts only when focus is on the list
         // and the move succeeded. Any other param stops the repeat and gives focus back to a
         // selected editor row.
         if (param == 1) {
            boolean moved = this.moveSelection(false);
            if (this.selectionIndex == 0 && moved) {
               this.eventSink.startRepeat(65536, 500, 200);
            }
         } else {
            this.eventSink.stopRepeat();
            if (this.selectionIndex == 0) {
               this.focusItem(this.selectedItem);
            }
         }

      }
   }

   protected void handleRightKey(int param) {
      int key;
      // Mirror of handleLeftKey with a different code, a full keyState clear, and forward
      // movement.
      if ((key = this.keyState.consume(196608)) != 0) {
         this.keyState.clearAll();
         this.eventSink.stopRepeat();
      } else {
         if (param == 1) {
            boolean moved = this.moveSelection(true);
            if (this.selectionIndex == 0 && moved) {
               this.eventSink.startRepeat(196608, 500, 200);
            }
         } else {
            this.eventSink.stopRepeat();
            if (this.selectionIndex == 0) {
               this.focusItem(this.selectedItem);
            }
         }

      }
   }

   // Moves the selection one selectable item forward or back, scrolling as needed
   private final boolean moveSelection(boolean forward) {
      boolean moved = false;
      // A stale layout is rebuilt instead of moving, and that counts as a move so the screen
      // repaints.
      if (this.layoutValid && this.topItem != null) {
         if (this.selectionIndex == 0) {
            boolean changed = false;
            // Commits editor text before the selection leaves the editor.
            this.releaseFocusItem(false);
            if (this.selectedItem != null && !this.selectedItem.linked) {
               this.selectedItem = null;
            }

            Item oldSelection;
            if ((oldSelection = this.topItem == null ? null : this.selectedItem) != null && oldSelection.linked && this.layoutValid) {
               short oldTop = this.topItem.index;
               short oldBottom = this.bottomItem.index;
               Item current;
               if (forward) {
                  Item next = this.topItem;
                  int overflow = 0;
                  // When the last row fits, the starting overflow is how far the old selection's
                  // bottom sits above the viewport bottom, which is zero or negative.
                  if (this.bottomItem != null && this.bottomItem.itemBottom < this.viewport.height) {
                     overflow = oldSelection.itemBottom - this.viewport.height + 1;
                  }

                  // Looks for the next row with a non-zero kind and flag bit 1 clear after the old
                  // selection.
                  for(current = oldSelection.next; current != null; current = current.next) {
                     if (current.kind != 0 && (current.flags & 1) == 0) {
                        // A row past the window adds its measured height, less a pixel for kind 2
                        // or a top padding over 2, and at least 1 pixel must be scrolled.
                        if (current.index > this.bottomItem.index) {
                           overflow += current.measure(true);
                           if (current.kind == 2) {
                              --overflow;
                           }

                           if (current.topPad > 2) {
                              --overflow;
                           }

                           if (overflow <= 0) {
                              overflow = 1;
                           }
                        } else if (current.itemBottom > this.viewport.height) {
                           next = null;
                           overflow = current.itemBottom - this.viewport.height + 1;
                        }

                        int y = overflow;

                        // Drops top rows until the needed shift is covered. gap is how far the top
                        // row reaches past the shift. The first pass always drops the top row.
                        // After that, in multi-column mode a gap of at least a quarter of the
                        // threshold stops the scroll: a gap under the threshold drops that row
                        // too, and a larger one keeps it partly shown. With threshold 36 and shift
                        // 30, a top row ending at 20 gives gap -11 and is dropped; the next one
                        // ending at 45 gives gap 14 and is dropped, and the loop ends.
                        while(overflow > 0 && this.topItem.next != null) {
                           int gap = this.topItem.itemBottom - y - 1;
                           if (!this.singleColumn && next != this.topItem && gap >= SCROLL_THRESHOLD >> 2) {
                              if (gap < SCROLL_THRESHOLD) {
                                 this.topItem = this.topItem.next;
                                 overflow = -gap;
                              } else {
                                 overflow = 0;
                              }
                           } else {
                              this.topItem = this.topItem.next;
                              overflow = -gap;
                           }
                        }
                        break;
                     }
                  }
               } else {
                  for(current = oldSelection.prev; current != null; current = current.prev) {
                     if (current.kind != 0 && (current.flags & 1) == 0) {
                        // A previous row before the window becomes the new top.
                        if (current.index <= this.topItem.index && current.index < this.topItem.index) {
                           this.topItem = current;
                        }
                        break;
                     }
                  }
               }

               // A move counts only when a different row was found.
               changed = current != null && current != this.selectedItem;
               if (current != null) {
                  this.selectedItem = current;
               }

               // A changed window needs a full layout; otherwise only the offsets and arrows are
               // corrected.
               if (oldTop != this.topItem.index || oldBottom != this.bottomItem.index) {
                  this.layoutValid = false;
               }

               if (this.layoutValid) {
                  this.adjustScroll();
                  this.updateScrollArrows();
               } else {
                  this.layoutVisible();
               }
            } else {
               this.layoutValid = false;
            }

            moved = changed;
         }
      } else {
         this.layoutVisible();
         moved = true;
      }

      // After a move on screen the editor is committed, the hook runs and the whole screen is
      // repainted.
      if (this.screenState > 0 && moved) {
         this.releaseFocusItem(false);
         this.onSelectionChanged();
         this.screen.update();
      }

      return moved;
   }

   protected void handleUpKey(int param) {
      int key;
      // A code that keyState consumes is handled by pressUp, which decides whether to keep
      // repeating; otherwise the inherited handler runs.
      if ((key = this.keyState.consume(262144)) != 0) {
         if (this.keyState.pressUp(param)) {
            this.eventSink.startRepeat(key, 700, 200);
            return;
         }

         this.eventSink.stopRepeat();
      } else {
         super.handleUpKey(param);
      }

   }

   protected void handleDownKey(int param) {
      int key;
      // Mirror of handleUpKey using pressDown.
      if ((key = this.keyState.consume(131072)) != 0) {
         if (this.keyState.pressDown(param)) {
            this.eventSink.startRepeat(key, 700, 200);
            return;
         }

         this.eventSink.stopRepeat();
      } else {
         super.handleDownKey(param);
      }

   }

   // Makes the given item, or the one after the last visible, the first visible item
   private final void scrollUpTo(Item item, boolean skipLayout) {
      // On a valid layout a null item means the row after the last visible one, which pages
      // forward. On a stale layout the argument is replaced and the scan starts at the first row.
      if (this.layoutValid && this.topItem != null) {
         if (item == null) {
            item = this.bottomItem.next;
         }
      } else {
         item = this.firstItem;
      }

      // The first row from there on with flag bit 1 clear becomes the top. If there is none, the
      // window is left as it was.
      for(Item candidate = item; candidate != null; candidate = candidate.next) {
         if ((candidate.flags & 1) == 0) {
            item = candidate;
            break;
         }
      }

      if (item != null) {
         this.topItem = item;
         this.layoutValid = false;
      }

   }

   // Scrolls so the given item, or the one before the first visible, ends the page
   private final void scrollDownTo(Item anchor, boolean fromEnd) {
      // On a valid layout a null anchor means the row before the first visible one, which pages
      // back. On a stale layout the scan starts at the last row.
      if (this.layoutValid && this.topItem != null) {
         if (anchor == null) {
            anchor = this.topItem.prev;
         }
      } else {
         for(anchor = this.firstItem; anchor != null && anchor.next != null; anchor = anchor.next) {
         }
      }

      for(Item candidate = anchor; candidate != null; candidate = candidate.prev) {
         if ((candidate.flags & 1) == 0) {
            anchor = candidate;
            break;
         }
      }

      if (anchor != null) {
         this.topItem = anchor;
         int rowsLeft = this.visibleLimit <= 0 ? Integer.MAX_VALUE : this.visibleLimit;
         int remaining = this.viewport.height;
         Item itemIterator = this.topItem;

         // Walks backward from the anchor, keeping each row whose measured height still leaves
         // positive room and that visibleLimit allows, so the anchor ends the page. Height 100
         // with rows of 40 and padding 2 keeps two rows: 100 becomes 59, then 18, and a third row
         // would leave -22.
         while(itemIterator != null) {
            if ((itemIterator.flags & 1) == 0) {
               int left = remaining - itemIterator.measure(true);
               if (left <= 0 || rowsLeft <= 0) {
                  break;
               }

               --rowsLeft;
               remaining = left - itemIterator.bottomPad;
               this.topItem = itemIterator;
               // One pixel is given back per row, and two when the padding exceeds 2, matching the
               // tolerance in layoutVisible.
               ++remaining;
               if (itemIterator.bottomPad > 2) {
                  ++remaining;
               }
            }

            itemIterator = itemIterator.prev;
         }

         this.layoutValid = false;
      }
   }

   private final void layoutVisible() {
      // Three and four percent of the reference width: the largest leftover spread one pixel at a
      // time, and the cap used for pinned rows.
      int minItemHeight = (3 * ScreenMetrics.referenceWidth) / 100;
      int maxExtraPerItem = (4 * ScreenMetrics.referenceWidth) / 100;
      // Set first so the helper calls below, which check layoutValid, see a valid layout.
      this.layoutValid = true;
      if (this.firstItem == null) {
         this.selectedItem = null;
         this.bottomItem = null;
         this.topItem = null;
      } else if (this.topItem == null) {
         this.topItem = this.firstItem;
      } else if (!this.topItem.linked) {
         this.topItem = this.firstItem;
      }

      // The window may not start on a row with flag bit 1 set.
      while(this.topItem != null && (this.topItem.flags & 1) != 0) {
         this.topItem = this.topItem.next;
      }

      if (this.topItem == null) {
         this.viewport.empty = true;
         this.updateScrollArrows();
      } else {
         int maxVisible = this.visibleLimit <= 0 ? Integer.MAX_VALUE : this.visibleLimit;
         int totalHeight = 0;
         int tolerance = 0;
         int visibleCount = 0;
         byte lastBottomPad = 0;
         Item prevItem = this.topItem;

         do {
            if ((prevItem.flags & 1) != 0) {
               prevItem.itemBottom = 0;
            } else {
               // Each row starts after the previous row's bottom padding. A first row with topPad
               // 3, weight 40 and bottomPad 2 spans 3 to 43, and the next row's top padding begins
               // at 45.
               int rowStart = totalHeight + lastBottomPad;
               byte topPad = prevItem.topPad;
               prevItem.itemTop = (short)(rowStart + topPad);
               prevItem.itemBottom = (short)(prevItem.itemTop + prevItem.weight);
               this.bottomItem = prevItem;
               totalHeight = rowStart + (prevItem.weight + topPad);
               lastBottomPad = prevItem.bottomPad;
               ++visibleCount;
               --maxVisible;
               int overflow = totalHeight - this.viewport.height;
               // The first row is always kept, even when it alone overflows the viewport.
               if (overflow > 0 && visibleCount > 1) {
                  if (this.singleColumn) {
                     // tolerance collects 1 per selectable row, or 2 when that row's bottomPad
                     // exceeds 2. If the overflow reaches this tolerance, the last row is dropped.
                     // Otherwise it stays, partly shown, with half its bottomPad added.
                     if (overflow >= tolerance) {
                        totalHeight = this.bottomItem.prev.itemBottom;
                        this.bottomItem = this.bottomItem.prev;
                        --visibleCount;
                     } else {
                        totalHeight += this.bottomItem.bottomPad >> 1;
                     }
                  } else {
                     // When less than SCROLL_THRESHOLD is left below the previous row, the partial
                     // row is dropped, unless it is the selected one. Otherwise the page is
                     // treated as filled exactly, plus the tolerance.
                     int tail = this.viewport.height - this.bottomItem.prev.itemBottom;
                     if (tail < SCROLL_THRESHOLD && (this.selectedItem == null || this.selectedItem.index != this.bottomItem.index)) {
                        totalHeight = this.bottomItem.prev.itemBottom;
                        this.bottomItem = this.bottomItem.prev;
                        --visibleCount;
                     } else {
                        totalHeight = this.viewport.height + tolerance;
                     }
                  }
                  break;
               }

               // A row with flag 8 ends the page and, when there is room, is pinned near the
               // viewport bottom. A bottomPad of 2 with maxExtraPerItem 9 gives a fixedPad of 4,
               // so with 50 spare pixels the row ends 4 pixels above the bottom.
               if ((prevItem.flags & 8) != 0) {
                  int fixedPad = prevItem.bottomPad > maxExtraPerItem ? prevItem.bottomPad >> 1 : maxExtraPerItem >> 1;
                  if (fixedPad < -overflow) {
                     prevItem.itemBottom = (short)(this.viewport.height - fixedPad);
                     prevItem.itemTop = (short)(prevItem.itemBottom - prevItem.measure(false));
                  }

                  totalHeight = this.viewport.height;
                  break;
               }

               // Only rows with a non-zero kind add to the single-column tolerance.
               if (prevItem.kind != 0) {
                  tolerance += prevItem.bottomPad > 2 ? 2 : 1;
               }
            }

            prevItem = prevItem.next;
         } while(prevItem != null && maxVisible > 0);

         int extra = this.viewport.height - totalHeight;
         if (extra > 0) {
            // Leftover height is spread only when every shown item fits on one page. arrangeMode 1
            // keeps a quarter of it and 2 keeps a half: 40 spare pixels become 10 or 20.
            if (this.topItem != this.findNextSelectable(null) || this.findNextSelectable(this.bottomItem) != null) {
               extra = 0;
            } else {
               switch(this.arrangeMode) {
               case 0:
                  extra = 0;
                  break;
               case 1:
                  extra >>= 2;
                  break;
               case 2:
                  extra >>= 1;
                  break;
               default:
                  break;
               }
            }
         }

         // In single-column mode the leftover becomes equal gaps between rows. 10 pixels over 3
         // rows gives a step of 5 and shifts of 0, 5 and 10, while a single row is moved down by
         // half the leftover.
         if (this.singleColumn && extra > 0) {
            int offset = 0;
            int step;
            if (visibleCount > 1) {
               step = extra / (visibleCount - 1);
            } else {
               offset = step = extra >> 1;
            }

            for(Item itemp = this.topItem; itemp != null && itemp.index <= this.bottomItem.index; itemp = itemp.next) {
               if ((itemp.flags & 1) == 0) {
                  itemp.itemTop += offset;
                  itemp.itemBottom += offset;
                  offset += step;
               }
            }
         } else if (extra != 0 && extra <= visibleCount * minItemHeight) {
            int unit = extra > 0 ? 1 : 0;
            int remaining = extra * unit;

            do {
               int shift = 0;

               for(Item anchor = this.topItem; anchor != null && anchor.index <= this.bottomItem.index; anchor = anchor.next) {
                  if ((anchor.flags & 1) == 0) {
                     anchor.itemTop += shift;
                     if (remaining > 0 && anchor.kind != 0) {
                        shift += unit;
                     }

                     anchor.itemBottom += shift;
                     --remaining;
                  }
               }
            } while(remaining > 0);
         }

         // A kept selection must be selectable and inside the window. Anything else is replaced by
         // the top row, or by the row after it when the top has kind 0.
         if (this.selectedItem != null) {
            if (this.selectedItem.kind != 0 && (this.selectedItem.flags & 1) == 0) {
               if (this.selectedItem.index < this.topItem.index) {
                  this.selectedItem = null;
               } else if (this.selectedItem.index > this.bottomItem.index) {
                  this.selectedItem = null;
               }
            } else {
               this.selectedItem = null;
            }
         }

         if (this.selectedItem == null) {
            // Cleared so that focusItem below registers the new selection again if it is an
            // editor.
            this.activeEditor = null;
            this.selectedItem = this.topItem;
            if (this.selectedItem.kind == 0) {
               this.selectedItem = this.selectedItem.next;
            }
         }

         this.viewport.empty = false;
         // Shifts the window so the selection is fully visible before its editor position is
         // taken.
         this.adjustScroll();
         this.focusItem(this.selectedItem);
         this.updateScrollArrows();
      }
   }

   // Ensure selected item is fully visible
   private final void adjustScroll() {
      if (this.selectedItem == null) {
         return;
      }

      // Single-column layouts keep their computed positions.
      if (this.singleColumn) {
         return;
      }

      int deltaDown = 0;
      // A selected top row starting above the viewport gives a negative delta, which moves every
      // row down. A selected bottom row ending 15 pixels below a 200-pixel viewport moves every
      // row up by 15.
      if (this.selectedItem.index == this.topItem.index) {
         if (this.selectedItem.itemTop < 0) {
            deltaDown = this.selectedItem.itemTop;
         }
      } else if (this.selectedItem.index == this.bottomItem.index && this.selectedItem.itemBottom > this.viewport.height) {
         deltaDown = this.selectedItem.itemBottom - this.viewport.height;
      }

      if (deltaDown != 0) {
         Item itemp = this.topItem;

         while(itemp != null && itemp.index <= this.bottomItem.index) {
            if ((itemp.flags & 1) == 0) {
               itemp.itemTop -= deltaDown;
               itemp.itemBottom -= deltaDown;
            }

            itemp = itemp.next;
         }
      }

   }

   // Set each scroll arrow's flag depending on whether items lie past the selection in its direction
   private final void updateScrollArrows() {
      // An arrow stays enabled only while every row past the selection in its direction has flag
      // 4. handlePointerDrag moves the selection only when the arrow's flag has been cleared.
      this.downArrow.enabled = this.upArrow.enabled = true;
      if (this.selectedItem != null) {
         for(Item probe = this.selectedItem.prev; probe != null; probe = probe.prev) {
            if (!probe.hasFlag(4)) {
               this.upArrow.enabled = false;
               break;
            }
         }

         for(Item probe = this.selectedItem.next; probe != null; probe = probe.next) {
            if (!probe.hasFlag(4)) {
               this.downArrow.enabled = false;
               break;
            }
         }
      }

      // The scroll bar is switched on here but never switched off.
      if (this.hasScrollBar) {
         this.screen.scrollBarVisible = true;
      }

   }

   @Override
   public void handleCommand(int param) {
      // Only command 2 is handled. It acts only while key focus is on the list, calls
      // onEmptySelect when nothing is visible, and activates the selection unless it has flag 64.
      if (param == 2) {
         if (!this.layoutValid || this.topItem == null) {
            this.layoutVisible();
         }

         if (this.selectionIndex != 0) {
            return;
         }

         if (this.topItem == null) {
            this.onEmptySelect();
            return;
         }

         if (this.selectedItem != null && (this.selectedItem.flags & 64) == 0) {
            this.onItemClick(this.selectedItem);
         }
      }

   }

   @Override
   public int consumeKey(int param) {
      int op = -1;
      int key;
      // Returns keyState's reading for a code it consumes. For the two codes the left and right
      // handlers use, it moves the selection and returns 0 while another move is still possible,
      // or -1 otherwise.
      if ((key = this.keyState.consume(param)) != 0) {
         op = this.keyState.read(param);
      } else if (param == 65536) {
         this.moveSelection(false);
         if (this.canMoveSelection(false)) {
            op = 0;
         }
      } else if (param == 196608) {
         this.moveSelection(true);
         if (this.canMoveSelection(true)) {
            op = 0;
         }
      }

      return op;
   }

   @Override
   public void releaseKey(int param) {
      // Pending key input is flushed before the inherited release handling.
      if (this.keyState.active) {
         this.keyState.flush();
      }
      super.releaseKey(param);
   }

   // True if the selection can move in the given direction
   private boolean canMoveSelection(boolean direction) {
      boolean can = false;
      // Forward is possible while the selection is above the last visible row, backward while it
      // is below the first; at those edges, the rows beyond the window decide.
      if (this.topItem != null && this.bottomItem != null && this.selectedItem != null) {
         if (direction) {
            if (this.selectedItem.index < this.bottomItem.index) {
               can = true;
            } else {
               can = this.hasMoreInDirection(direction);
            }
         } else if (this.selectedItem.index > this.topItem.index) {
            can = true;
         } else {
            can = this.hasMoreInDirection(direction);
         }
      }

      return can;
   }

   // whether scrolling in the given direction would reveal more items
   private boolean hasMoreInDirection(boolean direction) {
      return this.layoutValid && this.topItem != null ? this.hasVisibleNeighbor(direction) : false;
   }

   private boolean hasVisibleNeighbor(boolean direction) {
      boolean can = false;
      if (this.layoutValid && this.topItem != null) {
         Item probe;
         if (!direction) {
            probe = this.topItem.prev;

            while(probe != null) {
               if ((probe.flags & 1) == 0) {
                  can = true;
                  break;
               }

               probe = probe.prev;
            }
         } else if (this.bottomItem.itemBottom <= this.viewport.height) {
            probe = this.bottomItem.next;

            while(probe != null) {
               if ((probe.flags & 1) == 0) {
                  can = true;
                  break;
               }

               probe = probe.next;
            }
         } else {
            can = true;
         }
      }

      return can;
   }

   @Override
   // Paint item list: scroll arrows, items, and the text shown when empty
   public void paint(Graphics g) {
      int clipTop = this.areaTop;
      int clipBottom = clipTop + this.areaHeight - 1;
      // Painting needs current row positions.
      if (!this.layoutValid) {
         this.layoutVisible();
      }

      super.paintBackground(g);
      // In multi-column mode on low-end platforms, the viewport band clamped to
      // viewTop..viewBottom is repainted through paintRange before the rows are drawn.
      if (!this.singleColumn) {
         int vpTop = clipTop;
         int vpBottom = clipBottom;
         if (clipTop < viewTop) {
            vpTop = viewTop;
         }

         if (clipBottom > viewBottom) {
            vpBottom = viewBottom;
         }

         int vpHeight;
         if ((vpHeight = vpBottom - vpTop) > 0 && ServerParams.isLowEndPlatform) {
            super.paintRange(g, 0, this.viewport.left, vpTop, this.viewport.width, vpHeight);
         }
      }

      g.setColor(foreground);
      // The arrows are drawn on the same side placeViewport put their touch areas, inset by the
      // buffer size, in the bands reserved above and below the viewport.
      int axPos = ServerParams.enabled ? this.viewport.right - ServerParams.maxBufferSize : this.viewport.left + ServerParams.maxBufferSize;
      if (this.hasMoreInDirection(true)) {
         Arrows.drawArrow(g, axPos, this.viewport.bottom + 2, ServerParams.maxBufferSize, 2);
      }

      if (this.hasMoreInDirection(false)) {
         Arrows.drawArrow(g, axPos, this.viewport.top - 2, ServerParams.maxBufferSize, 1);
      }

      int vpLeft = this.viewport.left;
      // The area clip is turned into viewport-local limits. With area 0 to 319 and viewport top 30
      // and height 260, vpTop is 0 and vpHeight is 260.
      int vpTop = clipTop - this.viewport.top;
      if (vpTop < 0) {
         vpTop = 0;
      }

      int vpBottom = clipBottom;
      if (clipBottom > this.viewport.top + this.viewport.height) {
         vpBottom = this.viewport.top + this.viewport.height;
      }

      int vpHeight = vpBottom - this.viewport.top;
      int vpOriginY = this.viewport.top;
      g.translate(vpLeft, vpOriginY);
      short selIdx = this.selectedItem == null ? (short)-1 : this.selectedItem.index;
      Item item = this.topItem;
      Item lastItem = this.bottomItem;

      while(item != null && item.index <= lastItem.index) {
         // Each row's clip includes its top padding and one pixel below its bottom. Flagged rows
         // and rows wholly outside the clip are skipped.
         int iClipTop = item.itemTop - item.topPad;
         int iClipBottom = item.itemBottom + 1;
         if ((item.flags & 1) != 0 || iClipBottom <= vpTop || iClipTop >= vpHeight) {
            item = item.next;
            continue;
         }

         if (iClipTop < vpTop) {
            iClipTop = vpTop;
         }

         if (iClipBottom > vpHeight) {
            iClipBottom = vpHeight;
         }

         g.setClip(0, iClipTop, this.viewport.width + 1, iClipBottom - iClipTop);
         short ty = item.itemTop;
         // Rows draw from their own top, so the graphics origin is moved to itemTop and restored
         // afterwards.
         g.translate(0, ty);
         // The selection is highlighted only while a pointer press rests on a row.
         boolean sel = selIdx == item.index && this.rowTouched;
         item.paint(g, item.itemBottom - item.itemTop, sel);
         g.translate(0, -ty);
         item = item.next;
      }

      if (this.topItem == null && this.titleText != null && this.titleText.hasLines()) {
         Buffer buf = ServerParams.quinaryBuffer;
         int lineY = buf.stride;
         int cx = this.viewport.width >> 1;
         g.setColor(foreground);

         // With no visible rows the wrapped title is drawn line by line, anchored HCENTER|TOP (17)
         // at the viewport centre, until draw returns a negative value.
         while(this.titleText.draw(g, buf, cx, lineY, 17) >= 0) {
            lineY += buf.stride;
         }
      }

      g.translate(-vpLeft, -vpOriginY);
      paintFrame(g);
   }

   private final void releaseFocusItem(boolean focusParent) {
      // Pending keyState text is written into the editor and keyState is reset, while the editor
      // reference is cleared even when screenState is negative.
      if (this.screenState >= 0 && this.activeEditor != null) {
         if (this.keyState.pendingEdit) {
            this.activeEditor.setText(this.keyState.takeEditText(false));
         }

         this.keyState.reset();
      }

      this.activeEditor = null;
   }

   // Gives input focus to an editor item
   private final boolean focusItem(Item item) {
      boolean changed = false;
      // Only editor rows (kind 3) take focus. A new editor releases the old one and registers with
      // keyState at its screen position, and the result is true only then. The same editor only
      // has its pending edit re-armed.
      if (this.screenState >= 0 && item != null && item.kind == 3) {
         if (item != this.activeEditor) {
            this.releaseFocusItem(true);
            this.activeEditor = (EditorItem)item;
            int x = this.viewport.left;
            int y = this.activeEditor.itemTop;
            if (this.activeEditor != null) {
               y += this.viewport.top;
            }

            this.keyState.setPendingEdit(this.activeEditor, x, y);
            changed = true;
         } else {
            this.keyState.setPendingEdit(true);
         }

         return changed;
      } else {
         return false;
      }
   }

   @Override
   // Pages back toward the first item
   protected final void onFocusLost(boolean restore) {
      // Dropping the selection lets layoutVisible pick the new top row. scrollDownTo(null) ends
      // the new page at the row before the old top.
      this.selectedItem = null;
      if (this.layoutValid) {
         this.scrollDownTo(null, true);
      }

      if (!this.layoutValid) {
         this.layoutVisible();
      }

      if (this.topItem != null) {
         this.selectionIndex = 0;
      }

      this.screen.update();
   }

   @Override
   // Pages forward toward the last item
   protected final void onFocusGained(boolean force) {
      // scrollUpTo(null) starts the new page at the row after the old bottom, and the selection
      // becomes its top.
      this.selectedItem = null;
      if (this.layoutValid) {
         this.scrollUpTo(null, true);
      }

      if (!this.layoutValid) {
         this.layoutVisible();
      }

      if (this.topItem != null) {
         this.selectionIndex = 0;
      }

      this.screen.update();
   }

   // Press down: init drag tracking state
   protected void pointerPressed(int px, int py) {
      // Each press starts a new gesture with its flags cleared and is handled as a press, not a
      // drag step.
      this.eventSink.cancel();
      this.rowTouched = false;
      this.pointerMoved = false;
      this.wasDragged = false;
      this.handlePointerDrag(px, py, false);
   }

   // Handles a press or drag at the given point
   private final void handlePointerDrag(int px, int py, boolean startDrag) {
      this.eventSink.cancel();
      boolean changed = false;
      boolean handled = false;
      // Arrow taps count only on the initial press. A tap moves the selection and starts a repeat
      // only when that arrow's enabled flag is cleared.
      if (!startDrag) {
         if (this.upArrow != null && this.upArrow.contains(px, py)) {
            handled = true;
            if (!this.upArrow.enabled) {
               this.moveSelection(false);
               this.eventSink.startRepeat(65536, 500, 200);
            }
         } else if (this.downArrow != null && this.downArrow.contains(px, py)) {
            handled = true;
            if (!this.downArrow.enabled) {
               this.moveSelection(true);
               this.eventSink.startRepeat(196608, 500, 200);
            }
         }
      }

      if (!handled) {
         Item previousSelection = this.selectedItem;
         int hitId;
         if ((hitId = this.hitTestArea(px, py)) == 0) {
            boolean keepHighlight = this.selectionIndex != 0 || !startDrag;
            Item savedTop = this.topItem;
            if (px >= this.viewport.left && px <= this.viewport.right) {
               int localX = px - this.viewport.left;
               int localY = py - this.viewport.top;
               int savedSelectionIndex = this.selectionIndex;
               this.selectionIndex = 0;
               Item newSelection = null;
               Item cursor = this.topItem;

               // Finds the first row under the point, skipping rows with flag 256. When only one
               // row is visible, any y inside the viewport matches it.
               while(cursor != null && cursor.index <= this.bottomItem.index) {
                  if ((cursor.flags & 256) != 0 || (localY < cursor.itemTop || localY > cursor.itemBottom) && this.topItem.index != this.bottomItem.index
                        || localX < cursor.left || localX > cursor.left + cursor.width) {
                     cursor = cursor.next;
                     continue;
                  }

                  // A drag step after a row was touched scrolls the list instead of selecting. A
                  // point above the selection advances the top forward, past kind 0 and flagged
                  // rows, and one below pulls it back. Each step adjusts selectionIndex and lays
                  // out again, until the selection reaches the point or no rows remain that way.
                  if (startDrag && this.rowTouched) {
                     if (this.selectedItem.prev != null && cursor.index <= this.selectedItem.prev.index
                           || this.topItem.index == this.bottomItem.index && localY < cursor.itemTop + 10) {
                        do {
                           if (!this.hasVisibleNeighbor(true) || localY >= this.selectedItem.itemTop
                                 && (this.topItem.index != this.bottomItem.index || localY >= this.selectedItem.itemTop + 10)) {
                              break;
                           }

                           do {
                              this.releaseFocusItem(true);
                              this.topItem = this.topItem.next;
                              this.pointerMoved = true;
                           } while(this.topItem.kind == 0 || (this.topItem.flags & 1) != 0);

                           --this.selectionIndex;
                           this.layoutVisible();
                        } while(this.topItem.index != this.bottomItem.index);
                     } else if (this.selectedItem.next != null && cursor.index >= this.selectedItem.next.index
                           || this.topItem.index == this.bottomItem.index && localY > cursor.itemBottom) {
                        do {
                           if (!this.hasVisibleNeighbor(false) || localY <= this.selectedItem.itemBottom) {
                              break;
                           }

                           do {
                              this.releaseFocusItem(true);
                              this.topItem = this.topItem.prev;
                              this.pointerMoved = true;
                           } while(this.topItem.kind == 0 || (this.topItem.flags & 1) != 0);

                           ++this.selectionIndex;
                           this.layoutVisible();
                        } while(this.topItem.index != this.bottomItem.index);
                     }

                     newSelection = this.selectedItem;
                     if (Arrows.isOutsideTapZone(px, py)) {
                        this.pointerMoved = true;
                     }
                  } else {
                     // A press selects the touched row. An action row whose own hit area contains
                     // the point is pressed, and wasDragged records it for the release.
                     newSelection = cursor;
                     this.rowTouched = true;
                     if (this.fromSubclass && cursor.type == 2 && ((ActionItem)cursor).hitTest(localX, localY)) {
                        ((ActionItem)cursor).press();
                        this.wasDragged = true;
                     }
                  }
                  break;
               }

               if (newSelection != null) {
                  Item firstChangedItem = this.selectedItem;
                  this.selectedItem = newSelection;
                  if (firstChangedItem != null) {
                     if (firstChangedItem.index == newSelection.index) {
                        // Reselecting the same row still repaints when the drag scrolled, which
                        // shows as a changed selectionIndex.
                        firstChangedItem = savedSelectionIndex != this.selectionIndex ? newSelection : null;
                     }
                  } else {
                     firstChangedItem = newSelection;
                  }

                  if (this.screenState > 0 && firstChangedItem != null) {
                     this.screen.update(this.viewport.left, this.viewport.top, this.viewport.width, this.viewport.height);
                  }

                  if (this.selectedItem != null) {
                     // The screen is scrolled to a point a sixth of the area across and 6 below
                     // the selected row's top. If that point plus the screen width passes the
                     // viewport bottom, it is pulled up to 6 above the nearer of the row bottom
                     // and viewport bottom. With viewport 30 to 290, itemTop 200, itemBottom 240
                     // and width 240, y becomes 270 - 240 - 6 = 24.
                     int scrollX = this.areaWidth / 6;
                     int scrollY = this.selectedItem.itemTop + this.viewport.top + 6;
                     int scrollSpan = this.screen.getWidth();
                     if (scrollY + scrollSpan > this.viewport.bottom) {
                        int limit = this.viewport.top + this.selectedItem.itemBottom < this.viewport.bottom ? this.viewport.top + this.selectedItem.itemBottom : this.viewport.bottom;
                        scrollY = limit - scrollSpan - 6;
                     }

                     this.screen.scrollTo(scrollX, scrollY);
                  }
               }
            }

            changed = keepHighlight || savedTop != this.topItem;
         } else if (hitId != this.selectionIndex && hitId != -1) {
            this.selectionIndex = hitId;
            changed = true;
         }

         // A new selection commits the editor and refreshes the arrow flags.
         if (previousSelection != this.selectedItem) {
            changed = true;
            this.releaseFocusItem(false);
            this.updateScrollArrows();
         }

         if (changed) {
            this.screen.update();
         }
      }

   }

   // Tap/release: activate hit item or trigger command
   protected void pointerReleased(int px, int py) {
      this.eventSink.cancel();
      // Ending the press turns off the row highlight.
      this.rowTouched = false;
      // A release outside the tap zone with no earlier movement is applied as a final drag step
      // and then counts as movement, so no row is activated.
      if (!this.pointerMoved && Arrows.isOutsideTapZone(px, py)) {
         this.handlePointerSelect(px, py);
         this.pointerMoved = true;
      }

      int hitId = this.hitTestArea(px, py);
      if (hitId != 1 && hitId != 2) {
         // Activation needs key focus on the list, no movement, and a release inside the selected
         // row's box.
         if (hitId == this.selectionIndex && hitId == 0) {
            Item item = this.selectedItem;
            int localY = py - this.viewport.top;
            int localX = px - this.viewport.left;
            if (!this.pointerMoved) {
               if (item != null && item.linked && localY >= item.itemTop && localY < item.itemBottom && localX >= item.left
                     && localX <= item.left + item.width) {
                  if (item.kind == 3) {
                     EditorItem editItem = (EditorItem)item;
                     this.releaseFocusItem(true);
                     this.focusItem(editItem);
                     // An editor row hands its current characters and text to the engine store.
                     // The limit passed is the row's caret value, and this list is recorded as the
                     // owner.
                     String initText = new String(editItem.chars);
                     String result = editItem.getText();
                     short editId = editItem.id;
                     int maxLength = editItem.caret;
                     Engine.instance.owner = this;
                     Engine.instance.ownerIndex = editId;
                     if (Engine.instance.store != null) {
                        Engine.instance.store.onEdit(initText, result, 0, maxLength);
                        Engine.instance.store.onEditDone();
                     }
                  } else if ((item.flags & 64) == 0) {
                     // Action rows are released first. If the screen is busy, a press that hit the
                     // action area and a release still inside it issue the screen command and
                     // clear the selection, while a press that missed it calls onItemClick; a
                     // screen that is not busy does neither.
                     if (this.fromSubclass && item.type == 2) {
                        ActionItem actionItem = (ActionItem)item;
                        actionItem.release();
                        if (this.fromSubclass && this.screen.isBusy()) {
                           if (this.wasDragged && actionItem.hitTest(localX, localY)) {
                              this.screen.setCommand(true);
                              this.clearSelection();
                           } else if (!this.wasDragged) {
                              this.onItemClick(actionItem);
                           }
                        }
                     } else {
                        this.onItemClick(item);
                     }
                  } else {
                     // Rows with flag 64 only run the selection hook.
                     this.onSelectionChanged();
                  }
               }
            } else if (this.fromSubclass && item.type == 2) {
               ((ActionItem)item).release();
            }
         }
      } else if (this.activeEditor != this.selectedItem) {
         // A release on an arrow gives focus back to the selected editor row.
         this.focusItem(this.selectedItem);
      }

      this.pointerMoved = false;
      // The gesture is over: the drag's scroll count goes, so the keys act on the list again.
      this.selectionIndex = 0;
      this.screen.update();
   }

   @Override
   protected final void clearSelectionCallback() {
      this.eventSink.cancel();
   }

   @Override
   protected final boolean handlePointerHit(int px, int py) {
      // Always reports the hit as handled.
      this.handlePointerSelect(px, py);
      return true;
   }

   private final void handlePointerSelect(int px, int py) {
      int hitId = this.hitTestArea(px, py);
      // Arrow areas are ignored here; a point in the viewport is handled as a drag step, and
      // anywhere else pending events are cancelled.
      if (hitId == 1 || hitId == 2) {
         return;
      }

      if (hitId == 0) {
         this.handlePointerDrag(px, py, true);
      } else {
         this.eventSink.cancel();
      }

   }

   private final int hitTestArea(int px, int py) {
      int ret = -1;
      // The arrows are tested before the viewport, so an overlap counts as an arrow; a point
      // outside all three gives -1.
      if (this.upArrow.contains(px, py)) {
         ret = this.upArrow.id;
      } else if (this.downArrow.contains(px, py)) {
         ret = this.downArrow.id;
      } else if (this.viewport.contains(px, py)) {
         ret = this.viewport.id;
      }

      return ret;
   }

   // True when the list holds items and the inherited shown flag is set
   final boolean isShownWithItems() {
      return this.itemCount != 0 && this.shown;
   }

   public final int getItemCount() {
      return this.itemCount;
   }

   // The other versions' list members the navigation screen calls: a menu for the soft-key bar,
   // widgets that take touches, its colours and a row type
   protected int type;
   protected int textColor;
   protected int selectedTextColor;
   protected int mutedColor;
   protected int colorSelectedText;
   protected int menuCursor;
   protected final java.util.Vector menu = new java.util.Vector();
   protected final java.util.Vector widgets = new java.util.Vector();

   public final int getSelectedIndex() {
      // Returns the selected row's id, or -1, and not its position in the list.
      return getSelectedId();
   }

   protected final void addMenuItem(Item item) {
      // Appended to the menu vector, separate from the linked rows.
      menu.addElement(item);
   }

   protected final void setCursor(int index) {
      menuCursor = index;
   }

   protected final void addItem(ImageLabelItem widget) {
      // Kept in widgets, apart from the linked rows that layoutVisible and paint walk.
      widgets.addElement(widget);
   }

   protected void select(int id, boolean update) {
      // Delegates to selectItemById, so only the first row with the id is tried.
      selectItemById(id, update);
   }

   protected void onResume() {
   }

   protected final void updateDisplay() {
      // Repaints the whole inherited width by height through repaintArea.
      repaintArea(0, 0, width, height);
   }

   protected final void repaintRegion(int x, int y, int w, int h) {
      repaintArea(x, y, w, h);
   }
}
