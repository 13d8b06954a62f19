/*
 * Lays out its children in one row through a TableLayout2. Each child is wrapped in a fixed-layout
 * Panel and gets a column. The column size is -200 when the child fills width and -201 otherwise.
 * Inserting and removing children also adds or removes the matching column, so column indexes
 * follow child indexes. validate re-reads each child's fill flag before running the layout.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ToolbarMenu extends Panel
{
    private TableLayout2 state2;

    public ToolbarMenu(int spacing)
    {
        // Starts with no columns and a single row; one column is added per inserted child.
        state2 = new TableLayout2(new int[0], new int[]{-201}, this);

        state2.stretchWidth = true;
        state2.stretchHeight = true;
        state2.cellSpacing = spacing;
        // Starts invalid, so the first validate call performs a layout.
        setValid(false);
        setFill(true);
        wrapChildren = true;
    }

    public ToolbarMenu()
    {
        this(0);
    }

    private static Panel wrapItem(Component item)
    {
        Panel panel = new Panel();
        panel.addItem(item);
        panel.enableFixedLayout();
        return panel;
    }

    public final void insertChild(Component item, int index)
    {
        super.insertChild(wrapItem(item), index);
        state2.insertColumn(index, item.isFillWidth() ? -200 : -201);
    }

    protected final void doReplaceChild(Component item, int index)
    {
        // Replaces the child only when the wrapper at index does not already hold this item.
        if (((Panel) getItem(index)).getItem(0) != item)
            super.doReplaceChild(wrapItem(item), index);
    }

    public final boolean removeChild(Component item)
    {
        int index;
        if ((index = indexOfChild(item)) != -1)
            state2.removeColumn(index);
        return super.removeChild(item);
    }

    public final void validate()
    {
        if (!isValid())
        {
            // The fill flags are re-applied on every layout, because a child's fill flag may
            // change after insertion.
            for (int i = 0; i < children.size(); i++)
                if (((Panel) getItem(i)).getItem(0).isFillWidth())
                    state2.setColSize(-200, i);
                else
                    state2.setColSize(-201, i);
            state2.layout();
            alignChildren();
        }
        // The menu is marked valid whether or not a layout was needed.
        setValid(true);
    }

    public final void paintContent(Graphics graphics)
    {
        if (isVisible())
        {
            paintBackground(graphics);
            paintChildren(graphics, getScreenX(), getScreenY());
        }
    }

    public final int getMinWidth()
    {
        return state2.getPreferredWidth();
    }

    public final int getMinHeight()
    {
        return state2.getPreferredHeight();
    }

    public final boolean onKeyPressed(int keyCode)
    {
        if (super.onKeyPressed(keyCode))
            return true;
        return false;
    }
}
