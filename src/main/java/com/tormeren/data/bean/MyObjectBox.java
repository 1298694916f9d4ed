/*
 * Builds the ObjectBox store for the app's local tables. builder passes the model bytes from
 * getModel to a BoxStoreBuilder and then registers the EntityInfo instance of each of the six
 * entity classes. getModel lists every entity with its id, UID, flags and properties, and these
 * must agree with the matching *_ classes, or the store is given a model that does not fit the
 * classes it handles.
 */
package com.tormeren.data.bean;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;
import io.objectbox.ModelBuilder.EntityBuilder;
import io.objectbox.model.EntityFlags;
import io.objectbox.model.PropertyFlags;
import io.objectbox.model.PropertyType;

/**
 * The ObjectBox model of the app's local tables, written like the generated one: the entity and
 * property ids are those of the *_ classes, the UIDs tie them to an existing database file.
 * Entity ids 1, 2, 5, 6, 8 and 10 belong to no class.
 */
public class MyObjectBox {

    public static BoxStoreBuilder builder() {
        // The model and the registered entities must cover the same six entities; registering one
        // here without a matching entry in getModel, or the reverse, leaves the two out of step.
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(GameCatEntity_.__INSTANCE);
        builder.entity(UserInfo_.__INSTANCE);
        builder.entity(AllGameBean_.__INSTANCE);
        builder.entity(GameChannelBean_.__INSTANCE);
        builder.entity(LocalCommunitySearchHistoryBean_.__INSTANCE);
        builder.entity(GameBean_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // The last entity id is the highest in use, GameBean's 12, with the same UID as GameBean's
        // entry below; a new entity would take id 13, and this call would be raised to match.
        modelBuilder.lastEntityId(12, 8808656840776939038L);
        // Zero ids and UIDs mean the model declares no indexes and no relations.
        modelBuilder.lastIndexId(0, 0L);
        modelBuilder.lastRelationId(0, 0L);

        EntityBuilder entityBuilder;

        entityBuilder = modelBuilder.entity("GameCatEntity");
        // lastPropertyId names the entity's highest property id together with that property's UID,
        // here title's 3; every entity below keeps this rule.
        entityBuilder.id(3, 6736461489600719381L).lastPropertyId(3, 8316968047663820461L);
        // USE_NO_ARG_CONSTRUCTOR makes ObjectBox create each object with its no-argument
        // constructor and then set the fields.
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        // PropertyFlags.ID marks the key property, a long; each entity here has exactly one.
        entityBuilder.property("idDB", PropertyType.Long).id(1, 4839500470578318230L).flags(PropertyFlags.ID);
        entityBuilder.property("id", PropertyType.String).id(2, 9010031894054170383L);
        entityBuilder.property("title", PropertyType.String).id(3, 8316968047663820461L);
        entityBuilder.entityDone();

        entityBuilder = modelBuilder.entity("UserInfo");
        entityBuilder.id(4, 8355819325191522769L).lastPropertyId(3, 2853402745319051228L);
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        entityBuilder.property("num", PropertyType.Long).id(1, 3633686519651665071L).flags(PropertyFlags.ID);
        entityBuilder.property("id", PropertyType.String).id(2, 2324724751635377275L);
        entityBuilder.property("name", PropertyType.String).id(3, 2853402745319051228L);
        entityBuilder.entityDone();

        entityBuilder = modelBuilder.entity("AllGameBean");
        // Property ids need not follow the listed order: AllGameBean uses 1 to 17 but skips 7, and
        // its highest, 17, belongs to pattern, so lastPropertyId is 17 with pattern's UID; a new
        // property here would take 18.
        entityBuilder.id(7, 3610405231890697925L).lastPropertyId(17, 9155233856268514274L);
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        entityBuilder.property("idDB", PropertyType.Long).id(1, 6807148883912870342L).flags(PropertyFlags.ID);
        entityBuilder.property("id", PropertyType.String).id(2, 3574338961110074160L);
        entityBuilder.property("title", PropertyType.String).id(3, 360016405591519337L);
        entityBuilder.property("packageName", PropertyType.String).id(4, 3553755076357318995L);
        // NOT_NULL is set on each primitive long, int and bool field that is not the key, since
        // such fields always hold a value.
        entityBuilder.property("updateTime", PropertyType.Long).id(16, 1563169049136214122L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("thumb", PropertyType.String).id(5, 1035677374398035796L);
        entityBuilder.property("version", PropertyType.String).id(6, 5257062460414117087L);
        entityBuilder.property("versionCode", PropertyType.Int).id(13, 9201036423856782944L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("star", PropertyType.Int).id(8, 2035143464791498979L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("description", PropertyType.String).id(9, 9104352633695496730L);
        entityBuilder.property("link", PropertyType.String).id(10, 1248562672507463233L);
        entityBuilder.property("size", PropertyType.String).id(11, 6623298449808392138L);
        entityBuilder.property("log", PropertyType.String).id(15, 7911526650049377244L);
        entityBuilder.property("category", PropertyType.String).id(12, 4288274933397751324L);
        entityBuilder.property("pattern", PropertyType.String).id(17, 9155233856268514274L);
        entityBuilder.property("updateAble", PropertyType.Bool).id(14, 5140937370537815062L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.entityDone();

        entityBuilder = modelBuilder.entity("GameChannelBean");
        entityBuilder.id(9, 34282427501802557L).lastPropertyId(2, 1100058752134940337L);
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        entityBuilder.property("idDB", PropertyType.Long).id(1, 3098606891902457928L).flags(PropertyFlags.ID);
        entityBuilder.property("packageName", PropertyType.String).id(2, 1100058752134940337L);
        entityBuilder.entityDone();

        entityBuilder = modelBuilder.entity("LocalCommunitySearchHistoryBean");
        entityBuilder.id(11, 3994775742276830476L).lastPropertyId(3, 4513143667312101313L);
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        entityBuilder.property("id", PropertyType.Long).id(1, 6147611490935315042L).flags(PropertyFlags.ID);
        entityBuilder.property("keyword", PropertyType.String).id(2, 8116994927823716845L);
        entityBuilder.property("timestamp", PropertyType.Long).id(3, 4513143667312101313L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.entityDone();

        entityBuilder = modelBuilder.entity("GameBean");
        // GameBean's property ids 1 to 16 match the second numbers in GameBean_, with
        // lastOperateTime's 16 as lastPropertyId; changing an id or UID here without also changing
        // GameBean_ breaks the match that GameBeanCursor relies on.
        entityBuilder.id(12, 8808656840776939038L).lastPropertyId(16, 2186145904468169210L);
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        entityBuilder.property("idDB", PropertyType.Long).id(1, 6744748294924466139L).flags(PropertyFlags.ID);
        entityBuilder.property("id", PropertyType.String).id(2, 7050287238207843897L);
        entityBuilder.property("title", PropertyType.String).id(3, 5872307655516041722L);
        entityBuilder.property("packageName", PropertyType.String).id(4, 5645015402026881326L);
        entityBuilder.property("thumb", PropertyType.String).id(5, 5604379379223497427L);
        entityBuilder.property("version", PropertyType.String).id(6, 7539948314051943437L);
        entityBuilder.property("versionCode", PropertyType.Int).id(7, 7504881510268496406L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("star", PropertyType.Int).id(8, 7291508110080713909L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("description", PropertyType.String).id(9, 6686337824089840476L);
        entityBuilder.property("link", PropertyType.String).id(10, 2016662717101815341L);
        entityBuilder.property("size", PropertyType.String).id(11, 3566826063615693772L);
        // category and pattern are String here because GameBean_ stores them through
        // StringListConverter.
        entityBuilder.property("category", PropertyType.String).id(12, 405464919753983318L);
        entityBuilder.property("pattern", PropertyType.String).id(13, 316074990139694641L);
        entityBuilder.property("installed", PropertyType.Bool).id(14, 482281002842101750L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("updateAble", PropertyType.Bool).id(15, 2451150521837867185L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("lastOperateTime", PropertyType.Long).id(16, 2186145904468169210L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.entityDone();

        // build returns the model as bytes, which builder hands to BoxStoreBuilder.
        return modelBuilder.build();
    }
}
