package unnamed;

/**
 * A command a Menu shows as a row; choosing it reaches the menu's onCommand.
 */
public class Command extends Item {
	public int commandId;

	public Command(int commandId) {
		super(commandId, "");
		this.commandId = commandId;
	}
}
