package com.tormeren.data.bean;

import java.io.Serializable;

/**
 * Game category, stored in ObjectBox (entity 3) and handed to GameCatDetailActivity as the extra
 * "game_cat_bean". idDB is the local row key and id is the server key.
 */
public class GameCatEntity implements Serializable {

    public long idDB;

    public String id;

    public String title;
}
