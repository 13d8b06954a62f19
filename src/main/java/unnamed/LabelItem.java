package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One line of text. The label is shown through the Localizer unless localizing is turned off;
 * the item takes the size of the shown text.
 */
public class LabelItem extends Component {

	/** Text as given */
	public String label;
	/** Text as shown */
	public String localizedLabel = "";
	/**
	 * White text by default.
	 */
	public int foreground = 0xFFFFFF;
	/** Whether a focused label is drawn highlighted */
	public boolean showFocus;
	private boolean localize;

	public LabelItem() {
		this((byte) 0);
	}

	/**
	 * An empty label, filled later by setLabel.
	 */
	public LabelItem(byte b) {
		// The byte argument is ignored. The result is localizing, shows focus, and is sized to
		// empty text.
		this(null, true, true);
	}

	public LabelItem(String label) {
		this(label, true);
	}

	public LabelItem(String label, boolean localize) {
		this(label, localize, true);
	}

	public LabelItem(String label, boolean localize, boolean showFocus) {
		this.localize = localize;
		this.showFocus = showFocus;
		// The theme must be set before setLabel, since updateSize reads it.
		theme = SystemFont.getMediumFont();
		if (label != null)
			setLabel(label);
		else
			updateSize();
	}

	public void setLabel(String label) {
		// label keeps a null as given; only the shown text falls back to "".
		this.label = label;
		if (label == null)
			label = "";
		setLocalizedLabel(localize ? Localizer.format(label) : label);
	}

	protected void setLocalizedLabel(String text) {
		localizedLabel = text;
		updateSize();
		requestRepaint();
	}

	/**
	 * Turns localizing on or off and shows the label again.
	 */
	public void setLocalize(boolean localize) {
		this.localize = localize;
		// With no label set, the shown text stays as it was.
		if (label != null)
			setLabel(label);
	}

	/**
	 * Sizes the item to the shown text.
	 */
	protected void updateSize() {
		// Falls back to the medium font so the item can be sized even without a theme. Painting,
		// though, draws no text then.
		SystemFont font = theme != null ? theme : SystemFont.getMediumFont();
		// Even empty text takes a full line of height.
		setSize(font.getStringWidth(localizedLabel), font.getMaxCharHeight());
	}

	public void setTheme(SystemFont theme) {
		super.setTheme(theme);
		updateSize();
	}

	public void paintContent(Graphics g) {
		// Nothing is drawn when the item is hidden or lies outside the clip.
		if (isVisible() && GraphicsUtil.intersectsClip(g, getRect())) {
			if (isFocused() && showFocus)
				GraphicsUtil.fillAlphaRectCopy(g, getRect(), 0xe06b1e);
			g.setColor(foreground);
			if (theme != null)
				theme.drawString(g, getRect().getLeft(), getRect().getTop(), 0, localizedLabel);
		}
	}

	protected void tick(int deltaTime) {
	}
}
