package resourcedao;

import com.renvizo.preview.db.entity.EffectParamEntity;

/**
 * The adjusted effect parameters of a theme and border pair ({@link EffectParamEntity}, keyed by
 * EffectParamEntity.buildKey). Handed out by ResourceDataBase.getBorderDao().
 */
public interface BorderDao {

    /** Inserts or replaces the row of the entity's compose key. */
    void save(EffectParamEntity entity);

    /** The parameters stored under {@code composeKey}, or null. */
    EffectParamEntity getByKey(String composeKey);
}
