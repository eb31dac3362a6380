/*
 * Maps the running app's package name to an app id, then reads the bundled apps.json asset to
 * build a list of other apps to show, sorted by position. readJsonApps (also reached through
 * loadJson) parses the "apps" array into App objects keyed by id and picks which "to_show_apps"
 * entry applies to this app. It then turns that entry's keys into AppsToShow items, skipping the
 * current app. The result lives in the static toShowApps field, so getAppToShow returns null until
 * one of the loading methods has run.
 */
package com.galvivik.lib.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Controller {

    /**
     * Null until readJsonApps runs. Each call replaces it with a new list.
     */
    private static ArrayList<AppsToShow> toShowApps;

    /**
     * The package name must not be null, since switching on a null String throws
     * NullPointerException. A package not listed falls back to "ScratchLogo", and three packages
     * (the place quiz and both question quiz builds) share "ScratchPlace".
     */
    public static String getAppId(String packageName) {

        String idApp = "ScratchLogo";

        switch (packageName) {
            case "com.galvivik.print.everything":
                idApp = "mostink";
                break;
            case "com.galvivik.camera.ghost.detector":
                idApp = "GhostDetector";
                break;
            case "com.galvivik.camera.ghost.radar":
                idApp = "GhostRadar";
                break;
            case "com.galvivik.camera.dead.radar":
                idApp = "DeadRadar";
                break;
            case "com.galvivik.scratch.city.quiz":
                idApp = "ScratchCity";
                break;
            case "com.galvivik.scratchthat.placequiz":
            case "com.galvivik.questions.quiz.dev":
            case "com.galvivik.questions.quiz.pro":
                idApp = "ScratchPlace";
                break;
            case "com.galvivik.generateyourmemes":
                idApp = "MemesCreator";
                break;
            case "com.galvivik.scratch.theemoji":
                idApp = "ScratchEmoji";
                break;
            case "com.galvivik.tshirt.print":
                idApp = "PrintTShirt";
                break;
            case "com.galvivik.keepcalm":
                idApp = "KeepCalm";
                break;
            case "com.galvivik.scratch.cars.onemoreline.logo.quiz":
                idApp = "ScratchCar";
                break;
            case "com.galvivik.scratch.animal.quiz":
                idApp = "ScratchAnimal";
                break;
            case "com.galvivik.scratch.celebrity.quiz":
                idApp = "ScratchCelebrity";
                break;
            case "com.galvivik.scratch.character.quiz":
                idApp = "ScratchCharacter";
                break;
            case "scratch.movie.quiz.puzzle.trivia":
                idApp = "ScratchMovie";
                break;
            case "com.galvivik.scratch.football.quiz":
                idApp = "ScratchFootball";
                break;
            case "com.galvivik.scratch.football.players.quiz":
                idApp = "DorsalFootballPlayer";
                break;
            case "com.galvivik.scratch.football.players.quiz.v2017":
                idApp = "ScratchFootballPlayer";
                break;
            case "com.galvivik.spider":
                idApp = "SpiderOnHand";
                break;
            case "com.galvivik.memory.forkids":
                idApp = "MatchingPuzzle";
                break;
            case "com.galvivik.photo.decoration":
                idApp = "ObjectsDecoration";
                break;
        }

        return idApp;

    }

    /**
     * Delegates to readJsonApps, so it reloads and replaces the shared list on every call.
     */
    public static void loadJson(Context context) {
        // Apps to show
        readJsonApps(context);
    }

    /**
     * Returns the shared list itself rather than a copy; it is null before any load.
     */
    public static ArrayList<AppsToShow> getAppToShow() {
        return toShowApps;
    }

    /**
     * The buffer is sized from available() and filled by a single read, then decoded as UTF-8; any
     * IOException is printed and the method returns null.
     */
    public static String loadJSONFromAsset(Context context, String fileName) {
        String json;
        try {
            InputStream is = context.getAssets().open(fileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }
    
    public static void readJsonApps(Context context) {
        try {

            HashMap<String, App> appsMap = new HashMap<>();

            // The list is replaced before parsing starts, so a JSONException thrown later leaves
            // an empty or partly filled list rather than the previous one.
            toShowApps = new ArrayList<>();
            String jsonFileString = loadJSONFromAsset(context, "apps.json");
            JSONObject apps = new JSONObject(jsonFileString);

            String thisIdApp = getAppId(context.getPackageName());
            // Fallback used when no entry's idApp equals this app's id.
            String needIdApp = "KeepCalm";

            JSONArray array = apps.getJSONArray("apps");

            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);

                String id = obj.getString("idApp");
                String idToShow = obj.getString("idToShow");
                String url = obj.getString("imgUrl");
                String name = obj.getString("name");
                String packageName = obj.getString("packageName");
                JSONObject objLangs = obj.getJSONObject("languages");
                Map<String,String> langsMap = new HashMap<>();

                // If several entries carry this app's id, the last one's idToShow wins, and a
                // later entry with the same id also replaces the earlier one in appsMap.
                if(thisIdApp.equals(id)) {
                    needIdApp = idToShow;
                }

                Iterator<String> iterator = objLangs.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    langsMap.put(key, objLangs.getString(key));
                }

                appsMap.put(id, new App(id, idToShow, name, url, packageName, langsMap));

            }

            JSONObject toShowAppsJson = apps.getJSONObject("to_show_apps");
            // Throws JSONException when needIdApp has no entry under "to_show_apps"; the catch
            // below then leaves toShowApps empty.
            JSONObject data = toShowAppsJson.getJSONObject(needIdApp);
            Iterator<String> keys = data.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                // The value is the display position later used for sorting.
                int pos = data.getInt(key);
                // On an English-language device, GhostRadar is swapped for DeadRadar; the position
                // was already read, so DeadRadar takes GhostRadar's slot.
                if(key.equals("GhostRadar") && Locale.getDefault().getLanguage().equals("en")) {
                    key = "DeadRadar";
                }
                // Compared after the swap, so the current app never lists itself; appsMap.get
                // returns null when the key was not among the parsed apps.
                if(!key.equals(thisIdApp)) {
                    toShowApps.add(new AppsToShow(key, pos, appsMap.get(key)));
                }
            }

            Collections.sort(toShowApps, new Comparator<AppsToShow>() {
                @Override
                public int compare(AppsToShow o1, AppsToShow o2) {
                    // Ascending by order: for orders 3 and 1 the result is 2, so the item with
                    // order 1 comes first.
                    return o1.order - o2.order;
                }
            });

        } catch (JSONException e) {
            // JSON errors are only printed; callers get whatever list was built before the
            // failure.
            e.printStackTrace();
        }
    }
}
