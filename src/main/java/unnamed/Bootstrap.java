/*
 * Holds two constructors with separate jobs. The protected one runs start-up steps in a fixed
 * order: it registers invite listeners, initializes the IM service, reads the more-games count
 * from the localized "_mgamount" string, sets fonts 3 and 4 to the small system font, reapplies
 * the stored sound volume and finally restores chats. The public one puts a debug form with four
 * commands on screen and blocks the calling thread in wait() on the new object until the command
 * listener notifies it. It then restores the previous displayable.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

public final class Bootstrap {
    protected Bootstrap() {
        System.out.println("Bootstrap initialization...");
        InviteDialog.registerListeners();
        ImService.init();

        // Integer.parseInt throws NumberFormatException if the localized text is not a plain
        // integer, and that ends the constructor before the fonts, sound and chats are set up.
        MoreGamesScreen.count = Integer.parseInt(Localizer.format("_mgamount"));

        // fonts
        ResourceLoader.getFont(3).setFont(SystemFont.getSmallFont().getFont());
        ResourceLoader.getFont(4).setFont(SystemFont.getSmallFont().getFont());

        SoundSettings.setSoundVolume(SoundSettings.getSoundVolume(), true);

        // restore chats
        ImService.restoreChats();
    }

    // Shows a debug form and blocks until the command listener wakes this object up.
    public Bootstrap(Display display, String message) {
        final String debugLabel = "Debug";
        final Display disp = display;
        disp.getCurrent();
        final Form form = new Form(debugLabel);
        form.append(message);

        final Bootstrap owner = this;
        final Command cmdOk = new Command("OK", Command.OK, 1),
                cmdClear = new Command("Clear", Command.SCREEN, 2),
                cmdFile = new Command("Write File", Command.SCREEN, 3),
                cmdProfileClr = new Command("Clear Profiling Info", Command.SCREEN, 4);

        form.addCommand(cmdOk);
        form.addCommand(cmdClear);
        form.addCommand(cmdFile);
        form.addCommand(cmdProfileClr);
        form.setCommandListener(new LogCommandListener(cmdOk, owner, cmdClear, form, cmdFile));
        FrameManager.setDisplayable(form);
        // Any exception from wait, including an interrupt, is swallowed, so the earlier
        // displayable is restored whether the wait ends normally or not.
        try {
            synchronized (owner) {
                owner.wait();
            }
        } catch (Exception e) {
        }
        FrameManager.restoreDisplayable();
    }
}
