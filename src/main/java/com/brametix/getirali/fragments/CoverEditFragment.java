/*
 * Builds a 14-slot album cover from the photos in MainActivity.cropList, lets the user crop,
 * rotate or swap the photo in each slot, and posts the layout with the album name and subtitle to
 * the web service. Once the first layout pass finishes, SetPositionViews sizes the five grid rows
 * from the measured height, then fills the slots anew or restores the covers list that
 * MainActivity kept from an earlier visit. The covers list and the views MultiArray share one slot
 * index, 0 to 13, while each Images object's selectedForCover flag records whether that photo is
 * on the cover. Cache files named by guid hold each photo's auto-cropped image, and files named
 * "Kapak-" plus the slot hold user crops; a guid file that fails to load is rebuilt by
 * AutoCropImage, and a counter pair decides when the progress dialog closes and the tooltips
 * start. SendCoverInfo turns every slot into JSON and posts it, and onDestroyView returns covers
 * to MainActivity for the next visit.
 */
package com.brametix.getirali.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import android.support.percent.PercentRelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.brametix.getirali.MainActivity;
import com.brametix.getirali.R;
import com.brametix.getirali.WebService.ServiceForUser;
import com.brametix.getirali.models.Cover;
import com.brametix.getirali.models.Images;
import com.brametix.getirali.models.MultiArray;
import com.brametix.getirali.tools.App;
import com.brametix.getirali.tools.DINEditTextRegular;
import com.brametix.getirali.tools.GetiraliDialog;
import com.brametix.getirali.tools.RotateTransformation;
import com.brametix.getirali.tools.StarBrosImageTool.ImageUtils;
import com.brametix.getirali.tools.cropiwa.AspectRatio;
import com.brametix.getirali.tools.cropiwa.CropIwaView;
import com.brametix.getirali.tools.cropiwa.image.CropArea;
import com.brametix.getirali.tools.peekandpop.BlurBuilder;
import com.brametix.getirali.user.Parameters;
import com.brametix.getirali.user.QuickstartPreferences;
import com.splunk.mint.Mint;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inner AsyncTasks are non-static and read fields such as preferences, dialog, covers and
 * views directly, so their callbacks act on whichever state this fragment holds when they finish.
 */
public class CoverEditFragment extends Fragment {

    /**
     * Bottom padding of backgroundLayout in dp; at zero the pixel value at onCreateView is (int)(0
     * * density + 0.5) = 0 on any screen.
     */
    private static final float PADDING_BOTTOM = 0;
    /**
     * True from the moment a slot's crop overlay opens until the close or OK button's delayed
     * runnable clears it.
     */
    public boolean isViewPhoto = false;
    /**
     * Full-screen crop overlay inflated from layout_cover_edit; it lives on the activity's root
     * view, not inside this fragment's own view tree.
     */
    protected ViewGroup peekLayout;
    /**
     * Root view of the activity window; it is the parent of peekLayout and the source view that
     * blurBackground turns into the overlay background.
     */
    protected ViewGroup contentView;
    /**
     * Default shared preferences, read for the server URL, album GUID, product id, cover size,
     * invoice GUID, session token and tooltip counters.
     */
    protected SharedPreferences preferences;
    /**
     * One editor is kept for the fragment's lifetime; every write through it is followed by
     * commit(), which writes synchronously.
     */
    protected SharedPreferences.Editor editor;
    /**
     * Toggled by tapping emojiView; SendCoverInfo appends the emoji to the subtitle only while
     * this is true.
     */
    public boolean emojiEnable = true;

    //veri setlerinin tutuldugu listelerimiz
    private ArrayList<Images> images;
    /**
     * One Cover per slot, where covers.get(i) describes slot i; SetRandomImageForCover appends
     * exactly one entry per loop pass, which is what keeps list index and slot index equal.
     */
    private ArrayList<Cover> covers;
    /**
     * Holds, per slot, the photo ImageView, the cache path currently shown and the tick view; slot
     * i here is the same slot as covers.get(i).
     */
    private MultiArray views;

    //ui icin kullanilan degiskenler
    private ImageView background;
    private LinearLayout backgroundLayout;
    /**
     * Shown in the grid and hidden while the crop overlay is blurred over the screen.
     */
    private ImageView cerceve;
    private PercentRelativeLayout layout;
    private DINEditTextRegular albumName;
    private DINEditTextRegular albumNameTarih;

    /**
     * Base web-service URL read from preferences; a "/" is appended once so endpoint names can be
     * concatenated directly.
     */
    private String url = "";
    /**
     * One progress dialog shared by the crop overlay, AutoCropImage batches and SendCoverInfo, so
     * any of them may dismiss it while another still runs.
     */
    private GetiraliDialog dialog;
    /**
     * Anchor for the album name/date tooltip shown by ShowTooltips.
     */
    private LinearLayout kapakAlbumLayout;
    private ImageView emojiView;
    /**
     * Emoji appended to the subtitle after the "!%!" separator when emoji is turned on.
     */
    private String emoji = "\uD83D\uDC95";

    //resim kirpma icin ekran elemanlari
    private CropIwaView cropImage;
    /**
     * Tapping it saves the current crop for the open slot, exactly like okButton.
     */
    private View closeLayout;
    /**
     * Each tap rotates the crop overlay's bitmap by 90 degrees and adds 90 to the slot's
     * coverRotateDegree.
     */
    private RelativeLayout rotate;
    private RelativeLayout okButton;
    /**
     * Bitmap currently loaded in cropImage; every rotate tap replaces it with a rotated copy, so
     * rotations accumulate on the image the user sees.
     */
    private Bitmap bitmapSource;
    /**
     * Its measured height becomes the height of the grid layout in SetPositionViews.
     */
    private ScrollView scrollView;

    /**
     * Number of AutoCropImage tasks started in the current batch, counted in onPreExecute on the
     * main thread.
     */
    private int totalAutoCrop = 0;
    /**
     * Number of AutoCropImage tasks that have finished in the current batch; when it equals
     * totalAutoCrop while the dialog shows, both counters go back to zero.
     */
    private int totalFinishedCrop = 0;
    /**
     * Set when an AutoCropImage task could not decode its original photo; the editor then closes
     * once the batch is done instead of starting the tooltips.
     */
    private boolean photoUnreadable = false;
    /**
     * Counts successful initial Glide loads in SetRandomImageForCover; tooltips start when it
     * reaches 14. It is never reset, and failed loads do not count.
     */
    private int readyCount = 0;

    /**
     * Set when any photo in cropList has crop type 2; the AutoCropImage crop path for type 2 is
     * the only one that first tries the unrotated bitmap.
     */
    public boolean autoCrop = false;

    /**
     * Inflates the cover grid, wires the album name and date fields, attaches the hidden crop
     * overlay to the activity root and copies cropList. Grid sizing and slot filling wait for the
     * first global layout, since view heights are still zero here.
     */
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_cover, container, false);

        // Starts a Mint session and a named transaction each time the view is created, with logcat
        // capture of debug, warning and info lines.
        Mint.initAndStartSession(getActivity(), "YOUR_MINT_API_KEY");
        Mint.transactionStart("Cover Edit Fragment");
        Mint.enableLogging(true);
        Mint.setLogging(1000, "*:D *:W *:I");

        scrollView = view.findViewById(R.id.scroll);
        layout = view.findViewById(R.id.layout);
        background = view.findViewById(R.id.background);
        backgroundLayout = view.findViewById(R.id.background_layout);
        cerceve = view.findViewById(R.id.cerceve);
        albumName = view.findViewById(R.id.album_name);
        albumNameTarih = view.findViewById(R.id.album_name_tarih);
        emojiView = view.findViewById(R.id.emoji);
        kapakAlbumLayout = view.findViewById(R.id.row3_cell2);

        dialog = new GetiraliDialog(getActivity());

        final MainActivity mainActivity = (MainActivity) getActivity();

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = preferences.edit();

        // The stored service URL falls back to a default when unset; the "/" added next makes, for
        // example, base + "SetAlbumName" a valid endpoint path.
        url = preferences.getString(QuickstartPreferences.SERVER_SERVICE_URL, "https://backend.example/ClientEndpoint.asmx");
        url = url + "/";

        // The album name is stored under "albumName" plus the album GUID, so with albumGUID "A1"
        // the key is "albumNameA1" and each album keeps its own name.
        final String name = preferences.getString("albumName" + preferences.getString("albumGUID", ""), "");

        // An empty value and the literal text "null" are both treated as no saved name, leaving
        // the field as the layout defines it.
        if (!name.equals("") && !name.equals("null")) {
            albumName.setText(name);
        }

        albumName.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // setRawInputType changes only the keyboard's input class and keeps the view's line
        // settings, so the name can wrap over several lines while the keyboard still offers the
        // Done action set above.
        albumName.setRawInputType(InputType.TYPE_CLASS_TEXT);
        // max 4 satir yapiyoruz
        albumName.setMaxLines(4);

        albumNameTarih.setImeOptions(EditorInfo.IME_ACTION_DONE);
        albumNameTarih.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_CLASS_NUMBER);
        albumNameTarih.setMaxLines(1);

        Date currentTime = new Date();
        // Today's date as two-digit day, two-digit month and four-digit year joined by dots; it is
        // both text and hint, so clearing the field still shows it.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy");
        final String formattedDate = simpleDateFormat.format(currentTime);

        albumNameTarih.setText(formattedDate);
        albumNameTarih.setHint(formattedDate);

        // Sends the album name when the keyboard reports Done or Search, or Enter is pressed. The
        // key event is only read when actionId is neither of those, since the || chain stops at
        // the first true test, which matters because IME actions can arrive with no event.
        albumName.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    Log.d("album Adi", albumName.getText().toString());

                    albumName.clearFocus();

                    // Empty names are never sent to the server; focus is cleared either way.
                    if (!albumName.getText().toString().equals(""))
                        new SetAlbum().execute(albumName.getText().toString());

                    return true;
                }
                return false;
            }

        });

        albumName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Fires on every change while the text is 50 characters or longer, so each extra
                // keystroke past the limit shows the toast again.
                if (s.length() >= 50)
                    Toast.makeText(getActivity(), getString(R.string.max_karakter), Toast.LENGTH_SHORT).show();

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        albumNameTarih.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    Log.d("album Adi subtitle", albumNameTarih.getText().toString());

                    albumNameTarih.clearFocus();

                    // Empty dates are not sent. A sent subtitle and emoji travel as one string,
                    // "text!%!emoji", which SetAlbumSubtitle stores in preferences as it is.
                    if (!albumNameTarih.getText().toString().equals("")) {
                        // The choice here follows emojiView.isEnabled(), while SendCoverInfo
                        // decides on the emojiEnable flag that the tap handler below toggles.
                        if (emojiView.isEnabled())
                            new SetAlbumSubtitle().execute(albumNameTarih.getText().toString());
                        else
                            new SetAlbumSubtitle().execute(albumNameTarih.getText().toString() + "!%!" + emoji);
                    }

                    return true;
                }
                return false;
            }

        });

        emojiView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Off state greys the emoji with an SRC_IN colour filter; turning it back on
                // removes the filter.
                if (!emojiEnable) {
                    emojiView.setColorFilter(null);
                    emojiEnable = true;
                } else {
                    emojiEnable = false;
                    emojiView.setColorFilter(ContextCompat.getColor(getActivity(), R.color.textLightDisabled), PorterDuff.Mode.SRC_IN);
                }
            }
        });

        //resim kirpma ekran elemanlari icin layout
        final LayoutInflater peekInflater = LayoutInflater.from(mainActivity);
        // The crop overlay is attached to the activity's root view so it covers the whole screen,
        // not only this fragment. It is added hidden once per onCreateView and removed again in
        // onDestroyView.
        contentView = (ViewGroup) mainActivity.findViewById(android.R.id.content).getRootView();
        // Inflated with contentView as parent only to get correct layout params; attaching is done
        // explicitly by addView below so the overlay can be removed again in onDestroyView.
        peekLayout = (RelativeLayout) peekInflater.inflate(R.layout.layout_cover_edit, contentView, false);
        cropImage = peekLayout.findViewById(R.id.crop_view);
        closeLayout = peekLayout.findViewById(R.id.close_view);
        rotate = peekLayout.findViewById(R.id.rotate);
        okButton = peekLayout.findViewById(R.id.tamamla);
        contentView.addView(peekLayout);
        // Hidden right after attaching; ViewPeekPhoto shows it and ClosePeekPhoto hides it again.
        peekLayout.setVisibility(View.GONE);
        peekLayout.requestLayout();
        bringViewsToFront();

        //cropview zoom ayarlari
        cropImage.configureImage().setMinScale(0.1F).setMaxScale(0.1F).apply();

        // Registers the 14 slot views in slot order, img_1 as slot 0 through img_14 as slot 13,
        // each with an empty path until a photo is loaded.
        views = new MultiArray();
        views.put(view.findViewById(R.id.img_1), "", view.findViewById(R.id.tik_1));
        views.put(view.findViewById(R.id.img_2), "", view.findViewById(R.id.tik_2));
        views.put(view.findViewById(R.id.img_3), "", view.findViewById(R.id.tik_3));
        views.put(view.findViewById(R.id.img_4), "", view.findViewById(R.id.tik_4));
        views.put(view.findViewById(R.id.img_5), "", view.findViewById(R.id.tik_5));
        views.put(view.findViewById(R.id.img_6), "", view.findViewById(R.id.tik_6));
        views.put(view.findViewById(R.id.img_7), "", view.findViewById(R.id.tik_7));
        views.put(view.findViewById(R.id.img_8), "", view.findViewById(R.id.tik_8));
        views.put(view.findViewById(R.id.img_9), "", view.findViewById(R.id.tik_9));
        views.put(view.findViewById(R.id.img_10), "", view.findViewById(R.id.tik_10));
        views.put(view.findViewById(R.id.img_11), "", view.findViewById(R.id.tik_11));
        views.put(view.findViewById(R.id.img_12), "", view.findViewById(R.id.tik_12));
        views.put(view.findViewById(R.id.img_13), "", view.findViewById(R.id.tik_13));
        views.put(view.findViewById(R.id.img_14), "", view.findViewById(R.id.tik_14));

        images = new ArrayList<>();
        covers = new ArrayList<>();

        // Copies references, not photos: the Images objects are the ones in MainActivity.cropList,
        // so selectedForCover changes made here stay visible to the activity.
        images.addAll(((MainActivity) getActivity()).cropList);

        // Any photo with crop type 2 sets autoCrop; the flag is never cleared within one view
        // lifetime.
        for (Images image : images) {
            if (image.getIsCroped() == 2)
                autoCrop = true;
        }

        // Converts PADDING_BOTTOM from dp to pixels with rounding; for 10 dp at density 2.0 this
        // would give (int)(20.5) = 20.
        int padding = (int) (PADDING_BOTTOM * getResources().getDisplayMetrics().density + 0.5f);
        backgroundLayout.setPadding(0, 0, 0, padding);


        // Row heights are derived from measured heights, which are only known after layout, so
        // sizing runs inside the first global layout callback.
        ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself before sizing, so SetPositionViews runs once per
                // view creation even though the padding changes it makes trigger more layout
                // passes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    // Before API 16 the same removal method had the older name
                    // removeGlobalOnLayoutListener.
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                SetPositionViews(view);
            }
        });

        return view;
    }

    /**
     * Sets the window's soft-keyboard behaviour each time the fragment resumes and reloads the
     * photo list from the activity.
     */
    @Override
    public void onResume() {
        super.onResume();

        Log.d("resume", "fragment");

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Rebuilds images from cropList after onCreateView; SetPositionViews runs later, on
        // layout, and so works with this list, which holds the same Images objects.
        images = new ArrayList<>();
        images.addAll(((MainActivity) getActivity()).cropList);
    }

    /**
     * Keeps the overlay above the rest of the window: elevation on API 21 and later, otherwise
     * reordering the child and forcing a new layout and redraw.
     */
    private void bringViewsToFront() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            peekLayout.setElevation(10.f);
        } else {
            peekLayout.bringToFront();
            contentView.requestLayout();
            contentView.invalidate();
        }
    }

    /**
     * Sizes the five grid rows and their cell padding from the grid's measured height h, then
     * fills or restores the slots. With h = 1140: rows 1, 2, 4 and 5 get (int)(1140 / 5.7) = 200
     * px, row 3 gets (1140 / 6) * 1.65 = 313 px, outer padding is 1140 / 45 = 25 px, top padding
     * 1140 / 37 = 30 px and cell gaps 1140 / 64 = 17 px, all with integer division.
     */
    private void SetPositionViews(View view) {

        int h = layout.getHeight();
        final double DIVIDER = 5.7;
        final int DIVIDER_2 = 6;
        int padding2 = 64;
        // The grid is stretched to the scroll view's height; h was read before this change, so the
        // row sizes use the height from the first layout pass.
        layout.getLayoutParams().height = scrollView.getHeight();

        layout.setPadding(0, 0, 0, 0);

        layout.requestLayout();

        //grid 1
        ViewGroup.LayoutParams layoutParams = view.findViewById(R.id.row_1).getLayoutParams();
        layoutParams.height = (int) ((double) h / DIVIDER);

        view.findViewById(R.id.row_1).setPadding(h / 45, h / 37, h / 45, 0);
        view.findViewById(R.id.row_1).requestLayout();

        view.findViewById(R.id.row1_cell1).setPadding(0, 0, h / padding2, 0);
        view.findViewById(R.id.row1_cell1).requestLayout();

        view.findViewById(R.id.row1_cell2).setPadding(h / padding2, 0, h / padding2, 0);
        view.findViewById(R.id.row1_cell2).requestLayout();

        view.findViewById(R.id.row1_cell3).setPadding(h / padding2, 0, 0, 0);
        view.findViewById(R.id.row1_cell3).requestLayout();

        //grid 2
        view.findViewById(R.id.row_2).getLayoutParams().height = (int) ((double) h / DIVIDER);

        view.findViewById(R.id.row_2).setPadding(h / 45, h / 37, h / 45, 0);
        view.findViewById(R.id.row_2).requestLayout();

        view.findViewById(R.id.row2_cell1).setPadding(0, 0, h / padding2, 0);
        view.findViewById(R.id.row2_cell1).requestLayout();

        view.findViewById(R.id.row2_cell2).setPadding(h / padding2, 0, h / padding2, 0);
        view.findViewById(R.id.row2_cell2).requestLayout();

        view.findViewById(R.id.row2_cell3).setPadding(h / padding2, 0, 0, 0);
        view.findViewById(R.id.row2_cell3).requestLayout();

        //grid 3
        ViewGroup.LayoutParams layoutParams3 = view.findViewById(R.id.row_3).getLayoutParams();
        // h / DIVIDER_2 is integer division before the 1.65 factor, so h = 1141 gives 190 * 1.65 =
        // 313.5, truncated to 313.
        layoutParams3.height = (int) ((double) (h / DIVIDER_2) * 1.65);

        view.findViewById(R.id.row_3).setPadding(h / 45, h / 32, h / 45, 0);
        view.findViewById(R.id.row_3).requestLayout();

        view.findViewById(R.id.row3_cell1).setPadding(0, 0, h / padding2, 0);
        view.findViewById(R.id.row3_cell1).requestLayout();

        view.findViewById(R.id.row3_cell2).setPadding(h / padding2, 0, h / padding2, 0);
        view.findViewById(R.id.row3_cell2).requestLayout();

        view.findViewById(R.id.row3_cell3).setPadding(h / padding2, 0, 0, 0);
        view.findViewById(R.id.row3_cell3).requestLayout();

        //grid 4
        view.findViewById(R.id.row_4).getLayoutParams().height = (int) ((double) h / DIVIDER);

        view.findViewById(R.id.row_4).setPadding(h / 45, h / 37, h / 45, 0);
        view.findViewById(R.id.row_4).requestLayout();

        view.findViewById(R.id.row4_cell1).setPadding(0, 0, h / padding2, 0);
        view.findViewById(R.id.row4_cell1).requestLayout();

        view.findViewById(R.id.row4_cell2).setPadding(h / padding2, 0, h / padding2, 0);
        view.findViewById(R.id.row4_cell2).requestLayout();

        view.findViewById(R.id.row4_cell3).setPadding(h / padding2, 0, 0, 0);
        view.findViewById(R.id.row4_cell3).requestLayout();

        //grid 5
        view.findViewById(R.id.row_5).getLayoutParams().height = (int) ((double) h / DIVIDER);

        view.findViewById(R.id.row_5).setPadding(h / 45, h / 37, h / 45, 0);
        view.findViewById(R.id.row_5).requestLayout();

        view.findViewById(R.id.row5_cell1).setPadding(0, 0, h / padding2, 0);
        view.findViewById(R.id.row5_cell1).requestLayout();

        view.findViewById(R.id.row5_cell2).setPadding(h / padding2, 0, h / padding2, 0);
        view.findViewById(R.id.row5_cell2).requestLayout();

        view.findViewById(R.id.row5_cell3).setPadding(h / padding2, 0, 0, 0);
        view.findViewById(R.id.row5_cell3).requestLayout();

        // A null covers list in the activity means no cover has been built yet; otherwise the
        // earlier slots, crops and rotations are restored from it.
        if (((MainActivity) getActivity()).covers == null) {
            //kapaga gelinen ilk sefer, daha once duzenleme yapilmadi
            //kapak yuklenicek
            SetRandomImageForCover(view);
        } else {
            //önceden kapak duzenlemesi yapildi, kaldiginiz yeri goster
            covers = ((MainActivity) getActivity()).covers;
            SetPreviousCover();
        }

    }

    /**
     * Fills all 14 slots on first visit and wires their click and long-click handlers; with fewer
     * than 14 photos it returns before filling or wiring any slot. Slots 6 and 7 prefer portrait
     * photos and the others prefer non-portrait ones; if none of the preferred kind is free, the
     * first unselected photo of any kind is used. Each pick is flagged selectedForCover, so no
     * photo fills two slots.
     */
    private void SetRandomImageForCover(View view) {

        //ilk açılışta kapak karelerine fotoğraflar yerleştirilir; 6 ve 7 numaralı kareler için portre fotoğraflar tercih edilir
        if (images.size() < 14) {
            return;
        }

        //fotograflarin onbellek dosyasindan cekilmesi icin dosya yolu
        final File cacheDir = getActivity().getBaseContext().getCacheDir();

        // Each pass appends exactly one Cover when it finds a free photo, so covers.get(i) read
        // after the search is the cover just added for slot i.
        for (int i = 0; i < 14; i++) {
            String guid = null;
            RectF finalCropPos = null;
            String finalRealPath = null;

            if (i != 6 && i != 7) {
                for (final Images image : images) {
                    if (!image.isPortrait() && !image.isSelectedForCover()) {
                        guid = image.getGuid();
                        covers.add(AddCover(image, false));

                        image.setSelectedForCover(true);

                        finalCropPos = image.getCropRect();
                        finalRealPath = image.getImagePath();
                        break;
                    }
                }

                if (guid == null) {
                    //uygun resim bulunamazsa secilmemis herhangi bir resim alinir
                    for (final Images image : images) {
                        if (!image.isSelectedForCover()) {
                            guid = image.getGuid();
                            covers.add(AddCover(image, false));

                            image.setSelectedForCover(true);

                            finalCropPos = image.getCropRect();
                            finalRealPath = image.getImagePath();
                            break;
                        }
                    }
                }
            } else {
                for (final Images image : images) {
                    if (image.isPortrait() && !image.isSelectedForCover()) {
                        guid = image.getGuid();
                        covers.add(AddCover(image, false));

                        image.setSelectedForCover(true);

                        finalCropPos = image.getCropRect();
                        finalRealPath = image.getImagePath();
                        break;
                    }
                }

                if (guid == null) {
                    for (final Images image : images) {
                        if (!image.isSelectedForCover()) {
                            guid = image.getGuid();
                            covers.add(AddCover(image, false));

                            image.setSelectedForCover(true);

                            finalCropPos = image.getCropRect();
                            finalRealPath = image.getImagePath();
                            break;
                        }
                    }
                }
            }

            // Fresh covers from AddCover are never marked cropped by the user, so on first fill
            // every tick is hidden.
            if (covers.get(i).isCroppedByTheUser())
                views.tikVisibility(true, i);
            else
                views.tikVisibility(false, i);

            //imageviewa path ekleniyor

            final String path = new File(cacheDir, guid).getAbsolutePath();
            // Copies into final locals so the Glide listener and click handlers, which run later,
            // see this pass's slot, crop and photo rather than the loop's later values.
            final int finalI = i;
            int finalType = covers.get(i).getIsCroppedType();
            final RectF finalCropPos1 = finalCropPos;
            final String finalRealPath1 = finalRealPath;
            final String finalGuid = guid;

            // Loads the cached auto-crop for the slot, rotated by the cover's coverRotateDegree (0
            // for a fresh cover); memory and disk caching are off so a file rewritten under the
            // same path is read again.
            Glide.with(getActivity()).
                    load(path).
                    skipMemoryCache(true).
                    transform(new RotateTransformation(getActivity(), (int) covers.get(finalI).getCoverRotateDegree())).
                    diskCacheStrategy(DiskCacheStrategy.NONE).
                    listener(new RequestListener<String, GlideDrawable>() {
                        // A failed load means the cached crop for this guid is missing or
                        // unreadable, so AutoCropImage rebuilds it from the original photo. Its
                        // parameters, in order, are: photo path, guid, crop rect, slot, rotation
                        // in degrees and crop type.
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // The crop rect travels as text joined by "!%!"; a RectF of (0, 10,
                            // 400, 310) becomes "0.0!%!10.0!%!400.0!%!310.0", which AutoCropImage
                            // splits back into four floats.
                            String crop = finalCropPos1.left + "!%!" + finalCropPos1.top + "!%!" + finalCropPos1.right + "!%!" + finalCropPos1.bottom;
                            new AutoCropImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, finalRealPath1, finalGuid, crop, finalI + "", String.valueOf((int) covers.get(finalI).getRotateDegree()), finalType + "");
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // Only successful loads count, so if any slot fails the tooltips are
                            // started instead by AutoCropImage when its batch finishes.
                            readyCount++;

                            if (readyCount == 14) {
                                ShowTooltips();
                            }

                            return false;
                        }
                    }).
                    into(views.getView(i));

            // Stores the slot's current path; ChangeViewCover later looks up which photo to
            // release by finding its guid inside this path.
            views.changePath(path, i);

            //click
            views.getView(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Slots 6 and 7 are the portrait slots, which flips the crop overlay's aspect
                    // ratio.
                    boolean portraitSlot = (finalI == 6 || finalI == 7);
                    ViewPeekPhoto(portraitSlot, finalI);
                }
            });

            //longClick
            views.getView(i).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ChangeViewCover(finalI);

                    return true;
                }
            });
        }
    }

    /**
     * Runs the first-time hints: a tooltip on slot 0 at once, an activity cover notification after
     * 3.5 s, a tooltip on the album name and date cell after 9 s and the activity's done-button
     * tooltip after 13 s. Each hint has its own preference counter and stops showing once shown
     * twice.
     */
    private void ShowTooltips() {

        if (preferences.getInt("kapak_yerlestir_tooltip", 0) < 2) {
            // The tooltip id comes from the current time truncated to int; it stays on screen for
            // 3 s and cannot be closed by touches inside or outside it.
            final Tooltip.TooltipView tooltipView = Tooltip.make(
                    getActivity(),
                    new Tooltip.Builder((int) new Date().getTime())
                            .anchor(views.getView(0), Tooltip.Gravity.RIGHT)
                            .withStyleId(R.style.tooltip)
                            .closePolicy(new Tooltip.ClosePolicy().insidePolicy(false, false).outsidePolicy(false, false), 3000)
                            .activateDelay(900)
                            .showDelay(400)
                            .text(getString(R.string.cover_tooltip))
                            .maxWidth(dpToPx(250))
                            .withArrow(true)
                            .withOverlay(true)
                            .build()
            );
            tooltipView.show();

            // Reads and increments the counter in one step, so the values go 0, 1, 2 and the check
            // above stops the tooltip at 2.
            editor.putInt("kapak_yerlestir_tooltip", preferences.getInt("kapak_yerlestir_tooltip", 0) + 1);
            editor.commit();
        }

        //3.5 delay
        new Handler().postDelayed(new Runnable() {
            // The delayed runnables may fire after the fragment has left its activity;
            // getActivity() then returns null and getString() throws IllegalStateException, which
            // the catch blocks absorb.
            @Override
            public void run() {

                try {
                    //kapak degistir tooltip (uygulama icerisinde)
                    if (preferences.getInt("kapak_degistir_tooltip_2", 0) < 2) {
                        ((MainActivity) getActivity()).showCoverNotification();

                        editor.putInt("kapak_degistir_tooltip_2", preferences.getInt("kapak_degistir_tooltip_2", 0) + 1);
                        editor.commit();
                    }
                } catch (IllegalStateException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }, 3500);

        //9 delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //album tarih tooltip
                try {
                    // Anchored above kapakAlbumLayout and kept for 4 s with the same no-touch
                    // close rules as the first tooltip.
                    if (preferences.getInt("kapak_album_tooltip", 0) < 2) {
                        final Tooltip.TooltipView tooltipView3 = Tooltip.make(
                                getActivity(),
                                new Tooltip.Builder((int) new Date().getTime())
                                        .anchor(kapakAlbumLayout, Tooltip.Gravity.TOP)
                                        .withStyleId(R.style.tooltip)
                                        .closePolicy(new Tooltip.ClosePolicy().insidePolicy(false, false).outsidePolicy(false, false), 4000)
                                        .activateDelay(900)
                                        .showDelay(400)
                                        .text(getString(R.string.cover_tooltip_3))
                                        .maxWidth(dpToPx(250))
                                        .withArrow(true)
                                        .withOverlay(true)
                                        .build()
                        );
                        tooltipView3.show();

                        editor.putInt("kapak_album_tooltip", preferences.getInt("kapak_album_tooltip", 0) + 1);
                        editor.commit();
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }, 9000);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only NullPointerException is caught here, which covers getActivity() returning
                // null once the fragment is detached.
                try {
                    //tamam tooltip
                    if (preferences.getInt("kapak_tamam_tooltip", 0) < 2) {
                        ((MainActivity) getActivity()).CallTooltip();

                        editor.putInt("kapak_tamam_tooltip", preferences.getInt("kapak_tamam_tooltip", 0) + 1);
                        editor.commit();
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }, 13000);
    }

    /**
     * Rebuilds all 14 slots from the saved covers list: user-cropped slots show their "Kapak-"
     * plus slot file, the others their guid cache file. No load listener is set here, so restored
     * slots never start AutoCropImage and never count toward readyCount.
     */
    private void SetPreviousCover() {

        // covers must hold at least 14 entries, since slots 0 to 13 are read by index.
        final File cacheDir = getActivity().getBaseContext().getCacheDir();
        String path = null;
        File coverFile;

        //tum imageview'leri set etme
        for (int i = 0; i < 14; i++) {
            // For a user-cropped slot the image comes from its crop file while the stored path
            // stays the photo's guid path, so ChangeViewCover can still find the photo by guid.
            if (covers.get(i).isCroppedByTheUser()) {
                coverFile = new File(cacheDir, "Kapak-" + i);
                path = new File(cacheDir, covers.get(i).getGuid()).getAbsolutePath();

                Glide.with(getActivity()).
                        load(coverFile.getAbsolutePath()).
                        skipMemoryCache(true).
                        diskCacheStrategy(DiskCacheStrategy.NONE).
                        into(views.getView(i));

            } else {
                final String guid = covers.get(i).getGuid();

                //imageview path icin
                path = new File(cacheDir, guid).getAbsolutePath();
                Glide.with(getActivity()).load(path).
                        skipMemoryCache(true).
                        diskCacheStrategy(DiskCacheStrategy.NONE).
                        into(views.getView(i));
            }

            if (covers.get(i).isCroppedByTheUser())
                views.tikVisibility(true, i);
            else
                views.tikVisibility(false, i);

            views.changePath(path, i);

            // Final copy of the loop index for the listeners below, which run after the loop ends.
            final int position = i;

            //click
            views.getView(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    boolean portraitSlot = (position == 6 || position == 7);

                    ViewPeekPhoto(portraitSlot, position);
                }
            });

            //longClick
            views.getView(i).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ChangeViewCover(position);

                    return true;
                }
            });

        }

        //kapak icin degisim yapildigi icin imagelari kapsayan listede secim degisimi yapilir
        for (final Images image : images) {
            // Rebuilds every photo's selection flag from the saved covers, since the Images
            // objects may have come back from the activity with flags from another state; a photo
            // is selected only when its guid is on some slot.
            if (isEqual(image.getGuid()))
                image.setSelectedForCover(true);
            else
                image.setSelectedForCover(false);
        }
    }

    /**
     * Saves covers into MainActivity before the views go away so the next onCreateView restores
     * this layout, and clears view references held by the MultiArray. ClosePeekPhoto(-1) returns
     * at once without saving; the overlay is then detached from the activity root, where it was
     * attached manually.
     */
    @Override
    public void onDestroyView() {
        ((MainActivity) getActivity()).covers = covers;

        for (int i = 0; i < views.size(); i++)
            views.setView(i, null);

        ClosePeekPhoto(-1);
        contentView.removeView(peekLayout);

        super.onDestroyView();
    }

    /**
     * Builds a slot description from a photo. Not cropped by the user, the photo's own crop rect
     * as the original crop, crop type, path and rotateDegree copied from the photo, and
     * coverRotateDegree starting at 0; rotateDegree is the rotation used when auto-cropping, while
     * coverRotateDegree is the extra rotation applied in this editor.
     */
    private Cover AddCover(Images image, boolean userChoose) {
        Cover cover = new Cover();

        cover.setCroppedByTheUser(false);
        cover.setChosenByTheUser(userChoose);
        cover.setOrjCrop(image.getCropRect());
        cover.setGuid(image.getGuid());
        cover.setUuid(image.getUuid());

        cover.setIsCroppedType(image.getIsCroped());
        cover.setPath(image.getImagePath());
        cover.setRotateDegree(image.getRotateDegree());
        cover.setCoverRotateDegree(0);
        return cover;
    }

    /**
     * Long press: puts a random photo that is not on the cover into the slot and releases the
     * photo it replaces. The new cover is marked chosen by the user, and any earlier crop or
     * rotation for that slot is discarded because AddCover starts fresh.
     */
    private void ChangeViewCover(final int position) {
        // The slot's current path; it contains the guid of the photo being replaced.
        String deletePath = views.getPath(position);

        // Indexes into images of every photo not on the cover.
        ArrayList<Integer> matches = new ArrayList<>();

        //dosyalarin onbellek dosyasindan cekilmesi icin dosya yolu
        final File cacheDir = getActivity().getBaseContext().getCacheDir();

        //kapakta bulunmayan dosyalardan rastgele sec
        //existing listesi icindeki tum resimlerin secim durumu belirlenir
        //eger secili degilse o pozisyonu match listesine at
        for (int i = 0; i < images.size(); i++) {
            if (!images.get(i).isSelectedForCover())
                matches.add(i);
        }

        //eger match listesi bossa bu demektir ki kapaga eklenecek yeni bir resim yok
        //kullaniciya uyari gosterilir
        if (matches.size() == 0) {
            // With every photo already on the cover there is nothing to swap in, so the slot stays
            // as it is.
            Toast.makeText(getActivity(), getString(R.string.hata_kapak_yeni_foto), Toast.LENGTH_SHORT).show();
            return;
        }

        //elimizde secilebilecek resimleri iceren bir liste var
        //rastgele bir resim sec
        int minimum = 0;
        int maximum = matches.size();
        int range = maximum - minimum;
        // Math.random() is in [0, 1), so rand is in [0, size) and truncation gives a valid index;
        // with 3 candidates, rand = 2.7 picks matches.get(2).
        double rand = (range * Math.random()) + minimum;
        Images image = images.get(matches.get((int) rand));

        final String finalGuid = image.getGuid();
        final String finalRealPath = image.getImagePath();

        final RectF finalCropPos = image.getCropRect();

        // Replaces the slot's cover in place, keeping list index equal to slot index.
        covers.set(position, AddCover(image, true));
        image.setSelectedForCover(true);


        //once onceki kapaktaki resim kapaktan cikartilir
        for (final Images previousImage : images) {
            // Releases the first photo whose guid appears in the old path. The new photo was
            // unselected before this call, so it is not on the cover and its guid differs from the
            // one in the old path.
            if (deletePath.contains((previousImage.getGuid()))) {
                previousImage.setSelectedForCover(false);
                break;
            }
        }

        // AddCover always starts with croppedByTheUser false, so after a swap the tick is hidden.
        if (covers.get(position).isCroppedByTheUser())
            views.tikVisibility(true, position);
        else
            views.tikVisibility(false, position);

        final String path = new File(cacheDir, finalGuid).getAbsolutePath();

        // Slots marked as user-cropped load the cached photo without a failure listener; the
        // others use the listener below, which rebuilds a missing cache file.
        if (covers.get(position).isCroppedByTheUser()) {
            Glide.with(getActivity()).
                    load(path).
                    skipMemoryCache(true).
                    transform(new RotateTransformation(getActivity(), (int) covers.get(position).getCoverRotateDegree())).
                    diskCacheStrategy(DiskCacheStrategy.NONE).
                    into(views.getView(position));

        } else {
            // Crop type passed to AutoCropImage, where type 2 tries the unrotated bitmap first.
            final int type = covers.get(position).getIsCroppedType();

            Glide.with(getActivity()).
                    load(path).
                    skipMemoryCache(true).
                    transform(new RotateTransformation(getActivity(), (int) covers.get(position).getCoverRotateDegree())).
                    diskCacheStrategy(DiskCacheStrategy.NONE).
                    listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // Same rebuild path as in SetRandomImageForCover; this listener does
                            // not touch readyCount, so a successful load here never starts the
                            // tooltips.
                            String crop = finalCropPos.left + "!%!" + finalCropPos.top + "!%!" + finalCropPos.right + "!%!" + finalCropPos.bottom;
                            new AutoCropImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, finalRealPath, finalGuid, crop, position + "", String.valueOf((int) covers.get(position).getRotateDegree()), type + "");
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                            return false;
                        }
                    }).
                    into(views.getView(position));
        }
        // Records the new photo's path so a later swap of this slot releases the right photo.
        views.changePath(path, position);
    }

    /**
     * Opens the full-screen crop overlay for one slot. It loads the slot's cached photo into
     * cropImage, sets the crop frame's aspect ratio from the product's cover size and wires the
     * close, rotate and OK buttons for this slot. The grid views are hidden and the overlay shown
     * before the blurred background is taken.
     */
    private void ViewPeekPhoto(final boolean portraitSlot, final int position) {
        isViewPhoto = true;

        final File cacheDir = getActivity().getBaseContext().getCacheDir();
        // Works from the guid cache file, the auto-cropped image, not from an earlier "Kapak-"
        // crop, so each new crop starts from that image.
        final String path = new File(cacheDir, covers.get(position).getGuid()).getAbsolutePath();

        // Close saves the crop exactly like OK. The 200 ms delay lets the progress dialog appear
        // before the save runs on the main thread, and if the dialog cannot be shown the overlay
        // is left unsaved through ClosePeekPhoto(-1).
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    dialog.show();
                    dialog.setMessage(getString(R.string.fotograf_isleniyor));

                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            isViewPhoto = false;
                            ClosePeekPhoto(position);
                        }
                    }, 200);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    ClosePeekPhoto(-1);
                }
            }
        });

        // All 14 grid images are hidden while the overlay is open; ClosePeekPhoto makes them
        // visible again.
        for (int i = 0; i < 14; i++)
            views.getView(i).setVisibility(View.GONE);

        peekLayout.setVisibility(View.VISIBLE);

        // productId defaults to 1 and is passed to compressImageRender; coverSize is expected as
        // two integers joined by "x".
        int productId = preferences.getInt("productId", 1);
        String coverSize = preferences.getString("defaultSize", "");

        bitmapSource = null;
        // The photo is rendered to compressed bytes and decoded again before it goes into the crop
        // view.
        byte[] compressed = ImageUtils.compressImageRender(path, productId);
        bitmapSource = BitmapFactory.decodeByteArray(compressed, 0, compressed.length);
        cropImage.setImage(bitmapSource);

        rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Rotation only runs once a source bitmap is loaded.
                if (bitmapSource != null) {
                    dialog.show();
                    dialog.setMessage(getString(R.string.fotograf_isleniyor));

                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // Keeps the angle in 0–270: a cover at 270 degrees goes to (270 + 90)
                            // % 360 = 0 on the next tap.
                            covers.get(position).setCoverRotateDegree((covers.get(position).getCoverRotateDegree() + 90.0) % 360);
                            // Rotates the bitmap already shown by 90 more degrees, so the bitmap
                            // and coverRotateDegree stay in step.
                            bitmapSource = RotateBitmap(bitmapSource, 90);
                            cropImage.setImage(bitmapSource);
                            dialog.dismiss();
                        }
                    }, 200);
                }
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    dialog.show();
                    dialog.setMessage(getString(R.string.fotograf_isleniyor));

                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            isViewPhoto = false;
                            ClosePeekPhoto(position);
                        }
                    }, 200);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    ClosePeekPhoto(-1);
                }
            }
        });

        // For a cover size of "20x30", ordinary slots get AspectRatio(30, 20) and the portrait
        // slots 6 and 7 get AspectRatio(20, 30).
        if (!portraitSlot) {
            cropImage.configureOverlay()
                    .setAspectRatio(new AspectRatio(Integer.valueOf(coverSize.split("x")[1]), Integer.valueOf(coverSize.split("x")[0])))
                    .apply();
        } else {
            cropImage.configureOverlay()
                    .setAspectRatio(new AspectRatio(Integer.valueOf(coverSize.split("x")[0]), Integer.valueOf(coverSize.split("x")[1])))
                    .apply();
        }

        // The blurred background is only built on API 17 and later; older devices show the overlay
        // unblurred and log the reason.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            blurBackground();
        else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Log.e("CoverEdit", "Unable to blur background, device version below 17");
        }
    }

    /**
     * Saves the overlay's crop for slot i and returns to the grid. With i = -1 it returns at once,
     * so the overlay stays as it is and the dialog stays open. The slot's cover is marked
     * user-cropped and its crop rect stored before the bitmap is written, so those values stay set
     * even if writing the file then fails with an IOException.
     */
    private void ClosePeekPhoto(final int i) {
        if (i == -1)
            return;

        FileOutputStream out = null;
        File cacheDir = getActivity().getBaseContext().getCacheDir();
        // The crop is saved as "Kapak-" plus the slot number in the cache dir, overwriting any
        // earlier crop of that slot; SetPreviousCover reads the same name.
        File coverFile = new File(cacheDir, "Kapak-" + i);

        try {
            out = new FileOutputStream(coverFile);

            covers.get(i).setCroppedByTheUser(true);
            covers.get(i).setCropPosition(cropImage.getCroppedRect());

            cropImage.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            // Writes the crop view's bitmap as PNG; the quality value 100 has no effect on PNG
            // output, which is lossless.
            cropImage.getCroppedBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);

            out.flush();
            out.close();

            // Loads the fresh file with caching off so the slot does not show an older crop stored
            // under the same path.
            Glide.with(getActivity()).
                    load(coverFile.getAbsolutePath()).
                    skipMemoryCache(true).
                    diskCacheStrategy(DiskCacheStrategy.NONE).
                    into(views.getView(i));

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (covers.get(i).isCroppedByTheUser())
            views.tikVisibility(true, i);
        else
            views.tikVisibility(false, i);

        // Hides the overlay and drops its blurred background bitmap, then brings back the frame
        // view and all 14 grid images.
        peekLayout.setVisibility(View.GONE);

        //arkaplan silinir
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            peekLayout.setBackground(null);
        else
            peekLayout.setBackgroundDrawable(null);

        cerceve.setVisibility(View.VISIBLE);

        for (int x = 0; x < 14; x++)
            views.getView(x).setVisibility(View.VISIBLE);

        dialog.dismiss();
    }

    /**
     * Sets the overlay background to a bitmap that BlurBuilder.blur builds from the activity's
     * root view, wrapped for this fragment's resources, and hides the frame view while the overlay
     * is up.
     */
    private void blurBackground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            peekLayout.setBackground(null);
            peekLayout.setBackground(new BitmapDrawable(getResources(), BlurBuilder.blur(contentView)));
        } else {
            peekLayout.setBackgroundDrawable(null);
            peekLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), BlurBuilder.blur(contentView)));
        }

        cerceve.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds one JSON object per slot and posts the whole array with the invoice GUID, then sends
     * the album name and subtitle and stores both in preferences. The progress dialog opened here
     * is dismissed by AddAlbumCoverInfo when the post returns.
     */
    public void SendCoverInfo() {
        dialog.show();
        dialog.setMessage(getString(R.string.kapagin_isleniyor));

        try {
            RectF crop;
            JSONArray total = new JSONArray();

            for (int i = 0; i < covers.size(); i++) {
                Cover cover = covers.get(i);
                JSONObject ranks = new JSONObject();

                ranks.accumulate("GUID", cover.getGuid());
                // FrameOrder is 1-based, so slot 0 is frame 1 and slot 13 is frame 14.
                ranks.accumulate("FrameOrder", i + 1);
                ranks.accumulate("Target_GetiraliPhoto", cover.getUuid());
                // A coverRotateDegree of 270 gives RotatedCount 3.0 and RotatedDegree 270.0; the
                // value 0 below is sent for CoverType on every slot.
                ranks.accumulate("RotatedCount", cover.getCoverRotateDegree() / 90.0);
                ranks.accumulate("RotatedDegree", cover.getCoverRotateDegree());
                ranks.accumulate("ChosenByTheUser", cover.isChosenByTheUser());
                ranks.accumulate("CroppedByTheUser", cover.isCroppedByTheUser());
                ranks.accumulate("CoverType", 0);
                ranks.accumulate("Owner_GetiraliInvoice", preferences.getString("invoice_GUID", ""));

                //otomatik kirpma sonucu cikan pozisyonlama gonderilir
                if (!cover.isCroppedByTheUser()) {
                    // Slots that were not cropped by hand send a computed centre crop: the
                    // landscape form for ordinary slots and the portrait form for slots 6 and 7.
                    if (i != 6 && i != 7) {
                        crop = CenterCropRect(cover);
                    } else {
                        crop = CenterCropRect2(cover);
                    }

                    ranks.accumulate("TopLeftX", crop.left);
                    ranks.accumulate("TopLeftY", crop.top);
                    ranks.accumulate("BottomRightX", crop.right);
                    ranks.accumulate("BottomRightY", crop.bottom);
                } else {
                    //kapak kullanici tarafindan kirpildiysa pozisyonlama ona gore gonderilir
                    crop = cover.getCropPosition();
                    // A hand-cropped slot sends the rect stored from cropImage.getCroppedRect() in
                    // ClosePeekPhoto.
                    ranks.accumulate("TopLeftX", crop.left);
                    ranks.accumulate("TopLeftY", crop.top);
                    ranks.accumulate("BottomRightX", crop.right);
                    ranks.accumulate("BottomRightY", crop.bottom);
                }

                total.put(ranks);
            }

            // Runs on the thread-pool executor, so it does not queue behind other AsyncTasks
            // started with plain execute().
            new AddAlbumCoverInfo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, total.toString(), preferences.getString("invoice_GUID", ""));

            // The name is sent only when non-empty but saved to preferences either way, under the
            // same per-album key that onCreateView reads.
            if (!albumName.getText().toString().equals(""))
                new SetAlbum().execute(albumName.getText().toString());

            editor.putString("albumName" + preferences.getString("albumGUID", ""), albumName.getText().toString());
            editor.putString("albumNameSubtitle" + preferences.getString("albumGUID", ""), albumNameTarih.getText().toString());

            if (!albumNameTarih.getText().toString().equals("")) {
                // Here the emoji follows the emojiEnable flag: with it on, "text" is sent as
                // "text!%!" plus the emoji.
                if (emojiEnable)
                    new SetAlbumSubtitle().execute(albumNameTarih.getText().toString() + "!%!" + emoji);
                else
                    new SetAlbumSubtitle().execute(albumNameTarih.getText().toString());
            }

            editor.commit();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Centre crop for an ordinary slot, measured from (0, 0) with the size of the photo's original
     * crop rect. A quarter-turn rotation (orientation 1 or 3) swaps width and height first. For a
     * 300×400 portrait, top = (400 − 300/400 × 300) / 2 = 87.5 and the result is (0, 87.5, 300,
     * 312.5), a band 225 high; landscape or square sizes return the full rect.
     */
    private RectF CenterCropRect(final Cover cover) {
        final RectF crop = cover.getOrjCrop();
        // Integer division of the degree by 90: 90 gives 1, 180 gives 2, 270 gives 3.
        final int orientation = (int) cover.getCoverRotateDegree() / 90;
        int imageViewWidth;
        int imageViewHeight;

        imageViewWidth = (int) (crop.right - crop.left);
        imageViewHeight = (int) (crop.bottom - crop.top);

        if (orientation == 1 || orientation == 3) {
            final int t = imageViewWidth;
            imageViewWidth = imageViewHeight;
            imageViewHeight = t;
        }

        RectF center = new RectF();

        //resmin portrait olma durumu
        //eğer portrait ise alan dikeyde ortalanarak hesaplaniyor
        if (imageViewHeight > imageViewWidth) {
            // The band height is width × width / height, centred vertically, so the kept area has
            // the photo's aspect ratio turned on its side.
            center.top = (imageViewHeight - ((float) imageViewWidth / (float) imageViewHeight * imageViewWidth)) / 2;
            center.left = 0;

            center.right = imageViewWidth;
            center.bottom = imageViewHeight - center.top;
        } else {
            center.top = 0;
            center.left = 0;

            center.right = imageViewWidth;
            center.bottom = imageViewHeight;
        }

        return center;
    }

    /**
     * Centre crop for portrait slots 6 and 7, also measured from (0, 0). orientation holds the
     * degree itself, so for the 0, 90, 180 and 270 values that setCoverRotateDegree receives,
     * width and height are always swapped. A 400×300 landscape becomes w = 300, h = 400, giving
     * left = (400 − 300/400 × 300) / 2 = 87.5 and the rect (87.5, 0, 312.5, 300), a band 225 wide.
     */
    private RectF CenterCropRect2(final Cover cover) {
        final RectF crop = cover.getOrjCrop();

        int imageViewWidth;
        int imageViewHeight;

        imageViewWidth = (int) (crop.right - crop.left);
        imageViewHeight = (int) (crop.bottom - crop.top);

        final int orientation = (int) cover.getCoverRotateDegree();

        if (orientation != 1 && orientation != 3) {
            final int t = imageViewWidth;
            imageViewWidth = imageViewHeight;
            imageViewHeight = t;
        }

        RectF center = new RectF();

        //resmin portrait olma durumu
        //eğer portrait ise alan yatayda ortalanarak hesaplaniyor
        if (imageViewHeight > imageViewWidth) {
            center.top = 0;
            center.left = (imageViewHeight - ((float) imageViewWidth / (float) imageViewHeight * imageViewWidth)) / 2;

            // After the swap, imageViewHeight is the photo's original width and imageViewWidth its
            // original height, so right and bottom use them crosswise to land back in unswapped
            // coordinates.
            center.right = imageViewHeight - center.left;
            center.bottom = imageViewWidth;
        } else {
            center.top = 0;
            center.left = 0;

            // When no narrowing is needed, the full original width and height are returned,
            // written back through the swapped variables.
            center.right = imageViewHeight;
            center.bottom = imageViewWidth;
        }

        return center;
    }

    /**
     * Linear search: true when any slot's cover has this guid, and false for an empty covers list.
     */
    private boolean isEqual(String guid) {
        for (final Cover cover : covers) {
            if (cover.getGuid().equals(guid))
                return true;
        }
        return false;
    }

    /**
     * Crops source to cropPos and writes the result as PNG to the cache file named by guid,
     * replacing the file the grid loads for that photo. Returns null for a null source or when
     * writing fails. An IllegalArgumentException from cropping is not caught here and reaches the
     * caller, which AutoCropImage relies on to retry with a rotated bitmap.
     */
    public Bitmap getCroppedBitmap(final Bitmap source, final RectF cropPos, String guid) {
        Bitmap cropped;
        FileOutputStream out;
        CropArea cropArea;

        if (source == null)
            return null;

        // The crop rect is truncated to whole pixels, so 87.5 becomes 87.
        try {
// Determine crop area
            cropArea = new CropArea(new Rect(0, 0, source.getWidth(), source.getHeight()),
                    new Rect((int) cropPos.left, (int) cropPos.top, (int) cropPos.right, (int) cropPos.bottom));

// Crop bitmap
            cropped = cropArea.applyCropTo(source);

// Save cropped bitmap to cache file named by guid

            //onbellek klasor yolu belirleniyor
            File cacheDir = getActivity().getBaseContext().getCacheDir();
            // Same file name as the Glide load path in the grid, so the next load of that slot
            // finds this crop.
            File cacheFile = new File(cacheDir, guid);

            out = new FileOutputStream(cacheFile);

            //kirpilan resim PNG olarak yaziliyor
            cropped.compress(Bitmap.CompressFormat.PNG, 100, out);

            //resmin cihaza kaydedilmesi
            out.flush();
            out.close();

            return cropped;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException n) {
            n.printStackTrace();
        }

        return null;
    }

    /**
     * Encodes the bitmap as JPEG at quality 100 into memory; this is how a cropped image is handed
     * from the background thread to onPostExecute.
     */
    private byte[] bitmapToByte(Bitmap b) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

    private Bitmap getRotatedBitmap(final Bitmap source) {
        Matrix matrix = new Matrix();

        // Rotation angle 0 about the centre leaves the matrix as identity, so the bitmap returned
        // has the source's size and content.
        matrix.setRotate(0, source.getWidth() / 2, source.getHeight() / 2);

        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Rotates the whole bitmap by angle degrees with filtering; a 90-degree turn of a 400×300
     * bitmap yields 300×400.
     */
    public static Bitmap RotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Rebuilds one slot's cached crop from the original photo in the background and shows it in
     * the slot. Params: 0 photo path, 1 guid, 2 crop rect as "l!%!t!%!r!%!b", 3 slot, 4 rotation
     * in degrees, 5 crop type. Started tasks are counted in totalAutoCrop and finished ones in
     * totalFinishedCrop, so one dialog covers the whole batch.
     */
    @SuppressLint("StaticFieldLeak")
    class AutoCropImage extends AsyncTask<String, Void, Value> {

        @Override
        protected Value doInBackground(String... params) {

            // Splits the crop text back into four floats, reversing the "!%!" join the callers
            // build.
            String cropParts[] = params[2].split("!%!");
            RectF cropRect = new RectF(Float.valueOf(cropParts[0]), Float.valueOf(cropParts[1]), Float.valueOf(cropParts[2]), Float.valueOf(cropParts[3]));

            int productId = preferences.getInt("productId", 1);

            byte[] compressed = ImageUtils.compressImageRender(params[0], productId);
            // compressImageRender may give null for a photo it cannot read; both that and a failed
            // decode end as a null result.
            Bitmap original = compressed == null ? null : BitmapFactory.decodeByteArray(compressed, 0, compressed.length);

            // An unreadable photo leaves the editor, from onPostExecute on the main thread.
            if (original == null)
                return null;

            Bitmap cropped;
            // Type 2 crops the photo as decoded first and, if that throws
            // IllegalArgumentException, crops the rotated bitmap instead; every other type always
            // crops the bitmap rotated by params[4].
            int type = Integer.valueOf(params[5]);
            // Records the photo path and rotation in Mint breadcrumbs so a crash report shows
            // which photo was being cropped.
            Mint.leaveBreadcrumb("AutoCropImage: " + params[0] + "; Rotate: " + params[4]);

            if (type == 2) {
                try {
                    cropped = getCroppedBitmap(original, cropRect, params[1]);
                } catch (IllegalArgumentException e) {
                    cropped = getCroppedBitmap(RotateBitmap(original, Float.valueOf(params[4])), cropRect, params[1]);
                }
            } else
                cropped = getCroppedBitmap(RotateBitmap(original, Float.valueOf(params[4])), cropRect, params[1]);

            // Carries the JPEG bytes and target slot back to the main thread.
            Value v = new Value();
            v.setImage(bitmapToByte(cropped));
            v.setPosition(Integer.valueOf(params[3]));

            return v;
        }

        /**
         * Runs on the main thread once per task. It counts the finish, closes the batch when the
         * last task of the batch ends and then loads the new crop into its slot.
         */
        @Override
        protected void onPostExecute(Value v) {
            super.onPostExecute(v);

            totalFinishedCrop++;
            // A null result comes from an unreadable photo; the flag takes effect only when the
            // batch ends.
            if (v == null)
                photoUnreadable = true;

            // The batch is only closed while the dialog is still up; if something else has
            // dismissed it, the counters are not reset here.
            if (dialog.isShowing()) {
                // With 3 tasks started, totalAutoCrop is 3 and the third finish makes the counts
                // equal, which dismisses the dialog and resets both to 0.
                if (totalFinishedCrop == totalAutoCrop) {
                    dialog.dismiss();
                    totalFinishedCrop = 0;
                    totalAutoCrop = 0;

                    // Leaves the editor through the activity's back handling instead of showing
                    // tooltips over a cover with a missing photo.
                    if (photoUnreadable) {
                        getActivity().onBackPressed();
                        return;
                    }
                    ShowTooltips();
                }
            }

            // Nothing to display for an unreadable photo.
            if (v == null)
                return;

            // Shows the cropped bytes in the slot, rotated by the slot's coverRotateDegree.
            Glide.with(getActivity()).
                    load(v.getImage()).
                    asBitmap()
                    .transform(new RotateTransformation(getActivity(), (int) covers.get(v.position).getCoverRotateDegree()))
                    .listener(new RequestListener<byte[], Bitmap>() {
                        @Override
                        public boolean onException(Exception e, byte[] model, Target<Bitmap> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(final Bitmap resource, byte[] model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(views.getView(v.getPosition()));
        }

        /**
         * Runs on the main thread when the task is started, so the count rises before any task of
         * the batch can finish.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            totalAutoCrop++;

            // Shows the dialog once per batch; later tasks find it already showing.
            if (!dialog.isShowing() && dialog != null) {
                dialog.show();
                dialog.setMessage(getString(R.string.fotograf_isleniyor));
            }
        }

    }

    /**
     * Result of AutoCropImage: the cropped image as JPEG bytes and the slot it belongs to.
     */
    private class Value {
        byte[] image;
        int position;
        int rotateCount;

        public void setImage(byte[] image) {
            this.image = image;
        }

        public int getRotateCount() {
            return rotateCount;
        }

        public void setRotateCount(int rotateCount) {
            this.rotateCount = rotateCount;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public byte[] getImage() {
            return image;
        }

        public int getPosition() {
            return position;
        }
    }

    /**
     * Converts dp to pixels with the system display density and truncation; 250 dp at density 2.0
     * is 500 px, at 2.625 it is (int) 656.25 = 656.
     */
    private static int dpToPx(final int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Posts the cover JSON for an invoice. params[0] is the JSON array text and params[1] the
     * invoice GUID. An exact "True" reply marks the cover done in MainActivity and leaves the
     * editor; any other reply keeps the user here with a toast.
     */
    @SuppressLint("StaticFieldLeak")
    class AddAlbumCoverInfo extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            ServiceForUser serviceForUsers = new ServiceForUser();
            Map<String, String> map = new HashMap<>();

            // The shared session token is reloaded from preferences when it is unset or still
            // holds the "tokenValue" default.
            if (App.SESSION_VALUE == null || App.SESSION_VALUE.equals("tokenValue")) {
                App.SESSION_VALUE = preferences.getString("sessionValue", "tokenValue");
            }

            map.put("Token", App.SESSION_VALUE);
            map.put("AlbumCoverInfoListJson", params[0]);
            map.put("InvoiceId", params[1]);

            return serviceForUsers.webServicePost(url + Parameters.ADD_ALBUM_COVER_INFO, map);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // A null reply or a detached fragment throws NullPointerException here, which is
            // caught, so the dialog may stay open and nothing is shown.
            try {
                dialog.dismiss();

                Log.d("crop_info", s);

                // Only the exact text "True" counts as success; for example "true" shows the
                // failure toast.
                if (s.equals("True")) {
                    ((MainActivity) getActivity()).coverCompleted = true;
                    ((MainActivity) getActivity()).onBackPressed();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.kapak_bilgileri_gonderilemedi), Toast.LENGTH_SHORT).show();
                }
            } catch (NullPointerException e) {
            }
        }
    }

    /**
     * Sends a new album name for the album GUID stored in preferences. The result is the server
     * reply plus "%!%" plus the sent name, so onPostExecute can read back the name that was sent.
     */
    @SuppressLint("StaticFieldLeak")
    public class SetAlbum extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            ServiceForUser serviceForUsers = new ServiceForUser();
            Map<String, String> map = new HashMap<>();

            if (App.SESSION_VALUE == null || App.SESSION_VALUE.equals("tokenValue")) {
                App.SESSION_VALUE = preferences.getString("sessionValue", "tokenValue");
            }

            map.put("Token", App.SESSION_VALUE);
            map.put("AlbumGUID", preferences.getString("albumGUID", ""));
            map.put("NewAlbumName", params[0]);

            // With reply "True" and name "Trip", the result is "True%!%Trip".
            return serviceForUsers.webServicePost(url + "SetAlbumName", map) + "%!%" + params[0];
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (s != null) {
                // Stores the sent name, the part after the first "%!%", whatever the server
                // replied; a name that itself contains "%!%" is stored only up to that point.
                editor.putString("albumName" + preferences.getString("albumGUID", ""), s.split("%!%")[1]);
                editor.commit();

                try {
                    Log.d("SetAlbumName", s);

                    // Hides the soft keyboard for whichever view has focus once the request ends.
                    if (getActivity().getCurrentFocus() != null) {
                        View view = getActivity().getCurrentFocus();
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same round trip as SetAlbum for the subtitle. The stored value keeps any "!%!" plus emoji
     * suffix exactly as it was sent.
     */
    @SuppressLint("StaticFieldLeak")
    public class SetAlbumSubtitle extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            ServiceForUser serviceForUsers = new ServiceForUser();
            Map<String, String> map = new HashMap<>();

            if (App.SESSION_VALUE == null || App.SESSION_VALUE.equals("tokenValue")) {
                App.SESSION_VALUE = preferences.getString("sessionValue", "tokenValue");
            }

            map.put("Token", App.SESSION_VALUE);
            map.put("AlbumGUID", preferences.getString("albumGUID", ""));
            map.put("NewAlbumSubtitle", params[0]);

            // The reply and the sent subtitle are joined with "%!%", unlike the "!%!" separator
            // inside the subtitle itself, so the split below does not cut at the emoji separator.
            return serviceForUsers.webServicePost(url + "SetAlbumSubtitle", map) + "%!%" + params[0];
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (s != null) {
                editor.putString("albumNameSubtitle" + preferences.getString("albumGUID", ""), s.split("%!%")[1]);
                editor.commit();

                try {
                    Log.d("SetAlbumName", s);

                    if (getActivity().getCurrentFocus() != null) {
                        View view = getActivity().getCurrentFocus();
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
