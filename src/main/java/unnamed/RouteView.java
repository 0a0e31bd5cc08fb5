/*
 * Contract for a view of DisplayItem entries, with counts, selection, mode, titles and item,
 * refresh and display operations.
 */
package unnamed;

public interface RouteView {

    int getItemCount();
    int getSelection();
    int getMode();

    String getTitle();
    String getSubtitle();

    void addItem(DisplayItem item);
    void setItems(DisplayItem[] items, int index);
    void refresh();
    void clear();
    void show();
}
