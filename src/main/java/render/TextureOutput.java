package render;

/** What a renderer draws into: the wanted size, and the texture holding the result. */
public class TextureOutput {
    public int width;
    public int height;
    public int textureId;
}
