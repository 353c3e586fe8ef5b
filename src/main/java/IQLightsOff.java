/*
 * MIDlet entry point: startApp builds a GameScreen bound to this MIDlet and makes it the current
 * display, while exit drops that screen and asks the platform to destroy the application.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class IQLightsOff extends MIDlet {

	public Display myDisplay;
	public GameScreen gameScreen;

	/**
	 * Create and show the game screen.
	 */
	public void startApp() {
		try {
			myDisplay = Display.getDisplay(this);
			gameScreen = new GameScreen(this);
			myDisplay.setCurrent(gameScreen);
		} catch (Exception e) {
		}
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}

	public void exit() {
		gameScreen = null;
		notifyDestroyed();
		destroyApp(false);
	}
}
