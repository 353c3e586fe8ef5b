/*
 * Runs the IQLightsOff MIDlet in headless MicroEmulator with an in-memory record store, keeping
 * the GameScreen from the first start in a static field. Tests act only through helpers: press
 * feeds game actions to keyPressed, command fires a labelled command on the current screen,
 * waitFor polls until a screen of a given class is shown, and lit samples a cell's colour from an
 * offscreen paint. All tests share Registration state, so most of them set progress before
 * choosing a level.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Runs the MIDlet in MicroEmulator, headless, as a phone would.
 */
public final class IQLightsOffTest {

	private static GameScreen game;

	@BeforeClass
	public static void startMIDlet() throws Exception {
		// Lets the emulator run where no screen is attached.
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] { "--rms", "memory", "--appclassloader",
				"system", "IQLightsOff" });
		game = ((IQLightsOff) MIDletBridge.getCurrentMIDlet()).gameScreen;
		// Blocks until startup has put the game canvas on the display.
		waitFor(GameScreen.class);
	}

	@Test
	public void playingTogglesTheCrossAndSolvingMovesOn() throws Exception {
		// Resetting progress keeps state left by other tests from affecting this one.
		Registration.setProgress(0);
		game.setLevel(0);
		waitFor(GameScreen.class);
		// level 1 is the cross pressed at column 0, row 3; the cursor is at 0, 0
		assertFalse(lit(0, 0) || lit(1, 0) || lit(0, 1));
		// The cursor is on corner 0, 0, so the press lights that cell and its two on-board
		// neighbours, but not the diagonal 1, 1.
		press(Canvas.FIRE);
		assertTrue(lit(0, 0) && lit(1, 0) && lit(0, 1) && !lit(1, 1));
		// A second press on the same cell undoes the first, which returns the board to level 1's
		// starting state.
		press(Canvas.FIRE);
		press(Canvas.DOWN);
		press(Canvas.DOWN);
		press(Canvas.DOWN);
		// Pressing at row 3 clears the board, so the game moves to index 1, raises progress to 1
		// and the level list selects index 1.
		press(Canvas.FIRE);
		assertEquals(1, Registration.getProgress());
		assertEquals(1, levels().getSelectedIndex());
	}

	@Test
	public void levelListDoneStartsTheChoiceAndCancelReturns()
			throws Exception {
		Registration.setProgress(4);
		game.setLevel(1);
		waitFor(GameScreen.class);
		LevelList list = levels();
		// Index 3 is within the progress of 4, so Done can start it.
		list.setSelectedIndex(3, true);
		command("Done");
		waitFor(GameScreen.class);
		list = levels();
		assertEquals(3, list.getSelectedIndex());
		list.setSelectedIndex(0, true);
		command("Cancel");
		waitFor(GameScreen.class);
		// Cancel leaves the running level at 3, despite selecting 0.
		assertEquals(3, levels().getSelectedIndex());
	}

	@Test
	public void trialAsksForRegistrationPastLevelFive() throws Exception {
		// Index 5 is the first level past the free ones; the in-memory store starts locked.
		game.setLevel(5);
		waitFor(RegistrationForm.class);
		// Unlock on the empty form must answer with an alert and leave the game locked.
		command("Unlock");
		Alert alert = (Alert) waitFor(Alert.class);
		assertTrue(alert.getString().startsWith("Incorrect data"));
		assertFalse(Registration.isUnlocked());
	}

	@Test
	public void exitEndsTheMIDletAndRestartOpensAtTheLevelReached()
			throws Exception {
		Registration.setProgress(2);
		game.setLevel(2);
		waitFor(GameScreen.class);
		IQLightsOff midlet = (IQLightsOff) MIDletBridge.getCurrentMIDlet();
		command("Exit");
		assertNull(midlet.gameScreen);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
		// Restarting reads the saved progress of 2, which the constructor opens at.
		startMIDlet();
		assertEquals(2, levels().getSelectedIndex());
	}

	@Test
	public void registrationLoadsBackRequestCodeAndProgress()
			throws Exception {
		RecordStore store = RecordStore.openRecordStore("IQL0002", true);
		int id = store.enumerateRecords(null, null, false).nextRecordId();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The record is one UTF string of semicolon-ended fields, where the first is the request
		// code and the third is the progress.
		new DataOutputStream(bytes).writeUTF("1234;-1;2;");
		store.setRecord(id, bytes.toByteArray(), 0, bytes.size());
		assertEquals(2, Registration.getProgress());
		assertEquals("1234", Registration.getRequestCode());
		Registration.setProgress(3);
		// Reopened so the record written by setProgress is read back.
		store = RecordStore.openRecordStore("IQL0002", true);
		assertEquals("1234;-1;3;", new DataInputStream(
				new ByteArrayInputStream(store.getRecord(id))).readUTF());
		store.closeRecordStore();
	}

	private static void press(int gameAction) {
		game.keyPressed(game.getKeyCode(gameAction));
	}

	private static boolean lit(int x, int y) {
		// Painting into a mutable image lets single pixels be read back.
		Image image = Image.createImage(game.getWidth(), game.getHeight());
		game.paint(image.getGraphics());
		int top = image.getGraphics().getFont().getHeight();
		// Uses the same cell size as paint, with the board size of 5 written in.
		int cell = Math.min(game.getWidth(), game.getHeight() - top) / 5;
		int[] rgb = new int[1];
		// Samples the cell centre, clear of the 2 pixel gap and the cursor outline.
		image.getRGB(rgb, 0, 1, x * cell + cell / 2, top + y * cell + cell
				/ 2, 1, 1);
		// getRGB returns ARGB, so the alpha byte is masked off before comparing.
		return (rgb[0] & 0xffffff) == 0xffff00;
	}

	private static LevelList levels() throws Exception {
		command("Levels");
		return (LevelList) waitFor(LevelList.class);
	}

	private static void command(String label) {
		Vector commands = access().getCurrentUI().getCommandsUI();
		for (int i = 0; i < commands.size(); i++) {
			Command command = ((CommandUI) commands.elementAt(i)).getCommand();
			if (command.getLabel().equals(label)) {
				// Calls the listener directly, as pressing the softkey would.
				access().commandAction(command, access().getCurrent());
				return;
			}
		}
		throw new AssertionError("no command " + label);
	}

	private static Displayable waitFor(Class type) throws Exception {
		// Gives up after 100 polls of 50 ms, about five seconds.
		for (int i = 0; i < 100; i++) {
			if (type.isInstance(access().getCurrent())) {
				return access().getCurrent();
			}
			Thread.sleep(50);
		}
		throw new AssertionError(type + " not shown");
	}

	private static DisplayAccess access() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}
}
