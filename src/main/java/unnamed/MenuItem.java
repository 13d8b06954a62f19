/*
 * Builds one menu row from an optional image, a key-hint label and a name label, keeping the row
 * id and the hint in step. setItemId turns codes 48 to 57 into "0." to "9.", 35 into "#." and 42
 * into "*.", and leaves any other id with no hint.
 */
package unnamed;

public final class MenuItem {
   public boolean closeOnSelect;
   String name;
   Component row;
   private LabelItem keyLabel;

   public MenuItem(String name, SystemFont font, byte n) {
	  // The byte argument is unused; id -1 leaves the item for the menu screen to number.
	  this((Component)null, name, font, -1);
   }

   public MenuItem(String name, SystemFont font) {
	  this((Component)null, name, font, 35);
   }

   public MenuItem(Component img, String name, SystemFont font) {
	  this(img, name, font, -1);
   }

   private MenuItem(Component img, String name, SystemFont font, int code) {
	  this.closeOnSelect = true;
	  this.name = name;
	  LabelItem nameLabel = MenuScreen2.createLabel(name, font, 16777215);
	  nameLabel.setFillWidth(true);
	  this.keyLabel = MenuScreen2.createLabel("", font, 16776960);
	  ToolbarMenu row = new ToolbarMenu(2);
	  if (img != null) {
		 img.setFillWidth(false);
		 row.addItem(img);
	  }

	  row.addItem(this.keyLabel);
	  row.addItem(nameLabel);
	  row.setFocusable(true);
	  // Rows shorter than the configured row height are stretched to it.
	  if (row.getHeight() < AppConfig.getRowHeight()) {
		 row.setHeight(AppConfig.getRowHeight());
	  }

	  row.validate();
	  this.row = row;
	  this.setItemId(code);
   }

   final void setItemId(int id) {
	  this.row.setId(id);
	  int keyCode = id;
	  String result;
	  if (id >= 48 && keyCode <= 57) {
		 // keyCode - 48 + 48 is the code itself, so 52 gives "4" and then "4.".
		 result = "" + (char)(keyCode - 48 + 48);
	  } else {
		 result = keyCode == 35 ? "#" : (keyCode == 42 ? "*" : "");
	  }

	  if (result.length() > 0) {
		 result = result + ".";
	  }

	  this.keyLabel.setLabel(result);
   }
}
