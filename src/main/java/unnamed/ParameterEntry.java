/*
 * Builds one named, typed parameter from parsed markup and writes it out. loadFrom takes the
 * lowercased name and numeric type code from the attributes and registers the entry with
 * ActionDispatcher. onProperty then turns the screenparameter element's text into a boxed value of
 * that type, and onElementEnd for the same tag calls ActionDispatcher.dispatch. writeTo emits
 * name, type byte and value, and only when a value has been set.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public final class ParameterEntry implements ActionListener {
   public String name;
   public byte valueType;   //  types: 0=int, 1=bool, 2=short, 3=byte, 4=string, 5=object
   public Object value;

   public ParameterEntry() {
      this.value = null;
      this.valueType = -1;
      this.name = new String("");
   }


   // serialize;
   public final void writeTo(DataOutputStream out, boolean screenParam) throws IOException {
      // Entries with no value write nothing, including type 5, since onProperty sets its value to
      // null.
      if (this.value != null) {
         out.writeUTF(this.name);
         out.writeByte(this.valueType);
         if (this.valueType == 1) {
            out.writeBoolean(((Boolean) this.value).booleanValue());
         } else if (this.valueType == 0) {
            out.writeInt(((Integer) this.value).intValue());
         } else if (this.valueType == 3) {
            out.writeByte(((Byte) this.value).byteValue());
         } else if (this.valueType == 2) {
            out.writeShort(((Short) this.value).shortValue());
         } else if (this.valueType == 4) {
            out.writeUTF((String) this.value);
         } else if (this.valueType == 5) {
            // Type 5 delegates to the held DisplayItem, passing screenParam and its negation as
            // the two flags.
            DisplayItem l = (DisplayItem) this.value;
            l.writeFields(out, screenParam, !screenParam);
         }
      }
   }

   public final void reset() {}

   // Dispatches when the tag is "screenparameter".
   public final void onElementEnd(String tag) {
      if (tag.equals("screenparameter")) {
         ActionDispatcher.dispatch();
      }
   }

   // Reads key-value pairs from rqParams, registering this handler.
   public final void loadFrom(Hashtable rqParams) {
      // Both keys must be present; otherwise the entry is not registered and keeps its defaults of
      // type -1 and an empty name.
      if (rqParams.containsKey("name") && rqParams.containsKey("type")) {
         ActionDispatcher.register(this);
         Enumeration items = rqParams.keys();

         while (items.hasMoreElements()) {
            String key = (String) items.nextElement();
            String val = (String) rqParams.get(key);
            if (key.equals("name")) {
               this.name = val.toLowerCase();
            } else if (key.equals("type")) {
               // A non-numeric or out-of-range type string throws NumberFormatException from
               // Byte.parseByte.
               this.valueType = Byte.parseByte(val);
            }
         }
      }
   }

   public final void onElementStart(String tag, Hashtable attributes) {}

   // assigns a typed value from a raw string.
   public final void onProperty(String tag, String text) {
      if (tag.equals("screenparameter")) {
         // Type codes outside 0 to 5, such as the default -1, leave the value unchanged; numeric
         // parses throw NumberFormatException on bad text.
         switch (this.valueType) {
            case 0: // int
               this.value = new Integer(Integer.parseInt(text));
               break;
            case 1: // bool - case-insensitive "true" check
               // Any text other than "true", in any letter case, gives false.
               this.value = new Boolean(text.equalsIgnoreCase("true"));
               break;
            case 2: // short
               this.value = new Short(Short.parseShort(text));
               break;
            case 3: // byte
               this.value = new Byte(Byte.parseByte(text));
               break;
            case 4: // string
               this.value = text;
               break;
            case 5: // object
               this.value = null;
               break;
         }
      }
   }
}
