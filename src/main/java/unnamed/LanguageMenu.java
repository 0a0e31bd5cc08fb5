/*
 * Menu for picking a language. Index 0 is a header item, and each later index holds one code from
 * AppSettings.languages. onActivate sets the header text and selects the entry matching the
 * current locale. Choosing an entry stores the code in AppMidlet.localeCode and on the parent
 * ActivationScreen. It then either shows a message or runs that screen on a new thread.
 */
package unnamed;

public final class LanguageMenu extends Menu
	// LanguageMenu class
{ private ActivationScreen settings;
  private String[] languageCodes;
  private LanguageItem[] items;

  public LanguageMenu (int id, Content parent)
	// LanguageMenu constructor
  { super (id, ServerParams.appName, 2);
    // The parent is cast, so it must be an ActivationScreen; any other Content type throws
    // ClassCastException.
    this.settings = (ActivationScreen) parent;
  }

  public final void buildItems()
  { super.buildItems ();
    super.reset ();
    
    this.languageCodes = AppSettings.languages;
    // One slot more than there are codes, because the header takes index 0 and codes[i] sits at
    // index i + 1.
    this.items = new LanguageItem [1 + this.languageCodes.length];
    LanguageItem item = new LanguageItem (this, 0);
    item.setOption (16, true);
    item.setOption (15, true);
    item.setOption (8, true);
    items [0] = item;
    super.addItem (item);
    for (int i = 0; i < languageCodes.length; i++)
    { item = new LanguageItem (this, 1 + i);
      item.setLayout (1, 0, 0, 0);
      String code = this.languageCodes [i];
      String displayName = TextUtils.lookupLocalized (code);
      item.setText (displayName);
      this.items [1 + i] = item;
      super.addItem (item);
    }
  }

  protected final void onSetup()
  { if (this.settings.loadFailed && this.settings.active) super.onSetup ();
  }

  public final void onActivate()
  { super.clearSelection ();
    if (this.settings.loadFailed && this.settings.active) this.setSoftKeys (6);
    else this.setSoftKeys (0);
    String title = StringTable.get (135);
    LanguageItem item = (LanguageItem) getItem (0);
    item.setText (title);
    // Selects the first entry whose text equals the localized name of the current locale. If none
    // matches, the selection stays cleared.
    for (int i = 1; i < this.items.length; i++) 
    { String localizedName = TextUtils.lookupLocalized (AppMidlet.localeCode);
      if (localizedName.equals (this.items [i].getText ()))
      { this.select (i, false);
        break;
      }
    }
  }
  
  protected final void onItemSelected (ItemSelection event)
  { if (event.index > 0)
    { int selected = event.index - 1;
      this.settings.pendingName = this.languageCodes [selected];
      this.settings.currentName = ((Engine) this.settings.host).getLocale (true);
      String newLocale = this.languageCodes [selected];
      AppMidlet.localeCode = newLocale;
      // localeCode is already updated at this point. A failed, active screen that is asked for its
      // current locale only shows a message; in every other case ActivationScreen runs on a new
      // thread.
      if (this.settings.loadFailed && this.settings.currentName.equals (newLocale) && this.settings.active)
      { this.settings.host.showMessage (null, StringTable.get (116), 2);
      }
      else
      { new Thread (this.settings).start ();
      }
    }
  }
  
  protected final void onItemAction (Item selectedItem)
  { selectedItem.text.equals (StringTable.get (382));
    // An action is handled exactly like a selection of the currently selected item.
    this.onItemSelected (this.getSelected ());
  }
}
