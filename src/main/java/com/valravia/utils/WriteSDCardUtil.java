/*
 * Creates a file under a valraVia folder on external storage, filling it once from a raw resource,
 * and separately saves bitmaps as PNG files in the LocalTag image directory. The constructor runs
 * init, which checks the mount state, creates the folder chain, and only when the target file is
 * new creates it and copies R.raw.valravia into it. copyFile streams that resource and deletes the
 * file on a failed copy, so the next construction copies again.
 */
package com.valravia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.valravia.R;
import com.valravia.tag.LocalTag;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class WriteSDCardUtil {
	private static final String TAG = "WriteSDCardUtil";
	// 将文件储存到指定目录
	private File file;

	private Context context;

	// fileName 为 valraVia 下的文件夹名，str 为该文件夹中的文件名
	public WriteSDCardUtil(Context context, String fileName,
			String str) {
		this.context = context;
		// 初始化
		init(fileName,str);
	}

	/**
	 * 初始化，创建文件并写入原始资源内容
	 */
	private void init(String fileName, String str) {
		// 1.判断是否挂载SD
		if (sdCardIsExist()) {
			// For fileName "db" and str "a.db" this is <external root>/valraVia/db, and the file
			// below becomes <external root>/valraVia/db/a.db.
			String path = Environment.getExternalStorageDirectory().getPath()
					+ File.separator + "valraVia"
					+ File.separator + fileName;//会在根目录下创建自己的文件夹/valraVia
			System.out.println("---->>path:"+path);
			// 2.SD卡已挂载，
			file = new File(path);
			// If the folders cannot be made, createNewFile below throws IOException, which is
			// caught and reported with a toast.
			if (!file.exists()) {
				// 3.没有对应的文件夹，创建对应的文件夹【包括多级文件夹】
				file.mkdirs();
			}

			file = new File(path + File.separator + str);
			try {
				// 该文件也不存在就创建
				if (!file.exists()) {
					file.createNewFile();
					getPath();
					copyFile(R.raw.valravia, file);
				}
			} catch (IOException e) { // 创建文件异常，捕捉它
				e.printStackTrace();
				Toast.makeText(context, "创建文件失败", Toast.LENGTH_SHORT).show();
			}

		} else {
			Log.i(TAG, "---->>SD卡未挂载");
		}
	}

	/** 返回文件路径 */
	public String getPath() {
		return file.getAbsolutePath();
	}


	private void copyFile(int ResId,File file) {
		InputStream inputStream = context.getResources().openRawResource(ResId);

		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int len ;
			// read returns -1 at end of stream; writing only len bytes keeps a short final chunk
			// from carrying stale buffer bytes.
			while ((len=inputStream.read(buffer))!=-1){
				fileOutputStream.write(buffer,0,len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();//不留下不完整的文件，下次重新复制
		}finally {
			try {
				if (inputStream!=null){
					inputStream.close();
				}
				if (fileOutputStream!=null){
					fileOutputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void writeBitmap(Bitmap bitmap, String fileName) {
		FileOutputStream fileOutputStream = null;
		try {
			// 创建文件夹
			File dir = new File(LocalTag.SD_CARD_IMAGE_PATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(LocalTag.SD_CARD_IMAGE_PATH, fileName);
			if (file.exists()) {
				//删除旧的
				file.delete();
			}
			fileOutputStream = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
			fileOutputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			try {
				if (fileOutputStream!=null){
					fileOutputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * 判断SD卡是否已挂载
	 */
	public static boolean sdCardIsExist() {
		// 如果SD卡处于挂载状态
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

}
