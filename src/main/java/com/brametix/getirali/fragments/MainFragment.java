/*
 * Shows a three-column grid of the device's gallery photos, or of a remote group's photos, and
 * keeps the host MainActivity's selectedImages list in step as the user picks and removes them.
 * onCreateView builds the grid, preferences, tracker, dialog and database adapter that onResume
 * then uses. Each onResume reopens the database and rebuilds the selection and the oldAlbumImages
 * list from stored rows, then loads the grid items, marking each one against those two lists.
 * Adapter callbacks then change selectedImages and animate the footer padding. The local grid list
 * images, the lazily built folders list and the activity's selectedImages are the state shared by
 * all these paths.
 */
package com.brametix.getirali.fragments;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brametix.getirali.MainActivity;
import com.brametix.getirali.R;
import com.brametix.getirali.WebService.ServiceForUser;
import com.brametix.getirali.adapter.ClickFolderListener;
import com.brametix.getirali.adapter.ClickImageListener;
import com.brametix.getirali.adapter.FolderAdapter;
import com.brametix.getirali.adapter.ImageAdapter;
import com.brametix.getirali.databases.ImageDBAdapter;
import com.brametix.getirali.models.Folders;
import com.brametix.getirali.models.Images;
import com.brametix.getirali.tools.App;
import com.brametix.getirali.tools.GetiraliDialog;
import com.brametix.getirali.tools.GridViewUtils;
import com.brametix.getirali.tools.HidingScrollListener;
import com.brametix.getirali.tools.peekandpop.PeekAndPop;
import com.brametix.getirali.user.QuickstartPreferences;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.splunk.mint.Mint;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself as the click listener to every FolderAdapter and ImageAdapter it builds, so folder
 * taps and selection changes from the grid come back to the overrides below.
 */
public class MainFragment extends Fragment implements ClickFolderListener,ClickImageListener {
    /**
     * One RecyclerView is reused for both the folder view and the image view; only its adapter is
     * swapped.
     */
    public RecyclerView gridView;
    /**
     * Three fixed columns, so row arithmetic elsewhere counts three items per row.
     */
    public GridLayoutManager layoutManager;

    private static final int PERMISSION_REQUEST_CODE = 1;
    public FolderAdapter folderAdapter;
    /**
     * Built lazily by getFolderID during a gallery scan and never cleared, so folders found on
     * earlier scans stay; each folder's ID equals its index in this list.
     */
    public ArrayList<Folders> folders;
    /**
     * Cell width in pixels handed to every adapter, computed once in onCreateView.
     */
    private int imageWidth;
    public ImageAdapter imageAdapter;
    /**
     * Cursor over the MediaStore query from the latest GetPhotosFromLocal call.
     */
    private Cursor mCursor;
    /**
     * The full list behind the image grid, replaced on every gallery or remote load; folder views
     * filter it and never replace it.
     */
    public ArrayList<Images> images;
    /**
     * Stored rows whose albumID differs from the current "albumID" preference and whose crop data
     * is not flagged as failed; gallery items take their album ID from here.
     */
    public ArrayList<Images> oldAlbumImages;
    public ImageDBAdapter imageDBAdapter;
    /**
     * Bottom padding in dp while the footer is open, turned into pixels as value × density + 0.5
     * and truncated, e.g. density 2.0 gives 340.5, so 340 px, and density 1.5 gives 255.5, so 255
     * px.
     */
    private static final int GRIDVIEW_PADDING = 170;
    private Tracker mTracker;

    /**
     * Views owned by MainActivity; this fragment only wires their clicks and visibility.
     */
    private RelativeLayout arrowDown,arrowUp;
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;
    public GetiraliDialog dialog;
    /**
     * First visible grid position, updated while scrolling and restored 200 ms into each onResume.
     */
    private int visiblePosition = 0;
    private int visiblePositionX = 0;
    /**
     * A one-shot request: the next onResume shows the progress dialog if it isn't already showing
     * and clears this flag.
     */
    public boolean showDialog = false;
    /**
     * False until the first onResume. That first resume hides productSelect and later ones show
     * it.
     */
    public boolean firstCreate = false;

    /**
     * Must run before onResume. It creates the database adapter, preferences, editor, tracker and
     * dialog that onResume and the callbacks use without null checks. It also casts the host to
     * MainActivity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Mint.initAndStartSession(getActivity(), "YOUR_MINT_API_KEY");
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        imageDBAdapter = new ImageDBAdapter(getActivity());
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = preferences.edit();
        mTracker = (((MainActivity)getActivity()).getDefaultTracker());
        // The analytics client ID comes from the stored "userHash", or the empty string when none
        // is stored.
        mTracker.setClientId(preferences.getString("userHash", ""));
        mTracker.setScreenName("Android - Sipariş - Fotoğraf Seçme");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        dialog = new GetiraliDialog(getActivity());



        gridView = view.findViewById(R.id.grid);
        // The arrow views belong to the activity, so their listeners are set again each time this
        // view is created.
        arrowUp = ((MainActivity)getActivity()).arrowUp;
        arrowDown = ((MainActivity)getActivity()).arrowDown;
        // Integer division of the screen width minus 4 by three columns, e.g. a 1080 px screen
        // gives 1076 / 3 = 358 px per cell.
        imageWidth = (new GridViewUtils(getActivity()).getScreenWidth() - 4) / 3;
        layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setReverseLayout(false);
        // Tells RecyclerView that changing the items does not change its own size, so it can skip
        // relayout of itself.
        gridView.setHasFixedSize(true);
        gridView.setLayoutManager(layoutManager);



        ((MainActivity)getActivity()).productSelect.setVisibility(View.GONE);

        ((MainActivity)getActivity()).peekAndPop = new PeekAndPop.Builder(getActivity())
                .blurBackground(true)                               // Blur the activity background
                .peekLayout(R.layout.peek_view)  // The main view (can be custom layout)
                .parentViewGroupToDisallowTouchEvents(gridView)
                .build();

        // After a 200 ms delay, jumps to the last grid item with a 20 px offset and hides both
        // arrows. It reads imageAdapter, which exists only after one of the photo loads has run.
        arrowDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        layoutManager.scrollToPositionWithOffset(imageAdapter.getItemCount() - 1, 20);
                        arrowUp.setVisibility(View.GONE);
                        arrowDown.setVisibility(View.GONE);
                    }
                }, 200);
            }
        });

        // Goes back toward the top by jumping to position 2, not 0, with the same 20 px offset and
        // 200 ms delay, then hides both arrows.
        arrowUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        layoutManager.scrollToPositionWithOffset(2, 20);
                        arrowUp.setVisibility(View.GONE);
                        arrowDown.setVisibility(View.GONE);
                    }
                }, 200);
            }
        });

        return view;
    }

    /**
     * Rebuilds the screen on every resume. It restores the selection from the database, sets the
     * footer padding, loads the gallery or the remote group into the grid, restores the scroll
     * position and installs the arrow-hiding scroll listener. All of this runs only when
     * read-storage permission is granted.
     */
    @Override
    public void onResume() {
        super.onResume();

        Mint.leaveBreadcrumb("Main Image List Fragment Open");

        // Only the first resume takes the else branch, so productSelect is hidden on first display
        // and shown on every later resume.
        if (firstCreate){
            ((MainActivity)getActivity()).productSelect.setVisibility(View.VISIBLE);
        }else{
            firstCreate = true;
            ((MainActivity)getActivity()).productSelect.setVisibility(View.GONE);
        }


        // Shown before the loading work below so it is visible while the grid is rebuilt.
        if (!dialog.isShowing() && showDialog){
            showDialog = false;
            dialog.show();
            dialog.setMessage(getString(R.string.fotograflarinizi_hazirliyorum));
        }

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        ((MainActivity) getActivity()).coverCompleted = false;

        // A stored amount is parsed as a float and shown truncated, e.g. "12.75" is displayed as
        // 12. A missing key reads as "0", and a stored empty string shows "0".
        if (!preferences.getString("paracodeAmount","0").equals("")){
            float paracode = Float.valueOf(preferences.getString("paracodeAmount","0"));
            ((MainActivity) getActivity()).paracodeAmount.setText(""+(int)paracode);
        }else{
            ((MainActivity) getActivity()).paracodeAmount.setText("0");
        }

        // Without read-storage permission the entire load is skipped. The else branch asks for
        // permission only when the activity's frame view is visible.
        if (checkPermission()){

            ((MainActivity)getActivity()).basClickType = 0;
            ((MainActivity)getActivity()).paymentType = -1;
            ((MainActivity)getActivity()).footer_album.setVisibility(View.VISIBLE);
            ((MainActivity)getActivity()).footer_odeme.setVisibility(View.GONE);
            ((MainActivity)getActivity()).basButton.setVisibility(View.VISIBLE);
            ((MainActivity)getActivity()).gorunumButton.setVisibility(View.VISIBLE);
            ((MainActivity)getActivity()).buttonBackground.setVisibility(View.VISIBLE);

            // Opened here and closed in onPause and onDestroyView, so every resume reopens the
            // connection before reading.
            try {
                imageDBAdapter.open();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // Rows are read only if the cursor already sits on its first row. With an empty table,
            // selectedImages and oldAlbumImages keep whatever they held before.
            Cursor cursor = imageDBAdapter.getAllRows();
            if (cursor.isFirst()){

                //load selected images from database
                ((MainActivity)getActivity()).selectedImages = new ArrayList<>();
                // Reset alongside selectedImages so rows from an earlier resume are not added
                // twice.
                oldAlbumImages = new ArrayList<>();
                // The database columns are read by their ImageDBAdapter index. Only a portrait
                // flag of 1 means portrait.
                do {
                    // Each row is parsed in its own try, so a bad row is logged to Mint and
                    // skipped while the other rows still load.
                    try {
                        // Set when a row claims a crop state of 2 or 3 but has no stored
                        // rectangle. Such rows are kept out of oldAlbumImages.
                        boolean isFailed = false;
                        Images item = new Images();
                        item.setGuid(cursor.getString(ImageDBAdapter.COL_GUID));
                        item.setImagePath(cursor.getString(ImageDBAdapter.COL_PATH_URL));
                        item.setCount(cursor.getInt(ImageDBAdapter.COL_COUNT));
                        item.setModelName(cursor.getString(ImageDBAdapter.COL_SIZE));
                        item.setHeight(cursor.getInt(ImageDBAdapter.COL_HEIGHT));
                        item.setWidth(cursor.getInt(ImageDBAdapter.COL_WIDTH));
                        item.setDynamicID(cursor.getString(ImageDBAdapter.COL_DYNAMIC_ID));
                        item.setAlbumID(cursor.getInt(ImageDBAdapter.COL_ALBUM_ID));
                        item.setIsCompleted(cursor.getInt(ImageDBAdapter.COL_IS_COMPL));
                        item.setIsCroped(cursor.getInt(ImageDBAdapter.COL_IS_CROPED));

                        item.setRotateDegree(cursor.getInt(ImageDBAdapter.COL_ROTATE_COUNT));

                        if (cursor.getInt(ImageDBAdapter.COL_IS_PORTRAIT) == 1){
                            item.setPortrait(true);
                        }else{
                            item.setPortrait(false);
                        }


                        // The crop rectangle is stored as four floats joined by "!%!" in left,
                        // top, right, bottom order, e.g. "0.1!%!0.2!%!0.9!%!0.8" becomes
                        // RectF(0.1, 0.2, 0.9, 0.8). Fewer than four parts throw, and the row's
                        // try skips that row.
                        String rectItem = cursor.getString(ImageDBAdapter.COL_CROP_RECT);

                        if (rectItem != null && !rectItem.equals("")){
                            String[] arr = rectItem.split("!%!");
                            float left = Float.valueOf(arr[0]);
                            float top = Float.valueOf(arr[1]);
                            float right = Float.valueOf(arr[2]);
                            float bottom = Float.valueOf(arr[3]);
                            item.setCropRect(new RectF(left,top,right,bottom));
                        }else{
                            if (item.getIsCroped() == 2 || item.getIsCroped() == 3){
                                isFailed = true;
                            }
                        }

                        item.setType(cursor.getInt(ImageDBAdapter.COL_PHOTO_TYPE));
                        item.setThumbnailUrl(cursor.getString(ImageDBAdapter.COL_THUMBNAIL_URL));

                        // Rows whose album matches the current "albumID" preference (0 when unset)
                        // become the selection. Each one is inserted at index 0, so the list ends
                        // up in reverse of the cursor order.
                        if (item.getAlbumID() == preferences.getInt("albumID",0)){
                            ((MainActivity)getActivity()).selectedImages.add(0, item);

                            // The balloons and padding are animated only when openBehaviorState()
                            // returns true.
                            if (((MainActivity) getActivity()).openBehaviorState()) {
                                ((MainActivity) getActivity()).balonSag.animate().scaleX(1).scaleY(1).setDuration(200).start();
                                ((MainActivity) getActivity()).balonSol.animate().scaleX(1).scaleY(1).setDuration(200).start();

                                // Animates from the current bottom padding to the 170 dp value
                                // over 200 ms. Each frame is applied to both the grid and the
                                // arrows layout so they stay above the footer.
                                ValueAnimator mAnimator = ValueAnimator.ofInt(gridView.getPaddingBottom(), (int) (GRIDVIEW_PADDING * getResources().getDisplayMetrics().density + 0.5f));
                                mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                        gridView.setPadding(0, 0, 0, (Integer) valueAnimator.getAnimatedValue());
                                        ((MainActivity) getActivity()).arrowsLayout.setPadding(0,0,0, (Integer) valueAnimator.getAnimatedValue());
                                    }
                                });
                                mAnimator.setDuration(200);
                                mAnimator.start();
                            }

                        }else{

                            // Rows of other albums are prepended to oldAlbumImages, except the
                            // ones flagged as failed above.
                            if (item.getAlbumID() != preferences.getInt("albumID",0) && !isFailed){
                                oldAlbumImages.add(0,item);
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Mint.logException(e);
                    }
                }while (cursor.moveToNext());


                //Set Total Price at Footer Layout
                ((MainActivity) getActivity()).setTotalPrice();
            }


            // Sets the footer state after loading. An empty or null selection closes it and zeroes
            // the arrows padding; otherwise it opens and both paddings are set at once, with no
            // animation.
            if (((MainActivity)getActivity()).selectedImages == null || ((MainActivity)getActivity()).selectedImages.size() == 0){
                ((MainActivity) getActivity()).closeBehaviorState();
                ((MainActivity)getActivity()).arrowsLayout.setPadding(0,0,0,0);
                ((MainActivity) getActivity()).balonSag.animate().scaleX(0).scaleY(0).setDuration(200).start();
                ((MainActivity) getActivity()).balonSol.animate().scaleX(0).scaleY(0).setDuration(200).start();
            }else{
                ((MainActivity) getActivity()).openBehaviorState();
                Log.d("Padding","gridView and arrows");
                // Same dp-to-pixel conversion used by the animations, so the animated and direct
                // paths end at the same padding.
                gridView.setPadding(0, 0, 0, (int) (GRIDVIEW_PADDING * getResources().getDisplayMetrics().density + 0.5f));
                ((MainActivity)getActivity()).arrowsLayout.setPadding(0, 0, 0, (int) (GRIDVIEW_PADDING * getResources().getDisplayMetrics().density + 0.5f));
            }

            ((MainActivity)getActivity()).SetUpForRecyclerView();
            ((MainActivity)getActivity()).footerImageAdapter.positionEdit = -1;
            ((MainActivity)getActivity()).footerImageAdapter.notifyDataSetChanged();

            // The source is picked from the activity's pageParams. A null map or a map without
            // "GroupGUID" loads the gallery, and a "GroupGUID" entry loads that group from the
            // server.
            if (((MainActivity)getActivity()).pageParams == null){
                GetPhotosFromLocal();
            }else{
                //get images from url
                if (((MainActivity)getActivity()).pageParams.get("GroupGUID") != null){
                    GetPhotosFromURL();
                }else{
                    //get images from gallery
                    GetPhotosFromLocal();
                }
            }

            // The saved position is copied into a final local for the runnable. The scroll is
            // posted 200 ms later, after the adapter set just above.
            final int position = visiblePosition;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    layoutManager.scrollToPositionWithOffset(position, 20);
                }
            }, 200);
            // onUp shows only the down arrow and onDown shows only the up arrow. onScrolled then
            // hides both near either end of the list.
            gridView.setOnScrollListener(new HidingScrollListener() {
                @Override
                public void onUp() {
                    arrowUp.animate().scaleY(0).scaleX(0).setDuration(50).start();
                    arrowDown.animate().scaleY(1).scaleX(1).setDuration(100).start();
                    arrowUp.setVisibility(View.GONE);
                    arrowDown.setVisibility(View.VISIBLE);
                    ((MainActivity)getActivity()).ScrollGozler(1);
                }

                @Override
                public void onDown() {
                    arrowDown.animate().scaleY(0).scaleX(0).setDuration(50).start();
                    arrowUp.animate().scaleY(1).scaleX(1).setDuration(100).start();
                    arrowUp.setVisibility(View.VISIBLE);
                    arrowDown.setVisibility(View.GONE);
                    ((MainActivity)getActivity()).ScrollGozler(0);
                }

                @Override
                public void onScrolled(int dy) {
                    // Recorded so the next onResume can scroll back here.
                    visiblePosition = layoutManager.findFirstVisibleItemPosition();
                    visiblePositionX = dy;
                    // While the last visible index is below 24 (the first eight rows of three),
                    // both arrows are hidden and the listener's scrolledDistance and
                    // controlsVisible are reset.
                    if (layoutManager.findLastVisibleItemPosition() < 24){
                        arrowDown.animate().scaleY(0).scaleX(0).setDuration(50).start();
                        arrowUp.animate().scaleY(0).scaleX(0).setDuration(50).start();
                        arrowUp.setVisibility(View.GONE);
                        arrowDown.setVisibility(View.GONE);
                        scrolledDistance = 0;
                        controlsVisible = true;
                    }else{
                        // Hides both arrows within six items (two rows) of the end, e.g. with 100
                        // items a last visible index of 94 gives 100 >= 100, so both are hidden.
                        if ((layoutManager.findLastVisibleItemPosition() + 6) >= imageAdapter.getItemCount()){
                            arrowDown.animate().scaleY(0).scaleX(0).setDuration(50).start();
                            arrowUp.animate().scaleY(0).scaleX(0).setDuration(50).start();
                            arrowUp.setVisibility(View.GONE);
                            arrowDown.setVisibility(View.GONE);
                            scrolledDistance = 0;
                            controlsVisible = false;
                        }
                    }
                }
            });




            if (dialog.isShowing())
                dialog.dismiss();

        }else {
            // Looks up the activity's frame view; permission is requested only while it is
            // visible.
            View view = getActivity().findViewById(R.id.frame);
            if (view.getVisibility() == View.VISIBLE){
                requestPermission();
            }
        }

    }

    /**
     * Closes the database that onResume opened, so the callbacks must not use imageDBAdapter until
     * the next resume.
     */
    @Override
    public void onPause() {
        super.onPause();
        ((MainActivity)getActivity()).productSelect.setVisibility(View.GONE);
        imageDBAdapter.close();
    }

    /**
     * True only when read-storage access is granted. A NullPointerException from the check is
     * caught: the activity is asked to finish, any NullPointerException from that is printed, and
     * false is returned.
     */
    public boolean checkPermission() {
        try {
            int result = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
            if (result == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        }catch (NullPointerException e){
            try {
                getActivity().finish();
            }catch (NullPointerException e1){
                e1.printStackTrace();
            }
            return false;
        }

    }

    /**
     * Both branches make the same request under PERMISSION_REQUEST_CODE.
     */
    public void requestPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * For request code 1, a first result of granted loads the gallery straight away. A denial, an
     * empty result or any other code does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    GetPhotosFromLocal();
                }
                break;
        }
    }

    /**
     * Maps an image path to the index of its parent directory in folders, searching linearly and
     * appending a new folder when none matches. For example, "/a/b/x.jpg" gets 0 ("/a/b"),
     * "/a/c/y.jpg" gets 1, and "/a/b/z.jpg" gets 0 again.
     */
    private int getFolderID(String path) {
        if (folders != null) {
            int count;
            for (count = 0; count < folders.size(); count++) {
                boolean equal;
                try{
                    // A path whose parent is null makes this comparison throw, and the method then
                    // returns -1 for that image.
                    equal = new File(path).getAbsoluteFile().getParent().equals(folders.get(count).getFolderName());
                }catch (NullPointerException e){
                    return (-1);
                }
                if (equal)
                    break;
            }
            // no existing folder matched: register a new one
            if (count == folders.size()) {
                // The loop ran past every folder without a match, so this path starts a new
                // folder.
                Folders folder = new Folders();
                // Using the current size as the ID keeps every folder's ID equal to its position
                // in the list.
                folder.setFolderID(folders.size());
                folder.setFirstPath(path);
                folder.setFolderName(new File(path).getAbsoluteFile().getParent());
                folders.add(folder);
                return (folder.getFolderID());
            } else
                return (count);
        } else {
            // The first call of all creates the list, and that path becomes folder 0.
            folders = new ArrayList<Folders>();
            Folders folder = new Folders();
            folder.setFolderID(0);
            folder.setFirstPath(path);
            folder.setFolderName(new File(path).getAbsoluteFile().getParent());
            folders.add(folder);
            return (0);
        }
    }


    /**
     * Adds a bare selection entry with count 1, type 0 and the "defaultSize" model (empty when
     * unset) at the front of the selection. It then opens the footer if needed and updates the
     * notification and the total price.
     */
    public void AddImage(String guid, String imagePath) {
        ((MainActivity) getActivity()).ClickGozler();
        Images item = new Images();
        item.setGuid(guid);
        item.setImagePath(imagePath);
        item.setCount(1);
        item.setType(0);
        item.setModelName(preferences.getString("defaultSize", ""));

        ((MainActivity) getActivity()).selectedImages.add(0, item);
        ((MainActivity) getActivity()).footerImageAdapter.notifyDataSetChanged();
        ((MainActivity) getActivity()).footerList.smoothScrollToPosition(0);

        // Same open-and-pad animation as in onResume, run only when openBehaviorState() returns
        // true.
        if (((MainActivity) getActivity()).openBehaviorState()) {
            ((MainActivity) getActivity()).balonSag.animate().scaleX(1).scaleY(1).setDuration(200).start();
            ((MainActivity) getActivity()).balonSol.animate().scaleX(1).scaleY(1).setDuration(200).start();

            ValueAnimator mAnimator = ValueAnimator.ofInt(gridView.getPaddingBottom(), (int) (GRIDVIEW_PADDING * getResources().getDisplayMetrics().density + 0.5f));
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    gridView.setPadding(0,0,0,(Integer) valueAnimator.getAnimatedValue());
                    ((MainActivity) getActivity()).arrowsLayout.setPadding(0,0,0, (Integer) valueAnimator.getAnimatedValue());
                }
            });
            mAnimator.setDuration(200);
            mAnimator.start();
        }

        ((MainActivity) getActivity()).createNewNotification();
        ((MainActivity) getActivity()).setTotalPrice();
    }

    /**
     * Adapter callback for a gallery pick. It builds the entry with the crop state, completion
     * flag and crop rectangle given by the caller, prepends it and opens the footer.
     */
    @Override
    public void AddSelectedImage(String guid, String imagePath, String thumbnailUrl, int isCroped, int isCompleted, RectF rect) {
        ((MainActivity) getActivity()).ClickGozler();
        Images item = new Images();
        item.setGuid(guid);
        item.setImagePath(imagePath);
        item.setThumbnailUrl(thumbnailUrl);
        item.setCount(1);
        item.setType(0);
        item.setIsCroped(isCroped);
        item.setIsCompleted(isCompleted);
        item.setCropRect(rect);
        item.setModelName(preferences.getString("defaultSize",""));

        ((MainActivity) getActivity()).selectedImages.add(0, item);
        ((MainActivity) getActivity()).footerImageAdapter.notifyDataSetChanged();
        ((MainActivity) getActivity()).footerList.smoothScrollToPosition(0);

        if (((MainActivity) getActivity()).openBehaviorState()) {
            ((MainActivity) getActivity()).balonSag.animate().scaleX(1).scaleY(1).setDuration(200).start();
            ((MainActivity) getActivity()).balonSol.animate().scaleX(1).scaleY(1).setDuration(200).start();

            ValueAnimator mAnimator = ValueAnimator.ofInt(gridView.getPaddingBottom(), (int) (GRIDVIEW_PADDING * getResources().getDisplayMetrics().density + 0.5f));
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    gridView.setPadding(0,0,0,(Integer) valueAnimator.getAnimatedValue());
                    ((MainActivity) getActivity()).arrowsLayout.setPadding(0,0,0, (Integer) valueAnimator.getAnimatedValue());
                }
            });
            mAnimator.setDuration(200);
            mAnimator.start();
        }

        ((MainActivity) getActivity()).createNewNotification();
        ((MainActivity) getActivity()).setTotalPrice();

        // Shown once, on the pick that brings the selection to exactly five items, while the
        // "crop_list_tooltip" flag is still true.
        if (preferences.getBoolean("crop_list_tooltip",true) && ((MainActivity) getActivity()).selectedImages.size() == 5) {
            // The tooltip ID is the current time in milliseconds cast to int. With both touch
            // policies off, the 7000 ms timeout is what closes it.
            Tooltip.make(getActivity(),
                    new Tooltip.Builder((int)new Date().getTime())
                            .anchor(((MainActivity) getActivity()).footerList, Tooltip.Gravity.TOP)
                            .withStyleId(R.style.tooltip)
                            .closePolicy(new Tooltip.ClosePolicy()
                                    .insidePolicy(false, false)
                                    .outsidePolicy(false, false), 7000)
                            .activateDelay(900)
                            .showDelay(400)
                            .text(getString(R.string.crop_tooltip))
                            .maxWidth(dpToPx(250))
                            .withArrow(true)
                            .withOverlay(true)
                            .build()
            ).show();
            // Committed synchronously, so the flag is already false on disk before any later pick
            // checks it.
            editor.putBoolean("crop_list_tooltip",false);
            editor.commit();
        }
    }

    /**
     * Callback for a remote photo. Type 1 marks it as a URL item, and its album is the current
     * "albumID" preference (0 when unset).
     */
    @Override
    public void AddSelectedImageURL(String guid, String imagePath, String thumbnailUrl) {
        ((MainActivity) getActivity()).ClickGozler();
        Images item = new Images();
        item.setGuid(guid);
        item.setImagePath(imagePath);
        item.setThumbnailUrl(thumbnailUrl);
        item.setType(1);
        item.setCount(1);
        item.setAlbumID(preferences.getInt("albumID", 0));
        item.setModelName(preferences.getString("defaultSize", ""));


        ((MainActivity) getActivity()).selectedImages.add(0, item);
        ((MainActivity) getActivity()).footerImageAdapter.notifyDataSetChanged();
        ((MainActivity) getActivity()).footerList.smoothScrollToPosition(0);
        if (((MainActivity) getActivity()).openBehaviorState()) {
            ((MainActivity) getActivity()).balonSag.animate().scaleX(1).scaleY(1).setDuration(200).start();
            ((MainActivity) getActivity()).balonSol.animate().scaleX(1).scaleY(1).setDuration(200).start();

            ValueAnimator mAnimator = ValueAnimator.ofInt(gridView.getPaddingBottom(), (int) (GRIDVIEW_PADDING * getResources().getDisplayMetrics().density + 0.5f));
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    gridView.setPadding(0,0,0,(Integer) valueAnimator.getAnimatedValue());
                    ((MainActivity) getActivity()).arrowsLayout.setPadding(0,0,0, (Integer) valueAnimator.getAnimatedValue());
                }
            });
            mAnimator.setDuration(200);
            mAnimator.start();
        }

        ((MainActivity) getActivity()).createNewNotification();
        ((MainActivity) getActivity()).setTotalPrice();
    }


    /**
     * Removes the first selection entry with this GUID and notifies the footer of that one
     * removal. The total price is recalculated even when nothing matched.
     */
    @Override
    public void DeleteSelectedImage(String guid) {
        ((MainActivity) getActivity()).ClickGozler();
        int index = SearchItemIndexGUID(((MainActivity) getActivity()).selectedImages, guid);
        if (index >= 0) {
            ((MainActivity) getActivity()).selectedImages.remove(index);
            ((MainActivity) getActivity()).footerImageAdapter.notifyItemRemoved(index);

            // When the last entry is removed and closeBehaviorState() returns true, the balloons
            // shrink and both paddings animate to zero over 100 ms.
            if (((MainActivity) getActivity()).selectedImages.size() <= 0) {
                if (((MainActivity) getActivity()).closeBehaviorState()) {

                    // 0 × density + 0.5 truncates to 0 px.
                    final ValueAnimator mAnimator = ValueAnimator.ofInt(gridView.getPaddingBottom(), (int) (0 * getResources().getDisplayMetrics().density + 0.5f));
                    ((MainActivity) getActivity()).balonSag.animate().scaleX(0).scaleY(0).setDuration(200).start();
                    ((MainActivity) getActivity()).balonSol.animate().scaleX(0).scaleY(0).setDuration(200).start();
                    mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            gridView.setPadding(0, 0, 0, (Integer) valueAnimator.getAnimatedValue());
                            ((MainActivity) getActivity()).arrowsLayout.setPadding(0,0,0, (Integer) valueAnimator.getAnimatedValue());
                        }
                    });
                    mAnimator.setDuration(100);
                    mAnimator.start();

                }
            }
        }
        ((MainActivity) getActivity()).setTotalPrice();
    }

    /**
     * Copies the completion and crop flags onto the grid item with the same path; a null grid list
     * finds no match. The footer is refreshed either way.
     */
    private void UpdateImage(Images item){
        int index = SearchItemIndex(images,item.getImagePath());
        if (index >= 0) {
            images.get(index).setIsCompleted(item.getIsCompleted());
            images.get(index).setIsCroped(item.getIsCroped());
        }
        ((MainActivity) getActivity()).footerImageAdapter.notifyDataSetChanged();
    }

    @Override
    public void ChangeSelectedImage(String imagePath, String guid, String albumGUID,int isCroped, int isCompleted, RectF rect, int albumID,int rotateDegree,boolean isPortrait) {
        // The entry is matched by image path, not GUID, because the GUID itself is among the
        // fields being replaced.
        int index = SearchItemIndex(((MainActivity) getActivity()).selectedImages, imagePath);
        if (index >= 0) {
            ((MainActivity) getActivity()).selectedImages.get(index).setGuid(guid);
            ((MainActivity) getActivity()).selectedImages.get(index).setIsCroped(isCroped);

            ((MainActivity) getActivity()).selectedImages.get(index).setPortrait(isPortrait);
            ((MainActivity) getActivity()).selectedImages.get(index).setIsCompleted(isCompleted);

            ((MainActivity) getActivity()).selectedImages.get(index).setRotateDegree(rotateDegree);

            ((MainActivity) getActivity()).selectedImages.get(index).setCropRect(rect);
            ((MainActivity) getActivity()).selectedImages.get(index).setAlbumGUID(albumGUID);
            ((MainActivity) getActivity()).selectedImages.get(index).setAlbumID(albumID);
            // Copies the new flags to the matching grid item as well.
            UpdateImage(((MainActivity) getActivity()).selectedImages.get(index));
        }
    }

    /**
     * Long clicks are accepted and ignored.
     */
    @Override
    public void ImageLongClick(String guid,boolean isClick) {
    }

    /**
     * Deselects the item in the grid adapter by its GUID, then removes the selection entry with
     * the same path. Nothing changes when the path is not in the grid list, but the price is still
     * recalculated.
     */
    public void DeleteFromEdit(String path) {
        int index = SearchItemIndex(images, path);
        if (index >= 0) {
            imageAdapter.UnSelectItem(images.get(index).getGuid());
            int index2 = SearchItemIndex(((MainActivity) getActivity()).selectedImages, path);
            if (index2 >= 0) {
                ((MainActivity) getActivity()).selectedImages.remove(index2);
                ((MainActivity) getActivity()).footerImageAdapter.notifyItemRemoved(index2);

                // Empty selection plus a true closeBehaviorState() collapses the footer and also
                // leaves the screen through onBackPressed.
                if (((MainActivity) getActivity()).selectedImages.size() <= 0) {
                    if (((MainActivity) getActivity()).closeBehaviorState()) {
                        final ValueAnimator mAnimator = ValueAnimator.ofInt(gridView.getPaddingBottom(), (int) (0 * getResources().getDisplayMetrics().density + 0.5f));
                        ((MainActivity) getActivity()).balonSag.animate().scaleX(0).scaleY(0).setDuration(200).start();
                        ((MainActivity) getActivity()).balonSol.animate().scaleX(0).scaleY(0).setDuration(200).start();

                        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                gridView.setPadding(0, 0, 0, (Integer) valueAnimator.getAnimatedValue());
                                ((MainActivity) getActivity()).arrowsLayout.setPadding(0,0,0, (Integer) valueAnimator.getAnimatedValue());
                            }
                        });
                        mAnimator.setDuration(100);
                        mAnimator.start();

                        getActivity().onBackPressed();
                    }
                }
            }
        }
        ((MainActivity) getActivity()).setTotalPrice();
    }

    /**
     * Linear scan returning the first index whose image path equals the argument, or -1 for a null
     * list or no match.
     */
    private int SearchItemIndex(ArrayList<Images> list, String imagePath) {
        int index = -1;
        if (list == null) {
            return (-1);
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getImagePath().equals(imagePath)) {
                index = i;
                break;
            }
        }
        return (index);
    }

    /**
     * Same scan as SearchItemIndex, but it returns the matching object itself, or null.
     */
    private Images SearchItemModel(ArrayList<Images> list, String imagePath) {
        if (list == null) {
            return (null);
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getImagePath().equals(imagePath)) {
                return (list.get(i));
            }
        }
        return (null);
    }

    /**
     * Compares GUIDs. Returns the first match or -1.
     */
    private int SearchItemIndexGUID(ArrayList<Images> list, String guid) {
        int index = -1;
        if (list == null) {
            return (-1);
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getGuid().equals(guid)) {
                index = i;
                break;
            }
        }
        return (index);
    }

    /**
     * Also closes the database here, in case the view is torn down after a resume.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        imageDBAdapter.close();
    }

    /**
     * Queries MediaStore for all external images, newest DATE_TAKEN first. It builds one grid item
     * per row that passes the size filter, carries over selection and album state, and installs a
     * new ImageAdapter.
     */
    private void GetPhotosFromLocal() {
        Images item;
        int index;
        final String[] columns;
        // From JELLY_BEAN on, the columns include WIDTH and HEIGHT, so the SIZE index moves from 4
        // to 6.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
            columns =
                    new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN,
                            MediaStore.Images.Media.DATA, MediaStore.Images.Media.WIDTH,MediaStore.Images.Media.HEIGHT,MediaStore.Images.Media.SIZE};
        else
            columns =
                    new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN,
                            MediaStore.Images.Media.DATA,MediaStore.Images.Media.SIZE};
        final String orderBy = MediaStore.Images.Media.DATE_TAKEN + " DESC";
        mCursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, orderBy);
        // A fresh list on each call, while folders keeps growing across calls.
        images = new ArrayList<Images>();
        if (mCursor.moveToFirst()) {
            do {
                // columns[3] is DATA again, so the thumbnail URL stored for a gallery item is its
                // file path.
                int colIndex1 = mCursor.getColumnIndex(columns[1]);
                int colIndex2 = mCursor.getColumnIndex(columns[3]);
                item = new Images();
                item.setImagePath(mCursor.getString(colIndex1));
                item.setThumbnailUrl(mCursor.getString(colIndex2));
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){
                    item.setWidth(mCursor.getInt(mCursor.getColumnIndex(columns[4])));
                    item.setHeight(mCursor.getInt(mCursor.getColumnIndex(columns[5])));
                    item.setSizeInKB(mCursor.getInt(mCursor.getColumnIndex(columns[6])));
                }else{
                    item.setWidth(0);
                    item.setHeight(0);
                    item.setSizeInKB(mCursor.getInt(mCursor.getColumnIndex(columns[4])));
                }
                item.setType(0);
                item.setFolderID(getFolderID(mCursor.getString(colIndex1)));

                // A gallery item already in the selection takes that entry's album, count, GUID,
                // dynamic ID, crop rectangle and flags, so the grid shows its current state.
                index = SearchItemIndex(((MainActivity) getActivity()).selectedImages, mCursor.getString(colIndex1));
                if (index == -1) {
                    item.setSelected(false);
                } else {
                    item.setSelected(true);

                    item.setAlbumID(((MainActivity)getActivity()).selectedImages.get(index).getAlbumID());
                    item.setCount(((MainActivity)getActivity()).selectedImages.get(index).getCount());
                    item.setGuid(((MainActivity) getActivity()).selectedImages.get(index).getGuid());
                    item.setDynamicID(((MainActivity) getActivity()).selectedImages.get(index).getDynamicID());
                    item.setCropRect(((MainActivity) getActivity()).selectedImages.get(index).getCropRect());
                    item.setIsCroped(((MainActivity) getActivity()).selectedImages.get(index).getIsCroped());
                    item.setIsCompleted(((MainActivity) getActivity()).selectedImages.get(index).getIsCompleted());
                }

                // Runs after the selection copy, so each item's albumID ends up as its
                // oldAlbumImages value or -1, replacing the one copied above.
                index = SearchItemIndex(oldAlbumImages,mCursor.getString(colIndex1));
                if (index == -1) {
                    item.setAlbumID(-1);
                } else {
                    item.setAlbumID(oldAlbumImages.get(index).getAlbumID());
                }

                // Keeps only images wider than 510, taller than 368 and with a SIZE value over
                // 300, e.g. 1024×768 with a size of 500000 is kept, while a 500-wide image is
                // dropped.
                if (item.getWidth() > 510 && item.getHeight() > 368 && item.getSizeInKB() > 300){
                    images.add(item);
                }
            } while (mCursor.moveToNext());
        }
        // Each load builds a new adapter over the new list instead of notifying the old one.
        imageAdapter = new ImageAdapter(getActivity(),((MainActivity)getActivity()).peekAndPop,getActivity(), images, this, imageWidth);
        gridView.setAdapter(imageAdapter);
    }

    /**
     * Resets the grid item at this path to a fresh, unselected copy. Only the path, thumbnail,
     * dimensions and album (from oldAlbumImages, or -1) carry over; every other field takes
     * Images' defaults.
     */
    public void NotifyDataChanged(String path) {
        int index = SearchItemIndex(images, path);
        int oldAlbumIndex = SearchItemIndex(oldAlbumImages,path);
        if (index != -1) {
            Images item = images.get(index);
            Images itemNew = new Images();
            itemNew.setImagePath(path);
            itemNew.setThumbnailUrl(item.getThumbnailUrl());
            itemNew.setHeight(item.getHeight());
            itemNew.setWidth(item.getWidth());
            if (oldAlbumIndex != -1){
                itemNew.setAlbumID(oldAlbumImages.get(oldAlbumIndex).getAlbumID());
            }else{
                itemNew.setAlbumID(-1);
            }
            itemNew.setSelected(false);
            images.set(index, itemNew);
            imageAdapter.notifyItemChanged(index);
        }
    }

    /**
     * Empties the grid list first, then starts the background task with the group's GUID.
     */
    private void GetPhotosFromURL() {
        this.images = new ArrayList<Images>();
        new GetUserGroupPhotos().execute(((MainActivity)getActivity()).pageParams.get("GroupGUID"));
    }

    /**
     * Posts the session token and the group GUID to the stored server URL plus
     * "/GetUserGroupPhotos". The reply is read as a JSON array of objects with "Url" and
     * "ThumbnailUrl" fields.
     */
    class GetUserGroupPhotos extends AsyncTask<String, Void, String> {

        private GetUserGroupPhotos() {
        }

        @Override
        protected String doInBackground(String... strings) {
            ServiceForUser serviceForUser = new ServiceForUser();
            Map<String, String> map = new HashMap<>();
            map.put("Token", App.SESSION_VALUE);
            map.put("UserGroupGUID", strings[0]);
            // Without a stored server URL the base is the empty string.
            return serviceForUser.webServicePost(preferences.getString(QuickstartPreferences.SERVER_SERVICE_URL,"") + "/GetUserGroupPhotos",map);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A null reply shows the network error toast and leaves the grid unchanged. A
            // malformed reply is printed by the JSONException handler.
            if (s != null){
                try {
                    JSONArray jsonArr = new JSONArray(s);
                    for (int i=0; i < jsonArr.length(); i++){
                        JSONObject jsonObj = jsonArr.getJSONObject(i);
                        Images item = new Images();
                        item.setImagePath(jsonObj.getString("Url"));
                        item.setThumbnailUrl(jsonObj.getString("ThumbnailUrl"));
                        // A remote item counts as selected when its Url equals the image path of a
                        // selection entry.
                        if (SearchItemIndex(((MainActivity) getActivity()).selectedImages, jsonObj.getString("Url")) == -1) {
                            item.setSelected(false);
                        } else {
                            item.setSelected(true);
                        }
                        item.setType(1);
                        images.add(item);
                    }
                    imageAdapter = new ImageAdapter(getActivity(),((MainActivity)getActivity()).peekAndPop,getActivity(), images, MainFragment.this, imageWidth);
                    gridView.setAdapter(imageAdapter);

                    // The dialog opened in onPreExecute is dismissed only after the new adapter is
                    // in place.
                    dialog.dismiss();
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                Toast.makeText(getActivity(),getString(R.string.error_internet),Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Runs on the main thread before doInBackground, so the dialog is up for the whole
         * request.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }
    }

    /**
     * Swaps the grid between the folder list and the full image list. gorunumInside is cleared
     * when folders are shown.
     */
    public void ChangeFolderType(boolean isFolder) {
        if (isFolder) {
            folderAdapter = new FolderAdapter(getActivity(), folders, this, imageWidth);
            ((MainActivity)getActivity()).gorunumInside = false;
            gridView.setAdapter(folderAdapter);
        } else {
            //images
            imageAdapter = new ImageAdapter(getActivity(),((MainActivity)getActivity()).peekAndPop,getActivity(), images, this, imageWidth);
            gridView.setAdapter(imageAdapter);
        }
    }

    @Override
    public void ClickFolder(int id) {
        ((MainActivity)getActivity()).gorunumInside = true;
        // Keeps the images whose folderID equals the tapped folder's ID, which getFolderID set to
        // that folder's index.
        ArrayList<Images> data = new ArrayList<Images>();
        for (int i = 0; i < images.size(); i++) {
            if (id == images.get(i).getFolderID()) {
                data.add(images.get(i));
            }
        }
        imageAdapter = new ImageAdapter(getActivity(),((MainActivity)getActivity()).peekAndPop,getActivity(), data, this, imageWidth);
        gridView.setAdapter(imageAdapter);
    }

    /**
     * Converts with the system display density and truncates, e.g. 250 dp at density 3.0 is 750
     * px, and 250 dp at 1.5 is 375 px.
     */
    private static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
