/*
 * Draws a touch soft-key bar along the bottom of the screen with two ImageLabelItem buttons: the
 * left one shows a menu icon or the previous item's text, and the right one shows an item's text.
 * resize builds the buttons once and then lays them out; setAction picks the items and labels for
 * a state, and layoutButtons resizes and repositions both buttons. A touch is handled in two
 * steps: pickItem marks the pressed button and repaints it, and findItemAt returns that button's
 * item only if the release lands within the same padded bounds.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuBar extends SoftKeyBar
{

    /**
     * Padding is 4% of the reference width; for example, 240 gives 9 pixels.
     */
    private static int padding = 4 * ScreenMetrics.referenceWidth / 100;
    private ImageLabelItem leftButton;
    private ImageLabelItem rightButton;
    private ImageLabelItem hovered;
    private BaseWidget upState;
    /**
     * Top edge of both buttons, set by layoutButtons.
     */
    private int buttonY;
    /**
     * When true, resize sets the bar height from the left button's height.
     */
    private boolean fitToContent;
    /**
     * Buttons are built on the first resize only; later resizes just lay them out again.
     */
    private boolean laidOut;
    /**
     * Set by pickItem when a press hits a button, and consumed by findItemAt on release.
     */
    private boolean pressed;

    protected MenuBar()
    {
        hovered = null;
        rightButton = null;
        leftButton = null;
        upState = null;
        fitToContent = true;
        laidOut = false;
        pressed = false;
    }

    /**
     * Does nothing if the size is unchanged. On the first call the menu icon is loaded through
     * ImageLoader; if that fails, Image.createImage is tried only to read the icon's size, and 40
     * x 26 is used if both fail.
     */
    public final void resize(int width, int height)
    {
        if(width == super.width && height == screenHeight)
            return;
        super.width = width;
        screenHeight = height;
        if(laidOut)
        {
            layoutButtons();
            return;
        }
        MenuBar menuBar = this;
        Image image = ImageLoader.load("/i/touch_bar/bar_menu_up.png", true);
        int iconHeight = 26;
        int iconWidth = 40;
        if(image != null)
        {
            iconHeight = image.getHeight();
            iconWidth = image.getWidth();
        }
        if(image == null)
        {
            try
            {
                Image image2;
                if((image2 = Image.createImage("/i/touch_bar/bar_menu_up.png")) != null)
                {
                    iconHeight = image2.getHeight();
                    iconWidth = image2.getWidth();
                }
            }
            catch(IOException ioexception)
            {
                (new StringBuffer()).append("could not find file:/i/touch_bar/bar_menu_up.png ,").append(ioexception.getMessage()).toString();
            }
        }
        menuBar.leftButton = new ImageLabelItem(1, 0, 1);
        menuBar.leftButton.setFlag(8, true);
        // Without an image, the left button only takes the icon's dimensions.
        if(image == null)
            menuBar.leftButton.setSize(iconWidth, iconHeight);
        else
            menuBar.leftButton.setImage(image, true);
        menuBar.rightButton = new ImageLabelItem(3, 0, 1);
        menuBar.rightButton.setFlag(8, true);
        menuBar.rightButton.width = 0;
        char buffer[] = menuBar.cancelKey.text.toCharArray();
        menuBar.rightButton.setText(buffer, -1);
        if(menuBar.fitToContent)
            menuBar.height = menuBar.leftButton.height + (padding << 1);
        menuBar.laidOut = true;
        layoutButtons();
    }

    /**
     * All buttons get the tallest button's height, and the bar is that plus twice the padding,
     * pinned to the screen bottom. Example: with screenHeight 320, a button height of 26 and
     * padding 9, the bar height is 44, top is 276 and buttonY is 286. The right button is at least
     * min(width / 4, 40) wide; for a width of 240 that is 40.
     */
    private void layoutButtons()
    {
        int btnH = leftButton.height;
        if(rightButton != null && btnH < rightButton.height)
            btnH = rightButton.height;
        if(hovered != null && btnH < hovered.height)
            btnH = hovered.height;
        if(rightButton != null)
            rightButton.height = btnH;
        if(leftButton != null)
            leftButton.height = btnH;
        if(hovered != null)
            hovered.height = btnH;
        super.height = btnH + (padding << 1);
        super.top = screenHeight - super.height;
        // The buttons' top: one pixel below the top padding.
        buttonY = super.top + padding + 1;
        leftButton.setPosition(2, 0);
        leftButton.setPosition(buttonY, 10);
        int btnMaxW;
        if((btnMaxW = super.width / 4) > 40)
            btnMaxW = 40;
        if(rightButton.width < btnMaxW)
            rightButton.width = btnMaxW;
        rightButton.setPosition(super.width - 4 - 1, -2);
        rightButton.setPosition(buttonY, 10);
    }

    /**
     * State 1 shows nextItem on the right with both buttons enabled. State 3 shows the given item
     * on the right, or okKey if it is null, with only the right button enabled. State 2 hides the
     * right button and enables the left one. Any other state leaves both disabled and rightItem
     * unchanged. The left item is defaultKey when reversed and prevItem otherwise.
     */
    protected final void setAction(int state, Item item)
    {
        super.setAction(state, item);
        boolean leftDisabled = true;
        boolean rightDisabled = true;
        this.state = (short)state;
        switch(state)
        {
        case 1: // '\001'
            rightItem = nextItem;
            rightDisabled = false;
            leftDisabled = false;
            break;

        case 3: // '\003'
            if(item == null)
                item = okKey;
            rightItem = item;
            rightDisabled = false;
            break;

        case 2: // '\002'
            rightItem = null;
            leftDisabled = false;
            break;
        }
        if(reversed)
            leftItem = defaultKey;
        else
            leftItem = prevItem;
        MenuBar menuBar = this;
        int minLabelW;
        // maxLabelW is half of width - 16, and minLabelW is then recomputed as min(width / 4, 40);
        // for a width of 240 these are 112 and 40.
        int maxLabelW = (minLabelW = super.width - 16) >> 1;
        if((minLabelW = menuBar.width / 4) > 40)
            minLabelW = 40;
        String str;
        if(menuBar.leftItem == null)
            menuBar.leftButton.hidden = true;
        else
        {
            menuBar.leftButton.hidden = false;
            if(menuBar.leftItem == menuBar.defaultKey)
            {
                // In state 2 the menu button uses the down image and button state 2; otherwise it
                // uses the up image and state 1.
                menuBar.leftButton.state = menuBar.state != 2 ? 1 : 2;
                str = menuBar.state != 2 ? "/i/touch_bar/bar_menu_up.png" : "/i/touch_bar/bar_menu_dn.png";
                Image image = ImageLoader.load(str, true);
                menuBar.leftButton.setImage(image, true);
            } else
            {
                menuBar.leftButton.state = 0;
                char buffer[] = menuBar.leftItem.text.toCharArray();
                menuBar.leftButton.width = 0;
                menuBar.leftButton.setAlignment(menuBar.leftItem.alignment, true);
                menuBar.leftButton.setText(buffer, -1);
                // Narrow labels are widened to the minimum; wide ones are clamped to the maximum,
                // and their text is set again at that width.
                if(menuBar.leftButton.width < minLabelW)
                    menuBar.leftButton.width = minLabelW;
                else
                if(menuBar.leftButton.width > maxLabelW)
                {
                    menuBar.leftButton.width = maxLabelW;
                    menuBar.leftButton.setText(buffer, -1);
                }
            }
            menuBar.leftButton.setPosition(2, 0);
            menuBar.leftButton.setPosition(menuBar.buttonY, 10);
        }
        if(menuBar.rightItem == null)
            menuBar.rightButton.hidden = true;
        else
        {
            menuBar.rightButton.hidden = false;
            menuBar.rightButton.state = 0;
            char buffer1[] = menuBar.rightItem.text.toCharArray();
            menuBar.rightButton.width = 0;
            menuBar.rightButton.setAlignment(menuBar.rightItem.alignment, true);
            menuBar.rightButton.setText(buffer1, -1);
            if(menuBar.rightButton.width < minLabelW)
                menuBar.rightButton.width = minLabelW;
            else
            if(menuBar.rightButton.width > maxLabelW)
            {
                menuBar.rightButton.width = maxLabelW;
                menuBar.rightButton.setText(buffer1, -1);
            }
            menuBar.rightButton.setPosition(menuBar.width - 4 - 1, -2);
            menuBar.rightButton.setPosition(menuBar.buttonY, 10);
        }
        // Any highlight is dropped because the buttons' contents have just changed.
        menuBar.hovered = null;
        leftButton.disabled = leftDisabled;
        rightButton.disabled = rightDisabled;
        // Layout runs again so that new images and texts get equal heights and the bar height
        // follows them.
        layoutButtons();
    }

    /**
     * Accepts x up to width + 1 but keeps y strictly inside the bar's top and bottom edges.
     */
    protected final boolean isHit(int x, int y)
    {
        if(x >= 0 && x <= super.width + 1 && y > super.top && y < super.top + super.height)
            return true;
        return false;
    }

    /**
     * Handles a press. The hit bands are widened by the padding on each side, the left button is
     * tested first, and hidden or disabled buttons are ignored. It always returns null, because
     * the item is delivered on release by findItemAt; only the pressed button's area is
     * invalidated for the highlight.
     */
    protected final Item pickItem(int x, int y)
    {
        hovered = null;
        if(y > super.top - padding && y < super.top + super.height + padding)
        {
            if(leftButton != null && x >= leftButton.left - padding && x <= leftButton.right + padding && !leftButton.hidden && !leftButton.disabled)
                hovered = leftButton;
            if(hovered == null && rightButton != null && x >= rightButton.left - padding && x <= rightButton.right + padding && !rightButton.hidden && !rightButton.disabled)
                hovered = rightButton;
        }
        if(hovered != null)
        {
            pressed = true;
            owner.needsBackground = true;
            owner.invalidateRect(hovered.left, hovered.top, hovered.width + 1, hovered.height + 1);
        }
        return null;
    }

    /**
     * Handles a release. It returns the item of the button marked by pickItem if the release is
     * within that button's padded bounds, and in state 2 the menu key is turned into okKey. A miss
     * requests a full repaint, and both the highlight and the pressed flag are cleared in every
     * case.
     */
    protected final Item findItemAt(int x, int y)
    {
        Item result = null;
        if(pressed)
        {
            BaseWidget button = hovered;
            hovered = null;
            if(button != null && x >= button.left - padding && x <= button.right + padding && y >= button.top - padding && y <= button.bottom + padding)
            {
                result = button == leftButton ? leftItem : rightItem;
                if(result == defaultKey && state == 2)
                    result = okKey;
            }
            pressed = false;
            owner.needsBackground = true;
            if(result == null)
                owner.requestRepaint();
        }
        return result;
    }

    protected final void paint(Graphics g)
    {
        // State 0 means nothing is shown.
        if(state == 0)
            return;
        // When colorFrame equals 0xff000000, the owner's background image is drawn, or the bar is
        // filled with colorLight if there is no image; otherwise the bar is filled with
        // colorFrame.
        if(AppSettings.colorFrame == 0xff000000)
        {
            if(owner.backgroundImage != null)
                g.drawImage(owner.backgroundImage, 0, 0, 0);
            else
            {
                g.setColor(AppSettings.colorLight);
                g.fillRect(0, super.top, super.width, super.height);
            }
        } else
        {
            g.setColor(AppSettings.colorFrame);
            g.fillRect(0, super.top, super.width, super.height);
        }
        g.setColor(AppSettings.colorCaption);
        if(leftButton != null && !leftButton.hidden)
            leftButton.paint(g, leftButton == hovered);
        if(rightButton != null && !rightButton.hidden)
            rightButton.paint(g, rightButton == hovered);
    }

    /**
     * Ignores the inversion flag and draws the whole bar.
     */
    protected final void paintBar(Graphics g, boolean invertColors)
    {
        paint(g);
    }

    /**
     * Ignores the position and label and draws the whole bar.
     */
    protected final void paintLabel(Graphics g, int x, String label)
    {
        paint(g);
    }

    protected final int viewTop()
    {
        return super.top;
    }

    protected final int viewHeight()
    {
        return super.height;
    }
}
