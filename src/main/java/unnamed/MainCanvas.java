/*
 * Shows a splash screen with four bouncing dots until a game screen is attached, then draws frames
 * on its own thread and routes key events. The constructor starts the thread; setup, setController
 * (which calls initViews), initMenuItems and setScreen must follow in that order, since each uses
 * objects the earlier ones create. Requests to redraw grow a shared dirty rectangle (clipX, clipY,
 * clipRight, clipBottom) and set repaintPending, then notify the thread's monitor. The run loop
 * snapshots and resets that rectangle, paints the soft-key bar, the game screen, the popup and the
 * GPS tab, and flushes the buffer. handleKey sends each key to the soft-key bar, the open popup or
 * the game screen, and raises busyDepth so that redraws wait until the outermost key event has
 * finished.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Implements Runnable so run() can serve as the body of the drawing thread; this canvas is also
 * handed to Scheduler.schedule as the target of the blink task, whose ticks arrive in onTimer.
 */
public class MainCanvas extends GameCanvas implements Runnable, Widget {
	
	private final static int COLOR_WHITE 		= 0x00ffffff;
	
	/**
	 * onTimer answers only ticks that carry this id and returns false for any other.
	 */
	private final static int BLINK_TIMER_ID = 9999;
	/**
	 * Interval passed to Scheduler.schedule each time setBusy(true) is called.
	 */
	private final static int BLINK_INTERVAL = 250;
	/**
	 * dotSize and dotBorder are rescaled once, in the static initializer, before any canvas is
	 * built.
	 */
	private static int dotSize = 2;
	private static int dotBorder = 1;
	/**
	 * Created the first time setBusy(true) is called and reused after that, so cancelling and
	 * rescheduling always uses the same task.
	 */
	private TimerTask repeatTask = null;
		
	/**
	 * Index, 0 to 3, of the splash dot drawn enlarged; blinkUp says whether onTimer moves it up or
	 * down next.
	 */
	private int selectedIndex = 0;
	private boolean blinkUp = true;

	////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	static ScreenHost mainHandler;	

	/**
	 * Set by the constructor, so it holds the most recently built canvas.
	 */
	static MainCanvas instance;

	protected Host owner;

	private Display display;
		
	protected Graphics graphics;		// all drawing occurs through it
	protected SoftKeyBar menuView;
	protected PopupMenu worldView;
	protected BaseScreen gameScreen;
	protected Thread thread;		// MainCanvas spawns this thread and provides run() method for it
	protected InputHandler inputHandler;				

	private CommandSink softKeys;
	protected OverlayView overlay;		

	private AppListener keyMapper; 		// maps key codes to controls
	
	/**
	 * Taken from getWidth/getHeight at construction; showNotify can only grow them, while setSize
	 * replaces them outright.
	 */
	int width;
	int height;
		
	Buffer titleFont;
	Buffer bodyFont;
	Buffer baseFont;
	Buffer smallFont;
	Image overlayImage;
	Image shadowImage;
	Image backgroundImage;
	Image[] shadeImages;	// semi-transparent shading images
	private Image splashImage;

	protected SoftKeyBar currentView;
	protected AbstractMapView currentController;
	

	Item[] menuItems;
	Item exitItem;
	Item selectedItem;

	/**
	 * Between frames the run loop sets this rectangle empty and inverted (clipX=width,
	 * clipRight=0), so the min/max checks in invalidateRect start fresh.
	 */
	protected int clipX;			// on-screen rectangle that needs repaint
	protected int clipRight;
	protected int clipY;
	protected int clipBottom;
	private int lastKey;			// last pressed key code, passed on when the key is released
	/**
	 * handleKey raises this for the whole key event, and raises it again when it re-enters itself,
	 * so only the outermost call wakes the thread at the end.
	 */
	int busyDepth;	// if > 0, paints are postponed

	private boolean suspended = false;
	/**
	 * The run loop clears this before it draws, so a request made during a frame causes one more
	 * pass.
	 */
	boolean repaintPending = false;
	public boolean needsBackground = true;

	boolean pointerDown = false;
	
	boolean musicEnabled = true;	
	protected boolean active = false;		// set once a game screen has been attached
	/**
	 * Only stopRunning clears this; after that the run loop exits.
	 */
	private boolean keepRunning = true;
	
	private String title;

	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	static {
		
		// Dot sizes grow in step with the reference width only above 100, using integer division:
		// at 240, dotSize is 2*240/100 = 4 and dotBorder is 1*240/100 = 2. At 100 or below they
		// stay 2 and 1.
		if ( ScreenMetrics.referenceWidth > 100 ) {
			dotSize = dotSize * ScreenMetrics.referenceWidth / 100;
			dotBorder = dotBorder * ScreenMetrics.referenceWidth / 100;
		}
	}


	/**
	 * The size comes from getWidth/getHeight after full-screen mode is set. The thread starts
	 * here, but run only draws once active and repaintPending are both true, so until then it
	 * waits. The priority is MAX_PRIORITY - 3, which is 7.
	 */
	public MainCanvas(Host owner, Display display, int canvasWidth, int canvasHeight) {
		super( false );
		setFullScreenMode( true );
		this.owner = owner;
		this.display = display;
		this.width = getWidth();
		this.height = getHeight();		
		
		instance = this;

		thread = new Thread( this );
		thread.setPriority( Thread.MAX_PRIORITY - 3 );
		thread.start();
	}


	/**
	 * Builds a size tag such as "240x320", used to pick the splash and background images made for
	 * this screen size.
	 */
	private String screenSizeString () {
	
		System.out.println("screen size is "+ width +"x"+ height);
		
		return ("" + width + "x" + height);
		
	}
	
	// ================================================================================================================
	public void showNotify()   {

		// graphics is null only before the first show, so this block runs once: it takes the
		// off-screen Graphics, loads the images and builds the shading images. Later shows only
		// mark the whole screen dirty.
		if ( graphics == null ) {
						
			graphics = getGraphics();
			// The stored size can only grow here; a smaller reported size is ignored.
			int newWidth = MainCanvas.this.getWidth();
			int newHeight = MainCanvas.this.getHeight();
			if ( newWidth > width )
				width = newWidth;
			if ( newHeight > height )
				height = newHeight;
			
			splashImage = loadSplash();

			// Shows the splash at once, but only while no game screen is attached, since paint
			// draws the splash only while inactive.
			if ( splashImage != null && !active )
				repaint();

			// A backdropFlags value of exactly 1 selects the loaded background image; any other
			// value is tested bit by bit, and bits 8, 4 and 2 select the generated images below.
			if ( Colors.backdropFlags == 1 ) {
				// load the background
				backgroundImage = loadBackground();				
				
			} else {
				
				if ( ( Colors.backdropFlags & 8 ) != 0 ) {
					// The array length is 12% of the reference width, for example 12*240/100 = 28
					// entries.
					int[] pixels = new int[ 12 * ScreenMetrics.referenceWidth / 100 ];
					Arrows.fillPixels( 0, 0, Colors.background, 0, pixels );
					overlayImage = Arrows.toImage( pixels, 200, 32, 0 );
				}

				// The shadow image needs receiveEnabled and at least one of the bits 4 or 2.
				if ( ServerParams.receiveEnabled &&
					  ( ( ( Colors.backdropFlags & 4 ) != 0 ) || ( ( Colors.backdropFlags & 2 ) != 0 ) ) ) {
					
					// The length is 5% of the screen width, for example 5*240/100 = 12 entries.
					int[] pixels = new int[ 5 * width / 100 ];
					Arrows.fillPixels( Colors.background, Colors.background, 0, 0, pixels );
					shadowImage = Arrows.toImage( pixels, 95, 32, 0xffffffff );
				}
			}

			// create the semi-transparent shading images for background

			shadeImages = new Image[ 3 ];

			int w = width;

			// The height comes from BaseScreen.canvasHeight, not from this canvas's own height.
			int h = BaseScreen.canvasHeight;

			// Index 2 is created on every first show; indexes 0 and 1 are filled only on low-end
			// platforms and stay null otherwise.
			shadeImages[ 2 ] = Arrows.solidImage( w, h, COLOR_WHITE, 200 );
			if ( ServerParams.isLowEndPlatform ) {
				shadeImages[ 0 ] = Arrows.solidImage( w, h, Colors.background, 130 );
				shadeImages[ 1 ] = Arrows.solidImage( w, h, Colors.background, 170 );
			}

		}
				
		// Every show marks the whole screen dirty and asks for the bar, so the next frame repaints
		// everything.
		clipX = clipY = 0;
		clipRight = width;
		clipBottom = height;
		needsBackground = true;	

		super.showNotify();
	}	

	// ================================================================================================================
	
	public void hideNotify() {
	}	
	
	// ================================================================================================================
	
	public final void setup(  AppListener keyMapper, String title ) {
		
		// Must run before setScreen and before any frame is drawn: it creates softKeys and
		// overlay, which the run loop, hideMenu and setScreen use without null checks. It also
		// sizes menuItems for initMenuItems and makes this canvas the current displayable.
		this.title = title;
		this.keyMapper = keyMapper;
		splashImage = null;
	    
		softKeys = new CommandSink( this );	    
	    overlay = new OverlayView( this );    
	
		// 13 slots, matching indexes 0 to 12 that initMenuItems fills.
		menuItems = new Item[ 13 ];

		display.setCurrent(this);
	}


	
	// ================================================================================================================
	
	public void initViews( ScreenHost mainHandler  ) {
		
		// Called from setController. It creates worldView, the popup used as currentController;
		// menuView, the soft-key bar; and the input handler. setSize and setScreen need all three.
		musicEnabled = ServerParams.enabled;
		
		this.mainHandler = mainHandler;

		worldView = new PopupMenu();

	    // An Anchor, held through its SoftKeyBar type; setScreen makes it currentView.
	    menuView = new Anchor();
	    inputHandler = new InputHandler( this );	    
	}


	
	// ================================================================================================================

	// The controller's navigation takes the soft keys; the views are made for it
	public void setController( GameContext controller ) {
		// The same controller goes into both static BaseScreen fields and is cast to ScreenHost,
		// so it must implement ScreenHost or the cast throws.
		BaseScreen.engine = BaseScreen.controller = controller;
		initViews( (ScreenHost) controller );
	}

	// ================================================================================================================

	// Takes the screen's size and the font of the soft key labels
	public final void setSize( int w, int h, Buffer font ) {
		// menuView must already exist, so initViews has to run first.
		width = w;
		height = h;
		bodyFont = font;
		menuView.reset( w, h );
	}

	// ================================================================================================================

	// Enabled, the canvas is what the display shows
	public final void setEnabled( boolean enabled ) {
		// false leaves the display unchanged.
		if ( enabled )
			display.setCurrent( this );
	}

	// ================================================================================================================

	public final void resetView( boolean releaseWeapon   ) {

		// Drops the item selection, resets the soft-key bar to a 0x0 size and reinitializes the
		// popup.
		selectedItem = null;

		menuView.reset( 0, 0 );

		worldView.initialize( false, false );
	}

	
	// ================================================================================================================
	public final void dispatchInput( TextEntryMapper sourceMapper, TextEntryMapper settings, Buffer fontSet ) {
		inputHandler.process ( sourceMapper, settings, fontSet );		
	}


	// ================================================================================================================
	public final void initMenuItems( Buffer title, Buffer body, Buffer base, Buffer small ) {

	    // reset references to the old font sets
	    baseFont = null;

	    // All four font fields end up as the same font: ServerParams.quinaryBuffer, or a bold,
	    // medium system font when that is null.
	    baseFont = ServerParams.quinaryBuffer;
	    if ( baseFont == null ) {
	    	baseFont = new FontSet( Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM ), 0, 0, 0, 0 );
	    }

	    bodyFont = null;
	    bodyFont = baseFont;

	    smallFont = null;
	    smallFont = baseFont;
	    
	    titleFont = null;
	    titleFont = baseFont;

	    // reinitialize items (and generate the text images) as the font sets have been changed

	    exitItem = new Item(
	    							(short) 380,
	    							9,
	    							-99 );
	    
	    // Each item is built from a string-table id (given as a short) or from a string. Where a
	    // third value is given, it is the code that handleKey switches on: -99 calls
	    // navigate(false), -97 calls navigate(), -13 is the back key, -12 selects, -15 cancels.
	    // exitItem is kept outside the array, so the loop below renders no label image for it.
	    menuItems[ 0 ] = new Item(
	    							(short) 416,
	    							1,
	    							-97 );

	    // Only item 0 has its kind set here.
	    menuItems[ 0 ].kind = (byte) 1;

	    // Items 2 and 3 take their text directly from StringTable rather than from a short id.
	    menuItems[ 2 ] = new Item(
	    						  StringTable.get( 458 ),
	    						  1,
	    						  -10 );	    

	    menuItems[ 3 ] = new Item(
    							StringTable.get( 459 ),
    							1,
    							-11 );	
	    
	    menuItems[ 1 ] = new Item(
								(short) 410,
								1,
								-13 );
	    
	    menuItems[ 6 ] = new Item(
	    						  (short) 383,
	    						  -1,
	    						  -14 );
	
	    menuItems[ 5 ] = new Item(
				  				(short) 381,
				  				-1,
				  				-15 );
	    
	    menuItems[ 4 ] = new Item(
							(short) 382,
							9,
							-12 );

	    menuItems[ 7 ] = new Item(
							(short) 380,
							9 );
	    
	    // Item 7 is the only item given an icon.
	    menuItems[ 7 ].icon = ImageLoader.load( "/i/touch/ok.png" );

	    menuItems[ 8 ] = new Item(
							(short) 368,
							2,
							-2 );
	    	    
	    menuItems[ 9 ] = new Item(
							(short) 369,
							2,
							-5 );

	    menuItems[ 10 ] = new Item(
							(short) 370,
							2 );
	    
	    menuItems[ 11 ] = new Item(
							(short) 371,
							2 );
	
	    menuItems[ 12 ] = new Item(
							(short) 382,
							9,
							-16 );	    
	    

	    // Label width leaves room for gap plus padding on both sides and 2 more pixels. For
	    // example, a width of 240 with gap 4 and padding 6 gives 240 - 20 - 2 = 218.
	    int width = this.width - ( ( AbstractMapView.gap + AbstractMapView.padding ) << 1 ) - 2;
	    
	    // All 13 slots were filled above, so every array item receives a label image drawn in
	    // bodyFont.
	    for ( int i = 0; i < menuItems.length; ++i )
	    	if ( menuItems[ i ] != null )
	    		menuItems[ i ].image = Arrows.renderLabel( menuItems[ i ].label, bodyFont, width );	
	    
	}
	

		
	// ================================================================================================================
	
	public final void stopRunning() {
		// Clears both flags, then notifies while holding the thread's monitor, which notify
		// requires. A waiting run loop wakes, finds keepRunning false and ends.
		active = false;
		keepRunning = false;

		if ( thread != null ) {
			synchronized ( thread ) {
				thread.notify();
			}
		}

	}
	
	
	// ================================================================================================================
	
	public final void requestRepaint() {
		// Marks the whole screen dirty. While busyDepth is positive it only records the request;
		// the end of handleKey wakes the thread later.
		clipX = clipY = 0;
		clipRight = width;
		clipBottom = height;
		repaintPending = true;
		
		if ( busyDepth <= 0 ) {
			synchronized ( thread ) {
				thread.notifyAll();
			}
		}

	}

	// ================================================================================================================
	
	public final void invalidateRect( int x, int y, int w, int h ) {
		// Grows the dirty rectangle to the union with the new one. From the empty state
		// (clipX=240, clipRight=0), invalidateRect(10, 20, 30, 40) gives left 10, top 20, right
		// 40, bottom 60.
		if (clipX > x) {
			clipX = x;
		}
		if (clipY > y) {
			clipY = y;
		}
		int right = x + w;
		if (clipRight < right) {
			clipRight = right;
		}
		int bottom = y + h;
		if (clipBottom < bottom) {
			clipBottom = bottom;
		}
		repaintPending = true;

		if ( busyDepth <= 0 ) {
			synchronized ( thread ) {
				thread.notifyAll();
			}
		}

	}
	
	
	// ================================================================================================================
	
	// starts or stops the timer that animates the loading dots on the splash screen
	public final void setBusy( boolean busy ) {
		// Each call with true schedules the same task again; false cancels it. setScreen calls
		// setBusy(false) when the first game screen is attached.
		if ( busy ) {
			if ( repeatTask == null )
				repeatTask = new TimerTask( BLINK_TIMER_ID );

			Scheduler.schedule( repeatTask, this, BLINK_INTERVAL );
		} else {
			Scheduler.cancel( repeatTask );
		}
	}

	
	// ================================================================================================================
	
	public void paint(Graphics g) {
		
		// Once a screen is attached, the system paint only shows the off-screen buffer, through
		// GameCanvas.paint, when no key event is being handled. Otherwise it marks the whole
		// screen for the run loop to redraw later.
		if ( active ) {
			if ( busyDepth <= 0 ) {
				// Resets a negative depth to zero before painting.
				busyDepth = 0;
				super.paint( g );
				return;
			}

			needsBackground = true;
			repaintPending = true;
			clipX = clipY = 0;
			clipRight = width;
			clipBottom = height;
			return;
		}
		
		// otherwise paint the splash screen
		Font f2 = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );
		int fh2 = f2.getHeight();
		// Prefers the size-specific splash, then the background image, and falls back to a plain
		// fill in the background color.
		Image b = ( splashImage != null ) ? splashImage : backgroundImage;

		if ( b == null ) {
			g.setColor( Colors.background );
			g.fillRect( 0, 0, width, height );
		} else {
			// The image is centred horizontally and aligned to the top.
			g.drawImage( b, ( width - b.getWidth() ) / 2, 0, 0 );
		}

		// The margin is 8% of the reference width, for example 8*240/100 = 19.
		int margin = 8 * ScreenMetrics.referenceWidth / 100;

		int y;

		// Layout 0 puts the dots near the top, any other layout near the bottom. With margin 19, a
		// font height of 14 and dotSize 4, the top position is y = 19 + 7 - 2 = 24.
		if ( Colors.layout == 0 )
			y = margin + fh2 / 2 - dotSize / 2;
		else 
			y = height - ( margin + fh2 / 2 + dotSize / 2 );

		int x;

		// Starts 3.5 dot sizes left of centre so the row is centred: four dots spaced 2*dotSize
		// apart span 7*dotSize. With dotSize 4 and width 240, x = 120 - 14 = 106, the dots sit at
		// 106, 114, 122 and 130, and the last ends at 134.
		x =  width / 2 - ( dotSize + ( dotSize >> 1 ) + ( dotSize << 1 ) );

		g.setColor( Colors.text );
		g.setFont( f2 );

		// four dots, the selected one drawn larger
		for (int i = 0; i < 4; i++) {
			if (this.selectedIndex == i) {
				// The selected dot grows by dotBorder on every side.
				g.fillRect(x - this.dotBorder, y - this.dotBorder, this.dotSize + (this.dotBorder * 2), this.dotSize + (this.dotBorder * 2));
			} else {
				g.fillRect(x, y, this.dotSize, this.dotSize);
			}
			x += (this.dotSize << 1);
		}
	}

	
	// ================================================================================================================
	
	public void run() {

		// The inner loop draws frames while a redraw is pending and a screen is attached; the wait
		// further down parks the thread until requestRepaint, invalidateRect, handleKey or
		// stopRunning notifies it.
		while ( keepRunning ) {
			while ( repaintPending && active ) {
				
				// Cleared before drawing, so a request made mid-frame triggers another pass of
				// this loop.
				repaintPending = false;
				busyDepth = 0;
				
				try {
					MainCanvas mc = this;
		            BaseScreen game = mc.gameScreen;
		            SoftKeyBar v = mc.currentView;
		            AbstractMapView contr = mc.currentController;
					Graphics sg = mc.graphics;


					// STEP 1 - draw menus

					if ( mc.needsBackground ) {
						// The soft-key bar is drawn first, so the game screen and popup can be
						// painted over it.
						mc.drawView(sg);
					}

					// STEP 2 - draw the game screen

					int x1 = mc.clipX;
					int y1 = mc.clipY;
					int x2 = mc.clipRight;
					int y2 = mc.clipBottom;

					// The rectangle was copied to x1..y2 and is now reset to the inverted empty
					// state, so requests made during this frame collect into a fresh area.
					mc.clipX = mc.width;
					mc.clipY = mc.height;
					mc.clipRight = 0;
					mc.clipBottom = 0;

					// Without a controller or view, nothing is drawn; repaintPending was already
					// cleared, so the loop ends unless a new request came in.
					if ( contr == null || v == null )
						continue;

					// =====================================================
					if ( contr.enabled ) {
						// An enabled controller paints alone; the game screen, popup and overlay
						// are skipped for this frame.
						contr.paint( sg );
					} else {
						
						boolean redrawPane;
																		
						// When the popup is open and v.extra is 0 or less, the game screen is
						// redrawn only if the dirty rectangle reaches past the bounds held in
						// offsetX, offsetY, scrollX and scrollY; in every other case it is always
						// redrawn.
						if ( contr.selected && v.extra <= 0 ) {
							// repaint the game screen only if the dirty rectangle reaches outside the popup
							redrawPane = ( x1 < contr.offsetX || x2 > contr.offsetY ||
									       y1 < contr.scrollX || y2 > contr.scrollY );
						} else {
							redrawPane = true;
						}

						if ( redrawPane && game != null ) {
							
							// The clip stops at game.maxY, leaving the area below it to the bar.
							// For example, y1 0, y2 320 and maxY 280 give a clip height of 280.
							int clipHeight = ( ( y2 > game.maxY ) ? game.maxY : y2 ) - y1;
							sg.setClip( x1, y1, x2 - x1, clipHeight );
							try {
								game.paintScreen( sg );
							} catch ( Exception e ) {
								// If painting fails, the clip and translation are reset so the
								// popup and flush that follow use the full screen at the origin.
								sg.setClip( 0, 0, mc.width, mc.height );
								sg.translate( -sg.getTranslateX(), -sg.getTranslateY() );
							}
							
						}

						// Painted after the game screen, so it stays on top; the controller's
						// overlay is drawn last.
						if ( contr.selected ) {
							contr.paint( sg );
						}

						if ( contr.visible ) {
							contr.paintOverlay( sg );
						}

					}

					// =====================================================
					mc.paintGps( sg, x1, y1, x2, y2 ); mc.flushFrame( x1, y1, x2 - x1, y2 - y1 );

					// Overlay updates run after the frame is flushed.
					if ( mc.overlay.dirty ) {
						mc.overlay.update();
					}

					// A pending soft-key action is scheduled after its own delay, unless it is
					// locked.
					if ( mc.softKeys.pending ) {
						CommandSink cw = mc.softKeys;
						if ( cw.pending && !cw.locked )
							Scheduler.schedule( cw, cw, cw.delay );
					}

				} catch ( Throwable t ) {
					// ignore
				}
			}			

			/* = = = = = = = = = = = */

			synchronized ( thread ) {

				try {
					// Checked again under the lock, so a repaint or stop that notified after the
					// loop's own check is not lost.
					if ( keepRunning && !( repaintPending && active ) )
						thread.wait();
				}
				catch ( Exception e ) {
					// ignore
				}
			}

		}
			
	}
		
	// ================================================================================================================
	
	private boolean drawView( Graphics g ) {
		
		// Cleared first, so the early return below does not leave a bar redraw outstanding.
		needsBackground = false;

	    SoftKeyBar v = this.currentView;
		
		// Nothing is drawn when there is no view or its state is 0.
		if ( v == null || v.state == 0 )
			return false;
		

		// Widens the dirty rectangle to the full right and bottom edges, since the bar lies
		// outside the game's clip.
		if ( clipRight < width )
			clipRight = width;
		
		if ( clipBottom < height )
			clipBottom = height;
		
		g.setClip( 0, v.viewTop(), width, v.viewHeight() );
		
		int captionType = 0;
		String text = null;
		
		// In state 1 the caption is the text being typed (type 1); otherwise it is the game's
		// pending text, with the game's textIndex as its type.
		if ( v.state == 1 ) {
		
			if ( inputHandler.textActive )
				text = inputHandler.currentText();				
			
			if ( text != null ) {
				captionType = 1;
			}
			else if ( gameScreen != null && ( text = gameScreen.pendingText ) != null ) {
				captionType = gameScreen.textIndex;				
			}
		}
		
		boolean focused = false; 
		
		if ( gameScreen != null )
			focused = gameScreen.isFocused();
		
	    v.paintBar( g, focused );
	    
	    if (  text != null ) {
	    	v.paintLabel( g, captionType, text );
	    }
	    
	    return true;
	}	
		
	// ================================================================================================================
	protected void flushFrame( int x, int y, int width, int height ) {
				
		// If something asked for the bar during the frame, it is drawn here before the flush; the
		// full clip makes flushGraphics push the entire buffer.
		if ( needsBackground ) {
			drawView( graphics );
		}
		
		graphics.setClip( 0, 0, this.width, this.height );
		flushGraphics();
		
	}

	// ================================================================================================================
	
	protected final void handleKey ( int key, int kind ) {

		// Ignored while inactive, with no view, or when the key maps to 0.
		if ( !active || currentView == null || key == 0 )
			return;

		// While this is raised, requestRepaint and invalidateRect only record their area, and
		// paint() defers its drawing.
		busyDepth++;

		dispatch: {

		    // Three routes, in order: the soft-key bar takes the key; otherwise the open popup
		    // does; otherwise the game screen gets the raw key.
		    boolean handled = currentView.consumesKey( key );
			
			if ( handled ) {

	      	    // While the controller is visible, a soft key only re-lays it out and repaints.
	      	    if ( currentController.visible ) {
	       	    	pauseController( true );
	       	    } else {

		    		Item item = null;
	    			
					// Presses look items up with getItemForKey, releases with getAltItem; any
					// other kind leaves the item null.
					switch ( kind ) {
	    	    	
						case 1 :
							item = currentView.getItemForKey( key );
							break;
									
						case 2 :
							item = currentView.getAltItem( key );
							break;

					}

		    		// With no item the command is -1, which reaches default and does nothing,
		    		// because item is null.
		    		short command = ( item == null ) ? (short) -1 : item.code;

		    		switch ( command ) {
		    			case -99:
		    				mainHandler.navigate( false );
		    				break dispatch;

		    			case -98:
		    				mainHandler.navigate( true );
		    				break dispatch;

		    			case -97:
		    				mainHandler.navigate();
		    				break dispatch;

		    			case -91:
		    				if ( gameScreen != null ) {
		    					if ( kind == 1 )
		    						gameScreen.pressKey( 5242880 );
		    					else if ( kind == 2 )
		    						gameScreen.releaseKey( 5242880 );
		    				}
		    				break dispatch;

		    			case -16:
		    				// Re-enters handleKey with a fixed key as a release. busyDepth becomes
		    				// 2, so the inner call does not wake the thread.
		    				handleKey( 327680, 2 );
		    				break dispatch;

		    			case -15:
		    				// Closes an open popup; otherwise cancels the overlay in bar state 3;
		    				// otherwise falls through to onSoftKeyCommand below, as -14 always
		    				// does.
		    				if ( currentController.selected ) {
		    					hideMenu( true );
		    					gameScreen.closeMenu();
		    					break dispatch;
		    				}
		    				if ( currentView.state == 3 ) {
		    					overlay.cancel();
		    					break dispatch;
		    				}
		    				break;

		    			case -14:
		    				break;

		    			case -13:
		    				handleBackKey();
		    				break dispatch;

		    			case -12: {
		    				// With the popup open, its selected item replaces the soft key's item
		    				// and the popup is closed; that item's code decides the route. Without
		    				// the popup, subCommand stays -1 and the soft key's own item goes to
		    				// onItemSelected.
		    				short subCommand = -1;
		    				if ( currentController.selected ) {
		    					item = currentController.selectedItem();
		    					hideMenu( true );
		    					subCommand = item.code;
		    				}
		    				switch ( subCommand ) {
		    					case -99:
		    						mainHandler.navigate( false );
		    						break;
		    					case -97:
		    						mainHandler.navigate();
		    						break;
		    					default:
		    						if ( gameScreen != null ) {
		    							if ( item != null )
		    								gameScreen.onItemSelected( item );
		    							else
		    								gameScreen.closeMenu();
		    						}
		    						break;
		    				}
		    				break dispatch;
		    			}

		    			default:
		    				if ( item != null && gameScreen != null )
		    					gameScreen.onItemSelected( item );
		    				break dispatch;
		    		}

		    		// reached for the OK and cancel soft keys when no menu handled them
		    		if ( gameScreen != null )
		    			gameScreen.onSoftKeyCommand();
	       	    }
				
			} else if ( currentController.selected ) {
				// Presses look entries up by key with itemAt, releases by index with itemAtIndex.
				Item entry = null;

				switch ( kind ) {
    	    	
					case 1 :
						entry = currentController.itemAt( key );
						break;
				
					case 2 :
						entry = currentController.itemAtIndex( key );
						break;

				}

				if ( entry != null ) {

					short command = entry.code;
					
					// Every entry except -2 closes the popup first; -2 only steps the popup back a
					// level and leaves it open.
					if ( command != -2 )
						hideMenu( true );

					switch ( command ) {
						case -99:
							mainHandler.navigate( false );
							break;

						case -97:
							mainHandler.navigate();
							break;

						case -16:
							gameScreen.onSoftKey( kind );
							break;

						case -5:
							// -5 also clears any text being typed before closing the menu.
							if ( inputHandler.textActive )
								inputHandler.setText( null );
							gameScreen.closeMenu();
							break;

						case -4:
							inputHandler.setMode( 2 );
							gameScreen.closeMenu();
							break;

						case -3:
							inputHandler.setMode( 1 );
							gameScreen.closeMenu();
							break;

						case -2:
							currentController.navigateBack();
							break;

						default:
							gameScreen.onItemSelected( entry );
							break;
					}

				}

			} else if ( gameScreen != null && !gameScreen.isBusy() ) {
				// The game gets raw presses and releases only while it reports it is not busy.
				switch ( kind ) {
					case 1:
						gameScreen.pressKey( key );
						break;
					case 2:
						gameScreen.releaseKey( key );
						break;
				}
			}
		}

		// Only the outermost call reaches zero and wakes the thread, and only if a redraw was
		// requested meanwhile.
		busyDepth--;

		if ( busyDepth > 0 )
			return;

		busyDepth = 0;
		
		if ( repaintPending ) {
			synchronized ( thread ) {
				thread.notifyAll();
			}
		} 

	}
		
		
	
	// ================================================================================================================
		
	final int indexOfItem( Item item ) {
		// Compares by identity and returns -1 when the item is not in the array.
		int index = -1;
		for ( int i = 0; i < menuItems.length; ++i ) {
			if ( item == menuItems[ i ] ) {
				index = i;
				break;
			}
		}
		return index;
	}

	// ================================================================================================================
	
	final int getTitleHeight() {

		// Font height plus a margin on both sides, each 2% of the reference width: at 240, 4
		// pixels each, so the font height plus 8.
		int margin = 2 * ScreenMetrics.referenceWidth / 100;

		return titleFont.height + ( margin << 1 );

	}
	
	// ================================================================================================================
	
	final int getViewHeight() {
		return menuView.viewHeight();
	}
	
	
	// ================================================================================================================

	final boolean handleBackKey() {
		
		// First drops pending game commands and input, then, if the controller is pressed,
		// repaints the game directly, resets the bar and hands softKeys to the controller. Returns
		// false when it is not pressed.
		graphics.setClip( 0, 0, width, height );
	
		boolean refresh = false;
		
		if ( gameScreen != null ) {
			if ( gameScreen.commands != null ) {

				if ( false != gameScreen.commands.pending ) {
					gameScreen.commands.pending = false;
					refresh = true;
				}
			}

			if ( gameScreen.hasPendingInput() )
				refresh = true;
		}
		
		// refresh can only be true when gameScreen is non-null, so flushState has a target.
		if ( refresh )
			gameScreen.flushState ();		
		
		// currentController is set by setScreen, so this relies on a screen having been attached.
		if ( currentController.pressed ) {

			needsBackground = true;	

			if ( gameScreen != null && gameScreen.isReady() )
				gameScreen.paintScreen( graphics );
			
			currentView.setAction( 0x02, null );

			currentController.handleEvent( softKeys );
			
			currentController.reset();

		} else {
			
			softKeys.bind( null );
			return false;
		}		
		
		return true;
	}		

	// ================================================================================================================
		
	protected void setScreen ( BaseScreen game ) {
				
		// Clears the pointer and key-event state, marks everything dirty and closes the popup
		// without a repaint, before switching screens.
		pointerDown = false;
		busyDepth = 0;
		
		graphics.setClip( 0, 0, width, height );
		clipX = clipY = 0;
		clipRight = width;
		clipBottom = height;

		hideMenu( false );

		// With no screen, only the soft-key bar stays, soft keys are unbound, and active is left
		// as it was.
		if ( game == null ) {
			gameScreen = null;
 			currentView = menuView;

 			currentView.setAction( 1, null );
			softKeys.bind ( null );
			return;
		}

		
		// The first attached screen ends the splash: the dot timer stops, the splash image is
		// released, and paint() stops drawing dots.
		if ( !active ) {
			active = true;
			setBusy( false );
			splashImage = null;
		}
		
		game.mainCanvas = this;

		// The game is resized and laid out again only when its view size differs from the canvas.
		if ( width != game.viewWidth || height != game.viewHeight ) {
			game.resize( width, height );
			game.relayout( true, false );
		}
				
		currentView = menuView;
		currentController = worldView;

		// Controls are bound before gameScreen is assigned and before the popup is attached to the
		// game and bar.
		game.bindControls( softKeys, inputHandler, overlay );

		gameScreen = game;

		if ( currentController != worldView )
			worldView.attach( game, currentView );
		currentController.attach( game, currentView );
	}
	
	// ================================================================================================================
	
	public final boolean isViewReady ( BaseScreen game ) {
		
		boolean ready = false;
		
		SoftKeyBar m = menuView;
		
		// Ready unless the soft-key bar is in mode 2 or 3.
		if ( m.mode != 2 && m.mode != 3  ) {			
			ready = true;			
		}
		
		return ready;
	}
	
	
	// ================================================================================================================
	
	final void hideMenu( boolean repaint ) {

		// Always disables the controller. The rest runs only when the popup is open: it closes it,
		// rebinds the soft keys to the game, resets the bar action and asks for the bar to be
		// redrawn.
		if ( currentController == null )
			return;

		currentController.enabled = false;

		if ( !currentController.selected ) {
			return;
		}
			
		currentController.selected = currentController.opened = false;
		softKeys.bind( gameScreen );

		currentView.setAction( 1, null );	            
	    graphics.setClip( 0, 0, width, height );
	            
	    needsBackground = true;
			        
        if ( repaint ) 
        	requestRepaint();       
	}	

	
	// ================================================================================================================
	public final void resetGame( boolean facadeOpen ) {
		
		if ( currentController == null )
			return;

		// Scrolling is turned off on worldView, then the whole screen is redrawn.
		worldView.disableScrolling();

		requestRepaint();
	}
	
	// ================================================================================================================	
	
	final void pauseController( boolean repaint ) {
		if ( currentController == null )
			return;

		// Re-lays out the controller; handleKey uses this, with repaint set, when the controller
		// is visible.
		currentController.layout();
		
		if ( repaint )
			requestRepaint();
	}

	// ================================================================================================================
	final void updateSelection( int itemCount, Item[] secondaryMenu, Item last, Item current ) {
		
		// In bar modes 2 and 3 the item is inserted with mode 1, or 2 when the bar is in mode 3
		// and the game has pending entries, and the bar is not reversed. In other modes insertItem
		// uses mode 0 and its result sets reversed.
		Item key = currentView.filterItem( current );
		
		if ( currentView.mode == 3 || currentView.mode == 2 ) {

			int mode = 1;
						
			if ( currentView.mode == 3 && gameScreen.getPendingCount() > 0 )
				mode = 2;
			
			currentController.insertItem( itemCount, secondaryMenu, key, mode );
			currentView.reversed = false;
						
		} else {
			
			currentView.reversed = currentController.insertItem( itemCount, secondaryMenu, key, 0 );
		}
		
		currentView.setItems( last, current );		
		currentView.setAction( 1, null );
	}

	// ================================================================================================================
	final void setItems( int itemCount, Item[] secondaryMenu ) {
		currentController.fillItems( itemCount, secondaryMenu );
	}
	
	// ================================================================================================================	
	final void applyScroll( int action, int position ) {
		currentController.scroll( action, position );
	}	
	
	// ================================================================================================================	
	protected final int getScrollPosition () {
		return currentController.getCount();
	}
	
	// ================================================================================================================
	
	final void setMode( boolean paused, Item item ) {
		// Paused sets bar action 3 and clears pressed; otherwise action 1 and pressed is set.
		// handleBackKey acts only while pressed is set.
		currentView.setAction( paused ? 3 : 1,  item );
		currentController.pressed = !paused;
	}

	// ================================================================================================================		
	public void keyPressed ( int keyCode ) {
					
		// The raw code is kept so keyReleased can map the release against it. If handling throws,
		// busyDepth is restored because handleKey's own decrement was skipped.
		lastKey = keyCode;
		int oldDepth = busyDepth;
		
		try {
			handleKey( keyMapper.mapKey( keyCode ), 1 );
		} catch ( Throwable t ) {
			busyDepth = oldDepth;
			lastKey = 0;
			t.printStackTrace();
		}
	}
	
	// ================================================================================================================	
	public void keyReleased( int keyCode ) {
	    
		int oldDepth = busyDepth;
		 
	    try {
	    	// The mapping mode is 14 while the popup is open; otherwise it comes from the input
	    	// handler while text entry is active, from the game screen when there is one, and is
	    	// 13 when there is none.
	    	int mode = ( currentController != null && currentController.selected ) ? 14 :
		    	( inputHandler == null || !inputHandler.textActive ) ? ( ( gameScreen == null ) ? 13 : gameScreen.keyKind ) : inputHandler.keyKind;

	    	keyCode = keyMapper.mapKey( keyCode, lastKey, mode );
	    	
	      	handleKey( keyCode, 2 );	    	
	    	
	    } catch ( Throwable t ) {
			busyDepth = oldDepth;
			t.printStackTrace();
		}
	    
	    // Cleared whether or not handling succeeded, so the next release is not mapped against a
	    // stale key.
	    lastKey = 0;
	}
	
	
	// ================================================================================================================
	
	protected final void printError ( Throwable t) {
		// Prints the stack trace of the given throwable.
		t.printStackTrace();
	}
	

	// ================================================================================================================
	
	public boolean onTimer ( int TimerID ) {
		
		// Ticks from other timers are refused.
		if (BLINK_TIMER_ID != TimerID )
			return false;

		// move the selected splash dot back and forth
		if ( this.selectedIndex >= 3 ) {
			// The direction flips at the ends, so the index runs 0,1,2,3,2,1,0,1 and so on.
			this.blinkUp = false;
		} else if ( this.selectedIndex <= 0 ) {
			this.blinkUp = true;
		}

		if ( this.blinkUp ) {
			this.selectedIndex++;
		} else {
			this.selectedIndex--;
		}

		// Once a screen is attached, the index still moves but no splash repaint is requested and
		// the method returns false.
		if ( active )
			return false;
		
		repaint();

		return true;
	}	

	// ================================================================================================================
	
	final void setCursorState( boolean down ) {
		// Without a selected item or a view, the pointer is treated as up. Labels are re-wrapped
		// only when the pointer state actually changes.
		if ( this.selectedItem == null || currentView == null ) {
			this.pointerDown = false;			
			return;
		}

		if ( down == this.pointerDown )
			return;

		this.pointerDown = down;
		this.currentView.wrapLabels();
	}
	
	// ================================================================================================================
	
	public final void closeMenuNow() {		
		// Closes the popup and requests a full repaint.
		hideMenu( true );	
	}	

	// ================================================================================================================

	/*
	 * Appends the screen size to the image name before its extension and loads the image.
	 */
	private Image loadSplash () {

		// The size tag goes in before the first dot, so at 240x320 this loads
		// "/i/splash_screen_240x320.png". A missing resource raises IOException and yields null,
		// and paint then falls back to the background image or a fill.
		String iconName = "/i/splash_screen.png";

		int pos = iconName.indexOf(".");

		StringBuffer hiresIconName = new StringBuffer();

		hiresIconName.append(iconName.substring(0,pos));
		hiresIconName.append("_");
		hiresIconName.append(screenSizeString());
		hiresIconName.append(iconName.substring(pos));

		Image image = null;

		try {
			image = Image.createImage(hiresIconName.toString());
		} catch ( IOException e ) {
		}
		return image;
	}

	//================================================================================================================

	public final Image loadBackground() {

		// Named the same way as the splash, for example "/i/background_240x320.png"; returns null
		// when that resource is missing.
		String iconName = "/i/background.png";

		int pos = iconName.indexOf(".");

		StringBuffer hiresIconName = new StringBuffer();

		hiresIconName.append(iconName.substring(0,pos));
		hiresIconName.append("_");
		hiresIconName.append(screenSizeString());
		hiresIconName.append(iconName.substring(pos));

		Image image = null;

		try {
			image = Image.createImage(hiresIconName.toString());
		} catch ( IOException e ) {
		}
		return image;
	}



	// ================================================================================================================

	public final boolean isMenuOpen() {
		// Reports whether the popup currently holds items.
		return worldView.hasItems();
	}

	// The pull-up GPS tab of the screen that reports tracking (the map), over the soft-key bar
	GpsStatusPanel gpsPanel;
	/**
	 * The screen the panel was built for; attaching a different screen causes a new panel to be
	 * built on the next frame.
	 */
	private BaseScreen gpsScreen;

	final void paintGps( Graphics g, int x1, int y1, int x2, int y2 ) {
		// Drawn only for TrackingSettings screens, and only while the controller is not painting
		// alone.
		if ( !( gameScreen instanceof TrackingSettings ) || currentController.enabled ) return;
		if ( gpsScreen != gameScreen ) {
			gpsScreen = gameScreen;
			gpsPanel = new GpsStatusPanel( (Controller) BaseScreen.controller, gameScreen, width );
		}
		// the bar under the panel first, keeping the next frame's rectangle
		int right = clipRight, bottom = clipBottom;
		// The bar is redrawn only when the dirty area reaches below maxY; drawView widens
		// clipRight and clipBottom, so their saved values are put back.
		if ( y2 > gameScreen.maxY ) drawView( g );
		clipRight = right;
		clipBottom = bottom;
		// The panel is clipped to this frame's dirty rectangle.
		g.setClip( x1, y1, x2 - x1, y2 - y1 );
		gpsPanel.paint( g );
	}

	// A press on the tab opens the panel, on the open panel's top collapses it
	final boolean tapGps( int x, int y ) {
		// No hit (-1) when the panel is missing or belongs to another screen. Hit 2 opens the
		// panel, hit 0 collapses it, and any hit of 0 or more counts as handled.
		int hit = gpsScreen != gameScreen || gpsPanel == null ? -1 : gpsPanel.hitTest( x, y );
		if ( hit == 2 ) gpsPanel.requestOpen();
		else if ( hit == 0 ) gpsPanel.collapse();
		return hit >= 0;
	}

	final void updateGps( int flags ) {
		// Updates apply only to the current screen's panel; a full repaint follows when the panel
		// reports state 2.
		if ( gpsScreen != gameScreen || gpsPanel == null ) return;
		gpsPanel.update( flags );
		if ( gpsPanel.state == 2 ) requestRepaint();
	}
}
