/*
 * Connects a GetServerImages load to a UI updater: getData starts the request and forwards both
 * outcomes. A failure goes to apiFailed, and the built rows with the per-field attachment map go
 * to updateUi.
 */
package com.velranex.trackd.Gallery.GalleryList;

import android.content.Context;

import com.velranex.trackd.Support.Global;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainPresenter  {
PresenterInterfaces.MainView mainview;

     /**
      * updateUi is reached on the worker thread GetServerImages starts, not on the main thread.
      */
     public  void getData(Context contexts, GetServerImages gs, JSONObject jsonparams, ArrayList<String> filters, Boolean showFlaggedFields, final PresenterInterfaces.PresenterUiUpdater updater){
          gs.getImagesList(jsonparams,contexts, Global.getCurrTimeFormat(Global.mobtimeFormat5),filters,showFlaggedFields, new PresenterInterfaces.presenter() {
               @Override
               public void onFailure(int statusCode, Header[] headers, JSONObject response) {
                    updater.apiFailed(statusCode,headers,response);
               }

               @Override
               public void dataLoaded(ArrayList<imagesmodel> gallerylist, HashMap<String, JSONArray> imagesmap) {
                    updater.updateUi(gallerylist,imagesmap);
               }
          });
     }


}
