package com.brametix.getirali.fragments;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.brametix.getirali.MainActivity;
import com.brametix.getirali.R;
import com.brametix.getirali.adapter.UploadImageAdapter;
import com.brametix.getirali.models.Images;
import com.brametix.getirali.tools.DINEditTextRegular;
import com.brametix.getirali.tools.RobotoTextRegular;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.splunk.mint.Mint;
import java.util.ArrayList;

/**
 * Screen that uploads the album's images one at a time, shows per-image and overall progress, and
 * then moves on to cover editing or payment.
 */
@SuppressLint("ValidFragment")
public class UploadImageFragment extends Fragment {

    public ArrayList<Images> imagesList;

    private View uploadedImageProgress;
    private DINEditTextRegular albumIsmi;
    private DINEditTextRegular eftAlbumIsmi;
    private DINEditTextRegular kapidaAlbumIsmi;
    private RobotoTextRegular uploadedText;
    private SharedPreferences preferences;

    public Handler mHandler;
    private Tracker mTracker;

    public RelativeLayout background, paymentNative, eftNative, kapidaNative, arrowDown, arrowUp;
    public ImageView backgroundImage;
    public TextView coverButtonText;
    public RecyclerView uploadList;
    private int totalImages = 0;
    /**
     * Starts at -1 because imageUploaded increments before comparing, so the first completion
     * brings it to 0.
     */
    private int uploadedImages = -1;
    private AsyncTask tasker;
    public boolean isCoverEdit = false;
    public double totalPriceBankTransfer;

    Runnable postImage = new Runnable() {
        @Override
        public void run() {
            postAndNotifyAdapter(mHandler, uploadList, mAdapter);
        }
    };

    private void CoverCropWarning() {
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.uyari))
                .setMessage(getString(R.string.kapak_eksik_fotograf))
                .setPositiveButton(getString(R.string.tamam),
                        null)
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();
        Mint.leaveBreadcrumb("Upload Fragment Open");
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        arrowUp.setVisibility(View.GONE);
        arrowDown.setVisibility(View.GONE);
        ((MainActivity)getActivity()).buttonBackground.setVisibility(View.GONE);
        ((MainActivity)getActivity()).isBasClicked = false;
        // If the cover editor is no longer in the fragment manager, the flag is flipped back so
        // CoverButtonClick flips it on again and reopens the editor.
        if(isCoverEdit && preferences.getInt("productId", 1) == 1) {
            CoverEditFragment fragment = (CoverEditFragment)getFragmentManager().findFragmentByTag("cover_edit");
            if (fragment == null) {
                isCoverEdit = !isCoverEdit;
                CoverButtonClick();
            }
        }
        else
        {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
    }

    public void SetAlbumName()
    {
        // Album names are stored per album, under "albumName" followed by the current albumGUID.
        albumIsmi.setText(preferences.getString("albumName" + preferences.getString("albumGUID", ""), ""));
        kapidaAlbumIsmi.setText(preferences.getString("albumName" + preferences.getString("albumGUID", ""), ""));
        eftAlbumIsmi.setText(preferences.getString("albumName" + preferences.getString("albumGUID", ""), ""));
    }

    public void CoverButtonClick() {
        // Cover editing is offered only with at least 14 crops and productId 1. A missing
        // productId also counts as 1.
        if(((MainActivity)getActivity()).cropList.size() >= 14 && preferences.getInt("productId", 1) == 1) {
            isCoverEdit = !isCoverEdit;
            if (isCoverEdit) {
                mTracker.setClientId(preferences.getString("userHash", ""));
                mTracker.setScreenName("Android - Sipariş - Kapak");
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());

                ((MainActivity)getActivity()).closeBehaviorState();

                // Collapse the bottom padding, then hide the upload views once it reaches zero
                ValueAnimator va = ValueAnimator.ofInt(background.getPaddingBottom(), 0);
                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        background.setPadding(0, 0, 0, (Integer) animation.getAnimatedValue());
                        // Views are hidden only on the frame where the padding reaches 0, not on
                        // every frame.
                        if ((Integer) animation.getAnimatedValue() == 0) {
                            try {
                                paymentNative.setVisibility(View.INVISIBLE);
                                uploadList.setVisibility(View.INVISIBLE);
                                eftNative.setVisibility(View.INVISIBLE);
                                kapidaNative.setVisibility(View.INVISIBLE);
                                backgroundImage.setVisibility(View.INVISIBLE);
                            } catch (NullPointerException ex) {
                            }
                        }
                    }
                });
                va.setDuration(200);
                va.start();
                // Added to the back stack so Back leaves the cover editor and returns here.
                getFragmentManager().beginTransaction()
                        .replace(R.id.frame1, new CoverEditFragment(), "cover_edit")
                        .addToBackStack(null).commit();
                coverButtonText.setText(getString(R.string.bitti));
            } else {

                // Switching off only restores the button text. The editor fragment is not removed
                // here.
                CoverEditFragment fragment = (CoverEditFragment) getFragmentManager().findFragmentByTag("cover_edit");
                if (fragment != null) {
                    coverButtonText.setText(getString(R.string.kapak));
                }
            }
        }
    }

    public void imageUpload(int photoNumber)
    {
        // Bail out if the fragment is no longer attached to an activity
        try
        {
            getActivity().getSystemService(Context.WINDOW_SERVICE);
        } catch (NullPointerException ex) {
            return;
        }

        // No increment here, unlike imageUploaded. This call resumes the chain without counting a
        // completion.
        if (uploadedImages < totalImages) {
            uploadTool(photoNumber);
        } else {
            try {
                if(preferences.getInt("productId", 1) == 1)
                {
                    if (!((MainActivity)getActivity()).coverCompleted && ((MainActivity)getActivity()).cropList.size() >= 14) {
                        CoverButtonClick();
                    } else {
                        // Passes 1 when the stored paracode amount covers totalPriceBankTransfer,
                        // and 0 otherwise.
                        if(Double.valueOf(preferences.getString("paracodeAmount", "")) >= totalPriceBankTransfer)
                            ((MainActivity)getActivity()).odemeClick(1);
                        else
                            ((MainActivity)getActivity()).odemeClick(0);
                    }
                }
                else
                {
                    if(Double.valueOf(preferences.getString("paracodeAmount", "")) >= totalPriceBankTransfer)
                        ((MainActivity)getActivity()).odemeClick(1);
                    else
                        ((MainActivity)getActivity()).odemeClick(0);
                }
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        }
    }

    public void imageUploaded(int photoNumber)
    {
        // Bail out if the fragment is no longer attached to an activity
        try
        {
            getActivity().getSystemService(Context.WINDOW_SERVICE);
        } catch (NullPointerException ex) {
            return;
        }

        uploadedImages++;
        if(uploadedImages < totalImages)
            uploadTool(photoNumber);
        else if (((MainActivity)getActivity()).paymentType == -1 && !isCoverEdit) {
            try {
                if(preferences.getInt("productId", 1) == 1)
                {
                    if (!((MainActivity)getActivity()).coverCompleted && ((MainActivity)getActivity()).cropList.size() >= 14) {
                        CoverButtonClick();
                    } else {
                        if(Double.valueOf(preferences.getString("paracodeAmount", "")) >= totalPriceBankTransfer)
                            ((MainActivity)getActivity()).odemeClick(1);
                        else
                            ((MainActivity)getActivity()).odemeClick(0);
                    }
                }
                else
                {
                    if(Double.valueOf(preferences.getString("paracodeAmount", "")) >= totalPriceBankTransfer)
                        ((MainActivity)getActivity()).odemeClick(1);
                    else
                        ((MainActivity)getActivity()).odemeClick(0);
                }
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        }
        // Integer percent, truncated: 3 of 8 uploaded gives 300 / 8 = 37. totalImages must be
        // above zero here.
        PublishProgressTotal(uploadedImages * 100 / totalImages);
    }

    private void PublishProgressTotal(final float percentage)
    {
        uploadedText.setText(uploadedImages + "");
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowmanager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display d = windowmanager.getDefaultDisplay();
        d.getMetrics(metrics);
        // The overall bar spans the screen width less 100dp. For example, at 1080px and density 3
        // that is 780px, so 50% gives 390px.
        int widthPixels = metrics.widthPixels - dpToPx(100);

        // Animates from the bar's current width, so each completion grows it from where the last
        // one stopped.
        ValueAnimator va = ValueAnimator.ofInt(uploadedImageProgress.getLayoutParams().width, (int)(widthPixels * percentage) / 100);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                uploadedImageProgress.getLayoutParams().width = (Integer)animation.getAnimatedValue();
                uploadedImageProgress.requestLayout();
            }
        });
        va.setDuration(400);
        va.start();
    }

    public void uploadTool(int photoNumber)
    {
        // Images already marked uploaded start no task. postImage runs after 250 ms instead.
        if(imagesList.get(photoNumber).isUploaded())
        {
            mHandler.postDelayed(postImage, 250);
        }
        else
        {
            // The image index is passed as a string. The thread pool executor lets the task run
            // alongside other AsyncTasks.
            tasker = new uploadPhoto().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, photoNumber + "");
            // The row's bar is moved to 30% as soon as its upload task starts.
            PublishProgress(30);
        }
    }

    private void PublishProgress(final float percentage) {
        if (uploadList == null) {
            return;
        }

        // Runs 50 ms later on mHandler. Only the row at position 0 is animated, and nothing
        // happens if its holder is not bound.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (uploadList.findViewHolderForAdapterPosition(0) != null) {
                        DisplayMetrics metrics = new DisplayMetrics();
                        WindowManager windowmanager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                        Display d = windowmanager.getDefaultDisplay();
                        d.getMetrics(metrics);
                        int widthPixels = metrics.widthPixels;

                        final UploadImageAdapter.ViewHolder holder = (UploadImageAdapter.ViewHolder) uploadList.findViewHolderForLayoutPosition(0);
                        widthPixels = widthPixels - dpToPx(66);
                        // The cast applies before dividing. At 1080px and density 3, 1080 - 198 =
                        // 882, and 882 * 30 / 100 gives 264px.
                        ValueAnimator va = ValueAnimator.ofInt(holder.percentage.getLayoutParams().width, (int) (widthPixels * percentage) / 100);
                        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                holder.percentage.getLayoutParams().width = (Integer) animation.getAnimatedValue();
                                holder.percentage.requestLayout();
                            }
                        });
                        va.setDuration(400);
                        va.start();
                    }
                } catch (NullPointerException ex) {
                }
            }
        }, 50);
    }

}
