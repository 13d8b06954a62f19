/*
 * Callback that receives a numbered event together with its source and calling components.
 */
package unnamed;

public interface ChildEventListener
{
    public void onChildEvent( int eventID, Component source, Component caller );
}
