package com.TrakdCamera;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.TrakdSignature;
import com.velranex.trackd.reports.ReportViewRepository;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;

/**
 * Shows a picture (JPEG/PNG bytes, turned by rotation degrees) on a drawing pad, which takes the
 * user's strokes when "allowEditing" is "true", with a Save button. Save writes the pad's picture
 * into the app's pictures folder and queues it for upload (media table, then the sync service).
 * When the host passed "reqObj" with "commentImageFor" = "submittedChecklist", that update_report
 * body goes to the server with the picture's blob URL as the question review's "blobUrl"; on
 * status "1" Global.isImageAvailabelEdited is set, so the report screen reloads, and the host
 * activity closes.
 */
public class EditSavePhotoFragment extends Fragment {

    public static final String BITMAP_KEY = "bitmap_byte_array";
    public static final String ROTATION_KEY = "rotation";
    public static final String IMAGE_INFO = "image_info";

    private Bitmap picture;

    public static EditSavePhotoFragment newInstance(byte[] bitmapByteArray, int rotation,
                                                    ImageParameters parameters) {
        EditSavePhotoFragment fragment = new EditSavePhotoFragment();
        Bundle args = new Bundle();
        args.putByteArray(BITMAP_KEY, bitmapByteArray);
        args.putInt(ROTATION_KEY, rotation);
        args.putParcelable(IMAGE_INFO, parameters);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_save_photo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        byte[] data = requireArguments().getByteArray(BITMAP_KEY);
        int rotation = requireArguments().getInt(ROTATION_KEY);

        final TrakdSignature photo = (TrakdSignature) view.findViewById(R.id.iv_edit_save_photo);
        Button save = (Button) view.findViewById(R.id.btn_edit_save_photo);

        if (data != null) {
            picture = ImageUtility.rotatePicture(requireContext(), rotation, data);
        }
        if (picture != null) {
            photo.setSignatureBitmap(picture);
        }
        if (!"true".equals(requireArguments().getString("allowEditing"))) {
            photo.setOnTouchListener((v, event) -> true);
        }
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (picture != null) {
                    picture = photo.getSignatureBitmap();
                }
                savePhoto();
            }
        });
    }

    private void savePhoto() {
        Uri uri = picture == null ? null : ImageUtility.savePicture(requireContext(), picture);
        if (uri == null) {
            Toast.makeText(requireContext(), "Unable to save photo", Toast.LENGTH_SHORT).show();
            return;
        }
        Global global = new Global(requireContext());
        String mediaPath = uri.getPath();
        String blobUrl = global.getImageUploadUrl(new File(mediaPath).getName());

        HashMap<String, String> mediadata = new HashMap<String, String>();
        mediadata.put("mediafile", mediaPath);
        Global.trakdDB.insertMedia(mediadata);
        Global.StartServiceAccordingly(requireContext());

        String reqObj = requireArguments().getString("reqObj");
        if (reqObj == null || !"submittedChecklist".equals(requireArguments().getString("commentImageFor"))) {
            requireActivity().finish();
            return;
        }
        JSONObject updateObj;
        try {
            updateObj = new JSONObject(reqObj);
            JSONArray customValues = updateObj.getJSONObject("update").getJSONObject("questionReviewed")
                    .getJSONArray("customValues");
            customValues.getJSONObject(0).put("blobUrl", blobUrl);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(requireContext(), "Could not save image", Toast.LENGTH_SHORT).show();
            return;
        }
        ReportViewRepository.INSTANCE.callUpdateApi(updateObj).observe(getViewLifecycleOwner(), response -> {
            if (response != null && "1".equals(response.getStatus())) {
                Global.isImageAvailabelEdited = true;
                Toast.makeText(requireContext(), "Image saved", Toast.LENGTH_SHORT).show();
                requireActivity().finish();
            } else {
                Toast.makeText(requireContext(), "Could not save image", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
