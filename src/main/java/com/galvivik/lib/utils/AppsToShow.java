package com.galvivik.lib.utils;

/**
 * An app to list in the quit dialog at position order. app is null when apps.json has no entry
 * for idApp.
 */
public class AppsToShow {

    public String idApp;
    public int order;
    public App app;

    public AppsToShow(String idApp, int order, App app) {
        this.idApp = idApp;
        this.order = order;
        this.app = app;
    }
}
