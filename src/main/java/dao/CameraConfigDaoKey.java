package dao;

/**
 * The type ResourceDataBase_Impl.getCameraConfigDao() declares; its members are those of
 * {@link resourcedao.CameraConfigDao}.
 */
public interface CameraConfigDaoKey extends resourcedao.CameraConfigDao {
}
