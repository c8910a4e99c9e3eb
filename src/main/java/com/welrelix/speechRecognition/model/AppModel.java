/*
 * Holds the OS version and the app's package name, name, version name and version code, set once
 * by the constructor, with no getters or setters.
 */
package com.welrelix.speechRecognition.model;

/**
 * 应用及系统版本信息
 */
public class AppModel {
    private String osVersion;
    private String packName;
    private String appName;
    private String versionName;
    private int versionCode;

    public AppModel(String osVersion, String packName, String appName, String versionName, int versionCode){
        this.osVersion=osVersion;
        this.packName=packName;
        this.appName=appName;
        this.versionCode=versionCode;
        this.versionName=versionName;
    }
}
