package dao;

/**
 * The type ResourceDataBase_Impl.getStartUpDao() declares; its members are those of
 * {@link resourcedao.StartUpDao}.
 */
public interface BorderDao extends resourcedao.StartUpDao {
}
