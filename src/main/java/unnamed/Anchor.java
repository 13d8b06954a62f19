/*
 * Plain holder for an x/y position and a bottom Y coordinate.
 */
package unnamed;

class Anchor
{
    int x;
    int y;
    int bottomY;
}
