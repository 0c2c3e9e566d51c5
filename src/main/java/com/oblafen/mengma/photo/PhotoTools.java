/*
 * Turns a camera capture or a gallery pick into a downscaled, upright JPEG and a square thumbnail
 * in the app's external files img directory, then reports both paths or an error code to one
 * listener. An instance call, launchPhotoCapturePicture or launchPhotoPicker, first runs checkDir
 * to fix imgPath and then starts PhotoViewActivity. That activity hands its result back to the
 * static onActivityResult, which decodes with subsampling, lets scaleImgAndSave scale, rotate and
 * save, and lets generateThumbnail write the thumbnail. All state is static, so every instance
 * shares imgPath, the size limits, the listener and the image counter.
 */
package com.oblafen.mengma.photo;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.oblafen.mengma.utils.LogUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoTools {
	/**
	 * Failure codes passed to onFailed: ERR_DIR when the img directory cannot be made, ERR_INTENT
	 * for a cancelled result or an unset imgPath, and ERR_BITMAP when decoding, scaling or saving
	 * yields no image.
	 */
	public static final int ERR_DIR = 1;
	public static final int ERR_INTENT = 2;
	public static final int ERR_BITMAP = 3;
	
	/**
	 * Longest side allowed for the saved image, and the side of the square thumbnail below, in
	 * pixels; the setters accept only positive values.
	 */
	private static int mImageSize = 800;
	private static int mThumbnailSize = 128;
	/**
	 * Directory path with a trailing slash, set once by checkDir; while it is empty,
	 * onActivityResult reports ERR_INTENT instead of decoding.
	 */
	private static String imgPath = "";
	/**
	 * Counter behind the file names, shared by every generator; it advances only after a thumbnail
	 * is written, so a failed attempt reuses the same name.
	 */
	private static int imgNum = 1;
	private static ImageNameGenerator imgGen = new ImageNameGenerator();
	/**
	 * Static, so the constructor or setListener of any instance replaces the listener for all of
	 * them.
	 */
	private static PhotoToolsListener mListener = null;
	
	public PhotoTools() {
	}
	
	public PhotoTools(PhotoToolsListener listener) {
		mListener = listener;
	}
	
	/**
	 * Deletes every file directly in the img directory and restarts numbering at 1; it builds the
	 * path from the context, so it works before imgPath has been set.
	 */
	public static void clearDir(Activity context) {
		String strPath = context.getExternalFilesDir(null) + "/img";
		
		
		if (!strPath.isEmpty() ) {
			File dir = new File(strPath);
			if ( dir.isDirectory() ) {
				for (File file : dir.listFiles()) {
					file.delete();
				}
			}
			imgGen.reset();
		}
	}
	
	
	
	/**
	 * Same as above but uses imgPath, so until checkDir has run it does nothing, not even reset
	 * the counter.
	 */
	public static void clearDir() {
		
		if (!imgPath.isEmpty()) {
			File dir = new File(imgPath);
			if ( dir.isDirectory() ) {
				for (File file : dir.listFiles()) {
					file.delete();
				}
			}
			imgGen.reset();
		}
		
	}
	
	/**
	 * Builds names from the shared imgNum; with imgNum 3 the pair is image3.jpg and
	 * image3_thumbnail.jpg, so an image and its thumbnail always share a number.
	 */
	static class ImageNameGenerator {
		public String imgName() {
			return "image" + imgNum + ".jpg";
		}
		public String thumbnailName() {
			return "image" + imgNum + "_thumbnail.jpg";
		}
		public void moveNext() {
			imgNum++;
		}
		public void reset() {
			imgNum = 1;
		}
	};

	/**
	 * Request code 17 is the camera, which has already written its file to imgPath plus imgName;
	 * 18 is the gallery, whose image arrives as a content Uri in data. Success calls onSuccess
	 * with both paths and then advances the counter; RESULT_OK with any other request code does
	 * nothing.
	 */
	public static void onActivityResult(int requestCode, int resultCode,
			Intent data, Activity context) {
		
		LogUtil.loge(requestCode + " " + resultCode + " " + Activity.RESULT_OK + " " + imgPath) ;
		Bitmap bitmap = null;
		if (resultCode == Activity.RESULT_OK && !imgPath.isEmpty()) {			
			int angle = 0;
			switch (requestCode) {
			case 17:
				LogUtil.loge("");
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first pass reads only the dimensions, so no pixels are allocated for the
				// full-size photo.
				options.inJustDecodeBounds = true;
			 	bitmap = BitmapFactory.decodeFile(imgPath + imgGen.imgName(), options);
			 	int maxSide = options.outHeight < options.outWidth ? options.outWidth :options.outHeight; 
			 	// Check orientation if taken by camera
				angle  = getBitmapOrientation(imgPath + imgGen.imgName());
			 	options.inJustDecodeBounds = false;
			 	// Subsampling starts only at a ratio of 2: a 3264x2448 photo with mImageSize 800
			 	// gives 3264/800 = 4, decoding at 816x612, which scaleImgAndSave then shrinks to
			 	// 800x600.
			 	if (maxSide / mImageSize >= 2) {
			 		options.inSampleSize = maxSide / mImageSize;
			 	}
			 	bitmap = BitmapFactory.decodeFile(imgPath + imgGen.imgName(), options);
			 	// After the second decode, outWidth and outHeight hold the subsampled size, which
			 	// matches the bitmap passed with them.
			 	bitmap = scaleImgAndSave(options.outWidth, options.outHeight, angle, bitmap);
			 	if (generateThumbnail(bitmap)) {
			 		bitmap.recycle();
			 		if (mListener != null) {
			 			mListener.onSuccess(imgPath + imgGen.imgName(), imgPath + imgGen.thumbnailName());
			 		}
			 		imgGen.moveNext();
			 	}
				break;
			case 18:
				ContentResolver resolver = context.getContentResolver();
				Uri uri = data.getData();
				// Check orientation if taken from photo manager
				Cursor c = context.getContentResolver().query( uri , new String[] {MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
				if ( c != null && 1 == c.getCount() ) {
					c.moveToFirst();
					angle = c.getInt(0);
				} 
				if ( c != null ) {
					c.close();
				}

				
				try {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					
					// Bounds and pixels are both decoded through this descriptor with the same
					// sampling rule as the camera branch; an IOException reports ERR_BITMAP and
					// returns without moving the counter.
					AssetFileDescriptor fd = resolver.openAssetFileDescriptor(uri, "r");
					BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, opts);
				 	int maxSide2 = opts.outHeight < opts.outWidth ? opts.outWidth :opts.outHeight;  
					
					opts.inJustDecodeBounds = false;
					if (maxSide2 / mImageSize >= 2) {
						opts.inSampleSize = maxSide2 / mImageSize;
				 	}
					bitmap = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, opts);
					fd.close();
				} catch (IOException e) {
					e.printStackTrace();
					if ( mListener != null ) {
						mListener.onFailed(ERR_BITMAP);
					}
					return;
				}

			 	// Here the size comes from the decoded bitmap itself; a null bitmap gives 0x0,
			 	// scaleImgAndSave returns null, and generateThumbnail turns that into ERR_BITMAP.
			 	bitmap = scaleImgAndSave(bitmap != null ? bitmap.getWidth() : 0, bitmap != null ? bitmap.getHeight() : 0, angle, bitmap);

			 	if (generateThumbnail(bitmap)) {
			 		bitmap.recycle();
			 		if (mListener != null) {
			 			mListener.onSuccess(imgPath + imgGen.imgName(), imgPath + imgGen.thumbnailName());
			 		}
			 		imgGen.moveNext();
			 	}
			 	
				break;
			default:
				break;
			}

		} else {
			// Reached for a cancelled or failed result, and also when imgPath was never set.
			if ( mListener != null ) {
				mListener.onFailed(ERR_INTENT);
			}
		}
		
	}
	
	/**
	 * Scales so the longer of w and h is at most mImageSize, rotates, then overwrites imgPath plus
	 * imgName with the result, gallery picks included. Example: w 1200 and h 900 give a scale of
	 * 800/1200 = 0.667 and an 800x600 result. Returns the final bitmap, or null when the input is
	 * null, scaling fails or the save throws.
	 */
	private static Bitmap scaleImgAndSave(int w, int h, int angle, Bitmap bitmap) {
		Bitmap ret = null;
		
		double scale = 1.0;
		if (bitmap != null) {
			if (w >= h && w > mImageSize) {
				scale =  (double)mImageSize / (double)w;
			} else if ( h > w && h > mImageSize) {
				scale = (double)mImageSize / (double)h;
			}
			
			if (scale < 1.0){
			bitmap = Bitmap.createScaledBitmap(bitmap,
					(int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale),
					false);
			  if(bitmap==null){
				  return ret;
			  }
			 }
			
			// Rotating after the scale-down keeps the matrix copy small, and a turn of 90, 180 or
			// 270 only swaps the sides, so the size limit still holds.
			if (angle != 0) {
				bitmap = RotateBitmap(bitmap, angle);
			}
			
			
			try {
				saveFile(bitmap, imgPath + imgGen.imgName());
				ret = bitmap;
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
		
		return ret;

	}
	
	/**
	 * Writes a square thumbnail of mThumbnailSize, scaled and centre-cropped by extractThumbnail,
	 * to imgPath plus thumbnailName, and returns true only when it was saved; a null input is
	 * reported as ERR_BITMAP here.
	 */
	private static boolean generateThumbnail(Bitmap bitmap) {
		boolean ret = false;
		
		if (bitmap == null) {
			if (mListener != null) {
    			mListener.onFailed(ERR_BITMAP);
    		}
		} else {
			try {
				saveFile(ThumbnailUtils.extractThumbnail(bitmap,
						mThumbnailSize, mThumbnailSize, ThumbnailUtils.OPTIONS_RECYCLE_INPUT),
						imgPath + imgGen.thumbnailName());
				ret = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return ret;
	}
	
	/**
	 * Compresses to JPEG at quality 80 and replaces any file at the path; the stream closes in
	 * finally, and an IOException from opening or writing goes to the caller.
	 */
	private static void saveFile(Bitmap bm, String filePath) throws IOException {

        File myCaptureFile = new File(filePath);

        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));

        try {
            bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
        } finally {
            bos.close();
        }

    }
	
	/**
	 * Maps the EXIF orientation tag to clockwise degrees; any other value, including a missing tag
	 * or a mirrored orientation, gives 0, as does a file that cannot be read.
	 */
	private static int getBitmapOrientation( String fileName ) {
		ExifInterface exif;
		
		try {
			exif = new ExifInterface( fileName );
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
		
		int orientation = ExifInterface.ORIENTATION_NORMAL;
		int angle = 0;
		
		orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		
		switch ( orientation ) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			angle = 90;
			break;
			
		case ExifInterface.ORIENTATION_ROTATE_180:
			angle = 180;
			break;
			
		case ExifInterface.ORIENTATION_ROTATE_270:
			angle = 270;
			break;
		}
		
		return angle;
	}
	
	/**
	 * Returns a new, filtered, rotated bitmap and leaves the source to the caller.
	 */
	private static Bitmap RotateBitmap(Bitmap source, int angle)
    {
         Matrix matrix = new Matrix();
         matrix.postRotate(angle);
         return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
	
	public interface PhotoToolsListener {
		public void onSuccess(String image, String thumbnail);
		public void onFailed(int reason);
	}
	
	public void setListener(PhotoToolsListener listener)  {
		mListener = listener;
	}
	
	public void removeListener() {
		mListener = null;
	}

	/**
	 * Reports ERR_DIR and starts nothing if the directory cannot be made; otherwise
	 * PhotoViewActivity opens the gallery picker.
	 */
	public void launchPhotoPicker(Activity context) {
		if ( !checkDir(context) ) {
			if ( mListener != null) {
				mListener.onFailed(ERR_DIR);
			}

			return;
		}
		
		Intent it = new Intent(context, PhotoViewActivity.class);
		it.putExtra("key", "pic");
		context.startActivity(it);
	}

	public void launchPhotoCapturePicture(Activity context) {
		if ( !checkDir(context) ) {

			if ( mListener != null ) {
				mListener.onFailed(ERR_DIR);
			}
			return;
		}
		// imgPath and the current imgName go along, so the camera writes exactly the file that
		// onActivityResult later reads back.
		Intent it = new Intent(context, PhotoViewActivity.class);
		it.putExtra("key", "photo");
		it.putExtra("imgPath", imgPath);
		it.putExtra("imgName", imgGen.imgName());
		context.startActivity(it);
	}

	/**
	 * Creates the img directory under the app's external files dir if needed and returns whether
	 * it exists; imgPath is taken from it only the first time.
	 */
	private boolean checkDir(Activity context) {
		boolean ret = false;
		
		// Check SDCard
		File dir = new File(context.getExternalFilesDir(null), "/img");
		if (!dir.exists()) {
			dir.mkdir();
		}
		if ( dir.exists() ) {
			if ( imgPath.isEmpty() ) {
				imgPath = dir.getAbsolutePath() + "/";
			}
			ret = true;
		}

		return ret;
	}

	public void setImageSize(int size) {
		if ( size > 0 ) {
			mImageSize = size;
		}
	}
	
	public void setThumbnailSize(int size) {
		if ( size > 0 ) {
			mThumbnailSize = size;
		}
	}
	
}
