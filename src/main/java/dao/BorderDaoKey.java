package dao;

/**
 * The type ResourceDataBase_Impl.getMediaDao() declares; its members are those of
 * {@link resourcedao.MediaDao}.
 */
public interface BorderDaoKey extends resourcedao.MediaDao {
}
