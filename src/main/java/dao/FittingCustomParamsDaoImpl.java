/*
 * Updates MakaImageEntity rows of table MakaTask through one update adapter, each call in its own
 * transaction. The class offers no reads or inserts.
 */
package dao;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.renvizo.preview.ailab.entity.MakaImageEntity;

/**
 * Implementation of ResourceDataBase.getMakaDao(): the AI-lab picture tasks of table MakaTask.
 */
public final class FittingCustomParamsDaoImpl implements FittingCustomParamsDao {

  private final RoomDatabase __db;

  private final EntityDeletionOrUpdateAdapter<MakaImageEntity> __updateAdapterOfMakaImageEntity;

  public FittingCustomParamsDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__updateAdapterOfMakaImageEntity = new EntityDeletionOrUpdateAdapter<MakaImageEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return EntityCursors.UPDATE_MAKA_IMAGE_ENTITY;
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, final MakaImageEntity entity) {
        EntityCursors.bindMakaImageEntity(statement, entity);
        // The SET list fills the first MAKA_IMAGE_ENTITY_COLUMNS placeholders, so the key for the
        // WHERE clause is bound at the next index.
        EntityCursors.bindMakaImageEntityKey(statement, entity, EntityCursors.MAKA_IMAGE_ENTITY_COLUMNS + 1);
      }
    };
  }

  @Override
  public void update(final MakaImageEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The update matches by key. Because the affected-row count is discarded, an entity whose
      // key has no row changes nothing and raises no error.
      __updateAdapterOfMakaImageEntity.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
