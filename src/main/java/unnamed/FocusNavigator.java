/*
 * Slides an owner component on or off the screen and moves keyboard focus among its focusable
 * items. scrollTo records the owner's rest position and picks an off-screen point by mode. It then
 * starts an x and a y interpolator between the two points. advance steps both interpolators on
 * each call and positions the owner. When a slide-out ends, advance restores the rest position and
 * hides the owner. moveTo triggers a slide-in only on its first call, guarded by started.
 * moveFocus fills the shared itemList through FrameManager traversal, picks a neighbour of the
 * current item, and clears the list again.
 */
package unnamed;

final class FocusNavigator
{
    public int id;
    int flags;
    public Component owner;
    Component focusedItem;
    /**
     * True while the two interpolators still drive the owner's position; advance clears it once
     * both have finished.
     */
    boolean animating;
    /**
     * Set when the current tween slides the owner off screen, so advance hides the owner when the
     * tween ends.
     */
    private boolean reversed;
    Interpolator xTween;
    private Interpolator yTween;
    /**
     * savedX and savedY hold the owner's rest offset, which every tween starts from or returns to.
     */
    private int savedX;
    private int savedY;
    /**
     * Makes moveTo run its slide-in only once per instance.
     */
    boolean started;
    /**
     * Scratch list used by moveFocus; it is emptied after each use.
     */
    ObjectList itemList;

    public FocusNavigator(Component owner, int id, int flags)
    {
        focusedItem = null;
        animating = false;
        reversed = false;
        xTween = new Interpolator();
        yTween = new Interpolator();
        started = false;
        itemList = new ObjectList((byte) 0);

        this.owner = owner;
        this.id = id;
        this.flags = flags;
    }

    private void startTween(int startX, int startY, int endX, int endY, boolean animated)
    {
        // A new tween that starts mid-slide begins at the owner's current interpolated point
        // instead of the requested start, so the motion does not jump.
        if (animating)
        {
            startX = xTween.getValue();
            startY = yTween.getValue();
        }

        // isWindowAnimated returns 700 or 0, and 0 is also used whenever animated is false.
        int length = animated ? UiSettings.isWindowAnimated() : 0;
        xTween.init(2, startX, endX, length);
        yTween.init(2, startY, endY, length);
        animating = true;
    }

    public final void moveTo(int mode, boolean startImmediately)
    {
        if (!started)
        {
            owner.markPositionDirty();
            scrollTo(mode, true, startImmediately);
        }

        started = true;
    }

    final void scrollTo(int mode, boolean reverse, boolean startImmediately)
    {
        // The rest position is captured only while idle. During a tween the owner's offset is an
        // intermediate value, so the owner is put back at the stored rest position instead.
        if (!animating)
        {
            this.savedX = this.owner.getRect().offsetX;
            this.savedY = this.owner.getRect().offsetY;
        }
        else
            this.owner.setPosition(this.savedX, savedY);

        Rect bounds = owner.getRect();

        int startX, startY;
        // Any mode other than 8, 32 or 16 uses the left edge. For example, mode 8 for an owner
        // resting at (10, 50) uses (240, 50), and mode 16 for a 60-pixel-high owner uses (10,
        // -60).
        switch (mode)
        {
            // Off-screen position: far left.
            default:
                startX = -bounds.width;
                startY = savedY;
                break;
            // Off-screen position: far right.
            case 8:
                startX = 240;
                startY = savedY;
                break;
            // Off-screen position: below the screen.
            case 32:
                startX = savedX;
                startY = 320;
                break;
            // Off-screen position: above the screen.
            case 16:
                startX = savedX;
                startY = -bounds.height;
                break;
        }

        owner.tick(0);

        // With reverse true the owner moves from off screen to its rest position (slide-in). With
        // reverse false it moves from rest to off screen (slide-out).
        if (reverse)
            startTween(startX, startY, savedX, savedY, startImmediately);
        else
            startTween(savedX, savedY, startX, startY, startImmediately);

        // A slide-out leaves reversed true, which advance uses to hide the owner at the end.
        reversed = !reverse;
        // Applies the tween's first position at once, before any time has passed.
        advance(0);
    }

    public final void advance(int ms)
    {
        if (focusedItem == null && !owner.isValid())
            FrameManager.requestFocus(owner);

        if (animating)
        {
            xTween.advance(ms);
            yTween.advance(ms);
            owner.setPosition(xTween.getValue(), yTween.getValue());
            // Animation continues until both the x and y interpolators report finished.
            animating = !xTween.isFinished() || !yTween.isFinished();
            if (!animating)
            {
                // After the last step the owner is snapped to its rest offset, so a hidden owner
                // is already in place for the next slide-in.
                owner.setPosition(savedX, savedY);
                if (reversed)
                {
                    reversed = false;
                    owner.setVisible(false);
                }
            }
        }
        else
            owner.tick(ms);
    }

    final void moveFocus(boolean next, Component relativeTo, boolean canLoop)
    {
        int direction = next ? 1 : -1;
        itemList.removeAllElements();

        if (relativeTo != null)
        {
            // relativeTo seeds the traversal and is removed afterwards. If the traversal then
            // yields only relativeTo itself, focus moves into relativeTo's own items instead: the
            // first one when moving next, the last one otherwise. The list is then cleared, so the
            // index step below is skipped.
            itemList.addElement(relativeTo);
            FrameManager.traverseComponent(owner, 5, itemList, true);
            itemList.removeElementAt(0);
            if (itemList.size() == 1
                    && itemList.firstElement() == relativeTo)
            {
                itemList.removeAllElements();
                FrameManager.traverseComponent(relativeTo, 4, itemList, true);
                if (!itemList.isEmpty())
                {
                    Component item;
                    if (next)
                        item = (Component) itemList.firstElement();
                    else
                        item = (Component) itemList.lastElement();
                    setFocused(item);
                }
                itemList.removeAllElements();
            }
        }
        else
        {
            if (itemList.isEmpty())
                FrameManager.traverseComponent(owner, 4, itemList, true);
        }
        if (!itemList.isEmpty())
        {
            // Index of relativeTo, or of the focused item when relativeTo is null; -1 if that item
            // is not in the list.
            int currentIndex = itemList.indexOf(relativeTo != null ? relativeTo : focusedItem);
            int size = itemList.size();
            // Moving back from an unknown position starts at index 0. With looping this wraps to
            // the last item; without looping it stays at 0. Moving forward from -1 lands on index
            // 0.
            if (!next && currentIndex == -1)
                currentIndex = 0;
            int nextIndex;
            // With 4 items at index 3, moving next with looping gives (3 + 1 + 4) % 4 = 0. Without
            // looping, clampToZero(4, 3) keeps the index at 3.
            if (canLoop)
                nextIndex = (currentIndex + direction + size) % size;
            else
                nextIndex = GraphicsUtil.clampToZero(currentIndex + direction, size - 1);

            Component item = (Component) itemList.elementAt(nextIndex);
            setFocused(item);
            itemList.removeAllElements();
        }
    }

    final void setFocused(Component item)
    {
        // An item that is already focused or not focusable is ignored, and the previous item keeps
        // focus.
        if (item != focusedItem && item.isFocusable())
        {
            if (focusedItem != null)
                focusedItem.setFocused(false);
            focusedItem = item;
            focusedItem.setFocused(true);
        }
    }
}
