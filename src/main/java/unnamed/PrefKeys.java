package unnamed;

/**
 * The Preference Keys for configuration management.
 */
public final class PrefKeys extends AppConfig {
	/**
	 * The key for showing status messages.
	 */
	public static final String SHOW_STATUSES_KEY = "imchatshowstatuses";

	/**
	 * The key for the debug mode.
	 */
	public static final String DEBUG_KEY = "debug";

	/**
	 * The HTTP prefix.
	 */
	public static final String HTTP_PREFIX = "http://";

	/**
	 * The key for the game parameters.
	 */
	public static final String GAME_PARAMS_KEY = "game_params" + 5;

	/**
	 * The key for the game filter.
	 */
	public static final String GAME_FILTER_KEY = "game_filter" + 5;
}
