/*
 * An ImageView that loads its picture through the shared ImageLoader, which AppContext sets up. It
 * shows default_head while loading, for an empty url and when loading fails, so a missing or
 * broken avatar still shows the default head.
 */
package cn.dooone.douke.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.dooone.douke.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/** A head image loaded from its url. */
public class AvatarView extends ImageView {
    private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_head)
            .showImageForEmptyUri(R.drawable.default_head).showImageOnFail(R.drawable.default_head).build();

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAvatarUrl(String url) {
        ImageLoader.getInstance().displayImage(url, this, OPTIONS);
    }
}
