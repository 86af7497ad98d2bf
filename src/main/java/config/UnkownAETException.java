package config;

/**
 * An application entity title that is not configured.
 */
public class UnkownAETException extends Exception {

	public UnkownAETException(String msg) {
		super(msg);
	}
}
