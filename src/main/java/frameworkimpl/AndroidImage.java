/*
 * Wraps a decoded Bitmap so AndroidGraphics, in the same package, can draw it.
 */
package frameworkimpl;

import android.graphics.Bitmap;

import framework.Image;

public class AndroidImage implements Image {

    final Bitmap bitmap;

    public AndroidImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
