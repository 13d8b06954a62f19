/*
 * Builds a horizontal slider over a Counter model. It lays out a decrement button, a track holding
 * a draggable thumb, and an increment button, and draws the value inside the track as a filled bar
 * with a centered label. The slider registers itself as the model's listener, so model changes run
 * through onValueChanged. That method repositions the thumb, refreshes the label and button
 * states, and then notifies an optional outer listener. Keys 2 and 5 press and release the two
 * buttons, button click events become model increments or decrements, thumb drags become setValue
 * calls, and tick copies the cached step into the model.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ValueSlider
        extends WrapperWidget
        implements ChildEventListener, ClickListener, ItemEventListener,
			   ItemPainter, Counter, CounterListener
{
    /**
     * Shared by every slider; both buttons read it in the constructor, so setContext affects only
     * sliders created afterwards.
     */
    private static TiledImage context;

    private LabelItem label;

    private Button upButton, selectButton;

    private TableGrid rootPanel,
		      controlsRow;

    /**
     * Holds the real value and bounds; most Counter methods here just delegate to it.
     */
    private Counter model;
    /**
     * Optional outer listener, called last in onValueChanged; when it is null, nobody is told.
     */
    private CounterListener changeListener;

    private Panel track;
    private BackgroundBox thumb;
    /**
     * Set when the thumb is selected and cleared by deselection, a press or a focus change; drags
     * move the value only while it is true.
     */
    private boolean dragging = false;

    /**
     * Local step value, returned by getStep and changed by setStep; the model receives it only on
     * the next tick.
     */
    private int currentValue = 0;

    /**
     * Time summed from tick deltas since a handled key or click went down; -1 means nothing is
     * held.
     */
    private int holdTicks = -1;
    /**
     * Cap for holdTicks, so the sum stops growing while a key stays down.
     */
    private static int holdThreshold = 3500;

    public ValueSlider(Counter model)
    {
	this.model = model;

	label = new LabelItem( (byte)0 );
	// Registers this slider so that model changes call its onValueChanged.
	model.setListener( this );

	selectButton = new Button( context, 1 );
	upButton = new Button( context, 0 );

	addStateListener( selectButton );
	addStateListener( upButton );

	selectButton.toggle = true;
	upButton.toggle = true;

	selectButton.requestFocus();
	upButton.requestFocus();

	selectButton.setBounds( 5, 5, 5, 5 );
	selectButton.setFillHeight( true );

	upButton.setBounds( 5, 5, 5, 5 );
	upButton.setFillHeight( true );

	upButton.setFocusable( false );
	selectButton.setFocusable( false );

	selectButton.lockPressed();
	upButton.lockPressed();

	selectButton.setEventHandler( this );
	upButton.setEventHandler( this );

	selectButton.setAlign( 3 );
	upButton.setAlign( 3 );

	rootPanel = new TableGrid( new int[] { -200 },
				   new int[] { -201 } );

	// The up button sits in column 0, the track in column 2 and the select button in column 4;
	// columns 1 and 3 hold no item.
	controlsRow = new TableGrid( new int[]
			{ -201, 1, -200, 1,
			  -201 },
		      new int[] { -201 }, true, true );

	controlsRow.setFill( true );
	controlsRow.setAlign( 3 );

	track = new Panel();
	track.setFill( true );
	track.enableFixedLayout();
	// The slider paints the track itself through paintItem, drawing the value bar and the label.
	track.setSkin( this );
	
	thumb = new BackgroundBox( Button.defaultSkin, (byte)0 );
	thumb.setFillWidth( false );
	thumb.setHitTestable( true );
	thumb.addPointerListener( this );
	// The thumb starts hidden but stays hit-testable, so pointer drags on it still reach
	// onItemSelected and onItemDragged.
	thumb.setVisible( false );

	track.addItem( thumb );

	controlsRow.setItem( upButton, 0, 0 );
	controlsRow.setItem( track, (1+1), 0 );
	controlsRow.setItem( selectButton, (1+1+1+1), 0 );

	rootPanel.setItem( controlsRow, 0, 0 );

	rootPanel.setAlign( 3 );
	rootPanel.setFillWidth( true );

	markInitialized();

	setChild( rootPanel );

	// Seeds the local step from the model, then runs onValueChanged once so the thumb, label and
	// button states match the starting value.
	currentValue = model.getStep();

	onValueChanged();
    }

    public final void validate()
    {
	// After a layout pass the thumb is made square using the height the layout gave it, then
	// placed for the current value; the final super.validate runs in both branches.
	if( !isValid() )
	{
	    super.validate();
	    thumb.setWidth( thumb.getHeight() );
	    updateThumbPosition();
	}

	super.validate();
    }

    private void updateThumbPosition()
    {
	// The free span excludes the thumb's width, so at the maximum value the thumb's right edge
	// meets the track's right edge.
	int pixel = valueToPixel( track.getWidth() - thumb.getWidth() );

	thumb.setPosition( pixel, thumb.getRect().top );
    }

    public final void setTrackListener( ItemPainter painter )
    {
	track.setSkin( painter );
    }

    public final int getMaxValue()
    {
	return model.getMaxValue();
    }

    public final int getMinValue()
    {
	return model.getMinValue();
    }

    public final int getStep()
    {
	return currentValue;
    }

    public final int getValue()
    {
	return model.getValue();
    }

    public final boolean isWrapping()
    {
	return model.isWrapping();
    }
	
    public final int increment()
    {
	return model.increment();
    }
	
    public final int decrement()
    {
	return model.decrement();
    }
    
    public final void setStep( int step )
    {
	currentValue = step;
    }

    public final void setValue( int value )
    {
	model.setValue( value );
    }

    public final void setListener( CounterListener listener )
    {
	changeListener = listener;
    }
    
    public final void onValueChanged()
    {
	track.requestRepaint();
	updateThumbPosition();

	label.setLabel( ""+model.getValue() );

	// A wrapping counter keeps both buttons enabled. Otherwise select, which increments, is
	// disabled at the maximum, and up, which decrements, is disabled at the minimum; when min
	// equals max, both are disabled.
	boolean incEnabled = model.isWrapping() ||
			     ( getValue() != getMaxValue() );

	boolean decEnabled = model.isWrapping() ||
			     ( getValue() != getMinValue() );

	selectButton.setEnabled( incEnabled );
	upButton.setEnabled( decEnabled );

	if( changeListener != null )
	{
	    changeListener.onValueChanged();
	}
    }

    public final void setTheme( SystemFont font )
    {
        super.setTheme( font );

        label.setTheme( font );
    }

    /**
     * Maps the value onto a pixel span: a span of 100, a range of 0 to 10 and a value of 3 give
     * 100*3/10 = 30. When min equals max, the division is skipped and the whole span is returned.
     */
    private int valueToPixel( int curr )
    {
	int result = curr;

	if( getMinValue() != getMaxValue() )
	{
	    result = curr * ( getValue() - getMinValue() ) /
			( getMaxValue() - getMinValue() );
	}

	return result;
    }

    public final void paintItem( Component source, Graphics g )
    {
	Rect placement = source.getRect();

	GraphicsUtil.drawOutline( g, placement, 0xEA9713 );
	// The bar is inset 2 pixels on every side, so its width scales against the width minus 4.
	GraphicsUtil.fillAlphaRect( g,
				    placement.getLeft() + 2,
				    placement.getTop() + 2,
				    valueToPixel( placement.width  - 4 ),
				    placement.height - 4,
				    0xEA9713 );

	// The track and its thumb are painted after the bar, so they are drawn over it.
	source.paint( g );

	// The offsets center the label in the track, minus the label's own left and top, so that its
	// rectangle lands centered. The translate is undone after painting so later drawing keeps the
	// original origin.
	int x = ( source.getWidth() - label.getWidth() ) / 2 -
		label.getRect().getLeft();

	int y = ( source.getHeight() - label.getHeight() ) / 2 -
		label.getRect().getTop();

	g.translate( x, y );

	label.validate();
	label.paint( g );

	g.translate( -x, -y );
    }

    public final boolean onKeyPressed( int keycode )
    {
	// A handled key starts the hold timer at 0; an unhandled key falls through to the parent, and
	// false is returned only when neither handles it.
	boolean handlded = handleKeyPress( keycode );
	if( handlded )
	{
	    holdTicks = 0;
	}

	if( !handlded && !super.onKeyPressed( keycode ) )
	{
	    return false;
	}

	return true;
    }

    protected final void tick( int timeDelta )
    {
	super.tick( timeDelta );

	int curr = currentValue;

	// While a key is held, the timer grows by each delta and stops at holdThreshold; for example,
	// 3000 plus 800 is clamped to 3500.
	if( holdTicks >= 0 )
	{
	    holdTicks += timeDelta;
	    if( holdTicks > holdThreshold )
	    {
		holdTicks = holdThreshold;
	    }

	    curr = currentValue;
	    if( ( holdTicks - 500 ) > 0 )
	    {
	    }
	}

	// Copies the local step into the model on every tick, whether or not a key is held.
	model.setStep( curr );
    }

    public final boolean onKeyRepeated( int keycode )
    {
	if( !( handleKeyRepeated( keycode ) ) &&
		 !super.onKeyRepeated( keycode ) )
	{
	    return false;
	}

	return true;
    }
    
    public final boolean onKeyReleased( int keycode )
    {
	boolean handled = handleKeyRelease( keycode );
	if( handled )
	{
	    // Releasing a handled key stops the hold timer.
	    holdTicks = -1;
	}

	if( !handled && !super.onKeyReleased( keycode ) )
	{
	    return false;
	}

	return true;
    }
    
    public final boolean onClick( Component invoker, int code )
    {
	// Clicks reuse key codes 2 and 5 but, unlike onKeyPressed, have no parent fallback.
	boolean handled = handleKeyPress( code );
	if( handled )
	{
	    holdTicks = 0;
	}

	return handled;
    }

    public final boolean onPress( Component invoker, int code )
    {
	return handleKeyRepeated( code );
    }

    public final boolean onRelease( Component invoker, int code )
    {
	boolean handled = handleKeyRelease( code );
	if( handled )
	{
	    holdTicks = -1;
	}

	return handled;
    }

    private boolean handleKeyPress( int keycode )
    {
	boolean handled = true;

	switch( keycode )
	{
	    // left
	    case 2:
		upButton.activate();
		break;

	    // right
	    case 5:
		selectButton.activate();
		break;

	    default:
		handled = false;
	}
	
	return handled;
    }

    private boolean handleKeyRepeated( int keycode )
    {
	// A repeat is a full press and then release of the same button. The release runs only if the
	// press was handled, and both switch on the same codes, so they succeed or fail together.
	if( handleKeyPress( keycode ) && handleKeyRelease( keycode ) )
	{
	    return true;
	}

	return false;
    }

    private boolean handleKeyRelease( int keycode )
    {
	boolean handled = true;

	switch( keycode )
	{
	    // left
	    case 2:
		upButton.release();
		break;

	    // right
	    case 5:
		selectButton.release();
		break;

	    default:
		handled = false;
	}
	
	return handled;
    }

    public static void setContext( TiledImage context )
    {
	ValueSlider.context = context;
    }

    public final void onChildEvent( int eventID, Component source,
                                    Component caller )
    {
	// 1 is the click event
	if( eventID == 1 )
	{
	    // The up button decrements and the select button increments; any other caller's click is
	    // passed on to this widget's own handler with the same source and caller.
	    if( caller == upButton )
	    {
		decrement();
	    }

	    else if( caller == selectButton )
	    {
		increment();
	    }

	    else if( getEventHandler() != null )
	    {
		getEventHandler().onChildEvent( 1,
						source, caller );
	    }
	}
    }
    
    public final void onItemSelected( Component source, int x, int y,
				      boolean status )
    {
	dragging = status;
    }

    public final void onItemDragged( Component source, int x, int y,
				      int offsetX )
    {
	if( dragging )
	{
            int delta = offsetX;
            // The number of pixels the thumb can travel across the track.
            int attributeResolution = track.getWidth() - thumb.getWidth();
            // Scales pixel movement to value units and rounds the magnitude up. Example: range 10,
            // 50 free pixels, offset 5 gives (5*10+49)/50 = 1.
            int scaledDelta = delta * ( getMaxValue() - getMinValue() );
            // Negative offsets also round away from zero: an offset of -5 gives (-50-49)/50 = -1,
            // because Java division truncates toward zero, so any nonzero drag changes the value
            // by at least 1.
            int adjustedDelta = ( scaledDelta >= 0
                                  ? scaledDelta + ( attributeResolution - 1 )
                                  : scaledDelta - ( attributeResolution - 1 ) ) /
                                                    attributeResolution;

            setValue( getValue() + adjustedDelta );
	}
    }

    /**
     * A plain press ends any drag in progress, as does a focus change below.
     */
    public final void onItemPressed( Component source, int x, int y )
    {
	dragging = false;
    }

    public final void onItemFocused( Component source )
    {
	dragging = false;
    }
    
    public final int getMinHeight()
    {
	// Height follows the wrapped child, which is the root panel set in the constructor.
	return child.getMinHeight();
    }

    private int maxHeight = Integer.MAX_VALUE;
    public final void setHeight( int value )
    {
	// The requested height is capped by maxHeight and then given to both buttons and the controls
	// row before this widget, so all of them share one height.
	value = Math.min( value, maxHeight );

	selectButton.setHeight( value );
	upButton.setHeight( value );
	controlsRow.setHeight( value );

	super.setHeight( value );
    }
}
