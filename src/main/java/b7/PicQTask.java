package b7;

/** One picture-queue task: the shot it belongs to (generation), its source file and result picture. */
public class PicQTask {
    public String id;
    public long generation;
    /** The source file on this device; null until it is known. */
    public String localFilePath;
    /** The result picture; null until the task has produced it. */
    public String picturePath;

    public PicQTask(String id, long generation) {
        this.id = id;
        this.generation = generation;
    }
}
