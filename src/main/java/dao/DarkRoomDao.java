package dao;

/**
 * The type ResourceDataBase_Impl.getBorderDao() declares; its members are those of
 * {@link resourcedao.BorderDao}.
 */
public interface DarkRoomDao extends resourcedao.BorderDao {
}
