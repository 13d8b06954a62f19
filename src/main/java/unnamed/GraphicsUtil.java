/*
 * Provides static drawing helpers over a MIDP Graphics. pushClip and popClip save and restore clip
 * rectangles on a stack, using Rects from a pool. fillAlphaRect fills rectangles either opaquely
 * or with per-pixel alpha through drawRGB. drawGradientRect paints two stacked vertical gradients,
 * stepped by three per-channel interpolators. tileRect repeats a TiledImage over the visible part
 * of a rectangle, and the frame methods build framed rectangles from three-part slices on top of
 * it. isNokiaS60 parses the platform property string once and caches the result. These methods
 * reuse static interpolators, buffers and Rects between calls instead of allocating new ones.
 */
package unnamed;

import java.util.Stack;

import javax.microedition.lcdui.Graphics;

public final class GraphicsUtil
{
	/**
	 * Saved clip Rects. Each pushClip needs a matching popClip, which throws if the stack is
	 * empty.
	 */
	private static Stack clipStack;
	/**
	 * Supplies Rects for clip saving and gradient clipping. Each acquired Rect is released once
	 * its drawing is done.
	 */
	private static ObjectPool clipPool;
	/**
	 * One interpolator per color channel, reused by every fillGradientRows call; looping is
	 * disabled in the static block.
	 */
	private static final Interpolator redTween;
	private static final Interpolator greenTween;
	private static final Interpolator blueTween;
	/**
	 * One row of identical ARGB pixels for drawRGB. It grows when a wider fill is needed and is
	 * never shrunk.
	 */
	private static int[] lineBuffer;
	/**
	 * When false, fillAlphaRect ignores the alpha byte and always fills opaquely.
	 */
	private static boolean alphaEnabled;
	/**
	 * savedClip and tileClip are shared by tileRect; tileClip ends up holding the visible part of
	 * the tiled area.
	 */
	private static final Rect savedClip;
	private static final Rect tileClip;
	private static Rect scratchRect;
	private static String platformString;
	/**
	 * Null until the first isNokiaS60 call, then Boolean.TRUE or Boolean.FALSE for the rest of the
	 * run.
	 */
	private static Boolean nokiaS60Cache;

	static
	{
		clipStack = new Stack();
		clipPool = new ObjectPool(Rect.class, (byte) 0);
		(redTween = new Interpolator()).disableLooping();
		(greenTween = new Interpolator()).disableLooping();
		(blueTween = new Interpolator()).disableLooping();
		lineBuffer = new int[0];
		alphaEnabled = false;
		savedClip = new Rect();
		tileClip = new Rect();
		scratchRect = new Rect();
		platformString = System.getProperty("microedition.platform");
		nokiaS60Cache = null;
	}

	public static void pushClip(final Graphics graphics)
	{
		// The pooled Rect goes back to the pool in the matching popClip.
		final Rect rect = (Rect) clipPool.acquire();
		saveClip(graphics, rect);
		clipStack.push(rect);
	}

	public static void popClip(final Graphics graphics)
	{
		if (clipStack.empty())
		{
			throw new RuntimeException("There is no pushed clip rects available");
		}
		final Rect rect = (Rect) clipStack.pop();
		setClipTo(graphics, rect);
		clipPool.release(rect);
	}

	/**
	 * max is checked first, so when min > max the result is min. For example, clamp(5, 10, 3)
	 * returns 10.
	 */
	public static int clamp(int value, final int min, final int max)
	{
		if (value > max)
		{
			value = max;
		}
		if (value < min)
		{
			value = min;
		}
		return value;
	}

	public static int clampToZero(final int value, final int max)
	{
		return clamp(value, 0, max);
	}

	public static int percentOf(final int value, final int max)
	{
		// The value is clamped to 0..max, then scaled; value 150 with max 200 gives 75. A max of 0
		// throws ArithmeticException.
		return clamp(value, 0, max) * 100 / max;
	}

	public static void drawRectOutline(final Graphics graphics, final int x, final int y, final int width, final int height, final int color)
	{
		final int color2 = graphics.getColor();
		graphics.setColor(color);
		// MIDP drawRect covers width + 1 by height + 1 pixels, so subtracting one keeps the
		// outline inside width by height. The caller's color is restored afterwards.
		graphics.drawRect(x, y, width - 1, height - 1);
		graphics.setColor(color2);
	}

	public static void drawOutline(final Graphics graphics, final Rect rect, final int color)
	{
		drawRectOutline(graphics, rect.getLeft(), rect.getTop(), rect.width, rect.height, color);
	}

	public static void drawBorder(final Graphics graphics, final Rect rect, final int fillColor, final int borderColor)
	{
		drawFramedRect(graphics, rect.getLeft(), rect.getTop(), rect.width, rect.height, fillColor, borderColor);
	}

	public static void drawFramedRect(final Graphics graphics, final int x, final int y, final int width, final int height, final int color, final int borderColor)
	{
		// The fill is drawn first, so the border is painted over its edge pixels.
		fillAlphaRect(graphics, x, y, width, height, color);
		drawRectOutline(graphics, x, y, width, height, borderColor);
	}

	public static void setAlphaEnabled(final boolean alphaEnabled)
	{
		GraphicsUtil.alphaEnabled = alphaEnabled;
	}

	public static void drawHighlight(final Graphics graphics, final Rect rect)
	{
		drawGradientRect(graphics, rect.getLeft(), rect.getTop(), rect.width, rect.height, 2583189, 2916276, 2916276, 871291, 2);
	}

	public static void drawShadow(final Graphics graphics, final Rect rect)
	{
		drawGradientRect(graphics, rect.getLeft(), rect.getTop(), rect.width, rect.height, 16163885, 14046232, 13648400, 8855573, 0);
	}

	// Fills the visible part of the rect with one gradient per half of its height.
	private static void drawGradientRect(final Graphics graphics, final int x, final int y, final int width, final int height, final int topStartColor, final int topEndColor, final int bottomStartColor, final int bottomEndColor, final int mode)
	{
		final int clipX = graphics.getClipX();
		final int clipY = graphics.getClipY();
		final int clipWidth = graphics.getClipWidth();
		final int clipHeight = graphics.getClipHeight();
		// relX and relY place the rect's origin relative to the clip, and the block below trims
		// the rect to the clip. For example, a clip at x 10 with width 100 and a rect at x 0 with
		// width 50 give fixedX 10 and fixedWidth 40. A rect lying fully outside the clip gives no
		// Rect and draws nothing.
		final int relX = x - clipX;
		final int relY = y - clipY;
		Rect cliped = null;
		if (relX < clipWidth && relY < clipHeight)
		{
			int fixedX = x;
			int fixedY = y;
			int fixedWidth = width;
			int fixedHeight = height;
			int adjX = relX;
			int adjY = relY;

			if (relX < 0)
			{
				fixedWidth = width + relX;
				fixedX = clipX;
				adjX = 0;
			}
			if (relY < 0)
			{
				fixedHeight = height + relY;
				fixedY = clipY;
				adjY = 0;
			}
			if (fixedWidth > 0 && fixedHeight > 0)
			{
				if (fixedWidth + adjX > clipWidth)
				{
					fixedWidth = clipWidth - adjX;
				}
				if (fixedHeight + adjY > clipHeight)
				{
					fixedHeight = clipHeight - adjY;
				}
				final Rect rect = (Rect) clipPool.acquire();
				rect.setBounds(fixedX, fixedY, fixedWidth, fixedHeight);
				cliped = rect;
			}
		}
		if (cliped != null)
		{
			try
			{
				final int color = graphics.getColor();
				final int bottom = cliped.getBottom();
				// The top band ends just before midY, and the bottom band runs from midY to the
				// last visible row. For example, height 10 at y 0 with no clipping gives
				// halfHeight 5 and midY 4, so rows 0–3 use the top colors and rows 4–9 use the
				// bottom colors.
				final int halfHeight = height * 50 / 100;
				final int midY = y + halfHeight - 1;
				final int lastY = min(y + height - 1, bottom);
				int rowY = cliped.getTop();
				if (rowY < midY)
				{
					final int limit = min(midY, bottom + 1) - rowY;
					// When the clip starts below y, the offset y - rowY is negative. The
					// interpolators are then advanced by that many rows, so the visible rows keep
					// the colors of the unclipped gradient.
					fillGradientRows(graphics, x, rowY, width, limit, y - rowY, halfHeight - 1, topStartColor, topEndColor, mode);
					rowY += limit;
				}
				final int restHeight = height - halfHeight;
				if (rowY >= midY && rowY <= lastY)
				{
					// When drawing continues from the top band, midY - rowY is 0 and the bottom
					// gradient starts at its first color.
					fillGradientRows(graphics, x, rowY, width, lastY - rowY + 1, midY - rowY, restHeight, bottomStartColor, bottomEndColor, mode);
				}
				graphics.setColor(color);
			}
			finally
			{
				// The pooled Rect is released even if drawing throws.
				clipPool.release(cliped);
			}
		}
	}

	private static void fillGradientRows(final Graphics graphics, final int x, int y, final int width, final int rows, final int offset, final int duration, final int startColor, final int endColor, final int mode)
	{
		// A row count of zero or less draws nothing.
		final int lastY = y + rows - 1;
		if (y > lastY)
		{
			return;
		}
		// Each channel is interpolated separately over duration steps, with blue taken as the low
		// byte.
		redTween.init(mode, redOf(startColor), redOf(endColor), duration);
		greenTween.init(mode, greenOf(startColor), greenOf(endColor), duration);
		blueTween.init(mode, startColor & 0xFF, endColor & 0xFF, duration);
		if (offset != 0)
		{
			redTween.setTime(-offset);
			greenTween.setTime(-offset);
			blueTween.setTime(-offset);
		}
		// Time starts after any offset and advances one step per row, so each 1-pixel row gets the
		// next color.
		int elapsed = blueTween.elapsed;
		while (y <= lastY)
		{
			graphics.setColor(redTween.getValue() << 16 | greenTween.getValue() << 8 | blueTween.getValue());
			graphics.fillRect(x, y, width, 1);
			++elapsed;
			redTween.setTime(elapsed);
			greenTween.setTime(elapsed);
			blueTween.setTime(elapsed);
			++y;
		}
	}

	private static int redOf(final int color)
	{
		return color >> 16 & 0xFF;
	}

	private static int greenOf(final int color)
	{
		return color >> 8 & 0xFF;
	}

	public static void fillAlphaRect(final Graphics graphics, int x, int y, final int width, final int height, final int color)
	{
		// Opaque path, taken when alpha is disabled or the alpha byte is 255. It uses fillRect
		// plus a drawRect edge, then restores the previous color.
		if (!alphaEnabled || color >>> 24 == 255)
		{
			final int oldColor = graphics.getColor();
			graphics.setColor(color);
			graphics.fillRect(x, y, width, height);
			if (width > 0 && height > 0)
			{
				graphics.drawRect(x, y, width - 1, height - 1);
			}
			graphics.setColor(oldColor);
			return;
		}
		// A fully transparent color (alpha 0) draws nothing.
		if (color >>> 24 == 0)
		{
			return;
		}
		// The drawRGB path works untranslated. The translation is removed, while x, y and the clip
		// are shifted to absolute values. The translation is reapplied at the end.
		final int translateX = graphics.getTranslateX();
		final int translateY = graphics.getTranslateY();
		final int clipLeft = graphics.getClipX() + translateX;
		final int clipTop = graphics.getClipY() + translateY;
		final int clipWidth = graphics.getClipWidth();
		final int clipHeight = graphics.getClipHeight();
		final boolean translated = translateX != 0 || translateY != 0;
		if (translated)
		{
			x += translateX;
			y += translateY;
			graphics.translate(-translateX, -translateY);
			graphics.setClip(clipLeft, clipTop, clipWidth, clipHeight);
		}
		// Same clip trimming as in drawGradientRect, in absolute coordinates.
		final int relX = x - clipLeft;
		final int relY = y - clipTop;
		if (relX < clipWidth && relY < clipHeight)
		{
			int fixedX = x;
			int fixedY = y;
			int fixedWidth = width;
			int fixedHeight = height;
			int adjX = relX;
			int adjY = relY;
			if (relX < 0)
			{
				fixedWidth = width + relX;
				fixedX = clipLeft;
				adjX = 0;
			}
			if (relY < 0)
			{
				fixedHeight = height + relY;
				fixedY = clipTop;
				adjY = 0;
			}
			if (fixedWidth > 0 && fixedHeight > 0)
			{
				if (fixedWidth + adjX > clipWidth)
				{
					fixedWidth = clipWidth - adjX;
				}
				if (fixedHeight + adjY > clipHeight)
				{
					fixedHeight = clipHeight - adjY;
				}
				if (lineBuffer.length < fixedWidth)
				{
					lineBuffer = new int[fixedWidth];
				}
				int i = 0;
				while (i < fixedWidth)
				{
					lineBuffer[i++] = color;
				}
				final int lastY = fixedY + fixedHeight - 1;
				int rowY = fixedY;
				while (rowY <= lastY)
				{
					// Draws one drawRGB per row with processAlpha true, so the alpha byte blends
					// with what is below. The scan length is the buffer length, which is at least
					// fixedWidth.
					graphics.drawRGB(lineBuffer, 0, lineBuffer.length, fixedX, rowY, fixedWidth, 1, true);
					++rowY;
				}
			}
		}
		if (translated)
		{
			graphics.translate(translateX, translateY);
		}
	}

	public static void fillAlphaRectClip(final Graphics graphics, final Rect rect, final int color)
	{
		fillAlphaRect(graphics, rect.getLeft(), rect.getTop(), rect.width, rect.height, color);
	}

	public static void fillAlphaRectCopy(final Graphics graphics, final Rect rect, final int color)
	{
		fillAlphaRectClip(graphics, rect, color);
	}

	public static void setClipTo(final Graphics graphics, final Rect rect)
	{
		graphics.setClip(rect.getLeft(), rect.getTop(), rect.width, rect.height);
	}

	public static void clipTo(final Graphics graphics, final Rect rect)
	{
		graphics.clipRect(rect.getLeft(), rect.getTop(), rect.width, rect.height);
	}

	private static void saveClip(final Graphics graphics, final Rect rect)
	{
		rect.setPosition(0, 0);
		rect.setBounds(graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight());
	}

	public static void tileRect(final Graphics graphics, final int x, final int y, final int width, final int height, final TiledImage tiledImage)
	{
		saveClip(graphics, savedClip);
		tileClip.setBounds(x, y, width, height);
		// Nothing is drawn when the target misses the current clip; otherwise tileClip becomes the
		// visible part of the target.
		if (!Rect.intersection(savedClip, tileClip, tileClip))
		{
			return;
		}
		setClipTo(graphics, tileClip);
		final int imageWidth = tiledImage.getWidth();
		final int imageHeight = tiledImage.getHeight();
		int startX = tileClip.getLeft();
		if (startX != x)
		{
			// Tiling starts at the last tile boundary, aligned to x, at or before the visible left
			// edge. For example, x 0, image width 16 and a visible left edge of 40 give startX 32.
			// startY is found the same way.
			startX = (startX - x) / imageWidth * imageWidth + x;
		}
		int startY = tileClip.getTop();
		if (startY != y)
		{
			startY = (startY - y) / imageHeight * imageHeight + y;
		}
		final int right = tileClip.getRight();
		final int bottom = tileClip.getBottom();
		for (int tileY = startY; tileY <= bottom; tileY += imageHeight)
		{
			for (int tileX = startX; tileX <= right; tileX += imageWidth)
			{
				tiledImage.drawAt(graphics, tileX, tileY);
			}
		}
		// Restores the caller's clip, which the tiling narrowed.
		setClipTo(graphics, savedClip);
	}

	public static void tileRectClip(final Graphics graphics, final Rect rect, final TiledImage tiledImage)
	{
		tileRect(graphics, rect.getLeft(), rect.getTop(), rect.width, rect.height, tiledImage);
	}

	private static void drawThreePart(final Graphics graphics, final int x, final int y, final int width, final int height, final TiledImage tiledImage, final int leftIndex, final int middleIndex, final int rightIndex, final boolean useImageIndex)
	{
		// Each slice is selected before its width is read. The left and right slices are drawn at
		// their own widths at the two ends, and the middle slice tiles the width left between
		// them.
		setSlice(tiledImage, leftIndex, useImageIndex);
		final int width1 = tiledImage.getWidth();
		tileRect(graphics, x, y, width1, height, tiledImage);
		setSlice(tiledImage, rightIndex, useImageIndex);
		final int width2 = tiledImage.getWidth();
		tileRect(graphics, x + width - width2, y, width2, height, tiledImage);
		setSlice(tiledImage, middleIndex, useImageIndex);
		tileRect(graphics, x + width1, y, width - (width1 + width2), height, tiledImage);
	}

	private static void setSlice(final TiledImage tiledImage, final int index, final boolean useImageIndex)
	{
		if (useImageIndex)
		{
			tiledImage.setImageIndex(index);
			return;
		}
		tiledImage.setColumn(index);
	}

	public static void drawVerticalFrame(final Graphics graphics, final int x, final int y, final int width, final int height, final TiledImage tiledImage, final boolean useImageIndex)
	{
		// Slices 0–2 form the top row, with slice 0's height. Slices 6–8 form the bottom row,
		// aligned to the bottom edge. Slices 3–5 fill the rows between only when height remains.
		final int imageHeight = tiledImage.getImageHeight(0);
		drawThreePart(graphics, x, y, width, imageHeight, tiledImage, 0, 1, 2, useImageIndex);
		final int imageHeight2 = tiledImage.getImageHeight(6);
		drawThreePart(graphics, x, y + (height - imageHeight2), width, imageHeight2, tiledImage, 6, 7, 8, useImageIndex);
		final int middleHeight = height - (imageHeight + imageHeight2);
		if (middleHeight > 0)
		{
			drawThreePart(graphics, x, y + imageHeight, width, middleHeight, tiledImage, 3, 4, 5, useImageIndex);
		}
	}

	public static void drawTopBottom(final Graphics graphics, final int x, final int y, final int width, final int height, final TiledImage tiledImage)
	{
		final int imageHeight = tiledImage.getImageHeight(0);
		drawThreePart(graphics, x, y, width, imageHeight, tiledImage, 0, 1, 2, false);
		// Slices 0–2 take slice 0's height, and slices 3–5 tile whatever height is left below
		// them.
		final int restHeight = height - imageHeight;
		if (restHeight > 0)
		{
			drawThreePart(graphics, x, y + imageHeight, width, restHeight, tiledImage, 3, 4, 5, false);
		}
	}

	public static void drawThreeRows(final Graphics graphics, final int x, int y, final int width, final int height, final TiledImage tiledImage)
	{
		final int imageHeight = tiledImage.getImageHeight(0);
		final int imageHeight2 = tiledImage.getImageHeight(2);
		// Slice 0 is tiled at the top and slice 2 at the bottom edge, and slice 1 is tiled between
		// them only when space remains. The top and bottom rows are drawn even when they overlap.
		final int middleHeight = height - (imageHeight + imageHeight2);
		tiledImage.setImageIndex(0);
		tileRect(graphics, x, y, width, imageHeight, tiledImage);
		if (middleHeight > 0)
		{
			tiledImage.setImageIndex(1);
			tileRect(graphics, x, y + imageHeight, width, middleHeight, tiledImage);
		}
		tiledImage.setImageIndex(2);
		y += height - imageHeight2;
		tileRect(graphics, x, y, width, imageHeight2, tiledImage);
	}

	public static void drawFrame(final Graphics graphics, final Rect rect, final TiledImage tiledImage)
	{
		drawVerticalFrame(graphics, rect.getLeft(), rect.getTop(), rect.width, rect.height, tiledImage, false);
	}

	public static void drawFrameInverted(final Graphics graphics, final Rect rect, final TiledImage tiledImage)
	{
		final int left = rect.getLeft();
		final int top = rect.getTop();
		final int width = rect.width;
		final int height = rect.height;
		// Same frame as drawFrame, but slices are chosen by image index rather than by column.
		drawVerticalFrame(graphics, left, top, width, height, tiledImage, true);
	}

	public static boolean intersectsClip(final Graphics graphics, final Rect rect)
	{
		scratchRect.setBounds(graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight());
		return scratchRect.intersects(rect);
	}

	public static String quote(final Object o)
	{
		// A null argument gives the quoted text "null", because StringBuffer appends a null String
		// that way.
		return new StringBuffer().append('\"').append((o == null) ? null : o.toString()).append('\"').toString();
	}

	public static int max(final int a, final int b)
	{
		if (a > b)
		{
			return a;
		}
		return b;
	}

	private static int min(final int a, final int b)
	{
		if (a < b)
		{
			return a;
		}
		return b;
	}

	public static void sortChildren(final Panel panel, final Comparer comparer)
	{
		final Object renderLock = FrameManager.getRenderLock();
		// The render lock is held while the children are removed and re-added.
		synchronized (renderLock)
		{
			if (panel.children.size() > 1)
			{
				final Component[] comparable = new Component[panel.children.size()];
				for (int i = 0; i < comparable.length; ++i)
				{
					// Each child is read as a wrapper Panel whose first item is compared. Those
					// inner items, sorted, become the panel's new direct children.
					comparable[i] = (Component) ((Panel) panel.getItem(i)).getItem(0);
				}
				Util.sort(comparable, comparer);
				// The focusable component is looked up before the children are removed, and is
				// passed to detachComponent afterwards.
				final Component focusable = FrameManager.findFocusable(panel);
				panel.removeAllChildren();
				panel.addChildren(comparable);
				if (focusable != null)
				{
					FrameManager.detachComponent(focusable);
				}
			}
		}
	}

	/**
	 * Returns the number at position index in a dot-separated version, or 0 when that part is
	 * missing or not numeric. For example, index 1 of "3.2" gives 2, and index 2 gives 0.
	 */
	private static int parseVersionPart(final int index, final String version)
	{
		int i = 0;
		int beginIndex = 0;
		while (i < index)
		{
			int pos = beginIndex;
			while (true)
			{
				beginIndex = pos;
				if (pos >= version.length())
				{
					break;
				}
				beginIndex = pos;
				if (version.charAt(pos) == '.')
				{
					beginIndex = pos + 1;
					break;
				}
				++pos;
			}
			++i;
		}
		int endIndex = beginIndex;
		while (endIndex < version.length() && version.charAt(endIndex) != '.')
		{
			++endIndex;
		}
		int value = 0;
		try
		{
			value = Integer.parseInt(version.substring(beginIndex, endIndex));
			return value;
		}
		catch (NumberFormatException ex)
		{
			return value;
		}
	}

	/**
	 * Returns the text after "key=" in the platform string, up to the next ';' or the end. Returns
	 * null when the key is absent or its value is empty.
	 */
	private static String getPlatformProperty(final String key)
	{
		StringBuffer buffer = null;
		if (GraphicsUtil.platformString != null)
		{
			final String prefix = new StringBuffer().append(key).append('=').toString();
			final int index = GraphicsUtil.platformString.indexOf(prefix);
			if (index >= 0)
			{
				for (int i = index + prefix.length(); i < GraphicsUtil.platformString.length(); ++i)
				{
					final char ch = GraphicsUtil.platformString.charAt(i);
					if (ch == ';')
					{
						break;
					}
					if (buffer == null)
					{
						buffer = new StringBuffer();
					}
					buffer.append(ch);
				}
			}
		}
		return (buffer != null) ? buffer.toString() : null;
	}

	public static boolean isNokiaS60()
	{
		if (GraphicsUtil.nokiaS60Cache == null)
		{
			if (GraphicsUtil.platformString != null && GraphicsUtil.platformString.startsWith("Nokia") && "S60".equals(getPlatformProperty("sw_platform")))
			{
				final String platformProperty;
				if ((platformProperty = getPlatformProperty("sw_platform_version")) != null)
				{
					// Compares the version with 3.2 part by part; the first nonzero difference
					// decides, and all-equal gives 0. So 3.2, 3.2.1 and 5.0 pass, but 3.1 does
					// not. Missing parts count as 0.
					final int[] diffs = {
							parseVersionPart(0, platformProperty) - parseVersionPart(0, "3.2"),
							parseVersionPart(1, platformProperty) - parseVersionPart(1, "3.2"),
							parseVersionPart(2, platformProperty) - parseVersionPart(2, "3.2")};
					int index = 0;
					int result;
					while (true)
					{
						if (index >= diffs.length)
						{
							result = 0;
						}
						else if (diffs[index] < 0)
						{
							result = -1;
						}
						else
						{
							if (diffs[index] <= 0)
							{
								++index;
								continue;
							}
							result = 1;
						}
						break;
					}
					if (result >= 0)
					{
						GraphicsUtil.nokiaS60Cache = Boolean.TRUE;
					}
				}
			}
			// Any case that did not set TRUE is cached as FALSE, so the parsing happens only once.
			if (GraphicsUtil.nokiaS60Cache == null)
			{
				GraphicsUtil.nokiaS60Cache = Boolean.FALSE;
			}
		}
		return GraphicsUtil.nokiaS60Cache == Boolean.TRUE;
	}
}
