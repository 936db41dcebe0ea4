/*
 * Extends an LCDUI Command with an action id, which MenuCanvas matches to choose a row icon, and a
 * target URL; the short constructor leaves the URL null.
 */
package unnamed;

import javax.microedition.lcdui.Command;

final class MenuCommand extends Command {
    private final String iconPath = null;
    private final String targetUrl;
    private final String actionId;

    public MenuCommand(String iconPath, int commandType, int priority, String actionId,
                       String targetUrl, String label) {
        super(label, commandType, priority);
        this.actionId = actionId;
        this.targetUrl = targetUrl;
    }

    /**
     * Same as the full constructor with no icon path or target URL, with the label moved last.
     */
    public MenuCommand(String actionId, String label, int commandType,
                       int priority) {
        this(null, commandType, priority, actionId, null, label);
    }

    public final String getIconPath() {
        return this.iconPath;
    }

    public final String getTargetUrl() {
        return this.targetUrl;
    }

    public final String getActionId() {
        return this.actionId;
    }
}
