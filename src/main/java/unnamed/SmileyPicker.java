/*
 * Shows every smiley in a near-square grid with a caption naming the highlighted one. The chosen
 * smiley's text is stored in selectedSmile for the window that opened the picker. Each cell
 * carries its smiley index as id, which onChildEvent maps back to the smiley key or text by adding
 * the same character offset used for the labels.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Class used to display a SmileyPicker
 */
public final class SmileyPicker extends ListWindow {

  private LabelItem caption;
  private TableGrid smileGrid;
  public String selectedSmile = null;
  
  public SmileyPicker() {
    
    ScreenFactory.getRoomSlot(-11);
    
    // Init args
    int smileCount = SmileyTable.getSmileyCount();
    // Columns are the integer square root, raised by one when its square falls short, and rows
    // round up. For 10 smileys with isqrt giving 3, that is 4 columns and (10+3)/4 = 3 rows.
    int columns    = Utils.isqrt(smileCount);
    if (columns*columns < smileCount) {
      columns++;
    }
    int rows       = (smileCount + (columns-1)) / columns;
    
    // Build root layout: smileys on top, caption below
    TableGrid root = new TableGrid(
      new int[]{-200},
      new int[]{-200,-201});
    
    // Base smiley LabelItem style
    SystemFont smileStyle = ResourceLoader.getFont(3);
    
    // Smileys
    smileGrid = new TableGrid(
       TableGrid.createEmptyIndexArray(columns),
       TableGrid.createEmptyIndexArray(rows)
     );
    smileGrid.setBounds(5, 5, 5, 5);
    smileGrid.wrapAround = true;
    smileGrid.setFocusable(true);
    smileGrid.setAlign(Graphics.HCENTER | Graphics.VCENTER);
    smileGrid.invalidateLayout();
    smileGrid.highlightColor = 0x2B5577;
    smileGrid.setEventHandler((ChildEventListener) this);
    
    LabelItem item;
    for (int i=0; i < smileCount; i++) {
      item = new LabelItem(""+((char)(0xF020+i)));
      item.setAlign(Graphics.HCENTER | Graphics.VCENTER);
      item.setTheme(smileStyle);
      
      // Calc cell x,y coords & place it
      int x = i % smileGrid.model.colCount;
      int y = i / smileGrid.model.colCount;
      smileGrid.getCell(x,y).setId(i);
      
      smileGrid.setItem(item, x, y);
    }
    
    caption = new LabelItem((byte)0);
    caption.setAlign(Graphics.HCENTER);
    
    root.setItem(smileGrid, 0,0);
    root.setItem(caption, 0,1);
    animated = false;
    createLabeledWindow(root, "_picksmilecaption", 150, -11, true);
    relayoutVertical();
  }
  
  /**
   * Lays out twice: first with automatic sizes, then with every cell set to the smaller of the
   * first column's width and the first row's height, so 18 by 14 gives 14 by 14 squares.
   */
  public final void validate() {
    // First pass. Estimate minimal cell width/height
    for (int i=0; i < smileGrid.model.colCount; i++) {
      smileGrid.setColumnWidth(-200, i);
    }
    for (int i=0; i < smileGrid.model.rowCount; i++) {
      smileGrid.setRowHeight(-200, i);
    }
    
    super.validate();
    // Second pass. Size cells into square
    int w = smileGrid.getColumnWidth(0);
    int h = smileGrid.model.rowHeights[0];
    int d = Math.min(w, h);
    
    for (int i=0; i < smileGrid.model.colCount; i++) {
      smileGrid.setColumnWidth(d, i);
    }
    for (int i=0; i < smileGrid.model.rowCount; i++) {
      smileGrid.setRowHeight(d, i);
    }
    
    super.validate();
  }
  
  protected final void onSelect(int i) {
  }
  
  public final void onChildEvent(int i, Component src, Component child) {
    if (i == 11) {
      int id = smileGrid.getSelectedCell().getId();
      String s = null;
      // A negative cell id yields a null caption.
      if (id >= 0) {
        s = SmileyTable.getSmileyKey((char)(id+0xF020));
      }
      caption.setLabel(s);
    } else if ((i == 7)||(i == 10)) {
      // Events 7 and 10 both pick the highlighted smiley; hasFlag(1) reports a pick, hasFlag(0) a
      // cancel.
      int id = smileGrid.getSelectedCell().getId();
      
      // A cell without a valid id leaves selectedSmile null but still reports a pick.
      if (id >= 0) {
        selectedSmile = SmileyTable.getSmileyText((char)(id + 0xF020));
      } else {
        selectedSmile = null;
      }
      System.out.println("smileVariant=" + selectedSmile);
      hasFlag(1);
    } else if (i == 8) {
      hasFlag(0);
    }
  }
  
  public final void setScreen(TiledImage screen) {
  }
    
  protected final boolean isTransparent() {
    return true;
  }
  
  public final void paintContent(Graphics canvas) {
    // The background widget is painted over the window area before the content.
    UrlLauncher.paintWidget(canvas, getRect());
    
    super.paintContent(canvas);
  }
}
