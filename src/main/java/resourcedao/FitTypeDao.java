package resourcedao;

import com.renvizo.preview.db.entity.PreviousThemeEntity;

import java.util.List;

/**
 * The themes of the app's previous generation ({@link PreviousThemeEntity}, table ThemeEntity),
 * read once when their positions are carried over. Handed out by ResourceDataBase.getFitTypeDao().
 */
public interface FitTypeDao {

    List<PreviousThemeEntity> getAll();

    List<PreviousThemeEntity> getAllPreviousThemes();
}
