/*
 * Shows an optional image centred at the top of the view with optional wrapped text beneath it:
 * layoutContent rebuilds the wrapped lines and takes the image from the content object, and
 * paintContent draws both and hands the final y to the base class.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageScreen extends Screen
{
    private TextLayout bodyText;
    private Image image;
    private ImageContent content;

    public ImageScreen(int id, Content content)
    {
        super(id, ServerParams.appName);
        this.focusedItem = null;
        this.content = (ImageContent)content;
    }

    public final void onShow()
    {
        super.onShow();
        super.setState(6);
    }

    public final void layoutContent()
    {
        super.layoutContent();

        // Leaves a margin on both sides, e.g. a 176-wide view with margin 4 wraps text to 168.
        int maxWidth = viewWidth - (Screen.margin << 1);

        if (this.content.text != null)
        {
            this.bodyText = Layout.wrap(this.content.text, ServerParams.quinaryBuffer, 200, maxWidth);
        }
        else
        {
            this.bodyText = null;
        }

        this.image = this.content.image;
    }

    protected final void paintContent(Graphics g)
    {
        int y = 0;
        if (super.beginClip(g))
        {
            int lineSpacing = ServerParams.quinaryBuffer.height - 1;
            g.setColor(foregroundColor);

            if (this.image != null)
            {
                // Centres horizontally; an image wider than the view gets a negative x and
                // overhangs both sides equally.
                int imageX = (viewWidth - this.image.getWidth()) / 2;
                g.drawImage(this.image, imageX, 0, 0);
                // The text starts directly below the image, or at 0 when there is no image.
                y = this.image.getHeight();
            }

            if (this.bodyText != null)
            {
                int textX = viewWidth / 2;
                y = super.drawItemWithAlign(this.bodyText, ServerParams.quinaryBuffer, textX, y, lineSpacing, true);
            }
        }
        // Runs even when beginClip fails, and then passes y = 0.
        super.paintContent(g, y);
    }
}
