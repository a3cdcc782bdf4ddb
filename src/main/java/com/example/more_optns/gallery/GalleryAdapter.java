/*
 * Shows photos from a list of file paths in a RecyclerView, with one ImageView per item. The list
 * is kept by reference, so the count follows later changes to it, and each bind decodes the photo
 * at that position from disk at full size.
 */
package com.example.more_optns.gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vstudio99.my.video.editor.cutter.converter.R;

import java.util.ArrayList;

public final class GalleryAdapter extends RecyclerView.Adapter {

    private ArrayList<String> photoPaths;
    public GalleryAdapter(ArrayList<String> photoPaths) {
        this.photoPaths = photoPaths;
    }

    @Override
    public int getItemCount() {
        return photoPaths.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
           .inflate(R.layout.item_gallery,parent,false);
        return new GalleryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever makes GalleryViewHolder instances,
        // for the single view type.
        GalleryViewHolder vHolder = (GalleryViewHolder)holder;
        // A path that can't be decoded gives null, which clears the recycled item's image.
        Bitmap bitmap = BitmapFactory.decodeFile(photoPaths.get(position));
        vHolder.photoView.setImageBitmap(bitmap);
    }

    public final class GalleryViewHolder extends RecyclerView.ViewHolder {
        private ImageView photoView;

        public GalleryViewHolder(View itemView) {
            super(itemView);

            photoView = (ImageView)itemView.findViewById(R.id.ivPhoto);
        }
    }
}
