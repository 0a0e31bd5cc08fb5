/*
 * Collects one action from an "action" element: loadAttributes registers the instance with
 * ActionDispatcher and copies the type, parameter and message attributes, and the closing "action"
 * tag calls ActionDispatcher.dispatch(), so registration happens at the element start and dispatch
 * at its end.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class ActionCommand
        implements ActionListener
{
    public byte type;
    public String parameter;
    public String message;

    public ActionCommand()
    {
        // -1 and the string-table default stay in place when the element has no type or message
        // attribute.
        this.type = -1;
        this.message = StringTable.get(139);
    }

    public final void reset()
    {
    }

    public final void onElementEnd(String tag)
    {
        if (tag.equals("action"))
        {
            ActionDispatcher.dispatch();
        }
    }

    public final void loadAttributes(String element, Hashtable attrs)
    {
        if (!element.equals("action"))
        {
            return;
        }

        ActionDispatcher.register(this);
        Enumeration keys = attrs.keys();
        while (keys.hasMoreElements())
        {
            String key = (String)keys.nextElement();
            String value = (String)attrs.get(key);
            if (key.equals("type"))
            {
                // Byte.parseByte throws NumberFormatException for non-numeric text or values
                // outside -128..127, and any attributes not yet enumerated are then left unread.
                this.type = Byte.parseByte(value);
            }
            else if (key.equals("parameter"))
            {
                this.parameter = value;
            }
            else if (key.equals("message"))
            {
                this.message = value;
            }
        }
    }

    public final void onElementStart(String element, Hashtable attrs)
    {
    }

    public final void onProperty(String name, String value)
    {
    }
}
