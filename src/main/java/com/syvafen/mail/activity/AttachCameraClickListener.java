/*
 * Handles the compose screen's camera button. It logs the click, checks that some app can take a
 * photo, asks the activity for an output file, stores that file's absolute path in takenPhotoPath,
 * and launches the capture with the file as its output URI. Each failure path shows a toast and
 * returns before any camera activity starts.
 */
package com.syvafen.mail.activity;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.syvafen.mail.R;
import com.syvafen.mail.util.ToastHelper;

import java.io.File;
import java.io.IOException;

// 附件拍照选择点击监听器
class AttachCameraClickListener	implements View.OnClickListener
{
	final MessageComposeActivity activity;

	// init
	AttachCameraClickListener(MessageComposeActivity ins)
	{
		activity = ins;
	}

	// 点击监听
	@Override
	public void onClick(View v)
	{
		File photoFile;

		MessageComposeActivity.logEvent("mail_compose_click_add_area", "operation", "from_camara");
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		// 判断图片捕获应用是否可用
		if (intent.resolveActivity(activity.getPackageManager()) == null)
		{
			ToastHelper.showMessage(activity.getString(R.string.activity_msg_compose_camera_not_found), true);
			return ;
		}

		// 创建图片文件
		try
		{
			photoFile = activity.createImageFile(1);
			// A null file, a file that does not exist and an IOException all end in the same
			// file-creation error toast.
			if(photoFile == null)
			{
				ToastHelper.showMessage(activity.getString(R.string.activity_msg_compose_camera_file_create_error), true);
				return ;
			}
			else if(!photoFile.exists())
			{
				ToastHelper.showMessage(activity.getString(R.string.activity_msg_compose_camera_file_create_error), true);
				return ;
			}
			// The path is stored on the activity before the launch, because the camera writes to
			// this file rather than returning the image in the result.
			activity.takenPhotoPath = photoFile.getAbsolutePath();
		}
		catch (IOException e)
		{
			ToastHelper.showMessage(activity.getString(R.string.activity_msg_compose_camera_file_create_error), true);
			return ;
		}

		// 照片URI
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
		// 拍照
		activity.startTrackedActivityForResult(intent, MessageComposeActivity.REQ_START_CAMERA);
	}

}
