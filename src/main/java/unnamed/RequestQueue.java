package unnamed;

import java.util.Vector;

/**
 * Requests waiting for the connection, higher priority first, each with its listener.
 */
public final class RequestQueue {
  private Vector items = new Vector();
  private Message current;

  public final synchronized void submit(Message message, MessageListener listener, int priority) {
    int i = 0;
    while (i < items.size() && ((Integer) ((Object[]) items.elementAt(i))[2]).intValue() >= priority) {
      i++;
    }
    items.insertElementAt(new Object[] {message, listener, new Integer(priority)}, i);
    notify();
  }

  /**
   * Drops a waiting request; for the one being sent, its listener hears no more.
   */
  public final synchronized void cancel(Message message) {
    if (current == message) {
      current = null;
    }
    for (int i = 0; i < items.size(); i++) {
      if (((Object[]) items.elementAt(i))[0] == message) {
        items.removeElementAt(i);
        break;
      }
    }
  }

  final synchronized Object[] next() throws InterruptedException {
    while (items.isEmpty()) {
      wait();
    }
    Object[] item = (Object[]) items.elementAt(0);
    items.removeElementAt(0);
    current = (Message) item[0];
    return item;
  }

  final synchronized boolean isCurrent(Message message) {
    return current == message;
  }
}
