/*
 * Keeps, for each of eleven entity types, an INSERT OR REPLACE string, an UPDATE OR ABORT string
 * and a DELETE string, along with a binder that fills the INSERT's placeholders from one entity, a
 * reader that turns a cursor into a list, a key binder for the single WHERE placeholder, and the
 * count of bound columns. All fields are constants and no method keeps state. EffectDao and
 * EffectParamDaoImpl hand an INSERT string and its binder to an EntityInsertionAdapter, and pass
 * their query cursors to a reader. For an UPDATE, the column binder fills the SET values first and
 * the key binder then fills index count plus one.
 */
package dao;

import android.database.Cursor;

import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.renvizo.preview.ailab.entity.MakaImageEntity;
import com.renvizo.preview.db.converter.DbTypeConverter;
import com.renvizo.preview.db.converter.OssInitCallback;
import com.renvizo.preview.db.entity.BorderEntity;
import com.renvizo.preview.db.entity.CameraConfigEntity;
import com.renvizo.preview.db.entity.DarkRoomEntity;
import com.renvizo.preview.db.entity.EffectParamEntity;
import com.renvizo.preview.db.entity.FitTypeEntity;
import com.renvizo.preview.db.entity.FittingCustomParamsEntity;
import com.renvizo.preview.db.entity.MediaEntity;
import com.renvizo.preview.db.entity.PreviousThemeEntity;
import com.renvizo.preview.db.entity.StartUpEntity;
import com.renvizo.preview.db.entity.ThemeEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The statements, bindings and cursor readers of the entities of ResourceDataBase, shared by the
 * DAO implementations of this package the way Room's generated DAO classes hold their own. Columns
 * are bound in the order of the CREATE statements in ResourceDataBase_Impl and read by name through
 * CursorUtil, so every reader expects a {@code SELECT *} cursor.
 */
final class EntityCursors {

  /**
   * Only static members are used, so the private constructor keeps the class from being
   * instantiated.
   */
  private EntityCursors() {
  }

  /**
   * ThemeEntity rows go to table `EffectEntity`. The 66 names and 66 placeholders line up one to
   * one with the indexes bindThemeEntity uses. A column added here must be added at the same
   * position in the binder, the UPDATE, the reader and THEME_ENTITY_COLUMNS. OR REPLACE makes an
   * insert that hits an existing primary key or unique value delete that row and write the new
   * one, instead of failing.
   */
  static final String INSERT_THEME_ENTITY = "INSERT OR REPLACE INTO `EffectEntity` (`selectFitList`,`position`,`detailUrl`,`borderKeyList`,`clientPos`,`defaultFitList`,`closePanelTips`,`defaultStatus`,`timeMarkMills`,`timeMarkMode`,`supportShootType`,`hasMixEffect`,`h5Content`,`remainTryCount`,`lastUpdateTryCountTime`,`tryStatus`,`frequentUse`,`headPic`,`resourceType`,`subFilters`,`subFilterIndex`,`parentKey`,`switchIcon`,`lastEnterSampleTime`,`themeType`,`tagId`,`tagName`,`tagWeight`,`tagKey`,`serverPosition`,`key`,`Id`,`name`,`iconUrl`,`md5`,`installPath`,`downloadStatus`,`redDotUrl`,`showRedDot`,`lastClickTime`,`weight`,`onlineTime`,`redDotEndTime`,`isShowActive`,`activeStartTime`,`activeEndTime`,`remoteUrl`,`localMd5`,`builtIn`,`tagIconUrl`,`resLevel`,`authorNickname`,`filterHighlights`,`filmStyleImage`,`echoIcon`,`redPointIcon`,`redLowPointIcon`,`redPointShowStartTime`,`redPointShowEndTime`,`activeTagStyle`,`activeLowTagStyle`,`activeShowStartTime`,`activeShowEndTime`,`tagClickTime`,`redPointIconClicked`,`redLowPointIconClicked`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

  /**
   * Sets the same 66 columns in the same order, so bindThemeEntity can fill placeholders 1 to 66
   * unchanged. Placeholder 67 is the WHERE `key`, filled by bindThemeEntityKey. If a constraint
   * fails, OR ABORT stops the statement and undoes only its own changes, leaving any enclosing
   * transaction active.
   */
  static final String UPDATE_THEME_ENTITY = "UPDATE OR ABORT `EffectEntity` SET `selectFitList` = ?,`position` = ?,`detailUrl` = ?,`borderKeyList` = ?,`clientPos` = ?,`defaultFitList` = ?,`closePanelTips` = ?,`defaultStatus` = ?,`timeMarkMills` = ?,`timeMarkMode` = ?,`supportShootType` = ?,`hasMixEffect` = ?,`h5Content` = ?,`remainTryCount` = ?,`lastUpdateTryCountTime` = ?,`tryStatus` = ?,`frequentUse` = ?,`headPic` = ?,`resourceType` = ?,`subFilters` = ?,`subFilterIndex` = ?,`parentKey` = ?,`switchIcon` = ?,`lastEnterSampleTime` = ?,`themeType` = ?,`tagId` = ?,`tagName` = ?,`tagWeight` = ?,`tagKey` = ?,`serverPosition` = ?,`key` = ?,`Id` = ?,`name` = ?,`iconUrl` = ?,`md5` = ?,`installPath` = ?,`downloadStatus` = ?,`redDotUrl` = ?,`showRedDot` = ?,`lastClickTime` = ?,`weight` = ?,`onlineTime` = ?,`redDotEndTime` = ?,`isShowActive` = ?,`activeStartTime` = ?,`activeEndTime` = ?,`remoteUrl` = ?,`localMd5` = ?,`builtIn` = ?,`tagIconUrl` = ?,`resLevel` = ?,`authorNickname` = ?,`filterHighlights` = ?,`filmStyleImage` = ?,`echoIcon` = ?,`redPointIcon` = ?,`redLowPointIcon` = ?,`redPointShowStartTime` = ?,`redPointShowEndTime` = ?,`activeTagStyle` = ?,`activeLowTagStyle` = ?,`activeShowStartTime` = ?,`activeShowEndTime` = ?,`tagClickTime` = ?,`redPointIconClicked` = ?,`redLowPointIconClicked` = ? WHERE `key` = ?";

  /**
   * The single placeholder, index 1, is the `key` to delete. bindThemeEntityKey with index 1 fills
   * it, and a NULL key deletes no row.
   */
  static final String DELETE_THEME_ENTITY = "DELETE FROM `EffectEntity` WHERE `key` = ?";

  /**
   * Writes every column of one ThemeEntity into placeholders 1 to 66, in the INSERT's column
   * order. Each nullable string follows the same pattern: null binds SQL NULL, and anything else
   * binds the string itself. Numeric values go through bindLong. The statement is only filled
   * here, not executed, so the caller decides whether it runs as an insert or, with a key bound at
   * 67, as an update.
   */
  static void bindThemeEntity(SupportSQLiteStatement stmt, ThemeEntity x) {
    // The three list columns are selectFitList at 1, defaultFitList at 6 and subFilters at 20.
    // Each is serialised by DbTypeConverter.idsBeanListToJson. When that returns null the column
    // gets NULL, and readThemeEntityList turns it back with jsonToIdsBeanList.
    final String _tmpselectFitList = DbTypeConverter.idsBeanListToJson(x.getSelectFitList());
    if (_tmpselectFitList == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindString(1, _tmpselectFitList);
    }
    // Placeholder 2 `position` comes from the mPosition field. Numeric values never take a null
    // branch, so the field's current value is stored even if it was never set.
    stmt.bindLong(2, x.mPosition);
    if (x.mDetailUrl == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, x.mDetailUrl);
    }
    if (x.mBorderKeyList == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, x.mBorderKeyList);
    }
    // clientPos at 5 sits between the two list columns. Both it and position at 2 go through
    // bindLong, so swapping their indexes would store each under the other's name without any
    // error.
    stmt.bindLong(5, x.mClientPos);
    final String _tmpdefaultFitList = DbTypeConverter.idsBeanListToJson(x.getDefaultFitList());
    if (_tmpdefaultFitList == null) {
      stmt.bindNull(6);
    } else {
      stmt.bindString(6, _tmpdefaultFitList);
    }
    // From here to 24 the binder reads through getters, and the reader restores the same columns
    // through the matching setters.
    if (x.getClosePanelTips() == null) {
      stmt.bindNull(7);
    } else {
      stmt.bindString(7, x.getClosePanelTips());
    }
    stmt.bindLong(8, x.getDefaultStatus());
    // The getter and the column have different names: getCustomTimeMarkMills feeds column
    // `timeMarkMills` at index 9. The reader puts the value back with setCustomTimeMarkMills, so
    // renaming either side must keep that pairing.
    stmt.bindLong(9, x.getCustomTimeMarkMills());
    stmt.bindLong(10, x.getTimeMarkMode());
    stmt.bindLong(11, x.getSupportShootType());
    stmt.bindLong(12, x.getHasMixEffect());
    if (x.getH5Content() == null) {
      stmt.bindNull(13);
    } else {
      stmt.bindString(13, x.getH5Content());
    }
    // Columns 14 to 17 (remainTryCount, lastUpdateTryCountTime, tryStatus and frequentUse) are
    // numeric. The reader takes the time with getLong and the other three with getInt.
    stmt.bindLong(14, x.getRemainTryCount());
    stmt.bindLong(15, x.getLastUpdateTryCountTime());
    stmt.bindLong(16, x.getTryStatus());
    stmt.bindLong(17, x.getFrequentUse());
    // getHeadPictureUrl is stored under column `headPic` at 18, and the binder and reader both
    // depend on this name pairing.
    if (x.getHeadPictureUrl() == null) {
      stmt.bindNull(18);
    } else {
      stmt.bindString(18, x.getHeadPictureUrl());
    }
    stmt.bindLong(19, x.getResourceType());
    // getSubFilterList goes to column `subFilters`, and getCurrSubFilterIndex, two lines below,
    // goes to `subFilterIndex`. The reader reverses both with setSubFilterList and
    // setCurrSubFilterIndex.
    final String _tmpsubFilters = DbTypeConverter.idsBeanListToJson(x.getSubFilterList());
    if (_tmpsubFilters == null) {
      stmt.bindNull(20);
    } else {
      stmt.bindString(20, _tmpsubFilters);
    }
    stmt.bindLong(21, x.getCurrSubFilterIndex());
    if (x.getParentKey() == null) {
      stmt.bindNull(22);
    } else {
      stmt.bindString(22, x.getParentKey());
    }
    if (x.getSwitchIcon() == null) {
      stmt.bindNull(23);
    } else {
      stmt.bindString(23, x.getSwitchIcon());
    }
    stmt.bindLong(24, x.getLastEnterSampleTime());
    stmt.bindLong(25, x.themeType);
    // mTagId and mTagWeight are numeric, while mTagName and mTagKey are nullable strings. The four
    // tag columns sit together at 26 to 29, followed by serverPosition at 30.
    stmt.bindLong(26, x.mTagId);
    if (x.mTagName == null) {
      stmt.bindNull(27);
    } else {
      stmt.bindString(27, x.mTagName);
    }
    stmt.bindLong(28, x.mTagWeight);
    if (x.mTagKey == null) {
      stmt.bindNull(29);
    } else {
      stmt.bindString(29, x.mTagKey);
    }
    stmt.bindLong(30, x.mServerPosition);
    // Column 31 `key` is the column UPDATE_THEME_ENTITY and DELETE_THEME_ENTITY match on. A null
    // key is still inserted as NULL, but a later update or delete through bindThemeEntityKey then
    // binds `key` = NULL, which matches no row.
    if (x.key == null) {
      stmt.bindNull(31);
    } else {
      stmt.bindString(31, x.key);
    }
    if (x.id == null) {
      stmt.bindNull(32);
    } else {
      stmt.bindString(32, x.id);
    }
    if (x.name == null) {
      stmt.bindNull(33);
    } else {
      stmt.bindString(33, x.name);
    }
    if (x.iconUrl == null) {
      stmt.bindNull(34);
    } else {
      stmt.bindString(34, x.iconUrl);
    }
    if (x.md5 == null) {
      stmt.bindNull(35);
    } else {
      stmt.bindString(35, x.md5);
    }
    if (x.getInstallPath() == null) {
      stmt.bindNull(36);
    } else {
      stmt.bindString(36, x.getInstallPath());
    }
    stmt.bindLong(37, x.mDownloadStatus);
    if (x.getRedDotUrl() == null) {
      stmt.bindNull(38);
    } else {
      stmt.bindString(38, x.getRedDotUrl());
    }
    stmt.bindLong(39, x.mShowRedDot);
    stmt.bindLong(40, x.mLastClickTime);
    stmt.bindLong(41, x.mWeight);
    // Field and column names differ here: mRedDotOnlineTime fills `onlineTime` at 42, and
    // mRedDotOnlineEndTime fills `redDotEndTime` at 43.
    stmt.bindLong(42, x.mRedDotOnlineTime);
    stmt.bindLong(43, x.mRedDotOnlineEndTime);
    stmt.bindLong(44, x.mIsShowActive);
    stmt.bindLong(45, x.mActiveStartTime);
    stmt.bindLong(46, x.mActiveEndTime);
    if (x.mRemoteUrl == null) {
      stmt.bindNull(47);
    } else {
      stmt.bindString(47, x.mRemoteUrl);
    }
    if (x.getLocalMd5() == null) {
      stmt.bindNull(48);
    } else {
      stmt.bindString(48, x.getLocalMd5());
    }
    // mBuiltIn at 49 is numeric like mShowRedDot at 39, so both are written without a null check.
    stmt.bindLong(49, x.mBuiltIn);
    if (x.mTagIconUrl == null) {
      stmt.bindNull(50);
    } else {
      stmt.bindString(50, x.mTagIconUrl);
    }
    stmt.bindLong(51, x.getResLevel());
    if (x.authorNickname == null) {
      stmt.bindNull(52);
    } else {
      stmt.bindString(52, x.authorNickname);
    }
    // Columns 52 to 57, authorNickname through redLowPointIcon, are six consecutive nullable
    // strings read from public fields.
    if (x.filterHighlights == null) {
      stmt.bindNull(53);
    } else {
      stmt.bindString(53, x.filterHighlights);
    }
    if (x.filmStyleImage == null) {
      stmt.bindNull(54);
    } else {
      stmt.bindString(54, x.filmStyleImage);
    }
    if (x.echoIcon == null) {
      stmt.bindNull(55);
    } else {
      stmt.bindString(55, x.echoIcon);
    }
    if (x.redPointIcon == null) {
      stmt.bindNull(56);
    } else {
      stmt.bindString(56, x.redPointIcon);
    }
    if (x.redLowPointIcon == null) {
      stmt.bindNull(57);
    } else {
      stmt.bindString(57, x.redLowPointIcon);
    }
    // redPointShowStartTime and redPointShowEndTime (58, 59) and the three times at 62 to 64 are
    // numeric and bound with bindLong. The string columns around them need the null branch.
    stmt.bindLong(58, x.redPointShowStartTime);
    stmt.bindLong(59, x.redPointShowEndTime);
    if (x.activeTagStyle == null) {
      stmt.bindNull(60);
    } else {
      stmt.bindString(60, x.activeTagStyle);
    }
    if (x.activeLowTagStyle == null) {
      stmt.bindNull(61);
    } else {
      stmt.bindString(61, x.activeLowTagStyle);
    }
    stmt.bindLong(62, x.activeShowStartTime);
    stmt.bindLong(63, x.activeShowEndTime);
    stmt.bindLong(64, x.tagClickTime);
    if (x.redPointIconClicked == null) {
      stmt.bindNull(65);
    } else {
      stmt.bindString(65, x.redPointIconClicked);
    }
    // The last placeholder, 66, is also the last INSERT column. THEME_ENTITY_COLUMNS holds the
    // same count, so the UPDATE's key can be bound at 67.
    if (x.redLowPointIconClicked == null) {
      stmt.bindNull(66);
    } else {
      stmt.bindString(66, x.redLowPointIconClicked);
    }
  }

  /**
   * Builds one ThemeEntity per remaining row. All 66 column indexes are resolved by name before
   * the loop, so the lookup cost is paid once per cursor rather than once per row. A cursor
   * lacking any of these columns throws from getColumnIndexOrThrow before any entity is built. The
   * method never closes the cursor; the caller owns it.
   */
  static List<ThemeEntity> readThemeEntityList(Cursor _cursor) {
    final int _cursorIndexOfSelectFitList = CursorUtil.getColumnIndexOrThrow(_cursor, "selectFitList");
    final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
    final int _cursorIndexOfDetailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "detailUrl");
    final int _cursorIndexOfBorderKeyList = CursorUtil.getColumnIndexOrThrow(_cursor, "borderKeyList");
    final int _cursorIndexOfClientPos = CursorUtil.getColumnIndexOrThrow(_cursor, "clientPos");
    final int _cursorIndexOfDefaultFitList = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultFitList");
    final int _cursorIndexOfClosePanelTips = CursorUtil.getColumnIndexOrThrow(_cursor, "closePanelTips");
    final int _cursorIndexOfDefaultStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultStatus");
    // This index feeds setCustomTimeMarkMills below, the reverse of the name swap in the binder.
    final int _cursorIndexOfTimeMarkMills = CursorUtil.getColumnIndexOrThrow(_cursor, "timeMarkMills");
    final int _cursorIndexOfTimeMarkMode = CursorUtil.getColumnIndexOrThrow(_cursor, "timeMarkMode");
    final int _cursorIndexOfSupportShootType = CursorUtil.getColumnIndexOrThrow(_cursor, "supportShootType");
    final int _cursorIndexOfHasMixEffect = CursorUtil.getColumnIndexOrThrow(_cursor, "hasMixEffect");
    final int _cursorIndexOfH5Content = CursorUtil.getColumnIndexOrThrow(_cursor, "h5Content");
    final int _cursorIndexOfRemainTryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "remainTryCount");
    final int _cursorIndexOfLastUpdateTryCountTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdateTryCountTime");
    final int _cursorIndexOfTryStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "tryStatus");
    final int _cursorIndexOfFrequentUse = CursorUtil.getColumnIndexOrThrow(_cursor, "frequentUse");
    final int _cursorIndexOfHeadPic = CursorUtil.getColumnIndexOrThrow(_cursor, "headPic");
    final int _cursorIndexOfResourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "resourceType");
    final int _cursorIndexOfSubFilters = CursorUtil.getColumnIndexOrThrow(_cursor, "subFilters");
    final int _cursorIndexOfSubFilterIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "subFilterIndex");
    final int _cursorIndexOfParentKey = CursorUtil.getColumnIndexOrThrow(_cursor, "parentKey");
    final int _cursorIndexOfSwitchIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "switchIcon");
    final int _cursorIndexOfLastEnterSampleTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastEnterSampleTime");
    final int _cursorIndexOfThemeType = CursorUtil.getColumnIndexOrThrow(_cursor, "themeType");
    final int _cursorIndexOfTagId = CursorUtil.getColumnIndexOrThrow(_cursor, "tagId");
    final int _cursorIndexOfTagName = CursorUtil.getColumnIndexOrThrow(_cursor, "tagName");
    final int _cursorIndexOfTagWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "tagWeight");
    final int _cursorIndexOfTagKey = CursorUtil.getColumnIndexOrThrow(_cursor, "tagKey");
    final int _cursorIndexOfServerPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "serverPosition");
    final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "Id");
    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
    final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "iconUrl");
    final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
    final int _cursorIndexOfInstallPath = CursorUtil.getColumnIndexOrThrow(_cursor, "installPath");
    final int _cursorIndexOfDownloadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadStatus");
    final int _cursorIndexOfRedDotUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "redDotUrl");
    final int _cursorIndexOfShowRedDot = CursorUtil.getColumnIndexOrThrow(_cursor, "showRedDot");
    final int _cursorIndexOfLastClickTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastClickTime");
    final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
    final int _cursorIndexOfOnlineTime = CursorUtil.getColumnIndexOrThrow(_cursor, "onlineTime");
    final int _cursorIndexOfRedDotEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "redDotEndTime");
    final int _cursorIndexOfIsShowActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isShowActive");
    final int _cursorIndexOfActiveStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "activeStartTime");
    final int _cursorIndexOfActiveEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "activeEndTime");
    final int _cursorIndexOfRemoteUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteUrl");
    final int _cursorIndexOfLocalMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "localMd5");
    final int _cursorIndexOfBuiltIn = CursorUtil.getColumnIndexOrThrow(_cursor, "builtIn");
    final int _cursorIndexOfTagIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "tagIconUrl");
    final int _cursorIndexOfResLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "resLevel");
    final int _cursorIndexOfAuthorNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "authorNickname");
    final int _cursorIndexOfFilterHighlights = CursorUtil.getColumnIndexOrThrow(_cursor, "filterHighlights");
    final int _cursorIndexOfFilmStyleImage = CursorUtil.getColumnIndexOrThrow(_cursor, "filmStyleImage");
    final int _cursorIndexOfEchoIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "echoIcon");
    final int _cursorIndexOfRedPointIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "redPointIcon");
    final int _cursorIndexOfRedLowPointIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "redLowPointIcon");
    final int _cursorIndexOfRedPointShowStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "redPointShowStartTime");
    final int _cursorIndexOfRedPointShowEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "redPointShowEndTime");
    final int _cursorIndexOfActiveTagStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "activeTagStyle");
    final int _cursorIndexOfActiveLowTagStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "activeLowTagStyle");
    final int _cursorIndexOfActiveShowStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "activeShowStartTime");
    final int _cursorIndexOfActiveShowEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "activeShowEndTime");
    final int _cursorIndexOfTagClickTime = CursorUtil.getColumnIndexOrThrow(_cursor, "tagClickTime");
    final int _cursorIndexOfRedPointIconClicked = CursorUtil.getColumnIndexOrThrow(_cursor, "redPointIconClicked");
    final int _cursorIndexOfRedLowPointIconClicked = CursorUtil.getColumnIndexOrThrow(_cursor, "redLowPointIconClicked");
    // Capacity is the cursor's row count, so the list does not grow while filling. An empty cursor
    // gives an empty list, never null.
    final List<ThemeEntity> _result = new ArrayList<ThemeEntity>(_cursor.getCount());
    // moveToNext starts from the cursor's current position. On a fresh cursor that is the first
    // row, but rows the caller has already passed are not read.
    while (_cursor.moveToNext()) {
      final ThemeEntity x = new ThemeEntity();
      // isNull is checked before getString, so a NULL column becomes a null String.
      // jsonToIdsBeanList then receives null for NULL and the serialised list otherwise.
      x.setSelectFitList(DbTypeConverter.jsonToIdsBeanList(_cursor.isNull(_cursorIndexOfSelectFitList) ? null : _cursor.getString(_cursorIndexOfSelectFitList)));
      // Numeric columns skip the isNull check. A NULL there yields whatever the cursor's getInt
      // returns for NULL, and the entity cannot tell it apart from a stored value.
      x.mPosition = _cursor.getInt(_cursorIndexOfPosition);
      x.mDetailUrl = _cursor.isNull(_cursorIndexOfDetailUrl) ? null : _cursor.getString(_cursorIndexOfDetailUrl);
      x.mBorderKeyList = _cursor.isNull(_cursorIndexOfBorderKeyList) ? null : _cursor.getString(_cursorIndexOfBorderKeyList);
      x.mClientPos = _cursor.getInt(_cursorIndexOfClientPos);
      // defaultFitList goes through the same converter as selectFitList, and setDefaultFitList
      // receives null for a NULL column.
      x.setDefaultFitList(DbTypeConverter.jsonToIdsBeanList(_cursor.isNull(_cursorIndexOfDefaultFitList) ? null : _cursor.getString(_cursorIndexOfDefaultFitList)));
      x.setClosePanelTips(_cursor.isNull(_cursorIndexOfClosePanelTips) ? null : _cursor.getString(_cursorIndexOfClosePanelTips));
      x.setDefaultStatus(_cursor.getInt(_cursorIndexOfDefaultStatus));
      // Read with getLong to match the bindLong on the way in. Cursor.getInt's result for values
      // outside the int range is left to the cursor implementation.
      x.setCustomTimeMarkMills(_cursor.getLong(_cursorIndexOfTimeMarkMills));
      x.setTimeMarkMode(_cursor.getInt(_cursorIndexOfTimeMarkMode));
      x.setSupportShootType(_cursor.getInt(_cursorIndexOfSupportShootType));
      x.setHasMixEffect(_cursor.getInt(_cursorIndexOfHasMixEffect));
      x.setH5Content(_cursor.isNull(_cursorIndexOfH5Content) ? null : _cursor.getString(_cursorIndexOfH5Content));
      x.setRemainTryCount(_cursor.getInt(_cursorIndexOfRemainTryCount));
      x.setLastUpdateTryCountTime(_cursor.getLong(_cursorIndexOfLastUpdateTryCountTime));
      x.setTryStatus(_cursor.getInt(_cursorIndexOfTryStatus));
      x.setFrequentUse(_cursor.getInt(_cursorIndexOfFrequentUse));
      x.setHeadPictureUrl(_cursor.isNull(_cursorIndexOfHeadPic) ? null : _cursor.getString(_cursorIndexOfHeadPic));
      x.setResourceType(_cursor.getInt(_cursorIndexOfResourceType));
      // subFilters returns through jsonToIdsBeanList to setSubFilterList, the third converted list
      // column.
      x.setSubFilterList(DbTypeConverter.jsonToIdsBeanList(_cursor.isNull(_cursorIndexOfSubFilters) ? null : _cursor.getString(_cursorIndexOfSubFilters)));
      x.setCurrSubFilterIndex(_cursor.getInt(_cursorIndexOfSubFilterIndex));
      x.setParentKey(_cursor.isNull(_cursorIndexOfParentKey) ? null : _cursor.getString(_cursorIndexOfParentKey));
      x.setSwitchIcon(_cursor.isNull(_cursorIndexOfSwitchIcon) ? null : _cursor.getString(_cursorIndexOfSwitchIcon));
      x.setLastEnterSampleTime(_cursor.getLong(_cursorIndexOfLastEnterSampleTime));
      // themeType is an int column in this table, copied straight into the field. MediaEntity's
      // themeType column holds a string instead.
      x.themeType = _cursor.getInt(_cursorIndexOfThemeType);
      x.mTagId = _cursor.getInt(_cursorIndexOfTagId);
      x.mTagName = _cursor.isNull(_cursorIndexOfTagName) ? null : _cursor.getString(_cursorIndexOfTagName);
      x.mTagWeight = _cursor.getInt(_cursorIndexOfTagWeight);
      x.mTagKey = _cursor.isNull(_cursorIndexOfTagKey) ? null : _cursor.getString(_cursorIndexOfTagKey);
      x.mServerPosition = _cursor.getInt(_cursorIndexOfServerPosition);
      // key, the match column of UPDATE and DELETE, comes back as null when the row stores NULL.
      x.key = _cursor.isNull(_cursorIndexOfKey) ? null : _cursor.getString(_cursorIndexOfKey);
      x.id = _cursor.isNull(_cursorIndexOfId) ? null : _cursor.getString(_cursorIndexOfId);
      x.name = _cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName);
      x.iconUrl = _cursor.isNull(_cursorIndexOfIconUrl) ? null : _cursor.getString(_cursorIndexOfIconUrl);
      x.md5 = _cursor.isNull(_cursorIndexOfMd5) ? null : _cursor.getString(_cursorIndexOfMd5);
      x.setInstallPath(_cursor.isNull(_cursorIndexOfInstallPath) ? null : _cursor.getString(_cursorIndexOfInstallPath));
      x.mDownloadStatus = _cursor.getInt(_cursorIndexOfDownloadStatus);
      x.setRedDotUrl(_cursor.isNull(_cursorIndexOfRedDotUrl) ? null : _cursor.getString(_cursorIndexOfRedDotUrl));
      x.mShowRedDot = _cursor.getInt(_cursorIndexOfShowRedDot);
      x.mLastClickTime = _cursor.getLong(_cursorIndexOfLastClickTime);
      x.mWeight = _cursor.getInt(_cursorIndexOfWeight);
      // onlineTime and redDotEndTime return to mRedDotOnlineTime and mRedDotOnlineEndTime,
      // reversing the binder's name mapping.
      x.mRedDotOnlineTime = _cursor.getLong(_cursorIndexOfOnlineTime);
      x.mRedDotOnlineEndTime = _cursor.getLong(_cursorIndexOfRedDotEndTime);
      x.mIsShowActive = _cursor.getInt(_cursorIndexOfIsShowActive);
      x.mActiveStartTime = _cursor.getLong(_cursorIndexOfActiveStartTime);
      x.mActiveEndTime = _cursor.getLong(_cursorIndexOfActiveEndTime);
      x.mRemoteUrl = _cursor.isNull(_cursorIndexOfRemoteUrl) ? null : _cursor.getString(_cursorIndexOfRemoteUrl);
      x.setLocalMd5(_cursor.isNull(_cursorIndexOfLocalMd5) ? null : _cursor.getString(_cursorIndexOfLocalMd5));
      x.mBuiltIn = _cursor.getInt(_cursorIndexOfBuiltIn);
      x.mTagIconUrl = _cursor.isNull(_cursorIndexOfTagIconUrl) ? null : _cursor.getString(_cursorIndexOfTagIconUrl);
      x.setResLevel(_cursor.getInt(_cursorIndexOfResLevel));
      x.authorNickname = _cursor.isNull(_cursorIndexOfAuthorNickname) ? null : _cursor.getString(_cursorIndexOfAuthorNickname);
      x.filterHighlights = _cursor.isNull(_cursorIndexOfFilterHighlights) ? null : _cursor.getString(_cursorIndexOfFilterHighlights);
      x.filmStyleImage = _cursor.isNull(_cursorIndexOfFilmStyleImage) ? null : _cursor.getString(_cursorIndexOfFilmStyleImage);
      x.echoIcon = _cursor.isNull(_cursorIndexOfEchoIcon) ? null : _cursor.getString(_cursorIndexOfEchoIcon);
      x.redPointIcon = _cursor.isNull(_cursorIndexOfRedPointIcon) ? null : _cursor.getString(_cursorIndexOfRedPointIcon);
      x.redLowPointIcon = _cursor.isNull(_cursorIndexOfRedLowPointIcon) ? null : _cursor.getString(_cursorIndexOfRedLowPointIcon);
      x.redPointShowStartTime = _cursor.getLong(_cursorIndexOfRedPointShowStartTime);
      x.redPointShowEndTime = _cursor.getLong(_cursorIndexOfRedPointShowEndTime);
      x.activeTagStyle = _cursor.isNull(_cursorIndexOfActiveTagStyle) ? null : _cursor.getString(_cursorIndexOfActiveTagStyle);
      x.activeLowTagStyle = _cursor.isNull(_cursorIndexOfActiveLowTagStyle) ? null : _cursor.getString(_cursorIndexOfActiveLowTagStyle);
      x.activeShowStartTime = _cursor.getLong(_cursorIndexOfActiveShowStartTime);
      x.activeShowEndTime = _cursor.getLong(_cursorIndexOfActiveShowEndTime);
      x.tagClickTime = _cursor.getLong(_cursorIndexOfTagClickTime);
      x.redPointIconClicked = _cursor.isNull(_cursorIndexOfRedPointIconClicked) ? null : _cursor.getString(_cursorIndexOfRedPointIconClicked);
      x.redLowPointIconClicked = _cursor.isNull(_cursorIndexOfRedLowPointIconClicked) ? null : _cursor.getString(_cursorIndexOfRedLowPointIconClicked);
      // Each entity is added only after all 66 columns are copied into it. An exception mid-row
      // leaves the partly filled entity out of the result and propagates to the caller.
      _result.add(x);
    }
    return _result;
  }

  /**
   * PreviousThemeEntity rows go to table `ThemeEntity`, a different table from the one ThemeEntity
   * itself uses. Its 23 columns match bindPreviousThemeEntity's indexes 1 to 23 and
   * PREVIOUS_THEME_ENTITY_COLUMNS. OR REPLACE overwrites a row that conflicts on a key instead of
   * failing.
   */
  static final String INSERT_PREVIOUS_THEME_ENTITY = "INSERT OR REPLACE INTO `ThemeEntity` (`position`,`detailUrl`,`hasGoDetail`,`borderKey`,`borderKeyList`,`borderStatus`,`tagIconUrl`,`resLevel`,`clientPos`,`Id`,`name`,`iconUrl`,`md5`,`key`,`versionNumber`,`installPath`,`downloadStatus`,`redDotUrl`,`parentRedDotUrl`,`showRedDot`,`lastClickTime`,`weight`,`onlineTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

  /**
   * Unlike the ThemeEntity UPDATE, this one matches on `Id` rather than `key`. The WHERE
   * placeholder is 24 and is filled by bindPreviousThemeEntityKey.
   */
  static final String UPDATE_PREVIOUS_THEME_ENTITY = "UPDATE OR ABORT `ThemeEntity` SET `position` = ?,`detailUrl` = ?,`hasGoDetail` = ?,`borderKey` = ?,`borderKeyList` = ?,`borderStatus` = ?,`tagIconUrl` = ?,`resLevel` = ?,`clientPos` = ?,`Id` = ?,`name` = ?,`iconUrl` = ?,`md5` = ?,`key` = ?,`versionNumber` = ?,`installPath` = ?,`downloadStatus` = ?,`redDotUrl` = ?,`parentRedDotUrl` = ?,`showRedDot` = ?,`lastClickTime` = ?,`weight` = ?,`onlineTime` = ? WHERE `Id` = ?";

  /**
   * Deletes by `Id` through placeholder 1. A null id binds NULL and removes nothing.
   */
  static final String DELETE_PREVIOUS_THEME_ENTITY = "DELETE FROM `ThemeEntity` WHERE `Id` = ?";

  /**
   * Fills placeholders 1 to 23 from fields only. This binder uses no getters or type converters,
   * so every value is stored exactly as the field holds it.
   */
  static void bindPreviousThemeEntity(SupportSQLiteStatement stmt, PreviousThemeEntity x) {
    stmt.bindLong(1, x.mPosition);
    if (x.mDetailUrl == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, x.mDetailUrl);
    }
    stmt.bindLong(3, x.mHasGoDetail);
    if (x.mBorderKey == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, x.mBorderKey);
    }
    if (x.mBorderKeyList == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindString(5, x.mBorderKeyList);
    }
    // The field mBorderSaveStatus is stored in column `borderStatus`, and the reader maps the
    // column back to the same field.
    stmt.bindLong(6, x.mBorderSaveStatus);
    if (x.mTagIconUrl == null) {
      stmt.bindNull(7);
    } else {
      stmt.bindString(7, x.mTagIconUrl);
    }
    stmt.bindLong(8, x.mResLevel);
    stmt.bindLong(9, x.mClientPos);
    // Column 10 `Id` is the match column of this table's UPDATE and DELETE, so the id bound here
    // is the value later updates must repeat.
    if (x.id == null) {
      stmt.bindNull(10);
    } else {
      stmt.bindString(10, x.id);
    }
    if (x.name == null) {
      stmt.bindNull(11);
    } else {
      stmt.bindString(11, x.name);
    }
    if (x.iconUrl == null) {
      stmt.bindNull(12);
    } else {
      stmt.bindString(12, x.iconUrl);
    }
    if (x.md5 == null) {
      stmt.bindNull(13);
    } else {
      stmt.bindString(13, x.md5);
    }
    if (x.key == null) {
      stmt.bindNull(14);
    } else {
      stmt.bindString(14, x.key);
    }
    if (x.versionNumber == null) {
      stmt.bindNull(15);
    } else {
      stmt.bindString(15, x.versionNumber);
    }
    if (x.mInstallPath == null) {
      stmt.bindNull(16);
    } else {
      stmt.bindString(16, x.mInstallPath);
    }
    stmt.bindLong(17, x.mDownloadStatus);
    if (x.mRedDotUrl == null) {
      stmt.bindNull(18);
    } else {
      stmt.bindString(18, x.mRedDotUrl);
    }
    if (x.mParentRedDotUrl == null) {
      stmt.bindNull(19);
    } else {
      stmt.bindString(19, x.mParentRedDotUrl);
    }
    stmt.bindLong(20, x.mShowRedDot);
    stmt.bindLong(21, x.mLastClickTime);
    stmt.bindLong(22, x.mWeight);
    // The last column, 23, is `onlineTime` from mOnlineTime. ThemeEntity stores its online time
    // under the same column name, but from mRedDotOnlineTime.
    stmt.bindLong(23, x.mOnlineTime);
  }

  /**
   * Mirrors readThemeEntityList for the 23 columns of table `ThemeEntity`. Indexes are resolved
   * once by name, one new entity is made per remaining row, string columns are null-checked and
   * numeric columns are read directly.
   */
  static List<PreviousThemeEntity> readPreviousThemeEntityList(Cursor _cursor) {
    final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
    final int _cursorIndexOfDetailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "detailUrl");
    final int _cursorIndexOfHasGoDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "hasGoDetail");
    final int _cursorIndexOfBorderKey = CursorUtil.getColumnIndexOrThrow(_cursor, "borderKey");
    final int _cursorIndexOfBorderKeyList = CursorUtil.getColumnIndexOrThrow(_cursor, "borderKeyList");
    final int _cursorIndexOfBorderStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "borderStatus");
    final int _cursorIndexOfTagIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "tagIconUrl");
    final int _cursorIndexOfResLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "resLevel");
    final int _cursorIndexOfClientPos = CursorUtil.getColumnIndexOrThrow(_cursor, "clientPos");
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "Id");
    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
    final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "iconUrl");
    final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
    final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
    final int _cursorIndexOfVersionNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "versionNumber");
    final int _cursorIndexOfInstallPath = CursorUtil.getColumnIndexOrThrow(_cursor, "installPath");
    final int _cursorIndexOfDownloadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadStatus");
    final int _cursorIndexOfRedDotUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "redDotUrl");
    final int _cursorIndexOfParentRedDotUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "parentRedDotUrl");
    final int _cursorIndexOfShowRedDot = CursorUtil.getColumnIndexOrThrow(_cursor, "showRedDot");
    final int _cursorIndexOfLastClickTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastClickTime");
    final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
    final int _cursorIndexOfOnlineTime = CursorUtil.getColumnIndexOrThrow(_cursor, "onlineTime");
    final List<PreviousThemeEntity> _result = new ArrayList<PreviousThemeEntity>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      final PreviousThemeEntity x = new PreviousThemeEntity();
      x.mPosition = _cursor.getInt(_cursorIndexOfPosition);
      x.mDetailUrl = _cursor.isNull(_cursorIndexOfDetailUrl) ? null : _cursor.getString(_cursorIndexOfDetailUrl);
      x.mHasGoDetail = _cursor.getInt(_cursorIndexOfHasGoDetail);
      x.mBorderKey = _cursor.isNull(_cursorIndexOfBorderKey) ? null : _cursor.getString(_cursorIndexOfBorderKey);
      x.mBorderKeyList = _cursor.isNull(_cursorIndexOfBorderKeyList) ? null : _cursor.getString(_cursorIndexOfBorderKeyList);
      // Column `borderStatus` returns to mBorderSaveStatus, the field bindPreviousThemeEntity read
      // it from.
      x.mBorderSaveStatus = _cursor.getInt(_cursorIndexOfBorderStatus);
      x.mTagIconUrl = _cursor.isNull(_cursorIndexOfTagIconUrl) ? null : _cursor.getString(_cursorIndexOfTagIconUrl);
      x.mResLevel = _cursor.getInt(_cursorIndexOfResLevel);
      x.mClientPos = _cursor.getInt(_cursorIndexOfClientPos);
      x.id = _cursor.isNull(_cursorIndexOfId) ? null : _cursor.getString(_cursorIndexOfId);
      x.name = _cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName);
      x.iconUrl = _cursor.isNull(_cursorIndexOfIconUrl) ? null : _cursor.getString(_cursorIndexOfIconUrl);
      x.md5 = _cursor.isNull(_cursorIndexOfMd5) ? null : _cursor.getString(_cursorIndexOfMd5);
      x.key = _cursor.isNull(_cursorIndexOfKey) ? null : _cursor.getString(_cursorIndexOfKey);
      x.versionNumber = _cursor.isNull(_cursorIndexOfVersionNumber) ? null : _cursor.getString(_cursorIndexOfVersionNumber);
      x.mInstallPath = _cursor.isNull(_cursorIndexOfInstallPath) ? null : _cursor.getString(_cursorIndexOfInstallPath);
      x.mDownloadStatus = _cursor.getInt(_cursorIndexOfDownloadStatus);
      x.mRedDotUrl = _cursor.isNull(_cursorIndexOfRedDotUrl) ? null : _cursor.getString(_cursorIndexOfRedDotUrl);
      x.mParentRedDotUrl = _cursor.isNull(_cursorIndexOfParentRedDotUrl) ? null : _cursor.getString(_cursorIndexOfParentRedDotUrl);
      x.mShowRedDot = _cursor.getInt(_cursorIndexOfShowRedDot);
      x.mLastClickTime = _cursor.getLong(_cursorIndexOfLastClickTime);
      x.mWeight = _cursor.getInt(_cursorIndexOfWeight);
      x.mOnlineTime = _cursor.getLong(_cursorIndexOfOnlineTime);
      _result.add(x);
    }
    return _result;
  }

  /**
   * MediaEntity rows, 27 columns. The first value goes through nullif(?, 0): a bound id of 0
   * becomes NULL, while any other id, such as 42, is stored as given and replaces a row already
   * holding it. When `Id` is an INTEGER PRIMARY KEY, SQLite gives a NULL id the next free rowid.
   */
  static final String INSERT_MEDIA_ENTITY = "INSERT OR REPLACE INTO `MediaEntity` (`Id`,`path`,`originPath`,`takeMode`,`rotation`,`firstFramePath`,`picToVideoPath`,`duration`,`position`,`themeType`,`deleteStatus`,`deleteTime`,`captureTime`,`originalCaptureTime`,`editTime`,`themeKey`,`subThemeKey`,`thumbnailScaleType`,`width`,`height`,`validWidth`,`validHeight`,`combineStatus`,`playTypeKey`,`playGameId`,`edit_id`,`filterSource`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

  /**
   * Sets all 27 columns, `Id` included, and matches on `Id` at placeholder 28. There is no nullif
   * here, so an entity with id 0 is matched as 0.
   */
  static final String UPDATE_MEDIA_ENTITY = "UPDATE OR ABORT `MediaEntity` SET `Id` = ?,`path` = ?,`originPath` = ?,`takeMode` = ?,`rotation` = ?,`firstFramePath` = ?,`picToVideoPath` = ?,`duration` = ?,`position` = ?,`themeType` = ?,`deleteStatus` = ?,`deleteTime` = ?,`captureTime` = ?,`originalCaptureTime` = ?,`editTime` = ?,`themeKey` = ?,`subThemeKey` = ?,`thumbnailScaleType` = ?,`width` = ?,`height` = ?,`validWidth` = ?,`validHeight` = ?,`combineStatus` = ?,`playTypeKey` = ?,`playGameId` = ?,`edit_id` = ?,`filterSource` = ? WHERE `Id` = ?";

  /**
   * Deletes by numeric `Id` at placeholder 1, bound with bindMediaEntityKey.
   */
  static final String DELETE_MEDIA_ENTITY = "DELETE FROM `MediaEntity` WHERE `Id` = ?";

  /**
   * Fills placeholders 1 to 27 through MediaEntity's getters. Placeholder 1 is the id as a long,
   * and the INSERT's nullif decides whether it is kept or turned into NULL.
   */
  static void bindMediaEntity(SupportSQLiteStatement stmt, MediaEntity x) {
    stmt.bindLong(1, x.getId());
    if (x.getPath() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, x.getPath());
    }
    if (x.getOriginPath() == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, x.getOriginPath());
    }
    stmt.bindLong(4, x.getTakeMode());
    stmt.bindLong(5, x.getRotation());
    if (x.getFirstFramePath() == null) {
      stmt.bindNull(6);
    } else {
      stmt.bindString(6, x.getFirstFramePath());
    }
    if (x.getPicToVideoPath() == null) {
      stmt.bindNull(7);
    } else {
      stmt.bindString(7, x.getPicToVideoPath());
    }
    stmt.bindLong(8, x.getDuration());
    stmt.bindLong(9, x.getPosition());
    // themeType is a string in this table, so it takes the null branch. The EffectEntity table
    // binds its own themeType with bindLong.
    if (x.getThemeType() == null) {
      stmt.bindNull(10);
    } else {
      stmt.bindString(10, x.getThemeType());
    }
    // deleteStatus and deleteTime are a status and a time bound back to back. The reader reads
    // them with getInt and getLong.
    stmt.bindLong(11, x.getDeleteStatus());
    stmt.bindLong(12, x.getDeleteTime());
    stmt.bindLong(13, x.getCaptureTime());
    stmt.bindLong(14, x.getOriginalCaptureTime());
    stmt.bindLong(15, x.getEditTime());
    if (x.getThemeKey() == null) {
      stmt.bindNull(16);
    } else {
      stmt.bindString(16, x.getThemeKey());
    }
    if (x.getSubThemeKey() == null) {
      stmt.bindNull(17);
    } else {
      stmt.bindString(17, x.getSubThemeKey());
    }
    stmt.bindLong(18, x.getThumbnailScaleType());
    // Columns 19 to 22 (width, height, validWidth and validHeight) are four separate numeric
    // columns. Swapping two bind indexes would store one value under another's name without error.
    stmt.bindLong(19, x.getWidth());
    stmt.bindLong(20, x.getHeight());
    stmt.bindLong(21, x.getValidWidth());
    stmt.bindLong(22, x.getValidHeight());
    stmt.bindLong(23, x.getCombineStatus());
    stmt.bindLong(24, x.getPlayTypeKey());
    if (x.getPlayGameId() == null) {
      stmt.bindNull(25);
    } else {
      stmt.bindString(25, x.getPlayGameId());
    }
    // getEditId is stored in column `edit_id`, the one column name here with an underscore, and
    // the reader looks up the same spelling.
    stmt.bindLong(26, x.getEditId());
    if (x.getFilterSource() == null) {
      stmt.bindNull(27);
    } else {
      stmt.bindString(27, x.getFilterSource());
    }
  }

  /**
   * Reads the 27 MediaEntity columns by name and builds one entity per remaining row through the
   * setters, the reverse of bindMediaEntity.
   */
  static List<MediaEntity> readMediaEntityList(Cursor _cursor) {
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "Id");
    final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
    final int _cursorIndexOfOriginPath = CursorUtil.getColumnIndexOrThrow(_cursor, "originPath");
    final int _cursorIndexOfTakeMode = CursorUtil.getColumnIndexOrThrow(_cursor, "takeMode");
    final int _cursorIndexOfRotation = CursorUtil.getColumnIndexOrThrow(_cursor, "rotation");
    final int _cursorIndexOfFirstFramePath = CursorUtil.getColumnIndexOrThrow(_cursor, "firstFramePath");
    final int _cursorIndexOfPicToVideoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "picToVideoPath");
    final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
    final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
    final int _cursorIndexOfThemeType = CursorUtil.getColumnIndexOrThrow(_cursor, "themeType");
    final int _cursorIndexOfDeleteStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "deleteStatus");
    final int _cursorIndexOfDeleteTime = CursorUtil.getColumnIndexOrThrow(_cursor, "deleteTime");
    final int _cursorIndexOfCaptureTime = CursorUtil.getColumnIndexOrThrow(_cursor, "captureTime");
    final int _cursorIndexOfOriginalCaptureTime = CursorUtil.getColumnIndexOrThrow(_cursor, "originalCaptureTime");
    final int _cursorIndexOfEditTime = CursorUtil.getColumnIndexOrThrow(_cursor, "editTime");
    final int _cursorIndexOfThemeKey = CursorUtil.getColumnIndexOrThrow(_cursor, "themeKey");
    final int _cursorIndexOfSubThemeKey = CursorUtil.getColumnIndexOrThrow(_cursor, "subThemeKey");
    final int _cursorIndexOfThumbnailScaleType = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailScaleType");
    final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
    final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
    final int _cursorIndexOfValidWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "validWidth");
    final int _cursorIndexOfValidHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "validHeight");
    final int _cursorIndexOfCombineStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "combineStatus");
    final int _cursorIndexOfPlayTypeKey = CursorUtil.getColumnIndexOrThrow(_cursor, "playTypeKey");
    final int _cursorIndexOfPlayGameId = CursorUtil.getColumnIndexOrThrow(_cursor, "playGameId");
    final int _cursorIndexOfEdit_id = CursorUtil.getColumnIndexOrThrow(_cursor, "edit_id");
    final int _cursorIndexOfFilterSource = CursorUtil.getColumnIndexOrThrow(_cursor, "filterSource");
    final List<MediaEntity> _result = new ArrayList<MediaEntity>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      final MediaEntity x = new MediaEntity();
      x.setId(_cursor.getLong(_cursorIndexOfId));
      x.setPath(_cursor.isNull(_cursorIndexOfPath) ? null : _cursor.getString(_cursorIndexOfPath));
      x.setOriginPath(_cursor.isNull(_cursorIndexOfOriginPath) ? null : _cursor.getString(_cursorIndexOfOriginPath));
      x.setTakeMode(_cursor.getInt(_cursorIndexOfTakeMode));
      x.setRotation(_cursor.getInt(_cursorIndexOfRotation));
      x.setFirstFramePath(_cursor.isNull(_cursorIndexOfFirstFramePath) ? null : _cursor.getString(_cursorIndexOfFirstFramePath));
      x.setPicToVideoPath(_cursor.isNull(_cursorIndexOfPicToVideoPath) ? null : _cursor.getString(_cursorIndexOfPicToVideoPath));
      // duration, like the time columns below it, is read with getLong to match bindLong. Width,
      // height and the status columns use getInt.
      x.setDuration(_cursor.getLong(_cursorIndexOfDuration));
      x.setPosition(_cursor.getInt(_cursorIndexOfPosition));
      x.setThemeType(_cursor.isNull(_cursorIndexOfThemeType) ? null : _cursor.getString(_cursorIndexOfThemeType));
      x.setDeleteStatus(_cursor.getInt(_cursorIndexOfDeleteStatus));
      x.setDeleteTime(_cursor.getLong(_cursorIndexOfDeleteTime));
      x.setCaptureTime(_cursor.getLong(_cursorIndexOfCaptureTime));
      x.setOriginalCaptureTime(_cursor.getLong(_cursorIndexOfOriginalCaptureTime));
      x.setEditTime(_cursor.getLong(_cursorIndexOfEditTime));
      x.setThemeKey(_cursor.isNull(_cursorIndexOfThemeKey) ? null : _cursor.getString(_cursorIndexOfThemeKey));
      x.setSubThemeKey(_cursor.isNull(_cursorIndexOfSubThemeKey) ? null : _cursor.getString(_cursorIndexOfSubThemeKey));
      x.setThumbnailScaleType(_cursor.getInt(_cursorIndexOfThumbnailScaleType));
      x.setWidth(_cursor.getInt(_cursorIndexOfWidth));
      x.setHeight(_cursor.getInt(_cursorIndexOfHeight));
      x.setValidWidth(_cursor.getInt(_cursorIndexOfValidWidth));
      x.setValidHeight(_cursor.getInt(_cursorIndexOfValidHeight));
      x.setCombineStatus(_cursor.getInt(_cursorIndexOfCombineStatus));
      x.setPlayTypeKey(_cursor.getInt(_cursorIndexOfPlayTypeKey));
      x.setPlayGameId(_cursor.isNull(_cursorIndexOfPlayGameId) ? null : _cursor.getString(_cursorIndexOfPlayGameId));
      // edit_id returns through setEditId, read with getLong.
      x.setEditId(_cursor.getLong(_cursorIndexOfEdit_id));
      x.setFilterSource(_cursor.isNull(_cursorIndexOfFilterSource) ? null : _cursor.getString(_cursorIndexOfFilterSource));
      _result.add(x);
    }
    return _result;
  }

  /**
   * CameraConfigEntity rows, 31 columns, with the same nullif(?, 0) on `Id` as the MediaEntity
   * INSERT. An entity with id 0 is written with NULL in place of the id; any other id is written
   * as given and replaces the row it conflicts with.
   */
  static final String INSERT_CAMERA_CONFIG_ENTITY = "INSERT OR REPLACE INTO `CameraConfigEntity` (`Id`,`bindThemeKey`,`expectPictureSize`,`ratioList`,`shooting`,`shootEffectPath`,`shootEffectType`,`thumbnailEffectPath`,`minNum`,`maxNum`,`closePanelTips`,`audioPath`,`frameNum`,`outWidth`,`outHeight`,`combineVideo`,`thumbnailOutWidth`,`thumbnailOutHeight`,`visibleWidth`,`thumbnailScaleType`,`pictureFormat`,`extraType`,`smallWindowStatus`,`loadFileVersion`,`enableHighCameraSetting`,`exposureEnabled`,`shutterSpEnabled`,`ISOEnabled`,`colorEnabled`,`colorMode`,`preProcess`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

  /**
   * Sets the 31 columns and matches on `Id` at placeholder 32, filled by
   * bindCameraConfigEntityKey.
   */
  static final String UPDATE_CAMERA_CONFIG_ENTITY = "UPDATE OR ABORT `CameraConfigEntity` SET `Id` = ?,`bindThemeKey` = ?,`expectPictureSize` = ?,`ratioList` = ?,`shooting` = ?,`shootEffectPath` = ?,`shootEffectType` = ?,`thumbnailEffectPath` = ?,`minNum` = ?,`maxNum` = ?,`closePanelTips` = ?,`audioPath` = ?,`frameNum` = ?,`outWidth` = ?,`outHeight` = ?,`combineVideo` = ?,`thumbnailOutWidth` = ?,`thumbnailOutHeight` = ?,`visibleWidth` = ?,`thumbnailScaleType` = ?,`pictureFormat` = ?,`extraType` = ?,`smallWindowStatus` = ?,`loadFileVersion` = ?,`enableHighCameraSetting` = ?,`exposureEnabled` = ?,`shutterSpEnabled` = ?,`ISOEnabled` = ?,`colorEnabled` = ?,`colorMode` = ?,`preProcess` = ? WHERE `Id` = ?";

  /**
   * Deletes by `Id` at placeholder 1.
   */
  static final String DELETE_CAMERA_CONFIG_ENTITY = "DELETE FROM `CameraConfigEntity` WHERE `Id` = ?";

  /**
   * Fills placeholders 1 to 31 from getters. expectPictureSize and ratioList are bound as nullable
   * strings, while the counts, dimensions and Enabled columns go through bindLong.
   */
  static void bindCameraConfigEntity(SupportSQLiteStatement stmt, CameraConfigEntity x) {
    stmt.bindLong(1, x.getId());
    if (x.getBindThemeKey() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, x.getBindThemeKey());
    }
    if (x.getExpectPictureSize() == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, x.getExpectPictureSize());
    }
    if (x.getRatioList() == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, x.getRatioList());
    }
    if (x.getShooting() == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindString(5, x.getShooting());
    }
    if (x.getShootEffectPath() == null) {
      stmt.bindNull(6);
    } else {
      stmt.bindString(6, x.getShootEffectPath());
    }
    if (x.getShootEffectType() == null) {
      stmt.bindNull(7);
    } else {
      stmt.bindString(7, x.getShootEffectType());
    }
    if (x.getThumbnailEffectPath() == null) {
      stmt.bindNull(8);
    } else {
      stmt.bindString(8, x.getThumbnailEffectPath());
    }
    stmt.bindLong(9, x.getMinNum());
    stmt.bindLong(10, x.getMaxNum());
    if (x.getClosePanelTips() == null) {
      stmt.bindNull(11);
    } else {
      stmt.bindString(11, x.getClosePanelTips());
    }
    if (x.getAudioPath() == null) {
      stmt.bindNull(12);
    } else {
      stmt.bindString(12, x.getAudioPath());
    }
    stmt.bindLong(13, x.getFrameNum());
    stmt.bindLong(14, x.getOutWidth());
    stmt.bindLong(15, x.getOutHeight());
    stmt.bindLong(16, x.getCombineVideo());
    stmt.bindLong(17, x.getThumbnailOutWidth());
    stmt.bindLong(18, x.getThumbnailOutHeight());
    stmt.bindLong(19, x.getVisibleWidth());
    // thumbnailScaleType is a string in this table and takes the null branch. MediaEntity binds a
    // column of the same name with bindLong.
    if (x.getThumbnailScaleType() == null) {
      stmt.bindNull(20);
    } else {
      stmt.bindString(20, x.getThumbnailScaleType());
    }
    if (x.getPictureFormat() == null) {
      stmt.bindNull(21);
    } else {
      stmt.bindString(21, x.getPictureFormat());
    }
    if (x.getExtraType() == null) {
      stmt.bindNull(22);
    } else {
      stmt.bindString(22, x.getExtraType());
    }
    stmt.bindLong(23, x.getSmallWindowStatus());
    stmt.bindLong(24, x.getLoadFileVersion());
    stmt.bindLong(25, x.getEnableHighCameraSetting());
    stmt.bindLong(26, x.getExposureEnabled());
    stmt.bindLong(27, x.getShutterSpEnabled());
    // getISOEnabled feeds column `ISOEnabled`, written in capitals, and the reader looks it up
    // with the same spelling.
    stmt.bindLong(28, x.getISOEnabled());
    stmt.bindLong(29, x.getColorEnabled());
    stmt.bindLong(30, x.getColorMode());
    if (x.getPreProcess() == null) {
      stmt.bindNull(31);
    } else {
      stmt.bindString(31, x.getPreProcess());
    }
  }

  /**
   * Reverses bindCameraConfigEntity: it resolves the 31 column indexes once, then fills one entity
   * per remaining row through its setters.
   */
  static List<CameraConfigEntity> readCameraConfigEntityList(Cursor _cursor) {
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "Id");
    final int _cursorIndexOfBindThemeKey = CursorUtil.getColumnIndexOrThrow(_cursor, "bindThemeKey");
    final int _cursorIndexOfExpectPictureSize = CursorUtil.getColumnIndexOrThrow(_cursor, "expectPictureSize");
    final int _cursorIndexOfRatioList = CursorUtil.getColumnIndexOrThrow(_cursor, "ratioList");
    final int _cursorIndexOfShooting = CursorUtil.getColumnIndexOrThrow(_cursor, "shooting");
    final int _cursorIndexOfShootEffectPath = CursorUtil.getColumnIndexOrThrow(_cursor, "shootEffectPath");
    final int _cursorIndexOfShootEffectType = CursorUtil.getColumnIndexOrThrow(_cursor, "shootEffectType");
    final int _cursorIndexOfThumbnailEffectPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailEffectPath");
    final int _cursorIndexOfMinNum = CursorUtil.getColumnIndexOrThrow(_cursor, "minNum");
    final int _cursorIndexOfMaxNum = CursorUtil.getColumnIndexOrThrow(_cursor, "maxNum");
    final int _cursorIndexOfClosePanelTips = CursorUtil.getColumnIndexOrThrow(_cursor, "closePanelTips");
    final int _cursorIndexOfAudioPath = CursorUtil.getColumnIndexOrThrow(_cursor, "audioPath");
    final int _cursorIndexOfFrameNum = CursorUtil.getColumnIndexOrThrow(_cursor, "frameNum");
    final int _cursorIndexOfOutWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "outWidth");
    final int _cursorIndexOfOutHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "outHeight");
    final int _cursorIndexOfCombineVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "combineVideo");
    final int _cursorIndexOfThumbnailOutWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailOutWidth");
    final int _cursorIndexOfThumbnailOutHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailOutHeight");
    final int _cursorIndexOfVisibleWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "visibleWidth");
    final int _cursorIndexOfThumbnailScaleType = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailScaleType");
    final int _cursorIndexOfPictureFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "pictureFormat");
    final int _cursorIndexOfExtraType = CursorUtil.getColumnIndexOrThrow(_cursor, "extraType");
    final int _cursorIndexOfSmallWindowStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "smallWindowStatus");
    final int _cursorIndexOfLoadFileVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "loadFileVersion");
    final int _cursorIndexOfEnableHighCameraSetting = CursorUtil.getColumnIndexOrThrow(_cursor, "enableHighCameraSetting");
    final int _cursorIndexOfExposureEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "exposureEnabled");
    final int _cursorIndexOfShutterSpEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "shutterSpEnabled");
    final int _cursorIndexOfISOEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "ISOEnabled");
    final int _cursorIndexOfColorEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "colorEnabled");
    final int _cursorIndexOfColorMode = CursorUtil.getColumnIndexOrThrow(_cursor, "colorMode");
    final int _cursorIndexOfPreProcess = CursorUtil.getColumnIndexOrThrow(_cursor, "preProcess");
    final List<CameraConfigEntity> _result = new ArrayList<CameraConfigEntity>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      final CameraConfigEntity x = new CameraConfigEntity();
      x.setId(_cursor.getLong(_cursorIndexOfId));
      x.setBindThemeKey(_cursor.isNull(_cursorIndexOfBindThemeKey) ? null : _cursor.getString(_cursorIndexOfBindThemeKey));
      x.setExpectPictureSize(_cursor.isNull(_cursorIndexOfExpectPictureSize) ? null : _cursor.getString(_cursorIndexOfExpectPictureSize));
      x.setRatioList(_cursor.isNull(_cursorIndexOfRatioList) ? null : _cursor.getString(_cursorIndexOfRatioList));
      x.setShooting(_cursor.isNull(_cursorIndexOfShooting) ? null : _cursor.getString(_cursorIndexOfShooting));
      x.setShootEffectPath(_cursor.isNull(_cursorIndexOfShootEffectPath) ? null : _cursor.getString(_cursorIndexOfShootEffectPath));
      x.setShootEffectType(_cursor.isNull(_cursorIndexOfShootEffectType) ? null : _cursor.getString(_cursorIndexOfShootEffectType));
      x.setThumbnailEffectPath(_cursor.isNull(_cursorIndexOfThumbnailEffectPath) ? null : _cursor.getString(_cursorIndexOfThumbnailEffectPath));
      x.setMinNum(_cursor.getInt(_cursorIndexOfMinNum));
      x.setMaxNum(_cursor.getInt(_cursorIndexOfMaxNum));
      x.setClosePanelTips(_cursor.isNull(_cursorIndexOfClosePanelTips) ? null : _cursor.getString(_cursorIndexOfClosePanelTips));
      x.setAudioPath(_cursor.isNull(_cursorIndexOfAudioPath) ? null : _cursor.getString(_cursorIndexOfAudioPath));
      x.setFrameNum(_cursor.getInt(_cursorIndexOfFrameNum));
      x.setOutWidth(_cursor.getInt(_cursorIndexOfOutWidth));
      x.setOutHeight(_cursor.getInt(_cursorIndexOfOutHeight));
      x.setCombineVideo(_cursor.getInt(_cursorIndexOfCombineVideo));
      x.setThumbnailOutWidth(_cursor.getInt(_cursorIndexOfThumbnailOutWidth));
      x.setThumbnailOutHeight(_cursor.getInt(_cursorIndexOfThumbnailOutHeight));
      x.setVisibleWidth(_cursor.getInt(_cursorIndexOfVisibleWidth));
      x.setThumbnailScaleType(_cursor.isNull(_cursorIndexOfThumbnailScaleType) ? null : _cursor.getString(_cursorIndexOfThumbnailScaleType));
      x.setPictureFormat(_cursor.isNull(_cursorIndexOfPictureFormat) ? null : _cursor.getString(_cursorIndexOfPictureFormat));
      x.setExtraType(_cursor.isNull(_cursorIndexOfExtraType) ? null : _cursor.getString(_cursorIndexOfExtraType));
      x.setSmallWindowStatus(_cursor.getInt(_cursorIndexOfSmallWindowStatus));
      x.setLoadFileVersion(_cursor.getInt(_cursorIndexOfLoadFileVersion));
      x.setEnableHighCameraSetting(_cursor.getInt(_cursorIndexOfEnableHighCameraSetting));
      x.setExposureEnabled(_cursor.getInt(_cursorIndexOfExposureEnabled));
      x.setShutterSpEnabled(_cursor.getInt(_cursorIndexOfShutterSpEnabled));
      x.setISOEnabled(_cursor.getInt(_cursorIndexOfISOEnabled));
      x.setColorEnabled(_cursor.getInt(_cursorIndexOfColorEnabled));
      x.setColorMode(_cursor.getInt(_cursorIndexOfColorMode));
      // preProcess, the last column, gets the same null check as the other strings, so a NULL
      // stays null in the entity.
      x.setPreProcess(_cursor.isNull(_cursorIndexOfPreProcess) ? null : _cursor.getString(_cursorIndexOfPreProcess));
      _result.add(x);
    }
    return _result;
  }

  /**
   * BorderEntity rows go to table `FitEntity`, 41 columns. Columns 6 to 41, from `key` to
   * `redLowPointIconClicked`, have the same names in the same order as columns 31 to 66 of the
   * EffectEntity INSERT, offset by 25: `md5`, for example, is 10 here and 35 there.
   * EffectDao.saveAll runs this string through its adapter, so a conflicting row is replaced.
   */
  static final String INSERT_BORDER_ENTITY = "INSERT OR REPLACE INTO `FitEntity` (`position`,`typeId`,`renderLevel`,`configJson`,`paramPath`,`key`,`Id`,`name`,`iconUrl`,`md5`,`installPath`,`downloadStatus`,`redDotUrl`,`showRedDot`,`lastClickTime`,`weight`,`onlineTime`,`redDotEndTime`,`isShowActive`,`activeStartTime`,`activeEndTime`,`remoteUrl`,`localMd5`,`builtIn`,`tagIconUrl`,`resLevel`,`authorNickname`,`filterHighlights`,`filmStyleImage`,`echoIcon`,`redPointIcon`,`redLowPointIcon`,`redPointShowStartTime`,`redPointShowEndTime`,`activeTagStyle`,`activeLowTagStyle`,`activeShowStartTime`,`activeShowEndTime`,`tagClickTime`,`redPointIconClicked`,`redLowPointIconClicked`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

  /**
   * Matches on `key` at placeholder 42, after the 41 SET values, and bindBorderEntityKey fills it.
   */
  static final String UPDATE_BORDER_ENTITY = "UPDATE OR ABORT `FitEntity` SET `position` = ?,`typeId` = ?,`renderLevel` = ?,`configJson` = ?,`paramPath` = ?,`key` = ?,`Id` = ?,`name` = ?,`iconUrl` = ?,`md5` = ?,`installPath` = ?,`downloadStatus` = ?,`redDotUrl` = ?,`showRedDot` = ?,`lastClickTime` = ?,`weight` = ?,`onlineTime` = ?,`redDotEndTime` = ?,`isShowActive` = ?,`activeStartTime` = ?,`activeEndTime` = ?,`remoteUrl` = ?,`localMd5` = ?,`builtIn` = ?,`tagIconUrl` = ?,`resLevel` = ?,`authorNickname` = ?,`filterHighlights` = ?,`filmStyleImage` = ?,`echoIcon` = ?,`redPointIcon` = ?,`redLowPointIcon` = ?,`redPointShowStartTime` = ?,`redPointShowEndTime` = ?,`activeTagStyle` = ?,`activeLowTagStyle` = ?,`activeShowStartTime` = ?,`activeShowEndTime` = ?,`tagClickTime` = ?,`redPointIconClicked` = ?,`redLowPointIconClicked` = ? WHERE `key` = ?";

  /**
   * Deletes by `key` at placeholder 1.
   */
  static final String DELETE_BORDER_ENTITY = "DELETE FROM `FitEntity` WHERE `key` = ?";

  /**
   * Fills placeholders 1 to 41. The first five columns belong only to this table. From 6 on, the
   * binder repeats bindThemeEntity's tail with every index 25 lower, so a change to the shared
   * columns must be made in both binders.
   */
  static void bindBorderEntity(SupportSQLiteStatement stmt, BorderEntity x) {
    stmt.bindLong(1, x.mPosition);
    if (x.getTypeId() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, x.getTypeId());
    }
    stmt.bindLong(3, x.getRenderLevel());
    if (x.getConfigJson() == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, x.getConfigJson());
    }
    // getParamRelativePath is stored under column `paramPath`, and the reader restores it with
    // setParamRelativePath.
    if (x.getParamRelativePath() == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindString(5, x.getParamRelativePath());
    }
    // Column 6 `key` is what queryByKeys, getByKey, the UPDATE and the DELETE all match on. A null
    // key is stored as NULL, and none of them can find that row by key.
    if (x.key == null) {
      stmt.bindNull(6);
    } else {
      stmt.bindString(6, x.key);
    }
    if (x.id == null) {
      stmt.bindNull(7);
    } else {
      stmt.bindString(7, x.id);
    }
    if (x.name == null) {
      stmt.bindNull(8);
    } else {
      stmt.bindString(8, x.name);
    }
    if (x.iconUrl == null) {
      stmt.bindNull(9);
    } else {
      stmt.bindString(9, x.iconUrl);
    }
    if (x.md5 == null) {
      stmt.bindNull(10);
    } else {
      stmt.bindString(10, x.md5);
    }
    if (x.getInstallPath() == null) {
      stmt.bindNull(11);
    } else {
      stmt.bindString(11, x.getInstallPath());
    }
    stmt.bindLong(12, x.mDownloadStatus);
    if (x.getRedDotUrl() == null) {
      stmt.bindNull(13);
    } else {
      stmt.bindString(13, x.getRedDotUrl());
    }
    stmt.bindLong(14, x.mShowRedDot);
    stmt.bindLong(15, x.mLastClickTime);
    stmt.bindLong(16, x.mWeight);
    stmt.bindLong(17, x.mRedDotOnlineTime);
    stmt.bindLong(18, x.mRedDotOnlineEndTime);
    stmt.bindLong(19, x.mIsShowActive);
    stmt.bindLong(20, x.mActiveStartTime);
    stmt.bindLong(21, x.mActiveEndTime);
    if (x.mRemoteUrl == null) {
      stmt.bindNull(22);
    } else {
      stmt.bindString(22, x.mRemoteUrl);
    }
    if (x.getLocalMd5() == null) {
      stmt.bindNull(23);
    } else {
      stmt.bindString(23, x.getLocalMd5());
    }
    stmt.bindLong(24, x.mBuiltIn);
    if (x.mTagIconUrl == null) {
      stmt.bindNull(25);
    } else {
      stmt.bindString(25, x.mTagIconUrl);
    }
    stmt.bindLong(26, x.getResLevel());
    if (x.authorNickname == null) {
      stmt.bindNull(27);
    } else {
      stmt.bindString(27, x.authorNickname);
    }
    if (x.filterHighlights == null) {
      stmt.bindNull(28);
    } else {
      stmt.bindString(28, x.filterHighlights);
    }
    if (x.filmStyleImage == null) {
      stmt.bindNull(29);
    } else {
      stmt.bindString(29, x.filmStyleImage);
    }
    if (x.echoIcon == null) {
      stmt.bindNull(30);
    } else {
      stmt.bindString(30, x.echoIcon);
    }
    if (x.redPointIcon == null) {
      stmt.bindNull(31);
    } else {
      stmt.bindString(31, x.redPointIcon);
    }
    if (x.redLowPointIcon == null) {
      stmt.bindNull(32);
    } else {
      stmt.bindString(32, x.redLowPointIcon);
    }
    stmt.bindLong(33, x.redPointShowStartTime);
    stmt.bindLong(34, x.redPointShowEndTime);
    if (x.activeTagStyle == null) {
      stmt.bindNull(35);
    } else {
      stmt.bindString(35, x.activeTagStyle);
    }
    if (x.activeLowTagStyle == null) {
      stmt.bindNull(36);
    } else {
      stmt.bindString(36, x.activeLowTagStyle);
    }
    stmt.bindLong(37, x.activeShowStartTime);
    stmt.bindLong(38, x.activeShowEndTime);
    stmt.bindLong(39, x.tagClickTime);
    if (x.redPointIconClicked == null) {
      stmt.bindNull(40);
    } else {
      stmt.bindString(40, x.redPointIconClicked);
    }
    if (x.redLowPointIconClicked == null) {
      stmt.bindNull(41);
    } else {
      stmt.bindString(41, x.redLowPointIconClicked);
    }
  }

  /**
   * Called by EffectDao.query for both queryByKeys and getByKey. Rows arrive in the cursor's
   * order, which for queryByKeys is ascending `position`. Indexes are resolved once, so the 41
   * name lookups cost the same for one row as for many.
   */
  static List<BorderEntity> readBorderEntityList(Cursor _cursor) {
    final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
    final int _cursorIndexOfTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "typeId");
    final int _cursorIndexOfRenderLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "renderLevel");
    final int _cursorIndexOfConfigJson = CursorUtil.getColumnIndexOrThrow(_cursor, "configJson");
    final int _cursorIndexOfParamPath = CursorUtil.getColumnIndexOrThrow(_cursor, "paramPath");
    final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "Id");
    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
    final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "iconUrl");
    final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
    final int _cursorIndexOfInstallPath = CursorUtil.getColumnIndexOrThrow(_cursor, "installPath");
    final int _cursorIndexOfDownloadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadStatus");
    final int _cursorIndexOfRedDotUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "redDotUrl");
    final int _cursorIndexOfShowRedDot = CursorUtil.getColumnIndexOrThrow(_cursor, "showRedDot");
    final int _cursorIndexOfLastClickTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastClickTime");
    final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
    final int _cursorIndexOfOnlineTime = CursorUtil.getColumnIndexOrThrow(_cursor, "onlineTime");
    final int _cursorIndexOfRedDotEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "redDotEndTime");
    final int _cursorIndexOfIsShowActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isShowActive");
    final int _cursorIndexOfActiveStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "activeStartTime");
    final int _cursorIndexOfActiveEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "activeEndTime");
    final int _cursorIndexOfRemoteUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteUrl");
    final int _cursorIndexOfLocalMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "localMd5");
    final int _cursorIndexOfBuiltIn = CursorUtil.getColumnIndexOrThrow(_cursor, "builtIn");
    final int _cursorIndexOfTagIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "tagIconUrl");
    final int _cursorIndexOfResLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "resLevel");
    final int _cursorIndexOfAuthorNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "authorNickname");
    final int _cursorIndexOfFilterHighlights = CursorUtil.getColumnIndexOrThrow(_cursor, "filterHighlights");
    final int _cursorIndexOfFilmStyleImage = CursorUtil.getColumnIndexOrThrow(_cursor, "filmStyleImage");
    final int _cursorIndexOfEchoIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "echoIcon");
    final int _cursorIndexOfRedPointIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "redPointIcon");
    final int _cursorIndexOfRedLowPointIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "redLowPointIcon");
    final int _cursorIndexOfRedPointShowStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "redPointShowStartTime");
    final int _cursorIndexOfRedPointShowEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "redPointShowEndTime");
    final int _cursorIndexOfActiveTagStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "activeTagStyle");
    final int _cursorIndexOfActiveLowTagStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "activeLowTagStyle");
    final int _cursorIndexOfActiveShowStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "activeShowStartTime");
    final int _cursorIndexOfActiveShowEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "activeShowEndTime");
    final int _cursorIndexOfTagClickTime = CursorUtil.getColumnIndexOrThrow(_cursor, "tagClickTime");
    final int _cursorIndexOfRedPointIconClicked = CursorUtil.getColumnIndexOrThrow(_cursor, "redPointIconClicked");
    final int _cursorIndexOfRedLowPointIconClicked = CursorUtil.getColumnIndexOrThrow(_cursor, "redLowPointIconClicked");
    final List<BorderEntity> _result = new ArrayList<BorderEntity>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      final BorderEntity x = new BorderEntity();
      x.mPosition = _cursor.getInt(_cursorIndexOfPosition);
      // typeId, renderLevel, configJson and paramPath come back through setters, with paramPath
      // going to setParamRelativePath.
      x.setTypeId(_cursor.isNull(_cursorIndexOfTypeId) ? null : _cursor.getString(_cursorIndexOfTypeId));
      x.setRenderLevel(_cursor.getInt(_cursorIndexOfRenderLevel));
      x.setConfigJson(_cursor.isNull(_cursorIndexOfConfigJson) ? null : _cursor.getString(_cursorIndexOfConfigJson));
      x.setParamRelativePath(_cursor.isNull(_cursorIndexOfParamPath) ? null : _cursor.getString(_cursorIndexOfParamPath));
      // key, the column every EffectDao lookup filters on, is restored to the public field, and
      // NULL becomes null.
      x.key = _cursor.isNull(_cursorIndexOfKey) ? null : _cursor.getString(_cursorIndexOfKey);
      x.id = _cursor.isNull(_cursorIndexOfId) ? null : _cursor.getString(_cursorIndexOfId);
      x.name = _cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName);
      x.iconUrl = _cursor.isNull(_cursorIndexOfIconUrl) ? null : _cursor.getString(_cursorIndexOfIconUrl);
      x.md5 = _cursor.isNull(_cursorIndexOfMd5) ? null : _cursor.getString(_cursorIndexOfMd5);
      x.setInstallPath(_cursor.isNull(_cursorIndexOfInstallPath) ? null : _cursor.getString(_cursorIndexOfInstallPath));
      x.mDownloadStatus = _cursor.getInt(_cursorIndexOfDownloadStatus);
      x.setRedDotUrl(_cursor.isNull(_cursorIndexOfRedDotUrl) ? null : _cursor.getString(_cursorIndexOfRedDotUrl));
      x.mShowRedDot = _cursor.getInt(_cursorIndexOfShowRedDot);
      x.mLastClickTime = _cursor.getLong(_cursorIndexOfLastClickTime);
      x.mWeight = _cursor.getInt(_cursorIndexOfWeight);
      x.mRedDotOnlineTime = _cursor.getLong(_cursorIndexOfOnlineTime);
      x.mRedDotOnlineEndTime = _cursor.getLong(_cursorIndexOfRedDotEndTime);
      x.mIsShowActive = _cursor.getInt(_cursorIndexOfIsShowActive);
      x.mActiveStartTime = _cursor.getLong(_cursorIndexOfActiveStartTime);
      x.mActiveEndTime = _cursor.getLong(_cursorIndexOfActiveEndTime);
      x.mRemoteUrl = _cursor.isNull(_cursorIndexOfRemoteUrl) ? null : _cursor.getString(_cursorIndexOfRemoteUrl);
      x.setLocalMd5(_cursor.isNull(_cursorIndexOfLocalMd5) ? null : _cursor.getString(_cursorIndexOfLocalMd5));
      x.mBuiltIn = _cursor.getInt(_cursorIndexOfBuiltIn);
      x.mTagIconUrl = _cursor.isNull(_cursorIndexOfTagIconUrl) ? null : _cursor.getString(_cursorIndexOfTagIconUrl);
      x.setResLevel(_cursor.getInt(_cursorIndexOfResLevel));
      x.authorNickname = _cursor.isNull(_cursorIndexOfAuthorNickname) ? null : _cursor.getString(_cursorIndexOfAuthorNickname);
      x.filterHighlights = _cursor.isNull(_cursorIndexOfFilterHighlights) ? null : _cursor.getString(_cursorIndexOfFilterHighlights);
      x.filmStyleImage = _cursor.isNull(_cursorIndexOfFilmStyleImage) ? null : _cursor.getString(_cursorIndexOfFilmStyleImage);
      x.echoIcon = _cursor.isNull(_cursorIndexOfEchoIcon) ? null : _cursor.getString(_cursorIndexOfEchoIcon);
      x.redPointIcon = _cursor.isNull(_cursorIndexOfRedPointIcon) ? null : _cursor.getString(_cursorIndexOfRedPointIcon);
      x.redLowPointIcon = _cursor.isNull(_cursorIndexOfRedLowPointIcon) ? null : _cursor.getString(_cursorIndexOfRedLowPointIcon);
      x.redPointShowStartTime = _cursor.getLong(_cursorIndexOfRedPointShowStartTime);
      x.redPointShowEndTime = _cursor.getLong(_cursorIndexOfRedPointShowEndTime);
      x.activeTagStyle = _cursor.isNull(_cursorIndexOfActiveTagStyle) ? null : _cursor.getString(_cursorIndexOfActiveTagStyle);
      x.activeLowTagStyle = _cursor.isNull(_cursorIndexOfActiveLowTagStyle) ? null : _cursor.getString(_cursorIndexOfActiveLowTagStyle);
      x.activeShowStartTime = _cursor.getLong(_cursorIndexOfActiveShowStartTime);
      x.activeShowEndTime = _cursor.getLong(_cursorIndexOfActiveShowEndTime);
      x.tagClickTime = _cursor.getLong(_cursorIndexOfTagClickTime);
      x.redPointIconClicked = _cursor.isNull(_cursorIndexOfRedPointIconClicked) ? null : _cursor.getString(_cursorIndexOfRedPointIconClicked);
      x.redLowPointIconClicked = _cursor.isNull(_cursorIndexOfRedLowPointIconClicked) ? null : _cursor.getString(_cursorIndexOfRedLowPointIconClicked);
      // An empty cursor leaves the list empty. getByKey turns that into null, and queryByKeys
      // returns it as is.
      _result.add(x);
    }
    return _result;
  }

  /**
   * FitTypeEntity rows, 5 columns. Unlike the Media and CameraConfig INSERTs there is no nullif:
   * `Id` is bound as a string, so a null id is written as NULL.
   */
  static final String INSERT_FIT_TYPE_ENTITY = "INSERT OR REPLACE INTO `FitTypeEntity` (`Id`,`key`,`name`,`iconUrl`,`lastClickTime`) VALUES (?,?,?,?,?)";

  /**
   * Matches on `Id` at placeholder 6, after the five SET values.
   */
  static final String UPDATE_FIT_TYPE_ENTITY = "UPDATE OR ABORT `FitTypeEntity` SET `Id` = ?,`key` = ?,`name` = ?,`iconUrl` = ?,`lastClickTime` = ? WHERE `Id` = ?";

  static final String DELETE_FIT_TYPE_ENTITY = "DELETE FROM `FitTypeEntity` WHERE `Id` = ?";

  /**
   * Every column except lastClickTime is a nullable string, so four of the five binds take the
   * null branch.
   */
  static void bindFitTypeEntity(SupportSQLiteStatement stmt, FitTypeEntity x) {
    if (x.getId() == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindString(1, x.getId());
    }
    if (x.getKey() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, x.getKey());
    }
    if (x.getName() == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, x.getName());
    }
    if (x.getIconUrl() == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, x.getIconUrl());
    }
    stmt.bindLong(5, x.getLastClickTime());
  }

  /**
   * Reads the five columns into one FitTypeEntity per row. lastClickTime is read with getLong to
   * match bindLong.
   */
  static List<FitTypeEntity> readFitTypeEntityList(Cursor _cursor) {
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "Id");
    final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
    final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "iconUrl");
    final int _cursorIndexOfLastClickTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastClickTime");
    final List<FitTypeEntity> _result = new ArrayList<FitTypeEntity>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      final FitTypeEntity x = new FitTypeEntity();
      x.setId(_cursor.isNull(_cursorIndexOfId) ? null : _cursor.getString(_cursorIndexOfId));
      x.setKey(_cursor.isNull(_cursorIndexOfKey) ? null : _cursor.getString(_cursorIndexOfKey));
      x.setName(_cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName));
      x.setIconUrl(_cursor.isNull(_cursorIndexOfIconUrl) ? null : _cursor.getString(_cursorIndexOfIconUrl));
      x.setLastClickTime(_cursor.getLong(_cursorIndexOfLastClickTime));
      _result.add(x);
    }
    return _result;
  }

  /**
   * EffectParamEntity rows go to table `EffectParam`, with a string `composeKey` and a serialised
   * `paramList`. Conflicting rows are replaced on insert.
   */
  static final String INSERT_EFFECT_PARAM_ENTITY = "INSERT OR REPLACE INTO `EffectParam` (`composeKey`,`paramList`) VALUES (?,?)";

  /**
   * Matches on `composeKey` at placeholder 3, after the two SET values.
   */
  static final String UPDATE_EFFECT_PARAM_ENTITY = "UPDATE OR ABORT `EffectParam` SET `composeKey` = ?,`paramList` = ? WHERE `composeKey` = ?";

  static final String DELETE_EFFECT_PARAM_ENTITY = "DELETE FROM `EffectParam` WHERE `composeKey` = ?";

  /**
   * Fills placeholder 1 with the compose key and placeholder 2 with the serialised parameter list.
   */
  static void bindEffectParamEntity(SupportSQLiteStatement stmt, EffectParamEntity x) {
    if (x.getComposeKey() == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindString(1, x.getComposeKey());
    }
    // The list from getDBEffectParamBeanList is serialised by OssInitCallback.paramListToJson. A
    // null result is stored as NULL, and readEffectParamEntityList passes that NULL back as null
    // to jsonToParamList.
    final String _tmpparamList = OssInitCallback.paramListToJson(x.getDBEffectParamBeanList());
    if (_tmpparamList == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, _tmpparamList);
    }
  }

  /**
   * Restores each row's composeKey and parameter list. The list passes through
   * OssInitCallback.jsonToParamList, the counterpart of the converter the binder uses.
   */
  static List<EffectParamEntity> readEffectParamEntityList(Cursor _cursor) {
    final int _cursorIndexOfComposeKey = CursorUtil.getColumnIndexOrThrow(_cursor, "composeKey");
    final int _cursorIndexOfParamList = CursorUtil.getColumnIndexOrThrow(_cursor, "paramList");
    final List<EffectParamEntity> _result = new ArrayList<EffectParamEntity>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      final EffectParamEntity x = new EffectParamEntity();
      x.setComposeKey(_cursor.isNull(_cursorIndexOfComposeKey) ? null : _cursor.getString(_cursorIndexOfComposeKey));
      // jsonToParamList gets null for a NULL column, the same null the binder stored when
      // paramListToJson returned null.
      x.setDBEffectParamBeanList(OssInitCallback.jsonToParamList(_cursor.isNull(_cursorIndexOfParamList) ? null : _cursor.getString(_cursorIndexOfParamList)));
      _result.add(x);
    }
    return _result;
  }

  /**
   * StartUpEntity rows, two numeric columns. EffectParamDaoImpl.save runs this INSERT. A row that
   * conflicts on a key is replaced, so when `startDayMills` is the table's key, saving the same
   * day again overwrites its stored count.
   */
  static final String INSERT_START_UP_ENTITY = "INSERT OR REPLACE INTO `StartUpEntity` (`startDayMills`,`startCount`) VALUES (?,?)";

  /**
   * Matches on `startDayMills` at placeholder 3.
   */
  static final String UPDATE_START_UP_ENTITY = "UPDATE OR ABORT `StartUpEntity` SET `startDayMills` = ?,`startCount` = ? WHERE `startDayMills` = ?";

  static final String DELETE_START_UP_ENTITY = "DELETE FROM `StartUpEntity` WHERE `startDayMills` = ?";

  /**
   * Both values go through bindLong with no null branch. Placeholder 1 is the day timestamp
   * queryByStartTime matches on, and placeholder 2 is the count.
   */
  static void bindStartUpEntity(SupportSQLiteStatement stmt, StartUpEntity x) {
    stmt.bindLong(1, x.mStartDayMills);
    stmt.bindLong(2, x.mStartCount);
  }

  /**
   * Used by EffectParamDaoImpl.queryByStartTime, which takes only the first element. startCount is
   * read with getInt and startDayMills with getLong.
   */
  static List<StartUpEntity> readStartUpEntityList(Cursor _cursor) {
    final int _cursorIndexOfStartDayMills = CursorUtil.getColumnIndexOrThrow(_cursor, "startDayMills");
    final int _cursorIndexOfStartCount = CursorUtil.getColumnIndexOrThrow(_cursor, "startCount");
    final List<StartUpEntity> _result = new ArrayList<StartUpEntity>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      final StartUpEntity x = new StartUpEntity();
      x.mStartDayMills = _cursor.getLong(_cursorIndexOfStartDayMills);
      x.mStartCount = _cursor.getInt(_cursorIndexOfStartCount);
      _result.add(x);
    }
    return _result;
  }

  /**
   * FittingCustomParamsEntity rows, with `resKey` and `paramsJson`, both strings. Unlike
   * EffectParam, no converter is applied, so paramsJson is stored exactly as the field holds it.
   */
  static final String INSERT_FITTING_CUSTOM_PARAMS_ENTITY = "INSERT OR REPLACE INTO `FittingCustomParamsEntity` (`resKey`,`paramsJson`) VALUES (?,?)";

  /**
   * Matches on `resKey` at placeholder 3.
   */
  static final String UPDATE_FITTING_CUSTOM_PARAMS_ENTITY = "UPDATE OR ABORT `FittingCustomParamsEntity` SET `resKey` = ?,`paramsJson` = ? WHERE `resKey` = ?";

  static final String DELETE_FITTING_CUSTOM_PARAMS_ENTITY = "DELETE FROM `FittingCustomParamsEntity` WHERE `resKey` = ?";

  /**
   * Binds the two public fields, each as NULL when the field is null.
   */
  static void bindFittingCustomParamsEntity(SupportSQLiteStatement stmt, FittingCustomParamsEntity x) {
    if (x.resKey == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindString(1, x.resKey);
    }
    if (x.paramsJson == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, x.paramsJson);
    }
  }

  /**
   * Copies both strings back into the public fields, with null for NULL.
   */
  static List<FittingCustomParamsEntity> readFittingCustomParamsEntityList(Cursor _cursor) {
    final int _cursorIndexOfResKey = CursorUtil.getColumnIndexOrThrow(_cursor, "resKey");
    final int _cursorIndexOfParamsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "paramsJson");
    final List<FittingCustomParamsEntity> _result = new ArrayList<FittingCustomParamsEntity>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      final FittingCustomParamsEntity x = new FittingCustomParamsEntity();
      x.resKey = _cursor.isNull(_cursorIndexOfResKey) ? null : _cursor.getString(_cursorIndexOfResKey);
      x.paramsJson = _cursor.isNull(_cursorIndexOfParamsJson) ? null : _cursor.getString(_cursorIndexOfParamsJson);
      _result.add(x);
    }
    return _result;
  }

  /**
   * DarkRoomEntity rows, 11 columns, matched by `key` for UPDATE and DELETE. Eight nullable
   * strings come first, then three numeric columns.
   */
  static final String INSERT_DARK_ROOM_ENTITY = "INSERT OR REPLACE INTO `DarkRoomEntity` (`key`,`name`,`description`,`entranceId`,`md5`,`remoteUrl`,`installPath`,`localMd5`,`downloadStatus`,`createTime`,`updateTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";

  /**
   * Matches on `key` at placeholder 12.
   */
  static final String UPDATE_DARK_ROOM_ENTITY = "UPDATE OR ABORT `DarkRoomEntity` SET `key` = ?,`name` = ?,`description` = ?,`entranceId` = ?,`md5` = ?,`remoteUrl` = ?,`installPath` = ?,`localMd5` = ?,`downloadStatus` = ?,`createTime` = ?,`updateTime` = ? WHERE `key` = ?";

  static final String DELETE_DARK_ROOM_ENTITY = "DELETE FROM `DarkRoomEntity` WHERE `key` = ?";

  /**
   * Fills placeholders 1 to 11 through getters. Indexes 1 to 8 use the null branch, and 9 to 11
   * use bindLong.
   */
  static void bindDarkRoomEntity(SupportSQLiteStatement stmt, DarkRoomEntity x) {
    if (x.getKey() == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindString(1, x.getKey());
    }
    if (x.getName() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, x.getName());
    }
    if (x.getDescription() == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, x.getDescription());
    }
    if (x.getEntranceId() == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, x.getEntranceId());
    }
    if (x.getMd5() == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindString(5, x.getMd5());
    }
    if (x.getRemoteUrl() == null) {
      stmt.bindNull(6);
    } else {
      stmt.bindString(6, x.getRemoteUrl());
    }
    if (x.getInstallPath() == null) {
      stmt.bindNull(7);
    } else {
      stmt.bindString(7, x.getInstallPath());
    }
    if (x.getLocalMd5() == null) {
      stmt.bindNull(8);
    } else {
      stmt.bindString(8, x.getLocalMd5());
    }
    // downloadStatus, createTime and updateTime are bound with bindLong. The reader reads the
    // status with getInt and the two times with getLong.
    stmt.bindLong(9, x.getDownloadStatus());
    stmt.bindLong(10, x.getCreateTime());
    stmt.bindLong(11, x.getUpdateTime());
  }

  /**
   * Reverses bindDarkRoomEntity through setters, one entity per remaining row.
   */
  static List<DarkRoomEntity> readDarkRoomEntityList(Cursor _cursor) {
    final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
    final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
    final int _cursorIndexOfEntranceId = CursorUtil.getColumnIndexOrThrow(_cursor, "entranceId");
    final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
    final int _cursorIndexOfRemoteUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteUrl");
    final int _cursorIndexOfInstallPath = CursorUtil.getColumnIndexOrThrow(_cursor, "installPath");
    final int _cursorIndexOfLocalMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "localMd5");
    final int _cursorIndexOfDownloadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadStatus");
    final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
    final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
    final List<DarkRoomEntity> _result = new ArrayList<DarkRoomEntity>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      final DarkRoomEntity x = new DarkRoomEntity();
      x.setKey(_cursor.isNull(_cursorIndexOfKey) ? null : _cursor.getString(_cursorIndexOfKey));
      x.setName(_cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName));
      x.setDescription(_cursor.isNull(_cursorIndexOfDescription) ? null : _cursor.getString(_cursorIndexOfDescription));
      x.setEntranceId(_cursor.isNull(_cursorIndexOfEntranceId) ? null : _cursor.getString(_cursorIndexOfEntranceId));
      x.setMd5(_cursor.isNull(_cursorIndexOfMd5) ? null : _cursor.getString(_cursorIndexOfMd5));
      x.setRemoteUrl(_cursor.isNull(_cursorIndexOfRemoteUrl) ? null : _cursor.getString(_cursorIndexOfRemoteUrl));
      x.setInstallPath(_cursor.isNull(_cursorIndexOfInstallPath) ? null : _cursor.getString(_cursorIndexOfInstallPath));
      x.setLocalMd5(_cursor.isNull(_cursorIndexOfLocalMd5) ? null : _cursor.getString(_cursorIndexOfLocalMd5));
      x.setDownloadStatus(_cursor.getInt(_cursorIndexOfDownloadStatus));
      x.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
      x.setUpdateTime(_cursor.getLong(_cursorIndexOfUpdateTime));
      _result.add(x);
    }
    return _result;
  }

  /**
   * MakaImageEntity rows go to table `MakaTask`, 16 columns. UPDATE and DELETE match on `taskId`,
   * the tenth column, not on `key`, the first. MAKA_IMAGE_ENTITY_COLUMNS is 16, so an UPDATE's
   * WHERE placeholder is 17.
   */
  static final String INSERT_MAKA_IMAGE_ENTITY = "INSERT OR REPLACE INTO `MakaTask` (`key`,`version`,`md5`,`makaTaskId`,`resultStrList`,`style`,`subType`,`remotePicture`,`remotePicCreateTime`,`taskId`,`width`,`height`,`rotation`,`picturePath`,`status`,`createTimeMills`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

  /**
   * Sets all 16 columns, `taskId` included, and matches on `taskId` at placeholder 17.
   */
  static final String UPDATE_MAKA_IMAGE_ENTITY = "UPDATE OR ABORT `MakaTask` SET `key` = ?,`version` = ?,`md5` = ?,`makaTaskId` = ?,`resultStrList` = ?,`style` = ?,`subType` = ?,`remotePicture` = ?,`remotePicCreateTime` = ?,`taskId` = ?,`width` = ?,`height` = ?,`rotation` = ?,`picturePath` = ?,`status` = ?,`createTimeMills` = ? WHERE `taskId` = ?";

  static final String DELETE_MAKA_IMAGE_ENTITY = "DELETE FROM `MakaTask` WHERE `taskId` = ?";

  /**
   * Fills placeholders 1 to 16 from the entity's public fields. Strings take the null branch,
   * while the create times, size, rotation and status go through bindLong.
   */
  static void bindMakaImageEntity(SupportSQLiteStatement stmt, MakaImageEntity x) {
    if (x.mKey == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindString(1, x.mKey);
    }
    if (x.mVersion == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, x.mVersion);
    }
    if (x.mMd5 == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, x.mMd5);
    }
    if (x.mMakaTaskId == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, x.mMakaTaskId);
    }
    if (x.mResultStrList == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindString(5, x.mResultStrList);
    }
    if (x.mStyle == null) {
      stmt.bindNull(6);
    } else {
      stmt.bindString(6, x.mStyle);
    }
    if (x.mSubType == null) {
      stmt.bindNull(7);
    } else {
      stmt.bindString(7, x.mSubType);
    }
    if (x.mRemotePicture == null) {
      stmt.bindNull(8);
    } else {
      stmt.bindString(8, x.mRemotePicture);
    }
    stmt.bindLong(9, x.mRemotePicCreateTime);
    // Placeholder 10 is mTaskId, the value bindMakaImageEntityKey later binds for UPDATE and
    // DELETE. A null task id is stored as NULL and cannot be matched by either.
    if (x.mTaskId == null) {
      stmt.bindNull(10);
    } else {
      stmt.bindString(10, x.mTaskId);
    }
    stmt.bindLong(11, x.mWidth);
    stmt.bindLong(12, x.mHeight);
    stmt.bindLong(13, x.mRotation);
    if (x.mPicturePath == null) {
      stmt.bindNull(14);
    } else {
      stmt.bindString(14, x.mPicturePath);
    }
    stmt.bindLong(15, x.mStatus);
    stmt.bindLong(16, x.mCreateTimeMills);
  }

  /**
   * Copies the 16 columns back into the public fields, one entity per remaining row.
   */
  static List<MakaImageEntity> readMakaImageEntityList(Cursor _cursor) {
    final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
    final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
    final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
    final int _cursorIndexOfMakaTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "makaTaskId");
    final int _cursorIndexOfResultStrList = CursorUtil.getColumnIndexOrThrow(_cursor, "resultStrList");
    final int _cursorIndexOfStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "style");
    final int _cursorIndexOfSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "subType");
    final int _cursorIndexOfRemotePicture = CursorUtil.getColumnIndexOrThrow(_cursor, "remotePicture");
    final int _cursorIndexOfRemotePicCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "remotePicCreateTime");
    final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
    final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
    final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
    final int _cursorIndexOfRotation = CursorUtil.getColumnIndexOrThrow(_cursor, "rotation");
    final int _cursorIndexOfPicturePath = CursorUtil.getColumnIndexOrThrow(_cursor, "picturePath");
    final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
    final int _cursorIndexOfCreateTimeMills = CursorUtil.getColumnIndexOrThrow(_cursor, "createTimeMills");
    final List<MakaImageEntity> _result = new ArrayList<MakaImageEntity>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      final MakaImageEntity x = new MakaImageEntity();
      x.mKey = _cursor.isNull(_cursorIndexOfKey) ? null : _cursor.getString(_cursorIndexOfKey);
      x.mVersion = _cursor.isNull(_cursorIndexOfVersion) ? null : _cursor.getString(_cursorIndexOfVersion);
      x.mMd5 = _cursor.isNull(_cursorIndexOfMd5) ? null : _cursor.getString(_cursorIndexOfMd5);
      x.mMakaTaskId = _cursor.isNull(_cursorIndexOfMakaTaskId) ? null : _cursor.getString(_cursorIndexOfMakaTaskId);
      x.mResultStrList = _cursor.isNull(_cursorIndexOfResultStrList) ? null : _cursor.getString(_cursorIndexOfResultStrList);
      x.mStyle = _cursor.isNull(_cursorIndexOfStyle) ? null : _cursor.getString(_cursorIndexOfStyle);
      x.mSubType = _cursor.isNull(_cursorIndexOfSubType) ? null : _cursor.getString(_cursorIndexOfSubType);
      x.mRemotePicture = _cursor.isNull(_cursorIndexOfRemotePicture) ? null : _cursor.getString(_cursorIndexOfRemotePicture);
      x.mRemotePicCreateTime = _cursor.getLong(_cursorIndexOfRemotePicCreateTime);
      // taskId, the match column for UPDATE and DELETE, returns to mTaskId, with null for NULL.
      x.mTaskId = _cursor.isNull(_cursorIndexOfTaskId) ? null : _cursor.getString(_cursorIndexOfTaskId);
      x.mWidth = _cursor.getInt(_cursorIndexOfWidth);
      x.mHeight = _cursor.getInt(_cursorIndexOfHeight);
      x.mRotation = _cursor.getInt(_cursorIndexOfRotation);
      x.mPicturePath = _cursor.isNull(_cursorIndexOfPicturePath) ? null : _cursor.getString(_cursorIndexOfPicturePath);
      x.mStatus = _cursor.getInt(_cursorIndexOfStatus);
      x.mCreateTimeMills = _cursor.getLong(_cursorIndexOfCreateTimeMills);
      _result.add(x);
    }
    return _result;
  }

  /** Binds the primary key of ThemeEntity, the WHERE argument of its UPDATE and DELETE statements. */
  static void bindThemeEntityKey(SupportSQLiteStatement stmt, ThemeEntity x, int index) {
    // Pass THEME_ENTITY_COLUMNS + 1 = 67 as index for UPDATE_THEME_ENTITY, and 1 for
    // DELETE_THEME_ENTITY. A null key binds NULL, and `key` = NULL is never true in SQL, so the
    // statement changes no row.
    if (x.key == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, x.key);
    }
  }

  /**
   * Equals the 66 placeholders bindThemeEntity fills. Adding a column means raising this by one,
   * so the UPDATE's key index moves with it.
   */
  static final int THEME_ENTITY_COLUMNS = 66;

  /** Binds the primary key of MediaEntity, the WHERE argument of its UPDATE and DELETE statements. */
  static void bindMediaEntityKey(SupportSQLiteStatement stmt, MediaEntity x, int index) {
    // The id is bound as a long with no null case. Unlike the INSERT, no nullif applies, so id 0
    // is matched literally.
    stmt.bindLong(index, x.getId());
  }

  /**
   * 27 SET values, so the MediaEntity UPDATE's `Id` goes at 28.
   */
  static final int MEDIA_ENTITY_COLUMNS = 27;

  /** Binds the primary key of CameraConfigEntity, the WHERE argument of its UPDATE and DELETE statements. */
  static void bindCameraConfigEntityKey(SupportSQLiteStatement stmt, CameraConfigEntity x, int index) {
    // Same as bindMediaEntityKey: the long id with no null case, and 0 matched literally.
    stmt.bindLong(index, x.getId());
  }

  /**
   * 31 SET values, so the CameraConfigEntity UPDATE's `Id` goes at 32.
   */
  static final int CAMERA_CONFIG_ENTITY_COLUMNS = 31;

  /** Binds the primary key of PreviousThemeEntity, the WHERE argument of its UPDATE and DELETE statements. */
  static void bindPreviousThemeEntityKey(SupportSQLiteStatement stmt, PreviousThemeEntity x, int index) {
    // Binds id, not key, because this table's UPDATE and DELETE match on `Id`.
    if (x.id == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, x.id);
    }
  }

  /**
   * 23 SET values, so the PreviousThemeEntity UPDATE's `Id` goes at 24.
   */
  static final int PREVIOUS_THEME_ENTITY_COLUMNS = 23;

  /** Binds the primary key of BorderEntity, the WHERE argument of its UPDATE and DELETE statements. */
  static void bindBorderEntityKey(SupportSQLiteStatement stmt, BorderEntity x, int index) {
    // Binds key, the value EffectDao's queries also match on. A null key binds NULL and matches
    // nothing.
    if (x.key == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, x.key);
    }
  }

  /**
   * 41 SET values, so the BorderEntity UPDATE's `key` goes at 42.
   */
  static final int BORDER_ENTITY_COLUMNS = 41;

  /** Binds the primary key of FitTypeEntity, the WHERE argument of its UPDATE and DELETE statements. */
  static void bindFitTypeEntityKey(SupportSQLiteStatement stmt, FitTypeEntity x, int index) {
    // Binds the string id through getId, and null binds NULL.
    if (x.getId() == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, x.getId());
    }
  }

  /**
   * Five SET values, so the FitTypeEntity UPDATE's `Id` goes at 6.
   */
  static final int FIT_TYPE_ENTITY_COLUMNS = 5;

  /** Binds the primary key of EffectParamEntity, the WHERE argument of its UPDATE and DELETE statements. */
  static void bindEffectParamEntityKey(SupportSQLiteStatement stmt, EffectParamEntity x, int index) {
    // Binds the compose key; null binds NULL and matches no row.
    if (x.getComposeKey() == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, x.getComposeKey());
    }
  }

  /**
   * Two SET values, so the EffectParamEntity UPDATE's `composeKey` goes at 3.
   */
  static final int EFFECT_PARAM_ENTITY_COLUMNS = 2;

  /** Binds the primary key of StartUpEntity, the WHERE argument of its UPDATE and DELETE statements. */
  static void bindStartUpEntityKey(SupportSQLiteStatement stmt, StartUpEntity x, int index) {
    // Binds the day timestamp as a long, with no null case.
    stmt.bindLong(index, x.mStartDayMills);
  }

  /**
   * Two SET values, so the StartUpEntity UPDATE's `startDayMills` goes at 3.
   */
  static final int START_UP_ENTITY_COLUMNS = 2;

  /** Binds the primary key of FittingCustomParamsEntity, the WHERE argument of its UPDATE and DELETE statements. */
  static void bindFittingCustomParamsEntityKey(SupportSQLiteStatement stmt, FittingCustomParamsEntity x, int index) {
    // Binds resKey, and null binds NULL.
    if (x.resKey == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, x.resKey);
    }
  }

  /**
   * Two SET values, so the `resKey` argument goes at 3.
   */
  static final int FITTING_CUSTOM_PARAMS_ENTITY_COLUMNS = 2;

  /** Binds the primary key of MakaImageEntity, the WHERE argument of its UPDATE and DELETE statements. */
  static void bindMakaImageEntityKey(SupportSQLiteStatement stmt, MakaImageEntity x, int index) {
    // Binds mTaskId, not mKey, because `MakaTask` is updated and deleted by `taskId`.
    if (x.mTaskId == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, x.mTaskId);
    }
  }

  /**
   * 16 SET values, so the `taskId` argument goes at 17.
   */
  static final int MAKA_IMAGE_ENTITY_COLUMNS = 16;

  /** Binds the primary key of DarkRoomEntity, the WHERE argument of its UPDATE and DELETE statements. */
  static void bindDarkRoomEntityKey(SupportSQLiteStatement stmt, DarkRoomEntity x, int index) {
    // Binds getKey; null binds NULL and matches no row.
    if (x.getKey() == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, x.getKey());
    }
  }

  /**
   * 11 SET values, so the DarkRoomEntity UPDATE's `key` goes at 12.
   */
  static final int DARK_ROOM_ENTITY_COLUMNS = 11;
}
