/*
 * Downloads a set of named resource entries and blocks the calling thread until the exchange ends.
 * download creates one ResourceEntry per name, sends them in a HandshakeMessage through the
 * RequestQueue with this object as listener, and waits on lock. onMessage handles reply type 15,
 * which sets entry values, and type 16, which stores file data and marks the entry in entryLoaded.
 * onComplete commits each entry with its loaded flag, then drops the arrays. onComplete and
 * onError both notify lock. Any failure sets status to 0, and download returns status once it
 * wakes.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class ResourceDownloader implements MessageListener {
  private Controller connection;
  private ResourceEntry[] entries;
  private String[] entryNames;
  private boolean[] entryLoaded;
  public int status;
  public Object lock;
  public RequestQueue requester;
  public HandshakeMessage request;
  public boolean aborted;
  /**
   * Holds the most recently constructed downloader.
   */
  static ResourceDownloader instance;

  public ResourceDownloader(AppContext c) {
    connection = (Controller) c;
    lock = new Object();
    instance = this;
  }

  public final int download(RequestQueue handler, String[] names, boolean cancellable, String locale) {
    requester = handler;
    // Only failures set status to 0, so a download with no failure returns 2.
    status = 2;
    aborted = false;
    int count = names.length;
    entryNames = names;
    entries = new ResourceEntry[count];
    entryLoaded = new boolean[count];
    for (int i = 0; i < count; i++) {
      entries[i] = new ResourceEntry(entryNames[i]);
    }
    request = new HandshakeMessage(entries);
    request.deviceId = ResourceIds.deviceId;
    request.locale = locale;
    request.platform = ResourceIds.platform;
    // A missing property becomes an empty string because HandshakeMessage writes it with writeUTF.
    request.model = connection.getProperty("Build-Device") == null ? "" : connection.getProperty("Build-Device");
    // The request is submitted while lock is held. A callback on another thread must take lock
    // before it can notify, so it cannot do so until wait has released lock, and the wake-up is
    // not lost. The priority is 50 when cancellable and 10 otherwise.
    synchronized (lock) {
      for (int i = 0; i < entryLoaded.length; i++) {
        entryLoaded[i] = false;
      }
      requester.submit(request, this, cancellable ? 50 : 10);
      try {
        // If the thread is interrupted, the method returns whatever status holds at that moment.
        lock.wait();
      } catch (InterruptedException e) {
      }
    }
    return status;
  }

  /**
   * Linear search by name that returns the first matching slot, or -1 when the name was not
   * requested.
   */
  private int indexOfEntry(String name) {
    int result = -1;
    for (int i = 0; i < entries.length; i++) {
      if (name.equals(entryNames[i])) {
        result = i;
        break;
      }
    }
    return result;
  }

  public final void onMessage(Message source, byte type, byte[] data) {
    // After a failure, later messages are ignored so that status stays 0.
    if (status == 0) {
      return;
    }
    switch (type) {
      case 15:
        {
          byte[] bytes = data;
          ResourceDownloader owner = this;
          try {
            DataInputStream stream;
            short count;
            // Payload layout: a short count, then for each item a name, a display string and a
            // short that is skipped. A negative count throws while the array is allocated, and the
            // catch below turns that into status 0.
            String[] names = new String[count = (stream = new DataInputStream(new ByteArrayInputStream(bytes))).readShort()];
            for (int i = 0; i < count; i++) {
              String name = stream.readUTF();
              String displayName = stream.readUTF();
              stream.readShort();
              int index = owner.indexOfEntry(name);
              if (index >= 0) {
                // The entry is cleared before its new value is set.
                ResourceReader.clearResource(owner.entries[index]);
                ResourceEntry entry = owner.entries[index];
                entry.value = displayName;
              }
              names[i] = name;
            }
            short count1;
            // A second list follows, with a string, an int and a string per item. Only the first
            // string of each item is kept in names1.
            String[] names1 = new String[count1 = stream.readShort()];
            for (int i = 0; i < count1; i++) {
              names1[i] = stream.readUTF();
              stream.readInt();
              stream.readUTF();
            }
            // Returning here skips the status reset that follows the switch.
            return;
          } catch (Exception e) {
            owner.status = 0;
            return;
          }
        }
      case 16:
        {
          byte[] bytes = data;
          ResourceDownloader owner = this;
          try {
            DataInputStream stream;
            // Payload: entry name, file path, a content-type byte, and for types 1 and 3 a string,
            // a length and the file bytes. Type -1 carries an int and a string instead. Other
            // types carry nothing more.
            String name = (stream = new DataInputStream(new ByteArrayInputStream(bytes))).readUTF();
            String entry = stream.readUTF();
            byte contentType;
            if ((contentType = stream.readByte()) != 1 && contentType != 3) {
              if (contentType == -1) {
                stream.readInt();
                stream.readUTF();
              }
            } else {
              stream.readUTF();
              int length = stream.readInt();
              // A length outside the bytes that remain throws an IOException before the array is
              // allocated, which sets status to 0.
              if (length < 0 || length > stream.available()) {
                throw new IOException("invalid entry length " + length);
              }
              byte[] fileData = new byte[length];
              stream.readFully(fileData);
              int index;
              if ((index = owner.indexOfEntry(name)) >= 0) {
                // Paths are stored with a leading slash.
                String entryName = "/" + entry;
                if (name.equals("sounds")) {
                  // The sound index file refreshes IdEncoder and is stored in slot 0. The names
                  // array grows to the encoder's count plus one, keeping the first count old
                  // names. For example, a count of 4 gives 5 slots, with ids 0 to 3 in slots 1 to
                  // 4.
                  if ("/s/sound.bin".equals(entryName)) {
                    IdEncoder.update(fileData);
                    int newSize = IdEncoder.count() + 1;
                    ResourceEntry sounds = owner.entries[index];
                    if (newSize > sounds.count) {
                      String[] oldNames = sounds.names;
                      sounds.names = new String[newSize];
                      System.arraycopy(oldNames, 0, sounds.names, 0, sounds.count);
                    }
                    owner.entries[index].put(entryName, fileData, 0);
                  } else {
                    int soundId;
                    // Other sound files are stored at their encoder id plus one, and a file the
                    // encoder does not know is dropped.
                    if ((soundId = IdEncoder.indexOf(entryName)) > -1) {
                      owner.entries[index].put(entryName, fileData, soundId + 1);
                    }
                  }
                } else {
                  owner.entries[index].put(entryName, fileData);
                }
                // An entry is marked loaded only when its name matches a requested entry.
                owner.entryLoaded[index] = true;
              }
            }
          } catch (IOException e) {
            owner.status = 0;
          }
          // A parse error has already set status to 0 and processing continues, but if aborted is
          // set the break also reaches the status reset below.
          if (aborted) {
            break;
          }
          return;
        }
      // Any other message type marks the download as failed.
      default:
        break;
    }
    status = 0;
  }

  /**
   * Commits stop at the first entry that refuses, leaving the entries after it uncommitted. The
   * arrays are then set to null, so a second call only notifies.
   */
  public final void onComplete(Message source) {
    ResourceDownloader owner = this;
    if (entryLoaded != null && owner.entries != null) {
      for (int i = 0; i < owner.entries.length; i++) {
        if (owner.entries[i] != null && !owner.entries[i].commit(owner.entryLoaded[i])) {
          owner.status = 0;
          break;
        }
      }
      owner.entries = null;
      owner.entryNames = null;
      owner.entryLoaded = null;
    }
    synchronized (lock) {
      // Wakes the thread blocked in download.
      lock.notify();
    }
  }

  public final void onError(Message source, byte type, String detail) {
    status = 0;
    synchronized (lock) {
      lock.notify();
    }
  }

  /**
   * Has an effect only before onComplete, since onComplete sets entries to null.
   */
  public final void release() {
    if (entries != null) {
      for (int i = 0; i < entries.length; i++) {
        if (entries[i] != null) {
          entries[i].stream.release();
        }
      }
    }
  }
}
