/*
 * Presents an ordered array of input streams as one stream, reading each stream to its end before
 * moving to the next. setStreams must run before any read, available or reset, because it supplies
 * the array and zeroes the position. bytesRead keeps a running count of the bytes returned by both
 * read methods.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public class ConcatenatedInputStream extends InputStream {

  private InputStream[] streams;
  private int currentIndex;
  private int bytesRead;

  public final void setStreams(InputStream[] is) {
    streams = is;
    currentIndex = 0;
    bytesRead = 0;
  }

  /**
   * Rewinds every stream, not only those already consumed, so each underlying stream must support
   * reset.
   */
  public void reset() throws IOException {
    currentIndex = 0;
    bytesRead = 0;
    for (int i = 0; i < streams.length; i++) {
      streams[i].reset();
    }
  }

  /**
   * Streams before currentIndex are finished and are left out of the sum.
   */
  public int available() throws IOException {
    int total = 0;
    for (int i = currentIndex; i < streams.length; i++) {
      total += streams[i].available();
    }
    return total;
  }

  /**
   * Fills the buffer across stream boundaries until len is used up or every stream has ended. For
   * example, with len 10, a first stream that gives 4 bytes and then -1, and a second that gives
   * 6, the call returns 10.
   */
  public int read(byte[] b, int off, int len) throws IOException {
    int totalRead = 0;
    while (currentIndex < streams.length) {
      if (len > 0) {
        int bytesRead;
        if ((bytesRead = streams[currentIndex].read(b, off, len)) == -1) {
          currentIndex++;
          continue;
        }
        totalRead += bytesRead;
        off += bytesRead;
        len -= bytesRead;
        continue;
      }
      break;
    }
    // Returns -1 only when nothing was copied and no stream remains, so a call with len 0 while
    // streams remain returns 0.
    if (totalRead == 0 && currentIndex >= streams.length) {
      return -1;
    }
    bytesRead += totalRead;
    return totalRead;
  }

  public int read() throws IOException {
    if (currentIndex >= streams.length) {
      return -1;
    }
    int b;
    // When the current stream ends, the method moves to the next stream and tries again, recursing
    // at most once per remaining stream.
    if ((b = streams[currentIndex].read()) == -1) {
      currentIndex++;
      return read();
    }
    bytesRead++;
    return b;
  }
}
