package beauty;

import java.util.LinkedHashMap;
import java.util.Map;

/** The beauty pass over a picture: its face detection and the beauty values, by beauty item type. */
public class EffectProcessor {
    public final FaceProcessor faceProcessor = new FaceProcessor();
    public final Map<Integer, Float> effectParams = new LinkedHashMap<>();

    public void init() {
        faceProcessor.init();
    }

    public void setEffectParam(float value, int type) {
        effectParams.put(type, value);
    }

    public void release() {
        faceProcessor.release();
        effectParams.clear();
    }
}
