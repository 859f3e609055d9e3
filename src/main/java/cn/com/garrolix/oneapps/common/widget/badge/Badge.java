package cn.com.garrolix.oneapps.common.widget.badge;

/**
 * A count shown on a corner of a view. The setters return the badge, to be chained.
 */
public interface Badge {

    /**
     * The count shown; 0 or less shows none.
     */
    Badge setBadgeNumber(int badgeNumber);

    /**
     * Where on the view the badge sits, as Gravity flags (e.g. END | TOP).
     */
    Badge setBadgeGravity(int gravity);

    /**
     * How far the badge is moved in from the edges its gravity names, in dp or in pixels.
     */
    Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);

    /**
     * Space between the count and the badge's edge, in dp or in pixels.
     */
    Badge setBadgePadding(float padding, boolean isDpValue);

    /**
     * An outline of the badge, in this colour and width (dp or pixels).
     */
    Badge stroke(int color, float width, boolean isDpValue);
}
