/*
 * Builds a vertical menu from an array of Items, with one ImageLabelItem row per item showing its
 * text, each row as wide as the list. The rows are stacked by their heights, and the list's own
 * height is their sum. paint draws every row and passes true for the focused one. itemAt hit-tests
 * a point and can set focus, and scroll moves the whole list and restacks the rows.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollList extends BaseWidget
{
    private ImageLabelItem[] items;
    int itemCount;
    int focusIndex;
    Item[] sources;

    /**
     * count must not exceed sources.length, and each source's text must be non-null because
     * toCharArray is called on it.
     */
    public ScrollList(int count, Item[] sources, int width)
    {
        super(0);
        this.items = null;
        this.itemCount = -1;
        this.sources = null;
        this.focusIndex = -1;

        this.itemCount = count;
        this.sources = sources;
        this.width = width;

        int totalHeight = 0;
        this.items = new ImageLabelItem[this.itemCount];
        for (int i = 0; i < this.itemCount; i++)
        {
            this.items[i] = new ImageLabelItem(i, this.width, 1);
            // Rows are stacked by their running height. scroll repeats the same offsets, so
            // both must stay in step.
            this.items[i].setBounds(this.left, this.top + totalHeight, this.items[i].width, this.items[i].height);
            Item item = this.sources[i];
            char[] labelChars = item.text.toCharArray();
            this.items[i].setText(labelChars, -1);
            this.items[i].hidden = false;
            this.items[i].disabled = false;
            totalHeight += this.items[i].height;
            ImageLabelItem itemWidget = this.items[i];
            // The selected colours swap the normal background and text colours, so a focused row
            // draws inverted.
            itemWidget.bgColor = AppSettings.colorNormal;
            itemWidget.selectedBgColor = AppSettings.colorFooter;
            itemWidget.textColor = AppSettings.colorFooter;
            itemWidget.selectedTextColor = AppSettings.colorNormal;
        }
        // The list sits at 0,0 until scroll moves it; for example, three rows 20 high make it 60
        // high.
        setBounds(0, 0, this.width, totalHeight);
    }

    public final void paint(Graphics g, boolean forceRedraw)
    {
        if (this.hidden)
        {
            return;
        }
        super.paint(g, forceRedraw);
        for (int i = 0; i < this.items.length; i++)
        {
            ImageLabelItem item = this.items[i];
            item.paint(g, i == this.focusIndex);
        }
    }

    public final int itemAt(int x, int y, boolean setFocus)
    {
        if (this.hidden || this.disabled)
        {
            return -1;
        }
        // Focus is cleared first, so a miss, or a call with setFocus false, leaves no row focused.
        this.focusIndex = -1;
        int result = -1;
        for (int i = 0; i < this.itemCount; i++)
        {
            if (this.items[i].contains(x, y))
            {
                result = i;
                if (setFocus)
                {
                    this.focusIndex = result;
                }
                break;
            }
        }
        return result;
    }

    public final void scroll(int x, int y)
    {
        // Only the origin changes; the width and the summed height are kept.
        setBounds(x, y, this.width, this.height);
        int yPos = 0;
        for (int i = 0; i < this.items.length; i++)
        {
            this.items[i].setBounds(this.left, this.top + yPos, this.items[i].width, this.items[i].height);
            yPos += this.items[i].height;
        }
    }
}
