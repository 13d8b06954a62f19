/*
 * Lays out a MenuModel as a window of rows grouped by section, with a thin bar between non-empty
 * sections. setModel collects every item into items2, and findItem maps a key code back to an item
 * through its row id. A key whose code equals an item's id selects that item, and selection passes
 * the item's name and the stored context to the model.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class MenuScreen2 extends ListWindow {
   private MenuModel model;
   private Object context;
   private Vector items2;

   public MenuScreen2(MenuModel model, Object context) {
	  if (model == null) {
		 throw new IllegalArgumentException("The model cant be null");
	  } else {
		 // context is stored before setModel because getItems receives it.
		 this.context = context;
		 this.setModel(-55, model);
		 this.animated = false;
	  }
   }

   /**
    * Leaves model and items2 unset, so setModel must run before selection or key handling.
    */
   public MenuScreen2() {
	  this.context = null;
	  this.setId(4094);
	  this.animated = false;
   }

   public final void setTransparent(boolean transparent) {
   }

   public final void setModel(int labelResourceId, MenuModel model) {
	  this.model = model;
	  this.keyNavEnabled = false;
	  ScreenFactory.getRoomSlot(-14);
	  this.setBounds(5, 5, 5, 5);
	  this.items2 = new Vector();
	  // One counter for all sections, so numbering runs on from one section into the next.
	  int nextNumberKey = 0;
	  Panel column = new DividedColumn();

	  for(int g = 0; g < this.model.getCount(); ++g) {
		 Panel row = new DividedColumn();
		 Vector model1 = this.model.getItems(g, this.context);
		 // An empty section adds neither a row nor a separator bar.
		 if (!model1.isEmpty()) {
			// Separator line between non-empty sections
			if (g > 0) {
			   ToolbarMenu bar = new ToolbarMenu();
			   bar.setFill(true);
			   bar.setZOrder(14899995);
			   bar.setTransparent(false);
			   bar.setHeight(2);
			   bar.enableFixedLayout();
			   column.addItem(bar);
			}

			for(int i = 0; i < model1.size(); ++i) {
			   MenuItem item = (MenuItem)model1.elementAt(i);
			   // Items without an id get the next number key starting at '1'
			   if (item.row.getId() == -1) {
				  // 49 is '1', so the first unnumbered item gets "1.", the second "2."; a tenth
				  // would get id 58, outside the digit range, and show no hint.
				  item.setItemId(nextNumberKey++ + 49);
			   }

			   this.items2.addElement(item);
			   row.addItem(item.row);
			}

			column.addItem(row);
		 }
	  }

	  this.createLabeledWindow(column, this.title, labelResourceId, -14, true);
	  this.relayoutAll();
   }

   protected final void onSelect(int id) {
	  MenuItem item = this.findItem(id);
	  FrameManager.canDiscard(this.findItem(id).row);
	  // The model gets the name, not the id, so it cannot tell apart two items with the same name.
	  this.model.notifyItem(item.name, this.context);
	  if (item.closeOnSelect) {
		 this.hasFlag(0);
	  }

   }

   private MenuItem findItem(int id) {
	  // Linear scan; when two rows share an id, the earlier one wins.
	  for(int i = 0; i < this.items2.size(); ++i) {
		 MenuItem item = (MenuItem)this.items2.elementAt(i);
		 if (item.row.getId() == id) {
		 return item;
		}
	  }

	  return null;
   }

   public final boolean onKeyPressed(int keyCode) {
	  // Claims the press only if some item's id equals the key code; the matching release then
	  // selects that item.
	  return this.findItem(keyCode) != null;
   }

   public final boolean onKeyReleased(int keyCode) {
	  MenuItem item = this.findItem(keyCode);
	  if (item != null) {
		 this.selectItem(item.row.getId());
	  }

	  return item != null;
   }

   public final void onChildEvent(int type, Component initiator, Component source) {
	  switch (type) {
		 case 8:
			this.hasFlag(0);
			break;
		 default:
	  }
   }

   public final void setScreen(TiledImage screen) {
   }

   public final void paintContent(Graphics g) {
	  UrlLauncher.paintWidget(g, this.getRect());
	  super.paintContent(g);
   }

   public static Vector buildItems(Vector names) {
	  Vector res = new Vector();
	  SystemFont font = SystemFont.getMediumFont();

	  for(int i = 0; i < names.size(); ++i) {
		 String name = (String)names.elementAt(i);
		 MenuItem item = new MenuItem(name, font, (byte)0);
		 res.addElement(item);
	  }

	  return res;
   }

   public static LabelItem createLabel(String label, SystemFont font, int color) {
	  LabelItem res;
	  (res = new LabelItem(label)).setTheme(font);
	  res.foreground = color;
	  res.setAlign(6);
	  return res;
   }

   public final int getItemCount2() {
	  // Zero until setModel has built the list.
	  return this.items2 == null ? 0 : this.items2.size();
   }
}
