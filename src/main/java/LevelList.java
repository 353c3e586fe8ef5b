/*
 * Single-choice list that offers levels 0 to maxLevel, shown counting from one, and reports the
 * chosen index to a GameScreen through setLevel. The constructor preselects the level it was
 * given. Reset goes back to that level without reporting it, Cancel reports that level, and Done
 * or the select action reports whichever entry is marked.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class LevelList extends List implements CommandListener {

	private static String doneLabel = "Done";
	private static String resetLabel = "Reset";
	private static String cancelLabel = "Cancel";

	private Command doneCommand;
	private Command resetCommand;
	private Command cancelCommand;

	private GameScreen callback;
	private int maxLevel;
	/**
	 * This is the level passed to the constructor. It must lie within 0..maxLevel, because
	 * setSelectedIndex rejects indexes outside the list.
	 */
	private int savedLevel;
	private int selectedLevel;

	/**
	 * Create the level choice screen
	 */
	public LevelList(String title, GameScreen callback, int selectedLevel,
			int maxLevel) {
		super(title, List.EXCLUSIVE);

		this.doneCommand = new Command(doneLabel, Command.ITEM, 1);
		this.resetCommand = new Command(resetLabel, Command.OK, 2);
		this.cancelCommand = new Command(cancelLabel, Command.OK, 3);
		this.callback = callback;
		this.maxLevel = maxLevel;
		this.savedLevel = selectedLevel;

		this.addCommand(cancelCommand);
		this.addCommand(resetCommand);
		this.addCommand(doneCommand);
		this.setSelectCommand(doneCommand);

		// The bound is inclusive, so a maxLevel of 4 yields five entries, Level: 1 to Level: 5, at
		// indexes 0 to 4.
		for (int i = 0; i <= maxLevel; i++) {
			this.append("Level: " + (i + 1), null);
		}
		restoreSelection();
		this.setCommandListener(this);
	}

	public final void commandAction(Command command, Displayable screen) {
		if (command == resetCommand) {
			restoreSelection();
		} else if (command == cancelCommand) {
			restoreSelection();
			confirmSelection();
		} else if (command == doneCommand) {
			confirmSelection();
		}
	}

	private void confirmSelection() {
		for (int i = 0; i <= maxLevel; i++)
			if (this.isSelected(i)) {
				selectedLevel = i;
				break;
			}

		callback.setLevel(selectedLevel);
	}

	private void restoreSelection() {
		selectedLevel = savedLevel;
		this.setSelectedIndex(selectedLevel, true);
		System.out.println(selectedLevel);
	}
}
