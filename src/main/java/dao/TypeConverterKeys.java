package dao;

/**
 * The type ResourceDataBase_Impl.getFittingCustomParamsDao() declares; its members are those of
 * {@link resourcedao.FittingCustomParamsDao}.
 */
public interface TypeConverterKeys extends resourcedao.FittingCustomParamsDao {
}
