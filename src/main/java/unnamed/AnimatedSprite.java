/*
 * Sprite that runs its AutoHideHelper on every tick after the base tick, and passes the play state
 * to it as blinking. Frames can be set bounded by the tile count.
 */
package unnamed;

public final class AnimatedSprite extends SpriteWidget
{
	public AutoHideHelper animator = new AutoHideHelper(this);
	
	public AnimatedSprite(TiledImage tiles)
	{
		super(tiles);
		setTiles(tiles);
	}
	
	public final void setFrameClamped(int frame)
	{
		setFrame(GraphicsUtil.clampToZero(frame, tiles.columns * tiles.rows - 1));
	}

	protected final void tick(int tickTime)
	{
		super.tick(tickTime);
		animator.tick(tickTime);
	}
	
	public final void setPlaying(boolean playing)
	{
		animator.setBlinking(playing);
	}
}
