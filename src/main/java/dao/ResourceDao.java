package dao;

/**
 * The DAO type ResourceDataBase_Impl lists for table ResourceEntity in getRequiredTypeConverters.
 * The database hands out no instance of it.
 */
public interface ResourceDao {
}
