/*
 * Shows a user's level with the single "level" drawable, using setImageLevel to pick the image for
 * that level number.
 */
package utils;

import android.widget.ImageView;

import cn.dooone.douke.R;

public class LevelBadge {
    public static void setLevelImage(ImageView view, int level) {
        view.setImageResource(R.drawable.level);
        view.setImageLevel(level);
    }
}
