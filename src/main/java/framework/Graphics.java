/*
 * The drawing calls screens make, all in frame buffer pixels; AndroidGraphics carries them out on
 * a Canvas bound to that buffer.
 */
package framework;

/**
 * Draws into the 480 x 800 frame buffer. Colours are ARGB; alpha runs from 0 to 255.
 */
public interface Graphics {

    Image newImage(String fileName);

    void clear(int color);

    void fillRect(int x, int y, int width, int height, int color, int alpha);

    void drawFramedRect(int x, int y, int width, int height, int frameColor, int fillColor, int alpha);

    void drawImage(Image image, int x, int y, int alpha);

    /**
     * Copies the srcWidth by srcHeight region at (srcX, srcY) to (x, y) at the same size, with no
     * scaling.
     */
    void drawImageRegion(Image image, int x, int y, int srcX, int srcY, int srcWidth, int srcHeight, int alpha);

    /**
     * Draws the image at x, y turned by degrees (clockwise) about (x + pivotX, y + pivotY).
     */
    void drawRotatedImage(Image image, int x, int y, int pivotX, int pivotY, float degrees);

    /**
     * Takes no alpha argument: the implementation uses the colour's own top byte, so 0xff000000
     * draws opaque black and 0x00ffffff draws nothing.
     */
    void drawText(String text, int x, int baselineY, int color, int size);

    /**
     * Draws the text centred in the width that starts at left and ends at right.
     */
    void drawTextCentered(String text, int left, int right, int baselineY, int width, int color, int size, int alpha);

    void drawCircle(int x, int y, int radius, int color, int alpha);

    void fillCircle(int x, int y, int radius, int color, int alpha);

    /**
     * Draws a line for each four of the first count values: x1, y1, x2, y2.
     */
    void drawLines(float[] points, int color, int count);
}
