/*
 * Starts the game once: startApp stores the display and this midlet in static fields, builds a
 * ShooterCanvas and runs its game loop on a new thread. When the loop returns, the midlet ends
 * itself. Other classes read the display and midlet through the static getters, which return null
 * before startApp.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

//----------------------------------------------------------------------

/**
 * Applications midlet.
 * Run `ShooterCanvas` class.
 * @param core `ShooterCanvas`.
 * @param display Display class.
 * @param midlet Application midlet class.
 */

public final class AppMidlet extends MIDlet
{
    public ShooterCanvas core;
    public static Display display = null;
    public static MIDlet midlet = null;

    //------------------------------------------------------------------
    /** Constructor. */
    
    public AppMidlet()
    {
	super();
    }

    public void startApp()
    {
	// startApp can be called again after a pause, so a stored display means the game thread
	// already exists.
	if (display != null)
	    return;

	display = Display.getDisplay(this);
	midlet = this;
	core = new ShooterCanvas();

	Thread gameThread = new Thread()
	{
	    public void run()
	    {
		core.runGameLoop();
		// Ends the app once the game loop returns.
		notifyDestroyed();
	    }
	};

	gameThread.start();
    }

    public static Display getDisplay()
    {
	return display;
    }

    public void pauseApp()
    {
    }

    public void cleanup()
    {
    }
    
    public static MIDlet getMidlet()
    {
	return midlet;
    }

    public void destroyApp( boolean unconditional )
	throws MIDletStateChangeException
    {
	cleanup();
    }
} // End of AppMidlet.

//----------------------------------------------------------------------
