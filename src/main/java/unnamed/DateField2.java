/*
 * A form field that shows a value in an inline TextField child and opens a full editor when the
 * user activates it. With any constraint other than 32 it shows a TextBox screen, and
 * commandAction copies the text back on OK. With constraint 32 it opens a DateItem window instead,
 * and onChildEvent takes the chosen time from it. The pointer path needs hitTest to set the
 * pressed flag before onPointerPressed, which then opens the editor.
 */
package unnamed;

import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

public class DateField2 extends WrapperWidget implements ChildEventListener, CommandListener {

	public TextField textField;
	
	/**
	 * Set by hitTest for a touch inside the field and cleared by onPointerPressed, which opens the
	 * editor only while it is set.
	 */
	private boolean pressed = false;
	public static TiledImage defaultStyle;
	/**
	 * Stays false until the user confirms a date in the picker, so hasValue reports no date even
	 * though setConstraints may have filled date with the current time.
	 */
	public boolean dateSet = false;
	public Date date;
	/**
	 * Non-null only while a picker window is open; openEditor will not create a second one.
	 */
	private DateItem datePicker;
	public LabelItem title;
	/**
	 * Static and rebuilt by each openEditor call; commandAction compares the incoming command with
	 * it by identity, then clears both commands.
	 */
	private static Command okCommand;
	private static Command backCommand;
	
	

	public DateField2(){
		this("");
	}
	
	public DateField2(String label) {
		initialize(label);
	}
	
	/**
	 * Because date is already non-null, the setConstraints(32) call keeps the given date instead
	 * of replacing it with the current time.
	 */
	public DateField2(Date aDate) {
		this.date = aDate;
		dateSet = false;
		initialize("");
		setConstraints(32);
	}
	
	/**
	 * The child is configured, attached and registered for input before the wrapper measures it,
	 * so the width and height below come from the child's minimum size plus this widget's insets.
	 */
	private void initialize(String s) {
		textField = new TextField(s);
		textField.setFillWidth(true);
		textField.setFocusable(false);
		textField.setEventHandler(this);
		textField.setAlign(2);
		textField.setParent(this);
		textField.attach();
		addInputListener(textField);
		setTheme(SystemFont.getMediumFont());
		setChild(textField);
		setFocusable(true);
		setBounds(4, 4, 4, 4);
		setWidth(textField.getMinWidth() + getRight());
		setHeight(textField.getMinHeight() + getBottom());
		setZOrder(0xffffff);
		setScreen(defaultStyle);
	}
	
	/**
	 * With constraint 32 only a confirmed date counts as a value; otherwise any non-blank text
	 * does, since getValue trims the label.
	 */
	public final boolean hasValue() {
		if(textField.getConstraints() == 32) return dateSet;
		else if(!textField.getValue().equals("")) return true;
		else return false;
	}

	/**
	 * With constraint 32 the argument is ignored: a confirmed date is shown through
	 * Util.formatDate, and otherwise the current text is set again. In other modes null becomes
	 * "".
	 */
	public final void setValue(String val) {
		if(textField.getConstraints() == 32)
			if(date != null && dateSet) val=Util.formatDate(date.getTime());
			else val = textField.getValue();
		else if(val == null) val = "";	
		textField.setLabel(val);
	}
	
	public final void setTitle(String str) {
		title = new LabelItem(str);
	}
	
	private String getTitle() {
		if(title != null) return title.localizedLabel;
		else if(textField.getConstraints() == 32) return Localizer.format("_pickthedate");
		else return "";
	}
	
	/**
	 * With no screen image, a border is drawn unless the child is transparent, using one fixed
	 * colour when focused and the z-order value otherwise. With a screen image, row 1 is drawn for
	 * focus and row 0 for the normal state.
	 */
	protected final void paintBackground(Graphics paramGraphics) {
		if(getScreen() == null) {
			if(!(textField.isTransparent())) {
				int color = isFocused() ? 14707486 : getZOrder();
				GraphicsUtil.drawBorder(paramGraphics, getRect(), color, ~color);
			}
		} else {
			getScreen().setRowIndex(isFocused() ? 1 : 0);
			GraphicsUtil.drawFrame(paramGraphics, getRect(), getScreen());
		}
	}
	
	/**
	 * The clip is pushed and popped in a finally block so that the child cannot draw outside this
	 * field, and so that the clip is restored even if painting throws.
	 */
	public final void paintContent(Graphics g) {
		GraphicsUtil.pushClip(g);
		try {
			GraphicsUtil.clipTo(g, getRect());
			super.paintContent(g);
		} finally {
			GraphicsUtil.popClip(g);
		}
	}
	
	public final void setTransparent(boolean toSet) {
		textField.setTransparent(toSet);
	}
	
	public final void setMaxSize(int max) {
		textField.setMaxLength(max);
	}
	
	public final void setConstraints(int constraints) {
		textField.setConstraints(constraints);
		if(textField.getConstraints() == 32 && date==null) date = new Date(System.currentTimeMillis());
	}
	
	public final void setPaddedWidth(int diff) {
		setWidth(textField.getRight() + getRight() + diff);
	}
	
	/**
	 * Any point inside the field is consumed. When the field is already editing, or when it holds
	 * a date, only the pressed flag is set so that the editor opens on the press; otherwise the
	 * inline edit starts at once.
	 */
	public final boolean hitTest(int x, int y) {
		pressed = false;
		if (contains(x, y)) {
			if (this.textField.isEditing() || textField.getConstraints()==32) {
				this.pressed = true;
				super.hitTest(x, y);
			} else {
				this.textField.beginEdit();
			}
			return true;
		}
		return false;
	}
	
	/**
	 * The editor opens only if the touch began with hitTest, is still inside the field, and no
	 * child handled the press.
	 */
	public final boolean onPointerPressed(int x, int y) {
		boolean ret = super.onPointerPressed(x, y);
		if (this.pressed) {
			if (contains(x, y) && !ret) {
				openEditor();
				ret = true;
			}
			this.pressed = false;
		}
		return ret;
	}
	
	public final void beginEdit() {
		FrameManager.detachComponent(this);
		textField.beginEdit();
	}

	/**
	 * Events from the text field are passed on. For the picker only event 2 matters: state 1
	 * copies its time into the existing Date object and redraws the text. The reference is cleared
	 * in every case so that the next openEditor call builds a new picker.
	 */
	public void onChildEvent(int paramInt, Component paramC1, Component paramC2) {
		if(paramC2 == this.textField) dispatchEvent(paramInt);
		else if(paramC2 == this.datePicker && paramInt == 2) {
			if(this.datePicker.stateIndex == 1) {
				this.dateSet = true;
				this.date.setTime(this.datePicker.dateField.getTimeMillis());
				setValue(this.date.toString());
			}
			this.datePicker = null;
		}
	}

	/**
	 * Key 8 is always consumed here; it opens the editor only when FrameManager.canAccept refuses
	 * it.
	 */
	public boolean onKeyPressed(int paramInt) {
		if(paramInt==8){
			if(!FrameManager.canAccept(this, this, paramInt))
				openEditor();
			return true;
		}
		return super.onKeyPressed(paramInt);
	}

	protected final void onFocusGained() {
		beginEdit();
	}

	protected final void onFocusLost() {
		textField.endEdit();
	}

	/**
	 * Any exception while building or showing the editor is printed and swallowed, so the inline
	 * field stays usable.
	 */
	protected void openEditor() {
		try{
		if(textField.getConstraints() != 32) {
			okCommand = new Command(Localizer.lookup("_ok"), Command.OK, 1);
			backCommand = new Command(Localizer.lookup("_bck"), Command.BACK, 1);
			// A maximum length of 0 or less gives the TextBox a capacity of 1024 characters.
			int maxLen = (TextField.getMaxLengthOf(textField) <= 0) ? 1024 : TextField.getMaxLengthOf(textField);
			Displayable displayable = new TextBox(getTitle(), textField.getValue(),maxLen,textField.getConstraints());
			displayable.addCommand(okCommand);
			displayable.addCommand(backCommand);
			displayable.setCommandListener(this);
			FrameManager.setDisplayable(displayable);
		} else {//if it is date
			if(datePicker == null){
				datePicker = new DateItem(getTitle(), date);
				datePicker.setEventHandler(this);
				DateItem window = datePicker;
				// The picker is registered with WindowManager only if it is not already known, and
				// then shown.
				if(WindowManager.findDescriptor(window)==null){//Window is not yet added to show. Add and show it
					WindowManager.addWindow(window, window.getEventHandler());
				}
				WindowManager.showWindow(window,false,16, true);
			} else {
				FrameManager.getLogger().warn("Cant set the DatePickerDialog, cuz it already set");
			}
		}
			}catch(Exception e){e.printStackTrace();}
	}

	/**
	 * Only OK in text mode copies the TextBox string back and dispatches event 9. Back discards
	 * the text. In both cases the commands are dropped, the previous screen returns, and inline
	 * editing resumes for text fields.
	 */
	public void commandAction(Command command, Displayable displayable) {
		Displayable disp = displayable;
		Command cmd = command;
		if(cmd == okCommand && this.textField.getConstraints() != 32) {
			setValue(((TextBox) disp).getString());
			dispatchEvent(9);
		}

		okCommand = null;
		backCommand = null;

		FrameManager.restoreDisplayable();

		if(this.textField.getConstraints() != 32){		
			this.textField.beginEdit();
		}
	}

	public final void setFill(boolean fillHeight) {
		superSetFill(fillHeight);
	}

	public final boolean isFillWidth() {
		return superIsFillWidth();
	}

	public final boolean isFillHeight() {
		return superIsFillHeight();
	}

	/**
	 * This mirrors the sizing in initialize, so layout asks for the child's minimum plus this
	 * widget's right and bottom insets.
	 */
	public final int getMinWidth() {
		return this.textField.getMinWidth() + getRight();
	}

	public final int getMinHeight() {
		return this.textField.getMinHeight() + getBottom();
	}
	public final void onInit() {
		openEditor();
	}
	
	public final void setTheme(SystemFont font) {
		textField.setTheme(font);
		super.setTheme(font);
	}
	
}
