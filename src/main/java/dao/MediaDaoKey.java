package dao;

/**
 * The type ResourceDataBase_Impl.getEffectDao() declares; its members are those of
 * {@link resourcedao.EffectDao}.
 */
public interface MediaDaoKey extends resourcedao.EffectDao {
}
