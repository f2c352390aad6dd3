package com.selvedex.gallery.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.onesignal.OneSignal;
import com.selvedex.gallery.models.MediaItem;

import io.fabric.sdk.android.Fabric;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Application subclass that owns the shared "settings" preferences; every static accessor here
 * needs onCreate to have run first, otherwise prefs and prefsEditor are still null.
 */
public class AppController extends Application{

    static SharedPreferences prefs;
    static SharedPreferences.Editor prefsEditor;
    public static int screenWidthPx, screenHeightPx;

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();

        // getInstance returns null until this assignment has run.
        instance = this;

        prefs = this.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // One editor is shared by every setter, and each setter commits synchronously, so each
        // change is written to disk before the setter returns.
        prefsEditor = prefs.edit();
    }
    public static String getDocumentUri() {
        return prefs.getString("pref_document_uri", null);
    }

    public static void setDocumentUri(String documentUri) {
        prefsEditor.putString("pref_document_uri", documentUri).commit();
    }
    private static AppController instance;

    // Getting instance of AppController
    public static synchronized AppController getInstance() {
        return instance;
    }

    /**
     * Integer math multiplies before dividing, so precision survives: on a 1080px screen, 100
     * becomes 1080*100/720 = 150. The result is 0 until screenWidthPx has been set.
     */
    public static int scaleToWidth(int x) {
        //scales a size given for a 720px wide layout to the screen width
        return screenWidthPx * x / 720;
    }
    // Get number of columns needed to display media items
    public static int getMediaGridColumns() {
        return prefs.getInt("media_grid", 3);
    }

    // Set number of columns needed to display media items
    public static void setMediaGridColumns(int columns) {
        prefsEditor.putInt("media_grid", columns).commit();
    }

    // Get number of columns needed to display album items
    public static int getAlbumGridColumns() {
        return prefs.getInt("album_grid", 3);
    }

    // Set number of columns needed to display album items
    public static void setAlbumGridColumns(int columns) {
        prefsEditor.putInt("album_grid", columns).commit();
    }

    //Gets the saved password.
    public static String getPassword() {
        return prefs.getString("txt_password", "");
    }

    /**Saves the password. */
    public static void setPassword(String pwd) {
        prefsEditor.putString("txt_password", pwd).commit();
    }

    //Gets the time interval for image transition in slideshow mode in millis
    public static int getSlideShowTime() {
        return prefs.getInt("slideShowTime", 3000);
    }

    //Sets the time interval for image transition in slideshow mode in millis
    public static void setSlideShowTime(int slideshowtime){
        prefsEditor.putInt("slideShowTime",slideshowtime).commit();
    }

    public static boolean isPinLockEnabled(){
        return prefs.getBoolean("pinlockenable",false);
    }
    public static void setPinLockEnabled(Boolean isenabled){prefsEditor.putBoolean("pinlockenable",isenabled).commit();}

    public static boolean isFingerLockEnabled(){
        return prefs.getBoolean("fingerlockenable",false);
    }
    public static void setFingerLockEnabled(Boolean isenabled){prefsEditor.putBoolean("fingerlockenable",isenabled).commit();}

    public static boolean isLockEnabled(){
        return prefs.getBoolean("lockenable",false);
    }
    public static void setLockEnabled(Boolean isenabled){prefsEditor.putBoolean("lockenable",isenabled).commit();}

    public static boolean isFastScrollerEnabled() {
        return prefs.getBoolean("fastscrollerenable", true);
    }

    public static void setFastScrollerEnabled(Boolean isenabled) {
        prefsEditor.putBoolean("fastscrollerenable", isenabled).commit();
    }
    public static int getSlideshowEffect(){
        return prefs.getInt("slideshow_effect",0);
    }

    public static void setSlideshowEffect(int effect){
        prefsEditor.putInt("slideshow_effect",effect).commit();
    }
    /**
     * The key name says date but the stored value is a boolean flag.
     */
    public static boolean isRateUsDialogOpened(){
        return prefs.getBoolean("lastrateusdialogopendate",false);
    }
    public static void setRateUsDialogOpened(boolean isDialogOpened){
        prefsEditor.putBoolean("lastrateusdialogopendate",isDialogOpened).commit();
    }
    public static String getFilterPhotos() {
        return prefs.getString("pref_filter_photos", "all");
    }
    public static void setFilterPhotos(String filter) {
        prefsEditor.putString("pref_filter_photos", filter).commit();
    }
    public static  String getSortPhotosOrder(){
        return prefs.getString("pref_sort_photos_asc_desc","desc");
    }
    public static void setSortPhotosOrder(String order){
        prefsEditor.putString("pref_sort_photos_asc_desc",order).commit();
    }
    public static  String getSortPhotos(){

        return prefs.getString("pref_sort_photos","date");
    }
    public static void setSortPhotos(String sortBy){
        prefsEditor.putString("pref_sort_photos",sortBy).commit();
    }
    public static  boolean isShowLabelPhotos(){
        return prefs.getBoolean("pref_show_label_photos",true);
    }
    public static void setShowLabelPhotos(boolean show){
        prefsEditor.putBoolean("pref_show_label_photos",show).commit();
    }
    public static  boolean isShowLabelNames(){
        return prefs.getBoolean("pref_show_label_names",false);
    }
    public static void setShowLabelNames(boolean show){
        prefsEditor.putBoolean("pref_show_label_names",show).commit();
    }
    /**
     * Only the first match by name is dropped, compared without regard to case; items with a null
     * name are skipped. An empty or missing list leaves storage untouched.
     */
    public static void removeRecentImage(String path) throws JSONException {
        ArrayList<MediaItem> recentArray = getRecentImages();

        if(recentArray == null || recentArray.size() == 0) {
            return;
        }
        // Remove specific element  from list based on their index or object.
        for(int i=0;i< recentArray.size();i++){
            if(recentArray.get(i).getName()!=null && recentArray.get(i).getName().equalsIgnoreCase(path)){
                recentArray.remove(i);
                break;
            }
        }
        // To first convert Java object to JSON format using GSON
        Gson gson = new Gson();
        // The list is written out even when nothing matched, so an unchanged list is stored again.
        Type type = new TypeToken<ArrayList<JSONObject>>() {
        }.getType();
        String json = gson.toJson(recentArray, type);
        if(json == null) {
            json = "";
        }
        prefsEditor.putString("recentImages", json).commit();
    }

    /**
     * Keeps at most 100 items with no duplicate names, ignoring case; the newest item always goes
     * at the end.
     */
    public static void addRecentImage(MediaItem item) {

        ArrayList<MediaItem> recentArray = getRecentImages();

        //If the list holds 100 or more pictures, keep only the newest 99 so it stays within 100 items after adding
        try {
            if(recentArray!=null && recentArray.size()>=100) {
                // The list is stored oldest first, so the oldest entries are dropped from the front.
                // A list of 120 items is cut down to its last 99, leaving room for the item about
                // to be added.
                recentArray.subList(0, recentArray.size() - 99).clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //delete image from list if exists
        try {

            // Runs after the trim, so if the item's old copy was among the oldest entries dropped
            // it is already gone and this finds nothing to remove.
            removeImageByPath(recentArray,item.getName());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        //add the data element to the last :
        try {
            if(recentArray == null) {
                recentArray = new ArrayList<MediaItem>();
            }

            recentArray.add(item);

            // To first convert Java object to JSON format using GSON
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<MediaItem>>() {
            }.getType();
            String json = gson.toJson(recentArray, type);
            if(json == null) {
                json = "";
            }
            prefsEditor.putString("recentImages", json).commit();
        } catch (Exception e) {

        }

    }

    public static void clearRecentImages() {
        prefsEditor.putString("recentImages", "").commit();
    }

    /**
     * Never returns null. An empty string or a parse failure both give an empty list.
     */
    public static ArrayList<MediaItem> getRecentImages() {
        ArrayList<MediaItem> array = null;
        // This is then stored as a string in our shared preferences
        String jsonString = prefs.getString("recentImages", "");
        if (jsonString != null && !jsonString.equalsIgnoreCase("")) {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<MediaItem>>() {
            }.getType();
            //the JSON string read from the shared preferences is converted into a Java object using GSON
            try {
                array = gson.fromJson(jsonString, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (array == null) {
            array = new ArrayList<MediaItem>();
        }

        return array;
    }

    private static void removeImageByPath(ArrayList<MediaItem> array, String path) throws JSONException {
        try {
            // Scans from the end and removes only the last match; there can be at most one match
            // because addRecentImage removes duplicates before adding.
            for (int i = array.size()-1; i >= 0; i--) {
                if(array.get(i).getName() != null && array.get(i).getName().equalsIgnoreCase(path)) {
                    array.remove(i);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike removeRecentImage, this does not guard against a null name, so an item without a name
     * throws here.
     */
    public static void removeFavImage(String path) throws JSONException {
        ArrayList<MediaItem> favArray = getFavImages();

        if(favArray == null || favArray.size() == 0) {
            return;
        }

        // Remove specific element  from list based on their index or object.
        for(int i=0;i<favArray.size();i++){
            if(favArray.get(i).getName().equalsIgnoreCase(path)){
                favArray.remove(i);
                break;
            }
        }
        // To first convert Java object to JSON format using GSON
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<JSONObject>>() {
        }.getType();
        String json = gson.toJson(favArray, type);
        if(json == null) {
            json = "";
        }
        prefsEditor.putString("favImages", json).commit();
    }

    /**
     * Never returns null. Any failure, including bad JSON, gives an empty list.
     */
    public static ArrayList<MediaItem> getFavImages() {
        try {
            ArrayList<MediaItem> array = null;
            // This is then stored as a string in our shared preferences
            String jsonString = prefs.getString("favImages", "");

            if (jsonString != null && !jsonString.equalsIgnoreCase("")) {
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<MediaItem>>() {
                }.getType();
                //the JSON string read from the shared preferences is converted into a Java object using GSON
                array = gson.fromJson(jsonString, type);
            }

            if (array == null) {
                array = new ArrayList<MediaItem>();
            }

            return array;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList<MediaItem>();
    }

    /**
     * Passing null stores an empty JSON list, not an empty string.
     */
    public static void setFavImages(ArrayList<MediaItem> favList) {
        ArrayList<MediaItem> favArray;

        if(favList == null) {
            favArray = new ArrayList<MediaItem>();
        } else {
            favArray = favList;
        }

        // To first convert Java object to JSON format using GSON
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<MediaItem>>() {
        }.getType();
        String json = gson.toJson(favArray, type);
        if(json == null) {
            json = "";
        }
        prefsEditor.putString("favImages", json).commit();
    }

    public static ArrayList<String> getExcludedFolders() {
        ArrayList<String> array = null;
        // This is then stored as a string in our shared preferences
        String jsonString = prefs.getString("excluded", "");
        if (jsonString != null && !jsonString.equalsIgnoreCase("")) {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            //the JSON string read from the shared preferences is converted into a Java object using GSON
            array = gson.fromJson(jsonString, type);
        }
        if (array == null) {
            array = new ArrayList<String>();
        }

        return array;
    }

    /**
     * No duplicate check is made, so adding the same folder twice stores it twice.
     */
    public static void addExcludedFolder(String folder) {
        ArrayList<String> excludedFolders = getExcludedFolders();
        excludedFolders.add(folder);

        // To first convert Java object to JSON format using GSON
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        String json = gson.toJson(excludedFolders, type);
        if(json == null) {
            json = "";
        }
        prefsEditor.putString("excluded", json).commit();
    }

    public static void removeExcludedFolder(String folder) {
        ArrayList<String> excludedFolders = getExcludedFolders();
        // Removes only the first equal entry, compared with case.
        excludedFolders.remove(folder);

        // To first convert Java object to JSON format using GSON
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        String json = gson.toJson(excludedFolders, type);
        if(json == null) {
            json = "";
        }
        prefsEditor.putString("excluded", json).commit();
    }
    public static void clearFavImages() {
        prefsEditor.putString("favImages", "").commit();
    }

    public static void setSubscribed(boolean isPurchased) {
        prefsEditor.putBoolean("isSubscribed", isPurchased);
        prefsEditor.commit();
    }
    public static boolean isSubscribed() {
        return prefs.getBoolean("isSubscribed", false);
    }
    public static void setRemoveAdsPurchased(boolean isPurchased) {
        prefsEditor.putBoolean("isRemoveAdsPurchased", isPurchased);
        prefsEditor.commit();
    }
    public static void setSubscriptionType(String type) {
        prefsEditor.putString("subscriptionType", type);
        prefsEditor.commit();
    }
    public static String getSubscriptionType() {
        return prefs.getString("subscriptionType", "");
    }
    public static void setPurchaseTime(long time) {
        prefsEditor.putLong("purchaseTime", time);
        prefsEditor.commit();
    }
    public static long getPurchaseTime() {
        return prefs.getLong("purchaseTime", 0);
    }
}
