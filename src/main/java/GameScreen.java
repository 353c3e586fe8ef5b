/*
 * Runs a five by five lights-off puzzle on a canvas: startLevel builds each board by seeding
 * Random with the level number and pressing random cells of a dark board, so a level's board comes
 * out the same every time. keyPressed moves a wrapping cursor and, on FIRE, presses the cross
 * under it. Once the board is dark, it calls setLevel for the next level. setLevel either starts
 * that level or, past the free levels while Registration reports locked, keeps the level and shows
 * a RegistrationForm. Starting a higher level raises the saved progress.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class GameScreen extends Canvas implements CommandListener {

	private static String title = "IQ Lights Off Game";
	private static int size = 5;
	private static int freeLevels = 5;

	public Display display;

	private IQLightsOff midlet;
	private Command levelsCommand;
	private Command exitCommand;

	private boolean[][] lights;
	private int level;
	private int lockedLevel;
	private int cursorX;
	private int cursorY;

	/**
	 * Create the game screen at the saved progress
	 */
	public GameScreen(IQLightsOff midlet) {
		this.midlet = midlet;
		this.display = midlet.myDisplay;
		this.levelsCommand = new Command("Levels", Command.SCREEN, 1);
		this.exitCommand = new Command("Exit", Command.EXIT, 2);
		this.addCommand(this.levelsCommand);
		this.addCommand(this.exitCommand);
		this.setCommandListener(this);
		startLevel(Registration.getProgress());
	}

	/**
	 * Start the given level and show it, or ask for registration past the
	 * free levels
	 */
	public void setLevel(int level) {
		// Levels are zero-based, so with freeLevels at 5, indices 0 to 4 (shown as Level 1 to 5)
		// are free and index 5 is the first one held back.
		if (level >= freeLevels && !Registration.isUnlocked()) {
			// Kept so that prepareAlert can start this level later.
			this.lockedLevel = level;
			this.display.setCurrent(new RegistrationForm(title, this));
		} else {
			startLevel(level);
			this.display.setCurrent(this);
		}
	}

	/**
	 * Ready the level that the trial held back, to be shown after the alert
	 */
	public void prepareAlert() {
		startLevel(this.lockedLevel);
	}

	public void close() {
		this.midlet.exit();
	}

	/**
	 * Make the level's board by pressing cells of the dark board
	 */
	private void startLevel(int level) {
		this.level = level;
		// Progress only rises, so replaying a lower level keeps the highest level reached.
		if (level > Registration.getProgress()) {
			Registration.setProgress(level);
		}
		this.lights = new boolean[size][size];
		Random random = new Random(level);
		do {
			// Makes level plus one presses, so level 0 gets a single press; presses on the same
			// cell cancel out.
			for (int i = 0; i <= level; i++) {
				press(random.nextInt(size), random.nextInt(size));
			}
		} while (isSolved());
		this.repaint();
	}

	private void press(int x, int y) {
		// Off-board neighbours are dropped by toggle, so a corner press flips three cells and an
		// edge press four.
		toggle(x, y);
		toggle(x - 1, y);
		toggle(x + 1, y);
		toggle(x, y - 1);
		toggle(x, y + 1);
	}

	private void toggle(int x, int y) {
		if (x >= 0 && x < size && y >= 0 && y < size) {
			this.lights[x][y] = !this.lights[x][y];
		}
	}

	private boolean isSolved() {
		for (int x = 0; x < size; x++) {
			for (int y = 0; y < size; y++) {
				if (this.lights[x][y]) {
					return false;
				}
			}
		}
		return true;
	}

	protected void keyPressed(int keyCode) {
		switch (this.getGameAction(keyCode)) {
		case UP:
			// Adding size minus one keeps the operand non-negative, so the cursor wraps from 0 to
			// 4 instead of reaching -1.
			this.cursorY = (this.cursorY + size - 1) % size;
			break;
		case DOWN:
			this.cursorY = (this.cursorY + 1) % size;
			break;
		case LEFT:
			this.cursorX = (this.cursorX + size - 1) % size;
			break;
		case RIGHT:
			this.cursorX = (this.cursorX + 1) % size;
			break;
		case FIRE:
			press(this.cursorX, this.cursorY);
			if (isSolved()) {
				// This can replace the display with the registration form, in which case this
				// canvas is no longer shown.
				setLevel(this.level + 1);
			}
		}
		this.repaint();
	}

	protected void paint(Graphics g) {
		int top = g.getFont().getHeight();
		// The cell fits both the width and the height below the header line: 240 by 320 with a 16
		// pixel font gives min(240, 304) / 5 = 48.
		int cell = Math.min(this.getWidth(), this.getHeight() - top) / size;
		g.setColor(0x000000);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		g.setColor(0xffffff);
		g.drawString("Level: " + (this.level + 1), 0, 0, Graphics.TOP
				| Graphics.LEFT);
		for (int x = 0; x < size; x++) {
			for (int y = 0; y < size; y++) {
				g.setColor(this.lights[x][y] ? 0xffff00 : 0x404040);
				// The 2 pixel inset on each side leaves a dark gap between cells.
				g.fillRect(x * cell + 2, top + y * cell + 2, cell - 4, cell - 4);
			}
		}
		g.setColor(0xff0000);
		// A width of cell minus one makes the outline span exactly cell pixels.
		g.drawRect(this.cursorX * cell, top + this.cursorY * cell, cell - 1,
				cell - 1);
	}

	public final void commandAction(Command command, Displayable screen) {
		if (command == this.levelsCommand) {
			this.display.setCurrent(new LevelList(title, this, this.level,
					Registration.getProgress()));
		} else if (command == this.exitCommand) {
			close();
		}
	}
}
