package unnamed;

/**
 * A country offered at registration: its name, dial prefix, ISO code and the longest phone number.
 */
public final class Profile {
	public String name;
	public String phone;
	public String code;
	public String displayName;
	public Integer maxLength;

	public Profile(String name, String phone, String code, Integer maxLength) {
		this.name = name;
		this.phone = phone;
		this.code = code;
		this.maxLength = maxLength;
		// displayName starts as name and may later differ from it.
		displayName = name;
	}
}
