/*
 * Shows local images waiting for upload in a RecyclerView, each cell with a progress bar. Glide
 * loads each file path into its cell. Only the first cell, and only after changeStart(true), gets
 * its bar set to half of the screen width minus 66dp; every other cell gets width 0. changeStart
 * only sets a flag, so the bar changes only when cells are bound again. The constructor also sets
 * up the Universal Image Loader singleton and creates the Handler that the ViewHolder's rotation
 * runnable reposts itself on.
 */
package com.brametix.getirali.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.brametix.getirali.R;
import com.brametix.getirali.models.Images;
import com.brametix.getirali.tools.RoundRectCornerImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class UploadImageAdapter extends RecyclerView.Adapter<UploadImageAdapter.ViewHolder> {

    public int viewPosition = 0;
    public ViewHolder viewHolder;
    public boolean isStarted = false;
    Context context;
    private ArrayList<Images> images;
    private ImageLoader imageLoader;

    private Handler handler;
    private DisplayImageOptions displayOptions;

    public UploadImageAdapter(Context context, ArrayList<Images> images) {
        this.context = context;
        this.images = images;
        // A Handler made with no arguments uses the looper of the thread that builds the adapter,
        // so runnables posted to it run on that thread.
        handler = new Handler();

        // No memory or disk caching and no EXIF rotation. RGB_565 stores each pixel in 2 bytes.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        imageLoader = ImageLoader.getInstance();
        // Initializes the shared ImageLoader singleton with its default configuration for this
        // context.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent,
                                         int viewType) {

        //Inflate the layout, initialize the View Holder
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_upload_image, parent, false);
        return new ViewHolder(v);
    }

@Override
public void onBindViewHolder(final UploadImageAdapter.ViewHolder holder, int position) {

    Glide.with(holder.itemView.getContext())
            .load("file://"+images.get(position).getImagePath())
            .thumbnail(0.5f)
            .centerCrop()
            .into(holder.imageView);
    // Cells other than the first get their bar width set back to 0, since a recycled holder may
    // still carry a width from the first cell.
    if (position!=0){
        holder.percentage.getLayoutParams().width = 0;
        holder.percentage.requestLayout();
    }else{
        if (isStarted){
            DisplayMetrics displaymetrics = new DisplayMetrics();
            WindowManager wm = (WindowManager)holder.itemView.getContext().getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(displaymetrics);
            // Example: a 1080 px screen at density 3 gives 66dp = 198 px, so width is 882 and the
            // bar is 441 px wide.
            int width=displaymetrics.widthPixels-dpToPx(66);
            holder.percentage.getLayoutParams().width = (width*50)/100;
            holder.percentage.requestLayout();
        }
    }
}

    @Override
    public int getItemCount() {
        return (null != images ? images.size() : 0);
    }


    private static int dpToPx(int dp) {
        // Uses the system display density and truncates the result. For example, 66dp at density
        // 2.75 gives 181.5, which becomes 181.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public void changeStart(boolean start){
        isStarted = start;

    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        public RoundRectCornerImageView imageView;
        public ImageView progress;

        public RelativeLayout totalPercentage;
        public View percentage;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            totalPercentage = itemLayoutView.findViewById(R.id.total_percent);
            imageView = itemLayoutView.findViewById(R.id.image);
            progress = itemLayoutView.findViewById(R.id.progress);
            percentage = itemLayoutView.findViewById(R.id.percent);
        }

        /**
         * One full turn, 0 to 359 degrees, around the view's center.
         */
        RotateAnimation rotateAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        /**
         * Removes any pending copy of itself, starts a one-second turn, and reposts itself after
         * one second. Once posted, it keeps repeating until it is removed from the handler.
         */
        Runnable rotateRunnable = new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(rotateRunnable);
                rotateAnimation.setDuration(1000);
                progress.startAnimation(rotateAnimation);
                handler.postDelayed(rotateRunnable, 1000);
            }
        };
    }
}
