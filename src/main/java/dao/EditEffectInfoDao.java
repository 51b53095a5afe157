package dao;

/**
 * The type ResourceDataBase_Impl.getDarkRoomDao() declares; its members are those of
 * {@link resourcedao.DarkRoomDao}.
 */
public interface EditEffectInfoDao extends resourcedao.DarkRoomDao {
}
