/*
 * Empty class with no state; both constructors do nothing.
 */
package unnamed;

public final class Placeholder
{
    Placeholder() 
    {
    	this((byte)0);
    }
    
    public Placeholder(byte temp) 
    {
    }
}
