/*
 * Runs a session made up of several channels and a remote event feed. start builds a six-slot
 * channel table whose slot order, given by slotIndex, is also the order that previous and next
 * navigation follows, and it wires the event panel and the detail view. Two kinds of request go
 * through the scheduler with this object as listener: openSession sends a SessionRequest, which
 * reports type 14, and restart sends a NetMessage, which reports type 6 and streams track chunks
 * into activeStream. onMessage sends each reply type to the active stream, to context.events or to
 * the mode fields. onComplete and onError then clear the pending state. start must run first,
 * because it sets context and the channel table that the other methods use.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

public final class SessionController extends ChannelHost implements MessageListener {
  /**
   * Indexed by slotIndex. A null slot means the channel is not open, and navigation skips it.
   */
  private Channel[] channels;
  private SessionRequest pendingRequest;
  /**
   * Coordinates of the last position passed to openSession. onError uses them when a session
   * request fails with type -61.
   */
  private int pendingX;
  private int pendingY;
  /**
   * Bit 1 of the flag byte in the last type-27 reply. onComplete copies it into
   * context.footerReceived.
   */
  private boolean footerFlag = false;
  public MainView owner;
  public EventPanel eventChannel;
  private Channel timerChannel;
  private SessionView sessionHandle;
  private Target activeSlot;
  private TrackStream activeStream;
  private NetMessage activeTask;
  public Recorder recorder;
  private boolean ready;
  public boolean hasEvents = false;
  public boolean hasPendingChange = false;
  public boolean dirty = false;
  public boolean checkFailed = false;
  public boolean failed = false;
  /**
   * Set by type-32 replies and by applyMode. getTitle chooses its string from it.
   */
  public byte mode;
  /**
   * collectEvents keeps only entries whose index is at most this value.
   */
  public int maxIndex;
  public SessionContext context;
  public Position clock;
  public ItemQueue queueA;
  public ItemQueue queueB;
  public ItemIndex queueC;
  /**
   * The first byte of a type-32 reply. When bit 1 or bit 2 is set, type-27 replies do not raise
   * hasEvents or hasPendingChange.
   */
  private byte flagsByte = 0;
  private Object syncLock = new Object();

  /**
   * Only the superclass is set up here. The collaborators are created in start.
   */
  public SessionController(int flags, AppContext c) {
    super(402, c);
  }

  /**
   * Clock and queues are replaced on each call, but the channel table is built only once.
   */
  public final void start(MainView listener) {
    super.initChannel();
    this.owner = listener;
    this.context = listener.config;
    this.ready = true;
    this.clock = new Position();
    this.queueA = new ItemQueue();
    this.queueB = new ItemQueue();
    this.queueC = new ItemIndex();
    SessionController self = this;
    if (channels == null) {
      self.channels = new Channel[6];
      // Slots 401 and 400 are served by the owner view, and slot 403 by this controller.
      self.channels[slotIndex(401)] = ((Host) self).services.open(401, self.owner);
      self.channels[slotIndex(400)] = ((Host) self).services.open(400, self.owner);
      self.channels[slotIndex(403)] = ((Host) self).services.open(403, self);
      // Slot 800 opens only when both flags hold. Otherwise it stays null, which hasChannel800
      // reports.
      if (DebugFlags.enabled && ResourceIds.extended) {
        SessionController self2 = self;
        int i = 1;
        SessionController self3 = self;
        ((ChannelHost) self).channel800Enabled = true;
        self.channels[slotIndex(800)] = ((Host) self).services.open(800, self2);
      }
      // The panel is fully initialised before its channel is opened. The channel is then handed
      // back to the panel so it can refer to it.
      self.eventChannel = new EventPanel(404, ((Host) self).services);
      EventPanel eventCh = self.eventChannel;
      SessionController self4 = self;
      EventPanel panel = eventCh;
      eventCh.owner = self4;
      panel.markers = new MarkerSet();
      panel.overlays = new MarkerSet();
      panel.origin = new Position();
      panel.list = new ItemList();
      panel.pending = new ItemQueue();
      panel.history = new ItemIndex();
      panel.lookup = new Hashtable<>(8);
      panel.init();
      self.channels[slotIndex(404)] = ((Host) self).services.open(404, self.eventChannel);
      EventPanel eventCh2 = self.eventChannel;
      Channel channel404 = self.channels[slotIndex(404)];
      EventPanel panel2 = eventCh2;
      eventCh2.channel = channel404;
      // The detail view is given this controller as its owner and takes the last slot.
      DetailView detail = (DetailView) ((Controller) ((Host) self).services).getView(101);
      DetailView detail2 = detail;
      SessionController self5 = self;
      DetailView detail3 = detail;
      detail.owner = self5;
      self.channels[slotIndex(101)] = ((Host) self).services.open(101, detail2);
    }
    // recorder exists only under DebugFlags.enabled. reset and the type-33 branch use it only
    // under the same flag.
    if (DebugFlags.enabled) {
      this.recorder = new Recorder(405, ((Host) this).services);
    }
  }

  /**
   * When live mode is off, the slot is cleared, so navigation skips channel 800.
   */
  public final void refresh() {
    if (DebugFlags.enabled && ResourceIds.extended && this.context.liveEnabled) {
      SessionController self = this;
      int i = 1;
      SessionController self2 = this;
      super.channel800Enabled = true;
      this.channels[slotIndex(800)] = ((Host) this).services.open(800, self);
      return;
    }
    this.channels[slotIndex(800)] = null;
  }

  public final boolean hasChannel800() {
    Channel channel;
    if ((channel = this.channels[slotIndex(800)]) != null)
      return true;
    return false;
  }

  /**
   * An unknown id, or a slot that is not open, does nothing.
   */
  public final void activateChannel(int channelId) {
    int index;
    if ((index = slotIndex(channelId)) != -1 && this.channels[index] != null) {
      ((Host) this).services.setTransition(1);
      ((Host) this).services.show(this.channels[index]);
    }
  }

  /**
   * Searches downward for the nearest open slot. For example, from 404 (slot 3) with slot 2 empty,
   * it shows 400 (slot 1). Nothing happens if no open slot lies below.
   */
  public final void activatePrevious(int channelId) {
    if (!Styles.navigable)
      return;
    int index;
    if ((index = slotIndex(channelId)) < 0)
      return;
    for (int i = index - 1; i >= 0; i--) {
      if (this.channels[i] != null) {
        ((Host) this).services.setTransition(1);
        ((Host) this).services.show(this.channels[i]);
        return;
      }
    }
  }

  /**
   * Searches upward through slot 5 for the nearest open slot.
   */
  public final void activateNext(int channelId) {
    if (!Styles.navigable)
      return;
    int index;
    if ((index = slotIndex(channelId)) < 0)
      return;
    for (int i = index + 1; i < 6; i++) {
      if (this.channels[i] != null) {
        ((Host) this).services.setTransition(1);
        ((Host) this).services.show(this.channels[i]);
        return;
      }
    }
  }

  /**
   * Maps 401, 400, 800, 404, 403 and 101 to slots 0 to 5, and any other id to -1.
   */
  private static int slotIndex(int channelId) {
    int result = -1;
    switch (channelId) {
      case 101:
        result = 5;
        break;
      case 400:
        result = 1;
        break;
      case 401:
        result = 0;
        break;
      case 403:
        result = 4;
        break;
      case 404:
        result = 3;
        break;
      case 800:
        result = 2;
        break;
      default:
        break;
    }
    return result;
  }

  /**
   * Also sets maxIndex back to Integer.MAX_VALUE, so collectEvents keeps every entry.
   */
  public final void reset() {
    if (this.activeTask != null) {
      ((Controller) ((Host) this).services).getScheduler().cancel(this.activeTask);
      activeTask = null;
    }
    this.activeSlot = null;
    this.activeStream = null;
    if (this.sessionHandle != null) {
      this.sessionHandle.setActive(false);
    }
    this.sessionHandle = null;
    this.timerChannel = null;
    if (this.eventChannel != null) {
      this.eventChannel.clear();
    }
    this.maxIndex = Integer.MAX_VALUE;
    this.ready = true;
    if (DebugFlags.enabled) {
      recorder.reset();
    }
  }

  /**
   * If opening the stream for the current slot gives null, the task is dropped without being
   * submitted, and activeTask ends up null.
   */
  public final void restart() {
    reset();
    ensureHandle();
    sessionHandle.setActive(true);
    DetailView detail = (DetailView) ((Controller) ((Host) this).services).getView(101);
    DetailView detail2 = detail;
    SessionController self = this;
    DetailView detail3 = detail;
    detail.owner = self;
    activeTask = new NetMessage();
    activeSlot = context.tracker.currentSlot();
    activeStream = sessionHandle.open(activeTask, activeSlot);
    if (activeStream != null) {
      ((Controller) ((Host) this).services).getScheduler().submit(activeTask, this, 10);
    } else {
      activeTask = null;
    }
  }

  /**
   * Fetches view 499 and opens its channel lazily. reset sets both to null, so the next call opens
   * a fresh channel.
   */
  private void ensureHandle() {
    if (this.sessionHandle == null) {
      this.sessionHandle = (SessionView) ((Controller) ((Host) this).services).getView(499);
      this.timerChannel = ((Host) this).services.open(499, this.sessionHandle);
      this.sessionHandle.attach(this.timerChannel);
    }
  }

  public final void pause() {
    Controller ctl;
    if ((ctl = (Controller) ((Host) this).services).ui != null) {
      ctl.ui.signal(5);
    }
    ensureHandle();
    this.sessionHandle.select((byte) -1);
  }

  /**
   * Reopens a session at the last position, unless a kind-1 request is already pending.
   */
  public final void onResume() {
    if (DebugFlags.enabled && ResourceIds.extended) {
      ((Host) this).services.trigger(27);
      if (this.pendingRequest == null
          || this.pendingRequest.kind != 1) {
        openSession(this.context.lastPosition, (byte) 1);
      }
    }
  }

  /**
   * Acts only on a stream whose state is non-negative. With force, activeStream is also dropped,
   * so later chunks are ignored.
   */
  public final void closeStream(boolean force) {
    TrackStream stream;
    if (this.sessionHandle != null
        && this.activeStream != null
        && ((stream = this.activeStream).state >= 0 ? true : false)) {
      this.sessionHandle.close(this.activeStream, this.activeSlot);
      if (force) {
        this.activeStream = null;
      }
    }
  }

  public final void notifyHost() {
    ((Host) this).services.post(100);
  }

  public final boolean checkEntry(EventItem entry, int index) {
    return this.context.events.check(entry, index);
  }

  public final void onMessage(Message source, byte type, byte[] data) {
    // Type 9 carries a stream chunk. A negative result from readChunk marks the end of the stream
    // and clears it.
    if (type == 9) {
      if (this.activeStream != null) {
        DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
        try {
          if (this.activeStream.readChunk(stream) < 0) {
            this.activeSlot = null;
            this.activeStream = null;
          }
        } catch (IOException e) {
          IOException ex = e;
          e.printStackTrace();
          // a chunk that cannot be read ends the stream, as its end does
          this.activeSlot = null;
          this.activeStream = null;
          return;
        }
      }
    } else if (type == 7) {
      if (this.activeStream != null) {
        DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
        try {
          // The leading int identifies the target. A repaint happens only when it matches the
          // handle's current item and the stream has points.
          int addr = stream.readInt();
          this.activeStream.readUpdate(stream);
          if (addr == this.sessionHandle.current.id && this.activeStream.points.length > 0) {
            this.sessionHandle.updated = true;
            this.timerChannel.repaint();
          }
        } catch (IOException e) {
          IOException ex = e;
          e.printStackTrace();
          return;
        }
      }
    } else if (type == 32) {
      this.flagsByte = data[0];
      this.mode = data[1];
    } else if (type == 34) {
      byte a = data[0];
      int b;
      // The second byte selects option 7 when it is 2, and option 4 otherwise.
      int opt = (b = data[1]) == 2 ? 7 : 4;
      this.owner.showItem(a, (byte) opt, true);
    } else if (DebugFlags.enabled && type == 33) {
      this.recorder.state = Recorder.RECEIVED;
      try {
        this.recorder.load(data);
        checkRecording();
      } catch (IOException e) {
        IOException ex = e;
        e.printStackTrace();
        // data that cannot be loaded fails the check
        this.checkFailed = true;
      }
    } else if (type == 27) {
      // Layout: a flag byte (bit 0 header, bit 1 footer, bit 2 body). The header is a 4-byte
      // big-endian length plus a 2-byte event count, for example 00 00 01 02 gives 258. The footer
      // is a 2-byte length. The body starts at the next index.
      int idx = 0;
      int idx2 = idx++;
      boolean hasHeader = ((data[idx2]) & 1) != 0;
      this.footerFlag = (data[idx2] & 2) != 0;
      boolean hasBody = (data[idx2] & 4) != 0;
      if (hasHeader) {
        int headerLen = ((data[idx++] & 0xFF) << 24) + ((data[idx++] & 0xFF) << 16) + ((data[idx++] & 0xFF) << 8) + (data[idx++] & 0xFF);
        this.context.events.setHeader(headerLen);
        int eventCount = ((data[idx++] & 0xFF) << 8) + (data[idx++] & 0xFF);
        new StringBuilder("number of events = ").append(eventCount).toString();
        this.context.events.setEventCount(eventCount);
        ensureHandle();
        this.sessionHandle.setActive(true);
      }
      if (this.footerFlag) {
        int footerLen = ((data[idx++] & 0xFF) << 8) + (data[idx++] & 0xFF);
        this.context.events.setFooter(footerLen);
      }
      if (hasBody) {
        this.context.events.loadBody(data, idx);
      }
      if ((this.flagsByte & 2) != 0 || (this.flagsByte & 4) != 0) return;
      if (hasHeader) {
        this.hasEvents = true;
      } else if (((SessionRequest) source).kind == 1) {
        this.hasPendingChange = true;
      }
    } else if (type == 28) {
      // Layout: a flag byte; for fields 1 and 2, two skipped bytes plus a 2-byte length; for field
      // 3, a 2-byte length only; then the payloads in order. For example, flags 0x05 with a length
      // of 16 at bytes 3 and 4 and a length of 8 at bytes 5 and 6 load events from 7 to 22 and
      // extras from 23.
      int pos = 0;
      int pos2 = pos++;
      boolean hasField1 = ((data[pos2]) & 1) != 0;
      boolean hasField2 = (data[pos2] & 2) != 0;
      boolean hasField3 = (data[pos2] & 4) != 0;
      int len1 = 0;
      if (hasField1) {
        pos++;
        pos++;
        len1 = ((data[pos++] & 0xFF) << 8) + (data[pos++] & 0xFF);
      }
      int len2 = 0;
      if (hasField2) {
        pos++;
        pos++;
        len2 = ((data[pos++] & 0xFF) << 8) + (data[pos++] & 0xFF);
      }
      int len3 = 0;
      if (hasField3) {
        len3 = ((data[pos++] & 0xFF) << 8) + (data[pos++] & 0xFF);
      }
      if (len1 > 0) {
        this.context.events.loadEvents(data, pos, len1);
        pos += len1;
      }
      if (len2 > 0) {
        this.context.events.loadNotes(data, pos, len2);
        pos += len2;
      }
      if (len3 > 0) {
        this.context.events.loadExtras(data, pos, len3);
      }
    }
  }

  /**
   * A failed stream task clears the stream state. A failed session request is marked so that
   * onComplete skips the redraw.
   */
  public final void onError(Message source, byte type, String reason) {
    if (source.getType() == 6) {
      this.activeSlot = null;
      this.activeStream = null;
      this.activeTask = null;
    }
    if (source.getType() == 14) {
      this.pendingRequest = null;
      ((SessionRequest) source).failed = true;
      // For this error code, the saved coordinates are converted to a point target and the owner
      // navigates there. If the conversion throws, target stays null and no navigation happens.
      if (type == -61) {
        MainView ownerRef = this.owner;
        int x = this.pendingX;
        int y = this.pendingY;
        int i = x;
        MainView view = ownerRef;
        Target target = null;
        int[] result = new int[2];
        try {
          Projection.toCoordinates(i, y, result);
          (target = new PointTarget((byte) 11)).x = result[0];
          target.y = result[1];
        } catch (Exception e) {
          Exception ex = e;
          e.printStackTrace();
        }
        if (target != null) {
          view.pendingJump = true;
          view.jumpForced = true;
          view.navigate(target, view.config.tracker, (byte) 5, ResourceIds.fallbackId, true);
          Controller ctl;
          if ((ctl = (Controller) ((Host) view).services).ui != null) {
            ctl.ui.signal(13);
          }
        }
      }
    }
  }

  public final void onComplete(Message source) {
    if (source.getType() == 6) {
      this.activeTask = null;
    }
    // A finished session request marks the controller ready, removes channel 800 and finishes the
    // event data. A redraw follows only when the request did not fail.
    if (source.getType() == 14) {
      if (this.footerFlag) {
        this.context.footerReceived = true;
      }
      this.pendingRequest = null;
      this.ready = true;
      ((Host) this).services.remove(800);
      this.context.events.finish(true);
      if (!((SessionRequest) source).failed) {
        ((Controller) ((Host) this).services).redraw();
      }
    }
  }

  public final void release() {}

  /**
   * A position with regionId 0 sends nothing and returns false. Holding syncLock stops concurrent
   * callers from interleaving their writes to pendingX, pendingY and pendingRequest.
   */
  public final boolean openSession(Position position, byte type) {
    synchronized (this.syncLock) {
      boolean result = false;
      if (position.regionId != 0) {
        this.pendingX = position.x;
        this.pendingY = position.y;
        this.pendingRequest = new SessionRequest();
        pendingRequest.kind = type;
        pendingRequest.regionId = (short) position.regionId;
        pendingRequest.cellId = (short) position.cellId;
        byte flags = 0;
        // Bit 0 marks a kind-1 request, and bit 1 is set unless ResourceIds.compact is set.
        if (type == 1) {
          flags = (byte) (flags | 1);
        }
        if (!ResourceIds.compact) {
          flags = (byte) (flags | 2);
        }
        pendingRequest.flags = flags;
        Controller ctl;
        int range;
        // The range is capped at 127 so it fits in a byte. For example, 300 is sent as 127.
        pendingRequest.range = (range = (ctl = (Controller) ((Host) this).services).settings.range) > 127 ? (byte) 127 : (byte) range;
        ((Controller) ((Host) this).services).getScheduler().submit(this.pendingRequest, this, 50);
        result = true;
        Controller ctl1;
        if ((ctl1 = (Controller) ((Host) this).services).ui != null) {
          ctl1.ui.signal(9);
        }
      }
      return result;
    }
  }

  /**
   * Cancels the outstanding session request, if there is one.
   */
  public final void closeSession() {
    if (this.pendingRequest != null) {
      ((Controller) ((Host) this).services).getScheduler().cancel(this.pendingRequest);
      this.pendingRequest = null;
    }
  }

  public final boolean isReady() {
    return this.ready;
  }

  public final long getPosition() {
    return this.context.events.currentPosition();
  }

  /**
   * Fetches entries at indexes 0, 1, 2 and so on until fetch returns false, keeps those within
   * maxIndex, and grows the buffer 10 at a time. For example, 25 kept entries grow it from 10 to
   * 20 to 30, and the result is trimmed to exactly 25.
   */
  public final EventItem[] collectEvents() {
    int capacity = 10;
    EventItem[] result = new EventItem[capacity];
    int count = 0;
    int idx = 0;
    while (true) {
      EventItem entry = new EventItem();
      int i = count;
      EventItem fe = entry;
      SessionController self = this;
      if (!self.context.events.fetch(fe, i))
        break;
      if (entry.index <= this.maxIndex) {
        // grow by the number of stored items, not the number of items scanned
        if (idx >= capacity) {
          capacity += 10;
          EventItem[] target = new EventItem[capacity];
          System.arraycopy(result, 0, target, 0, idx);
          result = target;
        }
        result[idx++] = entry;
      }
      count++;
    }
    EventItem[] target = new EventItem[idx];
    System.arraycopy(result, 0, target, 0, idx);
    return target;
  }

  public final int getType() {
    return 189;
  }

  public final String getTitle() {
    String result;
    // Modes 3 and 4 share one title, mode 5 has its own, and every other mode uses the default.
    switch (this.mode) {
      case 3:
      case 4:
        result = StringTable.get(306);
        break;
      case 5:
        result = StringTable.get(305);
        break;
      default:
        result = StringTable.get(304);
        break;
    }
    return result;
  }

  public final void checkRecording() {
    if (DebugFlags.enabled) {
      // Without the debug flag, checkFailed is left unchanged.
      this.checkFailed = !this.recorder.verify();
    }
  }

  public final void reapply() {
    applyMode(this.mode);
  }

  /**
   * Under the debug flag and for any mode other than 2, sends id 13 plus a mode-specific id, each
   * encoded. For example, mode 1 sends 13 and 25, while mode 5 sends only 13. In every other case
   * it triggers 13 directly. failed records whether the host refused.
   */
  protected final void applyMode(byte mode) {
    this.mode = mode;
    if (DebugFlags.enabled && mode != 2) {
      int[] ids = {13, 0};
      int count = 2;
      switch (mode) {
        case 0:
          ids[1] = 24;
          break;
        case 1:
          ids[1] = 25;
          break;
        case 3:
        case 4:
          ids[1] = 26;
          break;
        default:
          count = 1;
          break;
      }
      for (int j = 0; j < count; j++) {
        ids[j] = IdEncoder.encode(ids[j]);
      }
      this.failed = !((Host) this).services.request(ids, count, 0);
      return;
    }
    this.failed = !((Host) this).services.trigger(13);
  }
}
