package dao;

/**
 * The type ResourceDataBase_Impl.getMakaDao() declares; its members are those of
 * {@link resourcedao.MakaDao}.
 */
public interface FittingCustomParamsDao extends resourcedao.MakaDao {
}
