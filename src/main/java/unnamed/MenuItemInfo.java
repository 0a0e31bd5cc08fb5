/*
 * Mutable holder for one menu entry: a code, visible, enabled and selectable flags, a label, an
 * icon name, and hint and detail text.
 */
package unnamed;

public final class MenuItemInfo {
    public int code;
    public boolean visible;
    public boolean enabled;
    public String label;
    public String iconName;
    public boolean selectable;
    public String hint;
    public String detail;
}
