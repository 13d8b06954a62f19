/*
 * Shows one chat session as a scrolling column of styled labels, with an optional input row
 * underneath whose text is sent through ImService. setChannel detaches from the previous session,
 * empties the list and registers this panel as the new session's listener, and also as an occupant
 * listener for rooms. It then replays the stored messages and restores any saved draft. New
 * messages come in through appendMessage and room presence changes through onOccupant, and both go
 * through addMessage. addMessage builds the line text, caps the list at 30 entries, splits out
 * links, styles the pieces and keeps or restores the scroll position. Changes to the list and to
 * the input row are made under FrameManager's render lock.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class ChatPanel extends WrapperWidget implements ChildEventListener, ClickListener, ActivateListener, ChatListener, OccupantListener {

    /**
     * Each entry is a Panel whose first item is a LabelItem, and the label id holds the message
     * type: 0 for the user's own nick, 1 for lines with no sender, 2 for everyone else.
     */
    private DividedColumn messageList = new DividedColumn();
    private ScrollContainer scrollPane;
    private TableGrid layout;
    private ChatSession channel;
    private DateField2 input;
    private LabelItem titleBar = new LabelItem();
    private boolean showTimestamps = true;
    private boolean showRoomEvents = true;
    private boolean inputEnabled = false;
    private boolean active = false;
    private SystemFont font = null;
    private PressListener helper;
    private boolean compact = false;
    /**
     * Compared case-insensitively against the start of incoming text, so "/ME waves" from bob
     * renders as "***bob waves".
     */
    private static String ACTION_PREFIX = "/me ";

    public ChatPanel(final ChatSession channel_, final boolean showInput) {
        superSetFill(true);
        // One column and two rows: row 0 holds the scroll pane and row 1 holds the input screen or
        // an empty placeholder panel.
        layout = new TableGrid(new int[] { -200 }, new int[] { -200, -201 });
        layout.setFill(true);

        scrollPane = new ScrollContainer(messageList, 0, 0);
        scrollPane.setChild(messageList);
        scrollPane.setFill(true);
        addInputListener(scrollPane);

        // compact starts false, so this call always applies the compact scroll settings once.
        setCompact(true);

        // inputEnabled must be set before setInputVisible, which does nothing while it is false.
        // For conference rooms, visibility is decided in setChannel and onOccupant by the room's
        // online state instead.
        inputEnabled = showInput;
        if (channel_ == null || !channel_.isConference()) {
            setInputVisible(showInput);
        }

        setTheme(ResourceLoader.getFont(3));
        setChannel(channel_);

        layout.setItem(scrollPane, 0, 0);

        titleBar.foreground = 0x000000;
        setChild(layout);

        helper = new PressListener(layout, this, false);
        helper.reportKeys = false;
    }

    public final void setCompact(final boolean compact_) {
        // The scroll pane is reconfigured only when the mode actually changes; setting the same
        // value again leaves it untouched.
        if (compact != compact_) {
            scrollPane.setScrollDirections(compact_ ? 0 : 32);
            scrollPane.setKeyScrollEnabled(compact_);
            scrollPane.setAutoScroll(compact_);
        }
        compact = compact_;
    }

    private void setInputVisible(final boolean visible) {
        // Acts only when input is allowed and the requested state differs from active. The input
        // screen is created on first show and reused after that. Hiding puts a focusable empty
        // Panel into row 1, so the grid cell is never left empty. If the input was never created,
        // hiding only sets active to false.
        synchronized (FrameManager.getRenderLock()) {
            if (inputEnabled) {
                if (active != visible) {
                    active = visible;
                    if (visible) {
                        if (input == null) {
                            input = new MessageInputScreen();
                            input.superSetFill(true);
                        }
                        input.setEventHandler(this);
                        layout.setItem(input, 0, 1);
                        updateInputState();
                    } else if (input != null) {
                        input.removeEventHandler(this);
                        final Component divider = new Panel();

                        divider.setFocusable(true);
                        divider.markInitialized();
                        layout.setItem(divider, 0, 1);
                        updateInputState();
                    }
                }
            }
        }
    }

    /**
     * Rebuilds items only when the wrapped child is a ListWindow; otherwise it has no effect.
     */
    private void updateInputState() {
        final Component outer = child;
        if (outer != null && outer instanceof ListWindow) {
            ((ListWindow) outer).rebuildItems();
        }
    }

    public final boolean isInputActive() {
        return active;
    }

    public final void setTheme(final SystemFont updateFont_) {
        // super.setTheme runs first, so getTheme and resolveFont see the new font for the labels
        // restyled below.
        super.setTheme(updateFont_);
        for (int i = 0; i < messageList.children.size(); i++) {
            final LabelItem labelItem;

            // Links keep their own styling, and id 1 lines are skipped because they follow the
            // header font set through setHeaderFont.
            if (!((labelItem = (LabelItem) ((Panel) messageList.getItem(i)).getItem(0)) instanceof UrlLabel) && labelItem.getId() != 1) {
                labelItem.setTheme(updateFont_);
            }
        }
    }

    public final void setHeaderFont(final SystemFont updateFont_) {
        // Restyles only when the font object changes. It touches id 1 plain labels only, so
        // setHeaderFont(null) makes them fall back to the current theme through resolveFont.
        if (font != updateFont_) {
            font = updateFont_;
            for (int i = 0; i < messageList.children.size(); i++) {
                final LabelItem labelItem;
                if (!((labelItem = (LabelItem) ((Panel) messageList.getItem(i)).getItem(0)) instanceof UrlLabel) && labelItem.getId() == 1) {
                    labelItem.setTheme(resolveFont());
                }
            }
        }
    }

    private SystemFont resolveFont() {
        // A null header font means id 1 lines use the panel's theme font.
        if (font == null) {
            return getTheme();
        }
        return font;
    }

    public final void hideTimestamps() {
        showTimestamps = false;
    }

    public final void setFill(final boolean fill) {
        superSetFill(fill);
    }

    public final boolean isFillHeight() {
        return superIsFillHeight();
    }

    public final boolean isFillWidth() {
        return superIsFillWidth();
    }

    public final void setChannel(final ChatSession channel_) {
        // if caller tries to switch to chat that's already in progress, ignore request
        if (channel_ != null && channel_ == channel) {
            return;
        }
        // A null argument only unregisters: the channel field and the shown messages stay as they
        // were.
        unregisterChannel();
        if (channel_ != null) {
            // Clearing happens before the new channel is stored, so replayed messages never mix
            // with the old session's lines.
            clearMessages(channel_);
            channel = channel_;
            if (channel.isConference()) {
                // In a conference the input row is shown only while the room reports itself
                // online.
                setInputVisible(((ChatRoom) channel).isRoomOnline);
            }
            if (input != null) {
                // A saved draft is restored only into an empty input field, and it is then cleared
                // from the session so it is not restored twice.
                if (!input.hasValue()) {
                    input.setValue(channel.pendingText);
                    channel.pendingText = null;
                }
            }
            channel_.addListener(this);
            if (channel_.isConference()) {
                final ChatRoom conference = (ChatRoom) channel_;

                // Guards against adding this panel to the room's occupant listeners twice when it
                // is reattached.
                if (!conference.occupantList.contains(this)) {
                    conference.occupantList.addElement(this);
                }
            }

            final Enumeration enumeration = channel_.messages.elements();

            // Only the last replayed message asks for auto-scroll, so the view jumps to the end
            // once instead of after every line. addMessage takes the same render lock again, which
            // Java monitors allow.
            synchronized (FrameManager.getRenderLock()) {
                while (enumeration.hasMoreElements()) {
                    final ChatMessage message = (ChatMessage) enumeration.nextElement();

                    addMessage(message.getText(), message.getSender(), message.getTime(), !enumeration.hasMoreElements());
                }
            }

            final String nick_ = channel_.nick;
            // The title bar shows the session's nick value.
            titleBar.setLabel(nick_);
        }
    }

    /**
     * Leaves the channel field set, so later calls such as refreshChannel or sendMessage still
     * refer to the old session.
     */
    private void unregisterChannel() {
        if (channel != null) {
            channel.removeListener(this);
            if (channel.isConference()) {
                ((ChatRoom) channel).occupantList.removeElement(this);
            }
        }
    }

    public final void saveDraftAndUnregister() {
        // The draft is saved only when the input field holds text; otherwise the session's
        // pendingText is left unchanged.
        if (input != null && input.hasValue() && channel != null) {
            channel.pendingText = input.textField.getValue();
        }
        unregisterChannel();
    }

    protected final void onVisibilityChanged() {
        refreshChannel();
    }

    private void refreshChannel() {
        // Runs after every added message and on every visibility change, and calls close on the
        // session only while this panel is visible in a frame. It assumes a channel has been set.
        if (FrameManager.isVisibleInFrame(this)) {
            channel.close();
        }
    }

    public final Component getTitleBar() {
        return titleBar;
    }

    private void addMessage(final String text_, final String sender, final long timestamp_, final boolean autoScroll) {
        synchronized (FrameManager.getRenderLock()) {
            final StringBuffer textBuf = new StringBuffer();

            // With timestamps on, and sender "bob" and text "hi", the finished line is "[time]bob:
            // hi". With no sender it is "[time] hi", and with no sender and no timestamp it is
            // just "hi".
            if (showTimestamps) {
                textBuf.append(new StringBuffer().append('[').append(Util.formatTime(timestamp_)).append(']').toString());
            }

            final boolean selfMessage;
            // A null or empty sender marks a line with no sender, such as a room event. Action
            // formatting applies only when a sender exists and the text starts with ACTION_PREFIX.
            if (!(selfMessage = sender == null || sender.length() == 0)
                    && text_.length() >= ACTION_PREFIX.length() && text_.substring(0, ACTION_PREFIX.length()).equalsIgnoreCase(ACTION_PREFIX)) {
                textBuf.append("***").append(sender).append(' ').append(text_.substring(ACTION_PREFIX.length()).trim());
            } else {
                if (sender != null && sender.length() > 0) {
                    textBuf.append(sender).append(":");
                }

                if (textBuf.length() > 0) {
                    textBuf.append(' ');
                }
                textBuf.append(text_);
            }

            final int msgType;
            final int clr;
            final SystemFont msgFont;

            // Lines with no sender use the header font, while named senders use the theme font and
            // get a different color depending on whether the name matches the user's own nick,
            // ignoring case.
            if (selfMessage) {
                msgType = 1;
                clr = 0x8000;
                msgFont = resolveFont();
            } else {
                if (sender.equalsIgnoreCase(UserSession.getNick())) {
                    msgType = 0;
                    clr = 0xE00500;
                } else {
                    msgType = 2;
                    clr = 0x58D0;
                }
                msgFont = getTheme();
            }

            // Records the current vertical offset so the view can be put back if the reader has
            // scrolled away from the end.
            int location = 0;

            final ScrollContainer parentScrollPane;
            if ((parentScrollPane = messageList.getFocusManager()) != null) {
                location = parentScrollPane.getVerticalOffset();
            }

            // remove any older messages
            while (messageList.children.size() >= 30) {
                location -= messageList.getItem(0).getHeight();
                messageList.removeChild(((Panel) messageList.getItem(0)).getItem(0));
            }

            // split the text into label items, links becoming UrlLabel items
            final Vector labels = LinkParser.parse(textBuf.toString());

            for (int i = 0; i < labels.size(); i++) {
                final LabelItem labelItem;
                (labelItem = (LabelItem) labels.elementAt(i)).setLocalize(false);
                labelItem.setId(msgType);

                // Link labels keep their own font and color. Smiley encoding is skipped for type 1
                // lines.
                if (!(labelItem instanceof UrlLabel)) {
                    if (msgType != 1) {
                        labelItem.setLabel(SmileyTable.encodeSmileys(labelItem.label));
                    }

                    labelItem.setTheme(msgFont);
                    labelItem.foreground = clr;
                }
                messageList.addItem(labelItem);
            }

            // follow the newest message unless the view has been scrolled away from the end
            if (autoScroll) {
                boolean scrolledUp = false;
                // The view counts as following the end only when the offset equals the vertical
                // range. Then the newest label takes focus to bring it into view. Otherwise, and
                // also when no labels were produced, the pane is validated and scrolled by the
                // difference between the saved location and the current offset.
                if (parentScrollPane != null && parentScrollPane.getVerticalOffset() != parentScrollPane.getVerticalRange()) {
                    scrolledUp = true;
                }

                if (!labels.isEmpty() && !scrolledUp) {
                    ((LabelItem) labels.lastElement()).registerFocus();
                } else if (parentScrollPane != null) {
                    parentScrollPane.validate();
                    parentScrollPane.scrollVertical(location - parentScrollPane.getVerticalOffset());
                }
            }
            refreshChannel();
        }
    }

    private boolean sendMessage(final String text) {
        // Sends only while the input row is active and the text is not empty. The return value
        // tells submitInput whether to clear the field.
        final boolean sent = (active && text.length() != 0);

        if (sent) {
            ImService.sendMessage(channel, text);
        }
        return sent;
    }

    public final void submitInput() {
        if (input != null && sendMessage(input.textField.getValue())) {
            input.textField.clear();
        }
    }

    public final void addLink(final UrlLabel link_) {
        if (link_ != null) {
            UrlLabel link = link_;
            // With url "u" and a changed label "x" this sends <a href="u">x</a>; with an unchanged
            // label it sends <a href="u"/>. Like typed text, it is dropped while the input row is
            // inactive.
            final String linkStart = new StringBuffer().append("<a href=\"").append(link.url).append("\"").toString();
            final String linkText = link.labelChanged ? new StringBuffer().append(linkStart).append(">").append(link.label).append("</a>").toString() : new StringBuffer().append(linkStart).append("/>").toString();
            sendMessage(linkText);
        }
    }

    public final void clearMessages(final ChatSession channel_) {
        synchronized (FrameManager.getRenderLock()) {
            int elementIndex;

            // Removes entries from the last one back to the first, so each index stays valid as
            // the list shrinks.
            while ((elementIndex = messageList.children.size() - 1) >= 0) {
                messageList.removeChild(((Panel) messageList.getItem(elementIndex)).getItem(0));
            }
        }
    }

    public final void appendMessage(final ChatSession channel_, final ChatMessage message) {
        addMessage(message.getText(), message.getSender(), message.getTime(), true);
    }

    public final void onChildEvent(final int eventType, final Component container, final Component child) {
        // The input's ChatScreen3.noIndex event, or any child with id 1, submits the input. A
        // child with id 2 opens a smiley picker owned by this panel. A SmileyPicker event of type
        // 2 with stateIndex 1 inserts the chosen smiley at the caret.
        if ((child == input && eventType == ChatScreen3.noIndex) || (child.getId() == 1)) {
            submitInput();
        } else if (child.getId() == 2) {
            final SmileyPicker smileyPicker;

            WindowManager.addWindow(smileyPicker = new SmileyPicker(), this);
            WindowManager.showWindow(smileyPicker, false, WindowManager.normalAnchor, true);
        } else if (eventType == 2 && child instanceof SmileyPicker) {
            final SmileyPicker smileyPicker;

            if ((smileyPicker = (SmileyPicker) child).stateIndex == 1) {
                appendInputText(smileyPicker.selectedSmile);
            }
        }
    }

    public final void hideRoomEvents() {
        showRoomEvents = false;
    }

    private boolean isPrivileged() {
        // True only when the channel is a conference whose isVirtual flag is set. It assumes a
        // channel is present.
        boolean admin;
        if (admin = this.channel.isConference()) {
            admin = (((ChatRoom) this.channel).isVirtual);
        }
        return admin;
    }

    public final void onOccupant(final String occupant_, final Occupant occupant) {
        if (this.channel.isConference()) {
            final ChatRoom conference;
            
            // Every occupant callback re-checks the room's online state to show or hide the input
            // row.
            setInputVisible((conference = (ChatRoom) this.channel).isRoomOnline);
            
            // Event lines need occupant data, room events turned on, a room that is not virtual,
            // and the status setting stored as true, with false used when it is unset.
            if ((occupant != null) && (showRoomEvents) && !isPrivileged() && ((Boolean) SettingsStore.get2(PrefKeys.SHOW_STATUSES_KEY, Boolean.FALSE)).booleanValue()) {
                String eventText = null;
                
                // Checks go in priority order: kick, then ban, then leave, and a join is reported
                // only for other presence types when the occupant's role is 0.
                if (occupant.removalType == 1 && !isPrivileged()) {
                    eventText = "_roomkicked";
                } else if (occupant.removalType == 2 && !isPrivileged()) {
                    eventText = "_roombanned";
                } else if (occupant.presenceType == 1) {
                    eventText = "_roomleft";
                } else if (occupant.presenceType != 1 && occupant.presenceType != 2 && conference.getRole(occupant_) == 0) {
                    eventText = "_roomjoined";
                }
                
                if (eventText != null) {
                    // Passing a null sender makes the event a type 1 line drawn in the header
                    // font.
                    addMessage(new StringBuffer().append(conference.getNickname(occupant_)).append(' ').append(Localizer.format(eventText)).toString(), null, System.currentTimeMillis(), true);
                }
            }
        }
    }

    public final ChatSession getChannel() {
        return channel;
    }

    public final Vector getLinkItems() {
        final Vector links = new Vector();
        // Returns the UrlLabel entries currently in the list, in display order.
        for (int i = 0; i < messageList.children.size(); i++) {
            final Component panelItem;

            if ((panelItem = ((Panel) messageList.getItem(i)).getItem(0)) instanceof UrlLabel) {
                links.addElement(panelItem);
            }
        }
        return links;
    }

    public final boolean onClick(final Component source, final int key) {
        return scrollPane.onClick(source, key);
    }

    public final boolean onRelease(final Component source, final int key) {
        return scrollPane.onRelease(source, key);
    }

    public final boolean onPress(final Component source, final int key) {
        return scrollPane.onPress(source, key);
    }

    public final void appendInputText(final String text_) {
        // Each character goes in at the caret and the caret then moves right, so "ab" inserted at
        // position 3 puts 'a' at 3 and 'b' at 4. The input screen must already exist, which
        // happens once the input row has been shown.
        final DateField2 localInput = this.input;
        String text = text_;
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                localInput.textField.insertChar(localInput.textField.getCaretPos(), text.charAt(i));
                localInput.textField.moveRight();
            }
        }
    }

    public final void hideInputField() {
        setInputVisible(false);
    }

    public final void showInputField() {
        setInputVisible(true);
    }

    public final void onActivate() {
        if (input != null) {
            input.onInit();
        }
    }

    public final void onChannelAttach(final ChatSession channel_) {
        // does nothing

    }

    protected final void tick(final int ticks) {
        // Layout is refreshed on tick only while the panel is invalid and visible, and the base
        // tick always runs afterwards.
        if (!isValid() && FrameManager.isVisibleInFrame(this)) {
            validate();
        }
        super.tick(ticks);
    }

    public final void validate() {
        // While the panel is hidden, validation is postponed, and tick picks it up once the panel
        // becomes visible.
        if (!isValid() && FrameManager.isVisibleInFrame(this)) {
            super.validate();
        }
    }

}
