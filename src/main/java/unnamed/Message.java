package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A request for the server: its type byte, then what write puts out (a version byte first).
 */
public abstract class Message {
  public abstract byte getType();

  public abstract void write(DataOutputStream out) throws IOException;
}
