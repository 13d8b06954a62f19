package unnamed;

/**
 * Created when a local game starts; holds nothing.
 */
public final class GameConstants {
}
