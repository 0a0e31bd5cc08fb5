/*
 * Main menu drawn on a MapCanvas. initItems sizes the area and builds nine items whose slot index
 * is the command number. onStateChanged rebuilds the visible list: mode 3 shows only a back item,
 * and other modes show the enabled menu slots. onMenuItem turns the tapped item back into its slot
 * index for runCommand. paint draws the items, then a header bar with the first label that has
 * lines.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MainMenuScreen extends MapCanvas
{ private Item[] menuItems;
  private Item backItem;
  private boolean basicMenu;

  public MainMenuScreen (int id, Content parent)
	{ super (id, parent, null);
    // basicMenu comes from supportsLocation; when it is false, initItems changes the items at
    // slots 0, 3, 7 and 8.
    this.basicMenu = ((Engine)this.engine).platform.supportsLocation();
    this.currentItem = null;
  }

  public void initItems()
  { int top = ServerParams.quinaryBuffer.height + MapCanvas.headerOffset;
    // The area starts below the header and offset, and its height leaves room for the menu view at
    // the bottom.
    super.setArea (0, top, this.width, this.height - top - mainCanvas.menuView.viewHeight());

    // The slot index is the command that onMenuItem passes to runCommand, so slots 2 and 3 keep
    // their positions even though they are filled out of order.
    this.menuItems = new Item [9];
    this.menuItems [0] = new Item ((short)404);
    this.menuItems [1] = new Item ((short)434);
    this.menuItems [3] = new Item ((short)408);
    this.menuItems [2] = new Item ((short)476);
    this.menuItems [4] = new Item ((short)374);
    this.menuItems [5] = new Item ((short)375);
    this.menuItems [6] = new Item ((short)427);
    this.menuItems [7] = new Item ((short)430);
    this.menuItems [8] = new Item ((short)428);

    if (!this.basicMenu)
    {
      this.menuItems[0].setText(StringTable.get(401));
      this.menuItems[3].setText(StringTable.get(409));
      this.menuItems[7] = new Item ((short)431);
      this.menuItems[8] = new Item ((short)429);
    }
    if (!AppSettings.debugMode || !AppSettings.allowSort)
    {
       // Slot 4 exists only when debugMode and allowSort are both set. Null slots are skipped when
       // adding and never match in onMenuItem.
       this.menuItems[4] = null;
    }

    this.backItem = new Item ((short)381, 0xFFFFFFFF);

    this.onStateChanged();
  }

  protected void onStateChanged()
  { super.clearItems ();
    if (this.mode == 3)
    { this.setSoftKeys (7);
      this.addItem (this.backItem);
    }
    else
    { if (AppSettings.showHints)
      { this.menuItems [7].enabled = false;
        this.menuItems [8].enabled = false;
        if (this.mapModel.getCount () == 0)
        { if (Defaults.locationEnabled && !(((Engine)this.engine).platform.emulator && AppSettings.useSound && Defaults.supportsSms)) this.menuItems [7].enabled = true;
        }
        else
        { if (Defaults.locationEnabled && ((Engine)this.engine).session.ready && !(((Engine)this.engine).platform.emulator && AppSettings.useSound && Defaults.supportsSms))
          { this.menuItems [7].enabled = true;
            this.menuItems [8].enabled = true;
          }
        }
      }
      this.menuItems[3].enabled = true;

      // Route markers enable slot 6 with layout 2. Without markers, slot 6 is disabled and slot 5
      // gets layout 2 instead.
      if (this.routeMarkers != null && this.routeMarkers.length > 0)
      { this.menuItems [6].enabled = true;
        this.menuItems [6].layout = 2;
      }
      else
      { this.menuItems [6].enabled = false;
        this.menuItems [5].layout = 2;
      }

      this.setSoftKeys (6);
      for (int i = 0; i < 9; i++) if (this.menuItems [i] != null) this.addItem (this.menuItems [i]);
      this.setSoftKeys (11);
      this.setSoftKeys (0);
    }
  }

  public void onMenuItem (Item item)
  { if (this.mode != 3)
    { int command = -1;
      // Matches by identity against the nine slots. An item not in the array, such as the back
      // item, goes to the inherited handler.
      for (int i = 0; i < 9; i++)
			{ if (item == this.menuItems [i])
        { command = i;
          break;
        }
      }
      if (command >= 0) super.runCommand (command);
			else super.onMenuItem (item);
    }
    else
    { if (super.indexOfItem (item) == 7) super.commitZoom ();
      else if (item == this.backItem) super.exitZoomMode ();
    }
  }

  public void paint (Graphics g)
  { super.paintItems (g);
    // An opaque black border colour switches the header bar to the light colour.
    if (AppSettings.colorBorder == 0xff000000) g.setColor (AppSettings.colorLight);
    else g.setColor (AppSettings.colorMenu);
    g.fillRect (0, 0, this.width, this.originY - 1);
    g.setColor (AppSettings.colorBackground);
    int x = this.width / 2;
    TextLayout label = this.hintLabel;
    // The label falls back from hint to title to status when a label has no lines; x is half the
    // width.
    if (label.lineCount <= 0) label = this.titleLabel;
    if (label.lineCount <= 0) label = this.statusLabel;
    if (label.hasLines()) label.draw (g, ServerParams.quinaryBuffer, x, 0, 17);
  }
  
  protected void onMapChanged (boolean result)
	{ super.showLabel (null, 0);
    super.refreshMap (result);
  }
}
