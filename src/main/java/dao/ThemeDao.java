package dao;

/**
 * The type ResourceDataBase_Impl.getThemeDao() declares; its members are those of
 * {@link resourcedao.ThemeDao}.
 */
public interface ThemeDao extends resourcedao.ThemeDao {
}
