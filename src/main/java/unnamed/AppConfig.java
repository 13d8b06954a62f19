/*
 * Supplies layout sizes and fixed client settings; row height depends on pointer support, and the
 * widths fall back to values derived from image 0 while their fields hold -1.
 */
package unnamed;

public class AppConfig {

	public static int getRowHeight() {
		return AppShell.hasPointerEvents() ? 32 : 21;
	}

	public static int getColumnWidth() {
		// With the default -1, the width is a quarter of image 0's width, so 96 pixels gives 24.
		return columnWidth >= 0 ? columnWidth : ResourceLoader.getImage(0).getWidth() >> 2;
	}

	public static int getCellWidth() {
		return cellWidth >= 0 ? cellWidth : getColumnWidth();
	}

	private static int columnWidth = -1;
	private static int cellWidth = -1;
	public static final String deviceModel = "SonyEricsson";
	public static final String screenSize = "240x320";
	public static final String playerName = "Player";
    public static final String serverUrl = "http://wap.cardgames.example";
    public static final String gameName = "durak";
    public static final String sendingSuffix = "_sending";
    public static final String pbSearchingSuffix = "_pbsearching";
    public static final String threadName = "MThr";
}
