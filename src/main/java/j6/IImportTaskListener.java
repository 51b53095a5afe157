package j6;

/**
 * Hears an import's errors and progress, from the import threads.
 */
public interface IImportTaskListener {

    void onError(int code, String msg, Throwable throwable);

    void onProgress(int progress, int total);
}
