/*
 * Lists image files as rows that show each file's name, its size and the picture decoded from it.
 * Paths and names arrive as arrays indexed alike, and getCount follows the paths. getView reuses
 * rows through an ImageViewHolder kept in the row's tag, and on each call it reads the file length
 * and decodes the whole image.
 */
package com.example.cutter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vstudio99.my.video.editor.cutter.converter.R;

import java.io.File;
import java.text.DecimalFormat;

public final class ImageListAdapter extends BaseAdapter{
	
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
    public ImageListAdapter(Activity activity,String[] filePaths, String[] fileNames) {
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
		ImageViewHolder holder;
		// Without a recycled row, a new one is inflated and its three child views are cached in
		// the tag. A recycled row takes them from there, and the title, size and picture are all
		// set again below.
		if(convertView == null) {
			//creating view holder
			holder = new ImageViewHolder();
        convertView = inflater.inflate(R.layout.images_dwnld_adapter, parent,false);
		
		holder.titleView = (TextView)convertView.findViewById(R.id.video_title);
		holder.sizeView = (TextView)convertView.findViewById(R.id.video_size);
		holder.thumbnailView = (ImageView)convertView.findViewById(R.id.video_thumbnail);
		
			convertView.setTag(holder);
		}

		else {
			//getting view holder
			holder = (ImageViewHolder)convertView.getTag();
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
		         BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		                 // The file is decoded at full resolution each time the row is bound. If
		                 // it can't be decoded, the result is null and the image view is cleared,
		                 // which also removes a recycled row's old picture.
		                 final Bitmap bmp = BitmapFactory.decodeFile(filePaths[position]);
				 holder.thumbnailView.setImageBitmap(bmp);
		  holder.titleView.setText(fileName);
		  holder.sizeView.setText("Size: "+sizeText);
		  
		  return convertView;
	}
	
	final static class ImageViewHolder{
		
		TextView titleView;
		TextView sizeView;
		ImageView thumbnailView;
		
	}

}
