package unnamed;

/**
 * Receives the characters typed through a MultiTapInput: a pending character is reported with
 * commit false and may still change; commit true means the caret leaves it.
 */
public interface ChangeListener {
	/**
	 * The same pending position may be reported several times before commit arrives.
	 */
	void onChange(int charCode, boolean commit);
}
