package dao;

/**
 * The type ResourceDataBase_Impl.getEffectParamDao() declares; its members are those of
 * {@link resourcedao.EffectParamDao}.
 */
public interface EffectParamDao extends resourcedao.EffectParamDao {
}
