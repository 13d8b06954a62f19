/*
 * Builds a tab header for one ChatPanel: a conference icon for conferences, the panel's title bar,
 * and an AutoHideHelper whose blinking marks activity. The header listens to the session from
 * construction until it is destroyed. New messages start the blink, and attaching or clearing the
 * session stops it.
 */
package unnamed;

final class ChatTabView extends Panel implements ChatListener {

  private Component content;
  private AutoHideHelper scroller;
  private ChatSession room;

  public ChatTabView(ChatPanel view) {
    super();
    this.room      = view.getChannel();
    
    if (view.getChannel().isConference()) {
      SpriteWidget icon = new SpriteWidget(ResourceLoader.getImage(22));
      icon.setAlign(3);
      addItem(icon);
    }
    
    content = view.getTitleBar();
    content.setAlign(3);
    content.setFillHeight(false);
    addItem(content);
    
    scroller = new AutoHideHelper(content);
    addItem(scroller);
    
    if (view.getChannel().isInChatList()) {
      enableScrolling();
    } else {
      disableScrolling();
    }
    
    view.getChannel().addListener(this);
  }
  
  private void enableScrolling() {
    scroller.setBlinking(true);
  }
  
  private void disableScrolling() {
    scroller.setBlinking(false);
  }
  
  protected final void onDestroyed() {
    // Stops listening once destroyed so the room holds no reference to this tab.
    room.removeListener(this);
  }
  
  public final void appendMessage(ChatSession room, ChatMessage msg) {
    // Blinking starts only for sessions in the chat list and only if it is not already running.
    if (room.isInChatList()&&(!scroller.running)) {
      enableScrolling();
    }
  }
  
  public final void hideInputField() {}
  public final void showInputField() {}
  public final void onChannelAttach(ChatSession room) {
    disableScrolling();
  }
  public final void clearMessages(ChatSession room) {
    disableScrolling();
  }
}
