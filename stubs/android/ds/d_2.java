package ds;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/** Stand-in for the app's image loader, handing on to Universal Image Loader. */
public class d_2 {
    private static final d_2 instance = new d_2();

    public static d_2 a() {
        return instance;
    }

    public void a(String url, ImageView view, c_2 options) {
        ImageLoader.getInstance().displayImage(url, view, options.options);
    }
}
