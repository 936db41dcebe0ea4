/*
 * Keeps a Vector of values in step with the choice items, so item i shows its text while getValue
 * returns the value stored at i for the selected item; getName returns the name given at
 * construction.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Image;

/**
 * Popup choice group whose items carry values separate from their displayed text.
 */
public final class OptionGroup extends ChoiceGroup implements NamedValue {
    private final String name;
    private final Vector valueList = new Vector();

    public OptionGroup(String name) {
        super(null, Choice.POPUP);
        this.name = name;
    }

    /**
     * A plain append stores the text as its own value, so the vector stays aligned with the items.
     */
    public final int append(String text, Image image) {
        return this.appendWithValue(text, image, text);
    }

    public final int appendWithValue(String text, Image image, String value) {
        this.valueList.addElement(value);
        return super.append(text, image);
    }

    public final String getValue() {
        int selectedIndex = this.getSelectedIndex();
        // With nothing selected an empty string stands in for a value.
        if (selectedIndex == -1) {
            return "";
        } else {
            return this.valueList.elementAt(selectedIndex)
                    .toString();
        }
    }

    public final String getName() {
        return this.name;
    }
}
