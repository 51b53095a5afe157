package render;

/** A render pass's set-up: the input texture (R8 filed the class under this name). */
public class OssInitCallback {
    public TextureInput input;
}
