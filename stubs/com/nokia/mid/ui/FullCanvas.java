// Stand-in for Nokia's UI API class com.nokia.mid.ui.FullCanvas, which no registry serves and
// MicroEmulator lacks: a MIDP 2.0 Canvas that turns full-screen mode on, and nothing more.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas
{
    protected FullCanvas()
    {
	setFullScreenMode(true);
    }
}
