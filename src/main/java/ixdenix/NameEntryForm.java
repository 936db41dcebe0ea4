/*
 * Shows a form with one text field, prefilled with the canvas's saved name, for a player name of
 * up to five characters. OK copies the text into GameState.playerName, zeroes the total score and
 * saves settings through the canvas, then, for a non-empty name only, shows the canvas again and
 * opens stage selection. Return shows the canvas and sets its screenState to 1.
 */
package ixdenix;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

// 姓名输入窗口
public final class NameEntryForm extends Form implements CommandListener {
    
    private IxdenixMIDlet midlet;
    private TangramCanvas mainCanvas;
    private TextField nameField;
    
    public NameEntryForm(IxdenixMIDlet midlet, TangramCanvas mainCanvas) {
        super("Enter you name");
        this.midlet = midlet;
        this.mainCanvas = mainCanvas;
        
        String name = mainCanvas.readSavedName();
        this.nameField = new TextField("You name?(max size 5)", name, 50, 0);
        // The field was built with room for 50; this caps it at five, and a longer saved name is
        // cut to fit.
        nameField.setMaxSize(5);
        try {
            this.append(this.nameField);
            this.setCommandListener(this);
            this.addCommand(new Command("Return", Command.BACK, 2));
            this.addCommand(new Command("OK", Command.OK, 1));
        } catch (Exception e) {}
    }
    
    public final void commandAction(Command command, Displayable displayable) {
        if (command.getCommandType() == Command.OK) {
            GameState.playerName = nameField.getString();
            GameState.totalScore = 0;
            if (GameState.playerName.length() > 6) {
                GameState.playerName = GameState.playerName.substring(0, 6);
            }
            // Saving comes before the empty check, so an empty name and the reset score are stored
            // too, while the form stays on screen.
            mainCanvas.saveSettings();
            if (GameState.playerName.length() > 0) {
                Display.getDisplay(this.midlet).setCurrent(mainCanvas);
                mainCanvas.showStageSelect();
            }
        } else if (command.getCommandType() == Command.BACK) {
            Display.getDisplay(this.midlet).setCurrent(mainCanvas);
            mainCanvas.screenState = 1;
        }
    }
}
