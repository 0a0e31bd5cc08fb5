/*
 * Runs a paged reader on top of ScrollScreen for the RoomScreen passed in. A top bar shows a
 * status label, help text, or the page number and wrapped page text, together with two touch
 * buttons that step through pages. initItems must run before onShow, because it loads the icons,
 * fills the menu slots and computes the bar geometry that onStateChanged, paintBar and
 * onMapChanged read. Menu picks, key shortcuts and button releases all go through onMenuItem,
 * which calls the reader and then refreshes the map, exits, or clears the status label. In mode 3
 * the menu holds only the back item.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ReaderScreen extends ScrollScreen {

	/**
	 * Three percent of the reference width, using integer division: a width of 240 gives 720/100 =
	 * 7 pixels.
	 */
	private static final int MARGIN = 3 * ScreenMetrics.referenceWidth / 100;

	private BaseWidget prevButton;
	private BaseWidget nextButton;
	/**
	 * The widget that received the current press. Drags on other widgets are ignored, releases on
	 * them are rerouted to it, and it is cleared on release or cancel.
	 */
	private BaseWidget focusedWidget = null;
    private Image prevIcon;
    private Image nextIcon;

	private int menuY;
	private int leftX;
	private int rightX;
	private int centerX;


	private TextFont font;

	private TextLayout pageText;
    private StringBuffer pageBuffer;
	/**
	 * Fixed menu slots: 0 restart, 1 next page, 2 previous page, 3 zoom, 4 translation, 5 an entry
	 * whose label changes, 6 to 12 further actions. Slot 9 can stay null.
	 */
	private Item[] items2;
	private Item backItem;

	private TextLayout helpText;
	private TextLayout infoText;

	private RoomScreen reader;
    /**
     * Read once when the instance is built; it chooses between the touch and key label strings.
     */
    private boolean touchEnabled = ((Engine) engine).canvas.hasPointerEvents();

	public ReaderScreen(int engine, Content content) {
		super(engine, new MapModel(engine, content.engine));
		reader = (RoomScreen) content;

		items2 = new Item[13];
        pageBuffer = new StringBuffer();
		pageText = new TextLayout();
		helpText = new TextLayout();
		infoText = new TextLayout();
	}

	public final void initItems() {
        prevIcon = ImageLoader.load("/i/touch/prev_enabled.png", true);
        nextIcon = ImageLoader.load("/i/touch/next_enabled.png", true);
        nextButton = new BaseWidget(1002);
		nextButton.setFlag(2, true);
        prevButton = new BaseWidget(1001);
		prevButton.setFlag(2, true);

		int buttonHeight = nextIcon.getHeight();
		int buttonWidth = nextIcon.getWidth();
		// Each button is half the width minus one margin, e.g. 240/2 - 7 = 113 pixels, and as tall
		// as the next icon.
		int startX = (width >> 1) - MARGIN;
        prevButton.width = nextButton.width = startX;
		prevButton.height = nextButton.height = buttonHeight;
        // Slots 0, 1, 2, 5 and 8 take different strings on touch and key devices; the other slots
        // share one string.
        if (touchEnabled) {
            items2[0] = new Item(StringTable.get(511));
            items2[1] = new Item(StringTable.get(447));
            items2[2] = new Item(StringTable.get(449));
            items2[5] = new Item(StringTable.get(404));
            items2[8] = new Item(StringTable.get(408));
        } else {
            items2[0] = new Item(StringTable.get(512));
            items2[1] = new Item(StringTable.get(448));
            items2[2] = new Item(StringTable.get(450));
            items2[5] = new Item(StringTable.get(401));
            items2[8] = new Item(StringTable.get(409));
        }
        items2[3] = new Item(StringTable.get(439));
        items2[4] = new Item(StringTable.get(442));
        items2[6] = new Item(StringTable.get(434));
        items2[7] = new Item(StringTable.get(476));
        // Slot 9 stays null unless debug mode and sorting are both on; onStateChanged skips null
        // slots.
        if (AppSettings.debugMode) {
            if (AppSettings.allowSort) {
                items2[9] = new Item(StringTable.get(374));
            }
        }
        items2[10] = new Item(StringTable.get(375));

		items2[11] = new Item(StringTable.get(427));
		items2[12] = new Item(StringTable.get(443));

		backItem = new Item(StringTable.get(381), -1);

		font = ServerParams.secondaryBuffer;
		// The width of "88/88" is reserved as the page-number column.
		int pageTextWidth = font.measure("88/88");

        // ServerParams.enabled mirrors the bar. With width 240, margin 7 and a label width of 30,
        // mirrored gives centerX 203, leftX 7, rightX 196; otherwise centerX 7, leftX 44, rightX
        // 233.
        if (ServerParams.enabled) {
            centerX = width - pageTextWidth - MARGIN;
            leftX = MARGIN;
            rightX = centerX - MARGIN;
        } else {
            centerX = MARGIN;
            leftX = centerX + pageTextWidth + MARGIN;
            rightX = width - MARGIN;
        }
		// The bar holds one margin plus two text lines, which matches the limit of 2 used by every
		// wrap below.
		menuY = MARGIN + font.height * 2;

        nextButton.place(width - MARGIN, -2);
		prevButton.place(MARGIN, 0);
		nextButton.place(menuY, 10);
		prevButton.place(menuY, 10);



		helpText.first();
		helpText.setText(StringTable.get(168));
		Layout.wrap(helpText, font, 2, rightX-leftX);

		infoText.first();
        if (touchEnabled) { 
            infoText.setText(StringTable.get(205));
        } else {
            infoText.setText(StringTable.get(206));
        }
		Layout.wrap(infoText, font, 2, rightX-leftX);

		// The content area starts at menuY, below the bar.
		scrollTo(menuY);
		this.setArea(0, menuY, width, height-originY);
		addItem(nextButton);
		addItem(prevButton);
	}

	public final void onShow() {
		// Flagging a refresh makes the next onMapChanged move marker 5 and rewrap the page text.
		reader.needsRefresh = true;
		onStateChanged();
		super.onShow();
	}

	protected final void onStateChanged() {
		clearItems();
		if (mode == 3) {
			setSoftKeys(7);
			addItem(backItem);
		} else {

			// The menu is rebuilt from scratch: every non-null slot is added and enabled, then the
			// state checks below disable slots and override labels. Later checks win.
			for (int i = 0; i < items2.length; i++) {
				if (items2[i] != null) {
					addItem(items2[i]);
					items2[i].enabled = true;
				}
			}
			if (touchEnabled) {
				items2[5].setText(StringTable.get(406));
			} else {
				items2[5].setText(StringTable.get(403));
			}


			// With no game flags, or while an answer is being entered, restart, zoom and
			// translation are disabled and slot 5 goes back to its initial label.
			if (reader.gameState.flags == 0
					|| reader.answering) {
				items2[0].enabled = false;
				items2[3].enabled = false;
				items2[4].enabled = false;
                if (touchEnabled) {
                    items2[5].setText(StringTable.get(404));
                } else {
				    items2[5].setText(StringTable.get(401));
                }
				setSoftKeys(6);
			}


			// Slot 11 is usable only when route markers exist, and then it takes position 2;
			// otherwise slot 10 takes it.
			if ((routeMarkers != null)
					&& (routeMarkers.length > 0)) {
				items2[11].enabled = true;
				items2[11].position = 2;
			} else {
				items2[11].enabled = false;
				items2[10].position = 2;
			}

			// While answering, page stepping and slot 12 are off. Otherwise stepping follows
			// hasPrevious and hasNext, and the button icons are updated to match.
			if (reader.answering) {
				items2[2].enabled = false;
				items2[1].enabled = false;
				items2[12].enabled = false;
				items2[5].position = 0;
			} else {
				items2[2].enabled = reader.hasPrevious();
				items2[1].enabled = reader.hasNext();
				items2[5].position = 1;
				ensureCursorMarker();
			}

			setSoftKeys(11);
			setSoftKeys(0);
		}
	}

	// Update two-state widget visuals.
	private void ensureCursorMarker() {
        // The icons follow the enabled flags of slots 2 and 1, so this must run after those flags
        // are set.
        if (items2[2].enabled) {
            prevIcon = ImageLoader.load("/i/touch/prev_enabled.png", true);
        } else {
            prevIcon = ImageLoader.load("/i/touch/prev_disabled.png", true);
        }
        if (items2[1].enabled) {
            nextIcon = ImageLoader.load("/i/touch/next_enabled.png", true);
        } else {
            nextIcon = ImageLoader.load("/i/touch/next_disabled.png", true);
        }
        redraw();
    }


	/**
	 * Undoes enterZoomMode by making both page buttons visible and active again.
	 */
	private void showZoomHint() {
		prevButton.hidden = false;
		prevButton.inactive = false;
		nextButton.hidden = false;
		nextButton.inactive = false;
	}

	/**
	 * Hidden, inactive buttons are skipped by paintBar. exitZoomMode and commitZoom show them again.
	 */
	public final void enterZoomMode(int content) {
		prevButton.hidden = true;
		prevButton.inactive = true;
		nextButton.hidden = true;
		nextButton.inactive = true;
		super.enterZoomMode(content);
	}

	public final void exitZoomMode() {
		super.exitZoomMode();
		showZoomHint();
	}

	public final void commitZoom() {
		super.commitZoom();
		showZoomHint();
	}

	/**
	 * Slot 5 leaves the menu open and every other slot closes it first. After the action, a reply
	 * of 1 exits the reader, -1 clears the status label, and otherwise showCurrent refreshes the
	 * page text and map. Example: a next-page move that returns 0 sets showCurrent, so the new
	 * page is drawn.
	 */
	public final void onMenuItem(Item cmd) {
		if (mode != 3) {
			// Position 11 in the screen's item list opens screen 101 before any slot lookup.
			if (indexOfItem(cmd) == 11) {
				((Engine) engine).showScreen(101);
				return;
			}
			// Matching is by identity, so only Item instances stored in items2 match; any other
			// item does nothing here.
			int cmdIndex = -1;
			for (int i = 0; i < items2.length; i++) {
				if (cmd == items2[i]) {
					cmdIndex = i;
					break;
				}
			}
			if (cmdIndex >= 0) {
				boolean showCurrent = false;
                int replyCode = 0;
                if (cmdIndex != 5) {
				    closeMenu();
                }
				switch (cmdIndex) {
					case 0:
						replyCode = reader.restart();
						showCurrent = true;
						break;
					case 1:
						replyCode = reader.move(true, false);
						if (replyCode == 0) {
							showCurrent = true;
						}
						break;
					case 2:
						replyCode = reader.move(false, false);
						if (replyCode == 0) {
							showCurrent = true;
						}
						break;
					case 3:
						reader.toggleZoom();
						break;
					case 4:
						reader.toggleTranslation();
						break;
					case 5:
						super.runCommand(0);
						break;
					case 6:
						showCurrent = hasPoiAtCenter();
						break;
					case 7:
						showInfo();
						break;
					case 8:
						super.runCommand(3);
						break;
					case 9:
						super.runCommand(4);
						break;
					case 10:
						super.runCommand(5);
						break;
					case 11:
						super.runCommand(6);
						break;
					case 12:
						reader.onCancelled();
						break;
                    default:
				}
				if (replyCode == 1) {
					reader.onExit(false);
					return;
				} else if (replyCode == -1) {
					statusLabel.setText((String) null);
					return;
				} else if (showCurrent) {
					reader.needsRefresh = true;
					onMapChanged(true);
					return;
				}
			}
		} else {
			// In mode 3, item position 7 commits the zoom and the back item leaves zoom mode.
			if (indexOfItem(cmd) == 7) {
				commitZoom();
			} else if (cmd == backItem) {
				exitZoomMode();
			}
		}
	}

	public final void paint(Graphics g) {
		// The clip is saved before the items paint and restored afterwards, so the bar check below
		// uses the caller's clip.
		int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
		super.paintItems(g);
		g.setClip(clipX, clipY, clipW, clipH);
        // The bar is repainted only when the clip reaches above originY.
        if (g.getClipY() < originY) {
		    paintBar(g);
        }
	}

	protected final void paintBar(Graphics g) {
		boolean mirror = ServerParams.enabled;

		// A colorMenu of 0xFF000000 makes the bar use colorLight instead.
		if (AppSettings.colorMenu == 0xFF000000) {
			g.setColor(AppSettings.colorLight);
		} else {
			g.setColor(AppSettings.colorMenu);
		}
		g.fillRect(0, 0, width, originY);
		g.setColor(0xd6e0e3);
		g.drawLine(0, 0, width, 0);
		g.drawLine(0, originY - 1, width, originY - 1);
		g.setColor(AppSettings.colorBackground);

		int middle = width / 2;
		int y0;
		// Priority order is status label, then help text while answering, then buttons and page
		// info. Text is centred vertically: a bar 40 pixels high with two 12-pixel lines gives y0
		// = (40-24)/2 = 8.
		if (statusLabel.first()) {
			y0 = (originY - statusLabel.lineCount * font.height) / 2;
			statusLabel.draw(g, font, middle, y0, Graphics.HCENTER | Graphics.TOP);
		} else if (reader.answering) {
			if (helpText.first()) {
				y0 = (originY - helpText.lineCount * font.height) / 2;
				while (helpText.draw(g, font, middle, y0,
						Graphics.HCENTER | Graphics.TOP) >= 0) {
					y0 += font.height;
				}
			}
		} else {
			// The button strip is drawn only while the next button is not hidden, split by a
			// vertical line at mid-width; each icon is drawn only for an active button.
			if (!nextButton.hidden) {
                if (AppSettings.colorMenu == 0xFF000000) {
                    g.setColor(AppSettings.colorLight);
                } else {
                    g.setColor(AppSettings.colorMenu);
                }
                g.fillRect(0, nextButton.top, width, nextButton.height);
                g.setColor(AppSettings.colorBackground);
                g.drawLine(width >> 1, nextButton.top, width >> 1, nextButton.bottom);
                g.drawLine(0, nextButton.bottom, width, nextButton.bottom);
                int centerX;
                if (!prevButton.inactive) {
                    centerX = (prevButton.left + prevButton.right) / 2;
                    g.drawImage(prevIcon, centerX, prevButton.top, Graphics.HCENTER | Graphics.TOP);
                }
                if (!nextButton.inactive) {
                    centerX = (nextButton.left + nextButton.right) / 2;
                    g.drawImage(nextIcon, centerX, prevButton.top, Graphics.HCENTER | Graphics.TOP);
                }
			}
			
			g.setColor(AppSettings.colorBackground);
			// Mirroring swaps the divider and label edges and aligns the text left instead of
			// right.
			int dividerX = mirror ? rightX : leftX;
			g.drawLine(dividerX, 0, dividerX, originY - 1);
			int labelX = mirror ? leftX : rightX;
			int labelAlignment = mirror
					? Graphics.TOP | Graphics.LEFT : Graphics.TOP | Graphics.RIGHT;
			if (reader.hasSlot()) {
				g.setColor(AppSettings.colorBackground);
				// The buffer is reused across paints. The cursor is zero-based, so cursor 4 with
				// count 12 shows "5/12".
				pageBuffer.setLength(0);
				pageBuffer.append(reader.currentSlot.cursor + 1);
				pageBuffer.append('/');
				pageBuffer.append(
						reader.currentSlot.count);
				// The number is centred in its column: when mirrored, between centerX and the
				// right edge; otherwise between centerX and leftX.
				int pageNumX = mirror
						? (width + centerX) >> 1 : (centerX + leftX) >> 1;
				font.drawText(pageBuffer.toString(), g,
						pageNumX, MARGIN,
						Graphics.HCENTER | Graphics.TOP);
				if (pageText.first()) {
					y0 = (originY - font.height * pageText.lineCount) / 2;
					while (pageText.draw(g, font, labelX, y0,
							labelAlignment) >= 0) {
						y0 += font.height;
					}
				}
			} else if (infoText.first()) {
				y0 = (originY - infoText.lineCount * font.height) / 2;
				while (infoText.draw(
						g, font, labelX, y0, labelAlignment) >= 0) {
					y0 += font.height;
				}
			}
		}
	}

	protected final void onMapChanged(boolean first) {
		// Marker 5 moves and the page text is rewrapped only when a refresh is pending; the map
		// refresh runs every time.
		if (reader.needsRefresh) {
			MapSprite spr = fixedMarkers[5];
			spr.setPosition(reader.originX, reader.originY, false);
			spr.state = 1;
			String text = reader.getPageText();
			pageText.setText(text);
			Layout.wrap(pageText, font, 2,
							rightX-leftX);
			reader.needsRefresh = false;
		}
		super.refreshMap(first);
	}

	/**
	 * Pressing a page button shows its focused icon only when stepping that way is possible;
	 * presses on other widgets go to the superclass.
	 */
	protected final void onPointerPressed(BaseWidget widget, int x, int y) {
		this.focusedWidget = widget;
		boolean changed = false;
		if (widget.id == 1002) {
            if (reader.hasNext()) {
                nextIcon = ImageLoader.load("/i/touch/next_focused.png", true);
                changed = true;
            }
        } else if (widget.id == 1001) {
            if (reader.hasPrevious()) {
                prevIcon = ImageLoader.load("/i/touch/prev_focused.png", true);
                changed = true;
			}
		} else {
			super.onPointerPressed(widget, x, y);
		}
		if (changed) {
			redraw();
		}
	}

	protected final void onPointerDragged(BaseWidget widget, int x, int y) {
		// Drags are passed on only for the widget that received the press.
		if (focusedWidget == null || widget.id != focusedWidget.id) {
		    return;
		}
		super.onPointerDragged(widget, x, y);
	}

	protected final void onPointerCancel(BaseWidget widget) {
		focusedWidget = null;
		// Cancelling rebuilds the icons from the slot flags, which drops any focused icon.
		ensureCursorMarker();
		super.onPointerCancel(widget);
	}

	protected final void onPointerReleased(BaseWidget widget, int x, int y) {
        // a release on another widget is handled as a release of the pressed one
        while (true) {
            if (focusedWidget == null) {
                return;
            }
            if (widget.id == focusedWidget.id) {
                break;
            }
            // The loop runs at most twice: after the pressed widget and the last recorded
            // coordinates are substituted, the ids match.
            x = Layout.lastX;
            y = Layout.lastY;
            widget = focusedWidget;
        }
		focusedWidget = null;
		ensureCursorMarker();
        // Button releases run the same slots as the menu, still only when hasNext or hasPrevious
        // allows it.
        if (widget.id == 1002) {
            if (reader.hasNext()) {
                onMenuItem(items2[1]);
            }
        } else if (widget.id == 1001) {
            if (reader.hasPrevious()) {
                onMenuItem(items2[2]);
            }
        } else {
            super.onPointerReleased(widget, x, y);
        }
    }

	protected final void onConfirm() {
		// Only flag value 1 accepts an answer. A successful submit ends answering and refreshes
		// the map, menu and layout; any other flag value shows notice 503.
		if (reader.gameState.flags == 1) {
			if (reader.submitAnswer()) {
				reader.answering = false;
				onMapChanged(true);
				onStateChanged();
				relayout();
			}
		} else {
			engine.showNotice(503);
		}
	}

	public final void keyPressed(int keyCode, int gameAction) {
        // Devices without touch skip the shortcuts below, and their keys go to the superclass.
        if (!((Engine) engine).canvas.hasPointerEvents()) {
            super.keyPressed(keyCode, gameAction);
            return;
        }
		boolean processed = false;
        // Only keyCode 2 is handled here. gameAction 49 restarts, but only with flag 1 and no
        // answer in progress; 51 and 57 run slots 1 and 2 when those are enabled. Any other
        // combination goes to the superclass.
        if (keyCode == 2) {
            processed = true;
            switch (gameAction) {
                case 49:
                    if (!reader.answering && reader.gameState.flags
                            == 1) {
                        onMenuItem(items2[0]);
                    }
                    break;
                case 51:
                    if (items2[1].enabled) {
                        onMenuItem(items2[1]);
                    }
                    break;
                case 57:
                    if (items2[2].enabled) {
                        onMenuItem(items2[2]);
                    }
                    break;
                    default: processed = false;
            }
        }
		if (!processed) {
			super.keyPressed(keyCode, gameAction);
		}
	}
}
