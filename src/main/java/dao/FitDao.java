package dao;

/**
 * The type ResourceDataBase_Impl.getFitDao() declares; its members are those of
 * {@link resourcedao.FitDao}.
 */
public interface FitDao extends resourcedao.FitDao {
}
