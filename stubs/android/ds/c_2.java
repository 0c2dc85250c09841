package ds;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/** Stand-in for the app's image loader options, handing on to Universal Image Loader's. */
public class c_2 {
    final DisplayImageOptions options;

    c_2(DisplayImageOptions options) {
        this.options = options;
    }

    /** Builder: b loading image, c empty-url image, d(int) failure image, d() builds. */
    public static class a_2 {
        private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheInMemory(true);

        public a_2 b(int resId) {
            builder.showImageOnLoading(resId);
            return this;
        }

        public a_2 c(int resId) {
            builder.showImageForEmptyUri(resId);
            return this;
        }

        public a_2 d(int resId) {
            builder.showImageOnFail(resId);
            return this;
        }

        public c_2 d() {
            return new c_2(builder.build());
        }
    }
}
