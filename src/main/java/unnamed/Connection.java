package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Sends each queued request as one HTTP POST to baseUrl + Requests.path: the type byte, then
 * Message.write. The reply is frames to its end, each a type byte, an int length and that many
 * bytes; a negative type is an error with that code and a UTF detail. The listener gets each frame
 * (onMessage or onError), then onComplete. A failed exchange is error -1 (no reply) or -2 (bad
 * reply) with the exception's text.
 */
public final class Connection extends Thread {
  private static Connection instance;
  public final RequestQueue queue = new RequestQueue();
  private String url;

  private Connection(String baseUrl) {
    url = baseUrl;
  }

  public static void create(AppContext context, String baseUrl) {
    instance = new Connection(baseUrl);
  }

  public static Connection getInstance() {
    return instance;
  }

  public final void run() {
    try {
      while (true) {
        Object[] item = queue.next();
        send((Message) item[0], (MessageListener) item[1]);
      }
    } catch (InterruptedException e) {
    }
  }

  private void send(Message request, MessageListener listener) {
    HttpConnection http = null;
    byte code = -1;
    try {
      http = (HttpConnection) Connector.open(url + Requests.path);
      http.setRequestMethod(HttpConnection.POST);
      DataOutputStream out = http.openDataOutputStream();
      out.writeByte(request.getType());
      request.write(out);
      out.close();
      if (http.getResponseCode() != HttpConnection.HTTP_OK) {
        throw new IOException("HTTP " + http.getResponseCode());
      }
      code = -2;
      DataInputStream in = http.openDataInputStream();
      int type;
      while ((type = in.read()) != -1 && queue.isCurrent(request)) {
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        if ((byte) type < 0) {
          listener.onError(request, (byte) type, new DataInputStream(new ByteArrayInputStream(data)).readUTF());
        } else {
          listener.onMessage(request, (byte) type, data);
        }
      }
      in.close();
    } catch (Exception e) {
      if (queue.isCurrent(request)) {
        listener.onError(request, code, e.toString());
      }
    }
    try {
      if (http != null) {
        http.close();
      }
    } catch (IOException e) {
    }
    if (queue.isCurrent(request)) {
      listener.onComplete(request);
    }
  }
}
