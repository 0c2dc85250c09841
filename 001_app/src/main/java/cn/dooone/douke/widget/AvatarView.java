package cn.dooone.douke.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.dooone.douke.R;

import ds.c_2;
import ds.d_2;

/** A head image loaded from its url. */
public class AvatarView extends ImageView {
    private static final c_2 OPTIONS = new c_2.a_2().b(R.drawable.default_head).c(R.drawable.default_head).d(R.drawable.default_head).d();

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAvatarUrl(String url) {
        d_2.a().a(url, this, OPTIONS);
    }
}
