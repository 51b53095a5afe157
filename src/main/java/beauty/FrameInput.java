package beauty;

import detect.HumanActionHolder;
import render.ZipFileFilter;

/** A frame for the beauty pass: the image and what was detected in it. */
public class FrameInput {
    public ZipFileFilter imageData;
    public HumanActionHolder humanAction;
}
