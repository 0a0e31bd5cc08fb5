/*
 * Turns an eligible route node into a flattened list of link ids plus an ordered array of label
 * entries (text, icon, maneuver, cue, boundary and sign entries) in a SegmentList. buildSegments
 * builds a RouteSegment chain from the node's link and offset. It can extend that chain with
 * following segments, merging neighbours that qualify. It then either records a short incomplete
 * entry through addEntry, or copies every valid segment's links into the output and appends
 * entries selected by the spacing bit mask. addRouteEntry does most of the per-segment labelling,
 * using the fill*, select* and resolveEntry helpers on a shared LabelHolder. The static workspace
 * and label holder are shared by every instance, and resetBuffers returns all pooled buffers after
 * each call. init must run before buildSegments because it supplies metrics and the scratch index
 * list.
 */
package unnamed;

public final class RouteLabeler implements RouteStrategy {

  /**
   * Scratch list of link ids that collectBoundaries fills and turns into BoundPoints. It is
   * cleared at the start of each use and is created in init, so init must run before any
   * buildSegments call that reaches collectBoundaries.
   */
  private IntList indexList;

  /**
   * One pool shared by all instances through a static field. Slots and scan states are acquired
   * and released around each load, and resetBuffers marks every bucket and cell free again at the
   * end of buildSegments.
   */
  static private LayoutWorkspace workspace  = new LayoutWorkspace();

  /**
   * Shared, static holder for the names and signs resolved for one segment. addRouteEntry resets
   * it before each segment, so its contents only describe the segment being labelled.
   */
  static private LabelHolder     labelHolder;

  private TextMetrics            metrics;

  /**
   * These three fields are reset at the start of every addRouteEntry call. boundaryEmitted limits
   * distance warnings to one segment per chain, separatorEmitted records that a maneuver entry
   * already exists for the next segment to update, and accumulatedWidth sums each segment's
   * endDistance minus startDistance.
   */
  private boolean boundaryEmitted   = false;
  private boolean separatorEmitted  = false;
  private int     accumulatedWidth  = 0;
  /**
   * Passed unchanged to every RouteSegment.build call; within this class only init assigns it, to
   * false.
   */
  private boolean flagged;
  /**
   * Compared with "enus" in addRouteEntry to choose the near warning threshold for lower-rank
   * segments without the alt flag.
   */
  private String  locale       = null;
  /**
   * State handed into and read back from RouteSegment.build through a one-element array, and
   * passed to iconCode and fillManeuver. init starts it at 1, and its value carries over from one
   * buildSegments call to the next.
   */
  private int     lastState;

  static {
    new LayoutWorkspace();
    // Created once at class load, so all instances label into the same holder object.
    labelHolder = new LabelHolder();
    new LabelHolder();
  }

  /**
   * Stores the metrics and locale, creates a fresh index list, clears flagged and restarts
   * lastState at 1; nothing here touches the shared static workspace.
   */
  public void init(TextMetrics textMetrics, boolean useLocale, String localeName) {
    metrics = textMetrics;
    indexList = new IntList();
    flagged = false;
    lastState = 1;
    locale = localeName;
  }

  /**
   * Divides four shared static constants in place, so repeated calls compound and every user of
   * RouteConstants sees the result. Integer division truncates, for example 250 / 4 gives 62, and
   * a divisor of zero throws ArithmeticException.
   */
  public void scaleMetrics(int divisor) {
    RouteConstants.scaledLength /= divisor;
    RouteConstants.scaledMargin /= divisor;
    RouteConstants.scaledGap /= divisor;
    RouteConstants.lookaheadBonus /= divisor;
  }

  /**
   * True when the node is eligible and its link id appears among the first linkCount ids. If the
   * match is the last id and endOffset is not -1, the node's offset must also lie before
   * endOffset. For example, with ids [7, 9] and endOffset 40, a node on link 9 at offset 30
   * matches but one at offset 50 does not, unless 7 matches first. In every other case the result
   * stays false.
   */
  public boolean matchesStep(RouteNode node, SegmentList segments) {
    boolean matched = false;
    if (isEligible(node)) {
      for (int i = 0; i < segments.linkCount; i++) {
        if (node.linkId == segments.linkIds[i]) {
          if (i == segments.linkCount - 1 && segments.endOffset != -1) {
            if (node.offset < segments.endOffset) return true;
          } else return true;
        }
      }
    }
    return matched;
  }

  /**
   * Returns -2 for an ineligible node and -1 if anything throws. Otherwise it maps the first build
   * status: 1 or -4 give 1, -2 gives -4, and anything else gives -3. rightToLeft is passed on as
   * the alt flag that picks the alternative distance thresholds and cue codes. compact enables
   * chain extension. spacing is a bit mask: 4 adds a boundary entry, 8 icon entries, 0x20 an
   * end-boundary entry, and bits 1, 2 and 0x40 are interpreted by addRouteEntry.
   */
  public int buildSegments(RouteNode node, SegmentList primary, SegmentList secondary, boolean rightToLeft, boolean compact, int spacing) {
    RouteSegment segment = null;
    try {
      if (!isEligible(node)) return -2;

      LayoutWorkspace ws = workspace;
      LabelHolder labels = labelHolder;
      // Decides which maneuver (14 when true, 15 when false) may be merged, and is passed to
      // iconCode.
      boolean extended = metrics.isLeftSide();

      segment = new RouteSegment(ws, metrics);
      int nextStatus = -1;
      RouteSegment current = segment;
      // A one-element array lets build both read and replace the state, and the value is copied
      // back into lastState after each call.
      int[] stateOut = new int[1];
      stateOut[0] = lastState;
      // The first build uses Integer.MAX_VALUE in the third position, whereas each extension below
      // passes the computed lookahead there.
      int status = segment.build(node.linkId, node.offset, Integer.MAX_VALUE, flagged, stateOut);
      lastState = stateOut[0];

      // A -4 status records only the first segment, as an incomplete entry; no extension or label
      // entries follow.
      if (status == -4) {
        addEntry(secondary, segment, ws, labels);
      } else if (status == 1) {
        // Running total of links across the chain, used later to size the output link array.
        int stepCount = segment.links.size;
        // Number of separate segments in the chain. Merges do not raise it, and it stops extension
        // at maxMergedSegments.
        int mergeCount = 1;

        // extend the route with following segments, merging neighbours that qualify
        if (compact && segment.kind != 5) {
          boolean first = true;
          boolean extDone;

          do {
            RouteSegment prev = current;
            // Each extension starts at the link by which the current segment exits.
            int nextDirection = current.exitLink.id;
            // Lookahead depends on road class: 1 or 2 use lookaheadMajor, 3 or 4 use
            // lookaheadMedium, and anything else uses lookaheadMinor. lookaheadBonus is added when
            // needed, and every extension after the first is cut to two thirds with integer maths,
            // for example 100 becomes 66.
            int scaleFactor = RouteConstants.lookaheadMinor;
            if (current.roadClass == 1 || current.roadClass == 2) {
              scaleFactor = RouteConstants.lookaheadMajor;
            } else if (current.roadClass == 3 || current.roadClass == 4) {
              scaleFactor = RouteConstants.lookaheadMedium;
            }

            if (SegmentUtil.needsExtraLookahead(current)) {
              scaleFactor += RouteConstants.lookaheadBonus;
            }

            if (!first) {
              scaleFactor = scaleFactor * 2 / 3;
            }

            // The new segment is linked in before it is built, so a failed build stays in the
            // chain. Later walks stop at the first segment whose valid flag is false.
            current.next = new RouteSegment(ws, metrics);
            current = current.next;
            // Unlike the first build, each extension starts from the metrics' current state rather
            // than the stored lastState.
            stateOut[0] = metrics.currentState();
            nextStatus = current.build(nextDirection, 0, scaleFactor, flagged, stateOut);
            lastState = stateOut[0];

            // Only a status of 1 counts as an extension; any other status ends the loop after this
            // pass.
            extDone = nextStatus == 1;
            if (extDone) {
              stepCount += current.links.size;
              boolean combine = false;
              int proximity;
              // The threshold comes from the smaller road class of the pair: classes 1 and 2 share
              // one value, 3 and 4 another, and everything else a third.
              switch (current.roadClass < prev.roadClass ? current.roadClass : prev.roadClass) {
              case 1:
                proximity = 0x23;
                break;
              case 2:
                proximity = 0x23;
                break;
              case 3:
                proximity = 0x1E;
                break;
              case 4:
                proximity = 0x1E;
                break;
              case 5:
                proximity = 0x19;
                break;
              default:
                proximity = 0x19;
              }
              // Headings are summed modulo 360, and the merge test below requires the sum to lie
              // within angleTolerance of 180. For example, headings 100 and 85 give 185, which
              // passes when the tolerance is at least 5.
              int sum = (prev.heading + current.heading) % 360;
              // Merging requires all of the following: both segments of kind 1 or 3, the same
              // maneuver (14 with extended, or 15 without), a start-distance difference below
              // proximity, both valid, the heading sum in band, and current.limitDistance at least
              // current.endDistance.
              if ((prev.kind == 1 || prev.kind == 3) && (current.kind == 1 || current.kind == 3) && prev.maneuver == current.maneuver && ((prev.maneuver == 14 && extended) || (prev.maneuver == 15 && !extended)) && current.startDistance - prev.startDistance < proximity && prev.valid && current.valid && sum >= 180 - RouteConstants.angleTolerance && sum <= 180 + RouteConstants.angleTolerance && current.limitDistance >= current.endDistance) {
                combine = true;
              }
              if (combine) {
                // merge current into prev
                current.shapeLinks.appendTo(prev.shapeLinks);
                // Shape links, exit link and links are moved into prev and then cleared from
                // current, so none are collected twice. stepCount stays correct because it already
                // counted current's links.
                current.exitLink.copyTo(prev.exitLink);
                current.shapeLinks.clear();
                current.exitLink.reset();
                current.anchorLink.reset();
                current.links.appendTo(prev.links);
                current.links.clear();

                // The merged direction depends on both inputs. prev 1 or 2 gives 1 when current is
                // 1 or 3 and 2 when current is 2 or 4. prev 3 or 4 gives 3 or 4 in the same way.
                // Every other pair gives 1. For example, prev 2 with current 4 gives 2.
                int prevDir = prev.direction;
                int curDir = current.direction;
                int newDir;
                if (prevDir == 2 || prevDir == 1) {
                  if (curDir == 1 || curDir == 3) newDir = 1;
                  else if (curDir == 2 || curDir == 4) newDir = 2;
                  else newDir = 1;
                } else if (prevDir == 4 || prevDir == 3) {
                  if (curDir == 1 || curDir == 3) newDir = 3;
                  else if (curDir == 2 || curDir == 4) newDir = 4;
                  else newDir = 1;
                } else {
                  newDir = 1;
                }
                prev.direction = newDir;
                // Maneuver 16 marks a merged segment, and addRouteEntry skips the early warning
                // for it.
                prev.maneuver = 16;
                // The merged segment keeps the smaller road class and the larger rank and
                // importance, and takes its exit position from the later part; its limit is set
                // back to its own end distance.
                prev.roadClass = current.roadClass < prev.roadClass ? current.roadClass : prev.roadClass;
                prev.rank = current.rank > prev.rank ? current.rank : prev.rank;
                prev.exitPosition = current.exitPosition;
                prev.limitDistance = prev.endDistance;
                prev.importance = current.importance > prev.importance ? current.importance : prev.importance;

                // The shape is rebuilt from the anchor link to the new exit link only when the
                // anchor's attributes load; the slots are released either way.
                NodeSlots nodeSlots = ws.acquireSlots();
                if (prev.metrics.loadAttributes(prev.anchorLink.id, nodeSlots) == 1) {
                  prev.rebuildShape(prev.anchorLink, nodeSlots, prev.exitLink);
                }
                ws.releaseSlots(nodeSlots);
                // current is unlinked and prev becomes current, so the next pass extends from the
                // merged segment without increasing mergeCount.
                prev.next = current.next;
                // The merged segment is valid or suppressed if either part was.
                prev.valid |= current.valid;
                prev.suppressed |= current.suppressed;
                current = prev;
              } else {
                mergeCount++;
              }
            }

            // From here on, lookaheads use the reduced two-thirds factor.
            first = false;
          } while (extDone && mergeCount < RouteConstants.maxMergedSegments && current.kind != 5);
        }

        // If the last extension returned -4, only the first segment is recorded as incomplete, and
        // the rest of the chain is not output.
        if (nextStatus == -4) {
          addEntry(secondary, segment, ws, labels);
        } else {
          // Finds the last segment of the leading run of valid segments. For A(valid), B(valid),
          // C(invalid) the tail is B.
          RouteSegment tail = segment;
          for (RouteSegment walk = segment; walk != null && walk.valid; walk = walk.next) {
            if (walk.next == null || !walk.next.valid) tail = walk;
          }

          RouteSegment finalSeg = tail;
          // Unless it ends at a kind-5 segment, the tail is lengthened by lookaheadBonus or
          // tailLength, and the links this adds are counted too.
          if (tail.kind != 5) {
            if (SegmentUtil.needsExtraLookahead(finalSeg)) stepCount += finalSeg.extendTail(RouteConstants.lookaheadBonus, mergeCount);
            else stepCount += finalSeg.extendTail(RouteConstants.tailLength, mergeCount);
          }

          int total = stepCount;
          SegmentList outList = secondary;
          // The link array only grows and is never shrunk; linkCount marks how much of it is used.
          // The copy below assumes stepCount equals the sum of link counts over the valid
          // segments.
          if (outList.linkIds.length < total) {
            outList.linkIds = new int[total];
          }

          outList.linkCount = total;
          int pos = 0;
          for (RouteSegment walk = segment; walk != null && walk.valid; walk = walk.next) {
            int segSize = walk.links.size;
            for (int j = 0; j < segSize; j++) {
              outList.linkIds[pos] = walk.links.values[j];
              pos++;
            }
          }

          // The output ends at the tail's end offset, which matchesStep later compares against a
          // node offset.
          secondary.endOffset = finalSeg.endOffset;

          // Makes sure at least seven entry slots exist before the fixed-index writes below.
          addLabelEntry(secondary, 6);

          // baseIndex is the next free entry slot. Each writer fills that slot, increments
          // baseIndex, and also increments the list's entryCount.
          int baseIndex = 0;
          // Bit 4 fills entry 0 with a type-4 boundary entry: its bounds come from
          // collectBoundaries, and its distance is the first segment's endDistance raised to at
          // least minDistance.
          if ((spacing & 4) != 0 && segment != null && segment.valid) {
            addLabelEntry(secondary, 1);
            secondary.entries[0].type = 4;
            collectBoundaries(segment, secondary.entries[0].bounds, ws);
            int width = segment.endDistance;
            if (width < RouteConstants.minDistance) width = RouteConstants.minDistance;
            secondary.entries[0].distance = width;
            baseIndex++;
            secondary.entryCount++;
          }

          // Bit 8 adds one icon entry per valid segment; the maneuver is passed as the icon
          // variant only for kind-2 segments, and -1 otherwise.
          if ((spacing & 8) != 0) {
            for (RouteSegment walk = segment; walk != null && walk.valid; walk = walk.next) {
              int automode = walk.iconCode(extended, lastState);
              addLabelEntry(secondary, baseIndex + 1);
              int iconWidth = walk.endDistance;
              if (iconWidth < RouteConstants.minDistance) iconWidth = RouteConstants.minDistance;
              addIconEntry(secondary, automode, iconWidth, baseIndex,
                  walk.kind == 2 ? walk.maneuver : -1);
              baseIndex++;
            }
          }

          // addRouteEntry returns the next free slot, so the entries added after it continue from
          // there.
          baseIndex = addRouteEntry(segment, spacing, secondary, ws, labels, rightToLeft, baseIndex);

          // Under the debug switch with bit 2, cue entries are added for markers between the first
          // segment's end distance and the last valid step's exit position, which is shifted back
          // by 800 for kind 4.
          if (DebugFlags.enabled) {
            if ((spacing & 2) != 0 && segment.links.size > 0) {
              RouteSegment lastStep = segment;
              while (lastStep.next != null && lastStep.next.valid) {
                lastStep = lastStep.next;
              }

              int dbgWidth = segment.endDistance;
              int dbgIdx = lastStep.exitPosition;
              if (lastStep.kind == 4) dbgIdx -= 800;
              baseIndex = addMarkerEntries(dbgWidth, dbgIdx, segment.endDistance, secondary, baseIndex, rightToLeft);
            }
          }

          // Bit 0x20 adds one type-32 entry at the start distance of the first kind-5 segment,
          // raised to at least minDistance; the break stops after that segment.
          if ((spacing & 0x20) != 0) {
            for (RouteSegment walk = segment; walk != null && walk.valid; walk = walk.next) {
              if (walk.kind == 5) {
                int boundaryWidth = walk.startDistance;
                addLabelEntry(secondary, baseIndex + 1);
                secondary.entries[baseIndex].type = 32;
                secondary.entries[baseIndex].distance = boundaryWidth < RouteConstants.minDistance ? RouteConstants.minDistance : boundaryWidth;
                baseIndex++;
                secondary.entryCount++;
                break;
              }
            }
          }

          // Only for kinds 1 and 3 is the start pushed later, by the neighbour-based spacing of
          // the anchor link.
          if (segment.kind == 1 || segment.kind == 3) {
            int extraSpacing = computeSpacing(segment.anchorLink);
            secondary.startDistance = segment.startDistance + extraSpacing;
          } else {
            secondary.startDistance = segment.startDistance;
          }

          secondary.endDistance = segment.endDistance;

          // Records each valid segment's anchor link id in order, so segmentIds must have room for
          // every valid segment.
          int colorIdx = 0;
          for (RouteSegment walk = segment; walk != null && walk.valid; walk = walk.next) {
            secondary.segmentIds[colorIdx] = walk.anchorLink.id;
            colorIdx++;
          }
        }
      }

      // Build statuses are translated here into this method's return codes.
      int finalStatus;
      if (status == 1 || status == -4) {
        finalStatus = 1;
      } else if (status == -2) {
        finalStatus = -4;
      } else {
        finalStatus = -3;
      }

      // Every pooled buffer is returned on the normal paths, so the next call starts with empty
      // pools.
      resetBuffers(segment, ws);
      return finalStatus;
    } catch (Throwable t) {
      // A failed build or label returns its pooled buffers too.
      if (segment != null) resetBuffers(segment, workspace);
      return -1;
    }
  }

  /**
   * Releases the segment chain, then marks every in-use bucket and cell free and clears it. It
   * makes sure slot 0 exists in each pool and rewinds both cursors to 0, so the next acquisitions
   * start from the front of the pools.
   */
  private static void resetBuffers(RouteSegment seg, LayoutWorkspace ws) {
    seg.release();
    LayoutWorkspace w = ws;

    for (int i = 0; i < w.buckets.length; i++) {
      if (w.buckets[i] != null) {
        Bucket bk = w.buckets[i];
        if (!bk.free) {
          bk = w.buckets[i];
          bk.free = true;
          w.buckets[i].clear();
        }
      }
    }

    if (w.buckets.length < 0) {
      w.growBuckets();
    }

    if (w.buckets[0] == null) {
      w.buckets[0] = new Bucket(w, 0);
    }

    w.bucketCursor = 0;
    w = ws;

    for (int i = 0; i < w.cells.length; i++) {
      if (w.cells[i] != null) {
        Cell c = w.cells[i];
        if (!c.free) {
          c = w.cells[i];
          c.free = true;
          w.cells[i].clear();
        }
      }
    }

    if (w.cells.length < 0) {
      w.growCells();
    }

    if (w.cells[0] == null) {
      w.cells[0] = new Cell(w, 0);
    }

    w.cellCursor = 0;
  }

  /**
   * Fills list as an incomplete result: start distance, the segment's link ids, an optional text
   * entry in slot 0, and an icon entry after it. When there are no links only the flag, start
   * distance and zero count are set. The text and icon entries both use attachIdx as their
   * distance, which is -1 unless the first link loaded.
   */
  private void addEntry(SegmentList list, RouteSegment seg, LayoutWorkspace ws, LabelHolder holder) {
    list.incomplete = true;
    list.startDistance = seg.startDistance;
    int count = seg.links.size;
    list.linkCount = count;

    if (count > 0) {
      // Grows the id array only when it is too small to hold the copied ids.
      if (list.linkIds.length < count) {
        list.linkIds = new int[count];
      }

      for (int j = 0; j < count; j++) {
        list.linkIds[j] = seg.links.values[j];
      }

      int lastNode = 0;
      int attachIdx = -1;
      // With a single link, lastNode stays 0 and attachIdx stays -1.
      if (seg.links.size > 1) {
        int firstNode = seg.links.values[0];
        lastNode = seg.links.values[seg.links.size - 1];
        ScanState scan = ws.acquireScan();
        // attachIdx takes the first link's length only when the load reports 1.
        if (metrics.loadLink(firstNode, scan) == 1) attachIdx = scan.length;
        ws.releaseScan(scan);
      }

      int labelIdx = 0;
      NodeSlots slotBuf = ws.acquireSlots();
      // Ensures at least three entry slots before the text and icon writes.
      addLabelEntry(list, 2);
      if (metrics.loadAttributes(lastNode, slotBuf) == 1) {
        holder.reset();
        // Flag value 1 asks fillStartEntry for names only, not signs.
        fillStartEntry(1, seg, slotBuf, holder);
        String display = SegmentUtil.composeName(holder.primaryName, holder.secondaryName, holder.extraNames);
        labelIdx++;
        addTextEntry(list, display, attachIdx, 0);
      }

      // Written at labelIdx, so the icon lands in slot 1 after a text entry and in slot 0 when the
      // attributes did not load.
      addIconEntry(list, 0, attachIdx, labelIdx, -1);
      ws.releaseSlots(slotBuf);
    }
  }

  /**
   * Averages the spacing constants of the neighbouring links' levels (1 to 5) and halves the
   * average. Neighbours that are the same link reversed (id equal to minus the scan id) and levels
   * outside 1 to 5 are skipped. For example, two neighbours worth 10 and 20 give 30 / (2 * 2) = 7.
   * The result is 0 when the scan is null, has no usable neighbours, or its id array is shorter
   * than neighborCount.
   */
  private int computeSpacing(ScanState scan) {
    int result = 0;
    int accumulated = 0;
    int count = 0;

    if (scan != null && scan.neighborCount > 0 && scan.neighborIds != null && scan.neighborIds.length >= scan.neighborCount) {
      for (int i = 0; i < scan.neighborCount; i++) {
        int nodeId = scan.neighborIds[i];
        if (scan.id != -nodeId) {
          byte attrType = metrics.linkLevel(nodeId);
          int space = 0;
          if (attrType == 5) {
            space = RouteConstants.spacingLevel5;
          } else if (attrType == 4) {
            space = RouteConstants.spacingLevel4;
          } else if (attrType == 3) {
            space = RouteConstants.spacingLevel3;
          } else if (attrType == 2) {
            space = RouteConstants.spacingLevel2;
          } else if (attrType == 1) {
            space = RouteConstants.spacingLevel1;
          }

          if (space > 0) {
            accumulated += space;
            count++;
          }
        }
      }

      if (count > 0 && accumulated > 0) {
        result = accumulated / (count * 2);
      }
    }

    return result;
  }

  /**
   * Collects names from slots1: slots of primaryType and secondaryType are joined with "/" into
   * extraNames when bit 1 is set. With checkAlternate, a type-3 slot becomes the alternate sign
   * under bit 2, and pickAlternate may then replace it from slots2. Under bit 64, the sign comes
   * from slots2 when an alternate exists, otherwise from slots1 with primaryType unless that is
   * -1. addRouteEntry calls this with its tertiary and quaternary types.
   */
  private void fillLabels(int flags, NodeSlots slots1, NodeSlots slots2, LabelHolder out, int primaryType, int secondaryType, boolean checkAlternate) {
    StringBuffer primaryNames = new StringBuffer();
    StringBuffer secondaryNames = new StringBuffer();

    for (int i = 0; i < slots1.attributeCount; i++) {
      Slot slot = slots1.attributes[i];
      if (checkAlternate && slot.type == 3) {
        if ((flags & 2) != 0) {
          out.alternateSign = slot;
        }
      } else if (slot.type == primaryType) {
        if ((flags & 1) != 0) {
          appendName(slot, primaryNames);
        }
      } else if (slot.type == secondaryType) {
        if ((flags & 1) != 0) {
          appendName(slot, secondaryNames);
        }
      }
    }

    if (checkAlternate) {
      pickAlternate(flags, out, slots2);
    }

    if ((flags & 1) != 0) {
      out.extraNames = joinNames(primaryNames, secondaryNames);
    }

    if ((flags & 64) != 0) {
      if (out.alternateSign != null) {
        out.signId = ((TypedSlots) slots2).sourceId;
        out.signType = 3;
      } else if (primaryType != -1) {
        out.signId = ((TypedSlots) slots1).sourceId;
        out.signType = primaryType;
      }
    }
  }

  /**
   * Only the first primary-typed slot becomes both the primary sign (bit 2) and the primary name
   * (bit 1); later ones are ignored. Secondary and tertiary slots are joined as extra names, but
   * only when at least one of those types is not -1. Under bit 64, a sign is set only when an
   * alternate sign was found.
   */
  private void fillLabelsByType(int flags, NodeSlots slots1, NodeSlots slots2, LabelHolder out, int primary, int secondary, int tertiary, boolean checkAlternate) {
    StringBuffer secondaryNames = new StringBuffer();
    StringBuffer tertiaryNames = new StringBuffer();

    for (int i = 0; i < slots1.attributeCount; i++) {
      Slot s = slots1.attributes[i];
      if (s.type == primary) {
        if ((flags & 2) != 0) {
          if (out.primarySign == null) {
            out.primarySign = s;
            out.primarySignSource = ((TypedSlots) slots1).sourceId;
          }
        }
        if ((flags & 1) != 0) {
          if (out.primaryName == null) {
            out.primaryName = s;
          }
        }
      } else if (s.type == secondary) {
        if ((flags & 1) != 0) {
          appendName(s, secondaryNames);
        }
      } else if (s.type == tertiary) {
        if ((flags & 1) != 0) {
          appendName(s, tertiaryNames);
        }
      }
    }

    if (checkAlternate) {
      pickAlternate(flags, out, slots2);
    }

    if ((flags & 1) != 0) {
      if (secondary != -1 || tertiary != -1) {
        out.extraNames = joinNames(secondaryNames, tertiaryNames);
      }
    }

    if ((flags & 64) != 0) {
      if (out.alternateSign != null) {
        out.signId = ((TypedSlots) slots2).sourceId;
        out.signType = 3;
      }
    }
  }

  /**
   * Like fillLabelsByType, except that the second primary-typed slot fills the secondary sign and
   * secondary name. Under bit 64, direction 3 with an alternate sign uses slots2 with type 3;
   * every other case uses slots1 with the primary type.
   */
  private void fillLabelsFull(int flags, NodeSlots slots1, NodeSlots slots2, LabelHolder out, int primary, int secondary, int tertiary, RouteSegment segment, boolean checkAlternate) {
    StringBuffer secondaryNames = new StringBuffer();
    StringBuffer tertiaryNames = new StringBuffer();

    for (int i = 0; i < slots1.attributeCount; i++) {
      Slot s = slots1.attributes[i];
      if (s.type == primary) {
        if ((flags & 2) != 0) {
          if (out.primarySign == null) {
            out.primarySign = s;
            out.primarySignSource = ((TypedSlots) slots1).sourceId;
          } else if (out.secondarySign == null) {
            out.secondarySign = s;
          }
        }
        if ((flags & 1) != 0) {
          if (out.primaryName == null) {
            out.primaryName = s;
          } else if (out.secondaryName == null) {
            out.secondaryName = s;
          }
        }
      } else if (s.type == secondary) {
        if ((flags & 1) != 0) {
          appendName(s, secondaryNames);
        }
      } else if (s.type == tertiary) {
        if ((flags & 1) != 0) {
          appendName(s, tertiaryNames);
        }
      }
    }

    if (checkAlternate) {
      pickAlternate(flags, out, slots2);
    }

    if ((flags & 1) != 0) {
      if (secondary != -1 || tertiary != -1) {
        out.extraNames = joinNames(secondaryNames, tertiaryNames);
      }
    }

    if ((flags & 64) != 0) {
      if (segment.direction == 3) {
        if (out.alternateSign != null) {
          out.signId = ((TypedSlots) slots2).sourceId;
          out.signType = 3;
        } else {
          out.signId = ((TypedSlots) slots1).sourceId;
          out.signType = primary;
        }
      } else {
        out.signId = ((TypedSlots) slots1).sourceId;
        out.signType = primary;
      }
    }
  }

  /**
   * Returns "A/B/C" for "A/B" and "C", either buffer alone when the other is empty, and null when
   * both are empty. The first buffer is modified by the join.
   */
  private static String joinNames(StringBuffer secondaryNames, StringBuffer tertiaryNames) {
    String result = null;
    if (secondaryNames.length() > 0) {
      if (tertiaryNames.length() > 0) {
        secondaryNames.append("/");
        secondaryNames.append(tertiaryNames);
        result = secondaryNames.toString();
      } else {
        result = secondaryNames.toString();
      }
    } else if (tertiaryNames.length() > 0) {
      result = tertiaryNames.toString();
    }
    return result;
  }

  /**
   * Adds a "/" separator only once the buffer already holds a name.
   */
  private static void appendName(Slot slot, StringBuffer names) {
    if (names.length() > 0) {
      names.append("/");
    }
    names.append(slot.text());
  }

  /**
   * Sets bit (type - 4) for each attribute of type 4 to 15 and ignores other types. For example,
   * types 4 and 9 give 0x21, and a repeated type does not change the result.
   */
  private static int flagsOf(NodeSlots slots) {
    int index = 0;

    for (int i = 0; i < slots.attributeCount; i++) {
      switch (slots.attributes[i].type) {
      case 4:
        index |= 1;
        break;

      case 5:
        index |= 2;
        break;

      case 6:
        index |= 4;
        break;

      case 7:
        index |= 8;
        break;

      case 8:
        index |= 0x10;
        break;

      case 9:
        index |= 0x20;
        break;

      case 10:
        index |= 0x40;
        break;

      case 11:
        index |= 0x80;
        break;

      case 12:
        index |= 0x100;
        break;

      case 13:
        index |= 0x200;
        break;

      case 14:
        index |= 0x400;
        break;

      case 15:
        index |= 0x800;
        break;

      default:
        break;
      }
    }

    return index;
  }

  /**
   * Reads the lowest three bits: type 4 is chosen if present. Otherwise rtl (the anchor id's sign
   * in addRouteEntry) chooses between 5 and 6, and only the chosen one is checked. For example,
   * when only 6 is present and rtl is true the result is -1. The three selectors below follow the
   * same pattern on the next bits.
   */
  private static int selectPrimary(int flags, boolean rtl) {
    int result = -1;
    if ((flags & 1) != 0) {
      result = 4;
    } else if (rtl) {
      if ((flags & 2) != 0) {
        result = 5;
      }
    } else if ((flags & 4) != 0) {
      result = 6;
    }
    return result;
  }

  /**
   * Same pattern on bits 3 to 5: type 7, otherwise 8 when rtl or 9 when not.
   */
  private static int selectSecondary(int flags, boolean rtl) {
    int result = -1;
    if ((flags & 8) != 0) {
      result = 7;
    } else if (rtl) {
      if ((flags & 16) != 0) {
        result = 8;
      }
    } else if ((flags & 32) != 0) {
      result = 9;
    }
    return result;
  }

  /**
   * Same pattern on bits 6 to 8: type 10, otherwise 11 when rtl or 12 when not.
   */
  private static int selectTertiary(int flags, boolean rtl) {
    int result = -1;
    if ((flags & 64) != 0) {
      result = 10;
    } else if (rtl) {
      if ((flags & 128) != 0) {
        result = 11;
      }
    } else if ((flags & 256) != 0) {
      result = 12;
    }
    return result;
  }

  /**
   * Same pattern on bits 9 to 11: type 13, otherwise 14 when rtl or 15 when not.
   */
  private static int selectQuaternary(int flags, boolean rtl) {
    int result = -1;
    if ((flags & 512) != 0) {
      result = 13;
    } else if (rtl) {
      if ((flags & 1024) != 0) {
        result = 14;
      }
    } else if ((flags & 2048) != 0) {
      result = 15;
    }
    return result;
  }

  /**
   * A suppressed segment gets the suppressed form. Otherwise direction 4 counts as 1 unless
   * confirmed, and kind 3 is reported as kind 1 when the requested direction is 1 or 2. The
   * holder's signs, lastState and the sameSign result are then passed to fillManeuver.
   */
  private void fillEntry(RouteSegment seg, LabelHolder holder, int direction, boolean useDirection, LabelEntry entry) {
    if (seg.suppressed) {
      SegmentUtil.fillSuppressed(entry);
    } else {
      int splitType = seg.direction;
      if (splitType == 4 && !seg.directionConfirmed) {
        splitType = 1;
      }
      int segMode = seg.kind;
      if (seg.kind == 3) {
        if (direction == 1 || direction == 2) {
          segMode = 1;
        }
      }
      SegmentUtil.fillManeuver(segMode, splitType, seg.maneuver, direction, useDirection, entry, holder.primarySign, holder.primarySignSource, holder.secondarySign, holder.alternateSign, lastState, holder.sameSign);
    }
  }

  /**
   * Writes into an existing slot at idx, so the caller must already have grown the array. The
   * list's entryCount is incremented separately from the caller's own index counter.
   */
  private static void addTextEntry(SegmentList list, String text, int extra, int idx) {
    LabelEntry entry = list.entries[idx];
    entry.type = 1;
    entry.text = text;
    entry.distance = extra;
    list.entryCount++;
  }

  /**
   * position becomes the icon code, offset becomes the icon variant, and extra becomes the
   * distance; the slot must already exist.
   */
  private static void addIconEntry(SegmentList list, int position, int extra, int idx, int offset) {
    LabelEntry entry = list.entries[idx];
    entry.type = 8;
    entry.iconCode = position;
    entry.iconVariant = offset;
    entry.distance = extra;
    list.entryCount++;
  }

  /**
   * Produces a type-2, subtype-1 maneuver entry whose maneuver fields come from fillEntry;
   * priority orders entries written for the same segment.
   */
  private void addManeuverEntry(SegmentList list, RouteSegment seg, LabelHolder holder, int direction, boolean useDirection, int distance, int maneuverCode, int maneuverStart, int priority, int idx) {
    LabelEntry entry = list.entries[idx];
    entry.type = 2;
    entry.subType = 1;
    fillEntry(seg, holder, direction, false, entry);
    entry.distance = distance;
    entry.maneuverCode = maneuverCode;
    entry.maneuverStart = maneuverStart;
    entry.priority = priority;
    list.entryCount++;
  }

  /**
   * Gathers the link ids that cover a window around the chain. It walks back from the anchor by
   * windowLength, then takes the first segment's shape, the later segments' links and shapes, and
   * then walks forward past the last link by windowLength. Each id becomes a BoundPoint, and the
   * two window ends found by locateWindowEnds are marked. Type-4 branches of kind-2 segments are
   * followed, and the average centre is stored in bounds.
   */
  private void collectBoundaries(RouteSegment seg, BoundList bounds, LayoutWorkspace ws) {
    indexList.clear();
    LayoutWorkspace w = ws;
    RouteSegment s = seg;

    int midOffset = SegmentUtil.windowLength(s);

    // offsetRange is computed but not used further
    int[] offsetRange = new int[2];
    boolean isHead = false;

    // A kind-5 first segment contributes only its anchor link, and isHead skips all further link
    // collection.
    if (s.kind == 5) {
      int startIdx = SegmentUtil.lengthOf(metrics, s.anchorLink);
      int attr = 0;
      int[] ids = metrics.endpointOffsets();
      int i = 0;
      // If several endpoint ids match, the last match wins.
      for (; i < ids.length; i++) {
        if (metrics.endpointIds()[i] == s.anchorLink.id) {
          attr = ids[i];
        }
      }

      if (startIdx >= midOffset << 1) {
        offsetRange[0] = attr - midOffset;
        offsetRange[1] = attr + midOffset;
      } else {
        offsetRange[0] = 0;
        offsetRange[1] = startIdx;
      }

      indexList.add(s.anchorLink.id);
      isHead = true;
    } else {
      // Walks back from the anchor, adding link lengths until at least midOffset is covered or the
      // first link is reached. The links from there up to, but not including, the anchor are kept.
      // For example, with midOffset 60, an anchor length of 30 and a preceding length of 40, one
      // link is added.
      int anchorIdx = s.links.indexOf(s.anchorLink.id);
      int idx = anchorIdx;
      int startNode = s.links.values[anchorIdx];
      ScanState scan = w.acquireScan();
      if (metrics.loadLink(startNode, scan) == 1) {
        int offset;
        for (offset = SegmentUtil.lengthOf(metrics, scan); offset < midOffset && idx > 0;
            offset += SegmentUtil.lengthOf(metrics, scan)) {
          idx--;
          startNode = s.links.values[idx];
          if (metrics.loadLink(startNode, scan) != 1) {
            break;
          }
        }

        for (int j = idx; j < anchorIdx; j++) {
          indexList.add(s.links.values[j]);
        }

        offsetRange[0] = offset - midOffset;
      }

      w.releaseScan(scan);
    }

    if (!isHead) {
      // The first segment adds only its shape links (the anchor link is not added by this loop).
      // Later segments add all their links and then their shape links, and a kind-5 segment also
      // adds its anchor link.
      for (RouteSegment current = s; current != null && current.valid; current = current.next) {
        if (current != s) {
          int segSize = current.links.size;
          for (int j = 0; j < segSize; j++) {
            indexList.add(current.links.values[j]);
          }

          if (current.kind == 5) {
            int attr = 0;
            int[] attrArr = metrics.endpointOffsets();
            for (int j = 0; j < attrArr.length; j++) {
              if (metrics.endpointIds()[j] == current.anchorLink.id) {
                attr = attrArr[j];
              }
            }

            offsetRange[1] = attr + midOffset;
            indexList.add(current.anchorLink.id);
            isHead = true;
          }
        }

        int linkCount = current.shapeLinks.size;
        for (int k = 0; k < linkCount; k++) {
          indexList.add(current.shapeLinks.values[k]);
        }
      }
    }

    int tailOffset = SegmentUtil.windowLength(s);
    // Continues from the last collected link through nextId until tailOffset is covered or a load
    // fails, adding every link visited.
    if (!isHead && indexList.size > 0) {
      int lastIdx = indexList.values[indexList.size - 1];
      ScanState scan = w.acquireScan();
      if (metrics.loadLink(lastIdx, scan) == 1) {
        indexList.add(scan.id);
        int offset = SegmentUtil.lengthOf(metrics, scan);

        while (offset < tailOffset) {
          int nextNode = scan.nextId;
          if (metrics.loadLink(nextNode, scan) != 1) {
            break;
          }

          offset += SegmentUtil.lengthOf(metrics, scan);
          indexList.add(scan.id);
        }

        // Offset into the last visited link where the window ends: its length minus the overshoot.
        // For example, with tailOffset 100 and lengths 60 and 70, the total is 130, so 70 - 30 =
        // 40.
        offset = SegmentUtil.lengthOf(metrics, scan) - (offset - tailOffset);
        offsetRange[1] = offset;
      }

      w.releaseScan(scan);
    }

    // Both window ends are measured with half the window length on each side.
    int half = SegmentUtil.windowLength(seg) / 2;
    int[] dims = locateWindowEnds(seg, ws, half, half);
    int total = indexList.size;

    for (int i = 0; i < total; i++) {
      int nodeId = indexList.values[i];
      BoundPoint point = new BoundPoint();

      point.linkId = nodeId;
      // Offsets are narrowed to short. The end link is marked type 2, or type 1 when it is one of
      // the metrics' endpoint ids.
      if (point.linkId == dims[0]) {
        point.startOffset = (short) dims[1];
        point.startType = 3;
      }

      if (point.linkId == dims[2]) {
        point.endOffset = (short) dims[3];
        point.endType = 2;

        int[] hotspotNodes = metrics.endpointIds();
        for (int j = 0; j < hotspotNodes.length; j++) {
          if (point.linkId == hotspotNodes[j]) {
            point.endType = 1;
            break;
          }
        }
      }

      lookupOffset(ws, point.linkId);
      bounds.add(point);
    }

    // follow type-4 branches beyond the shape of walking segments
    for (RouteSegment current = seg; current != null && current.valid; current = current.next) {
      if (current.kind == 2) {
        int k;
        // Searches backwards for the last shape link whose linkType is 4.
        for (k = current.shapeLinks.size - 1; k >= 0 && metrics.linkType(current.shapeLinks.values[k]) != 4; k--) {
        }

        ScanState scan = w.acquireScan();
        int matchCount = metrics.loadLink(current.shapeLinks.values[k], scan);
        boolean limit = false;
        boolean isStart = true;

        // Steps forward one link at a time. It stops when fewer than minBranchCount neighbours
        // exist, when no usable forward neighbour has type 4, when a link is already in bounds, or
        // when a load fails. Each new link found is added as a point and becomes the next scan.
        while (matchCount == 1 && !limit && isStart) {
          isStart = false;
          if (scan.neighborCount < RouteConstants.minBranchCount) {
            break;
          }

          int idx = 0;
          for (; idx < scan.neighborCount; idx++) {
            if (scan.neighborUsable[idx] && scan.neighborForward[idx]) {
              isStart = metrics.linkType(scan.neighborIds[idx]) == 4;
              if (isStart) {
                break;
              }
            }
          }

          if (isStart) {
            int matchNode = scan.neighborIds[idx];
            boolean seen = false;
            for (int j = 0; j < bounds.size; j++) {
              if (bounds.points[j].linkId == matchNode) {
                seen = true;
                break;
              }
            }

            if (!seen) {
              BoundPoint branchPoint = new BoundPoint();
              branchPoint.linkId = scan.neighborIds[idx];
              lookupOffset(w, branchPoint.linkId);
              bounds.add(branchPoint);
              matchCount = metrics.loadLink(scan.neighborIds[idx], scan);
            } else {
              limit = true;
            }
          }
        }

        w.releaseScan(scan);
      }
    }

    // The centre is left unchanged when averageCenter returns null.
    int[] firstIconBox = averageCenter(seg, ws);
    if (firstIconBox != null) {
      bounds.centerX = firstIconBox[0];
      bounds.centerY = firstIconBox[1];
    }

    // the lengths measured below are not used further
    int newLen = 0;
    NodeSlots turnSlots = w.acquireSlots();
    int nodeId = seg.anchorLink.id;
    if (metrics.loadGeometry(nodeId, turnSlots) == 1) {
      int endIdx = 0;
      boolean fromStart = true;
      if (nodeId > 0) {
        fromStart = false;
        endIdx = turnSlots.pointCount - 1;
      }
      int startIdx = SlotSearch.indexAtDistance(turnSlots.xs, turnSlots.ys, turnSlots.pointCount,
          SegmentUtil.windowLength(seg), fromStart);
      if (startIdx < 0) {
        if (fromStart) {
          startIdx = turnSlots.pointCount - 1;
        } else {
          startIdx = 0;
        }
      }

      newLen = SlotSearch.distance(turnSlots.xs[startIdx], turnSlots.ys[startIdx],
          turnSlots.xs[endIdx], turnSlots.ys[endIdx]);
    }
    w.releaseSlots(turnSlots);

    int tailIdx = seg.links.size - 1;
    int tmpStart = 0;
    ScanState scan3 = ws.acquireScan();
    for (; tailIdx > 0; tailIdx--) {
      int tailNode = seg.links.values[tailIdx];
      if (metrics.loadLink(tailNode, scan3) == 1 && (tmpStart += SegmentUtil.lengthOf(metrics, scan3)) >= RouteConstants.tailScanLimit) {
        break;
      }
    }

    ws.releaseScan(scan3);
  }

  /**
   * Returns the endpoint offset of the link idx. With two endpoint ids either may match. With one,
   * a match on the reversed id (-idx) returns the link length minus the offset; for example, a
   * length of 120 and an offset of 30 give 90. Every other case returns -1.
   */
  private short lookupOffset(LayoutWorkspace ws, int idx) {
    short result = -1;
    int[] ids;
    if ((ids = metrics.endpointIds()) == null) {
      return result;
    }
    if (ids.length == 2) {
      if (ids[0] == idx) {
        result = (short) metrics.endpointOffsets()[0];
      } else if (ids[1] == idx) {
        result = (short) metrics.endpointOffsets()[1];
      }
    } else if (ids.length == 1) {
      if (ids[0] == idx) {
        result = (short) metrics.endpointOffsets()[0];
      } else if (ids[0] == -idx) {
        NodeSlots slots = ws.acquireSlots();
        if (metrics.loadGeometry(idx, slots) == 1) {
          result = (short) (SlotMath.length(slots)
              - metrics.endpointOffsets()[0]);
        }
        ws.releaseSlots(slots);
      }
    }
    return result;
  }

  /**
   * Returns {start link, offset into it, end link, offset into it}. The start walks back from the
   * anchor until span is covered; for example, with span 50 and lengths 30 then 40 the total is
   * 70, so the start offset is 20. The end is the anchor's endpoint offset for a kind-5 first
   * segment, or the endpoint offset of the last valid exit link when the chain ends at kind 5.
   * Otherwise the end walks forward until span2 is covered and gives the last length minus the
   * overshoot.
   */
  private int[] locateWindowEnds(RouteSegment seg, LayoutWorkspace ws, int span, int span2) {
    int[] result = new int[4];
    boolean boundarySet = false;

    ScanState scan = ws.acquireScan();

    int idx = seg.links.indexOf(seg.anchorLink.id);
    int offset = 0;
    int nodeId = seg.links.values[idx];
    if (metrics.loadLink(nodeId, scan) == 1) {
      offset = SegmentUtil.lengthOf(metrics, scan);
    }

    while (offset < span && idx > 0) {
      idx--;
      nodeId = seg.links.values[idx];
      if (metrics.loadLink(nodeId, scan) == 1) {
        offset += SegmentUtil.lengthOf(metrics, scan);
      }
    }

    result[0] = nodeId;
    result[1] = offset - span;
    if (seg.kind == 5) {
      int attr = 0;
      int[] attrArr = metrics.endpointOffsets();
      for (int i = 0; i < attrArr.length; i++) {
        if (metrics.endpointIds()[i] == seg.anchorLink.id) {
          attr = attrArr[i];
        }
      }

      result[2] = seg.anchorLink.id;
      result[3] = attr;
      boundarySet = true;
    }

    if (!boundarySet) {
      ScanState lastScan = null;
      RouteSegment current = seg;

      for (; current != null && current.valid; current = current.next) {
        // Only the kind of the last valid segment decides boundarySet, because every pass
        // overwrites it.
        lastScan = current.exitLink;
        if (current.kind == 5) {
          boundarySet = true;
        } else {
          boundarySet = false;
        }
      }

      if (boundarySet) {
        try {
          result[2] = lastScan.id;
        } catch (Exception e) {
          System.err.println(":");
        }
        if (metrics.endpointIds()[0] == lastScan.id) {
          result[3] = metrics.endpointOffsets()[0];
        } else if (metrics.endpointIds()[1] == lastScan.id) {
          result[3] = metrics.endpointOffsets()[1];
        }
      } else {
        int offset2 = SegmentUtil.lengthOf(metrics, lastScan);
        int nodeId2 = lastScan.nextId;
        int lastId = lastScan.id;
        int offset2b = SegmentUtil.lengthOf(metrics, lastScan);
        // Follows nextId until span2 is covered or a load fails, keeping the last loaded link and
        // its length.
        while (offset2 < span2 && metrics.loadLink(nodeId2, scan) == 1) {
          offset2 += SegmentUtil.lengthOf(metrics, scan);
          lastId = scan.id;
          offset2b = SegmentUtil.lengthOf(metrics, scan);
          nodeId2 = scan.nextId;
        }
        result[2] = lastId;
        result[3] = offset2b - (offset2 - span2);
      }
    }

    ws.releaseScan(scan);
    return result;
  }

  /**
   * Sums one point per valid segment and divides by the number of segments. A kind-2 segment
   * averages the end vertices of its category-4 shape links and of up to 100 category-4 links that
   * follow them. Other non-head segments average the vertices of all shape links except the last.
   * A kind-5 segment uses the point at its endpoint offset. Any failed geometry load returns null.
   */
  private int[] averageCenter(RouteSegment seg, LayoutWorkspace ws) {
    int[] result = null;
    NodeSlots slots = ws.acquireSlots();

    int left = 0;
    int right = 0;
    int matchesFound = 0;
    boolean failed = false;

    // The label lets a failed load leave both nested loops at once.
    segments:
    for (RouteSegment current = seg; current != null && current.valid;
        current = current.next) {
      int sumX = 0;
      int sumY = 0;

      if (current.kind != 5) {
        if (current.kind == 2) {
          int matchCount = 0;
          for (int j = 0; j < current.shapeLinks.size; j++) {
            int nodeId = current.shapeLinks.values[j];
            if (metrics.loadGeometry(nodeId, slots) != 1) {
              failed = true;
              break segments;
            }

            if (((TypedSlots) slots).category == 4) {
              // A positive link id takes the last vertex and a negative id the first, so the point
              // is always at the far end in travel direction.
              if (nodeId > 0) {
                sumX += slots.xs[slots.pointCount - 1];
                sumY += slots.ys[slots.pointCount - 1];
              } else {
                sumX += slots.xs[0];
                sumY += slots.ys[0];
              }
              matchCount++;
            }
          }

          ScanState scan = ws.acquireScan();
          // The follow-on walk starts at the second-to-last shape link, so a kind-2 segment needs
          // at least two shape links.
          int scanCount = metrics.loadLink(current.shapeLinks.values[current.shapeLinks.size - 2],
              scan);
          while (scanCount == 1 && matchCount < 100) {
            boolean added = false;
            for (int j = 0; j < scan.neighborCount; j++) {
              if (scan.neighborUsable[j] && scan.neighborForward[j]) {
                scanCount = metrics.loadGeometry(scan.neighborIds[j], slots);
                if (scanCount == 1 && ((TypedSlots) slots).category == 4) {
                  added = true;
                  scanCount = metrics.loadLink(scan.neighborIds[j], scan);
                  break;
                }
              }
            }

            // The walk stops when no type-4 forward neighbour loads or when it comes back to a
            // link already in the shape.
            if (scanCount != 1 || !added || current.shapeLinks.contains(scan.id)) {
              break;
            }

            if (scan.id > 0) {
              sumX += slots.xs[slots.pointCount - 1];
              sumY += slots.ys[slots.pointCount - 1];
            } else {
              sumX += slots.xs[0];
              sumY += slots.ys[0];
            }

            matchCount++;
          }

          left += sumX / matchCount;
          right += sumY / matchCount;
          ws.releaseScan(scan);
        } else {
          for (int j = current.shapeLinks.size - 2; j >= 0; j--) {
            int nodeId = current.shapeLinks.values[j];
            if (metrics.loadGeometry(nodeId, slots) != 1) {
              failed = true;
              break segments;
            }

            if (nodeId > 0) {
              sumX += slots.xs[slots.pointCount - 1];
              sumY += slots.ys[slots.pointCount - 1];
            } else {
              sumX += slots.xs[0];
              sumY += slots.ys[0];
            }
          }

          // The last shape link is excluded, so the divisor is the shape size minus one.
          left += sumX / (current.shapeLinks.size - 1);
          right += sumY / (current.shapeLinks.size - 1);
        }
      } else {
        int attrNode = current.anchorLink.id;
        if (metrics.loadGeometry(attrNode, slots) != 1) {
          failed = true;
          // This break also leaves the segment loop, with the same effect as the labelled break
          // above.
          break;
        }

        int hotspot;
        if (metrics.endpointIds()[0] == attrNode) {
          hotspot = metrics.endpointOffsets()[0];
        } else {
          hotspot = metrics.endpointOffsets()[1];
        }

        // When no position is found nothing is added, but the segment is still counted in
        // matchesFound.
        int[] positions = SlotMath.pointAt(slots, attrNode > 0, hotspot);
        if (positions != null) {
          left += positions[0];
          right += positions[1];
        }
      }

      matchesFound++;
    }

    if (!failed) {
      result = new int[2];
      result[0] = left / matchesFound;
      result[1] = right / matchesFound;
    }

    ws.releaseSlots(slots);
    return result;
  }

  /**
   * Makes index position valid by growing to position + 5 slots, copying existing entries and
   * filling new slots with fresh LabelEntry objects. For example, 7 slots with position 8 become
   * 13. The array never shrinks.
   */
  private static void addLabelEntry(SegmentList list, int position) {
    if (list.entries.length <= position) {
      LabelEntry[] newArray = new LabelEntry[position + 5];
      for (int i = 0; i < newArray.length; i++) {
        if (i < list.entries.length) {
          newArray[i] = list.entries[i];
        } else {
          newArray[i] = new LabelEntry();
        }
      }
      list.entries = newArray;
    }
  }

  /**
   * Only node kinds 1 and 4 are processed.
   */
  private static boolean isEligible(RouteNode node) {
    if (node.kind != 1 && node.kind != 4) {
      return false;
    }
    return true;
  }

  /**
   * Builds label entries for the route segments.
   * 
   * @param seg the first segment of the chain
   * @param flags bit flags selecting which kinds of entries are added
   * @param output the SegmentList to add entries to
   * @param ws workspace for temporary allocations
   * @param holder holder for temporary label data
   * @param alt selects the alternative set of distance thresholds
   * @param entryCount starting index in the output list
   * @return the new entryCount after adding all entries
   */
  private int addRouteEntry(RouteSegment seg,
      int flags,
      SegmentList output,
      LayoutWorkspace ws,
      LabelHolder holder,
      boolean alt,
      int entryCount) {

    // Slot buffers are acquired once and reused for every segment, then released before returning.
    RouteSegment next;
    // One-based position of the segment in the chain. It sets the priority written back to an
    // earlier maneuver, for example 10 + (10 - 2) = 18 for the second segment.
    int segmentIndex = 0;
    NodeSlots primarySlots = ws.acquireSlots();
    NodeSlots directionSlots = ws.acquireSlots();
    int width;
    // The per-chain flags start fresh on every call, so warnings from an earlier chain do not
    // suppress this one.
    boundaryEmitted = false;
    separatorEmitted = false;
    accumulatedWidth = 0;

    next = seg;
    while (next != null && next.valid) {
      segmentIndex++;
      boolean first = next == seg;

      // Segment width is its endDistance raised to at least minDistance.
      int w = next.endDistance;
      if (w < RouteConstants.minDistance) {
        w = RouteConstants.minDistance;
      }

      width = w;
      holder.reset();

      // The label source depends on direction. 2 prefers the primary type, then the secondary. 3
      // prefers the secondary and checks alternates. 4 behaves like 2 but checks alternates. When
      // no type is present, or for any other direction, resolveEntry is used. The anchor id's sign
      // is passed to the selectors.
      switch (next.direction) {
      case 2: {
        boolean forward = next.anchorLink.id > 0;
        // If either attribute load fails, the holder stays reset and the segment gets an empty
        // label.
        if (metrics.loadAttributes(next.anchorLink.attributeId, primarySlots) == 1
            && metrics.loadAttributes(next.exitLink.attributeId, directionSlots) == 1) {
          int foundFlags = flagsOf(primarySlots);
          int primaryType = selectPrimary(foundFlags, forward);
          int secondaryType = selectSecondary(foundFlags, forward);
          int tertiaryType = selectTertiary(foundFlags, forward);
          int quaternaryType = selectQuaternary(foundFlags, forward);
          if (primaryType != -1) {
            fillLabelsFull(flags, primarySlots, directionSlots, holder, primaryType, tertiaryType, quaternaryType, next, false);
          } else if (secondaryType != -1) {
            fillLabelsByType(flags, primarySlots, directionSlots, holder, secondaryType, tertiaryType, quaternaryType, false);
          } else if (tertiaryType == -1 && quaternaryType == -1) {
            resolveEntry(flags, next, holder, directionSlots, ws);
          } else {
            fillLabels(flags, primarySlots, directionSlots, holder, tertiaryType, quaternaryType, false);
          }
        }
        break;
      }

      case 3: {
        boolean forward = next.anchorLink.id > 0;
        if (metrics.loadAttributes(next.anchorLink.attributeId, primarySlots) == 1
            && metrics.loadAttributes(next.exitLink.attributeId, directionSlots) == 1) {
          int foundFlags = flagsOf(primarySlots);
          int primaryType = selectPrimary(foundFlags, forward);
          int secondaryType = selectSecondary(foundFlags, forward);
          int tertiaryType = selectTertiary(foundFlags, forward);
          int quaternaryType = selectQuaternary(foundFlags, forward);
          if (secondaryType != -1) {
            fillLabelsByType(flags, primarySlots, directionSlots, holder, secondaryType, tertiaryType, quaternaryType, true);
          } else if (primaryType != -1) {
            fillLabelsFull(flags, primarySlots, directionSlots, holder, primaryType, tertiaryType, quaternaryType, next, true);
          } else if (tertiaryType == -1 && quaternaryType == -1) {
            resolveEntry(flags, next, holder, directionSlots, ws);
          } else {
            fillLabels(flags, primarySlots, directionSlots, holder, tertiaryType, quaternaryType, true);
          }
        }
        break;
      }

      case 4: {
        boolean forward = next.anchorLink.id > 0;
        if (metrics.loadAttributes(next.anchorLink.attributeId, primarySlots) == 1
            && metrics.loadAttributes(next.exitLink.attributeId, directionSlots) == 1) {
          int foundFlags = flagsOf(primarySlots);
          int primaryType = selectPrimary(foundFlags, forward);
          int secondaryType = selectSecondary(foundFlags, forward);
          int tertiaryType = selectTertiary(foundFlags, forward);
          int quaternaryType = selectQuaternary(foundFlags, forward);
          if (primaryType != -1) {
            fillLabelsFull(flags, primarySlots, directionSlots, holder, primaryType, tertiaryType, quaternaryType, next, true);
          } else if (secondaryType != -1) {
            fillLabelsByType(flags, primarySlots, directionSlots, holder, secondaryType, tertiaryType, quaternaryType, true);
          } else if (tertiaryType == -1 && quaternaryType == -1) {
            resolveEntry(flags, next, holder, directionSlots, ws);
          } else {
            fillLabels(flags, primarySlots, directionSlots, holder, tertiaryType, quaternaryType, true);
          }
        }
        break;
      }

      default:
        resolveEntry(flags, next, holder, directionSlots, ws);
        break;
      }

      // Bit 1 adds the composed name at the segment's width. A kind-5 segment adds a second text
      // from the string table at its start distance, raised to at least minDistance.
      if ((flags & 1) != 0) {
        int position = next.startDistance;
        int mode = next.kind;
        addLabelEntry(output, entryCount + 1);
        addTextEntry(output, SegmentUtil.composeName(holder.primaryName, holder.secondaryName, holder.extraNames), width,
            entryCount);
        entryCount++;
        if (mode == 5) {
          addLabelEntry(output, entryCount + 1);
          if (position < RouteConstants.minDistance) {
            position = RouteConstants.minDistance;
          }

          addTextEntry(output, StringTable.get(572), position, entryCount);
          entryCount++;
        }
      }

      // Bit 2 produces distance warnings and maneuver entries, and every segment adds its length
      // to the running width, even segments without warnings.
      if ((flags & 2) != 0) {
        accumulatedWidth += next.endDistance - next.startDistance;

        // Warnings are added only for the first segment with importance at least 3, because
        // boundaryEmitted blocks any later one.
        if (next.importance >= 3 && !boundaryEmitted) {
          int farThreshold;
          int farCode;
          int nearThreshold;
          int nearCode;
          // Reserves room for the two warning entries that may follow.
          addLabelEntry(output, entryCount + 2);
          // Thresholds depend on rank and alt. A high rank uses 2000/500 with codes 6/4 when alt,
          // otherwise 3218/644 with codes 10/8. A lower rank uses 500/200 with codes 4/3 when alt.
          // Otherwise it uses 644 with code 8, and a near threshold of 322 for "enus" or 274 for
          // other locales, with code 7.
          if (next.rank >= RouteConstants.rankThreshold) {
            if (alt) {
              farThreshold = 2000;
              farCode = 6;
              nearThreshold = 500;
              nearCode = 4;
            } else {
              farThreshold = 3218;
              farCode = 10;
              nearThreshold = 644;
              nearCode = 8;
            }
          } else if (alt) {
            farThreshold = 500;
            farCode = 4;
            nearThreshold = 200;
            nearCode = 3;
          } else {
            farThreshold = 644;
            farCode = 8;
            if (locale.equals("enus")) {
              nearThreshold = 322;
            } else {
              nearThreshold = 274;
            }

            nearCode = 7;
          }

          // Warnings are placed at startDistance plus the threshold. For example, a high-rank
          // segment without alt and an accumulated 1000 gets only the near entry: code 8 at
          // startDistance + 644, priority 3.
          if (accumulatedWidth >= farThreshold) {
            addManeuverEntry(output, next, holder, farCode, false, next.startDistance + farThreshold,
                -1, -1, 5, entryCount);
            entryCount++;
          }

          if (accumulatedWidth >= nearThreshold) {
            addManeuverEntry(output, next, holder, nearCode, false, next.startDistance + nearThreshold,
                -1, -1, 3, entryCount);
            entryCount++;
          } else if (accumulatedWidth >= nearThreshold * RouteConstants.earlyWarningPercent / 100 && next.kind != 5 && next.maneuver != 16) {
            int earlyThreshold = nearThreshold * RouteConstants.earlyWarningPercent / 100;
            addManeuverEntry(output, next, holder, 2, false, next.startDistance + earlyThreshold,
                -1, -1, 3, entryCount);
            entryCount++;
          }

          boundaryEmitted = true;
        }

        // Importance 2 or more adds a maneuver entry.
        if (next.importance >= 2) {
          int indexDistance = Integer.MAX_VALUE;
          int searchEnd = Integer.MIN_VALUE;

          // update the last maneuver entry of the preceding segment
          if (!first && separatorEmitted) {
            // Searches back from the list's entryCount for the latest maneuver entry and rewrites
            // it with this segment's maneuver, a priority that falls as segmentIndex rises, and an
            // end at this segment's start.
            for (int j = output.entryCount - 1; j >= 0; j--) {
              if (output.entries[j].type == 2) {
                fillEntry(next, holder, 1, true, output.entries[j]);
                output.entries[j].priority = 10 + (10 - segmentIndex);
                output.entries[j].rangeEnd = next.startDistance;
                break;
              }
            }

            // Without an earlier maneuver, the range stays between Integer.MAX_VALUE and
            // Integer.MIN_VALUE.
            indexDistance = next.endDistance;
          }

          int code = SegmentUtil.maneuverCode(next);
          addLabelEntry(output, entryCount + 1);
          // The distance depends on whether a valid segment follows. When it exceeds limitDistance
          // it is capped there and the code becomes -1.
          int distanceX = SegmentUtil.maneuverDistance(next, next.next != null &&
              next.next.valid);
          if (distanceX > next.limitDistance) {
            distanceX = next.limitDistance;
            code = -1;
          }
          addManeuverEntry(output, next, holder, 1, false, distanceX < RouteConstants.minDistance ? RouteConstants.minDistance : distanceX,
              code, next.startDistance, 9, entryCount);
          output.entries[entryCount].rangeStart = indexDistance;
          output.entries[entryCount].rangeEnd = searchEnd;
          entryCount++;
          separatorEmitted = true;
        }
      }

      // Bit 0x40 adds a type-64 sign entry when a sign id was resolved. From the second segment
      // on, a placeholder with sign id 0 and type -1 is written instead when none was.
      if ((flags & 0x40) != 0) {
        boolean multipleSegments = segmentIndex > 1;
        if (holder.signId != 0) {
          addLabelEntry(output, entryCount + 1);
          LabelEntry en = output.entries[entryCount];
          en.type = 64;
          en.distance = width;
          en.signId = holder.signId;
          en.signType = holder.signType;
          output.entryCount++;
          entryCount++;
        } else if (multipleSegments) {
          addLabelEntry(output, entryCount + 1);
          LabelEntry en = output.entries[entryCount];
          en.type = 64;
          en.distance = width;
          en.signId = 0;
          en.signType = -1;
          output.entryCount++;
          entryCount++;
        }
      }

      // The walk ends at the first invalid or missing segment.
      next = next.next;
    }

    ws.releaseSlots(primarySlots);
    ws.releaseSlots(directionSlots);
    return entryCount;
  }

  /**
   * For each marker between the two positions, adds up to three cues, at position + 800, + 400 and
   * + 100, depending on how far the marker lies before endDistance. For example, a gap of 500
   * gives the 400 and 100 cues. alt picks codes 18/19 instead of 20/21. It returns the next free
   * slot.
   */
  private int addMarkerEntries(int fromDistance, int toPosition, int endDistance, SegmentList list, int index, boolean alt) {
    int farCue = alt ? 18 : 20;
    int midCue = alt ? 19 : 21;
    DistanceMarker[] markers;
    if ((markers = metrics.markersBetween(fromDistance, toPosition)) != null) {
      for (int i = 0; i < markers.length; i++) {
        // Reserves room for the three cue entries a marker may add.
        addLabelEntry(list, index + 3);
        DistanceMarker marker = markers[i];
        int gap;
        if ((gap = endDistance - marker.position) >= 800) {
          addCueEntry(list, farCue, marker.position + 800, 2, index);
          index++;
        }
        if (gap >= 400) {
          addCueEntry(list, midCue, marker.position + 400, 1, index);
          index++;
        }
        if (gap >= 100) {
          addCueEntry(list, 17, marker.position + 100, 0, index);
          index++;
        }
      }
    }
    return index;
  }

  /**
   * Produces a type-2, subtype-2 entry that appends the encoded cue to the entry's cue array and
   * ends 200 before its distance.
   */
  private static void addCueEntry(SegmentList list, int cue, int distance, int priority, int idx) {
    LabelEntry entry = list.entries[idx];
    entry.type = 2;
    entry.subType = 2;
    entry.distance = distance;
    entry.priority = priority;
    entry.cues[entry.cueCount++] = IdEncoder.encode(cue);
    entry.rangeEnd = distance - 200;
    list.entryCount++;
  }

  /**
   * The alternate sign is replaced only under bit 2 and only by a type-3 slot whose id is not -1.
   */
  private static void pickAlternate(int flags, LabelHolder out, NodeSlots slots) {
    Slot slot;
    if ((flags & 2) != 0 && (slot = slots.attributeOfType(3)) != null && slot.id != -1) {
      out.alternateSign = slot;
    }
  }

  /**
   * Loads attributes through the sign link of the exit link and fills the holder from them.
   * sameSign is cleared on every call. For kind 4, the anchor link's primary sign text is compared
   * with the one just resolved, and sameSign becomes true only when both are non-empty and equal.
   */
  private void resolveEntry(int flags, RouteSegment seg, LabelHolder holder, NodeSlots slots, LayoutWorkspace ws) {
    int signLink;
    if ((signLink = SegmentUtil.signLinkOf(seg.exitLink, metrics)) > 0 && metrics.loadAttributes(signLink, slots) == 1) {
      fillStartEntry(flags, seg, slots, holder);
    }
    holder.sameSign = false;
    if (seg.kind == 4) {
      // compare the sign of the anchor link with the one just resolved
      boolean same = false;
      // A separate holder is used so that the anchor's sign does not overwrite the shared holder.
      LabelHolder anchorHolder = new LabelHolder();
      anchorHolder.reset();
      NodeSlots anchorSlots = ws.acquireSlots();
      int abs;
      // The anchor id is signed, so its absolute value is loaded.
      if ((abs = Math.abs(seg.anchorLink.id)) > 0 && metrics.loadAttributes(abs, anchorSlots) == 1) {
        fillStartEntry(2, seg, anchorSlots, anchorHolder);
        String anchorText = null;
        String currentText = null;
        if (anchorHolder.primarySign != null && anchorHolder.primarySign.id != -1) {
          anchorText = anchorHolder.primarySign.text();
        }
        if (holder.primarySign != null && holder.primarySign.id != -1) {
          currentText = holder.primarySign.text();
        }
        if (anchorText != null && currentText != null && anchorText.length() > 0 && anchorText.equals(currentText)) {
          same = true;
        }
      }
      ws.releaseSlots(anchorSlots);
      holder.sameSign = same;
    }
  }

  /**
   * Under bit 1 or 2, name type 0 is tried first unless the slots prefer numbered names or the
   * direction is 2 or 4, in which case type 1 comes first; the other type is the fallback. Under
   * bit 64, direction 3 prefers the alternate sign. Otherwise a primary sign of type 1 supplies
   * the sign id and type.
   */
  private void fillStartEntry(int flags, RouteSegment seg, NodeSlots slots, LabelHolder holder) {
    if ((flags & 1) != 0 || (flags & 2) != 0) {
      int firstType;
      int secondType;
      if (!SegmentUtil.prefersNumberedName(slots) && seg.direction != 4 && seg.direction != 2) {
        firstType = 0;
        secondType = 1;
      } else {
        firstType = 1;
        secondType = 0;
      }
      if (!pickNames(slots, flags, holder, firstType)) {
        pickNames(slots, flags, holder, secondType);
      }
      Slot alternate;
      if ((flags & 2) != 0 && (alternate = slots.attributeOfType(3)) != null && alternate.id != -1) {
        holder.alternateSign = alternate;
      }
    }
    if ((flags & 0x40) != 0) {
      if (seg.direction == 3) {
        if (holder.alternateSign != null) {
          holder.signId = ((TypedSlots) slots).sourceId;
          holder.signType = 3;
          return;
        }
        if (holder.primarySign != null && holder.primarySign.type == 1) {
          holder.signId = ((TypedSlots) slots).sourceId;
          holder.signType = 1;
          return;
        }
      } else if (holder.primarySign != null && holder.primarySign.type == 1) {
        holder.signId = ((TypedSlots) slots).sourceId;
        holder.signType = 1;
      }
    }
  }

  /**
   * Returns true when a slot of the given type exists with an id other than -1. Type 1 also
   * supplies the primary sign and, when present, the type-2 secondary name and sign. Any other
   * type becomes the primary sign only if none is set yet.
   */
  private static boolean pickNames(NodeSlots slots, int flags, LabelHolder holder, int type) {
    boolean found = false;
    Slot slot;
    if ((slot = slots.attributeOfType(type)) != null && slot.id != -1) {
      found = true;
      if ((flags & 1) != 0) {
        holder.primaryName = slot;
      }
      if (type == 1) {
        if ((flags & 2) != 0) {
          holder.primarySign = slot;
          holder.primarySignSource = ((TypedSlots) slots).sourceId;
        }
        Slot second;
        if ((second = slots.attributeOfType(2)) != null && second.id != -1) {
          if ((flags & 1) != 0) {
            holder.secondaryName = second;
          }
          if ((flags & 2) != 0) {
            holder.secondarySign = second;
          }
        }
      } else if ((flags & 2) != 0 && holder.primarySign == null) {
        holder.primarySign = slot;
        holder.primarySignSource = ((TypedSlots) slots).sourceId;
      }
    }
    return found;
  }

}
