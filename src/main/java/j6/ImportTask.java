package j6;

import com.renvizo.base.activity.BaseFullActivity;
import com.renvizo.common.album.entity.Photo;
import com.renvizo.preview.bean.MediaEffectInfo;
import com.renvizo.preview.viewmodel.ImportEditViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One import: the picked media with their edits (keyed by the media's path), the screen that
 * started it and the listener of its results. With skipExisting, a file already imported under
 * the same name is not copied again.
 */
public final class ImportTask {

    public ArrayList<Photo> photos;

    public BaseFullActivity activity;

    public HashMap<String, MediaEffectInfo> previewMap;

    public boolean skipExisting;

    public Map extras;

    public ImportEditViewModel.ImportTaskListener listener;
}
