package render;

/** A GL texture handed to a renderer, with its size. */
public class TextureInput {
    public final int textureId;
    public final int width;
    public final int height;

    public TextureInput(int textureId, int width, int height) {
        this.textureId = textureId;
        this.width = width;
        this.height = height;
    }
}
