/*
 * Drives the screen where one selected photo is cropped, rotated a quarter turn at a time and
 * given a print count. The photo at index position of MainActivity.selectedImages is decoded into
 * bitmapSource and shown in a CropIwaView whose frame takes the default print size from
 * preferences, turned to match the photo's orientation. Each edit is written twice: onto the
 * shared item in selectedImages and, through small AsyncTask classes, into ImageDBAdapter keyed by
 * the item's guid. A circular floating menu pages through counts four at a time, and changeImage
 * re-runs init to move the same screen to another index.
 */
package com.brametix.getirali.fragments;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.brametix.getirali.MainActivity;
import com.brametix.getirali.R;
import com.brametix.getirali.databases.ImageDBAdapter;
import com.brametix.getirali.tools.GetiraliDialog;
import com.brametix.getirali.tools.RobotoTextRegular;
import com.brametix.getirali.tools.StarBrosImageTool.ImageUtils;
import com.brametix.getirali.tools.TextDrawable;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;
import com.brametix.getirali.tools.cropiwa.AspectRatio;
import com.brametix.getirali.tools.cropiwa.CropIwaView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.splunk.mint.Mint;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.SQLException;
import java.util.Date;

/**
 * Bu sınıf, resmi kırpmak, döndürmek ve adetini seçmek gibi işlevleri yerine getirir
 */

@SuppressLint("ValidFragment")
public class EditImageFragment extends Fragment {

    /**
     * Crop view whose configureOverlay and configureImage settings init redoes for every photo;
     * the confirm handler reads the cropped bitmap and rectangle back from it.
     */
    private CropIwaView cropImage;
    /**
     * Built inside a try in onCreateView; if building fails it stays null, which is why init wraps
     * its close call in a try.
     */
    private FloatingActionMenu rightLowerMenu;
    private RelativeLayout delete, cevir, progressUrl;
    private RelativeLayout okImage;
    private RelativeLayout adet;
    private RelativeLayout arrowUp, arrowDown;
    private ImageView fabIcon;
    RobotoTextRegular textHeight, textWidth;
    private RobotoTextRegular adetText, cropped, total;
    private View cropProgress;

    /**
     * Quarter turns applied so far, kept at 0, 90, 180 or 270 by the modulo in RotateButton and
     * reset to 0 by init for each photo.
     */
    public float rotation = 0;
    /**
     * countImage is the count being chosen for the current photo; countTimes is the page of the
     * count menu, so count button n stands for 4 * countTimes + n.
     */
    public int countImage = 0, countTimes = 0;
    /**
     * When true, init waits 4000 ms before it schedules the tooltips.
     */
    public boolean notificationOpen = false;
    /**
     * Bitmap on show in the crop view; it is null until a photo is decoded or loaded, and the
     * rotate and confirm actions do nothing while it is null.
     */
    public Bitmap bitmapSource;
    private ImageLoader imageLoader;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private DisplayImageOptions options;

    /**
     * Opened in onCreateView and closed in onDestroyView; the AsyncTask classes below use it from
     * background threads in between.
     */
    private ImageDBAdapter imageDBAdapter;

    /**
     * Index into MainActivity.selectedImages. Every handler and task reads it when it runs, not
     * when it is created, so after changeImage they act on the new index.
     */
    private int position = 0;

    /**
     * Wait dialog shown while a photo is decoded or saved; init dismisses it once the photo is
     * set, and cropChangeRect dismisses it after a save.
     */
    private GetiraliDialog dialog;

    /**
     * One builder makes all five count buttons; each gets its own content view and background
     * before build is called.
     */
    SubActionButton.Builder rLSubBuilder;
    ImageView rlIcon1, rlIcon2, rlIcon3, rlIcon4, rlIcon5;
    SubActionButton button1, button2, button3, button4, button5;

    /**
     * Backgrounds for the count buttons: the green one marks the button whose number matches the
     * stored count, the border one all the others.
     */
    public static final int SELECTED_BACKGROUND = R.drawable.circle_green;
    public static final int DEFAULT_BACKGROUND = R.drawable.circle_border;

    public EditImageFragment() {
        this.position = 0;
    }

    /**
     * Opens the editor on the photo at the given index of MainActivity.selectedImages.
     */
    public EditImageFragment(int position) {
        this.position = position;
    }

    /**
     * notificationOpen only changes how long init waits before the tooltips are scheduled.
     */
    public EditImageFragment(int position, boolean notificationOpen) {
        this.position = position;
        this.notificationOpen = notificationOpen;
    }

    /**
     * Looks up the views, opens the database, configures the image loader, wires the rotate,
     * confirm, delete and count buttons, and builds the count menu. Loading the photo is left to
     * init, posted 250 ms later, so the view is returned without waiting on a decode. Every path
     * casts getActivity() to MainActivity, so the fragment must be hosted by that activity.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        /**
         * Uygulamada yaşanan hataları incelemek için kullandığımız kütüphane tanımlanır
         */
        Mint.initAndStartSession(getActivity(), "YOUR_MINT_API_KEY");
        // Starts a Mint transaction named for this screen and turns on log capture with a logcat
        // filter that takes debug, warning and info output of every tag.
        Mint.transactionStart("Edit Image Fragment");
        Mint.enableLogging(true);
        Mint.setLogging(1000, "*:D *:W *:I");

        View v = inflater.inflate(R.layout.fragment_edit_image, container, false);

        /**
         * Tamamla, sil, döndür ve ekle işlemlerine ve resim ile ilgili diğer işlemlere karşılık gelen kitle tanımlamaları
         */
        okImage = v.findViewById(R.id.tamamla);
        delete = v.findViewById(R.id.cop_kutusu);
        cevir = v.findViewById(R.id.cevir);
        cropImage = v.findViewById(R.id.crop_view);
        cropImage.invalidate();
        fabIcon = v.findViewById(R.id.float_action_button);
        adetText = v.findViewById(R.id.adet);
        textHeight = v.findViewById(R.id.text_height);
        textWidth = v.findViewById(R.id.text_width);
        progressUrl = v.findViewById(R.id.progress_url);
        cropped = v.findViewById(R.id.cropped);
        total = v.findViewById(R.id.total);
        adet = v.findViewById(R.id.right_bottom_1);
        cropProgress = v.findViewById(R.id.crop_image_progress);
        // The arrows belong to MainActivity; onResume hides them while this screen is in front.
        arrowUp = ((MainActivity)getActivity()).arrowUp;
        arrowDown = ((MainActivity)getActivity()).arrowDown;

        /**
         * Bazı değerlerde cihaz için özel değerler içerir
         */
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The editor writes the one-time tooltip flags in ShowTooltips.
        editor = preferences.edit();

        /**
         * Adet sayısı, kırpılmış resimlerin ekranda gösterilmesi gibi işlemlerin takibinin sağlandığı veritabanı
         */
        imageDBAdapter = new ImageDBAdapter(getActivity());

        /**
         * Resmin aktarılması işlemi yapılıyorken ekranın karartılıp gelecek işlemler için kullanıcının beklemesi gerektiğine dair bilgi kutusu
         */
        dialog = new GetiraliDialog(getActivity());
        // Shown at once so the user waits while init, posted at the end of this method, decodes
        // the photo.
        if(!dialog.isShowing()){
            dialog.show();
            dialog.setMessage(getResources().getString(R.string.fotograf_isleniyor));
        }

        // If opening fails the stack trace is printed and setup goes on; later database calls run
        // on the adapter as it is.
        try {
            imageDBAdapter.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Options for photos fetched by ImageLoader in init: no memory or disk cache, EXIF
        // orientation not applied, and RGB_565 pixels, which take two bytes each instead of the
        // four of ARGB_8888. Placeholder drawables are set for loading, an empty URI and failure.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.image_preview)
                .showImageForEmptyUri(R.drawable.image_preview)
                .showImageOnFail(R.drawable.image_preview_error)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // ImageLoader is a process-wide singleton, so init with the default configuration takes
        // effect only if it has not been configured before.
        imageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(getActivity());
        imageLoader.init(config);

        // Starts from the count already stored on the item at position.
        countImage = ((MainActivity)getActivity()).selectedImages.get(position).getCount();

        // Each tap turns the photo a quarter turn; RotateButton does the work.
        cevir.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RotateButton();
            }
        });

        /**
         * Tamamla: döndürme açısını ve kırpılan alanı kaydeder
         */
        okImage.setOnClickListener(new OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                // Nothing can be saved until a bitmap is on show.
                if (bitmapSource == null)
                    return;
                // Shown again because the saving below runs on a background thread; cropChangeRect
                // closes it once the crop rectangle is stored.
                dialog.show();
                dialog.setMessage(getResources().getString(R.string.fotograf_isleniyor));
                ((MainActivity)getActivity()).ClickGozler();
                // setBackground needs API 16 (Jelly Bean). It resets the rotate button from the
                // green that RotateButton gives it; on older versions the button keeps that
                // background.
                if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN)
                    cevir.setBackground(getResources().getDrawable(R.drawable.circle_border));
                // Every save is keyed by guid, so a photo without one cannot be stored: the screen
                // goes back and an error toast is shown instead.
                if(((MainActivity)getActivity()).selectedImages.get(position).getGuid() == null){
                    ((MainActivity)getActivity()).onBackPressed();
                    Toast.makeText(getActivity(),getString(R.string.hata_islem),Toast.LENGTH_SHORT).show();
                    return;
                }
                // Runs off the main thread so compressing the cropped bitmap to PNG does not block
                // the UI; the AsyncTasks started from it do their database work on their own
                // background thread.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Type 0 photos are those decoded through ImageUtils in init rather than
                        // fetched by ImageLoader. Only they get the rotation saved again, a PNG of
                        // the crop written and the completed mark; other types only store the crop
                        // rectangle.
                        if(((MainActivity)getActivity()).selectedImages.get(position).getType()==0){
                            ((MainActivity)getActivity()).selectedImages.get(position).setRotateDegree((int)rotation);
                            // The rotation is written again at confirm time, the same way each
                            // rotate tap writes it.
                            new rotateImage().execute(((MainActivity)getActivity()).selectedImages.get(position).getGuid(),String.valueOf((int)rotation));
                            // The PNG goes to the app cache directory under the photo's guid, so
                            // confirming the same photo again overwrites the earlier file.
                            File cacheDir = getActivity().getBaseContext().getCacheDir();
                            File tempImage = new File(cacheDir, ((MainActivity)getActivity()).selectedImages.get(position).getGuid());
                            try {
                                FileOutputStream fos = new FileOutputStream(tempImage);
                                cropImage.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                                // PNG is lossless, so Bitmap.compress ignores the quality value
                                // 100 here.
                                cropImage.getCroppedBitmap().compress(Bitmap.CompressFormat.PNG, 100, fos);
                                // The stream is flushed and closed before the path is handed to
                                // completeImage, so the file is complete when its path is stored.
                                fos.flush();
                                fos.close();

                                // Rectangle from the crop view; it is stored on the item and in
                                // the database, and its shape gives the portrait flag passed to
                                // completeImage.
                                RectF rect = cropImage.getCroppedRect();

                                ((MainActivity)getActivity()).selectedImages.get(position).setCropRect(rect);
                                // cropChangeRect runs separately from completeImage; its
                                // onPostExecute is what closes the wait dialog.
                                new cropChangeRect().execute(rect);

                                // Portrait flag is "0" when the rectangle is wider than tall and
                                // "1" otherwise, so a 300 by 200 rectangle gives "0" and a square
                                // gives "1". completeImage marks the item completed and saves the
                                // PNG path with this flag.
                                new completeImage().execute(((MainActivity)getActivity()).selectedImages.get(position).getGuid(),tempImage.getAbsolutePath(),(rect.width() > rect.height() ? "0" : "1"));
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Nothing was saved: the wait dialog closes and the user is told,
                                // so the photo can be completed again.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                        Toast.makeText(getActivity(),getString(R.string.hata_islem),Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }else{
                            // Non-type-0 photos get only the crop rectangle; cropChangeRect also
                            // closes the dialog on this path.
                            RectF rect = cropImage.getCroppedRect();

                            ((MainActivity)getActivity()).selectedImages.get(position).setCropRect(rect);
                            new cropChangeRect().execute(rect);
                        }

                    }
                };
                // A new thread runs the save each time confirm is tapped.
                Thread cropThread = new Thread(runnable);
                cropThread.start();
            }
        });

        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing only when the index is 0 and the list is empty; otherwise
                // MainActivity.changeFragmentEdit gets the index and the photo path.
                if(position==0 && ((MainActivity)getActivity()).selectedImages.size()==0)
                    return;
                ((MainActivity)getActivity()).changeFragmentEdit(position,((MainActivity)getActivity()).selectedImages.get(position).getImagePath());
            }
        });

        /**
         * Kaç adet termin baskısı yaptırmak istediğimizi belirtiğimiz kitle
         */
        rLSubBuilder = new SubActionButton.Builder(getActivity());
        rlIcon1 = new ImageView(getActivity());
        rlIcon2 = new ImageView(getActivity());
        rlIcon3 = new ImageView(getActivity());
        rlIcon4 = new ImageView(getActivity());
        rlIcon5 = new ImageView(getActivity());

        // Initial backgrounds follow the stored count: buttons 1 to 4 are green when it equals
        // their number, button 5 when it is 5 or more.
        button1 = rLSubBuilder.setContentView(rlIcon1).setBackgroundDrawable(getResources().getDrawable(((MainActivity)getActivity()).selectedImages.get(position).getCount() == 1 ? SELECTED_BACKGROUND : DEFAULT_BACKGROUND)).build();
        button2 = rLSubBuilder.setContentView(rlIcon2).setBackgroundDrawable(getResources().getDrawable(((MainActivity)getActivity()).selectedImages.get(position).getCount() == 2 ? SELECTED_BACKGROUND : DEFAULT_BACKGROUND)).build();
        button3 = rLSubBuilder.setContentView(rlIcon3).setBackgroundDrawable(getResources().getDrawable(((MainActivity)getActivity()).selectedImages.get(position).getCount() == 3 ? SELECTED_BACKGROUND : DEFAULT_BACKGROUND)).build();
        button4 = rLSubBuilder.setContentView(rlIcon4).setBackgroundDrawable(getResources().getDrawable(((MainActivity)getActivity()).selectedImages.get(position).getCount() == 4 ? SELECTED_BACKGROUND : DEFAULT_BACKGROUND)).build();
        button5 = rLSubBuilder.setContentView(rlIcon5).setBackgroundDrawable(getResources().getDrawable(((MainActivity)getActivity()).selectedImages.get(position).getCount() >= 5 ? SELECTED_BACKGROUND : DEFAULT_BACKGROUND)).build();

        // Count buttons 1 to 4 share the same steps with their own offset: work out the count from
        // the page, cap it, set the backgrounds, store it on the item, the footer list and the
        // database, then recompute the price.
        button1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).ClickGozler();
                // Count from the page: on page 0 this gives 1, after two taps on "+" it gives 4 *
                // 2 + 1 = 9. The page goes back to 0 once a count is picked.
                countImage = (countTimes * 4) + 1;
                countTimes = 0;

                // Cap: if the value MainActivity.GetTotalImageCountWithoutEdit gives for this guid
                // plus the new count passes maxLimitPhoto, the count becomes the difference. With
                // a limit of 50 and 45 from that call, choosing 9 gives 50 - 45 = 5.
                if((((MainActivity)getActivity()).GetTotalImageCountWithoutEdit(((MainActivity)getActivity()).selectedImages.get(position).getGuid()) + countImage) > ((MainActivity)getActivity()).maxLimitPhoto){
                    int limit = ((MainActivity)getActivity()).maxLimitPhoto - ((MainActivity)getActivity()).GetTotalImageCountWithoutEdit(((MainActivity)getActivity()).selectedImages.get(position).getGuid());
                    rightLowerMenu.close(true);
                    countImage = limit;
                }

                // Compared with the count stored before setCount below, so this button turns green
                // only when the new count equals the old one; buttons 2 to 5 all go back to the
                // border background.
                if (countImage == ((MainActivity)getActivity()).selectedImages.get(position).getCount())
                    button1.setBackgroundDrawable(getResources().getDrawable(SELECTED_BACKGROUND));
                else
                    button1.setBackgroundDrawable(getResources().getDrawable(DEFAULT_BACKGROUND));

                button2.setBackgroundDrawable(getResources().getDrawable(DEFAULT_BACKGROUND));
                button3.setBackgroundDrawable(getResources().getDrawable(DEFAULT_BACKGROUND));
                button4.setBackgroundDrawable(getResources().getDrawable(DEFAULT_BACKGROUND));
                button5.setBackgroundDrawable(getResources().getDrawable(DEFAULT_BACKGROUND));
                // Closing the menu also runs onMenuClosed, which puts the labels back to page 0.
                rightLowerMenu.close(true);
                ((MainActivity)getActivity()).selectedImages.get(position).setCount(countImage);
                ((MainActivity)getActivity()).footerImageAdapter.notifyItemChanged(position);
                // The label shows the item's getCountString value after setCount, and the database
                // row for the guid gets the same count.
                adetText.setText(((MainActivity)getActivity()).selectedImages.get(position).getCountString());
                imageDBAdapter.updateRowCount(((MainActivity)getActivity()).selectedImages.get(position).getGuid(),((MainActivity)getActivity()).selectedImages.get(position).getCount());

                ((MainActivity)getActivity()).setTotalPrice();
            }
        });
        // Same steps as the first button with offset 2: page 0 gives 2, page 1 gives 6.
        button2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).ClickGozler();
                countImage = (countTimes * 4) + 2;
                countTimes = 0;

                if((((MainActivity)getActivity()).GetTotalImageCountWithoutEdit(((MainActivity)getActivity()).selectedImages.get(position).getGuid()) + countImage) > ((MainActivity)getActivity()).maxLimitPhoto){
                    int limit = ((MainActivity)getActivity()).maxLimitPhoto - ((MainActivity)getActivity()).GetTotalImageCountWithoutEdit(((MainActivity)getActivity()).selectedImages.get(position).getGuid());
                    rightLowerMenu.close(true);
                    countImage = limit;
                }

                if (countImage == ((MainActivity)getActivity()).selectedImages.get(position).getCount())
                    button2.setBackgroundDrawable(getResources().getDrawable(SELECTED_BACKGROUND));
                else
                    button2.setBackgroundDrawable(getResources().getDrawable(DEFAULT_BACKGROUND));

                button1.setBackgroundDrawable(getResources().getDrawable(DEFAULT_BACKGROUND));
                button3.setBackgroundDrawable(getResources().getDrawable(DEFAULT_BACKGROUND));
                button4.setBackgroundDrawable(getResources().getDrawable(DEFAULT_BACKGROUND));
                button5.setBackgroundDrawable(getResources().getDrawable(DEFAULT_BACKGROUND));

                ((MainActivity)getActivity()).selectedImages.get(position).setCount(countImage);
                ((MainActivity)getActivity()).footerImageAdapter.notifyItemChanged(position);
                adetText.setText(((MainActivity)getActivity()).selectedImages.get(position).getCountString());
                rightLowerMenu.close(true);
                imageDBAdapter.updateRowCount(((MainActivity)getActivity()).selectedImages.get(position).getGuid(),((MainActivity)getActivity()).selectedImages.get(position).getCount());
                ((MainActivity)getActivity()).setTotalPrice();
            }
        });
        // Same steps with offset 3: page 0 gives 3, page 2 gives 11.
        button3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).ClickGozler();
                countImage = (countTimes * 4) + 3;
                countTimes = 0;

                if((((MainActivity)getActivity()).GetTotalImageCountWithoutEdit(((MainActivity)getActivity()).selectedImages.get(position).getGuid()) + countImage) > ((MainActivity)getActivity()).maxLimitPhoto){
                    int limit = ((MainActivity)getActivity()).maxLimitPhoto - ((MainActivity)getActivity()).GetTotalImageCountWithoutEdit(((MainActivity)getActivity()).selectedImages.get(position).getGuid());
                    rightLowerMenu.close(true);
                    countImage = limit;
                }

                if (countImage == ((MainActivity)getActivity()).selectedImages.get(position).getCount())
                    button3.setBackgroundDrawable(getResources().getDrawable(SELECTED_BACKGROUND));
                else
                    button3.setBackgroundDrawable(getResources().getDrawable(DEFAULT_BACKGROUND));
                button2.setBackgroundDrawable(getResources().getDrawable(DEFAULT_BACKGROUND));
                button1.setBackgroundDrawable(getResources().getDrawable(DEFAULT_BACKGROUND));
                button4.setBackgroundDrawable(getResources().getDrawable(DEFAULT_BACKGROUND));
                button5.setBackgroundDrawable(getResources().getDrawable(DEFAULT_BACKGROUND));

                ((MainActivity)getActivity()).selectedImages.get(position).setCount(countImage);
                ((MainActivity)getActivity()).footerImageAdapter.notifyItemChanged(position);
                adetText.setText(((MainActivity)getActivity()).selectedImages.get(position).getCountString());
                rightLowerMenu.close(true);
                imageDBAdapter.updateRowCount(((MainActivity)getActivity()).selectedImages.get(position).getGuid(),((MainActivity)getActivity()).selectedImages.get(position).getCount());

                ((MainActivity)getActivity()).setTotalPrice();
            }
        });
        // Same steps with offset 4: page 0 gives 4, page 1 gives 8.
        button4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).ClickGozler();
                countImage = (countTimes * 4) + 4;
                countTimes = 0;

                if((((MainActivity)getActivity()).GetTotalImageCountWithoutEdit(((MainActivity)getActivity()).selectedImages.get(position).getGuid()) + countImage) > ((MainActivity)getActivity()).maxLimitPhoto){
                    int limit = ((MainActivity)getActivity()).maxLimitPhoto - ((MainActivity)getActivity()).GetTotalImageCountWithoutEdit(((MainActivity)getActivity()).selectedImages.get(position).getGuid());
                    rightLowerMenu.close(true);
                    countImage = limit;
                }

                if (countImage == ((MainActivity)getActivity()).selectedImages.get(position).getCount())
                    button4.setBackgroundDrawable(getResources().getDrawable(SELECTED_BACKGROUND));
                else
                    button4.setBackgroundDrawable(getResources().getDrawable(DEFAULT_BACKGROUND));

                button2.setBackgroundDrawable(getResources().getDrawable(DEFAULT_BACKGROUND));
                button3.setBackgroundDrawable(getResources().getDrawable(DEFAULT_BACKGROUND));
                button1.setBackgroundDrawable(getResources().getDrawable(DEFAULT_BACKGROUND));
                button5.setBackgroundDrawable(getResources().getDrawable(DEFAULT_BACKGROUND));

                ((MainActivity)getActivity()).selectedImages.get(position).setCount(countImage);
                ((MainActivity)getActivity()).footerImageAdapter.notifyItemChanged(position);
                adetText.setText(((MainActivity)getActivity()).selectedImages.get(position).getCountString());
                rightLowerMenu.close(true);
                imageDBAdapter.updateRowCount(((MainActivity)getActivity()).selectedImages.get(position).getGuid(),((MainActivity)getActivity()).selectedImages.get(position).getCount());

                ((MainActivity)getActivity()).setTotalPrice();
            }
        });
        // The "+" button only turns the page: it stores no count, relabels buttons 1 to 4 as 4 *
        // countTimes + 1 up to + 4 and marks green the one equal to the stored count.
        button5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).ClickGozler();
                countTimes++;

                TextDrawable drawable1 = new TextDrawable(getActivity());
                drawable1.setTextColor(getResources().getColor(R.color.White));
                drawable1.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                // After the first tap countTimes is 1 and the labels read 5, 6, 7 and 8.
                drawable1.setText(String.valueOf(1 + (countTimes * 4)));
                rlIcon1.setImageDrawable(drawable1);


                TextDrawable drawable2 = new TextDrawable(getActivity());
                drawable2.setTextColor(getResources().getColor(R.color.White));
                drawable2.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                drawable2.setText(String.valueOf(2 + (countTimes * 4)));
                rlIcon2.setImageDrawable(drawable2);

                TextDrawable drawable3 = new TextDrawable(getActivity());
                drawable3.setTextColor(getResources().getColor(R.color.White));
                drawable3.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                drawable3.setText(String.valueOf(3 + (countTimes * 4)));
                rlIcon3.setImageDrawable(drawable3);


                TextDrawable drawable4 = new TextDrawable(getActivity());
                drawable4.setTextColor(getResources().getColor(R.color.White));
                drawable4.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                drawable4.setText(String.valueOf(4 + (countTimes * 4)));
                rlIcon4.setImageDrawable(drawable4);
                TextDrawable drawable5 = new TextDrawable(getActivity());
                drawable5.setTextColor(getResources().getColor(R.color.White));
                drawable5.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                drawable5.setText("+");
                rlIcon5.setImageDrawable(drawable5);

                // With a stored count of 6 on page 1, the second branch turns button 2 green and
                // the others to the border background.
                if(((MainActivity)getActivity()).selectedImages.get(position).getCount() == (1 + (4 * countTimes))){
                    button1.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_green));
                    button2.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_border));
                    button3.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_border));
                    button4.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_border));
                    button5.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_border));
                }else if(((MainActivity)getActivity()).selectedImages.get(position).getCount() == (2 + (4 * countTimes))){
                    button2.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_green));
                    button1.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_border));
                    button3.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_border));
                    button4.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_border));
                    button5.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_border));
                }else if(((MainActivity)getActivity()).selectedImages.get(position).getCount() == (3 + (4 * countTimes))){
                    button3.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_green));
                    button1.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_border));
                    button2.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_border));
                    button4.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_border));
                    button5.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_border));
                }else if(((MainActivity)getActivity()).selectedImages.get(position).getCount() == (4 + (4 * countTimes))){
                    button4.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_green));
                    button1.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_border));
                    button3.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_border));
                    button3.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_border));
                    button5.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_border));
                }else if(((MainActivity)getActivity()).selectedImages.get(position).getCount() >= (4 + (4 * countTimes))){
                    button5.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_green));
                    button1.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_border));
                    button2.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_border));
                    button3.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_border));
                    button4.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_border));
                }else{
                    // A count below this page's first label, such as 3 on page 1, leaves every
                    // button on the border background.
                    button1.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_border));
                    button2.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_border));
                    button3.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_border));
                    button4.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_border));
                    button5.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_border));
                }
            }
        });

        // If the menu cannot be built the adet view is hidden and rightLowerMenu stays null.
        try {
            rightLowerMenu = new FloatingActionMenu.Builder(getActivity())
                    .addSubActionView(button1)
                    .addSubActionView(button2)
                    .addSubActionView(button3)
                    .addSubActionView(button4)
                    .addSubActionView(button5)
                    .attachTo(fabIcon).build();

            // Opening turns the icon from 0 to 45 degrees; closing turns it back and resets the
            // count buttons to page 0.
            rightLowerMenu.setStateChangeListener(new FloatingActionMenu.MenuStateChangeListener() {
                @Override
                public void onMenuOpened(FloatingActionMenu menu) {
                    ((MainActivity)getActivity()).ClickGozler();
                    PropertyValuesHolder rotationHolder =
                            PropertyValuesHolder.ofFloat(View.ROTATION, 45);
                    // The rotation is set to 0 first so each opening animates the full 0 to 45
                    // degrees.
                    fabIcon.setRotation(0);
                    ObjectAnimator.ofPropertyValuesHolder(fabIcon, rotationHolder).start();
                }
                @Override
                public void onMenuClosed(FloatingActionMenu menu) {
                    // Set to 45 first so each closing animates from 45 back to 0.
                    fabIcon.setRotation(45);
                    PropertyValuesHolder rotationHolder =
                            PropertyValuesHolder.ofFloat(View.ROTATION, 0);
                    ObjectAnimator.ofPropertyValuesHolder(fabIcon, rotationHolder).start();

                    // Menü kapanınca adet simgeleri ilk sayfaya döner
                    countTimes = 0;
                    // Same labels init sets: 1, 2, 3, 4 and "+".
                    TextDrawable drawable1 = new TextDrawable(getActivity());
                    drawable1.setTextColor(getResources().getColor(R.color.White));
                    drawable1.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                    drawable1.setText("1");
                    rlIcon1.setImageDrawable(drawable1);


                    TextDrawable drawable2 = new TextDrawable(getActivity());
                    drawable2.setTextColor(getResources().getColor(R.color.White));
                    drawable2.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                    drawable2.setText("2");
                    rlIcon2.setImageDrawable(drawable2);

                    TextDrawable drawable3 = new TextDrawable(getActivity());
                    drawable3.setTextColor(getResources().getColor(R.color.White));
                    drawable3.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                    drawable3.setText("3");
                    rlIcon3.setImageDrawable(drawable3);


                    TextDrawable drawable4 = new TextDrawable(getActivity());
                    drawable4.setTextColor(getResources().getColor(R.color.White));
                    drawable4.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                    drawable4.setText("4");
                    rlIcon4.setImageDrawable(drawable4);
                    TextDrawable drawable5 = new TextDrawable(getActivity());
                    drawable5.setTextColor(getResources().getColor(R.color.White));
                    drawable5.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                    drawable5.setText("+");
                    rlIcon5.setImageDrawable(drawable5);


                    // Backgrounds go back to the rule used at creation: equality for buttons 1 to
                    // 4, 5 or more for button 5.
                    button1.setBackgroundDrawable(getResources().getDrawable(((MainActivity)getActivity()).selectedImages.get(position).getCount() == 1 ? SELECTED_BACKGROUND : DEFAULT_BACKGROUND));
                    button2.setBackgroundDrawable(getResources().getDrawable(((MainActivity)getActivity()).selectedImages.get(position).getCount() == 2 ? SELECTED_BACKGROUND : DEFAULT_BACKGROUND));
                    button3.setBackgroundDrawable(getResources().getDrawable(((MainActivity)getActivity()).selectedImages.get(position).getCount() == 3 ? SELECTED_BACKGROUND : DEFAULT_BACKGROUND));
                    button4.setBackgroundDrawable(getResources().getDrawable(((MainActivity)getActivity()).selectedImages.get(position).getCount() == 4 ? SELECTED_BACKGROUND : DEFAULT_BACKGROUND));
                    button5.setBackgroundDrawable(getResources().getDrawable(((MainActivity)getActivity()).selectedImages.get(position).getCount() >= 5 ? SELECTED_BACKGROUND : DEFAULT_BACKGROUND));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            adet.setVisibility(View.GONE);
        }

        ((MainActivity)getActivity()).callSubmitOrders();

        // Posted to the main thread 250 ms later, so the view is handed back before init decodes
        // the photo.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                init();
            }
        }, 250);

        return v;
    }

    /**
     * Turns the shown bitmap a quarter turn and keeps the rotation field, the item and the
     * database row in step with it.
     */
    private void RotateButton(){
        if(bitmapSource==null)
            return;
        ((MainActivity)getActivity()).ClickGozler();
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN)
            cevir.setBackground(getResources().getDrawable(R.drawable.circle_green));
        // The modulo keeps the angle below 360: from 270 another tap gives (270 + 90) % 360 = 0.
        rotation = (rotation + 90) % 360;
        Mint.leaveBreadcrumb("Rotate Image: " + ((MainActivity)getActivity()).selectedImages.get(position).getImagePath() + "; Rotate Angle: " + rotation);
        // Turns the current bitmap by 90 each time rather than the original by rotation, so four
        // taps bring the photo back upright.
        bitmapSource = RotateBitmap(bitmapSource, 90);
        cropImage.setImage(bitmapSource);
        // Re-applies the current overlay configuration once the rotated image is set.
        cropImage.configureOverlay().apply();
        ((MainActivity)getActivity()).selectedImages.get(position).setRotateDegree((int)rotation);
        // The angle goes as a string because rotateImage takes String parameters; it parses it
        // back with Integer.valueOf.
        new rotateImage().execute(((MainActivity)getActivity()).selectedImages.get(position).getGuid(),String.valueOf((int)rotation));
    }

    /**
     * Loads the photo at position into the crop view and resets the screen for it: progress bar,
     * size labels, rotation, count page, menu labels and backgrounds. Called 250 ms after
     * onCreateView and from changeImage.
     */
    public void init() {
        if(!dialog.isShowing()){
            dialog.show();
            dialog.setMessage(getResources().getString(R.string.fotograf_isleniyor));
        }
        Mint.leaveBreadcrumb("Edit Image: " + ((MainActivity)getActivity()).selectedImages.get(position).getImagePath());
        // Progress over all selected photos: with 3 of 8 completed, integer division gives 300 / 8
        // = 37 percent for the bar.
        int completedCount = ((MainActivity)getActivity()).GetCroppedCount();

        total.setText(String.valueOf(((MainActivity)getActivity()).selectedImages.size()));
        int percent = (completedCount*100)/((MainActivity)getActivity()).selectedImages.size();
        cropped.setText(String.valueOf(completedCount));
        CropProgressTotal(percent);

        // Frees the pixels of the previous photo before the next one is loaded into the field.
        if(bitmapSource != null)
            bitmapSource.recycle();

        bitmapSource = null;

        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN)
            cevir.setBackground(getResources().getDrawable(R.drawable.circle_border));
        // Print size comes from MainActivity's preferences as a pair such as "10x15": index 0 of
        // the split is the width and index 1 the height.
        String sizeSelected = ((MainActivity)getActivity()).preferences.getString("defaultSize","");

        final int heightSelected = Integer.valueOf(sizeSelected.split("x")[1]);
        final int widthSelected = Integer.valueOf(sizeSelected.split("x")[0]);

        textHeight.setText(sizeSelected.split("x")[1]);
        textWidth.setText(sizeSelected.split("x")[0]);

        // A new photo starts upright and on count page 0.
        rotation = 0;
        countTimes = 0;

        // rightLowerMenu is null when building the menu failed; the try keeps init going in that
        // case.
        try {
            rightLowerMenu.close(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        adetText.setText(((MainActivity)getActivity()).selectedImages.get(position).getCountString());
        // Product id from this fragment's default preferences, 1 when unset;
        // ImageUtils.compressImageRender gets it together with the photo path.
        int sizeId = preferences.getInt("productId",1);

        // Completed photos are decoded the same way as type 0 photos; both reload from the image
        // path, not from the cropped PNG in the cache.
        if(((MainActivity)getActivity()).selectedImages.get(position).getIsCompleted()==1){
            File cacheDir = getActivity().getBaseContext().getCacheDir();
            File tempImage = new File(cacheDir, ((MainActivity)getActivity()).selectedImages.get(position).getGuid());

            progressUrl.setVisibility(View.VISIBLE);
            // ImageUtils.compressImageRender returns encoded bytes, which BitmapFactory turns into
            // the bitmap shown.
            byte[] rawImg = ImageUtils.compressImageRender(((MainActivity)getActivity()).selectedImages.get(position).getImagePath(),sizeId);
            bitmapSource = BitmapFactory.decodeByteArray(rawImg, 0, rawImg.length);

            // The frame follows the photo: a portrait bitmap gets width:height from the size, so
            // "10x15" gives 10:15; a landscape or square one gets 15:10.
            if(bitmapSource.getHeight() > bitmapSource.getWidth()){
                cropImage.configureOverlay()
                        .setAspectRatio(new AspectRatio(Integer.valueOf(sizeSelected.split("x")[0]), Integer.valueOf(sizeSelected.split("x")[1]))).apply();
            }else{
                cropImage.configureOverlay()
                        .setAspectRatio(new AspectRatio(Integer.valueOf(sizeSelected.split("x")[1]), Integer.valueOf(sizeSelected.split("x")[0]))).apply();
            }

            // Minimum zoom is 0.1; the maximum is the shorter side over 500 with integer division,
            // so a 3000 by 2000 photo allows 2000 / 500 = 4 and a 1999-pixel side allows 3.
            if(bitmapSource.getWidth() >= bitmapSource.getHeight()){
                cropImage.configureImage()
                        .setMinScale(0.1f)
                        .apply();
                cropImage.configureImage()
                        .setMaxScale(bitmapSource.getHeight()/500)
                        .apply();
            }else{
                cropImage.configureImage()
                        .setMinScale(0.1f)
                        .apply();
                cropImage.configureImage()
                        .setMaxScale(bitmapSource.getWidth()/500)
                        .apply();
            }

            // The image is set after the configuration so it shows with the frame and zoom limits
            // above.
            cropImage.setImage(bitmapSource);

            progressUrl.setVisibility(View.GONE);
        } else {
            // Type 0 is decoded in place from ImageUtils bytes; any other type is fetched by
            // ImageLoader from its path in the background.
            if (((MainActivity)getActivity()).selectedImages.get(position).getType() == 0) {
                progressUrl.setVisibility(View.VISIBLE);
                byte[] rawImg = ImageUtils.compressImageRender(((MainActivity)getActivity()).selectedImages.get(position).getImagePath(),sizeId);
                bitmapSource = BitmapFactory.decodeByteArray(rawImg, 0, rawImg.length);

                if(bitmapSource.getHeight() > bitmapSource.getWidth()){
                    cropImage.configureOverlay()
                            .setAspectRatio(new AspectRatio(Integer.valueOf(sizeSelected.split("x")[0]), Integer.valueOf(sizeSelected.split("x")[1]))).apply();
                }else{
                    cropImage.configureOverlay()
                            .setAspectRatio(new AspectRatio(Integer.valueOf(sizeSelected.split("x")[1]), Integer.valueOf(sizeSelected.split("x")[0]))).apply();
                }

                if(bitmapSource.getWidth() >= bitmapSource.getHeight()){
                    cropImage.configureImage()
                            .setMinScale(0.1f)
                            .apply();
                    cropImage.configureImage()
                            .setMaxScale(bitmapSource.getHeight()/500)
                            .apply();
                }else{
                    cropImage.configureImage()
                            .setMinScale(0.1f)
                            .apply();
                    cropImage.configureImage()
                            .setMaxScale(bitmapSource.getWidth()/500)
                            .apply();
                }

                cropImage.setImage(bitmapSource);
                progressUrl.setVisibility(View.GONE);
            } else {
                // The spinner stays visible until onLoadingComplete, the only callback that sets
                // the bitmap; no zoom limits are set on this path.
                progressUrl.setVisibility(View.VISIBLE);
                imageLoader.loadImage(((MainActivity)getActivity()).selectedImages.get(position).getImagePath(), options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap loadedImage) {
                        // Runs once the loader has the bitmap, after init has already gone on and
                        // closed the dialog.
                        bitmapSource = loadedImage;

                        if(bitmapSource.getHeight() > bitmapSource.getWidth()){
                            cropImage.configureOverlay()
                                    .setAspectRatio(new AspectRatio(Integer.valueOf(sizeSelected.split("x")[0]), Integer.valueOf(sizeSelected.split("x")[1]))).apply();
                        }else{
                            cropImage.configureOverlay()
                                    .setAspectRatio(new AspectRatio(Integer.valueOf(sizeSelected.split("x")[1]), Integer.valueOf(sizeSelected.split("x")[0]))).apply();
                        }
                        cropImage.setImage(bitmapSource);
                        progressUrl.setVisibility(View.GONE);
                        // Second call for fetched photos, now that the bitmap can give the
                        // orientation flag.
                        markFirstVisit();
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                    }
                });
            }

        }

        // Count labels back to page 0, matching the countTimes reset above.
        TextDrawable drawable1 = new TextDrawable(getActivity());
        drawable1.setTextColor(getResources().getColor(R.color.White));
        drawable1.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        drawable1.setText("1");
        rlIcon1.setImageDrawable(drawable1);


        TextDrawable drawable2 = new TextDrawable(getActivity());
        drawable2.setTextColor(getResources().getColor(R.color.White));
        drawable2.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        drawable2.setText("2");
        rlIcon2.setImageDrawable(drawable2);

        TextDrawable drawable3 = new TextDrawable(getActivity());
        drawable3.setTextColor(getResources().getColor(R.color.White));
        drawable3.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        drawable3.setText("3");
        rlIcon3.setImageDrawable(drawable3);


        TextDrawable drawable4 = new TextDrawable(getActivity());
        drawable4.setTextColor(getResources().getColor(R.color.White));
        drawable4.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        drawable4.setText("4");
        rlIcon4.setImageDrawable(drawable4);
        TextDrawable drawable5 = new TextDrawable(getActivity());
        drawable5.setTextColor(getResources().getColor(R.color.White));
        drawable5.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        drawable5.setText("+");
        rlIcon5.setImageDrawable(drawable5);


        // Backgrounds follow the stored count of the photo now shown.
        button1.setBackgroundDrawable(getResources().getDrawable(((MainActivity)getActivity()).selectedImages.get(position).getCount() == 1 ? SELECTED_BACKGROUND : DEFAULT_BACKGROUND));
        button2.setBackgroundDrawable(getResources().getDrawable(((MainActivity)getActivity()).selectedImages.get(position).getCount() == 2 ? SELECTED_BACKGROUND : DEFAULT_BACKGROUND));
        button3.setBackgroundDrawable(getResources().getDrawable(((MainActivity)getActivity()).selectedImages.get(position).getCount() == 3 ? SELECTED_BACKGROUND : DEFAULT_BACKGROUND));
        button4.setBackgroundDrawable(getResources().getDrawable(((MainActivity)getActivity()).selectedImages.get(position).getCount() == 4 ? SELECTED_BACKGROUND : DEFAULT_BACKGROUND));
        button5.setBackgroundDrawable(getResources().getDrawable(((MainActivity)getActivity()).selectedImages.get(position).getCount() >= 5 ? SELECTED_BACKGROUND : DEFAULT_BACKGROUND));

        // For decoded photos the bitmap is already set here; for fetched ones the dialog closes
        // while the load still runs.
        if(dialog.isShowing()){
            dialog.dismiss();
        }

        // From a notification the first tooltip waits 4000 + 2000 = 6000 ms and the second 4000 +
        // 8500 = 12500 ms; otherwise 2000 and 8500 ms.
        if(notificationOpen){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ShowTooltips();
                }
            }, 4000);
        }else{
            ShowTooltips();
        }

        // Records the visit once bitmapSource is set.
        markFirstVisit();
    }

    /**
     * Marks the image with crop status 1 on its first visit only, together with its orientation.
     * The flag is "1" when the bitmap is taller than wide. A URL image has no bitmap yet when init
     * runs; onLoadingComplete calls this again once it has loaded.
     */
    private void markFirstVisit() {
        // Runs only while getIsCroped() is 0; cropChangeStatus sets it to 1 on the item, so later
        // calls for that photo do nothing. A photo 3000 tall by 2000 wide sends "1".
        if(((MainActivity)getActivity()).selectedImages.get(position).getGuid() != null && ((MainActivity)getActivity()).selectedImages.get(position).getIsCroped() == 0 && bitmapSource != null){
            new cropChangeStatus().execute(((MainActivity)getActivity()).selectedImages.get(position).getGuid(),String.valueOf(1),(bitmapSource.getHeight() > bitmapSource.getWidth() ? "1" : "0"));
        }
    }

    /**
     * Two one-time tooltips: on the crop view after 2000 ms and on the confirm button after 8500
     * ms. Each has its own preference flag, true until the tooltip is shown, so each appears only
     * while its flag is still true.
     */
    private void ShowTooltips(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delay can outlast the fragment; getString throws IllegalStateException once
                // it is detached, and the catch then skips the tooltip.
                try{
                    if(preferences.getBoolean("crop_image",true)){
                        // The tooltip id is the current time in milliseconds cast to int, keeping
                        // only its low 32 bits. Taps inside or outside do not close it; it closes
                        // after 6000 ms.
                        Tooltip.make(getActivity(),
                                new Tooltip.Builder((int)new Date().getTime())
                                        .anchor(cropImage, Tooltip.Gravity.TOP)
                                        .withStyleId(R.style.tooltip)
                                        .closePolicy(new Tooltip.ClosePolicy().insidePolicy(false, false).outsidePolicy(false,false),6000)
                                        .activateDelay(900)
                                        .showDelay(400)
                                        .text(getString(R.string.edit_photo_tooltip))
                                        .maxWidth(dpToPx(250))
                                        .withArrow(true)
                                        .withOverlay(true)
                                        .build()
                        ).show();

                        // commit writes synchronously, so the flag is stored before the handler
                        // returns.
                        editor.putBoolean("crop_image",false);
                        editor.commit();
                    }
                }catch(IllegalStateException e){
                    e.printStackTrace();
                }
            }
        }, 2000);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try{
                    // Same pattern for the confirm button: anchored to its left, closing after
                    // 5000 ms, with its own flag.
                    if(preferences.getBoolean("crop_image_ok",true)){
                        Tooltip.make(getActivity(),
                                new Tooltip.Builder((int)new Date().getTime())
                                        .anchor(okImage, Tooltip.Gravity.LEFT)
                                        .withStyleId(R.style.tooltip)
                                        .closePolicy(new Tooltip.ClosePolicy().insidePolicy(false, false).outsidePolicy(false,false),5000)
                                        .activateDelay(900)
                                        .showDelay(400)
                                        .text(getString(R.string.edit_photo_ok_tooltip))
                                        .maxWidth(dpToPx(250))
                                        .withArrow(true)
                                        .withOverlay(true)
                                        .build()
                        ).show();

                        editor.putBoolean("crop_image_ok",false);
                        editor.commit();
                    }
                }catch(IllegalStateException e){
                    e.printStackTrace();
                }

            }
        }, 8500);
    }

    /**
     * Fragment tekrar görünür olduğunda nasıl davranacağının belirlendiği kitle
     */
    @Override
    public void onResume(){
        // basClickType is set to 2 on MainActivity each time this screen comes back to the front.
        super.onResume();
        ((MainActivity)getActivity()).basClickType=2;
        arrowUp.setVisibility(View.GONE);
        arrowDown.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView(){
        // Stops the activity's background upload, closes the database and stops the shared image
        // loader's tasks when this view goes away. The loader keeps its configuration, since the
        // photo strip and the grid go on using it.
        if(((MainActivity)getActivity()).backgroundUploader != null)
            ((MainActivity)getActivity()).backgroundUploader.cancel(true);
        super.onDestroyView();
        imageDBAdapter.close();
        // UILImageLoader tamamıyla durdur
        imageLoader.stop();
    }

    /**
     * Döndürme işleminin geçtiği kısım.
     * @param source var olan Bitmap objesi
     * @param angle döndürme açısı
     * @return dönmüş Bitmap objesi
     */
    public static Bitmap RotateBitmap(Bitmap source, float angle)
    {
        // Rotates about the origin; createBitmap then places the result in a new bitmap so nothing
        // is cut, and a 90 degree turn swaps the sides: 4000 by 3000 becomes 3000 by 4000. The
        // last argument turns on filtering.
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Animates the progress bar to percent of the screen width left after 136 dp: on a 1080-pixel
     * screen at density 3 that is 1080 - 408 = 672, and 50 percent gives 336 pixels, over 400 ms.
     */
    private void CropProgressTotal(float percent){
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int maxWidth = metrics.widthPixels - dpToPx(136);

        // Starts from the current layout width, so each photo change animates from the last value,
        // not from zero.
        final ValueAnimator valueAnimator = ValueAnimator.ofInt(cropProgress.getLayoutParams().width, (int)((maxWidth * percent)/100));
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (int)animation.getAnimatedValue();
                // Writing the layout width and calling requestLayout on each frame redraws the bar
                // at the new width.
                cropProgress.getLayoutParams().width = animatedValue;
                cropProgress.requestLayout();
            }
        });
        valueAnimator.setDuration(400);
        valueAnimator.start();
    }

    /**
     * Uses the system density, not the activity's, and truncates: 250 dp at density 2.75 gives 687
     * pixels.
     */
    private static int dpToPx(int dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int)(dp * density);
    }

    /**
     * Kırpma işleminin yapılırken nerede yapılacağının ve şu anda aktif olan index değerinin belirlendiği fonksiyon
     * @param position şuanki aktif olan index değeri
     */
    public void changeImage(int position){
        // Switches the screen to another index; init then reloads the photo, labels and counts,
        // and tasks that read position later use the new index.
        this.position = position;
        init();
    }

    /**
     * Döndürme açısını veritabanına kaydeden AsyncTask sınıfı
     */
    public class rotateImage extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... input) {
            // input[0] is the guid and input[1] the angle in degrees as a string, such as "90".
            imageDBAdapter.updateRowRotate(input[0],Integer.valueOf(input[1]));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Resmin tamamlandı olarak işaretlendiği AsyncTask sınıfı
     */
    public class completeImage extends AsyncTask<String, Void, Void> {

        /**
         * Parameters are guid, PNG path and portrait flag "0" or "1". The item in selectedImages
         * is marked before the database row, both from the background thread.
         */
        @Override
        protected Void doInBackground(String... input) {
            ((MainActivity)getActivity()).selectedImages.get(position).setIsCompleted(1);
            ((MainActivity)getActivity()).selectedImages.get(position).setPortrait(Integer.valueOf(input[2]) == 1);
            // Row update by guid: completed 1, the cached PNG path and the portrait flag parsed
            // back to an int.
            imageDBAdapter.updateRowComplete(input[0],1,input[1],Integer.valueOf(input[2]));

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Log.d("event","imageCompleted");
            // getActivity() is null once the fragment is detached; the catch then skips the footer
            // update.
            try {
                ((MainActivity)getActivity()).footerImageAdapter.notifyItemChanged(position);
            }catch(NullPointerException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Kırpılan alanın veritabanına kaydedildiği AsyncTask sınıfı
     */
    public class cropChangeRect extends AsyncTask<RectF, Void, Void> {

        @Override
        protected Void doInBackground(RectF... input) {
            // Stores the rectangle for the guid at the current index and sets the item's isCroped
            // to 3; cropChangeStatus sets 1, and markFirstVisit acts only on 0.
            imageDBAdapter.updateRowCropRect(((MainActivity)getActivity()).selectedImages.get(position).getGuid(),input[0]);
            ((MainActivity)getActivity()).selectedImages.get(position).setIsCroped(3);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // On the main thread it refreshes the footer item at footerImageAdapter.positionEdit,
            // calls searchFragmentEdit and closes the wait dialog shown by the confirm handler.
            super.onPostExecute(result);
            ((MainActivity) getActivity()).footerImageAdapter.notifyItemChanged(((MainActivity) getActivity()).footerImageAdapter.positionEdit);
            ((MainActivity)getActivity()).searchFragmentEdit();
            dialog.dismiss();
        }
    }

    /**
     * Kırpma durumunun kaydedildiği AsyncTask sınıfı
     */
    public class cropChangeStatus extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... input) {
            // Parameters are guid, status and portrait flag, all as strings parsed back to ints.
            imageDBAdapter.updateRowCropStatus(input[0],Integer.valueOf(input[1]),Integer.valueOf(input[2]));
            // The item is updated only when the list is non-empty; the database row above is
            // written regardless.
            if(((MainActivity)getActivity()).selectedImages != null && ((MainActivity)getActivity()).selectedImages.size() > 0){
                ((MainActivity)getActivity()).selectedImages.get(position).setIsCroped(Integer.valueOf(input[1]));
                ((MainActivity)getActivity()).selectedImages.get(position).setPortrait(Integer.valueOf(input[2]) == 1);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Refreshes the footer item at positionEdit rather than at position.
            super.onPostExecute(result);
            ((MainActivity) getActivity()).footerImageAdapter.notifyItemChanged(((MainActivity) getActivity()).footerImageAdapter.positionEdit);
        }
    }
}
