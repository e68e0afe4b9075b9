/*
 * Carries out Graphics on a Canvas bound to the frame buffer bitmap, so every call draws into that
 * bitmap, which RenderView then scales onto the screen. All calls share one Paint, set by the
 * paint helper to each call's colour, alpha and style, and two Rect objects. Calls therefore must
 * not overlap; runFrame's lock keeps the screens' drawing to one thread at a time.
 */
package frameworkimpl;

import java.io.IOException;
import java.io.InputStream;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import framework.Graphics;
import framework.Image;

/**
 * Draws on a Canvas over the frame buffer. The alpha that a call takes replaces its colour's.
 */
public class AndroidGraphics implements Graphics {

    private final AssetManager assets;
    private final Canvas canvas;
    /**
     * Anti-aliased. The stroke width of 3 set in the constructor is never changed, so it applies
     * to every frame, circle outline and line.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect src = new Rect();
    private final Rect dst = new Rect();

    public AndroidGraphics(AssetManager assets, Bitmap frameBuffer) {
        this.assets = assets;
        this.canvas = new Canvas(frameBuffer);
        paint.setStrokeWidth(3);
    }

    @Override
    public Image newImage(String fileName) {
        try (InputStream in = assets.open(fileName)) {
            return new AndroidImage(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            throw new RuntimeException("Couldn't load image '" + fileName + "'", e);
        }
    }

    /**
     * setAlpha runs after setColor so the call's alpha replaces the colour's own top byte; for
     * example, colour 0x80ff0000 with alpha 255 draws opaque red.
     */
    private Paint paint(int color, int alpha, Paint.Style style) {
        paint.setColor(color);
        paint.setAlpha(alpha);
        paint.setStyle(style);
        return paint;
    }

    @Override
    public void clear(int color) {
        canvas.drawColor(color);
    }

    @Override
    public void fillRect(int x, int y, int width, int height, int color, int alpha) {
        canvas.drawRect(x, y, x + width, y + height, paint(color, alpha, Paint.Style.FILL));
    }

    @Override
    public void drawFramedRect(int x, int y, int width, int height, int frameColor, int fillColor, int alpha) {
        // The fill goes first so the frame's stroke lies on top of it, with the same alpha for
        // both.
        fillRect(x, y, width, height, fillColor, alpha);
        canvas.drawRect(x, y, x + width, y + height, paint(frameColor, alpha, Paint.Style.STROKE));
    }

    @Override
    public void drawImage(Image image, int x, int y, int alpha) {
        // Only the paint's alpha affects a bitmap here, so alpha 128 draws the image about half
        // transparent whatever its own pixels are.
        canvas.drawBitmap(((AndroidImage) image).bitmap, x, y, paint(0xff000000, alpha, Paint.Style.FILL));
    }

    @Override
    public void drawImageRegion(Image image, int x, int y, int srcX, int srcY, int srcWidth, int srcHeight, int alpha) {
        src.set(srcX, srcY, srcX + srcWidth, srcY + srcHeight);
        // The destination has the source's size, so the region is copied 1:1.
        dst.set(x, y, x + srcWidth, y + srcHeight);
        canvas.drawBitmap(((AndroidImage) image).bitmap, src, dst, paint(0xff000000, alpha, Paint.Style.FILL));
    }

    @Override
    public void drawRotatedImage(Image image, int x, int y, int pivotX, int pivotY, float degrees) {
        // save and restore confine the rotation to this image; the image is always drawn fully
        // opaque.
        canvas.save();
        canvas.rotate(degrees, x + pivotX, y + pivotY);
        drawImage(image, x, y, 0xff);
        canvas.restore();
    }

    @Override
    public void drawText(String text, int x, int baselineY, int color, int size) {
        // Text size and alignment stay on the shared paint after a call, which is why each text
        // method sets both before drawing.
        paint.setTextSize(size);
        paint.setTextAlign(Paint.Align.LEFT);
        // The alpha is the colour's top byte: 0xff2e7d32 gives 255, and 0x802e7d32 gives 128.
        canvas.drawText(text, x, baselineY, paint(color, color >>> 24, Paint.Style.FILL));
    }

    @Override
    public void drawTextCentered(String text, int left, int right, int baselineY, int width, int color, int size, int alpha) {
        paint.setTextSize(size);
        paint.setTextAlign(Paint.Align.CENTER);
        // Centre alignment puts the text's middle at left + width / 2; for example, left 40 and
        // width 400 centre it at x 240.
        canvas.drawText(text, left + width / 2, baselineY, paint(color, alpha, Paint.Style.FILL));
    }

    @Override
    public void drawCircle(int x, int y, int radius, int color, int alpha) {
        canvas.drawCircle(x, y, radius, paint(color, alpha, Paint.Style.STROKE));
    }

    @Override
    public void fillCircle(int x, int y, int radius, int color, int alpha) {
        canvas.drawCircle(x, y, radius, paint(color, alpha, Paint.Style.FILL));
    }

    @Override
    public void drawLines(float[] points, int color, int count) {
        // count is the number of floats read from points, so 8 draws two lines; lines are always
        // opaque.
        canvas.drawLines(points, 0, count, paint(color, 0xff, Paint.Style.STROKE));
    }
}
