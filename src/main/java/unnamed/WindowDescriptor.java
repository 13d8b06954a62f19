/*
 * Holds the state WindowManager keeps for each registered window: its handler, whether it was
 * stacked over others, the open and return anchors, and the descriptor it returns to. The static
 * helpers build form rows, each a DividedColumn of a title and an input wrapped in a Button2 and
 * appended to the given list, and return the input field so the caller can read it.
 */
package unnamed;

public final class WindowDescriptor {

	ListWindow window;
	ChildEventListener handler;
	boolean shown;
	int anchor;
	int initialAnchor;
	// designates whether window should be centered in case of reactivation
	boolean centerOnShow;
	
	// for temporary windows contains descriptor of the 
	// window to be reassigned to
	WindowDescriptor returnTo;
	
	public WindowDescriptor(ListWindow window, ChildEventListener handler) {
		super();
		anchor = 8;
		initialAnchor = -1;
		centerOnShow = false;
		this.window = window;
		this.handler = handler;
		// The return effect starts at the default anchor and is replaced once, by the first anchor
		// that setAnchor records.
		window.returnEffect = anchor;
	}
	
	/**
	 * -1 is ignored; only the first other value becomes initialAnchor and the return effect, while
	 * every value updates anchor, so 16 then 4 leaves initialAnchor 16 and anchor 4.
	 */
	public final void setAnchor(int effect) {
		if (effect != -1) {
			if (initialAnchor == -1) {
				initialAnchor = effect;
				window.returnEffect = effect;
			}
			anchor = effect;
		}
	}	

	public WindowDescriptor() {
	}

	public static DateField2 addLabeledField(final ItemList body, String name) {
		Panel section = new DividedColumn();
		MultiLineLabel label = new MultiLineLabel(name);
		ToolbarMenu panel = new ToolbarMenu();
		panel.setFillWidth(false);
		panel.setAlign(33);
		LabelItem tagplus = new LabelItem("+");
		tagplus.setAlign(10);
		String tag = SettingsStore2.getLogin();
    	// An empty or missing login falls back to the country's display name, or to an empty
    	// string.
    	if (tag == null || tag.length() == 0) {
    		Profile country = UserSession.getCountry();
    		tag = (country == null || null == country.displayName)?"":country.displayName;
    	}

		DateField2 tagfield = new DateField2(tag);
		tagfield.setAlign(6);
		tagfield.setMaxSize(15);
		tagfield.title = label;
		// The field and the + label share 192 pixels, so a 12-pixel label leaves 180.
		tagfield.setWidth(192 - tagplus.getWidth());
		tagfield.setConstraints(3);
		panel.addItem(tagplus);
		panel.addItem(tagfield);
		section.addItem(label);
		section.addItem(panel);
		Button2 button = new Button2(section);

		body.addItem(button);
		return tagfield;
	}
	
	public static DateField2 addSimpleField(final ItemList body, String name) {
		MultiLineLabel label = new MultiLineLabel(name);
		DateField2 field = new DateField2("");
		field.title = label;
		field.setAlign(3);
		field.setMaxSize(10);
		field.setFillHeight(false);
		// Sized for ten of the theme's widest characters, which matches the ten-character limit.
		field.setPaddedWidth(10*field.getTheme().getMaxCharWidth());
		
		Panel section = new DividedColumn();
		section.addItem(label);
		section.addItem(field);
		Button2 button = new Button2(section);
		button.setBounds(1, 1, 1, 2);
		body.addItem(button);
		
		return field;
	}
	
	public static DateField2 addPasswordField(final ItemList body) {
		Panel section = new DividedColumn();
		LabelItem label = new LabelItem("_passlabel:");
		label.setAlign(20);

		section.addItem(label);
		
		DateField2 passwordfield = new DateField2(SettingsStore2.getPassword());
		passwordfield.setAlign(33);
		passwordfield.setWidth(160);
		passwordfield.setMaxSize(10);
		passwordfield.setConstraints(65536);
		passwordfield.title = label;
		
		section.addItem(passwordfield);
		Button2 button = new Button2(section);
		body.addItem(button);
		
		return passwordfield;
	}
	
	public static Button createOption(final String text, final int id) {
		Button button = ScreenFactory.createStyledText(text, -1, -1);
		button.setId(id);
		button.setAlign(3);
		return button;
	}
	
}
