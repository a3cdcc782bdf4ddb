/*
 * Lists video files as rows that show a thumbnail, the name, the playing length and the size of
 * each file. Paths and names arrive as arrays indexed alike, and getCount follows the paths.
 * getView reuses rows through a VideoViewHolder kept in the row's tag. On every call it reads the
 * file length, builds a thumbnail from the video, and opens a MediaPlayer to read the duration, so
 * binding a row touches the file three times.
 */
package com.example.cutter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.vstudio99.my.video.editor.cutter.converter.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

public final class VideoListAdapter extends BaseAdapter{
	
	private Activity activity;    
    private LayoutInflater inflater;
    private String[] filePaths;
    private String[] fileNames;
    /**
     * Scratch values that getView overwrites on every call, holding only the last built row's data
     * afterwards.
     */
    String fileName, filePath, sizeText;
    long fileLength;
    public VideoListAdapter(Activity activity,String[] filePaths, String[] fileNames) {
        this.activity = activity;
        this.filePaths = filePaths;
        this.fileNames = fileNames;
        inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
	
	@Override
	public int getCount() {
		return filePaths.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		  VideoViewHolder holder;
		 
		  // Without a recycled row, a new one is inflated and its four child views are cached in
		  // the tag. A recycled row takes them from there, and the thumbnail and every text are
		  // set again below so nothing from the previous file remains.
		  if(convertView == null) {
			  //creating view holder
		  convertView = inflater.inflate(R.layout.newcardtesting, parent,false);
			  holder = new VideoViewHolder();
			  holder.thumbnailView = (RoundedImageView)convertView.findViewById(R.id.video_thumbnail);
				holder.titleView = (TextView)convertView.findViewById(R.id.video_title);
				holder.durationView = (TextView)convertView.findViewById(R.id.video_dutation_text);
				holder.sizeView = (TextView)convertView.findViewById(R.id.video_size);
			  
			  convertView.setTag(holder);
		  }
		  else {
		   //getting view holder
		   holder = (VideoViewHolder)convertView.getTag();
		  
		  }
			  
			  //getting file name
			  String name = fileNames[position];
			  fileName = name;
			  //getting file Path
			   filePath = filePaths[position];
			   //getting the file length
			fileLength = new File(filePath).length();
			long file_size = fileLength;
			DecimalFormat df=new DecimalFormat("0.00");  
			   float sizeKb=1024.0f;
			   float sizeMb=sizeKb*sizeKb;
			   float sizeGb=sizeMb*sizeKb;
			   float sizeTerra=sizeGb*sizeKb;
			 String size = "";
			   // The thresholds are powers of 1024: 1536 bytes gives 1.50 Kb and 3145728 bytes
			   // gives 3.00 Mb. Files of 1024 Gb or more leave the size text empty.
			   if(file_size < sizeMb){
			    size=df.format(file_size/sizeKb)+ " Kb"; 
			   }
			   else if(file_size < sizeGb){
			    size=df.format(file_size/sizeMb) + " Mb";
			   }
			   else if(file_size < sizeTerra){
			    size=df.format(file_size/sizeGb) + " Gb";
			   }
			sizeText = size;
		  
		  
		  filePath = filePaths[position];
		  //getting file instance
		          File file = new File(filePath);
		   //getting thumbnail from the file
		          final Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(filePaths[position],
		                              MediaStore.Video.Thumbnails.MICRO_KIND);
		         //setting thumbnail to list item
		  holder.thumbnailView.setImageBitmap(thumbnail);
				 
		  holder.titleView.setText(fileName);
		  // The player is created only to read the duration and is released at once, so no native
		  // player outlives this call. A file that it can't open gets no player and shows 0:0.
		  MediaPlayer mp = MediaPlayer.create(activity, Uri.fromFile(file));
		  int duration = mp == null ? 0 : mp.getDuration();
		  if (mp != null) mp.release();
		  // Minutes and leftover seconds are printed without padding: 125000 ms gives 2 minutes
		  // and 125 - 120 = 5 seconds, shown as 2:5.
		  holder.durationView.setText("Duration: "+String.format("%d:%d ", 
							TimeUnit.MILLISECONDS.toMinutes(duration),
						    TimeUnit.MILLISECONDS.toSeconds(duration) - 
						    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))));
		  holder.sizeView.setText("Size: "+sizeText);
		  
		  return convertView;
	}
	
	final static class VideoViewHolder{
		
		RoundedImageView thumbnailView;
		TextView titleView;
		TextView durationView;
		TextView sizeView;
		
	}

}
