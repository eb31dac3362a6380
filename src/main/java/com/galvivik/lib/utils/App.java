package com.galvivik.lib.utils;

import java.util.Map;

/**
 * One app of apps.json. languages maps a language code ("es", "fr"...) to the app's name in it.
 */
public class App {

    public String idApp;
    public String idToShow;
    public String name;
    public String imgUrl;
    public String packageName;
    public Map<String, String> languages;

    public App(String idApp, String idToShow, String name, String imgUrl, String packageName, Map<String, String> languages) {
        this.idApp = idApp;
        this.idToShow = idToShow;
        this.name = name;
        this.imgUrl = imgUrl;
        this.packageName = packageName;
        this.languages = languages;
    }
}
