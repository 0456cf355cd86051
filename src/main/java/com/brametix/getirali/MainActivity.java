/*
 * Runs the main photo-ordering screen. onCreate binds the views and handlers and creates the list
 * of selected images, which the footer strip, the price totals and the fragments in the single
 * frame all read and change in place. One Handler runs all timed UI work: the toolbar icon slide
 * between its two states, the balloon notification show, hide and queue, the intro sequence and
 * the eye animations. AsyncTasks fetch the configuration into SharedPreferences, which later
 * drives prices, balloon messages and web components, and they send the order. Upload is a chain:
 * the photo list is submitted, the entries are marked from the reply, and then callUploadPhoto
 * uploads one pending image at a time, each result calling it again.
 */
package com.brametix.getirali;

import android.animation.ValueAnimator;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.PhoneNumberUtils;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.brametix.getirali.WebService.ServiceForUser;
import com.brametix.getirali.adapter.FooterImageAdapter;
import com.brametix.getirali.component.TabSelect;
import com.brametix.getirali.databases.ImageDBAdapter;
import com.brametix.getirali.fragments.CoverEditFragment;
import com.brametix.getirali.fragments.EditImageFragment;
import com.brametix.getirali.fragments.MainFragment;
import com.brametix.getirali.fragments.MenuFragment;
import com.brametix.getirali.fragments.UploadImageFragment;
import com.brametix.getirali.models.Cover;
import com.brametix.getirali.models.Images;
import com.brametix.getirali.tools.App;
import com.brametix.getirali.tools.AutoResizeTextView;
import com.brametix.getirali.tools.DINTextMedium;
import com.brametix.getirali.tools.ExpandedBottomSheetBehavior;
import com.brametix.getirali.tools.GetiraliDialog;
import com.brametix.getirali.tools.ParseDeepLink;
import com.brametix.getirali.tools.RobotoTextRegular;
import androidx.appcompat.app.ActionBarDrawerToggle;
import com.brametix.getirali.tools.StarBrosImageTool.ImageUtils;
import com.brametix.getirali.tools.peekandpop.PeekAndPop;
import com.brametix.getirali.user.QuickstartPreferences;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.splunk.mint.Mint;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    public static final int ODEME_SELECT = 1;
    public static final int PHOTO_SELECT = 0;

    /**
     * Created in onCreate from the bottom_sheet view. openBehaviorState and closeBehaviorState
     * change its state only through posted runnables.
     */
    public BottomSheetBehavior behavior;
    /**
     * True while the toolbar icon rests at its starting offset, false once closeMenuRunnable has
     * moved it fully. toggleMenu uses this flag to choose between opening the menu fragment and
     * going back.
     */
    public boolean isMenuToggle = true;
    /**
     * Set to false on every step of either slide runnable and back to true when the slide ends, so
     * toggleMenu ignores taps while the icon is moving.
     */
    public boolean canClickAction = true;
    public Toolbar toolbar;
    public boolean coverCompleted = false;
    /**
     * Set by BasButtonClick and cleared by setFragmentEditImage. While it is set, finishing the
     * last crop goes straight on to BasButtonClick instead of showing the crop-finished balloon.
     */
    public boolean isBasClicked = false;

    public GetiraliDialog dialog;

    public FooterImageAdapter footerImageAdapter;
    public RecyclerView footerList;
    /**
     * The same selectedImages instance is handed to the footer adapter, so every add or remove
     * here must be followed by notifyDataSetChanged. cropList is rebuilt from scratch on each
     * BasButtonClick.
     */
    public ArrayList<Images> selectedImages, cropList;
    public ArrayList<Cover> covers;
    public Handler mHandler;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private LoginButton facebookLoginButton;
    private LinearLayoutManager footerLayoutManager;
    /**
     * Holds the running submit or upload task. callUploadPhoto sets it to null before scanning, so
     * after the last image it stays null and handleUploadResult stops continuing the chain.
     */
    public AsyncTask backgroundUploader = null;
    /**
     * paymentType is -1 while no method is chosen. Otherwise it matches the odemeClick argument: 0
     * credit card, 1 cash on delivery, 2 bank transfer.
     */
    public int editPosition = -1, paymentType = -1, basClickType = 0;
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayImageOptions;
    private ImageView backgroundImage, topRightImage, creditCardIcon, cashOnDeliveryIcon, bankTransferIcon;
    private RobotoTextRegular continueSelectText;
    public AutofitTextView paracodeAmount;
    private DINTextMedium totalCountText, totalPriceText;
    private WebView webView;
    public RelativeLayout basButton, centerImage, sagGoz, solGoz, balonSol, balonSag, buttonBackground, arrowUp, arrowDown,
            gorunumButton, arrowsLayout, gorunumLayout;
    private RelativeLayout notificationBackground, notificationBalloon, notificationCloseButton, getiraliLayout, continueSelectLayout,
            cashOnDeliveryBackground, creditCardBackground, bankTransferBackground, paracodeLayout;
    private MaterialEditText albumNameEdit;
    public View.OnClickListener disabler;
    private AutoResizeTextView notificationText;
    private CardView attachCard;
    /**
     * Queue of balloon messages still to show. showNextBalloonNotification takes the head and
     * stores the rest, and the hide runnable asks for the next one once the balloon reaches height
     * 0.
     */
    private JSONArray pendingNotifications = new JSONArray();
    /**
     * Key/value pairs parsed from the launch intent's data URI. It stays null when the activity
     * was started without data.
     */
    public Map<String, String> pageParams = null;
    public LinearLayout footer_album, footer_odeme;
    private LinearLayout notificationLayout;
    private LinearLayout facebookLayout, instagramLayout, creditCardLayout, cashOnDeliveryLayout, bankTransferLayout,
            aliparaPaymentLayout, defaultPaymentLayout;
    /**
     * activeProductId is 1 or 2 and is kept in preferences under "productId". durationNotification
     * is the current balloon's visible time in milliseconds. maxLimitPhoto is set by setQuantity
     * to the number of price tiers of the last matching size.
     */
    public int cikisCount = 0, durationNotification = 0, activeProductId = 1, maxLimitPhoto = 0;
    private ImageView continueCheckIcon;
    private BroadcastReceiver messageReceiver;
    public PeekAndPop peekAndPop;
    public PeekAndPop peekAndPopFooter;
    /**
     * Service base address with a trailing slash. Task code appends the method name, as in url +
     * "AddPhotos".
     */
    public String url = "";
    /**
     * Static, so every instance of this activity shares one analytics object and one tracker. The
     * tracker is created lazily in getDefaultTracker.
     */
    private static GoogleAnalytics googleAnalytics;
    private static Tracker defaultTracker;
    /**
     * gorunumFolder is the alternate view mode toggled by the gorunum button. continueForDiscount
     * makes the balloon's hide animation call BasButtonClick. isNotificationClose decides whether
     * the balloon shows its close button.
     */
    public boolean exitUpload = false, continueForDiscount = false, gorunumFolder = false, gorunumInside = false,
            startSliderShow = false, isNotificationClose = true;
    public AccessToken accessToken;
    private CallbackManager callbackManager;
    public LinearLayout productSelect;
    private TabSelect albumSelect, fotokaroSelect;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The SDKs are initialised before setContentView, which inflates views such as the login
        // button that depend on them.
        googleAnalytics = GoogleAnalytics.getInstance(this);
        FacebookSdk.sdkInitialize(getApplicationContext());
        Mint.initAndStartSession(this.getApplication(), "YOUR_MINT_API_KEY");
        Mint.transactionStart("Main Fragment");
        Mint.enableLogging(true);
        Mint.setLogging(1000, "*:D *:W *:I");
        setContentView(R.layout.activity_main);

        // A snapshot taken at start. The facebook row handler reads the current token again on
        // each click instead of using this field.
        accessToken = AccessToken.getCurrentAccessToken();

        // The callback manager only receives login results because onActivityResult forwards every
        // result to it.
        callbackManager = CallbackManager.Factory.create();
        facebookLoginButton = findViewById(R.id.login_button_facebook);
        facebookLoginButton.setReadPermissions("public_profile", "user_photos", "email", "user_friends", "user_photos");
        facebookLoginButton.registerCallback(callbackManager, facebookLoginCallback);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // One shared editor is used for all writes in this class. Each group of put calls ends
        // with commit, which writes synchronously.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();

        dialog = new GetiraliDialog(this);

        // The service address comes from preferences, with a built-in default. The slash added
        // next lets method names be appended directly.
        url = preferences.getString(QuickstartPreferences.SERVER_SERVICE_URL, "https://api.fotoapp.example/ClientEndpoint.asmx");
        url += "/";

        backgroundImage = findViewById(R.id.background);
        notificationText = findViewById(R.id.notification_text);
        notificationBackground = findViewById(R.id.notification_background);
        notificationCloseButton = findViewById(R.id.notification_close_button);
        webView = findViewById(R.id.web_view);
        getiraliLayout = findViewById(R.id.getirali);
        productSelect = findViewById(R.id.productSelect);
        albumSelect = findViewById(R.id.album_select);
        fotokaroSelect = findViewById(R.id.fotokaro_select);

        // The tab widgets start in their layout state. They are flipped here only when the stored
        // product is not 1, so the visible tab matches the restored product.
        activeProductId = preferences.getInt("productId", 1);

        if (activeProductId != 1) {
            albumSelect.setIsActive(false);
            fotokaroSelect.setIsActive(true);
        }

        arrowsLayout = findViewById(R.id.arrows);
        arrowUp = findViewById(R.id.arrow_up);
        arrowDown = findViewById(R.id.arrow_down);
        aliparaPaymentLayout = findViewById(R.id.alipara_payment);
        defaultPaymentLayout = findViewById(R.id.default_payment);
        footer_album = findViewById(R.id.footer);
        footer_odeme = findViewById(R.id.footer_odeme);
        creditCardLayout = findViewById(R.id.kredi_karti);
        gorunumButton = findViewById(R.id.gorunum);
        creditCardBackground = findViewById(R.id.kredi_karti_background);
        buttonBackground = findViewById(R.id.button_background);
        creditCardIcon = findViewById(R.id.kredi_karti_icon);
        cashOnDeliveryLayout = findViewById(R.id.kapida_odeme);
        cashOnDeliveryBackground = findViewById(R.id.kapida_odeme_background);
        cashOnDeliveryIcon = findViewById(R.id.kapida_odeme_icon);
        bankTransferLayout = findViewById(R.id.havale);
        bankTransferBackground = findViewById(R.id.havale_background);
        bankTransferIcon = findViewById(R.id.havale_icon);
        paracodeLayout = findViewById(R.id.paracode);
        paracodeAmount = findViewById(R.id.paracode_amount);
        solGoz = findViewById(R.id.layout_ga_solgoz);
        sagGoz = findViewById(R.id.layout_ga_saggoz);
        balonSag = findViewById(R.id.balon_sag);
        balonSol = findViewById(R.id.balon_sol);
        gorunumLayout = findViewById(R.id.gorunum_layout);
        topRightImage = findViewById(R.id.top_right);
        toolbar = findViewById(R.id.toolbar);
        notificationBalloon = findViewById(R.id.notification_balloon);
        footerList = findViewById(R.id.footer_list);
        totalCountText = findViewById(R.id.total_count);
        totalPriceText = findViewById(R.id.total_price);
        albumNameEdit = findViewById(R.id.albumName);
        basButton = findViewById(R.id.bas_button);
        attachCard = findViewById(R.id.attach_card);

        /** Social medias */
        facebookLayout = findViewById(R.id.facebook);
        instagramLayout = findViewById(R.id.instagram);

        continueSelectLayout = findViewById(R.id.continue_select);
        continueSelectText = findViewById(R.id.continue_select_text);
        continueCheckIcon = findViewById(R.id.continue_select_tik);
        notificationLayout = findViewById(R.id.notification_layout);

        // Display options for the top-right web component images loaded in loadWebComponents.
        // RGB_565 halves the memory of each decoded bitmap compared with ARGB_8888.
        displayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // The image loader must be initialised before loadWebComponents calls displayImage further
        // down in onCreate.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));

        Glide.with(this).load(R.drawable.background).diskCacheStrategy(DiskCacheStrategy.ALL).into(backgroundImage);

        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        Typeface font = Typeface.createFromAsset(getAssets(), "DIN-Medium.otf");
        paracodeAmount.setTypeface(font);

        // Built before SetUpForRecyclerView runs, because the footer adapter receives this
        // instance in its constructor.
        peekAndPopFooter = new PeekAndPop.Builder(this).blurBackground(true).peekLayout(R.layout.peek_view).parentViewGroupToDisallowTouchEvents(footerList).build();

        // The price is discarded here. The call matters for its side effect of setting
        // maxLimitPhoto from the default size's tier count, and with quantity 0 it returns 0
        // unless a tier lists Quantity 0.
        setQuantity(preferences.getString("defaultSize", ""), 0);

        basButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // "tokenValue" is the fallback session value that submitPhotos also uses when no
                // session is stored. Meeting it here restarts the splash screen.
                if (App.SESSION_VALUE.equals("tokenValue")) {
                    Intent intent = new Intent(MainActivity.this, SplashScreenActivity.class);
                    MainActivity.this.startActivity(intent);
                    MainActivity.this.finish();
                }

                // notFoundGuids holds GUIDs of entries whose files were not found. They must be
                // removed before the order can go on.
                if (footerImageAdapter.notFoundGuids.size() > 0) {
                    DeletedAllItemsBottom(footerImageAdapter.totalNotFoundItem);
                    Toast.makeText(MainActivity.this, getString(R.string.not_found_delete_photo), Toast.LENGTH_SHORT).show();
                } else {
                    // The album name is sent only when the field holds text. An empty field leaves
                    // the stored name unchanged.
                    if (!albumNameEdit.getText().toString().equals("")) {
                        new SetAlbum().execute(albumNameEdit.getText().toString());
                    }
                    // The analytics event is sent before BasButtonFromUpload decides between a
                    // discount prompt and the order screen.
                    getDefaultTracker().send(new HitBuilders.EventBuilder().setCategory("Action").setAction("BasButton").build());
                    BasButtonFromUpload();
                }
            }
        });

        albumNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME action checks come first and short-circuit, so the key event is only
                // read when the action id is neither search nor done.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    Log.d("album Adi", albumNameEdit.getText().toString());

                    albumNameEdit.clearFocus();
                    if (!albumNameEdit.getText().toString().equals("")) {
                        new SetAlbum().execute(albumNameEdit.getText().toString());
                    }

                    // Returning true consumes the action, so the keyboard does not run its default
                    // handling afterwards.
                    return true;
                }

                return false;
            }
        });

        albumSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the tab that is already active does nothing. Otherwise the new product
                // is saved, the tabs swap, and the configuration is fetched again for that
                // product.
                if (activeProductId != 1) {
                    activeProductId = 1;
                    editor.putInt("productId", 1);
                    editor.commit();
                    albumSelect.setIsActive(true);
                    fotokaroSelect.setIsActive(false);
                    // The thread pool executor lets this fetch start without waiting behind other
                    // AsyncTasks on the default serial executor.
                    new ConfigLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

                }
            }
        });

        fotokaroSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activeProductId != 2) {
                    activeProductId = 2;
                    editor.putInt("productId", 2);
                    editor.commit();
                    fotokaroSelect.setIsActive(true);
                    albumSelect.setIsActive(false);
                    new ConfigLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                }
            }
        });

        notificationBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pending timed hide is cancelled so that it cannot fire a second time after
                // this immediate hide.
                mHandler.removeCallbacks(hideNotificationRunnable);
                if (continueSelectLayout.getVisibility() == View.VISIBLE) {
                    // The layout reset is delayed 30 ms so that it runs after the posted hide has
                    // started collapsing the balloon.
                    mHandler.postDelayed(resetNotificationLayoutRunnable, 30);
                }
                mHandler.post(hideNotificationRunnable);
            }
        });

        continueSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both pending callbacks are dropped and posted again with new delays. The reset
                // at 310 ms lands just after the hide at 300 ms.
                mHandler.removeCallbacks(hideNotificationRunnable);
                mHandler.removeCallbacks(resetNotificationLayoutRunnable);
                continueSelectText.setVisibility(View.GONE);
                continueCheckIcon.setVisibility(View.VISIBLE);
                // Cleared before the hide so that the collapse animation does not call
                // BasButtonClick. The check mark stays visible for the 300 ms delay.
                continueForDiscount = false;
                mHandler.postDelayed(hideNotificationRunnable, 300);
                mHandler.postDelayed(resetNotificationLayoutRunnable, 310);
            }
        });

        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // Created after the click listeners above, which only read it when clicked, and before the
        // posts in the deep-link block below.
        mHandler = new Handler();

        // Both lists are created before SetUpForRecyclerView so the adapter holds the same
        // instance that the rest of the class mutates.
        selectedImages = new ArrayList<>();
        cropList = new ArrayList<>();

        SetUpForRecyclerView();

        // Reads web components saved by an earlier configuration fetch. On the very first run
        // nothing is stored yet, so nothing is bound.
        loadWebComponents();

        drawerLayout = findViewById(R.id.drawer_layout);

        // The toggle only draws the icon. The slide runnables call onDrawerSlide on it directly to
        // move the icon between offset 0.005 and 0.995, while the drawer itself stays locked
        // closed.
        drawerToggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);

        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();

        /** Toolbar click listener */
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null guid opens the menu fragment without a target element.
                toggleMenu(null);
            }
        });

        Intent intent = getIntent();
        final Uri data = intent.getData();
        final Bundle extras = intent.getExtras();

        // A launch without extras skips the extras checks and still parses the deep link. A
        // launch without data is stopped at the data checks by the NullPointerException catch.
        try {

            // A launch without extras skips to the deep-link parse. A url extra opens the contract
            // screen, and a menu target opens the menu after 1.5 s.
            Log.d("data", String.valueOf(extras));

            if (extras == null) {
                Log.d("data", "no extras");
            } else if (extras.getString("url") != null) {

                Intent intentContract = new Intent(this, SozlesmelerActivity.class);
                intentContract.putExtra("url", extras.getString("url"));
                startActivity(intentContract);
            } else if (extras.getString("targetMenuElementGuid") != null) {

                Log.d("toggleToolbar", extras.getString("targetMenuElementGuid"));

                // The 1.5 s delay gives the main fragment and the intro time to set up before the
                // menu is pushed.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toggleMenu(extras.getString("targetMenuElementGuid"));
                    }
                }, 1500);
            }

            /** Parse the deep link data */
            if (data.toString().startsWith("http")) {
                // Data starting with http is parsed as a web link and anything else as app-scheme
                // data. Both fill pageParams.
                pageParams = ParseDeepLink.ParseWithLink(data.toString());
            } else {
                pageParams = ParseDeepLink.ParseWithData(data.toString());
            }

            // A referral link opens the scanner, passing the WalletIdentifier parsed just above.
            if (data.toString().contains("Referral/Connect")) {
                Intent scannerIntent = new Intent(this, ScannerActivity.class);
                scannerIntent.putExtra("WalletIdentifier", pageParams.get("WalletIdentifier"));
                startActivity(scannerIntent);
            }

        } catch (NullPointerException e) {
            Log.d("data", "null exception");
        }

        CoordinatorLayout coordinatorLayout = findViewById(R.id.content_main);
        bottomSheetView = coordinatorLayout.findViewById(R.id.bottom_sheet);
        // The behaviour is looked up from the sheet view, so bottomSheetView must be assigned
        // first.
        behavior = ExpandedBottomSheetBehavior.from(bottomSheetView);

        bottomSheetView.post(new Runnable() {
            @Override
            public void run() {
                // It is posted so the behavior is laid out before the state is set.
                behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });

        /** Keep the bottom sheet collapsed when the user drags it */
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Dragging is answered by snapping back to collapsed. The change is posted so it
                // runs after this callback returns.
                if (behavior.getState() == BottomSheetBehavior.STATE_DRAGGING) {
                    bottomSheet.post(new Runnable() {
                        @Override
                        public void run() {
                            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        }
                    });
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

        /** Start slide show intro */
        if (data == null) {
            // A plain launch runs the intro, and createNewNotification then runs when the intro
            // ends. A deep-link launch skips the intro and shows the balloon messages at once.
            showSlideShowIntro();
        } else {
            createNewNotification();
        }

        /** Load main fragment */
        if (savedInstanceState == null) {
            // Only on a fresh start. After recreation the FragmentManager restores the main
            // fragment itself, and adding it here would stack a second one.
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.frame, new MainFragment(), getString(R.string.main_fragment))
                    .commit();
        }

        /** Facebook login listener */
        facebookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no token the hidden login button is clicked. Its callback then runs the
                // same profile request that requestFacebookProfile sends.
                if (AccessToken.getCurrentAccessToken() == null) {
                    facebookLoginButton.performClick();
                } else {
                    requestFacebookProfile();
                }
            }
        });

        /** New message receiver */
        messageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // The broadcast carries "text" for the balloon and "data", a JSON string whose
                    // DurationInMillisecond sets the auto-hide delay. Invalid JSON is caught after
                    // the text is set but before the balloon is shown.
                    final String message = intent.getExtras().get("text").toString();
                    final String dataReceived = intent.getExtras().get("data").toString();
                    Log.d("ReceivedMessage", dataReceived);

                    final JSONObject response = new JSONObject(dataReceived);

                    // Update screen
                    notificationText.setText(message);
                    notificationBackground.setVisibility(View.VISIBLE);
                    mHandler.post(showNotificationRunnable);
                    mHandler.postDelayed(hideNotificationRunnable, response.getInt("DurationInMillisecond"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };

        /** Click over cross button on balloon */
        notificationCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same steps as tapping the background, plus hiding the background at once
                // instead of when the hide runnable runs.
                mHandler.removeCallbacks(hideNotificationRunnable);
                if (continueSelectLayout.getVisibility() == View.VISIBLE) {
                    mHandler.postDelayed(resetNotificationLayoutRunnable, 30);
                }
                mHandler.post(hideNotificationRunnable);
                notificationBackground.setVisibility(View.GONE);
            }
        });

        /** Change view styles in main screen */
        gorunumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only acts while the main fragment is attached. Entering the alternate mode moves
                // the icon forward and leaving it moves the icon back, and the flag is flipped
                // before ChangeFolderType receives it.
                MainFragment mainFragment = ((MainFragment) getFragmentManager().findFragmentByTag(getString(R.string.main_fragment)));

                if (mainFragment != null) {
                    if (!gorunumFolder) {
                        mHandler.postDelayed(closeMenuRunnable, 2);
                    } else {
                        mHandler.postDelayed(open, 2);
                    }

                    gorunumFolder = !gorunumFolder;

                    mainFragment.ChangeFolderType(gorunumFolder);
                }
            }
        });

        gorunumButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {

                // setBackground needs API 16. The green circle is shown on press only when the
                // next tap will enter the alternate mode. Returning false lets the click listener
                // still run.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (gorunumFolder) {
                                gorunumLayout.setBackground(null);
                            } else {
                                gorunumLayout.setBackground(getResources().getDrawable(R.drawable.circle_green));
                            }
                            break;

                        case MotionEvent.ACTION_CANCEL:
                            gorunumLayout.setBackground(null);
                            break;
                    }
                }

                return false;
            }
        });

        /** Turn back from product selection */
        getiraliLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Inside the menu this acts as back. Elsewhere it shows the last balloon text
                // again, if there was one.
                if (getFragmentManager().findFragmentByTag(getString(R.string.menu_fragment)) != null) {
                    onBackPressed();
                } else {
                    if (!notificationText.getText().toString().equals("")) {
                        mHandler.post(showNotificationRunnable);
                    }
                }
            }
        });

        /** Click on paracode button */
        paracodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the menu fragment at a fixed menu element identifier.
                toggleMenu("8e720528-c92d-4698-b433-bb1b49ad37fe");
            }
        });

        /** Click on whatsapp link */
        findViewById(R.id.whatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent sendIntent = new Intent("android.intent.action.MAIN");
                    sendIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "Merhaba Fotoapp");
                    // The chat id is the stored contactPerson number, or its default, prefixed
                    // with 90 and stripped of separators. For example "555 000 00 00" becomes
                    // 905550000000 before the suffix.
                    sendIntent.putExtra("jid", PhoneNumberUtils.stripSeparators("90" + preferences.getString("contactPerson", "5550000000")) + "@s.whatsapp.net");
                    // Checking resolveActivity first avoids starting an intent that no installed
                    // activity handles. The catch below covers the same case if starting still
                    // fails.
                    if (sendIntent.resolveActivity(getApplicationContext().getPackageManager()) == null) {
                        Toast.makeText(getApplicationContext(), "WhatsApp y\u00fckl\u00fc de\u011fil.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    startActivity(sendIntent);
                } catch (ActivityNotFoundException e) {
                    e.fillInStackTrace();
                    Toast.makeText(getApplicationContext(), "WhatsApp y\u00fckl\u00fc de\u011fil.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        /** Click on credit card payment */
        creditCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arguments 0, 1 and 2 used by the three payment rows are the values that
                // paymentType stores.
                odemeClick(0);
            }
        });

        /** Click on cash on delivery payment */
        cashOnDeliveryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                odemeClick(1);
            }
        });

        /** Click on bank transfer/EFT payment */
        bankTransferLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                odemeClick(2);
            }
        });
    }

    View bottomSheetView;

    // Switch between alipara and default payment layouts
    public void changePaymentStatus(boolean status) {
        // true shows the alternate payment layout and hides the default one. false does the
        // reverse.
        if (status) {
            defaultPaymentLayout.setVisibility(View.GONE);
            aliparaPaymentLayout.setVisibility(View.VISIBLE);
        } else {
            defaultPaymentLayout.setVisibility(View.VISIBLE);
            aliparaPaymentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Handles extras delivered to an already running instance. Unlike onCreate, the menu opens at
     * once without the 1.5 s delay, and the intent data is not parsed.
     */
    @Override
    public void onNewIntent(Intent intent) {

        if (intent.getExtras() != null) {

            final Bundle extras = intent.getExtras();

            if (extras.getString("url") != null) {

                Intent intentContract = new Intent(this, SozlesmelerActivity.class);
                intentContract.putExtra("url", extras.getString("url"));
                startActivity(intentContract);

            } else if (extras.getString("targetMenuElementGuid") != null) {

                toggleMenu(extras.getString("targetMenuElementGuid"));
            }
        }

        super.onNewIntent(intent);
    }

    private void showSlideShowIntro() {

        try {
            // Parsing the empty default throws JSONException, so the intro is skipped when no
            // configuration has been stored.
            final JSONArray slideShows = new JSONArray(preferences.getString("SlideShows", ""));
            final JSONObject slideShow = slideShows.getJSONObject(0);

            // Only the first entry of "SlideShows" is used. It shows while the count stored under
            // its GUID is at most ShowCount; the count defaults to 0 and each showing adds one.
            // With no stored SlideShows the parse fails, so neither intro nor
            // createNewNotification runs on that launch.
            if (preferences.getInt(slideShow.getString("GUID"), 0) <= slideShow.getInt("ShowCount")) {

                // The counter is raised and committed before anything is shown, so a launch that
                // is interrupted still counts as one showing.
                editor.putInt(slideShow.getString("GUID"), preferences.getInt(slideShow.getString("GUID"), 0) + 1);
                editor.commit();

                // The icon is disabled and the frame, product tabs and bottom sheet are hidden, so
                // only the slide image shows during the intro.
                drawerToggle.setDrawerIndicatorEnabled(false);

                final ImageView slideImage = findViewById(R.id.slide_image);
                slideImage.setVisibility(View.VISIBLE);

                findViewById(R.id.frame).setVisibility(View.GONE);
                productSelect.setVisibility(View.GONE);
                bottomSheetView.setVisibility(View.GONE);

                Glide.with(this).load(R.drawable.girisalbum).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(slideImage);

                // Show balloon message
                JSONObject object = slideShow.getJSONObject("GetiraliBalloonMessage");

                if (object.getBoolean("CrossEnabled")) {
                    isNotificationClose = true;
                } else {
                    isNotificationClose = false;
                }

                notificationText.setText(object.getString("Message"));

                // Example: with a 1000 ms start delay and a 3000 ms duration, the balloon opens at
                // 1000 ms, hides at 4000 ms, and the second intro starts at 4400 ms.
                mHandler.postDelayed(showNotificationRunnable, slideShow.getInt("BalloonStartDelayInMillisecond"));

                durationNotification = object.getInt("DurationInMillisecond");
                mHandler.postDelayed(hideNotificationRunnable, durationNotification + slideShow.getInt("BalloonStartDelayInMillisecond"));

                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                // The 400 ms after the hide lets the balloon's 400 ms collapse animation finish
                // first.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showFotokaroIntro();
                    }
                }, durationNotification + slideShow.getInt("BalloonStartDelayInMillisecond") + 400);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    private void showFotokaroIntro() {

        // The second intro step. Its timings are fixed in code rather than taken from the
        // SlideShows configuration.
        drawerToggle.setDrawerIndicatorEnabled(false);

        final ImageView slideImage = findViewById(R.id.slide_image);
        slideImage.setVisibility(View.VISIBLE);

        findViewById(R.id.frame).setVisibility(View.GONE);
        productSelect.setVisibility(View.GONE);
        bottomSheetView.setVisibility(View.GONE);

        Glide.with(this).load(R.drawable.girisfotokaro).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(slideImage);

        notificationText.setText(getString(R.string.iste_fotokaron));

        // Shown at 1000 ms and hidden at 4500 ms, since durationNotification is 3500. The screen
        // is restored at 5000 ms.
        mHandler.postDelayed(showNotificationRunnable, 1000);

        durationNotification = 3500;
        mHandler.postDelayed(hideNotificationRunnable, durationNotification + 1000);

        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // The restore delay is computed now. The hide runnable zeroes durationNotification at 4500
        // ms, but that does not change this delay.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                slideImage.setVisibility(View.GONE);
                findViewById(R.id.frame).setVisibility(View.VISIBLE);
                productSelect.setVisibility(View.VISIBLE);
                bottomSheetView.setVisibility(View.VISIBLE);
                // Balloon messages are queued only now, after the intro, so they do not cover it.
                createNewNotification();

                MainFragment mainFragment = ((MainFragment) getFragmentManager().findFragmentByTag(getString(R.string.main_fragment)));

                drawerToggle.setDrawerIndicatorEnabled(true);

                if (mainFragment != null) {
                    // Storage permission is requested at the end of the intro, once the main
                    // fragment is visible again.
                    if (!mainFragment.checkPermission()) {
                        mainFragment.requestPermission();
                    }
                }
            }
        }, durationNotification + 1500);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The same session check as the send button, run each time the screen returns to the
        // foreground.
        if (App.SESSION_VALUE.equals("tokenValue")) {
            Intent intent = new Intent(MainActivity.this, SplashScreenActivity.class);
            MainActivity.this.startActivity(intent);
            MainActivity.this.finish();
        }

        // Clean cache on resume
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        // Glide's clearDiskCache must run off the main thread, so it runs on a new
                        // thread here. clearMemory in onStop runs on the main thread.
                        Glide.get(MainActivity.this).clearDiskCache();
                    }
                }).start();

        // The refresh flag is read by the adapter during rebinding, which notifyDataSetChanged
        // triggers here.
        footerImageAdapter.refresh = true;
        footerImageAdapter.notifyDataSetChanged();

        // The wallet amount is stored as a decimal string and shown as a whole number. For example
        // "12.75" parses to 12.75 and displays 12.
        final float amount = Float.valueOf(preferences.getString("paracodeAmount", "0"));
        paracodeAmount.setText(String.valueOf((int) amount));

        Mint.startSession(getApplicationContext());

        // Set work for notifications
        LocalBroadcastManager.getInstance(this).registerReceiver((messageReceiver), new IntentFilter("newMessageReceived"));
        // The receiver registration here is paired with the unregister in onStop, so broadcast
        // balloons only arrive while the screen is visible.
        QuickstartPreferences.APPLICATION_OPEN = true;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Frees Glide's memory cache while the screen is hidden. The disk cache is cleared
        // separately in onResume.
        Glide.get(this).clearMemory();
        Mint.closeSession(getApplicationContext());

        // Disable notifications listener
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        QuickstartPreferences.APPLICATION_OPEN = false;
    }

    @Override
    public void onDestroy() {

        // Cancels whichever submit or upload task is current, so its result handler does not touch
        // destroyed views.
        if (backgroundUploader != null) {
            backgroundUploader.cancel(true);
        }

        super.onDestroy();
    }

    /**
     * popBackStack is asynchronous, so the fragment is still attached when this returns. The
     * result only tells whether there was an entry to pop.
     */
    public boolean isGetFragmentBack(FragmentManager fragmentManager) {
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            return true;
        }

        return false;
    }

    public int getFragmentCount(FragmentManager fragmentManager) {

        return fragmentManager.getBackStackEntryCount();
    }

    /**
     * Moves the icon forward, marks the position in the footer, and opens or reuses the edit
     * fragment at that image.
     */
    public void setFragmentEditImage(int position) {

        mHandler.postDelayed(closeMenuRunnable, 2);

        footerImageAdapter.positionEdit = position;
        footerImageAdapter.notifyDataSetChanged();
        // An edit chosen by hand clears the send flag, so finishing the crops later shows the
        // balloon instead of going to payment.
        isBasClicked = false;

        // The scroll waits 300 ms so that it runs after the adapter has rebound following
        // notifyDataSetChanged.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                footerList.scrollToPosition(position);
            }
        }, 300);

        // With an empty back stack the edit fragment is pushed. Otherwise the fragment found by
        // its tag only switches to the new image.
        if (getFragmentCount(getFragmentManager()) == 0) {
            getFragmentManager().beginTransaction().replace(R.id.frame, new EditImageFragment(position), getString(R.string.edit_fragment)).addToBackStack(null).commit();
        } else {
            EditImageFragment editImageFragment = (EditImageFragment) getFragmentManager().findFragmentByTag(getString(R.string.edit_fragment));
            editImageFragment.changeImage(position);
        }
    }

    public void searchFragmentEdit() {

        // Entries with an isCroped value of 0 or 1 still need editing. Values of 2 or more count
        // as done, as in GetCroppedCount.
        for (int i = 0; i < selectedImages.size(); i++) {
            if (selectedImages.get(i).getIsCroped() == 0 || selectedImages.get(i).getIsCroped() == 1) {

                footerImageAdapter.positionEdit = i;
                footerImageAdapter.notifyDataSetChanged();

                final int p = i;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        footerList.scrollToPosition(p);
                    }
                }, 300);

                if (getFragmentCount(getFragmentManager()) == 0) {
                    getFragmentManager().beginTransaction().replace(R.id.frame, new EditImageFragment(i), getString(R.string.edit_fragment)).addToBackStack(null).commit();
                } else {
                    EditImageFragment editImageFragment = (EditImageFragment) getFragmentManager().findFragmentByTag(getString(R.string.edit_fragment));
                    editImageFragment.changeImage(i);
                }

                return;
            }
        }

        // When every image is cropped, the editor is popped and either the order goes on or a
        // balloon says so.
        isGetFragmentBack(getFragmentManager());
        showCropFinishedNotification();
    }

    // Edit the first image that is not cropped yet
    public void searchFragmentEdit(boolean isEdit) {

        // Same search as above, but the edit mode is passed to a new edit fragment, and the icon
        // moves only when that fragment is created.
        for (int i = 0; i < selectedImages.size(); i++) {
            if (selectedImages.get(i).getIsCroped() == 0 || selectedImages.get(i).getIsCroped() == 1) {

                footerImageAdapter.positionEdit = i;
                footerImageAdapter.notifyDataSetChanged();

                final int p = i;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        footerList.scrollToPosition(p);
                    }
                }, 300);

                if (getFragmentCount(getFragmentManager()) == 0) {

                    mHandler.postDelayed(closeMenuRunnable, 2);

                    getFragmentManager().beginTransaction().replace(R.id.frame, new EditImageFragment(i, isEdit), getString(R.string.edit_fragment)).addToBackStack(null).commit();
                } else {
                    EditImageFragment editImageFragment = (EditImageFragment) getFragmentManager().findFragmentByTag(getString(R.string.edit_fragment));
                    editImageFragment.changeImage(i);
                }

                return;
            }
        }

        isGetFragmentBack(getFragmentManager());
        showCropFinishedNotification();
    }

    private void showCropFinishedNotification () {

        // Exactly 96 entries, or a pending send press, goes straight on to BasButtonClick. The
        // check counts list entries, not copies.
        if (selectedImages.size() == 96 || isBasClicked) {
            BasButtonClick();
        } else {
            // The balloon opens at 200 ms and hides at 2000 ms. Its close button is shown.
            notificationText.setText(getString(R.string.crop_finished));
            isNotificationClose = true;
            durationNotification = 2000;
            mHandler.postDelayed(showNotificationRunnable, 200);
            mHandler.postDelayed(hideNotificationRunnable, durationNotification);
        }
    }

    /**
     * The cover editor's balloon hint, shown 200 ms after the call for about 2.8 s.
     */
    public void showCoverNotification() {
        notificationText.setText(getString(R.string.cover_notification));
        isNotificationClose = true;
        durationNotification = 3000;
        mHandler.postDelayed(showNotificationRunnable, 200);
        mHandler.postDelayed(hideNotificationRunnable, durationNotification);
    }

    /**
     * Called after an edited image is removed. It tells the main fragment, then picks the image
     * that now sits at or before the removed position.
     */
    public void changeFragmentEdit(final int position, String guid) {

        ((MainFragment) getFragmentManager().findFragmentByTag(getString(R.string.main_fragment))).DeleteFromEdit(guid);

        // Example: with 5 images, removing the last at position 4 leaves 4. Position 4 is now past
        // the end, so s is 3, the new last image.
        if (position >= selectedImages.size()) {
            final int s = position - 1;
            if (selectedImages.size() > 0) {
                footerImageAdapter.positionEdit = s;
                footerImageAdapter.notifyDataSetChanged();

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        footerList.scrollToPosition(s);
                    }
                }, 300);

                if (getFragmentCount(getFragmentManager()) == 0) {
                    getFragmentManager().beginTransaction().replace(R.id.frame, new EditImageFragment(s), getString(R.string.edit_fragment)).addToBackStack(null).commit();
                } else {
                    EditImageFragment editImageFragment = (EditImageFragment) getFragmentManager().findFragmentByTag(getString(R.string.edit_fragment));
                    editImageFragment.changeImage(s);
                }
            } else {
                // With no images left, the footer selection is cleared and back leaves the editor.
                footerImageAdapter.positionEdit = -1;
                footerImageAdapter.notifyDataSetChanged();
                onBackPressed();
            }


        } else if (position < selectedImages.size()) {

            // The list shifted left, so the same position now holds the image that followed the
            // removed one.
            footerImageAdapter.positionEdit = position;
            footerImageAdapter.notifyDataSetChanged();

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    footerList.scrollToPosition(position);
                }
            }, 300);

            if (getFragmentCount(getFragmentManager()) == 0) {
                getFragmentManager().beginTransaction().replace(R.id.frame, new EditImageFragment(position), getString(R.string.edit_fragment)).addToBackStack(null).commit();
            } else {
                EditImageFragment editImageFragment = (EditImageFragment) getFragmentManager().findFragmentByTag(getString(R.string.edit_fragment));
                editImageFragment.changeImage(position);
            }
        } else if (position == 0) {
            mHandler.postDelayed(closeMenuRunnable, 2);

            footerImageAdapter.positionEdit = position - 1;
            footerImageAdapter.notifyDataSetChanged();
            onBackPressed();
        }
    }

    public void odemeClick(int paymentMethod) {

        // -2 selects credit card and also sets paymentType to 0, so the step below that resets the
        // previous choice is skipped.
        if (paymentMethod == -2) {
            paymentMethod = 0;
            paymentType = 0;
        }

        // The upload fragment must be attached, because its panels are changed directly in each
        // branch.
        UploadImageFragment uploadImageFragment = (UploadImageFragment) getFragmentManager().findFragmentByTag(getString(R.string.upload_image));

        if (paymentMethod == 2) {
            // Analytics for bank transfer button click
            getDefaultTracker().setClientId(preferences.getString("userHash", ""));
            // Each branch sends a screen view with the user hash as client id, fills the chosen
            // circle, tints its icon white, and shows only its own panel.
            getDefaultTracker().setScreenName("Android - Sipari\u015f - EFT/Havale");
            getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());

            bankTransferBackground.setBackgroundResource(R.drawable.circle_green2);
            bankTransferIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.White));

            uploadImageFragment.uploadList.setVisibility(View.INVISIBLE);
            uploadImageFragment.eftNative.setVisibility(View.VISIBLE);
            uploadImageFragment.kapidaNative.setVisibility(View.INVISIBLE);
            uploadImageFragment.paymentNative.setVisibility(View.INVISIBLE);
        } else if (paymentMethod == 1) {
            // Analytics for cash on delivery button click
            getDefaultTracker().setClientId(preferences.getString("userHash", ""));
            getDefaultTracker().setScreenName("Android - Sipari\u015f - Kap\u0131da \u00d6deme");
            getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());

            cashOnDeliveryBackground.setBackgroundResource(R.drawable.circle_green2);
            cashOnDeliveryIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.White));

            uploadImageFragment.uploadList.setVisibility(View.INVISIBLE);
            uploadImageFragment.eftNative.setVisibility(View.INVISIBLE);
            uploadImageFragment.kapidaNative.setVisibility(View.VISIBLE);
            uploadImageFragment.paymentNative.setVisibility(View.INVISIBLE);
        } else {
            // Analytics for credit card button click
            getDefaultTracker().setClientId(preferences.getString("userHash", ""));
            getDefaultTracker().setScreenName("Android - Sipari\u015f - Kredi Kart\u0131");
            getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());

            creditCardBackground.setBackgroundResource(R.drawable.circle_green2);
            creditCardIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.White));

            uploadImageFragment.uploadList.setVisibility(View.INVISIBLE);
            uploadImageFragment.eftNative.setVisibility(View.INVISIBLE);
            uploadImageFragment.kapidaNative.setVisibility(View.INVISIBLE);
            uploadImageFragment.paymentNative.setVisibility(View.VISIBLE);
        }

        // A different earlier choice gets its outline and primary-colour icon back. With no
        // earlier choice, -1, nothing is reset.
        if (paymentType != paymentMethod && paymentType != -1) {
            if (paymentType == 0) {
                creditCardBackground.setBackgroundResource(R.drawable.circle_border_green);
                creditCardIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
            } else if (paymentType == 1) {
                cashOnDeliveryBackground.setBackgroundResource(R.drawable.circle_border_green);
                cashOnDeliveryIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
            } else if (paymentType == 2) {
                bankTransferBackground.setBackgroundResource(R.drawable.circle_border_green);
                bankTransferIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
            }
        }

        // The fragment is told of the choice before paymentType is updated to the new method.
        uploadImageFragment.changePaymentMethod(paymentMethod);

        paymentType = paymentMethod;
    }

    public void BasButtonClick() {

        // Exit from review menu
        gorunumFolder = false;

        // Remembered so that the crop-finished path in showCropFinishedNotification comes back
        // here.
        isBasClicked = true;

        // Entries with isCroped of 2 or more are collected. The order screen opens only when all
        // entries are in this list.
        cropList.clear();

        for (Images i : selectedImages) {
            if (i.getIsCroped() >= 2) {
                cropList.add(i);
            }
        }

        if (cropList.size() == selectedImages.size()) {
            if (backgroundUploader != null) {
                backgroundUploader.cancel(true);
            }

            // The running upload is cancelled, the icon moves forward, and every payment circle is
            // reset, because the upload fragment starts with no method chosen.
            mHandler.postDelayed(closeMenuRunnable, 2);

            paymentType = -1;

            creditCardBackground.setBackgroundResource(R.drawable.circle_border_green);
            creditCardIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
            cashOnDeliveryBackground.setBackgroundResource(R.drawable.circle_border_green);
            cashOnDeliveryIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
            bankTransferBackground.setBackgroundResource(R.drawable.circle_border_green);
            bankTransferIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));

            // Any edit fragment is removed before the upload fragment replaces the frame's content
            // and goes onto the back stack.
            EditImageFragment editImageFragment = (EditImageFragment) getFragmentManager().findFragmentByTag(getString(R.string.edit_fragment));

            if (editImageFragment != null) {
                getFragmentManager().beginTransaction().remove(editImageFragment).commit();
            }

            getFragmentManager().beginTransaction().replace(R.id.frame, new UploadImageFragment(), getString(R.string.upload_image)).addToBackStack(null).commit();
            // Runs the commits now, so the upload fragment is attached by tag when this method
            // returns, as odemeClick requires.
            getFragmentManager().executePendingTransactions();

        } else {
            // Not every image is cropped yet, so the first uncropped image opens in the editor and
            // a balloon appears at 200 ms and hides at 2700 ms.
            searchFragmentEdit(false);

            notificationText.setText(getString(R.string.crop_not_finished));

            isNotificationClose = true;
            durationNotification = 2500;
            mHandler.postDelayed(showNotificationRunnable, 200);
            mHandler.postDelayed(hideNotificationRunnable, durationNotification + 200);

        }
    }

    public void BasButtonFromUpload() {

        // Only product 1 has the copy-count prompts. Other products go straight to BasButtonClick.
        if (activeProductId == 1) {

            // Counts copies, not entries. Three entries with counts 10, 20 and 15 give 45, which
            // gets the first prompt.
            int count = GetTotalImageCount();

            if (count < 48) {

                // Bottom margin 0 and bottom gravity make room for the continue row.
                // resetNotificationLayoutRunnable restores them 100 ms after the hide.
                LinearLayout.LayoutParams parameters = (LinearLayout.LayoutParams) notificationText.getLayoutParams();
                parameters.setMargins(dpToPx(71), dpToPx(8), dpToPx(64), dpToPx(0));
                notificationText.setLayoutParams(parameters);

                notificationText.setText(getString(R.string.notification_album_hediye));

                isNotificationClose = true;
                // With this flag set, a timed hide or a background tap ends in BasButtonClick.
                // Tapping the continue row clears it, so that choice keeps the user selecting.
                continueForDiscount = true;

                continueSelectLayout.setVisibility(View.VISIBLE);
                continueSelectText.setText(getString(R.string.yirmi_dorte_tamamla));
                notificationLayout.setGravity(Gravity.BOTTOM);

                mHandler.post(showNotificationRunnable);
                durationNotification = 4000;
                mHandler.postDelayed(hideNotificationRunnable, durationNotification);

                // Runs at 4100 ms, after the hide at 4000 ms has begun.
                mHandler.postDelayed(resetNotificationLayoutRunnable, durationNotification + 100);
            } else if (count >= 48 && count < 96) {

                // From 48 to 95 copies the second prompt appears, with a longer 6000 ms display.
                // Its reset runs at 6100 ms.
                LinearLayout.LayoutParams parameters = (LinearLayout.LayoutParams) notificationText.getLayoutParams();
                parameters.setMargins(dpToPx(71), dpToPx(8), dpToPx(64), dpToPx(0));
                notificationText.setLayoutParams(parameters);

                notificationText.setText(getString(R.string.notification_album_hediye_kazandin));

                isNotificationClose = true;
                continueForDiscount = true;

                continueSelectLayout.setVisibility(View.VISIBLE);
                notificationLayout.setGravity(Gravity.BOTTOM);
                continueSelectText.setText(getString(R.string.kirk_sekize_tamamla));

                mHandler.post(showNotificationRunnable);
                durationNotification = 6000;
                mHandler.postDelayed(hideNotificationRunnable, durationNotification);

                mHandler.postDelayed(resetNotificationLayoutRunnable, durationNotification + 100);

            } else if (count >= 96) {
                // 96 or more copies needs no prompt.
                BasButtonClick();
            }
        } else {
            BasButtonClick();
        }
    }

    /**
     * Counts entries, not copies, whose isCroped is 2 or more.
     */
    public int GetCroppedCount() {

        int croppedCount = 0;

        for (int i = 0; i < selectedImages.size(); i++) {
            if (selectedImages.get(i).getIsCroped() >= 2) {
                croppedCount++;
            }
        }

        return croppedCount;
    }

    /**
     * Both side-glance chains start together. Each one steps through three positions over about
     * 1.2 s.
     */
    public void ClickGozler() {
        mHandler.post(rightEyeSideStart);
        mHandler.post(leftEyeSideStart);
    }

    public void ScrollGozler(int scrollState) {

        // Idle runs the blink chain start, mid, end. Dragging runs restart, finish, end. Other
        // scroll states leave the eyes alone.
        switch (scrollState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                mHandler.post(blinkRightEyeStart);
                break;

            case RecyclerView.SCROLL_STATE_DRAGGING:
                mHandler.post(blinkRightEyeRestart);
                break;
        }
    }

    public void setTotalPrice() {

        // An empty list returns without any change, so the last totals stay on screen.
        if (selectedImages.size() > 0) {

            // Apply user attached album name
            String albumName = preferences.getString("albumName" + preferences.getString("albumGUID", ""), "");

            // The album name is stored under "albumName" plus the album GUID. The text "null" is
            // treated like an empty name.
            if (albumName.equals("") || albumName.equals("null")) {

                // Below 14 entries naming is disabled and the hint points to editing. From 14
                // entries on, the field is enabled, and a stored name is shown.
                if (selectedImages.size() < 14) {

                    albumNameEdit.setText("");
                    albumNameEdit.setEnabled(false);
                    albumNameEdit.setHint(Character.toString('\u25bc') + getString(R.string.fotografini_duzenle) + Character.toString('\u25bc'));
                } else {

                    albumNameEdit.setHint(getString(R.string.albumunuze_bir_isim_verin));
                    albumNameEdit.setEnabled(true);
                }
            } else {

                if (selectedImages.size() < 14) {

                    albumNameEdit.setHint(Character.toString('\u25bc') + getString(R.string.fotografini_duzenle) + Character.toString('\u25bc'));
                    albumNameEdit.setEnabled(false);
                    albumNameEdit.setText("");
                } else {

                    albumNameEdit.setText(albumName);
                    albumNameEdit.setEnabled(true);
                }

            }

            // The copies of every entry are summed. The sum is cast to int both for the price
            // lookup and for the count text.
            double totalCount = 0;

            for (int i = 0; i < selectedImages.size(); i++) {
                totalCount += selectedImages.get(i).getCount();
            }

            // The first entry's model name decides the price table for the whole selection.
            final String key = selectedImages.get(0).getModelName();

            // Example: a price of 24.5 is rounded to 24.5 and becomes "24,5". With no tier
            // matching the exact count, the price is 0 and shows as "0,0".
            String price = String.valueOf(round(setQuantity(key, (int) totalCount), 2)).replace(".", ",");

            SpannableString str = new SpannableString(price);
            // The last comma is found. String.valueOf of a double always contains a point, so
            // after the replace a comma exists.
            int commaIndex = 0;
            for (int i = 0; i < price.length(); i++) {
                if (price.charAt(i) == ',') {
                    commaIndex = i;
                }
            }
            // Halves the size of the decimal part, the comma included. For "24,5" the span covers
            // characters 2 to 4.
            str.setSpan(new RelativeSizeSpan(0.5f), commaIndex, price.length(), 0);
            totalPriceText.setText(str);
            totalCountText.setText(String.valueOf((int) totalCount));
        }

    }

    /**
     * Not a setter: it looks up the size whose Name equals key and returns the PhotoPrice of the
     * tier whose Quantity equals quantity exactly.
     */
    public double setQuantity(String key, int quantity) {

        try {
            // Parsing the empty default throws and returns 0, so there are no prices before the
            // first configuration fetch.
            JSONArray sizesArray = new JSONArray(preferences.getString("sizesAndPrices", ""));
            for (int i = 0; i < sizesArray.length(); i++) {
                JSONObject o = sizesArray.getJSONObject(i);
                String sizeName = o.getString("Name");

                if (sizeName.equals(key)) {
                    JSONArray prices = o.getJSONArray("Prices");
                    Log.d("name", key + "/" + prices.length());
                    // Recorded for every size with a matching name, even when no tier then
                    // matches.
                    maxLimitPhoto = prices.length();

                    for (int j = 0; j < prices.length(); j++) {
                        JSONObject s = prices.getJSONObject(j);
                        // Example: with tiers for 24 and 48, a quantity of 30 matches neither, and
                        // the method returns 0 after the loop.
                        if (quantity == s.getInt("Quantity")) {
                            return s.getDouble("PhotoPrice");
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    public void SetUpForRecyclerView() {

        // A horizontal strip. The adapter also gets the edit position and the footer's
        // peek-and-pop helper.
        footerLayoutManager = new LinearLayoutManager(this);
        footerLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        footerList.setLayoutManager(footerLayoutManager);

        footerImageAdapter = new FooterImageAdapter(this, selectedImages, editPosition, peekAndPopFooter);
        footerList.setAdapter(footerImageAdapter);
    }

    /**
     * Handles back navigation between the view mode, upload, edit and menu fragments.
     */
    @Override
    public void onBackPressed() {

        // While the cover editor shows a photo preview, back is consumed and does nothing.
        final CoverEditFragment coverEditFragment = (CoverEditFragment) getFragmentManager().findFragmentByTag("cover_edit");

        if (coverEditFragment != null) {
            if (coverEditFragment.isViewPhoto) {
                return;
            }
        }

        MainFragment mainFragment = (MainFragment) getFragmentManager().findFragmentByTag(getString(R.string.main_fragment));

        // An offset of at least 0.995 means the icon has finished moving forward. In alternate
        // mode, an inner view passes the current mode on to the fragment, and otherwise the mode
        // is left and the icon returns.
        if (gorunumFolder && drawerSlideOffset >= 0.995f && mainFragment != null) {
            if (gorunumInside) {
                mainFragment.ChangeFolderType(gorunumFolder);
            } else {
                gorunumFolder = !gorunumFolder;
                gorunumInside = false;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    gorunumLayout.setBackground(null);
                }

                mainFragment.ChangeFolderType(gorunumFolder);

                mHandler.postDelayed(open, 2);
            }
        } else {
            // From here on the back stack is not empty. Each branch picks the fragment combination
            // that is showing.
            if (getFragmentManager().getBackStackEntryCount() > 0) {

                MenuFragment menuFragment = (MenuFragment) getFragmentManager().findFragmentByTag(getString(R.string.menu_fragment));

                if (menuFragment == null) {

                    CoverEditFragment coverEdit = (CoverEditFragment) getFragmentManager().findFragmentByTag(getString(R.string.cover_edit));
                    UploadImageFragment uploadImageFragment = ((UploadImageFragment) getFragmentManager().findFragmentByTag(getString(R.string.upload_image)));

                    // The cover editor is open over the upload screen. One pop closes it, and the
                    // upload screen is restored.
                    if (uploadImageFragment != null && coverEdit != null) {

                        if (isGetFragmentBack(getFragmentManager())) {

                            uploadImageFragment.isCoverEdit = false;
                            uploadImageFragment.SetAlbumName();
                            uploadImageFragment.backgroundImage.setVisibility(View.VISIBLE);

                            // When the fragment's imagesList is empty, a method is chosen
                            // directly. Otherwise the list is shown and the selection is cleared.
                            if (uploadImageFragment.imagesList.size() == 0) {
                                // Method 1 is chosen when the stored wallet amount covers
                                // totalPriceBankTransfer. Otherwise -2 selects credit card.
                                if (Double.valueOf(preferences.getString("paracodeAmount", "")) >= uploadImageFragment.totalPriceBankTransfer) {
                                    odemeClick(1);
                                } else {
                                    odemeClick(-2);
                                }
                            } else {
                                uploadImageFragment.paymentNative.setVisibility(View.INVISIBLE);
                                uploadImageFragment.uploadList.setVisibility(View.VISIBLE);
                                uploadImageFragment.eftNative.setVisibility(View.INVISIBLE);
                                uploadImageFragment.kapidaNative.setVisibility(View.INVISIBLE);

                                paymentType = -1;

                                creditCardBackground.setBackgroundResource(R.drawable.circle_border_green);
                                creditCardIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                                cashOnDeliveryBackground.setBackgroundResource(R.drawable.circle_border_green);
                                cashOnDeliveryIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                                bankTransferBackground.setBackgroundResource(R.drawable.circle_border_green);
                                bankTransferIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                            }

                            // The bottom padding animates back to 110 dp over 200 ms. At density 2
                            // that is 110 * 2 + 0.5 = 220.5, which truncates to 220 px.
                            uploadImageFragment.coverButtonText.setText(getString(R.string.kapak));

                            ValueAnimator valueAnimator = ValueAnimator.ofInt(uploadImageFragment.background.getPaddingBottom(), (int) (110 * getResources().getDisplayMetrics().density + 0.5));

                            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                    uploadImageFragment.background.setPadding(0, 0, 0, (int) valueAnimator.getAnimatedValue());
                                }
                            });
                            valueAnimator.setDuration(200);

                            valueAnimator.start();

                            // The sheet was hidden for the cover editor, so it is expanded again.
                            openBehaviorState();

                        }
                    } else if (uploadImageFragment == null) {

                        // Leaving the editor sets showDialog on the main fragment before the pop.
                        if (getFragmentManager().findFragmentByTag(getString(R.string.edit_fragment)) != null && mainFragment != null) {
                            mainFragment.showDialog = true;
                        }

                        // The icon moves back only if it was fully forward when the pop happened.
                        if (isGetFragmentBack(getFragmentManager())) {
                            if (drawerSlideOffset >= 0.995f) {
                                mHandler.postDelayed(open, 2);
                            }
                        }
                    } else {

                        // On the upload screen with a method chosen and a non-empty imagesList,
                        // the first back only clears the choice.
                        if (paymentType != -1) {
                            if (uploadImageFragment.imagesList.size() == 0) {

                                // Leaving takes two passes. The first shows the confirm dialog,
                                // and Yes sets exitUpload and calls this method again, which pops
                                // and clears the flag.
                                if (!exitUpload) {
                                    new AlertDialog.Builder(this)
                                            .setTitle(getString(R.string.uyari))
                                            .setMessage((activeProductId == 1) ? getString(R.string.cikis_upload_mesaj) : getString(R.string.cikis_upload_mesaj_without_cover))
                                            .setPositiveButton(getString(R.string.evet), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    if (drawerSlideOffset >= 0.995f) {
                                                        mHandler.postDelayed(open, 2);
                                                    }
                                                    exitUpload = true;
                                                    onBackPressed();
                                                }
                                            })
                                            .setNegativeButton(getString(R.string.hayir), null)
                                            .show();
                                } else {
                                    isGetFragmentBack(getFragmentManager());
                                    exitUpload = false;
                                }

                            } else {
                                // The upload list returns, and every method circle is reset to its
                                // unselected look.
                                uploadImageFragment.uploadList.setVisibility(View.VISIBLE);
                                uploadImageFragment.eftNative.setVisibility(View.INVISIBLE);
                                uploadImageFragment.kapidaNative.setVisibility(View.INVISIBLE);
                                uploadImageFragment.paymentNative.setVisibility(View.INVISIBLE);
                                paymentType = -1;

                                creditCardBackground.setBackgroundResource(R.drawable.circle_border_green);
                                creditCardIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                                cashOnDeliveryBackground.setBackgroundResource(R.drawable.circle_border_green);
                                cashOnDeliveryIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                                bankTransferBackground.setBackgroundResource(R.drawable.circle_border_green);
                                bankTransferIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                            }
                        } else {

                            if (!exitUpload) {
                                new AlertDialog.Builder(this)
                                        .setTitle(getString(R.string.uyari))
                                        .setMessage((activeProductId == 1) ? getString(R.string.cikis_upload_mesaj) : getString(R.string.cikis_upload_mesaj_without_cover))
                                        .setPositiveButton(getString(R.string.evet), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (drawerSlideOffset >= 0.995f) {
                                                    mHandler.postDelayed(open, 2);
                                                }
                                                exitUpload = true;
                                                onBackPressed();
                                            }
                                        })
                                        .setNegativeButton(getString(R.string.hayir), null)
                                        .show();
                            } else {
                                isGetFragmentBack(getFragmentManager());
                                exitUpload = false;
                            }
                        }
                    }
                }

                // In the menu fragment, when its web page is open, back goes back in web history
                // unless the previous entry is about:blank. Otherwise the menu moves to its list
                // position.
                if (drawerSlideOffset >= 0.995f && menuFragment != null) {
                    if (menuFragment.menuOpen) {
                        menuFragment.webHistory = menuFragment.webView.copyBackForwardList();
                        if (menuFragment.webView.canGoBack() && !menuFragment.webHistory.getItemAtIndex(menuFragment.webHistory.getCurrentIndex() - 1).getUrl().equals("about:blank")) {
                            menuFragment.webView.goBack();
                        } else {
                            menuFragment.menuPosition();
                        }
                    } else {
                        // When the menu's web page is not open, the menu is popped and the icon
                        // moves back.
                        if (mainFragment != null) {
                            mainFragment.showDialog = true;
                        }

                        if (isGetFragmentBack(getFragmentManager())) {
                            mHandler.postDelayed(open, 2);
                        }
                    }
                }
            } else {
                // An empty back stack falls back to the default behaviour, which finishes the
                // activity.
                super.onBackPressed();
            }
        }
    }

    /**
     * The toolbar icon's progress: 0.005 at the start and 0.995 when fully moved. Each step adds
     * or subtracts 0.05, so a full move takes 20 steps of 2 ms.
     */
    float drawerSlideOffset = 0.005f;

    Runnable closeMenuRunnable = new Runnable() {
        @Override
        public void run() {
            // Removing its own pending posts first means that when two callers post this runnable,
            // only one stepping chain goes on.
            mHandler.removeCallbacks(closeMenuRunnable);

            // From 0.005, twenty steps reach 1.005. The next run sees at least 0.995, clamps to
            // 0.995, and stops.
            if (drawerSlideOffset >= 0.995f) {
                drawerSlideOffset = 0.995f;
                canClickAction = true;
                // The drawer stays locked closed at both ends, so swiping never opens it. Only the
                // icon animates.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                isMenuToggle = false;
                mHandler.removeCallbacks(closeMenuRunnable);
                return;
            } else {
                // Taps are blocked while the icon moves, and each step reposts itself 2 ms later.
                canClickAction = false;
                drawerSlideOffset += 0.05f;
                drawerToggle.onDrawerSlide(drawerLayout, drawerSlideOffset);
                mHandler.postDelayed(closeMenuRunnable, 2);
            }
        }
    };

    /**
     * The reverse of closeMenuRunnable: it steps down to 0.005 and then sets isMenuToggle to true.
     */
    public Runnable open = new Runnable() {
        @Override
        public void run() {
            mHandler.removeCallbacks(open);

            // The same clamp at the lower end: a value that has passed 0.005 is set back to
            // exactly 0.005.
            if (drawerSlideOffset <= 0.005f) {
                drawerSlideOffset = 0.005f;
                canClickAction = true;
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                isMenuToggle = true;
                mHandler.removeCallbacks(open);
                return;
            } else {
                canClickAction = false;
                drawerSlideOffset -= 0.05f;
                drawerToggle.onDrawerSlide(drawerLayout, drawerSlideOffset);
                mHandler.postDelayed(open, 2);
            }
        }
    };

    Runnable showNotificationRunnable = new Runnable() {
        @Override
        public void run() {
            // A second show posted while this one waits is dropped. Only the animation started
            // here runs.
            mHandler.removeCallbacks(showNotificationRunnable);

            notificationBackground.setVisibility(View.VISIBLE);

            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

            // The target balloon height is the screen width minus 60 px. A 1080 px wide screen
            // gives 1020 px.
            final int height = displaymetrics.widthPixels - 60;

            // Grows from the current height over 400 ms. The layout is requested on each frame so
            // the new height takes effect.
            ValueAnimator valueAnimator = ValueAnimator.ofInt(notificationBalloon.getLayoutParams().height, height);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {

                    notificationBalloon.getLayoutParams().height = (int) valueAnimator.getAnimatedValue();
                    notificationBalloon.requestLayout();

                    // Text and close button appear only on the frame that reaches the exact
                    // target. The close button appears only when isNotificationClose is true.
                    if ((int) valueAnimator.getAnimatedValue() == height) {

                        if (isNotificationClose) {
                            notificationCloseButton.setVisibility(View.VISIBLE);
                        }

                        notificationText.setVisibility(View.VISIBLE);
                    }
                }
            });
            valueAnimator.setDuration(400);

            valueAnimator.start();

        }
    };

    Runnable hideNotificationRunnable = new Runnable() {
        @Override
        public void run() {
            // Cancelling any queued hide keeps one timed hide from following an immediate one.
            mHandler.removeCallbacks(hideNotificationRunnable);

            // Zeroed so that callers reading durationNotification see that no balloon is active.
            durationNotification = 0;

            // The contents vanish at once, and the continue row returns to its default text state
            // for the next prompt.
            notificationCloseButton.setVisibility(View.GONE);
            notificationText.setVisibility(View.GONE);

            notificationBackground.setVisibility(View.GONE);

            continueSelectLayout.setVisibility(View.GONE);
            continueCheckIcon.setVisibility(View.GONE);
            continueSelectText.setVisibility(View.VISIBLE);

            // Collapses from the current height to 0 over 400 ms.
            ValueAnimator valueAnimator = ValueAnimator.ofInt(notificationBalloon.getLayoutParams().height, 0);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {

                    notificationBalloon.getLayoutParams().height = (int) valueAnimator.getAnimatedValue();
                    notificationBalloon.requestLayout();

                    // Under 10 px the discount prompt counts as dismissed. The flag is cleared
                    // right after, so BasButtonClick runs only once per collapse.
                    if ((int) valueAnimator.getAnimatedValue() < 10) {
                        if (continueForDiscount) {
                            BasButtonClick();
                        }

                        continueForDiscount = false;
                    }

                    // At height 0 the next queued message is shown. This is what displays the
                    // queue one balloon after another.
                    if ((int) valueAnimator.getAnimatedValue() == 0) {
                        if (pendingNotifications.length() > 0) {
                            showNextBalloonNotification();
                        }
                    }
                }
            });
            valueAnimator.setDuration(400);

            valueAnimator.start();

            // Restores the default so the next balloon shows its close button unless its own
            // setting changes this.
            isNotificationClose = true;

        }
    };

    /**
     * Moves both eyes' tops to 19.5 dp over 500 ms, then hands over to the mid step. For example,
     * at density 3 the target is 19.5 * 3 + 0.5 = 59 px.
     */
    Runnable blinkRightEyeStart = new Runnable() {
        @Override
        public void run() {
            mHandler.removeCallbacks(blinkRightEyeStart);

            ValueAnimator valueAnimator = ValueAnimator.ofInt(sagGoz.getTop(), (int) (19.5 * getResources().getDisplayMetrics().density + 0.5));
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {

                    sagGoz.setTop((int) valueAnimator.getAnimatedValue());
                    solGoz.setTop((int) valueAnimator.getAnimatedValue());
                }
            });
            valueAnimator.setDuration(500);

            valueAnimator.start();

            // The next step is posted with the same 500 ms as this animation, so each step starts
            // where the previous one ends.
            mHandler.postDelayed(blinkRightEyeMid, 500);
        }
    };

    /**
     * Lowers both eyes to 25 dp over 600 ms, then posts the end step.
     */
    Runnable blinkRightEyeMid = new Runnable() {
        @Override
        public void run() {
            mHandler.removeCallbacks(blinkRightEyeMid);

            ValueAnimator valueAnimator = ValueAnimator.ofInt(sagGoz.getTop(), (int) (25 * getResources().getDisplayMetrics().density + 0.5));
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {

                    sagGoz.setTop((int) valueAnimator.getAnimatedValue());
                    solGoz.setTop((int) valueAnimator.getAnimatedValue());
                }
            });
            valueAnimator.setDuration(600);

            valueAnimator.start();

            mHandler.postDelayed(blinkRightEyeEnd, 600);
        }
    };

    /**
     * Settles both eyes at 23 dp over 200 ms and ends the blink chain.
     */
    Runnable blinkRightEyeEnd = new Runnable() {
        @Override
        public void run() {
            mHandler.removeCallbacks(blinkRightEyeEnd);

            Log.d("left", String.valueOf(pxToDp(sagGoz.getTop())));

            ValueAnimator valueAnimator = ValueAnimator.ofInt(sagGoz.getTop(), (int) (23 * getResources().getDisplayMetrics().density + 0.5));
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {

                    sagGoz.setTop((int) valueAnimator.getAnimatedValue());
                    solGoz.setTop((int) valueAnimator.getAnimatedValue());
                }
            });
            valueAnimator.setDuration(200);

            valueAnimator.start();

        }
    };

    /**
     * Used while the footer is dragged: both eyes drop to 25 dp in 200 ms, then the finish step
     * runs.
     */
    Runnable blinkRightEyeRestart = new Runnable() {
        @Override
        public void run() {
            mHandler.removeCallbacks(blinkRightEyeRestart);

            ValueAnimator valueAnimator = ValueAnimator.ofInt(sagGoz.getTop(), (int) (25 * getResources().getDisplayMetrics().density + 0.5));
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {

                    sagGoz.setTop((int) valueAnimator.getAnimatedValue());
                    solGoz.setTop((int) valueAnimator.getAnimatedValue());
                }
            });
            valueAnimator.setDuration(200);

            valueAnimator.start();

            mHandler.postDelayed(blinkRightEyeFinish, 200);
        }
    };

    /**
     * Raises both eyes to 19.5 dp over 600 ms, then settles them through the end step at 23 dp.
     */
    Runnable blinkRightEyeFinish = new Runnable() {
        @Override
        public void run() {
            mHandler.removeCallbacks(blinkRightEyeFinish);

            ValueAnimator valueAnimator = ValueAnimator.ofInt(sagGoz.getTop(), (int) (19.5 * getResources().getDisplayMetrics().density + 0.5));
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {

                    sagGoz.setTop((int) valueAnimator.getAnimatedValue());
                    solGoz.setTop((int) valueAnimator.getAnimatedValue());
                }
            });
            valueAnimator.setDuration(600);

            valueAnimator.start();

            mHandler.postDelayed(blinkRightEyeEnd, 600);
        }
    };

    /**
     * Moves both eyes' tops to 23 dp over 500 ms without posting a further step.
     */
    Runnable rightEyeTopReset = new Runnable() {
        @Override
        public void run() {
            mHandler.removeCallbacks(rightEyeTopReset);

            ValueAnimator valueAnimator = ValueAnimator.ofInt(sagGoz.getTop(), (int) (23 * getResources().getDisplayMetrics().density + 0.5));
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {

                    sagGoz.setTop((int) valueAnimator.getAnimatedValue());
                    solGoz.setTop((int) valueAnimator.getAnimatedValue());
                }
            });
            valueAnimator.setDuration(500);

            valueAnimator.start();

        }
    };

    /**
     * Right eye side glance: its left edge goes to 13 dp in 400 ms, then 18.5 dp, then settles at
     * 16.5 dp.
     */
    Runnable rightEyeSideStart = new Runnable() {
        @Override
        public void run() {
            mHandler.removeCallbacks(rightEyeSideStart);

            // setLeft moves the view's bounds directly without a layout pass, so the view keeps
            // its size and the next layout places it by its layout params again.
            ValueAnimator valueAnimator = ValueAnimator.ofInt(sagGoz.getLeft(), (int) (13 * getResources().getDisplayMetrics().density + 0.5));
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {

                    sagGoz.setLeft((int) valueAnimator.getAnimatedValue());
                }
            });
            valueAnimator.setDuration(400);

            valueAnimator.start();

            mHandler.postDelayed(rightEyeSideMid, 400);
        }
    };

    /**
     * The second step of the right-eye glance: 18.5 dp over 600 ms, then the end step.
     */
    Runnable rightEyeSideMid = new Runnable() {
        @Override
        public void run() {
            mHandler.removeCallbacks(rightEyeSideMid);

            ValueAnimator valueAnimator = ValueAnimator.ofInt(sagGoz.getLeft(), (int) (18.5 * getResources().getDisplayMetrics().density + 0.5));
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {

                    sagGoz.setLeft((int) valueAnimator.getAnimatedValue());
                }
            });
            valueAnimator.setDuration(600);

            valueAnimator.start();

            mHandler.postDelayed(rightEyeSideEnd, 600);
        }
    };

    /**
     * Settles the right eye at 16.5 dp over 200 ms.
     */
    Runnable rightEyeSideEnd = new Runnable() {
        @Override
        public void run() {
            mHandler.removeCallbacks(rightEyeSideEnd);

            ValueAnimator valueAnimator = ValueAnimator.ofInt(sagGoz.getLeft(), (int) (16.5 * getResources().getDisplayMetrics().density + 0.5));
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {

                    sagGoz.setLeft((int) valueAnimator.getAnimatedValue());
                }
            });
            valueAnimator.setDuration(200);

            valueAnimator.start();
        }
    };

    /**
     * Left eye side glance: 27 dp in 400 ms, then 32.5 dp, then settles at 29 dp.
     */
    Runnable leftEyeSideStart = new Runnable() {
        @Override
        public void run() {
            mHandler.removeCallbacks(leftEyeSideStart);

            ValueAnimator valueAnimator = ValueAnimator.ofInt(solGoz.getLeft(), (int) (27 * getResources().getDisplayMetrics().density + 0.5));
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {

                    solGoz.setLeft((int) valueAnimator.getAnimatedValue());
                }
            });
            valueAnimator.setDuration(400);

            valueAnimator.start();

            mHandler.postDelayed(leftEyeSideMid, 400);
        }
    };

    /**
     * The second step of the left-eye glance: 32.5 dp over 600 ms, then the end step.
     */
    Runnable leftEyeSideMid = new Runnable() {
        @Override
        public void run() {
            mHandler.removeCallbacks(leftEyeSideMid);

            ValueAnimator valueAnimator = ValueAnimator.ofInt(solGoz.getLeft(), (int) (32.5 * getResources().getDisplayMetrics().density + 0.5));
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {

                    solGoz.setLeft((int) valueAnimator.getAnimatedValue());
                }
            });
            valueAnimator.setDuration(600);

            valueAnimator.start();

            mHandler.postDelayed(leftEyeSideEnd, 600);
        }
    };

    /**
     * Settles the left eye at 29 dp over 200 ms.
     */
    Runnable leftEyeSideEnd = new Runnable() {
        @Override
        public void run() {
            mHandler.removeCallbacks(leftEyeSideEnd);

            ValueAnimator valueAnimator = ValueAnimator.ofInt(solGoz.getLeft(), (int) (29 * getResources().getDisplayMetrics().density + 0.5));
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {

                    solGoz.setLeft((int) valueAnimator.getAnimatedValue());
                }
            });
            valueAnimator.setDuration(200);

            valueAnimator.start();
        }
    };

    /**
     * Zeroes cikisCount when it runs.
     */
    Runnable resetExitCountRunnable = new Runnable() {
        @Override
        public void run() {
            mHandler.removeCallbacks(resetExitCountRunnable);

            cikisCount = 0;
        }
    };

    /**
     * Restores centred gravity and an 18 dp bottom margin, which undoes the bottom gravity and
     * zero margin set by BasButtonFromUpload.
     */
    Runnable resetNotificationLayoutRunnable = new Runnable() {
        @Override
        public void run() {
            mHandler.removeCallbacks(resetNotificationLayoutRunnable);

            notificationLayout.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams parameters = (LinearLayout.LayoutParams) notificationText.getLayoutParams();
            parameters.setMargins(dpToPx(71), dpToPx(8), dpToPx(64), dpToPx(18));
            notificationText.setLayoutParams(parameters);
        }
    };

    /**
     * Uses the system display density and truncates. For example, 90 px at density 3 gives 30, and
     * 100 px gives 33.
     */
    public static int pxToDp(int px) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int dp = (int) (px / displayMetrics.density);
        return dp;
    }

    /**
     * Truncates as well: 71 dp at density 2.625 gives 186.375, which becomes 186 px.
     */
    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int px = (int) (dp * displayMetrics.density);
        return px;
    }

    /**
     * Returns whether an expand was requested. STATE_EXPANDED is set on a later loop pass.
     */
    public boolean openBehaviorState() {

        if (behavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {

            bottomSheetView.post(new Runnable() {
                @Override
                public void run() {
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            });

            return true;
        } else {
            return false;
        }
    }

    /**
     * Always posts STATE_HIDDEN. The result tells whether the sheet was not hidden yet, which
     * the delete methods use to run their closing animation only once.
     */
    public boolean closeBehaviorState() {

        if (behavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {

            bottomSheetView.post(new Runnable() {
                @Override
                public void run() {
                    behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
            });

            return true;
        } else {
            bottomSheetView.post(new Runnable() {
                @Override
                public void run() {
                    behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
            });
            return false;
        }
    }

    public static double round(double value, int places) {
        // A negative number of places is rejected before any scaling.
        if (places < 0) throw new IllegalArgumentException();

        // Scales by 10 to the power places, rounds half up, and divides back. For example, 7.125
        // with 2 places becomes 712.5, then 713, then 7.13.
        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    public void createNewNotification() {

        try {
            // Messages are matched on the number of list entries, not copies. At launch with an
            // empty list, only messages with PhotoCountToShow 0 match.
            int count = selectedImages.size();
            String messages = preferences.getString("BalloonMessages", "");

            JSONArray messagesArray = new JSONArray(messages);
            JSONArray currentMessages = new JSONArray();
            for (int i = 0; i < messagesArray.length(); i++) {
                JSONObject object = messagesArray.getJSONObject(i);

                if (count == object.getInt("PhotoCountToShow")) {
                    currentMessages.put(object);
                }
            }

            // The queue is replaced rather than appended to, so messages still waiting from an
            // earlier call are dropped.
            pendingNotifications = currentMessages;
            showNextBalloonNotification();

        } catch (JSONException e) {
            e.printStackTrace();
            // Parsing the empty default throws when no configuration is stored.
            // durationNotification is then left at 0.
            durationNotification = 0;
        }
    }

    private void showNextBalloonNotification() {

        try {
            if (pendingNotifications.length() > 0) {
                JSONObject firstNotification = pendingNotifications.getJSONObject(0);

                // Show-once messages keep a flag under their Id as a string. The default true
                // means not yet shown, and the flag is committed as false before display.
                if (firstNotification.getBoolean("ShowOnlyOnce")) {

                    // Check if this message was shown before or not
                    if (preferences.getBoolean("" + firstNotification.getInt("Id"), true)) {

                        editor.putBoolean("" + firstNotification.getInt("Id"), false);
                        editor.commit();
                    } else {
                        // A show-once message seen before ends the call, with nothing displayed.
                        return;
                    }

                    if (firstNotification.getBoolean("CrossEnabled")) {
                        isNotificationClose = true;
                    } else {
                        isNotificationClose = false;
                    }

                    notificationText.setText(firstNotification.getString("Message"));

                    // Shown after 100 ms. The hide is timed from this call, so a duration of 3000
                    // leaves the balloon fully open for about 2.5 s after its 400 ms grow.
                    mHandler.postDelayed(showNotificationRunnable, 100);

                    durationNotification = firstNotification.getInt("DurationInMillisecond");
                    mHandler.postDelayed(hideNotificationRunnable, durationNotification);
                } else {

                    if (firstNotification.getBoolean("CrossEnabled")) {
                        isNotificationClose = true;
                    } else {
                        isNotificationClose = false;
                    }

                    notificationText.setText(firstNotification.getString("Message"));

                    mHandler.postDelayed(showNotificationRunnable, 100);

                    durationNotification = firstNotification.getInt("DurationInMillisecond");
                    mHandler.postDelayed(hideNotificationRunnable, durationNotification);
                }

                // Everything after the head is copied into a new array, because JSONArray removal
                // needs API 19.
                JSONArray remainingArray = new JSONArray();

                for (int i = 1; i < pendingNotifications.length(); i++) {
                    remainingArray.put(pendingNotifications.getJSONObject(i));
                }

                pendingNotifications = remainingArray;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwarding here is what delivers the login result to facebookLoginCallback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void loadWebComponents() {

        // Only components saved by an earlier configuration fetch are bound. An empty string means
        // none were saved.
        if (!preferences.getString("webComponents", "").equals("")) {

            try {
                JSONArray array = new JSONArray(preferences.getString("webComponents", ""));

                for (int i = 0; i < array.length(); i++) {

                    JSONObject webComponent = array.getJSONObject(i);

                    // Only the top_right_button place is handled. Other places are skipped.
                    if (webComponent.getString("Place").equals("top_right_button")) {

                        imageLoader.displayImage(webComponent.getString("ButtonImageUrl"), topRightImage, displayImageOptions);

                        topRightImage.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                switch (event.getAction()) {
                                    // Pressing shows the clicked image, and cancelling restores
                                    // the normal one. Returning true consumes every event, so the
                                    // view gets no ordinary click.
                                    case MotionEvent.ACTION_DOWN:
                                        try {
                                            imageLoader.displayImage(webComponent.getString("ButtonClickedImageUrl"), topRightImage, displayImageOptions);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        break;

                                    case MotionEvent.ACTION_UP:
                                        Intent intent = new Intent(Intent.ACTION_VIEW);

                                        try {
                                            intent.setData(Uri.parse("https://www.fotoapp.example/" + webComponent.getString("ButtonClickTargetUrl").split("getirali://")[1]));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        startActivity(intent);

                                        break;

                                    case MotionEvent.ACTION_CANCEL:
                                        try {
                                            imageLoader.displayImage(webComponent.getString("ButtonImageUrl"), topRightImage, displayImageOptions);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                }

                                return true;
                            }
                        });
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @return total image count
     */
    public int GetTotalImageCount() {

        // Sums copies, not entries: two entries with counts 2 and 3 give 5, while
        // selectedImages.size() is 2.
        int totalImage = 0;

        for (int i = 0; i < selectedImages.size(); i++) {
            totalImage += selectedImages.get(i).getCount();
        }

        return totalImage;
    }

    /**
     * @param guid guid of the photo to leave out
     * @return total image count without selected photo
     */
    public int GetTotalImageCountWithoutEdit(String guid) {

        int totalImage = 0;

        for (int i = 0; i < selectedImages.size(); i++) {
            // Every entry with the given guid is left out of the sum, not just the first.
            if (!selectedImages.get(i).getGuid().equals(guid)) {
                totalImage += selectedImages.get(i).getCount();
            }
        }

        return totalImage;
    }

    private void toggleMenu(@Nullable String guid) {

        // With the icon at its start and idle, the icon moves forward and the menu fragment is
        // pushed with card-flip animations. The pop reverses those animations.
        if (isMenuToggle && canClickAction) {

            mHandler.postDelayed(closeMenuRunnable, 2);

            getFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.animator.card_flip_right_in, R.animator.card_flip_right_out, R.animator.card_flip_left_in, R.animator.card_flip_left_out)
                    .replace(R.id.frame, new MenuFragment(guid), getString(R.string.menu_fragment))
                    .addToBackStack(null)
                    .commit();
        } else {
            // With the icon forward and idle, this behaves like back in the menu: web history
            // first, then menuPosition, otherwise a pop.
            if (canClickAction) {
                MenuFragment menuFragment = (MenuFragment) getFragmentManager().findFragmentByTag(getString(R.string.menu_fragment));

                if (drawerSlideOffset >= 0.995f && menuFragment != null) {
                    if (menuFragment.menuOpen) {
                        menuFragment.webHistory = menuFragment.webView.copyBackForwardList();
                        if (menuFragment.webView.canGoBack() && !menuFragment.webHistory.getItemAtIndex(menuFragment.webHistory.getCurrentIndex() - 1).getUrl().equals("about:blank")) {
                            menuFragment.webView.goBack();
                        } else {
                            menuFragment.menuPosition();
                        }
                    } else {
                        onBackPressed();
                    }
                } else {
                    onBackPressed();
                }
            }
        }
    }

    public void DeletedItemBottom(String imagePath) {

        // Removes only the first entry with this path, then stops.
        for (int i = 0; i < selectedImages.size(); i++) {
            if (selectedImages.get(i).getImagePath().equals(imagePath)) {
                selectedImages.remove(i);
                break;
            }
        }

        MainFragment mainFragment = ((MainFragment) getFragmentManager().findFragmentByTag(getString(R.string.main_fragment)));

        // When the last image is removed and the sheet was still shown, the balloons shrink and
        // the grid padding animates to 0 over 100 ms.
        if (selectedImages.size() <= 0) {
            if (closeBehaviorState()) {

                final ValueAnimator valueAnimator = ValueAnimator.ofInt(mainFragment.gridView.getPaddingBottom(), (int) (0 * getResources().getDisplayMetrics().density + 0.5));

                balonSag.animate().scaleX(0f).scaleY(0f).setDuration(200).start();
                balonSol.animate().scaleX(0f).scaleY(0f).setDuration(200).start();

                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {

                        mainFragment.gridView.setPadding(0, 0, 0, (int) valueAnimator.getAnimatedValue());
                        arrowsLayout.setPadding(0, 0, 0, (int) valueAnimator.getAnimatedValue());
                    }
                });
                valueAnimator.setDuration(100);

                valueAnimator.start();
            }
        }

        // Totals are recalculated after the adapter refresh. The main fragment is then told which
        // path went away, so it must be attached.
        footerImageAdapter.notifyDataSetChanged();

        setTotalPrice();
        mainFragment.NotifyDataChanged(imagePath);
    }

    /**
     * Removes the entries listed in the adapter's notFoundGuids, then installs a new adapter
     * over the same list.
     */
    public void DeletedAllItemsBottom(int totalNotFoundItem) {

        // Every entry whose guid appears in the adapter's notFoundGuids list is removed.
        for (int i = 0; i < footerImageAdapter.notFoundGuids.size(); i++) {

            for (int j = 0; j < selectedImages.size(); j++) {

                if (selectedImages.get(j).getGuid().equals(footerImageAdapter.notFoundGuids.get(i))) {
                    selectedImages.remove(j);
                }
            }
        }

        if (selectedImages.size() <= 0) {
            if (closeBehaviorState()) {
                final MainFragment mainFragment = (MainFragment) getFragmentManager().findFragmentByTag(getString(R.string.main_fragment));

                final ValueAnimator valueAnimator = ValueAnimator.ofInt(mainFragment.gridView.getPaddingBottom(), (int) (0 * getResources().getDisplayMetrics().density + 0.5));

                balonSag.animate().scaleX(0f).scaleY(0f).setDuration(200).start();
                balonSol.animate().scaleX(0f).scaleY(0f).setDuration(200).start();

                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {

                        mainFragment.gridView.setPadding(0, 0, 0, (int) valueAnimator.getAnimatedValue());
                        arrowsLayout.setPadding(0, 0, 0, (int) valueAnimator.getAnimatedValue());
                    }
                });
                valueAnimator.setDuration(100);

                valueAnimator.start();
            }
        }

        // A new adapter is created over the same list, so its not-found bookkeeping starts fresh
        // for the shorter list.
        footerImageAdapter.totalNotFoundItem = 0;
        footerImageAdapter = new FooterImageAdapter(MainActivity.this, selectedImages, editPosition, peekAndPopFooter);
        footerList.setAdapter(footerImageAdapter);

        setTotalPrice();
    }

    public void callUploadPhoto() {

        // Cleared first, so when every image is already uploaded it stays null, and
        // handleUploadResult stops calling back here.
        backgroundUploader = null;

        // Scans in list order and starts one upload for the first image not marked uploaded. The
        // task's result handler calls this again for the next one.
        for (Images image : selectedImages) {
            if (!image.isUploaded()) {
                backgroundUploader = new PhotoUploadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{image.getImagePath(), image.getDynamicID()});
                return;
            }
        }
    }

    public void callSubmitOrders() {

        try {
            // One object per entry, each with the current album GUID and its copy count.
            JSONArray photoArray = new JSONArray();

            for (int i = 0; i < selectedImages.size(); i++) {

                JSONObject object = new JSONObject();

                object.accumulate("Container_GetiraliAlbum", preferences.getString("albumGUID", ""));
                object.accumulate("Quantity", selectedImages.get(i).getCount());

                // Type 0 entries send the local file details. Other types send the crop rectangle
                // instead, once they have one.
                if (selectedImages.get(i).getType() == 0) {
                    object.accumulate("LocalPath", selectedImages.get(i).getImagePath());
                    object.accumulate("Width", selectedImages.get(i).getWidth());
                    object.accumulate("Height", selectedImages.get(i).getHeight());
                    object.accumulate("SizeInKb", selectedImages.get(i).getSizeInKB());
                } else {
                    object.accumulate("Caption", selectedImages.get(i).getImagePath());
                    if (selectedImages.get(i).getCropRect() != null) {
                        object.accumulate("TopLeftPointX", selectedImages.get(i).getCropRect().left);
                        object.accumulate("TopLeftPointY", selectedImages.get(i).getCropRect().top);
                        object.accumulate("BottomRightPointX", selectedImages.get(i).getCropRect().right);
                        object.accumulate("BottomRightPointY", selectedImages.get(i).getCropRect().bottom);
                    }
                }

                // Orientation is sent as the negation of isPortrait.
                object.accumulate("IsLandscape", !selectedImages.get(i).isPortrait());

                // Only isCroped equal to 2 is sent as cropped. Other values, 3 included, are sent
                // as false.
                if (selectedImages.get(i).getIsCroped() == 2) {
                    object.accumulate("IsCropped", true);
                } else {
                    object.accumulate("IsCropped", false);
                }

                object.accumulate("RotatedDegree", selectedImages.get(i).getRotateDegree());

                photoArray.put(object);
            }

            Log.d("Log", photoArray.toString());
            // The task's result marks the entries and starts the upload chain. The invoice GUID
            // comes from the last configuration fetch.
            backgroundUploader = new PhotoSubmitTask().execute(new String[]{photoArray.toString(), preferences.getString("invoice_GUID", "")});

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // GA Tracker
    synchronized public Tracker getDefaultTracker() {
        // Created once from the tracker XML and shared through the static field. googleAnalytics
        // must already be set by onCreate.
        if (defaultTracker == null) {
            defaultTracker = googleAnalytics.newTracker(R.xml.global_tracker);
        }

        return defaultTracker;
    }

    /**
     * Service parts
     */
    public class unCompleteImage extends AsyncTask<String, Void, Void> {

        /**
         * params[0] is the image guid and params[1] the model name. The database row is updated
         * off the main thread.
         */
        @Override
        protected Void doInBackground(String... params) {

            try {

                ImageDBAdapter adapter = new ImageDBAdapter(getApplicationContext());
                adapter.open();
                adapter.updateRowUnComplete(params[0], params[1]);
                adapter.close();

            } catch (SQLException e) {

                e.printStackTrace();

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

    }

    class ConfigLoadTask extends AsyncTask {

        /**
         * A raw AsyncTask, so the parameters arrive as Object[]. The cast works because
         * executeOnExecutor is given a String[] as its varargs array.
         */
        @Override
        protected Object doInBackground(Object[] param) {
            return fetchConfiguration((String[]) param);
        }

        @Override
        protected void onPostExecute(Object s) {
            applyConfiguration((String) s);
        }

        protected String fetchConfiguration(String... param) {
            ServiceForUser service = new ServiceForUser();
            Map<String, String> form = new HashMap<>();

            // The request carries the stored cookie, a version code, the user hash and the product
            // id, so the reply matches the chosen product.
            form.put("Cookie", preferences.getString("cookieValue", ""));
            form.put("VersionCode", "YOUR_VERSION_CODE");
            form.put("UserHash", preferences.getString("userHash", ""));
            form.put("ProductId", String.valueOf(activeProductId));

            return service.webServicePost(url + "GetAppConfiguration", form);
        }

        protected void applyConfiguration(String webResult) {
            // onPreExecute shows the progress dialog; it is dismissed at the end, whether the parse
            // succeeded, failed or had no reply.
            super.onPostExecute(webResult);

            // A null reply skips the parse and only dismisses the dialog.
            if (webResult != null) {

                Log.d("LoginResult", "configuration received");

                try {
                    final JSONObject object = new JSONObject(webResult);
                    final JSONArray loginArray = object.getJSONArray("Login");
                    // Only the first Login entry is read. A missing key throws, and the puts
                    // already made stay pending in the shared editor until its next commit.
                    final JSONObject loginResult = loginArray.getJSONObject(0);

                    JSONObject cookie = loginResult.getJSONObject("GetiraliCookie");
                    JSONObject album = loginResult.getJSONObject("GetiraliAlbum");
                    JSONObject invoiceResult = album.getJSONObject("GetiraliInvoice");
                    JSONObject paracodeAccount = loginResult.getJSONObject("GetiraliParakodWallet");

                    // Stores the contact number, the wallet state, identifiers and amount. The
                    // WhatsApp handler and onResume read these later.
                    editor.putString("contactPerson", loginResult.getString("ContactPerson"));
                    editor.putBoolean("IsActive", paracodeAccount.getBoolean("IsActive"));
                    editor.putString("QRCodeIdentifier", paracodeAccount.getString("QRCodeIdentifier"));
                    editor.putString("paracodeAmount", paracodeAccount.getString("Amount"));
                    editor.putString("paracodeGUID", paracodeAccount.getString("Identifier"));

                    String invoiceGuid = invoiceResult.getString("GUID");
                    String invoiceOwner = invoiceResult.getString("Owner_GetiraliAlbum");

                    editor.putString("albumGUID", album.getString("GUID"));

                    if (album.getString("Name") != null) {
                        editor.putString("albumName" + album.getString("GUID"), album.getString("Name"));
                    }

                    editor.putString("invoice_GUID", invoiceGuid);
                    editor.putString("Owner_GetiraliAlbum", invoiceOwner);

                    String cookieGuid = cookie.getString("GUID");
                    String cookieValue = cookie.getString("Value");

                    editor.putString("cookieGUID", cookieGuid);
                    editor.putString("cookieValue", cookieValue);

                    // The session token goes both to the App statics used by the requests and to
                    // preferences, which submitPhotos falls back on.
                    JSONObject token = loginResult.getJSONObject("GetiraliSession").getJSONObject("GetiraliToken");

                    String tokenGuid = token.getString("GUID");
                    String tokenValue = token.getString("Value");

                    App.SESSION_GUID = tokenGuid;
                    App.SESSION_VALUE = tokenValue;
                    editor.putString("sessionValue", tokenValue);

                    // Loading web components
                    if (object.getJSONArray("WebComponents") != null) {
                        // The web components are saved for loadWebComponents, which reads them on
                        // the next onCreate.
                        JSONArray webComponents = object.getJSONArray("WebComponents");
                        editor.putString("webComponents", webComponents.toString());
                    }

                    JSONArray sizesAndPrices = object.getJSONArray("SizesAndPrices");
                    // The first size in the list becomes the default model name for every image.
                    JSONObject defaultSize = sizesAndPrices.getJSONObject(0);

                    // Save default sizes and prices
                    editor.putString("defaultSize", defaultSize.getString("Name"));

                    editor.putString("sizesAndPrices", sizesAndPrices.toString());

                    // Save balloon messages
                    JSONArray balloonMessages = object.getJSONArray("BalloonMessages");
                    editor.putString("BalloonMessages", balloonMessages.toString());

                    // Committed before defaultSize is read back on the next line.
                    editor.commit();

                    String defaultModelName = preferences.getString("defaultSize", "");

                    // Select all default model name
                    for (Images i : selectedImages) {
                        // Sizes differ per product, so every image goes back to uncropped with the
                        // new default model, and each change is saved to the database on the
                        // thread pool.
                        i.setIsCompleted(0);
                        i.setIsCroped(0);
                        i.setCropRect(null);
                        i.setModelName(defaultModelName);
                        new unCompleteImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, i.getGuid(), defaultModelName);
                    }

                    footerImageAdapter.notifyDataSetChanged();

                    setTotalPrice();
                } catch (NullPointerException | JSONException e) {
                    e.printStackTrace();
                }
            }
            // Runs on every path, closing the dialog that onPreExecute opened.
            dialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog opens before the background fetch starts and stays open until
            // applyConfiguration ends.
            dialog.show();
            dialog.setMessage(getString(R.string.urununu_hazirliyorum));
        }
    }

    class PhotoSubmitTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] param) {
            // The params array is a String[] of the photo list JSON and the invoice GUID.
            return submitPhotos((String[]) param);
        }

        @Override
        protected void onPostExecute(Object s) {
            handleSubmitResult((String) s);
        }

        protected String submitPhotos(String... params) {
            ServiceForUser service = new ServiceForUser();
            final Map<String, String> form = new HashMap<>();

            // A missing or fallback session value is replaced by the stored one before the request
            // is built.
            if (App.SESSION_VALUE == null || App.SESSION_VALUE.equals("tokenValue")) {
                App.SESSION_VALUE = preferences.getString("sessionValue", "tokenValue");
            }

            form.put("Token", App.SESSION_VALUE);
            form.put("InvoiceId", params[1]); //invoiceGuid
            form.put("PhotoListJson", params[0]); //photo array

            return service.webServicePost(url + "AddPhotos", form);
        }

        protected void handleSubmitResult(String submitResult) {
            super.onPostExecute(submitResult);

            // Close dialog if it is showing
            try {
                // Dismissing can throw IllegalArgumentException when the dialog's window is no
                // longer attached. It is caught so the result is still handled.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            if (submitResult != null) {
                try {
                    Log.d("submitOrder", submitResult);

                    JSONObject response = new JSONObject(submitResult);
                    // The reply's GetiraliPhotoes array carries each photo's upload flag and
                    // DynamicIdentifier.
                    JSONArray lastUploadedPhotos = response.getJSONArray("GetiraliPhotoes");
                    for (int i = 0; i < lastUploadedPhotos.length(); i++) {
                        JSONObject object = lastUploadedPhotos.getJSONObject(i);

                        // Server entries are matched back to selected images by LocalPath; one that
                        // matches none is skipped. Any failure in this loop ends the handler before
                        // the upload chain starts.
                        int selectedImagePosition = findImageIndex(selectedImages, object.getString("LocalPath"));

                        if (selectedImagePosition > -1) {
                            selectedImages.get(selectedImagePosition).setUploaded(object.getBoolean("IsUploaded"));
                            selectedImages.get(selectedImagePosition).setDynamicID(object.getString("DynamicIdentifier"));
                        }
                    }

                    // The upload chain starts only after every returned entry has been marked.
                    callUploadPhoto();

                } catch (Exception e) {
                }

            }
        }
    }

    class PhotoUploadTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] param) {
            // The params array is a String[] holding the local image path and the dynamic id.
            return uploadPhoto((String[]) param);
        }

        @Override
        protected void onPostExecute(Object s) {
            handleUploadResult((String) s);
        }

        protected String uploadPhoto(String... param) {
            Map<String, String> form;
            byte[] base64;
            String filePart = null;

            try {
                int productId = preferences.getInt("productId", 1);
                // The image is compressed according to the stored product id. A null result
                // returns null, and handleUploadResult then stops the chain at its split.
                base64 = ImageUtils.compressImageRender(param[0], productId);

                if (base64 == null) {
                    return null;
                }

                // If compression throws, filePart stays null and the request is still sent.
                filePart = Base64.encodeToString(base64, Base64.DEFAULT);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ServiceForUser service = new ServiceForUser();
            form = new HashMap<>();
            form.put("Token", App.SESSION_VALUE);
            form.put("PhotoDynamicId", param[1]);

            // The reply is joined with the path and id by "%!%". For example, "OK%!%/p/a.jpg%!%17"
            // splits so that paths[1] is the local path.
            return service.webServicePostURL(preferences.getString(QuickstartPreferences.SERVER_PHOTO_UPLOAD, "") + "/", form, filePart) + "%!%" + param[0] + "%!%" + param[1];
        }

        protected void handleUploadResult(String uploadResult) {
            super.onPostExecute(uploadResult);

            String[] paths;

            try {
                // A null result throws NullPointerException here. The catch swallows it, and the
                // chain is not continued.
                paths = uploadResult.split("%!%");

                // String concatenation turns a null reply into "null", so "null", "Error" and HTML
                // replies all count as failures.
                if (!uploadResult.startsWith("Error") && !uploadResult.startsWith("<!DOCTYPE") && !uploadResult.startsWith("null")) {
                    // local photo set true
                    int selectedImagePosition = findImageIndex(selectedImages, paths[1]);

                    // Only a successful reply marks the image. A failed one stays pending and is
                    // tried again by the next callUploadPhoto.
                    if (selectedImagePosition > -1) {
                        selectedImages.get(selectedImagePosition).setUploaded(true);
                    }
                }

                // A null backgroundUploader means the chain was cancelled or finished, so no
                // further upload starts.
                if (backgroundUploader != null) {
                    callUploadPhoto();
                }

            } catch (NullPointerException e) {
            }
        }

    }

    private int findImageIndex(ArrayList<Images> array, String path) {

        for (int i = 0; i < array.size(); i++) {
            // Returns the first index whose path equals the given path, or -1. The path must not
            // be null.
            if (path.equals(array.get(i).getImagePath())) {
                return i;
            }
        }

        return -1;
    }

    // Facebook work
    private FacebookCallback<LoginResult> facebookLoginCallback = new FacebookCallback<LoginResult>() {
        // After login the profile is requested with the same fields as requestFacebookProfile.
        @Override
        public void onSuccess(LoginResult loginResult) {
            handleLoginResult(loginResult);
        }

        public void handleLoginResult(LoginResult loginResult) {

            Log.d("VIVZ", "onSuccess");

            GraphRequest request = GraphRequest.newMeRequest(
                    loginResult.getAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(
                                JSONObject object,
                                GraphResponse response) {
                            Log.d("profile", response.toString());

                            if (response.getError() != null) {
                                Log.d("facebook", "error");
                            } else {
                                // The values read are discarded. Reading them only checks that
                                // they are present: a missing key shows the server error toast,
                                // and a null JSON object logs out and shows the internet error
                                // toast.
                                try {
                                    Profile.getCurrentProfile();
                                    JSONObject profileJson = response.getJSONObject();
                                    profileJson.getString("id");
                                    profileJson.getString("first_name");
                                    profileJson.getString("last_name");
                                    profileJson.getString("email");
                                    profileJson.getJSONObject("photos").getJSONArray("data");
                                } catch (NullPointerException e) {
                                    LoginManager.getInstance().logOut();
                                    Toast.makeText(getApplicationContext(), getString(R.string.error_internet), Toast.LENGTH_SHORT).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(getApplicationContext(), getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
            // Requests id, names, email and uploaded photos with their image versions.
            Bundle parameters = new Bundle();
            parameters.putString(
                    "fields", "id,first_name,last_name,email,photos.type(uploaded).fields(images)"

            );
            request.setParameters(parameters);
            request.executeAsync();
        }

        @Override
        public void onCancel() {
            Log.d("VIVZ", "onCancel");
        }

        @Override
        public void onError(FacebookException error) {
            Log.d("VIVZ", "onError " + error);
        }
    };

    public void CallTooltip() {

        // Forwards to the upload fragment only while it is attached. Otherwise the call does
        // nothing.
        UploadImageFragment uploadImageFragment = (UploadImageFragment) getFragmentManager().findFragmentByTag(getString(R.string.upload_image));

        if (uploadImageFragment != null) {
            uploadImageFragment.CallTooltip();
        }
    }

    // Load user profile from facebook when clicked the button
    private void requestFacebookProfile() {
        // Uses the current token each time it is called. The response is checked the same way as
        // after login.
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {
                        Log.d("profile", response.toString());

                        if (response.getError() != null) {
                            Log.d("facebook", "error");
                        } else {
                            try {
                                Profile.getCurrentProfile();
                                JSONObject profileJson = response.getJSONObject();
                                profileJson.getString("id");
                                profileJson.getString("first_name");
                                profileJson.getString("last_name");
                                profileJson.getString("email");
                                profileJson.getJSONObject("photos").getJSONArray("data");
                            } catch (NullPointerException e) {
                                LoginManager.getInstance().logOut();
                                Toast.makeText(getApplicationContext(), getString(R.string.error_internet), Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString(
                "fields", "id,first_name,last_name,email,photos.type(uploaded).fields(images)"

        );
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Saves the album name on the server and locally.
     */
    public class SetAlbum extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... param) {
            // Sends the session token, the stored album GUID and the new name.
            ServiceForUser service = new ServiceForUser();
            Map<String, String> form = new HashMap<>();

            form.put("Token", App.SESSION_VALUE);
            form.put("AlbumGUID", preferences.getString("albumGUID", ""));
            form.put("NewAlbumName", param[0]);

            // The name is appended after "%!%" so onPostExecute can read it back. Concatenation
            // turns a null reply into "null", so webResult is never null here.
            return service.webServicePost(url + "SetAlbumName", form) + "%!%" + param[0];
        }

        @Override
        protected void onPostExecute(String webResult) {
            super.onPostExecute(webResult);

            if (webResult != null) {
                Log.d("SetAlbumName", webResult);

                // The keyboard is hidden once the server call returns.
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                // The name is saved under "albumName" plus the album GUID, the key setTotalPrice
                // reads. It is saved whatever the server replied.
                editor.putString("albumName" + preferences.getString("albumGUID", ""), webResult.split("%!%")[1]);
                editor.commit();
            }
        }
    }
}
