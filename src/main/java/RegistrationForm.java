/*
 * Form that shows the stored request code, takes a personal code and drives Registration from the
 * user's commands. Unlock checks the entered code and shows an alert that never times out. On
 * success the alert leads back to the owning GameScreen; otherwise it returns to this form for
 * another try. Reset reloads the request code and clears the entry, and Exit hands control to the
 * owner's close.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class RegistrationForm extends Form implements CommandListener {

	private static String title = "IQ Lights Off Game";

	private TextField requestCodeField;
	private TextField personalCodeField;

	private Command unlockCommand;
	private Command resetCommand;
	private Command exitCommand;

	public GameScreen owner;

	/**
	 * Create the game registration form
	 */
	public RegistrationForm(String title, GameScreen owner) {
		super(title);
		this.owner = owner;
		this.resetCommand = new Command("Reset", Command.OK, 2);
		this.unlockCommand = new Command("Unlock", Command.OK, 1);
		this.exitCommand = new Command("Exit", Command.OK, 3);
		// getRequestCode first creates and saves a code when none is held in memory.
		this.requestCodeField = new TextField("Request code:",
				Registration.getRequestCode(), 10, TextField.ANY);
		this.personalCodeField = new TextField("Personal code:", "", 10,
				TextField.DECIMAL);
		this.addCommand(this.resetCommand);
		this.addCommand(this.unlockCommand);
		this.addCommand(this.exitCommand);
		this.append(requestCodeField);
		this.append(personalCodeField);
		this.setCommandListener(this);
	}

	public final void commandAction(Command command, Displayable screen) {
		if (command == this.resetCommand) {
			requestCodeField.setString(Registration.getRequestCode());
			personalCodeField.setString("");
		} else if (command == this.exitCommand) {
			this.owner.close();
		} else if (command == this.unlockCommand) {
			Registration.verifyCode(this.personalCodeField.getString());
			// isUnlocked reloads the state from storage, so a success here reflects the record
			// that verifyCode has just saved.
			if (Registration.isUnlocked()) {
				showAlert(
						"Thank you for registering this application! We hope you enjoy it!",
						true);
			} else
				showAlert(
						"Incorrect data, please go to www.puzzle-games.example and purchase the registration code!",
						false);
		}
	}

	private void showAlert(String text, boolean exit) {
		Alert alert = new Alert(title, text, null, AlertType.INFO);
		alert.setTimeout(Alert.FOREVER);

		if (exit) {
			owner.prepareAlert();
			owner.display.setCurrent(alert, owner);
		} else {
			owner.display.setCurrent(alert, this);
		}
	}
}
