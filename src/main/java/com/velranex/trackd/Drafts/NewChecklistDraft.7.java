package com.velranex.trackd.Drafts;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.TrakdCamera.ImageUtility;
import com.squareup.picasso.Picasso;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.SupportMethods;
import com.velranex.trackd.Support.SupportMethodsImages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NewChecklistDraft extends AppCompatActivity {
	SharedPreferences pref;
	Global global;

	public void loadImagesAttachedFromImageQT(Uri fullImageUri, TextView tvpathView, TextView tvurlView, ImageView imView, String quesIdWithPath)
	{
		// The Point is never filled, so both requested dimensions passed below are 0.
		Point point = new Point();
		String path = Global.getPath(getApplicationContext(),fullImageUri);
		Bitmap img = ImageUtility.decodeSampledBitmapFromPath(path, point.x, point.x);

		Matrix matrix = new Matrix();
		// postRotate takes degrees. The bitmap is redrawn with this rotation before it is saved.
		matrix.postRotate(Global.getExifOrientation(path));
		Bitmap rotatedBitmap = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
		String name;
		String typefile="";
		typefile =SupportMethods.getMimeTypeFromUri(getApplicationContext(),fullImageUri);

		File folder = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),getString(R.string.storedpics_folder));
		// Continues only if the folder exists or could be created.
		if ((folder.exists()) || (folder.mkdirs())) {
			name = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			try {

				Bitmap bitmap = SupportMethodsImages.generateBitMapFromUri(getApplicationContext(),fullImageUri);
				String mFullPath = SupportMethodsImages.getFileNameBasedOnType(getApplicationContext(),false,bitmap,typefile);
				File file = new File(mFullPath);
				try {
					file.createNewFile();
					OutputStream outStream = null;
					outStream = new FileOutputStream(file);
					// Always PNG at quality 100, whatever the source type. PNG is lossless, so the
					// quality value has no effect.
					rotatedBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
					outStream.flush();
					outStream.close();

				} catch (IOException e) {
					e.printStackTrace();
				}
				String imgurl=global.getImageUploadUrl(file.getName());
				tvpathView.setText(file.getAbsolutePath());
				tvurlView.setText(imgurl);
				Picasso.with(getApplicationContext()).load(file).fit().into(imView);

				// commit() writes synchronously. The key maps the question to the saved file's
				// absolute path.
				pref.edit().putString(quesIdWithPath,file.getAbsolutePath()).commit();

			} catch (Exception e) {
				e.printStackTrace();
			}

		} 
	}

	public void loadAttachmentAttached(Context context, Uri fullImageUri, TextView tvpathView, TextView tvurlView, ImageView imagforcard,TextView tvfilen, String quesIdWithPath)
	{
		String name,typefile="";
		typefile =SupportMethods.getMimeTypeFromUri(context,fullImageUri);
		File folder = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),getString(R.string.storedpics_folder));
		if ((folder.exists()) || (folder.mkdirs())) {
			name = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			try {
				Bitmap bitmap = SupportMethodsImages.generateBitMapFromUri(context,fullImageUri);
				String mFullPath = SupportMethodsImages.getFileNameBasedOnType(context,false,bitmap,typefile);
				File file = new File(mFullPath);
				String from = SupportMethods.writeFileContent(fullImageUri,NewChecklistDraft.this);
				// Nothing is copied, shown or stored when the content could not be written out.
				if (from == null)
					return;
				File fromFile  = new File(from);
				copyFile(fromFile,file);
				String imgurl=global.getImageUploadUrl(file.getName());
				tvpathView.setText(file.getAbsolutePath());
				tvurlView.setText(imgurl);
                // The icon is set before the view is hidden, so it is ready if the view is shown
                // later.
                changeDrawableBased(imgurl,getMimeType(imgurl),imagforcard);
                imagforcard.setVisibility(View.GONE);
                    String fname=file.getName();
                    String fsplit=getMimeType(fname);
                    // The label keeps names of up to 10 characters whole. Longer ones keep 9
                    // characters plus "..", then the MIME type: "report_final.pdf" gives
                    // "report_fi..application/pdf".
                    if("image/jpeg".equals(fsplit))
                        fsplit="png";
                    if(fname.length()<=10){
                        tvfilen.setText(fname+""+fsplit);
                    }else{
                        tvfilen.setText(fname.substring(0,9)+".."+fsplit);
                    }
				pref.edit().putString(quesIdWithPath,file.getAbsolutePath()).commit();

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	
	public static String getMimeType(String url) {
	    String type = null;
	    String extension = MimeTypeMap.getFileExtensionFromUrl(url);
	    // The result is null when the extension has no known MIME type.
	    if (extension != null) {
	        type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
	    }
		Log.e("extension type", type + " " + extension);
	    return type;
	}

	
	public void changeDrawableBased(String imgurl, String extension,ImageView imagforcard){
		// Returns early only when a URL is given but no MIME type was found. Otherwise the first
		// branch whose substring matches the MIME type sets the icon.
		if(imgurl==null || extension!=null){
		}else{
			return;
		}
		if(imgurl!=null && extension.contains("pdf")){
			imagforcard.setBackground( ResourcesCompat.getDrawable(getResources(), R.drawable.adobe_pdf_icon, null));
		}else if((imgurl!=null && extension.contains("sheet"))||extension.contains("excel")){
			imagforcard.setBackground( ResourcesCompat.getDrawable(getResources(), R.drawable.excel_doc_icon, null));
		}else if(imgurl!=null && extension.contains("presentation")||extension.contains("powerpoint")) {
			imagforcard.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.powerpoint_doc_icon, null));
	}else if(imgurl!=null && (extension.contains("document")||extension.contains("docx")||extension.contains("msword"))) {
			imagforcard.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.word_doc_icon, null));
	}else if(imgurl!=null && extension.contains("text/plain")) {
			imagforcard.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.text_doc_icon, null));
		}else if(imgurl!=null && (extension.contains("jpg")||extension.contains("jpeg")||extension.contains("png"))){
			
			imagforcard.setBackground( ResourcesCompat.getDrawable(getResources(), R.drawable.group_1638, null));
		}
	}

	public  static void copyFile(File source, File dest) throws IOException {
		if (!dest.getParentFile().exists())
			dest.getParentFile().mkdirs();

		if (!dest.exists()) {
			dest.createNewFile();
		}
		FileChannel in = null, out = null;
		// Opening the output stream truncates an existing destination, and the whole source is
		// transferred from position 0.
		try {
			in = new FileInputStream(source).getChannel();
			out = new FileOutputStream(dest).getChannel();
			out.transferFrom(in, 0, in.size());
		}
		finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
		}
	}
     public void storeVideoData(String imgrecord){

         Global.trakdDB.insertlargeMediaChecklist(imgrecord);
     }
//	---------------------------Camera video copy from trakd now------------------------//
	private void CopyVideotoTrakdfolder(String sourcePath,String Name){
		String extFolder = getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/" + getPackageName() + "/media/ucvideos";
		File destDirFile = new File(extFolder);
		if ((!destDirFile.exists()) && (!destDirFile.mkdirs()))
			return;
		File f = new File(sourcePath);
		File f1 = new File(destDirFile, Name);
		try {
			InputStream in = new FileInputStream(f);
			OutputStream out = new FileOutputStream(f1);
			// Copies in 1 KB chunks until read returns no more bytes.
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
			// The source is deleted only after a full copy. On any exception it is kept.
			f.delete();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}



    }

	public void displayExceptionMessage(String exceptionMessage){
		Toast.makeText(this,exceptionMessage,Toast.LENGTH_SHORT).show();
	}



}
