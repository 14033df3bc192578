package com.jalsarel.mygirlfriend.model;

import java.io.Serializable;

/**
 * A world cup: its name and the path of its items under worldcup/.
 */
public class WhatTodayInfo implements Serializable {
    private String name;
    private String whatTodayJsonPath;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWhatTodayJsonPath() {
        return whatTodayJsonPath;
    }

    public void setWhatTodayJsonPath(String whatTodayJsonPath) {
        this.whatTodayJsonPath = whatTodayJsonPath;
    }
}
