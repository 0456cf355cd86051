/*
 * Shows a grid of photo thumbnails in a RecyclerView, where tapping a cell toggles whether that
 * photo is selected. Each toggle is reported to a ClickImageListener and mirrored into a local
 * database through AsyncTasks. For local photos (type 0) whose shape is close to the "defaultSize"
 * preference, a centred crop rectangle is worked out before the database row is written. The
 * shared images list is changed in place by SelectPhoto and then replaced entry by entry by
 * LoadImageTask, which reports the final record back through ChangeSelectedImage. The preferences
 * "albumID", "albumGUID" and "defaultSize" feed the binding code, the crop maths and every row
 * inserted.
 */
package com.brametix.getirali.adapter;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brametix.getirali.MainActivity;
import com.brametix.getirali.R;
import com.brametix.getirali.databases.ImageDBAdapter;
import com.brametix.getirali.models.Images;
import com.brametix.getirali.tools.MyTransformation;
import com.brametix.getirali.tools.RobotoTextRegular;
import com.brametix.getirali.tools.RoundRectCornerImageView;
import com.brametix.getirali.tools.peekandpop.PeekAndPop;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

/**
 * RecyclerView adapter whose position index is also the index into the images list, so that list
 * must not be reordered while selections are still being worked on.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {

    public int height;
    public int sizeKb;
    public int width;
    public String path = "";
    public float x = 0.0f;
    public float y = 0.0f;
    public Context context;
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;
    /**
     * Width and height of each square card in pixels, applied on every bind.
     */
    private int cellSize;
    PeekAndPop peekAndPop;
    private ClickImageListener listener;
    private LayoutInflater inflater;
    /**
     * Backing list, shared by reference with the caller; selection flags, GUIDs and crop data are
     * written straight into its elements.
     */
    private ArrayList<Images> images;
    public ImageDBAdapter imageDBAdapter;
    public boolean longClick = false;
    /**
     * Created on the thread that builds the adapter; spinRunnable reposts itself through it.
     */
    private Handler handler;
    /**
     * Used only for non-local thumbnails: cached in memory but not on disk, EXIF rotation
     * honoured, and RGB_565 to use two bytes per pixel instead of four.
     */
    private DisplayImageOptions displayOptions;
    private ImageLoader imageLoader;


    /**
     * Opens the image database at once, because the background tasks below use imageDBAdapter
     * without opening it themselves.
     */
    public ImageAdapter(final Activity activity, final PeekAndPop peek, final Context context, final ArrayList<Images> data, final ClickImageListener listener, int cellSize) {
        this.inflater = LayoutInflater.from(context);

        this.context = context;
        this.peekAndPop = peek;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        images = data;
        this.listener = listener;
        this.cellSize = cellSize;
        // A SQLException is only printed, so construction goes on and later database calls go
        // through the same imageDBAdapter instance.
        try {
            imageDBAdapter = new ImageDBAdapter(context);
            imageDBAdapter.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        handler = new Handler();

        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.image_cell_background)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Universal Image Loader is a process-wide singleton; it is initialised here with the
        // default configuration each time an adapter is constructed.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }

    /**
     * Writes a new GUID and size into the item at fromPosition without notifying the adapter, so
     * the cell is not redrawn until it is bound again.
     */
    public void positionChanged(int fromPosition, String guid, int width, int height) {
        images.get(fromPosition).setGuid(guid);
        images.get(fromPosition).setWidth(width);
        images.get(fromPosition).setHeight(height);
    }

    /**
     * Rebinds everything for a recycled holder: size, selection overlay, album badge, thumbnail,
     * peek registration and click handler. Every state therefore has to be set on both branches.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Forces the card to a square cellSize by cellSize, whatever size the inflated layout
        // asked for.
        holder.cardView.setLayoutParams(new RelativeLayout.LayoutParams(cellSize, cellSize));

        // Both visibility and scale are reset, because the select and deselect animations in
        // SelectPhoto work on scale and a recycled view may still carry the last animated values.
        if (images.get(position).getSelected()) {
            holder.selectedView.setVisibility(View.VISIBLE);
            holder.selectedView.setScaleX(1.0f);
            holder.selectedView.setScaleY(1.0f);
        } else {
            holder.selectedView.setVisibility(View.GONE);
            holder.selectedView.setScaleX(0.0f);
            holder.selectedView.setScaleY(0.0f);
        }

        // Shows the first-select tooltip only on the cell at adapter position 4, and only while
        // "first_preview" is still true; the tooltip id comes from the current time.
        if (position == 4 && preferences.getBoolean("first_preview", true)) {
            Tooltip.make(context, new Tooltip.Builder((int) new Date().getTime()).anchor(holder.cardView, Tooltip.Gravity.TOP)
                    .withStyleId(R.style.tooltip)
                    .closePolicy(new Tooltip.ClosePolicy().insidePolicy(false, false).outsidePolicy(false, false), 4000)
                    .activateDelay(900)
                    .showDelay(400)
                    .text(context.getString(R.string.first_select_tooltip))
                    .maxWidth(dpToPx(250))
                    .withArrow(true)
                    .withOverlay(true)
                    .build()).show();
            // Clearing the flag right after showing the tooltip means it appears once per install,
            // even if that cell is bound again. commit() writes synchronously on the UI thread.
            editor.putBoolean("first_preview", false);
            editor.commit();
        }

        // The album badge appears only for photos that belong to a different album than the one in
        // the "albumID" preference; -1 means the photo has no album.
        if (preferences.getInt("albumID", 0) != images.get(position).getAlbumID() && images.get(position).getAlbumID() != -1) {

            int color = getAlbumColor(images.get(position).getAlbumID());
            if (color != 0) {
                holder.albumIdBackground.setVisibility(View.VISIBLE);
                holder.albumBackground.setColorFilter(color);
                // The int is added before the string concatenation, so albumID 2 is shown as "3".
                // If getAlbumColor returns 0, this whole block is skipped and the badge keeps
                // whatever visibility the recycled view had.
                holder.albumIdText.setText(images.get(position).getAlbumID() + 1 + "");
            }
        } else {
            holder.albumIdBackground.setVisibility(View.GONE);
        }

        if (images.get(position).getType() == 0)
            Glide.with(context)
                    .load("file://" + images.get(position).getThumbnailUrl())
                    .override(140, 140)
                    .transform(new MyTransformation(holder.image.getContext(), 180))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .centerCrop()
                    .into(holder.image);
        else
            imageLoader.displayImage(images.get(position).getThumbnailUrl(), holder.image, displayOptions);

        // Registers this card for long-press peeking at its adapter position.
        peekAndPop.addLongClickView(holder.cardView, position);

        // The single general listener is replaced on every bind. This works because onPeek uses
        // the position PeekAndPop passes in, not the captured bind position.
        peekAndPop.setOnGeneralActionListener(new PeekAndPop.OnGeneralActionListener() {
            @Override
            public void onPeek(View v, int position) {
                ((ImageView) peekAndPop.getPeekView().findViewById(R.id.image)).setImageBitmap(null);
                Glide.with(context)
                        .load((images.get(position).getType() == 0 ? "file://" : "") + images.get(

                                position
                        ).getImagePath())
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .fitCenter()
                        .into(((ImageView) peekAndPop.getPeekView().findViewById(R.id.image)));
            }

            @Override
            public void onPop(View v, int position) {

            }
        });

        // The click captures the position from bind time; SelectPhoto uses it as the index into
        // images.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectPhoto(holder, position);
            }
        });
    }

    /**
     * Caches the views of one cell_images layout. The spinner animation objects live here so that
     * each cell has its own.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        RoundRectCornerImageView image;
        ImageView selectedView;
        CardView cardView;
        ImageView progressView;
        RobotoTextRegular albumIdText;
        RelativeLayout albumIdBackground;
        ImageView albumBackground;

        /**
         * One full turn about the view's centre; spinRunnable sets its length to 1000 ms.
         */
        RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 359.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        /**
         * Once posted, it runs about every second: it removes any pending copy of itself first, so
         * only one copy stays queued, then restarts the rotation and reposts itself. It keeps
         * going until it is removed from the handler.
         */
        Runnable spinRunnable = new Runnable() {
            public void run() {
                handler.removeCallbacks(spinRunnable);
                rotateAnimation.setDuration(1000);
                progressView.startAnimation(rotateAnimation);
                handler.postDelayed(spinRunnable, 1000);
            }
        };

        public ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            selectedView = view.findViewById(R.id.selected);
            cardView = view.findViewById(R.id.card_view);
            progressView = view.findViewById(R.id.progress);
            albumIdText = view.findViewById(R.id.album_id);
            albumBackground = view.findViewById(R.id.album_background);
            albumIdBackground = view.findViewById(R.id.background_album_id);
        }
    }


    /**
     * Inflates a fresh cell without attaching it, because RecyclerView attaches it itself.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View cell = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_images, parent, false);
        return new ViewHolder(cell);
    }

    /**
     * A null list counts as empty rather than throwing.
     */
    @Override
    public int getItemCount() {
        return (images == null) ? 0 : images.size();
    }

    /**
     * Toggles the selection of the photo at position. Selecting assigns a fresh GUID, may compute
     * an auto-crop for local photos, notifies the listener, starts a database task and animates
     * the checkmark in. Deselecting reverses this using the GUID that was stored before. The
     * holder's context must be MainActivity, or the casts below throw.
     */
    public void SelectPhoto(final ViewHolder holder, final int position) {
        if (!images.get(position).getSelected()) {

            // Selection is refused while MainActivity's total count equals its maxLimitPhoto, and
            // then nothing about the item changes.
            if(((MainActivity)holder.image.getContext()).GetTotalImageCount() == ((MainActivity)holder.image.getContext()).maxLimitPhoto)
            {
                Toast.makeText(context, context.getString(R.string.secilen_fotograf_sayisi)+" "+((MainActivity)holder.image.getContext()).maxLimitPhoto+context.getString(R.string.fazla_olamaz), Toast.LENGTH_SHORT).show();
                return;
            }

            // A second cap: the cell refuses a new selection while MainActivity already holds 96
            // selected images.
            if(((MainActivity)holder.image.getContext()).selectedImages.size()==96)
            {
                Toast.makeText(context, context.getString(R.string.secilen_fotograf_sayisi)+" 96"+context.getString(R.string.fazla_olamaz), Toast.LENGTH_SHORT).show();
                return;
            }

            // Each selection gets a new random GUID, so selecting the same photo twice creates two
            // different identities for the listener and the database.
            final String guid = UUID.randomUUID().toString();


            // The flag and GUID are set before any task starts, because the deselect branch and
            // LoadImageTask read them back from this same list element.
            images.get(position).setSelected(true);
            images.get(position).setGuid(guid);

            // Stays null when the photo's shape falls outside the auto-crop window. The serialized
            // value then stays null too, and LoadImageTask inserts a row without a crop.
            RectF cropRect = null;
            if (images.get(position).getType() == 0) {
                int width = images.get(position).getWidth();
                int height = images.get(position).getHeight();
                try {
                    // Rotated photos report swapped dimensions
                    ExifInterface exif = new ExifInterface(images.get(position).getImagePath());
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        int temp = width;
                        width = height;
                        height = temp;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The preference must hold two integers joined by "x". For "1000x1500", dWidth is
                // 1000, dHeight is 1500 and defaultSizeRatio is 1.5.
                String defaultSize = preferences.getString("defaultSize", "");
                float dWidth = Integer.valueOf(defaultSize.split("x")[0]);
                float dHeight = Integer.valueOf(defaultSize.split("x")[1]);
                float defaultSizeRatio = dHeight / dWidth;

                // Auto-crop only when the photo's aspect ratio is within 7% of the default size
                if (width >= height) {
                    // In this branch the photo is wider than tall (or square), so ratio is long
                    // side over short side and is at least 1.
                    float ratio = (float) width / (float) height;
                    double ratioDiff = ratio / defaultSizeRatio;
                    // With defaultSizeRatio 1.5, a 3000x2000 photo gives ratio 1.5 and ratioDiff
                    // 1.0, which is accepted. A 4000x2000 photo gives 2.0 / 1.5 ≈ 1.33, which is
                    // rejected, so no crop is set.
                    if (ratioDiff < 1.07 && ratioDiff > 0.93) {
                        cropRect = new RectF();
                        Log.d("auto_crop", "y_true");
                        // Anything larger than 1530 on a side is scaled so its longer side becomes
                        // 1530 with the aspect kept. The crop is then worked out in this scaled
                        // space, not in the file's pixels. For 3000x1950, width becomes 1530 and
                        // height becomes (int)(1530/3000*1950) = 994.
                        if (height > 1530 || width > 1530) {
                            if (ratio < 1) {
                                int nHeight = 1530;
                                int nWidth = (int) ((1530f / (float) height) * (float) width);
                                width = nWidth;
                                height = nHeight;
                            } else if (ratio > 1) {
                                int nWidth = 1530;
                                int nHeight = (int) ((1530f / (float) width) * (float) height);
                                width = nWidth;
                                height = nHeight;
                            } else {
                                int nWidth = 1530;
                                int nHeight = 1530;
                                width = nWidth;
                                height = nHeight;
                            }
                        }
                        // cropW is the height the crop would need at full width; cropH is the
                        // width it would need at full height. If full width needs more height than
                        // exists, the height stays whole and the width is cut. Tracing 1530x994 at
                        // ratio 1.5: cropW = 1020 > 994, cropH = 1491, so the rect becomes
                        // 0,0,1491,994.
                        float cropW = width / defaultSizeRatio;
                        float cropH = height * defaultSizeRatio;
                        if (cropW > height) {
                            cropRect.left = 0;
                            cropRect.right = width - (int) (width - cropH);
                            cropRect.top = 0;
                            cropRect.bottom = height;
                        } else {
                            cropRect.left = 0;
                            cropRect.right = width;
                            // The cast applies before the division by 2, so the trimmed margin is
                            // split in whole pixels on top and bottom. When cropW equals height
                            // (3000x2000 scaled to 1530x1020), t is 0 and the rect covers the
                            // whole image.
                            int t = (int) (height - cropW) / 2;
                            cropRect.top = t;
                            cropRect.bottom = height - t;
                        }
                        Log.d("image1", "width:" + width + " height:" + height);
                        Log.d("image1", "left:" + cropRect.left + " right:" + cropRect.right + " top:" + cropRect.top + " bottom:" + cropRect.bottom);

                        // Marks the item as auto-cropped (2), complete (1), landscape and
                        // unrotated. These values reach the listener through AddSelectedImage
                        // before the database row exists.
                        images.get(position).setIsCroped(2);
                        images.get(position).setIsCompleted(1);
                        images.get(position).setPortrait(false);
                        images.get(position).setRotateDegree(0);
                        images.get(position).setCropRect(cropRect);
                    }
                } else {
                    // Portrait branch: the same 7% window, but ratio here is height over width.
                    float ratio = (float) height / (float) width;
                    double ratioDiff = ratio / defaultSizeRatio;
                    if (ratioDiff < 1.07 && ratioDiff > 0.93) {
                        Log.d("auto_crop", "d_true");
                        cropRect = new RectF();
                        // ratio is reused as width over height so that the scaling below pins the
                        // height, the longer side, to 1530. For 2000x3000 this gives 1020x1530.
                        ratio = (float) width / (float) height;
                        if (height > 1530 || width > 1530) {
                            if (ratio < 1) {
                                int nHeight = 1530;
                                int nWidth = (int) ((1530f / (float) height) * (float) width);
                                width = nWidth;
                                height = nHeight;
                            } else if (ratio > 1) {
                                int nWidth = 1530;
                                int nHeight = (int) ((1530f / (float) width) * (float) height);
                                width = nWidth;
                                height = nHeight;
                            } else {
                                int nWidth = 1530;
                                int nHeight = 1530;
                                width = nWidth;
                                height = nHeight;
                            }
                        }
                        // Mirror of the landscape case with the axes swapped. For 1020x1530 at
                        // defaultSizeRatio 1.5, cropW = 1020 is not greater than width 1020, so
                        // the full rect 0,0,1020,1530 is kept.
                        float cropW = height / defaultSizeRatio;
                        float cropH = width * defaultSizeRatio;
                        if (cropW > width) {
                            cropRect.left = 0;
                            cropRect.right = width;
                            int t = (int) (height - cropH) / 2;
                            cropRect.top = t;
                            cropRect.bottom = height - t;
                        } else {
                            cropRect.left = 0;
                            cropRect.right = width - (int) (width - cropW);
                            cropRect.top = 0;
                            cropRect.bottom = height;
                        }
                        Log.d("image", "width:" + width + " height:" + height);
                        Log.d("image", "left:" + cropRect.left + " right:" + cropRect.right + " top:" + cropRect.top + " bottom:" + cropRect.bottom);

                        // Same completion flags as the landscape crop, but the item is marked
                        // portrait.
                        images.get(position).setIsCroped(2);
                        images.get(position).setIsCompleted(1);
                        images.get(position).setRotateDegree(0);
                        images.get(position).setPortrait(true);
                        images.get(position).setCropRect(cropRect);
                    }
                }
                // Crop rectangle serialized as "left!%!top!%!right!%!bottom"
                String value = null;
                if(cropRect != null)
                    value = cropRect.left+"!%!"+cropRect.top+"!%!"+cropRect.right+"!%!"+cropRect.bottom;
                // The listener learns about the selection at once, with whatever crop was
                // computed. The database work and the final record follow later through
                // LoadImageTask and ChangeSelectedImage.
                listener.AddSelectedImage(guid, images.get(position).getImagePath(), images.get(position).getThumbnailUrl(), images.get(position).getIsCroped(), images.get(position).getIsCompleted(), images.get(position).getCropRect());
                // Positional arguments read by loadImageRow: 0 path, 1 GUID, 2 width, 3 height, 4
                // thumbnail, 5 list position, 6 rotation (always "0" here), 7 serialized crop or
                // null. Width and height are the item's stored values, not the EXIF-swapped or
                // scaled ones.
                new LoadImageTask().execute(images.get(position).getImagePath(), guid, images.get(position).getWidth() + "", images.get(position).getHeight() + "", images.get(position).getThumbnailUrl(), String.valueOf(position), String.valueOf(0), value);
            } else {
                // Non-local items skip the crop logic entirely; they get only a listener notice
                // and a plain row insert.
                listener.AddSelectedImageURL(guid, images.get(position).getImagePath()
                        , images.get(position).getThumbnailUrl());
                // Arguments read by insertRow: 0 path, 1 GUID, 2 thumbnail URL, 3 list position.
                new InsertRowTask().execute(images.get(position).getImagePath(), guid, images.get(position).getThumbnailUrl(), String.valueOf(position));
            }
            // The checkmark becomes visible when the animation starts and grows from whatever
            // scale it has to full size in 300 ms.
            holder.selectedView.animate()
                    .scaleX(1.0f)
                    .scaleY(1.0f)
                    .setDuration(300)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            holder.selectedView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    })
                    .start();
        } else {
            // Deselection reads the GUID stored when the photo was selected, so it must follow a
            // successful selection of this same list element.
            images.get(position).setSelected(false);
            // The listener is told twice: here with the GUID, and again by DeleteImageTask with
            // the image path once the row is deleted.
            listener.DeleteSelectedImage(images.get(position).getGuid());
            new DeleteImageTask().execute(images.get(position).getGuid(), images.get(position).getImagePath());
            holder.selectedView.animate()
                    .scaleX(0.0f)
                    .scaleY(0.0f)
                    .setDuration(300)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            holder.selectedView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    })
                    .start();
        }
    }

    /**
     * Removes a selection by GUID alone, from the listener and from the database. It does not
     * touch the images list or any cell, so a visible checkmark stays until that item is rebound.
     */
    public void UnSelectItem(String guid) {
        listener.DeleteSelectedImage(guid);
        new DeleteRowTask().execute(guid);
    }

    /**
     * Maps an album id to one of twenty resource colours by id % 21. Remainders 0 to 19 pick
     * album_1 to album_20; remainder 20, such as id 20 or 41, returns 0. A negative id gives a
     * negative remainder, which also returns 0.
     */
    private int getAlbumColor(int id) {
        switch (id % 21) {
            case 0:
                return context.getResources().getColor(R.color.album_1);
            case 1:
                return context.getResources().getColor(R.color.album_2);
            case 2:
                return context.getResources().getColor(R.color.album_3);
            case 3:
                return context.getResources().getColor(R.color.album_4);
            case 4:
                return context.getResources().getColor(R.color.album_5);
            case 5:
                return context.getResources().getColor(R.color.album_6);
            case 6:
                return context.getResources().getColor(R.color.album_7);
            case 7:
                return context.getResources().getColor(R.color.album_8);
            case 8:
                return context.getResources().getColor(R.color.album_9);
            case 9:
                return context.getResources().getColor(R.color.album_10);
            case 10:
                return context.getResources().getColor(R.color.album_11);
            case 11:
                return context.getResources().getColor(R.color.album_12);
            case 12:
                return context.getResources().getColor(R.color.album_13);
            case 13:
                return context.getResources().getColor(R.color.album_14);
            case 14:
                return context.getResources().getColor(R.color.album_15);
            case 15:
                return context.getResources().getColor(R.color.album_16);
            case 16:
                return context.getResources().getColor(R.color.album_17);
            case 17:
                return context.getResources().getColor(R.color.album_18);
            case 18:
                return context.getResources().getColor(R.color.album_19);
            case 19:
                return context.getResources().getColor(R.color.album_20);
        }
        return 0;
    }


    /**
     * Inserts the database row for a non-local (URL) selection off the UI thread; nothing is
     * returned or reported when it finishes.
     */
    class InsertRowTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... string) {
            return insertRow(string);
        }

        @Override
        protected void onPostExecute(String string) {
            onInsertRowDone(string);
        }

        protected String insertRow(String... string) {
            // The row takes its album GUID, album id and size from the current preferences, with
            // zero width and height, because URL items carry no measured dimensions here.
            imageDBAdapter.insertRow(string[1], preferences.getString("albumGUID", ""), string[0], preferences.getInt("albumID", 0), 0, 0, 0, 1, preferences.getString("defaultSize", ""), "", 0, string[2], 1, 1);
            return null;
        }

        protected void onInsertRowDone(String file) {
            super.onPostExecute(file);
        }
    }

    /**
     * Converts dp using the system display density; at density 2.0, 250 dp gives 500 px. The int
     * cast truncates.
     */
    private static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }


    /**
     * Deletes the row for one GUID in the background and reports nothing back.
     */
    class DeleteRowTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... string) {
            return deleteRow(string);
        }

        @Override
        protected void onPostExecute(String string) {
            onDeleteRowDone(string);
        }

        protected String deleteRow(String... string) {
            imageDBAdapter.deleteRowGUID(string[0]);
            return null;
        }

        protected void onDeleteRowDone(String string) {
            super.onPostExecute(string);
        }
    }

    /**
     * Deletes the row by GUID in the background, then tells the listener again on the UI thread,
     * this time passing the image path it carried through.
     */
    class DeleteImageTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... string) {
            return deleteRowAndReturnPath(string);
        }

        @Override
        protected void onPostExecute(String string) {
            onDeleteImageDone(string);
        }

        /**
         * Argument 0 is the GUID to delete; argument 1, the path, is passed through unchanged as
         * the result.
         */
        protected String deleteRowAndReturnPath(String... string) {
            imageDBAdapter.deleteRowGUID(string[0]);
            return string[1];
        }

        protected void onDeleteImageDone(String file) {
            super.onPostExecute(file);
            listener.DeleteSelectedImage(file);
        }
    }

    /**
     * The position is used as the stable id, so ids move whenever items shift position.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Completes a local-photo selection. It either reuses an existing database row for the same
     * path or inserts a new one, stores the resulting Images in the list, and reports it through
     * ChangeSelectedImage.
     */
    class LoadImageTask extends AsyncTask<String, Void, Images> {

        @Override
        protected Images doInBackground(String... string) {
            return loadImageRow(string);
        }

        @Override
        protected void onPostExecute(Images image) {
            onImageLoaded(image);
        }

        protected Images loadImageRow(String... string) {
            // Rows are looked up by local file path, so a photo selected before keeps its stored
            // crop, rotation and counters under the new GUID.
            Cursor cursor = imageDBAdapter.getRowLocalPath(string[0]);
            String defaultSize = preferences.getString("defaultSize", "");
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                Log.d("DatabaseCount: ", cursor.getCount() + "");
                // The first matching row is moved to the new GUID and to the current album
                // preferences. The record built below is read from the last matching row, which is
                // the same row when only one exists.
                imageDBAdapter.updateRowGUID(cursor.getInt(ImageDBAdapter.COL_ROWID), string[1], preferences.getString("albumGUID", ""), preferences.getInt("albumID", 0));
                cursor.moveToLast();
                Images image = new Images();
                image.setGuid(string[1]);
                image.setImagePath(cursor.getString(ImageDBAdapter.COL_PATH_URL));
                image.setCount(cursor.getInt(ImageDBAdapter.COL_COUNT));
                image.setModelName(cursor.getString(ImageDBAdapter.COL_SIZE));
                image.setSelected(true);
                image.setHeight(cursor.getInt(ImageDBAdapter.COL_HEIGHT));
                image.setWidth(cursor.getInt(ImageDBAdapter.COL_WIDTH));
                image.setDynamicID(cursor.getString(ImageDBAdapter.COL_DYNAMIC_ID));
                image.setAlbumID(cursor.getInt(ImageDBAdapter.COL_ALBUM_ID));
                image.setAlbumGUID(cursor.getString(ImageDBAdapter.COL_ALBUM_GUID));
                image.setIsCompleted(cursor.getInt(ImageDBAdapter.COL_IS_COMPL));
                image.setIsCroped(cursor.getInt(ImageDBAdapter.COL_IS_CROPED));
                image.setRotateDegree(cursor.getInt(ImageDBAdapter.COL_ROTATE_COUNT));
                // A crop saved in the row takes priority over the auto-crop computed in
                // SelectPhoto. Both use the "!%!" separator with left, top, right, bottom in that
                // order.
                String cropS = cursor.getString(ImageDBAdapter.COL_CROP_RECT);
                if(cropS != null && !cropS.equals("")) {
                    String[] crop = cropS.split("!%!");
                    RectF cropRect = new RectF(Float.valueOf(crop[0]), Float.valueOf(crop[1]), Float.valueOf(crop[2]), Float.valueOf(crop[3]));
                    image.setCropRect(cropRect);
                }
                else if(string[7] != null) {
                    String[] crop = string[7].split("!%!");
                    RectF cropRect = new RectF(Float.valueOf(crop[0]), Float.valueOf(crop[1]), Float.valueOf(crop[2]), Float.valueOf(crop[3]));
                    image.setCropRect(cropRect);
                }

                image.setType(cursor.getInt(ImageDBAdapter.COL_PHOTO_TYPE));
                image.setThumbnailUrl(cursor.getString(ImageDBAdapter.COL_THUMBNAIL_URL));
                cursor.close();
                // Orientation is taken from the crop's shape, not from the photo: a 1020x1530 crop
                // counts as portrait, a 1491x994 crop does not.
                RectF cropRect = image.getCropRect();
                if(cropRect != null)
                    image.setPortrait((cropRect.height() > cropRect.width()));

                // The list holds a reference to this same object, so the reset below also shows up
                // in the list entry.
                ImageAdapter.this.images.set(Integer.valueOf(string[5]), image);
                // A row made for a different size than the current "defaultSize" is marked
                // incomplete in the database. Its crop and completion flags are cleared, so the
                // stored crop is not reused for the new size.
                if (!image.getModelName().equals(defaultSize)) {
                    imageDBAdapter.updateRowUnComplete(string[1], defaultSize);
                    image.setImagePath(string[0]);
                    image.setModelName(defaultSize);
                    image.setIsCroped(0);
                    image.setIsCompleted(0);
                    image.setCropRect(null);
                }
                return image;
            } else {
                // No earlier row exists: the list item picks up the current album, and a new row
                // is inserted with the measured width and height.
                cursor.close();
                Images image = ImageAdapter.this.images.get(Integer.valueOf(string[5]));
                image.setAlbumID(preferences.getInt("albumID", 0));
                image.setAlbumGUID(preferences.getString("albumGUID", ""));
                // Without an auto-crop the row is inserted and null is returned, so onImageLoaded
                // does not call ChangeSelectedImage and the listener keeps the data from
                // AddSelectedImage.
                if(string[7] == null) {
                    imageDBAdapter.insertRow(string[1], preferences.getString("albumGUID", ""), string[0], preferences.getInt("albumID", 0), Integer.valueOf(string[2]), Integer.valueOf(string[3]), 0, 1, preferences.getString("defaultSize", ""), "", 0, string[4], 0, 1);
                }
                else{
                    String[] crop = string[7].split("!%!");
                    RectF cropRect = new RectF(Float.valueOf(crop[0]), Float.valueOf(crop[1]), Float.valueOf(crop[2]), Float.valueOf(crop[3]));
                    boolean isPortrait = (cropRect.height() > cropRect.width());
                    // With an auto-crop, the row stores the serialized crop, crop state 2, the
                    // passed rotation and a portrait flag of 1 or 0. The same values are then
                    // mirrored into the list item.
                    imageDBAdapter.insertRow(string[1], preferences.getString("albumGUID", ""), string[0], preferences.getInt("albumID", 0), Integer.valueOf(string[2]), Integer.valueOf(string[3]), 0, 1, preferences.getString("defaultSize", ""), "", 1, string[4], 0, Integer.valueOf(string[6]), string[7] , 2, isPortrait ? 1 : 0);
                    image.setIsCroped(2);
                    image.setIsCompleted(1);
                    image.setRotateDegree(Integer.valueOf(string[6]));
                    image.setCropRect(cropRect);
                    image.setPortrait(isPortrait);
                    ImageAdapter.this.images.set(Integer.valueOf(string[5]), image);
                    return image;
                }
                return null;
            }
        }

        /**
         * Runs on the UI thread and forwards the finished record to the listener only when
         * loadImageRow produced one.
         */
        protected void onImageLoaded(Images image) {
            super.onPostExecute(image);
            if (image != null)
                listener.ChangeSelectedImage(image.getImagePath(), image.getGuid(), image.getAlbumGUID(), image.getIsCroped(), image.getIsCompleted(), image.getCropRect(), image.getAlbumID(), image.getRotateDegree(), image.isPortrait());

        }
    }
}
