/*
 * Implements the Room database that stores the SDK's advertisements, advertising events, analytic
 * events and rewards in four tables. Room calls createOpenHelper when the database is first
 * needed. The RoomOpenHelper delegate built there creates, drops, validates and opens the schema
 * at version 2, and createInvalidationTracker registers the same four tables for change
 * notification. Each DAO accessor lazily builds one instance on this database and hands it to
 * every later caller. clearAllTables empties every table in one transaction and then compacts the
 * file.
 */
package io.tormera.sdk.internal.storage.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import io.tormera.sdk.AdvertisingDao;
import io.tormera.sdk.AdvertisingEventDao;
import io.tormera.sdk.AdvertisingEventDaoImpl;
import io.tormera.sdk.AnalyticEventDao;
import io.tormera.sdk.AnalyticEventDaoImpl;
import io.tormera.sdk.RewardDao;
import io.tormera.sdk.StorableAdvertisingDao;
import io.tormera.sdk.StorableRewardDao;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * mDatabase, mCallbacks, getOpenHelper, assertNotMainThread and the transaction methods used below
 * are inherited, not declared here.
 */
public final class TormeraDatabase_Impl extends TormeraDatabase {
  /**
   * Volatile so that a thread taking the unlocked fast path in analyticEventDao() sees a fully
   * constructed DAO that another thread published. It stays null until that accessor first runs.
   */
  public volatile AnalyticEventDao analyticEventDao;

  /**
   * Written once, under the lock in advertisingDao(), and follows the same publication rule as
   * analyticEventDao.
   */
  public volatile AdvertisingDao advertisingDao;

  /**
   * Filled lazily by advertisingEventDao(), and null until then.
   */
  public volatile AdvertisingEventDao advertisingEventDao;

  /**
   * Filled lazily by rewardDao() with a StorableRewardDao.
   */
  public volatile RewardDao rewardDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 2 is handed to the delegate. When the version stored in the file differs,
    // RoomOpenHelper runs the migrations from the configuration and then calls onValidateSchema.
    // On every open it compares the hash stored in room_master_table with the first hash passed
    // below, and it also accepts the second.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // Only id, type, contentType, duration and isOutdated are NOT NULL. The other columns,
        // grouped by shared name prefixes, may be absent in a row. The text id is the only key, so
        // two rows can never share an id.
        db.execSQL("CREATE TABLE IF NOT EXISTS `StorableAdvertising` (`id` TEXT NOT NULL, `type` TEXT NOT NULL, `contentType` TEXT NOT NULL, `duration` INTEGER NOT NULL, `campaignId` TEXT, `isOutdated` INTEGER NOT NULL, `sourcehigh` TEXT, `sourcemid` TEXT, `sourcelow` TEXT, `trackerimpression` TEXT, `trackerrewardClick` TEXT, `trackerrewardImpression` TEXT, `trackerskip` TEXT, `trackeradReward` TEXT, `trackervideoStart` TEXT, `trackervideo1stQuartile` TEXT, `trackervideoMidpoint` TEXT, `trackervideo3rdQuartile` TEXT, `trackervideoEnd` TEXT, `configcpi` REAL, `configaudioMuted` INTEGER, `configskipcountdown` INTEGER, `configskipdelay` INTEGER, `configpromptplayback` INTEGER, `configpromptdismiss` INTEGER, `auctionbidCpi` REAL, `auctionbidCpm` INTEGER, `auctionplatform` TEXT, `targetAppstoreId` TEXT, `targetAppiconUrl` TEXT, `targetAppstoreName` TEXT, `assetisMissing` INTEGER, `assetcontentPath` TEXT, `assetassetPath` TEXT, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `StorableAdvertisingEvent` (`id` TEXT NOT NULL, `adId` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `eventType` TEXT NOT NULL, `tracker` TEXT NOT NULL, `payload` TEXT NOT NULL, `sessionId` TEXT NOT NULL, `cookieId` TEXT NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `StorableAnalyticEvent` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `sessionId` TEXT NOT NULL, `cookieId` TEXT NOT NULL, `payload` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // The advertising column is plain TEXT with no foreign key. Deleting a StorableAdvertising
        // row therefore leaves any reward rows that refer to it untouched.
        db.execSQL("CREATE TABLE IF NOT EXISTS `StorableReward` (`id` TEXT NOT NULL, `adType` TEXT NOT NULL, `claimed` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `advertising` TEXT NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row at id 42, even when createAllTables runs again
        // after dropAllTables, which leaves room_master_table in place. This stored hash must
        // equal the one passed to RoomOpenHelper, or the next open is rejected.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '55cb93df4ab259eb825ad4df7cacc309')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Only the four data tables are dropped. room_master_table survives, and its row is
        // overwritten when the tables are created again.
        db.execSQL("DROP TABLE IF EXISTS `StorableAdvertising`");
        db.execSQL("DROP TABLE IF EXISTS `StorableAdvertisingEvent`");
        db.execSQL("DROP TABLE IF EXISTS `StorableAnalyticEvent`");
        db.execSQL("DROP TABLE IF EXISTS `StorableReward`");
        // Callbacks are told of the destructive step only after all four tables are gone, so none
        // of them sees partial data.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        // RoomOpenHelper calls this after createAllTables, so registered callbacks can already
        // write seed rows into the new tables.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // mDatabase is set and the invalidation tracker initialized before user callbacks run. As
        // a result, writes made inside an onOpen callback are tracked and can reach observers of
        // those tables.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Removes FTS sync triggers before any migration alters the schema. No FTS tables are
        // declared here, which is also why the shadow table map in createInvalidationTracker is
        // empty.
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Nothing needs to happen after migrations, because onValidateSchema still checks the
      // result.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Each of the four tables is checked the same way: build the expected columns, read the
        // file's real layout with TableInfo.read, then compare for equality. The Column arguments
        // are name, SQL type, not-null flag, primary key position and default value. For example,
        // id is TEXT, not null, at position 1, matching PRIMARY KEY(`id`), while every other
        // column has position 0. The capacity 34 equals the number of columns put in.
        final HashMap<String, TableInfo.Column> _columnsStorableAdvertising = new HashMap<String, TableInfo.Column>(34);
        _columnsStorableAdvertising.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorableAdvertising.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorableAdvertising.put("contentType", new TableInfo.Column("contentType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorableAdvertising.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorableAdvertising.put("campaignId", new TableInfo.Column("campaignId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorableAdvertising.put("isOutdated", new TableInfo.Column("isOutdated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorableAdvertising.put("sourcehigh", new TableInfo.Column("sourcehigh", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorableAdvertising.put("sourcemid", new TableInfo.Column("sourcemid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorableAdvertising.put("sourcelow", new TableInfo.Column("sourcelow", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorableAdvertising.put("trackerimpression", new TableInfo.Column("trackerimpression", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorableAdvertising.put("trackerrewardClick", new TableInfo.Column("trackerrewardClick", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorableAdvertising.put("trackerrewardImpression", new TableInfo.Column("trackerrewardImpression", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorableAdvertising.put("trackerskip", new TableInfo.Column("trackerskip", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorableAdvertising.put("trackeradReward", new TableInfo.Column("trackeradReward", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorableAdvertising.put("trackervideoStart", new TableInfo.Column("trackervideoStart", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorableAdvertising.put("trackervideo1stQuartile", new TableInfo.Column("trackervideo1stQuartile", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorableAdvertising.put("trackervideoMidpoint", new TableInfo.Column("trackervideoMidpoint", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorableAdvertising.put("trackervideo3rdQuartile", new TableInfo.Column("trackervideo3rdQuartile", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorableAdvertising.put("trackervideoEnd", new TableInfo.Column("trackervideoEnd", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorableAdvertising.put("configcpi", new TableInfo.Column("configcpi", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorableAdvertising.put("configaudioMuted", new TableInfo.Column("configaudioMuted", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorableAdvertising.put("configskipcountdown", new TableInfo.Column("configskipcountdown", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorableAdvertising.put("configskipdelay", new TableInfo.Column("configskipdelay", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorableAdvertising.put("configpromptplayback", new TableInfo.Column("configpromptplayback", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorableAdvertising.put("configpromptdismiss", new TableInfo.Column("configpromptdismiss", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorableAdvertising.put("auctionbidCpi", new TableInfo.Column("auctionbidCpi", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorableAdvertising.put("auctionbidCpm", new TableInfo.Column("auctionbidCpm", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorableAdvertising.put("auctionplatform", new TableInfo.Column("auctionplatform", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorableAdvertising.put("targetAppstoreId", new TableInfo.Column("targetAppstoreId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorableAdvertising.put("targetAppiconUrl", new TableInfo.Column("targetAppiconUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorableAdvertising.put("targetAppstoreName", new TableInfo.Column("targetAppstoreName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorableAdvertising.put("assetisMissing", new TableInfo.Column("assetisMissing", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorableAdvertising.put("assetcontentPath", new TableInfo.Column("assetcontentPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorableAdvertising.put("assetassetPath", new TableInfo.Column("assetassetPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // There are no foreign keys or indices, so the expected sets are empty and the file must
        // have none either for equality to hold.
        final HashSet<TableInfo.ForeignKey> _foreignKeysStorableAdvertising = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStorableAdvertising = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStorableAdvertising = new TableInfo("StorableAdvertising", _columnsStorableAdvertising, _foreignKeysStorableAdvertising, _indicesStorableAdvertising);
        final TableInfo _existingStorableAdvertising = TableInfo.read(db, "StorableAdvertising");
        // The first table that differs ends validation, and later tables are not read. The message
        // prints the expected and the found layouts so the differing column can be located.
        if (!_infoStorableAdvertising.equals(_existingStorableAdvertising)) {
          return new RoomOpenHelper.ValidationResult(false, "StorableAdvertising(io.tormera.sdk.internal.storage.database.StorableAdvertising).\n"
                  + " Expected:\n" + _infoStorableAdvertising + "\n"
                  + " Found:\n" + _existingStorableAdvertising);
        }
        // Eight NOT NULL columns. A nullable column or an extra index in the file would fail the
        // comparison below.
        final HashMap<String, TableInfo.Column> _columnsStorableAdvertisingEvent = new HashMap<String, TableInfo.Column>(8);
        _columnsStorableAdvertisingEvent.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorableAdvertisingEvent.put("adId", new TableInfo.Column("adId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorableAdvertisingEvent.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorableAdvertisingEvent.put("eventType", new TableInfo.Column("eventType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorableAdvertisingEvent.put("tracker", new TableInfo.Column("tracker", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorableAdvertisingEvent.put("payload", new TableInfo.Column("payload", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorableAdvertisingEvent.put("sessionId", new TableInfo.Column("sessionId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorableAdvertisingEvent.put("cookieId", new TableInfo.Column("cookieId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStorableAdvertisingEvent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStorableAdvertisingEvent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStorableAdvertisingEvent = new TableInfo("StorableAdvertisingEvent", _columnsStorableAdvertisingEvent, _foreignKeysStorableAdvertisingEvent, _indicesStorableAdvertisingEvent);
        final TableInfo _existingStorableAdvertisingEvent = TableInfo.read(db, "StorableAdvertisingEvent");
        if (!_infoStorableAdvertisingEvent.equals(_existingStorableAdvertisingEvent)) {
          return new RoomOpenHelper.ValidationResult(false, "StorableAdvertisingEvent(io.tormera.sdk.internal.storage.database.StorableAdvertisingEvent).\n"
                  + " Expected:\n" + _infoStorableAdvertisingEvent + "\n"
                  + " Found:\n" + _existingStorableAdvertisingEvent);
        }
        // Same layout rules for analytic events: six columns, all NOT NULL, with id as the key.
        final HashMap<String, TableInfo.Column> _columnsStorableAnalyticEvent = new HashMap<String, TableInfo.Column>(6);
        _columnsStorableAnalyticEvent.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorableAnalyticEvent.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorableAnalyticEvent.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorableAnalyticEvent.put("sessionId", new TableInfo.Column("sessionId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorableAnalyticEvent.put("cookieId", new TableInfo.Column("cookieId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorableAnalyticEvent.put("payload", new TableInfo.Column("payload", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStorableAnalyticEvent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStorableAnalyticEvent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStorableAnalyticEvent = new TableInfo("StorableAnalyticEvent", _columnsStorableAnalyticEvent, _foreignKeysStorableAnalyticEvent, _indicesStorableAnalyticEvent);
        final TableInfo _existingStorableAnalyticEvent = TableInfo.read(db, "StorableAnalyticEvent");
        if (!_infoStorableAnalyticEvent.equals(_existingStorableAnalyticEvent)) {
          return new RoomOpenHelper.ValidationResult(false, "StorableAnalyticEvent(io.tormera.sdk.internal.storage.database.StorableAnalyticEvent).\n"
                  + " Expected:\n" + _infoStorableAnalyticEvent + "\n"
                  + " Found:\n" + _existingStorableAnalyticEvent);
        }
        // Reward rows have five NOT NULL columns, including the advertising text that was checked
        // without any foreign key.
        final HashMap<String, TableInfo.Column> _columnsStorableReward = new HashMap<String, TableInfo.Column>(5);
        _columnsStorableReward.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorableReward.put("adType", new TableInfo.Column("adType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorableReward.put("claimed", new TableInfo.Column("claimed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorableReward.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorableReward.put("advertising", new TableInfo.Column("advertising", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStorableReward = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStorableReward = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStorableReward = new TableInfo("StorableReward", _columnsStorableReward, _foreignKeysStorableReward, _indicesStorableReward);
        final TableInfo _existingStorableReward = TableInfo.read(db, "StorableReward");
        if (!_infoStorableReward.equals(_existingStorableReward)) {
          return new RoomOpenHelper.ValidationResult(false, "StorableReward(io.tormera.sdk.internal.storage.database.StorableReward).\n"
                  + " Expected:\n" + _infoStorableReward + "\n"
                  + " Found:\n" + _existingStorableReward);
        }
        // Reached only when all four tables matched their expected layout.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "55cb93df4ab259eb825ad4df7cacc309", "8c44ce4d0455b12f078c0dadd53344ca");
    // The configured name selects the file to open. The RoomOpenHelper above becomes the callback
    // that receives create, upgrade and open events.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration decides which SQLite implementation opens the file. The
    // helper is returned unopened and connects on first use.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no FTS shadow tables and no views. Observers are
    // therefore tied directly to the four table names that follow.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "StorableAdvertising","StorableAdvertisingEvent","StorableAnalyticEvent","StorableReward");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless main-thread queries are allowed in the
    // configuration, because the deletes and VACUUM block on disk I/O.
    assertNotMainThread();
    final SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();
    try {
      // All four deletes share one transaction, so either every table is emptied or, if one delete
      // throws, none is.
      beginTransaction();
      _db.execSQL("DELETE FROM `StorableAdvertising`");
      _db.execSQL("DELETE FROM `StorableAdvertisingEvent`");
      _db.execSQL("DELETE FROM `StorableAnalyticEvent`");
      _db.execSQL("DELETE FROM `StorableReward`");
      // Skipped when a delete throws, and in that case endTransaction rolls the deletes back.
      setTransactionSuccessful();
    } finally {
      // endTransaction runs whether or not the deletes succeeded, so the transaction is never left
      // open by this method.
      endTransaction();
      // A full WAL checkpoint moves committed pages into the main file before VACUUM rebuilds it.
      // The cursor is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses to run VACUUM inside a transaction. If the caller had its own outer
      // transaction open, it is still active after endTransaction, so compaction is skipped and
      // only the deletes take effect.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public AnalyticEventDao analyticEventDao() {
    // Double-checked locking. Once the DAO exists, the unsynchronized read returns it without
    // locking. The second null check inside the lock stops two threads that both saw null from
    // building two instances.
    if (analyticEventDao != null) {
      return analyticEventDao;
    } else {
      synchronized(this) {
        if(analyticEventDao == null) {
          analyticEventDao = new AnalyticEventDaoImpl(this);
        }
        // Returned inside the lock, so a thread that waited on the monitor gets the instance built
        // by the thread that entered first.
        return analyticEventDao;
      }
    }
  }

  @Override
  public RewardDao rewardDao() {
    // Same lazy pattern as analyticEventDao(), locking on this database. The instance is a
    // StorableRewardDao built on it.
    if (rewardDao != null) {
      return rewardDao;
    } else {
      synchronized(this) {
        if(rewardDao == null) {
          rewardDao = new StorableRewardDao(this);
        }
        return rewardDao;
      }
    }
  }

  @Override
  public AdvertisingDao advertisingDao() {
    // Shares the monitor on this with the other accessors, so a first call here can briefly wait
    // behind another DAO's construction.
    if (advertisingDao != null) {
      return advertisingDao;
    } else {
      synchronized(this) {
        if(advertisingDao == null) {
          advertisingDao = new StorableAdvertisingDao(this);
        }
        return advertisingDao;
      }
    }
  }

  @Override
  public AdvertisingEventDao advertisingEventDao() {
    // Lazily builds an AdvertisingEventDaoImpl on this database, and every later call returns that
    // same instance.
    if (advertisingEventDao != null) {
      return advertisingEventDao;
    } else {
      synchronized(this) {
        if(advertisingEventDao == null) {
          advertisingEventDao = new AdvertisingEventDaoImpl(this);
        }
        return advertisingEventDao;
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Every DAO maps to an empty list, so no type converter instances have to be supplied when the
    // database is built.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(AnalyticEventDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(AdvertisingDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(AdvertisingEventDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(RewardDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // An empty set, because there are no auto-migrations whose spec classes would have to be
    // provided.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No auto-migrations are contributed. Moving an older file to version 2 relies on migrations
    // in the configuration or on the destructive path in dropAllTables.
    return Arrays.asList();
  }
}
