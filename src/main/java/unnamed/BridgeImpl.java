/*
 * Routes pointer presses, releases and drags on the main canvas to one of three targets: the soft
 * key bar in menuView, the focused or enabled component in currentController, or the current game
 * screen. A press records in the static currentState which target the gesture started on. Later
 * releases and drags read that saved state, so a gesture can stay with its target after the
 * pointer leaves it. Drags also restart a timer whose expiry replays a release at the last drag
 * position. The three pointer callbacks update the shared Arrows coordinates, call dispatchPointer
 * with event codes 3, 4 and 5, and pass any Throwable to printError.
 */
package unnamed;

import javax.microedition.lcdui.Display;

final public class BridgeImpl extends MainCanvas 
{
    /**
     * Records which target the current gesture began on: nothing, the game screen (LABEL), the
     * soft key bar (KEY) or a component (CLOSE). A press sets it, and the release reads it through
     * prevState.
     */
    final static private byte STATE_NONE = 0;
    final static private byte STATE_LABEL = 1;
    final static private byte STATE_KEY = 2;
    final static private byte STATE_CLOSE = 3;
    /**
     * Static, so every instance shares one gesture state; setScreen and each handled release reset
     * it to STATE_NONE.
     */
    private static byte currentState = STATE_NONE;
    /**
     * Created on the first drag and reused after that; each drag cancels and reschedules it, and
     * each release cancels it.
     */
    private TimerTask longTapTimer = null;

    public BridgeImpl(GameMidlet gameMidlet, Display display) 
    {
        super(gameMidlet, display, 0, 0);
    }

    public final void setController(GameContext gameContext) 
    {
        super.setController(gameContext);
        // A fresh MenuBar replaces any earlier bar each time a controller is set.
        menuView = new MenuBar();
    }

    protected final void setScreen(BaseScreen pendingState) 
    {
        currentState = STATE_NONE;
        super.setScreen(pendingState);
    }

    private void dispatchPointer(int eventType, int x, int y)
    {
        Item currentItem = null;

        // Input is dropped while the canvas is inactive, or before setController has created the
        // bar.
        if (!super.active || menuView == null) 
        {
            return;
        }
        // A press that tapGps reports as handled ends here, before any gesture state is recorded.
        if (eventType == 3 && tapGps(x, y)) return;

        // A release outside the focused component closes it
        switch (eventType) 
        {
            case 4:
                // This path returns before busyDepth is raised, so no waiting thread is notified
                // for it.
                if (currentController.selected && !currentController.containsPoint(x, y)) 
                {
                    hideMenu(true);
                    currentState = STATE_NONE;
                    return;
                }
                break;
        }

        busyDepth++; // tracks nested dispatches
        try 
        {
            boolean released = false;   // event is a release
            boolean pressed = false;   // event is a press
            // Captured before the release case below resets currentState, so the branches can
            // still see what the gesture started on.
            byte prevState = currentState;

            switch (eventType) 
            {
                case 3:   // pointer press
                    pressed = true;
                    break;
                    
                case 4:   // pointer release
                    released = true;
                    currentState = STATE_NONE;
                    break;
            }
            
            
            boolean actionTriggered = false;          // event hit the soft key bar
            boolean statusMenuTriggered = false;      // event inside the focused component
            boolean overlayMenuTriggered = false;     // event hit the enabled component
            
            switch (eventType) 
            {
                case 3:        // pointer press
                case 4:        // pointer release
                case 5:        // pointer drag
                    // The three flags are evaluated independently and several can be true at once;
                    // the if-chain below decides which one wins.
                    actionTriggered = menuView.isHit(x, y);

                    statusMenuTriggered = (currentController.selected
                        && currentController.containsPoint(x, y));

                    overlayMenuTriggered = (currentController.enabled
                        && (currentController.isHit(x, y)));
                    break;
            }            

            // the soft key bar has priority over the other components
            if ((released && prevState == STATE_KEY) || actionTriggered)
            {
                // A release also lands here when its press was on the bar, even if the pointer has
                // since left it. For example, pressing a soft key, sliding onto the screen and
                // releasing still comes here, unless a focused component closed first; findItemAt
                // then decides whether an item lies under the release point.
                if (pressed) 
                {
                    currentState = STATE_KEY;
                }
                
                // While a component is enabled, bar hits pick no item; only a release acts, and it
                // pauses the controller.
                if (!currentController.enabled) 
                {
                    // currentState can only still be STATE_LABEL here on a drag, because presses
                    // skip this test and releases have already reset it. So dragging from the
                    // screen onto the bar clears the screen's selection.
                    if (!pressed && currentState == STATE_LABEL) 
                    {
                        gameScreen.clearSelection();
                    } 
                    else 
                    {
                        currentItem = null;
                        // A press picks with pickItem and a release looks up with findItemAt. A
                        // drag picks nothing, so itemCode becomes -1 and the default case does
                        // nothing.
                        switch (eventType)
                        {
                            case 3:
                                currentItem = menuView.pickItem(x, y);
                                break;
                                
                            case 4:
                                currentItem = menuView.findItemAt(x, y);
                                break;
                        }
                        
                        // A missing item maps to -1, which matches no case and reaches default
                        // with a null item.
                        short itemCode = ((currentItem == null) ? (short)-1 : currentItem.code);

                        switch (itemCode)
                        {
                            case -99:
                                mainHandler.navigate(false);
                                break;

                            case -97:
                                mainHandler.navigate();
                                break;

                            case -91:
                                if (gameScreen != null) 
                                {
                                    if (eventType == 3)
                                    {
                                        // 5 << 20 is 5242880. Press and release are forwarded
                                        // separately, so the screen sees the key held for as long
                                        // as the gesture lasts.
                                        gameScreen.pressKey(5 << 20);
                                    }
                                    else if (eventType == 4)
                                    {
                                        gameScreen.releaseKey(5 << 20);
                                    }
                                }
                                break;

                            case -16:
                                // 327680 is also one of the key codes tested by
                                // SoftKeyBar.consumesKey and getItemForKey.
                                handleKey(327680, 2);
                                break;

                            case -15:
                                // Checked in order: a focused component is closed first; otherwise
                                // an overlay is cancelled while the bar is in state 3; otherwise
                                // the screen gets the soft key command.
                                if (currentController.selected) 
                                {
                                    hideMenu(true);
                                    gameScreen.closeMenu();
                                } 
                                else if (menuView.state == 3) 
                                {
                                    overlay.cancel();
                                }
                                else if (gameScreen != null) 
                                {
                                    gameScreen.onSoftKeyCommand();
                                }
                                break;

                            case -14:
                                if (gameScreen != null) 
                                {
                                    gameScreen.onSoftKeyCommand();
                                }
                                break;

                            case -13:
                                handleBackKey();
                                break;

                            case -12:
                                {
                                    // When a component is focused, its selected item is taken and
                                    // the component hidden before acting. Otherwise selected stays
                                    // -1 and the default case runs: if a screen exists, the bar
                                    // item itself, still held in currentItem, goes to
                                    // onItemSelected.
                                    short selected = -1;
                                    if (currentController.selected) 
                                    {
                                        currentItem = currentController.selectedItem();
                                        hideMenu(true);
                                        selected = currentItem.code;
                                    }
                                    switch (selected) 
                                    {
                                        case -99:
                                            mainHandler.navigate(false);
                                            break;

                                        case -97:
                                            mainHandler.navigate();
                                            break;

                                        default:
                                            if (gameScreen != null) 
                                            {
                                                if (currentItem != null) 
                                                {
                                                    gameScreen.onItemSelected(currentItem);
                                                } 
                                                else 
                                                {
                                                    gameScreen.closeMenu();
                                                }
                                            }
                                            break;
                                    }
                                }
                                break;

                            case -11:
                                if (gameScreen != null && (gameScreen instanceof Menu)) 
                                {
                                    ((Menu) gameScreen).setHighlighted(true);
                                }
                                break;

                            case -10:
                                if (gameScreen != null && (gameScreen instanceof Menu)) 
                                {
                                    ((Menu) gameScreen).setExpanded(true);
                                }
                                break;

                            default:
                                if (currentItem != null && gameScreen != null)
                                { 
                                    gameScreen.onItemSelected(currentItem);
                                }
                                break;
                        }
                    }
                } 
                else if (released)
                { 
                    // A release on the bar while a component is enabled pauses the controller
                    // instead of picking an item.
                    pauseController(true);
                }
            } 
            else if (statusMenuTriggered || overlayMenuTriggered) // ------------------------------------------- component event
            { 
                // Reached only when the bar was not hit and no bar gesture is being released.
                currentItem = null;

                if (pressed) 
                {
                    currentState = STATE_CLOSE;
                }
                // Presses and drags are always handled here, but a release only when its press
                // began on the component; a release whose press was on the screen does no item
                // lookup.
                if (!released || prevState == STATE_CLOSE) 
                {
                    // Each event kind uses its own controller lookup: findAt for a press, findNear
                    // for a release and findInside for a drag.
                    switch (eventType)
                    {
                        case 3:
                            currentItem = currentController.findAt(x, y);
                            if (currentItem != null) 
                            {
                                currentState = STATE_CLOSE;
                            }
                            break;
                            
                        case 4:
                            currentItem = currentController.findNear(x, y);
                            break;
                            
                        case 5:
                            currentItem = currentController.findInside(x, y);
                            break;
                    }
                    
                    if (currentItem != null) 
                    {
                        short command = currentItem.code;
                        // Command -2 calls navigateBack on the controller, so the component stays
                        // shown for it. Every other command, plain item selection in default
                        // included, hides the component before acting.
                        if (command != -2) 
                        {
                            hideMenu(true);
                        }

                        switch (command) 
                        {
                            case -99:
                                mainHandler.navigate(false);
                                break;

                            case -97:
                                mainHandler.navigate();
                                break;

                            case -16:
                                gameScreen.onSoftKey(eventType);
                                break;

                            case -5:
                                // The text is cleared only while inputHandler reports text input
                                // active.
                                if (inputHandler.textActive)
                                {
                                    inputHandler.setText((String) null);
                                }
                                gameScreen.closeMenu();
                                break;

                            case -4:
                                // Cases -4 and -3 differ only in the mode passed to setMode; both
                                // then close the screen menu.
                                inputHandler.setMode(2);
                                gameScreen.closeMenu();
                                break;

                            case -3:
                                inputHandler.setMode(1);
                                gameScreen.closeMenu();
                                break;

                            case -2:
                                currentController.navigateBack();
                                break;

                            default:
                                gameScreen.onItemSelected(currentItem);
                                break;
                        }
                    }
                }
            } 
            else // ---------------------------------- screen event
            { 
                // Screen branch: neither the bar nor a component took the event. The body runs
                // when a screen exists, or for a release whose press began on the screen.
                if ((released && prevState == STATE_LABEL) || gameScreen != null) 
                {
                    if (pressed) 
                    {
                        currentState = STATE_LABEL;
                    }

                    if (released && prevState == STATE_LABEL && actionTriggered) 
                    {
                        if (eventType == 4 && gameScreen != null) 
                        {
                            gameScreen.clearSelection();
                        }
                    } 
                    else if (!currentController.selected && !currentController.enabled)
                    {
                        // Events reach the screen only while no component is focused or enabled
                        // and the screen is not busy.
                        if (!gameScreen.isBusy()) 
                        {
                            switch (eventType)
                            {
                                case 3:
                                    gameScreen.pointerPressed(x, y);
                                    break;
                                    
                                case 4:
                                    // Releases and drags are forwarded only when the press began
                                    // on the screen, so a gesture started on the bar or on a
                                    // component never ends as a screen release.
                                    if (prevState == STATE_LABEL) 
                                    {
                                        gameScreen.pointerReleased(x, y);
                                    }
                                    break;
                                    
                                case 5:
                                    if (prevState == STATE_LABEL) 
                                    {
                                        gameScreen.pointerDragged(x, y);
                                    }
                                    break;
                            }
                        }
                    } 
                    else if (currentController.enabled && released) 
                    {
                        // A release on the screen while a component is enabled pauses the
                        // controller, as the same case does on the bar.
                        pauseController(true);
                    }
                }
            }
        } 
        finally 
        {
            // Runs even when a handler throws, so the nesting count stays balanced.
            busyDepth--;
        }
        // Only the outermost dispatch wakes threads waiting on thread, and only when
        // repaintPending is set; nested dispatches leave that step to it.
        if (busyDepth <= 0) 
        {
            if (repaintPending) 
            {
                synchronized (thread) 
                {
                    thread.notifyAll();
                }
            }
        }
    }

    protected final void pointerPressed(int x, int y) 
    {
        // busyDepth is saved before dispatch and written back if anything throws. The Throwable
        // then goes to printError instead of leaving this method.
        int level = busyDepth;
        try 
        {
            // The press position is stored in Arrows before dispatch, so handlers reached during
            // it can read it.
            Arrows.pointerX = x;
            Arrows.pointerY = y;
            dispatchPointer(3, x, y);
        } 
        catch (Throwable ex) 
        {
            busyDepth = level;
            printError(ex);
        }
    }

    protected final void pointerReleased(int x, int y) 
    {
        // A release ends the gesture, so the drag timer is cancelled and the drag position cleared
        // to -1 before dispatch.
        Scheduler.cancel(longTapTimer);
        Arrows.dragX = Arrows.dragY = -1;

        int level = busyDepth;
        try 
        {
            dispatchPointer(4, x, y);
            // Reset only after dispatch returns normally.
            Arrows.pointerX = Arrows.pointerY = -1;
        } 
        catch (Throwable ex) 
        {
            busyDepth = level;
            printError(ex);
        }
    }

    protected final void pointerDragged(int x, int y) 
    {
        // Each drag pushes the deadline back. The task is created once with id 22, then cancelled
        // and scheduled again with a delay of 2000. It fires only when that delay passes with no
        // further drag and no release.
        if (longTapTimer == null) 
        {
            longTapTimer = new TimerTask(22);
        } 
        else 
        {
            Scheduler.cancel(longTapTimer);
        }
        Scheduler.schedule(longTapTimer, this, 2000);

        Arrows.dragX = x;
        Arrows.dragY = y;

        // Same busyDepth restore and printError handling as in pointerPressed.
        int level = busyDepth;
        try 
        {
            dispatchPointer(5, x, y);
        } 
        catch (Throwable ex) 
        {
            busyDepth = level;
            printError(ex);
        }
    }

    public final boolean onTimer(int keyCode) 
    {
        switch (keyCode) 
        {
            case 22: // drag timer expired: treat as a release at the last drag position
                // The arguments are read before pointerReleased sets dragX and dragY to -1, so the
                // replayed release uses the last drag position.
                pointerReleased(Arrows.dragX, Arrows.dragY);
                return false;

            default:
                return super.onTimer(keyCode);
        }
    }

}
