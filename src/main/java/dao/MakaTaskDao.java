package dao;

/**
 * The DAO type ResourceDataBase_Impl lists for table MakaTask in getRequiredTypeConverters.
 * MakaTask rows are written through ResourceDataBase.getMakaDao().
 */
public interface MakaTaskDao {
}
