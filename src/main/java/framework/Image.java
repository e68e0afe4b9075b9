package framework;

/**
 * An image loaded by Graphics.newImage.
 */
public interface Image {
}
