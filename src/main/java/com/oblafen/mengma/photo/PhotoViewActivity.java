/*
 * Starts the camera or the gallery from onCreate according to the key extra, forwards the result
 * to PhotoTools.onActivityResult and then finishes; request codes 17 and 18 must match the ones
 * PhotoTools switches on.
 */
package com.oblafen.mengma.photo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;

import com.oblafen.mengma.utils.LogUtil;

import java.io.File;

public class PhotoViewActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated activity already has its request outstanding, so launching again would start
		// a second camera or picker.
		if ( savedInstanceState != null ) {
			return;
		}
		Intent it = getIntent();
		
		if ( it.getStringExtra("key").equals("photo") ) {
			String imagePath = it.getStringExtra("imgPath");
			String imageName = it.getStringExtra("imgName");
			this.launchPhotoCapturePicture(imagePath, imageName);
		} else if (it.getStringExtra("key").equals("pic")){
			this.launchPhotoPicker();
		}
	}
	
	public void launchPhotoPicker() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, 18);
	}
	public void launchPhotoCapturePicture(String imagePath, String imageName) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);   
		// A file Uri given as EXTRA_OUTPUT makes the camera write the full-size image to that file
		// rather than return it in data.
		Uri imageUri = Uri.fromFile(new File(imagePath, imageName));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		
		startActivityForResult(intent, 17);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.loge(resultCode + "");
		switch (requestCode) {
		case 17:
		case 18:
			PhotoTools.onActivityResult(requestCode, resultCode, data, this);
			break;
		default:
			break;
		}
		// Finishes after every result, unknown codes included, so control returns to the screen
		// that launched it.
		finish();
	}

}
