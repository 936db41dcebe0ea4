/*
 * Immutable name and value pair under NamedValue, the interface OptionGroup also uses to report
 * its selection.
 */
package unnamed;

public final class NameValuePair implements NamedValue {
	private final String name;
	private final String value;

	public NameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public final String getName() {
		return this.name;
	}

	public final String getValue() {
		return this.value;
	}
}
