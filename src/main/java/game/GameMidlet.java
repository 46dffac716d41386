/*
 * Starts the game: builds the canvas with a reference to this MIDlet, shows it whenever the
 * platform starts the app, and reports destruction when asked.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

public class GameMidlet extends MIDlet {

    public Display display;
    public GameCanvas canvas;
    
    public GameMidlet()
    {
       display = Display.getDisplay(this);
       canvas = new GameCanvas(this);
    }

    public final void startApp(){
        display.setCurrent(canvas);
    }

    public final void pauseApp(){
    }

    public final void destroyApp(boolean unconditional){
        notifyDestroyed();
    }
}
