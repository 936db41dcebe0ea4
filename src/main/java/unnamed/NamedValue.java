package unnamed;

/**
 * A sign-in form field that is sent as a name and a value.
 */
public interface NamedValue {
	String getName();

	String getValue();
}
