/*
 * Feeds a ViewPager with one page per entry of a JSON array, where each entry is an object whose
 * url field decides what the page shows. instantiateItem inflates a page and picks either a
 * placeholder icon or the image itself by matching substrings of the type Global.getMimeType1
 * returns for the url. It stores the position in the view's tag so the click handler can find its
 * entry again. Clicking a page opens a video player or a document viewer, or shows the image in a
 * zoomable view the host supplies. The inflated view is the key ViewPager tracks, and destroyItem
 * removes it.
 */
package com.velranex.trackd.Gallery.GalleryList;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.velranex.trackd.Documents.DocsViewer;
import com.velranex.trackd.Documents.VideoStreamActivity;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import org.json.JSONArray;

public class FullScreenImageAdapter extends PagerAdapter {

    private Activity _activity;
    /**
     * Entries are read by position with optJSONObject and optString, so each must be a JSON
     * object; a missing url reads as an empty string.
     */
    private JSONArray _imagePaths;
    private LayoutInflater inflater;
    /**
     * Zoom view and its container both come from the host; this adapter only ever sets them
     * VISIBLE and loads the clicked image into the zoom view.
     */
    PhotoView imagezoomer;
    RelativeLayout imagelayoutgallery;

    // constructor
    public FullScreenImageAdapter(Activity activity,
            JSONArray imagePaths,
            PhotoView imagezoomer,
            RelativeLayout imagelayoutgallery) {
        this._activity = activity;
        this._imagePaths = imagePaths;
        this.imagezoomer=imagezoomer;
        this.imagelayoutgallery=imagelayoutgallery;
    }

    @Override
    public int getCount() {
        // Page count follows the array length at each call, so the pager sees added entries only
        // after notifyDataSetChanged.
        return this._imagePaths.length();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity check: instantiateItem returns the inflated root, so a page matches only its
        // own view. The cast requires the layout's root to be a RelativeLayout.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        inflater = (LayoutInflater) _activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the view is added to the pager explicitly just before
        // returning.
        View viewLayout = inflater.inflate(R.layout.layout_fullscreen_image, container,
                false);
        final ImageView imgDisplay;

         imgDisplay = (ImageView) viewLayout.findViewById(R.id.imgDisplay);
        // The tag carries the position into the click listener, which reads it back with
        // Integer.parseInt(tag.toString()); for page 4 the tag is the Integer 4, read back as 4.
        imgDisplay.setTag(position);
        imgDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ext = Global.getMimeType1(_imagePaths
                        .optJSONObject(Integer.parseInt(v.getTag().toString())).optString("url"));
                // Checks run video, then image, then everything else, so a null type also falls
                // through to DocsViewer; both activities receive the url under the extra key link.
                if (ext != null && ext.contains("video")) {
                    Intent i = new Intent(_activity, VideoStreamActivity.class);
                    i.putExtra("link", _imagePaths.optJSONObject(Integer.parseInt(v.getTag().toString())).optString("url"));
                    _activity.startActivity(i);
                }else if(ext != null && ext.contains("image")){
                    // The overlay is shown before loading, because fit() makes Picasso wait until
                    // the target view has been measured.
                    imagelayoutgallery.setVisibility(View.VISIBLE);
                    imagezoomer.setVisibility(View.VISIBLE);
                    Picasso.with(_activity).load(_imagePaths
                            .optJSONObject(Integer.parseInt(v.getTag().toString())).optString("url"))
                            .centerInside()
                            .fit().into(imagezoomer, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {

                        }
                    });
                } else {
                    Intent i = new Intent(_activity, DocsViewer.class);
                    i.putExtra("link", _imagePaths.optJSONObject(Integer.parseInt(v.getTag().toString())).optString("url"));
                    _activity.startActivity(i);
                }
            }
        });
       // This type only picks the thumbnail; when it is null, nothing is loaded and the page stays
       // as inflated.
       String ext = Global.getMimeType1(_imagePaths.optJSONObject(position).optString("url"));

       if (ext != null) {

           // Order matters because the tests are substrings: a standard spreadsheet type ending in
           // sheet also contains document, and so does a presentation type, so the sheet and
           // presentation tests must stay above the document test.
           if (ext.contains("pdf")) {
               // Every branch loads a bundled drawable and paints the headerColor background only
               // once the drawable is drawn; load errors are ignored.
               Picasso.with(_activity).load(R.drawable.pdf_014).centerInside().fit().into(imgDisplay, new Callback() {
                   @Override
                   public void onSuccess() {
                       imgDisplay.setBackgroundColor(_activity.getResources().getColor(R.color.headerColor));

                   }

                   @Override
                   public void onError() {

                   }
               });
           } else if (ext.contains("sheet") || ext.contains("application/vnd.ms-excel")) {
               Picasso.with(_activity).load(R.drawable.excel_015).centerInside().fit().into(imgDisplay, new Callback() {
                   @Override
                   public void onSuccess() {
                       imgDisplay.setBackgroundColor(_activity.getResources().getColor(R.color.headerColor));

                   }

                   @Override
                   public void onError() {

                   }
               });
           } else if (ext.contains("presentation") || ext.contains("powerpoint")) {
               Picasso.with(_activity).load(R.drawable.ppt_013).centerInside().fit().into(imgDisplay, new Callback() {
                   @Override
                   public void onSuccess() {
                       imgDisplay.setBackgroundColor(_activity.getResources().getColor(R.color.headerColor));

                   }

                   @Override
                   public void onError() {

                   }
               });
           } else if (ext.contains("document") || ext.contains("application/msword")) {
               Picasso.with(_activity).load(R.drawable.word_016).centerInside().fit().into(imgDisplay, new Callback() {
                   @Override
                   public void onSuccess() {
                       imgDisplay.setBackgroundColor(_activity.getResources().getColor(R.color.headerColor));

                   }

                   @Override
                   public void onError() {

                   }
               });
           } else if (ext.contains("text/plain")) {
               Picasso.with(_activity).load(R.drawable.text_1_7).centerInside().fit().into(imgDisplay, new Callback() {
                   @Override
                   public void onSuccess() {
                       imgDisplay.setBackgroundColor(_activity.getResources().getColor(R.color.headerColor));

                   }

                   @Override
                   public void onError() {

                   }
               });
           } else if (ext.contains("video")) {
               Picasso.with(_activity).load(R.drawable.galleryvideo).centerInside().fit().into(imgDisplay, new Callback() {
                   @Override
                   public void onSuccess() {
                       imgDisplay.setBackgroundColor(_activity.getResources().getColor(R.color.headerColor));

                   }

                   @Override
                   public void onError() {

                   }
               });
           } else if (ext.contains("image")) {
               // Only images load the remote url itself as page content; every other type shows a
               // fixed icon.
               Picasso.with(_activity).load(_imagePaths.optJSONObject(position).optString("url"))
                       .centerInside()
                       .fit().into(imgDisplay, new Callback() {
                   @Override
                   public void onSuccess() {
                       imgDisplay.setBackgroundColor(_activity.getResources().getColor(R.color.headerColor));
                   }

                   @Override
                   public void onError() {

                   }
               });


           }

       }

        ((ViewPager) container).addView(viewLayout);

        // The returned view is the key later passed back to isViewFromObject and destroyItem.
        return viewLayout;
    }

    /**
     * Removes the same view instantiateItem added; that view must be the RelativeLayout root for
     * the cast to hold.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);

    }
}
