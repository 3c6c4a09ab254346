/*
 * Shows recorded videos as a grid of thumbnails and opens a player when one is tapped. buildData
 * pairs each .png in the thumbnail folder with an .mp4 of the same base name in the record folder.
 * It keeps only the pairs whose video file exists, in sorted thumbnail-name order. The adapter
 * builds one cell per pair, loads the thumbnail with Glide, and passes both paths to
 * PlayerActivity on click.
 */
package com.talmerex.arclive.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.talmerex.arclive.R;
import com.talmerex.arclive.app.GlobalConstant;
import com.bumptech.glide.Glide;
import com.framework.core.TitleBaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VideoAlbumActivity extends TitleBaseActivity {

  /**
   * Starts the album for a result under request code 1001.
   */
  public static void launch(Activity activity) {
    Intent intent = new Intent(activity, VideoAlbumActivity.class);
    activity.startActivityForResult(intent, 1001);
  }

  @BindView(R.id.grid_view)
  GridView mGridView;

  private VideoAlbumAdapter mVideoAlbumAdapter;

  @BindView(R.id.rl_root)
  RelativeLayout mRlRoot;

  @Override
  public void initActivity(View convertView) {
    showContent();
    dismissSeparator();
    mVideoAlbumAdapter = new VideoAlbumAdapter();
    mVideoAlbumAdapter.setData(buildData());
    mGridView.setAdapter(mVideoAlbumAdapter);
  }

  private List<VideoItemBean> buildData() {
    List<VideoItemBean> list = new ArrayList<>();
    File thumbnailFile = new File("sdcard/temp/");
    if (thumbnailFile != null) {
      File videoPathFile = new File(GlobalConstant.RECORD_VIDEO_PATH);
      if (videoPathFile != null) {
        String[] thumbnailArray = thumbnailFile.list();
        if (thumbnailArray != null) {
          // Sorting by name makes the grid order follow the thumbnail file names, since File.list
          // gives no guaranteed order.
          Arrays.sort(thumbnailArray);
        }
        String[] videoArray = videoPathFile.list();
        // File.list returns null when a path is not a readable directory. So if either folder is
        // missing or empty, the list stays empty.
        if (thumbnailArray != null && thumbnailArray.length > 0 && videoArray != null && videoArray.length > 0) {
          for (String thumbnail : thumbnailArray) {
            if (thumbnail.endsWith(".png")) {
              // Splits on literal dots, and only the part before the first dot is used. Example:
              // "clip.png" gives "clip", so the video sought is RECORD_VIDEO_PATH + "clip.mp4";
              // "a.b.png" seeks "a.mp4".
              String[] thumbnailFileStrArray = thumbnail.split("\\.");
              if (thumbnailFileStrArray.length > 1) {
                // The strings are joined directly, so RECORD_VIDEO_PATH must end with a separator
                // for this path to point inside that folder.
                String videoFileStr = GlobalConstant.RECORD_VIDEO_PATH + thumbnailFileStrArray[0] + ".mp4";
                String thumbnailFileStr = "sdcard/temp/" + thumbnail;
                File videoFile = new File(videoFileStr);
                // A thumbnail without a matching video gets no grid cell.
                if (videoFile.exists()) {
                  VideoItemBean videoItemBean = new VideoItemBean();
                  videoItemBean.setVideoPath(videoFileStr);
                  videoItemBean.setThumbnail(thumbnailFileStr);
                  list.add(videoItemBean);
                }
              }
            }
          }
        }
      }
    }
    return list;
  }

  @Override
  public int inflateContentView() {
    return R.layout.activity_video_album;
  }

  public class VideoAlbumAdapter extends BaseAdapter {

    private List<VideoItemBean> mData = new ArrayList<>();

    public void setData(List<VideoItemBean> data) {
      this.mData = data;
      notifyDataSetChanged();
    }

    @Override
    public int getCount() {
      return mData.size();
    }

    @Override
    public Object getItem(int position) {
      return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // parent is passed only so the cell's layout params resolve. false keeps inflate from adding
      // the cell, since the GridView adds it itself.
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_album, parent, false);
      ImageView imageView = view.findViewById(R.id.iv_video);
      final VideoItemBean videoItemBean = mData.get(position);
      Glide.with(parent.getContext()).load(videoItemBean.getThumbnail()).into(imageView);
      imageView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // videoItemBean is captured per cell, so each click opens the video of the cell that was
          // tapped.
          PlayerActivity.launch(VideoAlbumActivity.this, videoItemBean.getVideoPath(), videoItemBean.getThumbnail());
        }
      });
      return view;
    }
  }

  /**
   * Pairs a video file path with its thumbnail path; buildData sets both fields.
   */
  public class VideoItemBean {

    private String videoPath;
    private String thumbnail;

    public String getVideoPath() {
      return videoPath;
    }

    public void setVideoPath(String videoPath) {
      this.videoPath = videoPath;
    }

    public String getThumbnail() {
      return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
      this.thumbnail = thumbnail;
    }
  }
}
