package resourcedao;

import com.renvizo.preview.ailab.entity.MakaImageEntity;

/**
 * The AI-lab picture tasks ({@link MakaImageEntity}, table MakaTask). Handed out by
 * ResourceDataBase.getMakaDao().
 */
public interface MakaDao {

    void update(MakaImageEntity entity);
}
