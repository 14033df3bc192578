/*
 * An immutable value holding an item's id, name, image path and update number. Because it is
 * Serializable, it can be passed as an intent extra, as the item screen's test does under the key
 * "item".
 */
package com.jalsarel.mygirlfriend.util;

import java.io.Serializable;

/**
 * An item as the ideal type and post screens take it.
 */
public class WhatTodayGameInfo implements Serializable {
    private String id;
    private String name;
    private String imagePath;
    private int updateVersion;

    public WhatTodayGameInfo(String id, String name, String imagePath, int updateVersion) {
        this.id = id;
        this.name = name;
        this.imagePath = imagePath;
        this.updateVersion = updateVersion;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImagePath() {
        return imagePath;
    }

    public int getUpdateVersion() {
        return updateVersion;
    }
}
