package dao;

/**
 * The type ResourceDataBase_Impl.getFitTypeDao() declares; its members are those of
 * {@link resourcedao.FitTypeDao}.
 */
public interface StartUpDaoImpl extends resourcedao.FitTypeDao {
}
