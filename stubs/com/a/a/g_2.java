// Stand-in for the image loader that DetailActivity calls under the name g_2 (stubs/, see
// README): it hands the image file at the given path to Glide, which decodes it off the main
// thread and sets it on the ImageView. Only the calls that DetailActivity makes are here.
package com.a.a;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public final class g_2 {

    private final Context context;
    private String path;

    private g_2(Context context) {
        this.context = context;
    }

    /** Starts a request for the given context. */
    public static g_2 b(Context context) {
        return new g_2(context);
    }

    /** The image file to load. */
    public g_2 a(String path) {
        this.path = path;
        return this;
    }

    /** A request option that this stand-in does not need; the request is unchanged. */
    public g_2 a() {
        return this;
    }

    /** A request option that this stand-in does not need; the request is unchanged. */
    public g_2 b() {
        return this;
    }

    /** Loads the image into the view, cropped to fill it. */
    public void a(ImageView view) {
        Glide.with(context).load(path).centerCrop().into(view);
    }
}
