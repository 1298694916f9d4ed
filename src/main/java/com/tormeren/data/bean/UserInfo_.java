/*
 * Supplies ObjectBox with the metadata for the UserInfo entity: its database and entity names,
 * entity id 4, the cursor factory, the id getter and the three properties num, id and name. Each
 * getter returns one of the static constants or an equal literal, so an instance holds no state of
 * its own. Static fields initialise top to bottom, which is why __ALL_PROPERTIES and __ID_PROPERTY
 * come after the Property constants they collect.
 */
package com.tormeren.data.bean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "UserInfo". Can be used for QueryBuilder and for referencing DB names.
 */
public final class UserInfo_ implements EntityInfo<UserInfo> {

  public static final String __DB_NAME = "UserInfo";

  /**
   * getEntityId returns the literal 4 rather than this constant, so the two must be changed
   * together.
   */
  public static final int __ENTITY_ID = 4;

  public static final String __ENTITY_NAME = "UserInfo";

  public static final Class<UserInfo> __ENTITY_CLASS = UserInfo.class;

  public static final CursorFactory<UserInfo> __CURSOR_FACTORY = new UserInfoCursor.Factory();

  static final UserInfoIdGetter __ID_GETTER = new UserInfoIdGetter();

  // Must be created before the properties below, which reference it.
  @SuppressWarnings("unchecked")
  public static final UserInfo_ __INSTANCE = new UserInfo_();

  /** Value of {@link UserInfo#num} */
  public static final Property<UserInfo> num = new Property<>(__INSTANCE, 0, 1, long.class,
      "num", true, "num");

  /** Value of {@link UserInfo#id} */
  public static final Property<UserInfo> id = new Property<>(__INSTANCE, 1, 2, String.class,
      "id");

  /** Value of {@link UserInfo#name} */
  public static final Property<UserInfo> name = new Property<>(__INSTANCE, 2, 3, String.class,
      "name");

  /**
   * Ordered by each property's index, 0, 1 and 2, as passed to its Property constructor.
   */
  public static final Property<UserInfo>[] __ALL_PROPERTIES = new Property[]{
      num,
      id,
      name
  };

  /**
   * num is the id property, matching the true flag passed when num was built.
   */
  public static final Property<UserInfo> __ID_PROPERTY = num;

  @Override
  public Property<UserInfo>[] getAllProperties() {
    return __ALL_PROPERTIES;
  }

  @Override
  public Class<UserInfo> getEntityClass() {
    return __ENTITY_CLASS;
  }

  @Override
  public String getEntityName() {
    // Returns a literal rather than __ENTITY_NAME, as getDbName does for __DB_NAME, so keep the
    // literals and constants in step.
    return "UserInfo";
  }

  @Override
  public int getEntityId() {
    return 4;
  }

  @Override
  public String getDbName() {
    return "UserInfo";
  }

  public Property<UserInfo> getIdProperty() {
    return __ID_PROPERTY;
  }

  @Override
  public IdGetter<UserInfo> getIdGetter() {
    return __ID_GETTER;
  }

  @Override
  public CursorFactory<UserInfo> getCursorFactory() {
    return __CURSOR_FACTORY;
  }

  static final class UserInfoIdGetter implements IdGetter<UserInfo> {
    @Override
    public long getId(UserInfo object) {
      // The id is read straight from the num field, the one __ID_PROPERTY points at.
      return object.num;
    }
  }
}
