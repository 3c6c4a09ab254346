/*
 * Static image helpers: grab a frame from a video file, write a bitmap as PNG, and decode an image
 * file downsampled until it fits in about 500 KB. The exceptions they catch are logged and turned
 * into a null or false result.
 */
package com.talmerex.arclive.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

  private static final String TAG = FileUtil.class.getSimpleName();

  public static Bitmap getVideoThumb(String path) {
    Log.d(TAG, "getVideoThumb() path=" + path);
    MediaMetadataRetriever media = new MediaMetadataRetriever();
    Bitmap bitmap = null;
    try {
      // A RuntimeException from an unusable path leaves bitmap null but still reaches the release
      // below.
      media.setDataSource(path);
      bitmap = media.getFrameAtTime();
    } catch (RuntimeException e) {
      e.printStackTrace();
    }
    try {
      media.release();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return bitmap;
  }

  public static boolean saveBitmap(Bitmap bitmap, String path, String fileName) {
    boolean flag = false;
    Log.d(TAG, "saveBitmap() filePath=" + path + ", bitmap=" + bitmap);
    if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(fileName)) {
      File file = new File(path);
      if (!file.exists()) {
        if (!file.isDirectory()) {//如果不是目录则创建
          file.mkdir();
        }
      } else {
        if (!file.isDirectory()) {//如果不是目录则创建
          file.mkdir();
        }
      }
      // fileName is appended with no separator, so path must end with one: "/a/b/" and "t.png"
      // give /a/b/t.png.
      file = new File(path + fileName);
      try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
        // PNG is lossless, so the quality argument 90 has no effect; a null bitmap throws here and
        // the method returns false.
        bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
        fileOutputStream.flush();
        fileOutputStream.close();
        flag = true;
        Log.d(TAG, "保存成功");
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      } catch (NullPointerException e) {
        e.printStackTrace();
      }
    }
    return flag;
  }

  public static Bitmap compressBitmap(String pathName) {
    BitmapFactory.Options option;
    Bitmap bitmap = null;
    int sampleSize = 2;
    // Each pass re-decodes the whole file at double the sample size; a 4000×3000 image needs about
    // 12,000,000 bytes at 2, 3,000,000 at 4 and 750,000 at 8, and stops at 16 near 187,000. An
    // undecodable file returns null.
    do {
      option = new BitmapFactory.Options();
      option.inSampleSize = sampleSize;
      bitmap = BitmapFactory.decodeFile(pathName, option);
      if (bitmap == null) break;

      // From API 19 the allocation size is tested, which can exceed the pixel byte count when
      // memory is reused; the computed ARGB size is only logged.
      if (Build.VERSION.SDK_INT >= 19) {
        int allocatedBytes = bitmap.getAllocationByteCount();
        int argbBytes = bitmap.getWidth() * bitmap.getHeight() * 4;
        Log.d(TAG, "allocatedBytes = " + allocatedBytes + ", argbBytes=" + argbBytes);
        if ((bitmap.getAllocationByteCount() / 1024) <= 500) {
          break;
        }
      } else if ((bitmap.getByteCount() / 1024) <= 500) {
        break;
      }
      sampleSize *= 2;
    } while (true);
    return bitmap;
  }

}
