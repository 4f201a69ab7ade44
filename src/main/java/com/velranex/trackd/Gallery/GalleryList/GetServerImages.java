/*
 * Loads the gallery's attachment list from the server and turns it into display rows.
 * getImagesList posts the request through AsyncRequestHandler. It hands makeDatalist either the
 * response or, when the status is not 1 or no images came back, an empty images array.
 * makeDatalist walks each field on a new worker thread, filters its attachments by type and flag,
 * and groups them into rows of at most three. On that thread it passes the rows, plus a map of
 * every field's unfiltered attachments, to callbacks.dataLoaded. Both results live in shared
 * instance fields, so one load should finish before the next starts.
 */
package com.velranex.trackd.Gallery.GalleryList;

import android.content.Context;
import android.util.Log;

import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetServerImages{
    /**
     * Rows built by the latest makeDatalist call; each call replaces the list rather than clearing
     * it.
     */
    ArrayList <imagesmodel>gallerylist;
    /**
     * Maps customFieldId to that field's full attachment array before any filtering; a repeated id
     * keeps the later field's array.
     */
    HashMap<String, JSONArray> imagesmap;
    /**
     * filters holds type strings compared by exact match with Global.getMimeType1 of each url, and
     * an empty list keeps every type. showFlaggedFields keeps only attachments whose flag is
     * exactly 1.
     */
    public void getImagesList(final JSONObject jsonParams, Context context, String mobdat, final ArrayList<String> filters,final Boolean showFlaggedFields, final PresenterInterfaces.presenter callbacks) {
        Log.e("parms",""+jsonParams);
        Log.e("parms1",""+ Global.formatLink(Global.getgalleryImages));
        AsyncRequestHandler.getInstance().makeRequest(jsonParams, Global.formatLink(Global.getgalleryImages),context, new RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {



                String status = response.optString("status");
                // An empty or non-1 response still goes through makeDatalist, so the caller gets
                // dataLoaded with an empty list rather than no callback.
                if (status!=null&&status.equals("1")&&response.optJSONArray("images").length()>0) {

                            makeDatalist(response,callbacks,filters,showFlaggedFields);

                }else{
                    try {
                        makeDatalist(new JSONObject().put("images",new JSONArray()),callbacks,filters,showFlaggedFields);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, final JSONObject response) {
                callbacks.onFailure(statusCode, headers, response);
            }

            @Override
            public void onFailureThrowable(int statusCode, Header[] headers, String throwable, Throwable error) {
                // Transport errors carry no JSON body, so the response passed on is null.
                callbacks.onFailure(statusCode, headers, null);
            }
        });
    }

    void makeDatalist(final JSONObject response,final PresenterInterfaces.presenter callbacks,final ArrayList<String> filters,final Boolean showFlaggedFields){
        // Created on the calling thread before the worker starts, so the worker appends into this
        // fresh list.
        gallerylist = new ArrayList<>();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i("checkpoint","inthread");
                // Unlike gallerylist, imagesmap is created inside the worker.
                imagesmap = new HashMap<>();

                // Each top-level entry is one field with its own images array of attachments; that
                // array's length decides the layout below.
                for (int i = 0; i<response.optJSONArray("images").length(); i++){

                    JSONObject item1 = response.optJSONArray("images").optJSONObject(i);
                    imagesmodel images = new imagesmodel();
                    Random rand = new Random(); 
                    JSONArray imagesary = new JSONArray();
                    rand.nextInt(99999 + i);
                    images.setName(item1.optString("name"));
                    images.setCustomFieldId(item1.optString("customFieldId"));
                    images.setReportTypeId(item1.optString("reportTypeId"));
                    // id is the field's index in the response and is shared by all rows cut from
                    // the same field.
                    images.setId(i);
                    images.setMediatype(item1.optString("type"));
                    imagesmap.put(item1.optString("customFieldId"),item1.optJSONArray("images"));
                    // One to three attachments make a single row. Zero and more than three both go
                    // to the splitting branch, where zero gives ceil(0/3) = 0 rows and adds
                    // nothing.
                    if(item1.optJSONArray("images").length()>0&&item1.optJSONArray("images").length()<=3) {
                        // With no filter and no flag mode, the whole array is taken as is, the
                        // same instance stored in imagesmap.
                        if(filters.size()==0&&!showFlaggedFields) {
                            images.setImagesary(item1.optJSONArray("images"));
                            imagesary = item1.optJSONArray("images");
                        }
                        else {

                            int len = item1.optJSONArray("images").length();
                            for (int j = 0; j < len;j++){
                             String   ext = Global.getMimeType1(item1
                                        .optJSONArray("images").optJSONObject(j).optString("url"));
                               // With filters, an attachment must match a listed type and, in flag
                               // mode, also carry flag 1; without filters, only the flag is
                               // tested.
                               if (filters.size()>0){
                                   if(filters.contains(ext)){
                                       if(showFlaggedFields){

                                           // matches("1") needs the whole flag to be 1, so values
                                           // such as 01 or 11 fail.
                                           if(item1.optJSONArray("images").optJSONObject(j).optString("flag")!=null&&
                                                   item1.optJSONArray("images").optJSONObject(j).optString("flag").matches("1")){
                                               imagesary.put(item1.optJSONArray("images").optJSONObject(j));
                                           }


                                       }else {

                                           imagesary.put(item1.optJSONArray("images").optJSONObject(j));

                                       }
                                   }
                               }else {
                                   if(showFlaggedFields){

                                       if(item1.optJSONArray("images").optJSONObject(j).optString("flag")!=null&&
                                               item1.optJSONArray("images").optJSONObject(j).optString("flag").matches("1")){

                                           imagesary.put(item1.optJSONArray("images").optJSONObject(j));


                                       }


                                   }else {

                                       imagesary.put(item1.optJSONArray("images").optJSONObject(j));

                                   }
                               }

                            }
                            images.setImagesary(imagesary);
                        }

                        // Single rows are row 0 with prevrow false, marking them as not split.
                        images.setRowNumber(0);
                        images.setPrevrow(false);
                        // hideheader is true only on the row of the last field in the response.
                        if ((i + 1) == response.optJSONArray("images").length()) {
                            images.setHideheader(true);

                        } else {
                            images.setHideheader(false);

                        }
                        // A row whose attachments were all filtered out is dropped.
                        if(imagesary.length()>0){
                        gallerylist.add(images);}
                    }
                    else {

                        // split the images into rows of up to three
                        int rowCount = (int) Math.ceil(item1.optJSONArray("images").length() / 3f);
                        // itemcounter indexes the first attachment of the current row; rowcounter
                        // numbers only the rows that survive filtering.
                        int itemcounter = 0;
                        int rowcounter = 0;
                        // For 7 attachments rowCount is ceil(7/3) = 3, covering indices 0-2, 3-5
                        // and 6.
                        for (int m = 0; m < rowCount; m++) {
                            imagesmodel im = new imagesmodel();
                            im.setId(i);
                            im.setName(item1.optString("name"));
                            im.setCustomFieldId(item1.optString("customFieldId"));
                            im.setReportTypeId(item1.optString("reportTypeId"));
                            im.setMediatype(item1.optString("type"));
                            // Only the final row of the final field hides its header.
                            if ((i + 1) == response.optJSONArray("images").length() && (m+1) == rowCount ) {
                                im.setHideheader(true);
                            } else {
                                im.setHideheader(false);
                            }
                            JSONArray imagesary2 = new JSONArray();
                            // A row's first slot is always in range since itemcounter = 3m < n;
                            // the next two slots are null-checked.
                            String ext = Global.getMimeType1(item1
                                    .optJSONArray("images").optJSONObject(itemcounter).optString("url"));
                            // In flagged mode an attachment is kept only if its flag is "1" and
                            // its type appears in filters (if filters is non-empty).
                            if(showFlaggedFields){

                                if(item1.optJSONArray("images").optJSONObject(itemcounter).optString("flag")!=null&&
                                        item1.optJSONArray("images").optJSONObject(itemcounter).optString("flag").matches("1")&&(filters.size()==0||
                                        filters.contains(ext))){
                                    imagesary2.put(item1.optJSONArray("images").optJSONObject(itemcounter));

                                }


                            }else {

                                if (filters.size()>0){
                                    if(filters.contains(ext)){
                                        imagesary2.put(item1.optJSONArray("images").optJSONObject(itemcounter));
                                    }

                                } else{
                                    imagesary2.put(item1.optJSONArray("images").optJSONObject(itemcounter));

                                }

                            }

                            try {
                                // optJSONObject returns null past the end, so on the last row of 7
                                // only index 6 is considered.
                                if(item1.optJSONArray("images").optJSONObject(itemcounter + 1)!=null) {
                                    String ext1 = Global.getMimeType1(item1
                                            .optJSONArray("images").optJSONObject(itemcounter + 1).optString("url"));
                                    if(showFlaggedFields){

                                        if(item1.optJSONArray("images").optJSONObject(itemcounter + 1).optString("flag")!=null&&
                                                item1.optJSONArray("images").optJSONObject(itemcounter + 1).optString("flag").matches("1")&&(filters.size()==0||
                                                filters.contains(ext1))){
                                            imagesary2.put(item1.optJSONArray("images").optJSONObject(itemcounter + 1));

                                        }


                                    }else {

                                        if (filters.size()>0){
                                            if(filters.contains(ext1)) {
                                                imagesary2.put(item1.optJSONArray("images").optJSONObject(itemcounter + 1));
                                            }
                                        }else{
                                            imagesary2.put(item1.optJSONArray("images").optJSONObject(itemcounter + 1));
                                        }


                                    }

                                }
                                if(item1.optJSONArray("images").optJSONObject(itemcounter + 2)!=null) {
                                    String ext2 = Global.getMimeType1(item1
                                            .optJSONArray("images").optJSONObject(itemcounter + 2).optString("url"));

                                    if(showFlaggedFields){

                                        if(item1.optJSONArray("images").optJSONObject(itemcounter + 2).optString("flag")!=null&&
                                                item1.optJSONArray("images").optJSONObject(itemcounter + 2).optString("flag").matches("1")&&(filters.size()==0||
                                                filters.contains(ext2))){
                                            imagesary2.put(item1.optJSONArray("images").optJSONObject(itemcounter + 2));

                                        }


                                    }else {

                                        if (filters.size()>0){
                                            if(filters.contains(ext2)) {
                                                imagesary2.put(item1.optJSONArray("images").optJSONObject(itemcounter + 2));
                                            }
                                        }else{
                                            imagesary2.put(item1.optJSONArray("images").optJSONObject(itemcounter + 2));
                                        }


                                    }

                                }
                                // prevrow true marks rows cut from a larger field. rowNumber
                                // counts the non-empty rows before this one, so if row 0 filters
                                // to nothing, the next kept row is still numbered 0.
                                im.setImagesary(imagesary2);
                                im.setPrevrow(true);
                                im.setRowNumber(rowcounter);
                                if(imagesary2.length()>0) {
                                    gallerylist.add(im);
                                    rowcounter++;
                                }
                                // Advances by three whether or not the row was kept, so filtering
                                // never changes which attachments share a row.
                                itemcounter +=3;
                            }catch (Exception excp){
                                // On an exception the partly filled row is still kept if
                                // non-empty, but without its row number or prevrow flag set.
                                Log.e("excp",excp.getLocalizedMessage());
                                im.setImagesary(imagesary2);
                                if(imagesary2.length()>0)
                                    gallerylist.add(im);
                            }




                        }

                    }
                }
                // Runs on the worker thread, so receivers must move to the main thread before
                // touching views.
                callbacks.dataLoaded(gallerylist,imagesmap);
            }
        });
        // makeDatalist returns at once; results arrive only through dataLoaded.
        t.start();


    }

}
