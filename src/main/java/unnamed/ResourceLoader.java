/*
 * Loads packaged resources from .irf resource packs and caches them in static fields: language
 * strings, boot images, fonts and more-games images. load reads the stored language first. It then
 * walks one boot stream in a fixed order: an image count and the tiled images, then the font
 * sheets, then a count and the data handed to AppContext. Along the way it raises loadProgress
 * from 0 to 100 for getProgress. getImage and getFont serve what load cached, and setLanguage can
 * switch language later. Failed reads of single images leave null entries, while an unreadable
 * image or font count throws RuntimeException.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class ResourceLoader {

    /**
     * Out-of-range indexes fall back to language 0: with three locales, 5 becomes 0 and 2 stays 2.
     * The main pack and the more-games pack are both read at that same entry index into Localizer.
     * The chosen locale is then passed to UserSession and SettingsStore2.
     */
    public static final void setLanguage(int langIndex) {
        int langIdx;
        if (langIndex >= 0 && langIndex < Localizer.locales.length) {
            langIdx = langIndex;
        } else {
            langIdx = 0;
        }

        langIndex = langIdx;
        ensureLangLoaded();
        DataInputStream stream = langResources.openEntry(langIndex);
        Localizer.load(stream, true);
        langIndex = langIdx;
        // The more-games language pack is opened on first use and reused afterwards.
        if (mgResources == null) {
            mgResources = new ResourcePack("/res/mg_lang.irf");
        }
        DataInputStream stream2 = mgResources.openEntry(langIndex);
        Localizer.load(stream2, false);
        UserSession.setLocale(Localizer.locales[langIdx]);
        FrameManager.hideAll();
        SettingsStore2.setLocale(langIdx);
    }

    /**
     * Creates the main language pack on first use; setLanguage, load and getLangNames all go
     * through it.
     */
    private static final void ensureLangLoaded() {
        if (langResources == null) {
            langResources = new ResourcePack("/res/lang.irf");
        }
    }

    /**
     * Works without load having run, and reads the boot pack again on each call.
     */
    static TiledImage loadBootImage() {
        return loadBootImageFromStream();
    }

    /**
     * The steps must stay in this order because they consume one shared stream. With 5 images,
     * progress reads 20, 30, 40, 50 and 60 after each image; with none, the loop and its division
     * never run.
     */
    static void load(MIDlet midlet) {
        loadProgress = 0;
        ensureLangLoaded();
        // Locales must be set before setLanguage, which clamps against Localizer.locales.
        Localizer.setLocales(langResources.getEntries());
        setLanguage(SettingsStore2.getLocale());
        loadProgress = 10;
        DataInputStream stream = null;
        stream = new ResourcePack("/res/boot.irf").openEntry(0);
        int imageCount = 0;
        try {
            imageCount = stream.readInt();
        } catch (IOException e) {
            throw new RuntimeException("Can't read images count from \"sprites.res\"");
        }
        images = new TiledImage[imageCount];
        for (int i = 0; i < images.length; i++) {
            images[i] = readImageEntry(stream);
            loadProgress = 10 + (i + 1) * 50 / imageCount;
        }

        loadProgress = 60;
        loadFonts(stream);
        loadProgress = 80;

            Display display = Display.getDisplay(midlet);
            try {
                int remoteIntegersCount = stream.readInt();
                BacklightTimer.setEnabled(SettingsStore2.isLightMode());
                AppContext.init(display, AppConfig.deviceModel, AppConfig.screenSize, stream, remoteIntegersCount);
                SoundControl.setAllVolume(100);
            } catch (Exception exception) {
                exception.printStackTrace();
            }


        loadProgress = 100;
    }

    static int getProgress() {
        return loadProgress;
    }


    /**
     * Reads a four-byte length, then that many bytes, and decodes them; any error is printed and
     * gives null.
     */
    private static Image readImage(DataInputStream dis) {
        Image image = null;

        try {
            int length = dis.readInt();
            image = Image.createImage(readBytes(dis, length), 0, length);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return image;
    }

    private static Image readImageSized(DataInputStream dis, int length) {
        Image image = null;

        try {
            image = Image.createImage(readBytes(dis, length), 0, length);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return image;
    }

    /**
     * Opens boot entry 0 afresh and skips the image count and the first image entry without
     * decoding it. It returns the second entry, the same one load stores at images[1]. The skip
     * follows readImageEntry's layout: two bytes, a short count, then that many length-prefixed
     * images.
     */
    private static TiledImage loadBootImageFromStream() {
        DataInputStream dis = (new ResourcePack("/res/boot.irf")).openEntry(0);

        try {
            dis.readInt();

            for (int i = 0; i <= 1; i++) {
                if (i == 1) {
                    return readImageEntry(dis);
                }

                dis.readByte();
                dis.readByte();
                short count = dis.readShort();

                for (int j = 0; j < count; j++) {
                    try {
                        dis.skip(dis.readInt());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            return null;
        } catch (Throwable t) {
            AppShell.getLog().error((new StringBuffer()).append("Can't load image by id (").append(1).append("): ").append(t).toString());
        }

        return null;
    }

    /**
     * Entry layout: bytes tnx and tny, a short image count, then that many length-prefixed images.
     * A count of one builds the TiledImage from a single Image; any other count builds it from an
     * array, so 0 gives an empty array. Errors are printed and give null.
     */
    private static TiledImage readImageEntry(DataInputStream dis) {
        TiledImage result = null;

        try {
            byte tnx = dis.readByte();
            byte tny = dis.readByte();
            short count = dis.readShort();

            if (count == 1) {
                Image srcImage = readImage(dis);
                result = new TiledImage(srcImage, tnx, tny);
            } else {
                Image[] images = new Image[count];

                for (int i = 0; i < count; i++) {
                    images[i] = readImage(dis);
                }

                result = new TiledImage(images, tnx, tny);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private static byte[] readBytes(DataInputStream dis, int count) {
        byte[] bytes = new byte[count];
        int total = 0;
        int realCount = 0;

        try {
            // One read may return fewer bytes than asked, so reads repeat until the buffer is full
            // or read reports end of stream; unread bytes stay zero.
            do {
                realCount = dis.read(bytes, total, count - total);
                total += realCount;
            } while (realCount >= 0 && total < bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bytes;
    }

    /**
     * Returns copy() of the cached entry rather than the entry itself. It gives null before load
     * or for an empty slot; an index outside the array throws.
     */
    public static TiledImage getImage(int i) {
        if (images != null && images[i] != null) {
            return images[i].copy();
        }

        return null;
    }

    /**
     * Sheet layout: a short count, then that many length-prefixed images. Next, for each sheet,
     * two chars for the first and last character and two shorts for cell width and height. Then
     * come width times height pixel bytes per sheet, and finally one transparency byte. Errors are
     * printed and return whatever was built, possibly null or partly filled.
     */
    private static GlyphSheet[] readCharsets(DataInputStream dis) {
        GlyphSheet[] charsets = null;

        try {
            int count = dis.readShort();
            charsets = new GlyphSheet[count];
            Image[] images = new Image[count];

            for (int i = 0; i < count; i++) {
                images[i] = readImage(dis);
            }

            int[] startChars = new int[count];
            int[] endChars = new int[count];
            int[] widths = new int[count];
            int[] heights = new int[count];
            int[] pixelCounts = new int[count];

            for (int i = 0; i < count; i++) {
                startChars[i] = dis.readChar();
                endChars[i] = dis.readChar();
                widths[i] = dis.readShort();
                heights[i] = dis.readShort();
                pixelCounts[i] = widths[i] * heights[i];
            }

            for (int i = 0; i < count; i++) {
                int[] pixels = readPixelBytes(dis, pixelCounts[i]);
                charsets[i] = new GlyphSheet(images[i], pixels, startChars[i],
                        endChars[i], widths[i], heights[i]);
            }

            boolean transparent = dis.readByte() != 0;

            if (transparent) {
                for (int i = 0; i < charsets.length; i++) {
                    GlyphSheet charset;
                    (charset = charsets[i]).transparent = true;

                    if (charset.pixelBuffer == null) {
                        charset.pixelBuffer = new int[charset.cellWidth * charset.cellHeight];
                    }

                    // Round-trip known colours through an RGB image to detect how the device stores them
                    int[] colors = new int[4];
                    colors[0] = 0xffffffff;
                    colors[1] = 0xffff00ff;
                    colors[2] = 0xff00ff;
                    colors[3] = 0xffffff;
                    Image verifyImg = Image.createRGBImage(colors, 2, 2, true);
                    verifyImg.getRGB(colors, 0, 2, 0, 0, 2, 2);

                    if (colors[0] == 0xffffffff && colors[1] == 0xffff00ff && colors[2] == 0x00ff00ff) {
                        charset.colorMode = 0;
                    } else if (colors[0] == 0xfffcfcfc && colors[1] == 0xfffc00fc && colors[2] == 0x00fc00fc) {
                        charset.colorMode = 1;
                    } else {
                        // Mode 2 keeps the values actually read back, since they match neither
                        // expected pattern.
                        charset.colorMode = 2;
                        charset.keyColor = colors[0];
                        charset.altColorA = colors[1];
                        charset.altColorB = colors[2];
                    }

                    FrameManager.getLogger().debug((new StringBuffer()).append("coloringType=").append(charset.colorMode).toString());
                    FrameManager.getLogger().debug((new StringBuffer()).append("whiteColor=").append(colors[0]).toString());
                    FrameManager.getLogger().debug((new StringBuffer()).append("magentaColorOpaque=").append(colors[1]).toString());
                    FrameManager.getLogger().debug((new StringBuffer()).append("magentaColorTransparent=").append(colors[2]).toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return charsets;
    }

    /**
     * Reads count signed bytes, so each value is -128 to 127; on error the remaining slots stay 0.
     */
    private static int[] readPixelBytes(DataInputStream dis, int count) {
        int[] pixels = new int[count];
        int i = 0;

        try {
            while (count-- > 0) {
                pixels[i++] = dis.readByte();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pixels;
    }

    /**
     * Each font is a charset block followed by one flag byte. With the flag set, the font wraps
     * the medium system font and takes the first sheet; an empty or missing sheet array throws
     * IllegalArgumentException, which the IOException handler does not catch. Without the flag,
     * the font is built from all sheets. With 4 fonts, progress reads 65, 70, 75 and 80.
     */
    private static void loadFonts(DataInputStream dis) {
        int count = 0;

        try {
            count = dis.readInt();
        } catch (IOException e) {
            throw new RuntimeException("Can't read fonts amount from \"fonts.res\"");
        }

        fonts = new SystemFont[count];

        for (int i = 0; i < fonts.length; i++) {
            GlyphSheet[] charsets = readCharsets(dis);

            try {
                boolean hasFont = dis.readByte() != 0;

                if (hasFont) {
                    fonts[i] = new SystemFont(SystemFont.getMediumFont().getFont());

                    if (charsets != null && charsets.length > 0) {
                        fonts[i].setSheet(charsets[0]);
                    } else {
                        throw new IllegalArgumentException("Cant create mixed CombinedFont, charsets=" + charsets);
                    }
                } else {
                    fonts[i] = new SystemFont(charsets);
                }
            } catch (IOException e) {
                String message = "Error during loading font: " + e;
                AppShell.getLog().error(message);
                throw new RuntimeException(message);
            }

            loadProgress = 60 + (i + 1) * 20 / count;
        }
    }

    /**
     * Fonts exist only after load has run, and there is no range check.
     */
    public static SystemFont getFont(int i) {
        return fonts[i];
    }

    /**
     * Built once and cached. An entry that starts with the UTF tag "lang" supplies the next UTF
     * string as its name; others, and entries that fail to read, keep "ULANG".
     */
    public static final String[] getLangNames() {
        if (langNames == null) {
            ensureLangLoaded();
            langNames = new String[langResources.getEntries().length];

            for (int i = 0; i < langNames.length; i++) {
                DataInputStream dis = langResources.openEntry(i);

                langNames[i] = "ULANG";
                try {
                    if (dis.readUTF().equals("lang")) {
                        langNames[i] = dis.readUTF();
                    }
                } catch (IOException e) {
                }
            }
        }

        return langNames;
    }

    /**
     * Opens the more-games pack on every call and uses the entry size as the image length; a
     * failed decode returns null.
     */
    public static final Image getMoreGamesImage(int i) {
        ResourcePack mgIrf = new ResourcePack("/res/moregames.irf");
        return readImageSized(mgIrf.openEntry(i), mgIrf.getEntrySize(i));
    }

    private static ResourcePack langResources = null;
    private static ResourcePack mgResources = null;
    private static TiledImage[] images;
    private static SystemFont[] fonts;
    private static String[] langNames = null;
    private static int loadProgress = 0;

}
