package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The portal around the game: its menu, and the sign-in form, which the portal at the MIDlet
 * property Portal-URL serves.
 * <p>
 * GET /form answers the fields, each as UTF strings: "text" or "password", name, label; "choice",
 * name, label, an unsigned byte count, then text and value of each option; or "fixed", name,
 * value. POST /login sends "appId" and the app id, then each field's name and value, as UTF
 * strings. A good sign-in answers player, rank, enabled, level and extra as UTF strings, then the
 * profile's data; any status but 200 refuses it.
 */
public final class RegistrationForm extends Form implements CommandListener {
	private static final String HELP = "Start plays the game; its Quit comes back to this menu. "
			+ "Login signs in to the portal, which then greets you by name. "
			+ "Community opens the portal's community pages. Exit closes the application.";

	private final MIDlet midlet;
	private final String portal;
	private String appId;
	private WRAPPER wrapper;
	private final MenuCanvas menu;
	private final Form busyScreen = new Form("Login");
	private final StringItem message = new StringItem(null, "");
	private final Command okCommand = new Command("OK", Command.OK, 1);
	private final Command backCommand = new Command("Back", Command.BACK, 2);
	/**
	 * The NamedValue of each field, in the order they were served.
	 */
	private final Vector fields = new Vector();
	/**
	 * The screen this form showed last; Display.getCurrent lags behind setCurrent.
	 */
	private Displayable shown;

	public RegistrationForm(MIDlet midlet) {
		super("Login");
		this.midlet = midlet;
		this.portal = midlet.getAppProperty("Portal-URL");
		this.menu = new MenuCanvas(this, new MenuCommand[] {
				new MenuCommand("cmd:start", "Start", Command.SCREEN, 1),
				new MenuCommand("cmd:login", "Login", Command.SCREEN, 2),
				new MenuCommand("cmd:help", "Help", Command.HELP, 3),
				new MenuCommand(null, Command.SCREEN, 4, "cmd:community", this.portal + "/community",
						"Community"),
				new MenuCommand("cmd:exit", "Exit", Command.EXIT, 5) });
		this.busyScreen.append(new Gauge("Connecting...", false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING));
		this.addCommand(this.backCommand);
		this.setCommandListener(this);
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setWrapper(WRAPPER wrapper) {
		this.wrapper = wrapper;
	}

	public void showOnStart() {
		this.show(this.menu);
	}

	public void showFromGame() {
		this.show(this.menu);
	}

	private void show(Displayable displayable) {
		this.shown = displayable;
		Display.getDisplay(this.midlet).setCurrent(displayable);
	}

	public void selectCommand(MenuCommand command) {
		String action = command.getActionId();
		if ("cmd:start".equals(action)) {
			this.wrapper.restart();
		} else if ("cmd:login".equals(action)) {
			this.deleteAll();
			this.fields.removeAllElements();
			this.removeCommand(this.okCommand);
			this.message.setText("");
			this.append(this.message);
			BackgroundTask fetch = new BackgroundTask(this) {
				protected void execute() {
					try {
						this.controller.addFields(this.controller.request("/form", null));
					} catch (IOException e) {
						throw new RuntimeException(e.getMessage());
					}
				}
			};
			this.start(fetch, new ChainedTaskListener(this, new CommandTaskListener(this, this.okCommand)));
		} else if ("cmd:help".equals(action)) {
			Form help = new Form("Help");
			help.append(HELP);
			help.addCommand(this.backCommand);
			help.setCommandListener(this);
			this.show(help);
		} else if ("cmd:community".equals(action)) {
			try {
				this.midlet.platformRequest(command.getTargetUrl());
			} catch (ConnectionNotFoundException e) {
			}
		} else if ("cmd:exit".equals(action)) {
			this.wrapper.quit();
		}
	}

	/**
	 * OK signs in with the fields; Back, on this form or on the help, returns to the menu.
	 */
	public void commandAction(Command command, Displayable displayable) {
		if (command == this.okCommand) {
			BackgroundTask signIn = new BackgroundTask(this) {
				protected void execute() {
					try {
						this.controller.signIn();
					} catch (Exception e) {
						throw new RuntimeException(e.getMessage());
					}
				}
			};
			this.start(signIn, new ChainedTaskListener(this, null));
		} else {
			this.show(this.menu);
		}
	}

	private void start(BackgroundTask task, TaskListener listener) {
		task.setListener(listener);
		new Thread(task).start();
	}

	/**
	 * Sends body to the portal, or a GET without one, and returns the reply, read up to its
	 * Content-Length.
	 */
	ExposedByteStream request(String path, byte[] body) throws IOException {
		HttpConnection connection = (HttpConnection) Connector.open(this.portal + path);
		try {
			if (body != null) {
				connection.setRequestMethod(HttpConnection.POST);
				OutputStream out = connection.openOutputStream();
				out.write(body);
				out.close();
			}
			int status = connection.getResponseCode();
			if (status != HttpConnection.HTTP_OK) {
				throw new IOException(status + " " + connection.getResponseMessage());
			}
			ExposedByteStream reply = new ExposedByteStream(256);
			InputStream in = connection.openInputStream();
			LimitedInputStream limited = new LimitedInputStream(in, connection.getLength());
			byte[] chunk = new byte[256];
			for (int n = limited.read(chunk, 0, chunk.length); n > 0; n = limited.read(chunk, 0, chunk.length)) {
				reply.write(chunk, 0, n);
			}
			in.close();
			return reply;
		} finally {
			connection.close();
		}
	}

	private static DataInputStream read(ExposedByteStream reply) {
		return new DataInputStream(new ByteArrayInputStream(reply.getBuffer(), 0, reply.getCount()));
	}

	/**
	 * Text and password fields become text entries, choices an OptionGroup, and fixed values a
	 * NameValuePair that is sent but not shown.
	 */
	void addFields(ExposedByteStream reply) throws IOException {
		DataInputStream in = read(reply);
		while (in.available() > 0) {
			String type = in.readUTF();
			final String name = in.readUTF();
			String label = in.readUTF();
			if ("choice".equals(type)) {
				OptionGroup group = new OptionGroup(name);
				group.setLabel(label);
				for (int count = in.readUnsignedByte(); count > 0; count--) {
					String text = in.readUTF();
					group.appendWithValue(text, null, in.readUTF());
				}
				this.append(group);
				this.fields.addElement(group);
			} else if ("fixed".equals(type)) {
				this.fields.addElement(new NameValuePair(name, label));
			} else {
				final TextField field = new TextField(label, "", 32,
						"password".equals(type) ? TextField.PASSWORD : TextField.ANY);
				this.append(field);
				this.fields.addElement(new NamedValue() {
					public String getName() {
						return name;
					}

					public String getValue() {
						return field.getString();
					}
				});
			}
		}
	}

	/**
	 * Sends the fields and stores the profile that comes back, then returns to the menu, which
	 * greets the player by name.
	 */
	void signIn() throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(body);
		out.writeUTF("appId");
		out.writeUTF(this.appId);
		for (int i = 0; i < this.fields.size(); i++) {
			NamedValue field = (NamedValue) this.fields.elementAt(i);
			out.writeUTF(field.getName());
			out.writeUTF(field.getValue());
		}
		DataInputStream in = read(this.request("/login", body.toByteArray()));
		String player = in.readUTF();
		String rank = in.readUTF();
		String enabled = in.readUTF();
		String level = in.readUTF();
		String extra = in.readUTF();
		byte[] data = new byte[in.available()];
		in.readFully(data);
		RecordSaveTask save = new RecordSaveTask(RecordHelper.LOGIN_STORE, this.portal, player, rank, enabled,
				level, extra, data);
		save.start();
		save.join();
		if (save.getError() != null) {
			throw save.getError();
		}
		this.show(this.menu);
	}

	void showBusy() {
		this.show(this.busyScreen);
	}

	/**
	 * Returns to this form unless the task has already moved on to another screen.
	 */
	void hideBusy() {
		if (this.shown == this.busyScreen) {
			this.show(this);
		}
	}

	/**
	 * A failed sign-in: the form stays, with the error above its fields.
	 */
	void showError(Exception e) {
		this.message.setText("Login failed: " + e.getMessage());
	}

	/**
	 * The form could not be fetched: an alert over the menu tells why. Both go through the display's
	 * queue, after this form that hideBusy has shown.
	 */
	void reportError(Exception e) {
		Alert alert = new Alert("Login", "Cannot reach the portal: " + e.getMessage(), null, AlertType.ERROR);
		this.show(this.menu);
		Display.getDisplay(this.midlet).setCurrent(alert);
	}

	static void closeStore(RecordStore store) {
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}
}
