/*
 * Runs the order step that follows photo selection. onCreateView wires three payment panels (card,
 * kapida, eft), then orderDetails posts the photo list to the AddPhotos service through
 * SubmitOrderDetails; that reply fills in prices, the invoice identifier and crop data, and starts
 * the upload chain. Uploads run one at a time: uploadTool starts an uploadPhoto task for the head
 * of imagesList, a success posts postImage, which removes that head and calls imageUploaded, and
 * that either uploads the next head or hands off to cover editing or MainActivity.odemeClick. Pay
 * buttons validate their form, then SubmitBilgiler saves contact data and builds the payment JSON
 * for SubmitPayment; the card path first goes through SubmitKrediKarti and, for 3D, a result
 * activity with request code 22. The steps share state through SELECTED_PAYMENT_METHOD, the total
 * fields, GUID, invoiceIdentifier, selectedBank and preference keys such as paracodeAmount and
 * albumGUID.
 */
package com.brametix.getirali.fragments;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.brametix.getirali.MainActivity;
import com.brametix.getirali.R;
import com.brametix.getirali.SozlesmelerActivity;
import com.brametix.getirali.WebService.ServiceForUser;
import com.brametix.getirali.adapter.OdemeSpinnerAdapter;
import com.brametix.getirali.adapter.UploadImageAdapter;
import com.brametix.getirali.databases.ImageDBAdapter;
import com.brametix.getirali.models.Images;
import com.brametix.getirali.tools.App;
import com.brametix.getirali.tools.DINEditTextRegular;
import com.brametix.getirali.tools.DINTextMedium;
import com.brametix.getirali.tools.GetiraliDialog;
import com.brametix.getirali.tools.RobotoTextRegular;
import com.brametix.getirali.tools.StarBrosImageTool.ImageUtils;
import com.brametix.getirali.user.QuickstartPreferences;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.splunk.mint.Mint;
import it.sephiroth.android.library.tooltip.Tooltip;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payment and upload screen with three parallel tabs: card, door payment, and EFT/bank transfer.
 * Each tab keeps its own form fields, agreement checkboxes and an xxxOdemeCount flag that gates
 * its pay button.
 *
 * Screen that uploads the album's images one at a time, shows per-image and overall progress, and
 * then moves on to cover editing or payment.
 *
 * Holds three parallel sets of contact fields (card, kapida, eft) and keeps them in sync through
 * changePaymentMethod; only the eft set is validated live.
 *
 * The annotation only silences lint's ValidFragment check. The framework still recreates
 * fragments through a no-argument constructor, so anything set another way falls back to its
 * field default after recreation.
 */
@SuppressLint("ValidFragment")
public class UploadImageFragment extends Fragment {
    /**
     * Panel indices for card, kapida and eft. changePaymentMethod and onDestroyView switch on them
     * through paymentType. The four agreement link handlers compare MainActivity.paymentType with
     * them and send any value other than 0 or 1 to the eft fields. These are not the numbers sent
     * to the server; those are kept in SELECTED_PAYMENT_METHOD.
     */
    private static final int KREDI_KARTI = 0;
    private static final int KAPIDA_ODEME = 1;
    private static final int HAVALE_EFT = 2;
    /**
     * Server-side method number, which uses a different numbering from the panel indices: the card
     * button stores 1, the kapida button 2 or 4, and the eft button 3. Because it is static, one
     * value is shared by all instances and survives view recreation. SubmitBilgiler,
     * SubmitBilgiler3DSecure and SubmitPayment read it after their network calls return, so it
     * must not change between a pay button press and the end of that request chain.
     */
    private static int SELECTED_PAYMENT_METHOD;

    /**
     * preferences supplies contact data, paracodeAmount, productId and albumID throughout. editor
     * is the one shared editor, and each writer here (copyValues, saveValues, SetAlbum,
     * SubmitPayment, GetAppConfiguration) ends with commit, which writes synchronously. Values put
     * but not yet committed stay pending in this shared editor and are written by the next commit
     * anywhere in the fragment.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    /**
     * The value -1 lies outside the 0..2 payment constants, so it can never be confused with a
     * real method.
     *
     * paymentType stays -1 until the first changePaymentMethod call. eftOdemeCount is 1 while the
     * eft button shows as enabled and 0 otherwise.
     */
    private int paymentType = -1;
    /**
     * Running sum of each image's getCount, added once per image while orderDetails builds the
     * photo list.
     */
    private int quantitiy = 0;
    /**
     * Number of entries in MainActivity.selectedImages when the view is created, including type-1
     * entries. The upload chain continues while uploadedImages is below it, and
     * PublishProgressTotal divides by it, so it has to be above zero whenever imageUploaded runs.
     */
    private int totalImages = 0;
    /**
     * Starts at -1, unlike the other counters here, because imageUploaded increments before
     * comparing, so the first completion brings it to 0.
     */
    private int uploadedImages = -1;
    /**
     * Each of these three flags holds 1 while its pay button shows the enabled background and 0
     * otherwise. Each listener that swaps the background writes the matching value. The click
     * listeners treat 0 as a request to show field errors and a toast instead of submitting.
     */
    private int kapidaOdemeCount = 0;
    private int eftOdemeCount = 0;
    private int cardOdemeCount = 0;
    /**
     * Set once in onCreateView. AlbumInclude and SubmitOrderDetails use it to split the kapida
     * cargo figure into two lines. For example, with CargoPriceForDoorPayment 25.0 in the reply
     * and maxDoorPayment 10.0, the cargo line shows 15,0 and the separate collection line shows
     * 10,0. It stays 0.0 when the stored sizes cannot be read.
     */
    private double maxDoorPayment = 0.0;

    /**
     * Working copy of the selected images. Type-1 entries are removed in onCreateView, and each
     * finished upload removes index 0, so the head is always the next image to send; uploadPhoto
     * reads only index 0. onDestroyView sets it to null, and postAndNotifyAdapter catches the
     * NullPointerException that a late post then meets.
     */
    public ArrayList<Images> imagesList;
    public RecyclerView uploadList;
    /**
     * Created in onCreateView on the main thread. It carries the three Parmak animation loops,
     * postImage, the delayed scrolls after an agreement box is checked, and the delayed row
     * progress animation.
     */
    public Handler mHandler;

    /**
     * These hold the totals before the code discount; the private total* fields below hold them
     * after it.
     *
     * Gross totals per payment method, rounded to 2 places.
     */
    public double totalPriceDoorPayment;
    private double totalDoorPayment;

    public double totalPriceBankTransfer;
    private double totalBankTransfer;

    public double totalPriceCreditCard;
    private double totalCreditCard;

    /**
     * Overall progress bar. PublishProgressTotal reads its width layout param as the animation
     * start and writes the animated value back into it.
     */
    private View uploadedImageProgress;
    private RobotoTextRegular uploadedText;
    private RobotoTextRegular totalText;

    /**
     * Invoice GUID from the AddPhotos reply. It is sent as Owner_GetiraliInvoice in every payment
     * JSON and used as the product id in the purchase analytics hit.
     */
    private String GUID;
    /**
     * Readable invoice identifier from the same reply. It is shown on all three panels, copied to
     * the clipboard from the eft texts, and sent with the card request both as InvoiceIdentifier
     * and as an extras tag.
     */
    private String invoiceIdentifier;
    private View view;

    private UploadImageAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    private Tracker mTracker;
    private GetiraliDialog dialog;
    /**
     * Last uploadPhoto task started by uploadTool; onDestroyView cancels it. Uploads run strictly
     * one after another, because the next one starts only from a finished task's onPostExecute.
     */
    private AsyncTask tasker;

    /**
     * MainActivity's arrow views, read once in onCreateView; this fragment only hides them in
     * onResume.
     */
    public RelativeLayout arrowDown;
    public RelativeLayout arrowUp;
    public RelativeLayout background;
    public ImageView backgroundImage;
    public RelativeLayout coverButton;
    public TextView coverButtonText;
    /**
     * True while the CoverEditFragment editor is active. CoverButtonClick flips it. While it is
     * true, the cover button forwards to SendCoverInfo, onResume reopens the editor if its
     * fragment has gone, and imageUploaded does not hand off to payment.
     */
    public boolean isCoverEdit = false;

    public RelativeLayout paymentNative;
    private ImageView spinnerImage;
    /**
     * is3DPayment mirrors threeDPayment through its listener and selects the gateway URL in
     * SubmitKrediKarti. That task also clears it when the card net total is zero, so its
     * onPostExecute then takes the non-3D branch.
     */
    private CheckBox threeDPayment;
    private boolean is3DPayment;

    /**
     * Each pay button has a text view and a tick view. Pressing an enabled button swaps its text
     * for the tick. Every failure path in the submit tasks restores all three texts and hides all
     * three ticks together.
     */
    private RobotoTextRegular odemeButtonCardText;
    private ImageView odemeButtonCardTik;
    private RobotoTextRegular odemeButtonEftText;
    private ImageView odemeButtonEftTik;
    private RobotoTextRegular odemeButtonKapidaText;
    private ImageView odemeButtonKapidaTik;

    /**
     * Album option containers for each panel. They are hidden, together with the cover button,
     * when productId is not 1.
     */
    public RelativeLayout cardAlbumContainer;
    public RelativeLayout eftAlbumContainer;
    public RelativeLayout kapidaAlbumContainer;

    /**
     * Sent as AlbumIncluded in each payment JSON. AlbumInclude sets it true in its branch that
     * adds AlbumPrice to the totals (isAlbum false) and false in the branch that leaves AlbumPrice
     * out.
     */
    private boolean albumInculed = true;

    //CardLayoutStuffz
    private CheckBox cardKisisel;
    /**
     * Card contact fields. changePaymentMethod copies their text to and from the kapida and eft
     * sets, and onDestroyView writes them back to preferences when paymentType is KREDI_KARTI.
     */
    private DINEditTextRegular cardAdSoyad;
    private DINEditTextRegular cardTelefon;
    private DINEditTextRegular cardEmail;
    public RelativeLayout cardKisiselLayout;

    /**
     * cardParmak is moved back and forth by cardParmakAnimation. The listeners show it next to an
     * enabled pay button only while the stored albumID is 0.
     */
    private CheckBox cardParakod;
    private ImageView cardParmak;
    public RelativeLayout cardParakodLayout;

    /**
     * cardAlbumIstek chooses whether AlbumPrice is charged. Its listener, installed once the
     * AddPhotos reply arrives, recomputes every panel's totals through AlbumInclude.
     */
    private CheckBox cardAlbumIstek;
    private DINEditTextRegular albumIsmi;
    public RelativeLayout cardAlbumIsmiLayout;
    private RobotoTextRegular cardAlbumCheck;

    /**
     * cardBilgi and cardKisisel are the two agreement checkboxes. The field watchers and
     * cardBilgi's listeners enable the button from cardBilgi plus complete fields. cardKisisel's
     * own listeners additionally require cardKisisel to be checked.
     */
    private CheckBox cardBilgi;
    private DINEditTextRegular cardAdres;
    private DINEditTextRegular cardAdres2;
    private DINEditTextRegular cardIlce;
    private DINEditTextRegular cardSehir;
    public RelativeLayout cardBilgiLayout;

    private RobotoTextRegular cardAyrintiOdeme;
    private RobotoTextRegular cardSiparisNo;
    public RelativeLayout cardOdemeButton;
    public NestedScrollView cardScroll;

    //EFTLayoutStuff

    private CheckBox eftKisisel;
    private DINEditTextRegular eftAdSoyad;
    private DINEditTextRegular eftTelefon;
    private DINEditTextRegular eftEmail;
    /**
     * Client address from the AddPhotos reply field IP, sent as customer.ipaddress in the card
     * request. It stays empty until that reply arrives.
     */
    private String myIP = "";
    /**
     * Total lines, one per panel. AlbumInclude and SubmitOrderDetails write them with a comma as
     * the decimal separator.
     */
    private DINTextMedium kapidaToplamOdeme;
    private DINTextMedium cardToplamOdeme;
    private DINTextMedium eftToplamOdeme;
    public RelativeLayout eftKisiselLayout;

    private CheckBox eftParakod;
    private ImageView eftParmak;
    public RelativeLayout eftParakodLayout;

    private CheckBox eftAlbumIstek;
    private DINEditTextRegular eftAlbumIsmi;
    public RelativeLayout eftAlbumIsmiLayout;
    private RobotoTextRegular eftAlbumCheck;

    private CheckBox eftBilgi;
    private DINEditTextRegular eftAdres;
    private DINEditTextRegular eftAdres2;
    private DINEditTextRegular eftIlce;
    private DINEditTextRegular eftSehir;
    public RelativeLayout eftBilgiLayout;

    private RobotoTextRegular eftAyrintiOdeme;
    private RobotoTextRegular eftSiparisNo;
    public RelativeLayout eftNative;
    public RelativeLayout eftOdemeButton;
    public NestedScrollView eftScroll;
    /**
     * havaleAciklama holds layout text containing a placeholder, which SubmitOrderDetails replaces
     * with a clickable invoiceIdentifier.
     */
    private DINTextMedium havaleAciklama;
    private RobotoTextRegular havaleAciklama2;

    //KapidaLayoutStuff

    private CheckBox kapidaKisisel;
    private DINEditTextRegular kapidaAdSoyad;
    private DINEditTextRegular kapidaTelefon;
    private DINEditTextRegular kapidaEmail;
    public RelativeLayout kapidaKisiselLayout;

    private CheckBox kapidaParakod;
    private ImageView kapidaParmak;
    public RelativeLayout kapidaParakodLayout;

    private CheckBox kapidaAlbumIstek;
    private DINEditTextRegular kapidaAlbumIsmi;
    public RelativeLayout kapidaAlbumIsmiLayout;
    private RobotoTextRegular kapidaAlbumCheck;

    private CheckBox kapidaBilgi;
    private DINEditTextRegular kapidaAdres;
    private DINEditTextRegular kapidaAdres2;
    private DINEditTextRegular kapidaIlce;
    private DINEditTextRegular kapidaSehir;
    public RelativeLayout kapidaBilgiLayout;

    private RobotoTextRegular kapidaAyrintiOdeme;
    private RobotoTextRegular kapidaSiparisNo;
    private RobotoTextRegular kapidaOdemeTitle;
    public RelativeLayout kapidaNative;
    public RelativeLayout kapidaOdemeAdSoyadLayout;
    public RelativeLayout kapidaOdemeAdres2Layout;
    public RelativeLayout kapidaOdemeAdresLayout;
    /**
     * Bound to the same id as kapidaParakodLayout, so it is that view. It is hidden when the
     * stored paracode amount covers the bank transfer total.
     */
    public RelativeLayout kapidaOdemeAliparaCheck;
    public RelativeLayout kapidaOdemeButton;
    public RelativeLayout kapidaOdemeEmailLayout;
    public RelativeLayout kapidaOdemeSehirLayout;
    public NestedScrollView kapidaScroll;



    /**
     * Flipped on each touch-up over the bank spinner. Both branches set spinnerImage to the same
     * 270-degree rotation.
     */
    private boolean bankaSpinnerSelected = false;
    /**
     * JSON text of the chosen bank from bankalar.json, or empty while the prompt row is selected.
     * checkEftFields treats empty as incomplete, and the method 3 payment JSON parses its guid
     * key.
     */
    private String selectedBank = "";
    /**
     * Uppercase random UUID created for each card submission. It is the card request's
     * transactionId and is sent again in the method 1 payment JSON.
     */
    private String hepsiPayID = "";

    /**
     * Service base URL ending in a slash, so method names such as AddPhotos or SubmitPayment can
     * be appended directly.
     */
    private String url;
    /**
     * Cleared by the first onItemSelected callback, whatever its position. The IBAN copy and its
     * toast therefore happen only on later selections.
     */
    boolean firstTime = true;
    /**
     * Set by the field watchers when all required fields of a panel pass their checks. The
     * agreement listeners combine it with their checkbox to enable the button. isKapidaFinished
     * depends only on the phone field.
     */
    private boolean isCardFinished = false;
    private boolean isKapidaFinished = false;
    private boolean isEFTFinished = false;

    /**
     * Page URL taken from SubmitPayment's SuccessPageUrl. GetAppConfiguration opens it in
     * SozlesmelerActivity after the configuration reloads, and skips empty or "null" values.
     */
    private String successUrl = "";

    /**
     * eftParmakAnimation and eftParmakAnimation2 post each other in an endless loop. This one
     * slides eftParmak to 15dp over 1000ms and schedules its partner 1500ms later; the partner
     * slides it to 50dp and schedules this one again. Each run first removes its own pending copy,
     * so posting it a second time does not start a parallel loop. The loop stops only when the
     * callbacks are removed from mHandler.
     */
    Runnable eftParmakAnimation = new Runnable() {
        @Override
        public void run() {
            mHandler.removeCallbacks(eftParmakAnimation);
            eftParmak.animate().translationX(dpToPx(15)).setDuration(1000).start();
            mHandler.postDelayed(eftParmakAnimation2,1500);
        }
    };

    Runnable eftParmakAnimation2 = new Runnable() {
        @Override
        public void run() {
            mHandler.removeCallbacks(eftParmakAnimation2);
            eftParmak.animate().translationX(dpToPx(50)).setDuration(1000).start();
            mHandler.postDelayed(eftParmakAnimation,1500);
        }
    };

    /**
     * The same two-step loop as the eft pair, driving kapidaParmak between 15dp and 50dp.
     */
    Runnable kapidaParmakAnimation = new Runnable() {
        @Override
        public void run() {
            mHandler.removeCallbacks(kapidaParmakAnimation);
            kapidaParmak.animate().translationX(dpToPx(15)).setDuration(1000).start();
            mHandler.postDelayed(kapidaParmakAnimation2,1500);
        }
    };

    Runnable kapidaParmakAnimation2 = new Runnable() {
        @Override
        public void run() {
            mHandler.removeCallbacks(kapidaParmakAnimation2);
            kapidaParmak.animate().translationX(dpToPx(50)).setDuration(1000).start();
            mHandler.postDelayed(kapidaParmakAnimation,1500);
        }
    };

    /**
     * The same loop for cardParmak. onCreateView posts the first runnable of each pair once.
     */
    Runnable cardParmakAnimation = new Runnable() {
        @Override
        public void run() {
            mHandler.removeCallbacks(cardParmakAnimation);
            cardParmak.animate().translationX(dpToPx(15)).setDuration(1000).start();
            mHandler.postDelayed(cardParmakAnimation2,1500);
        }
    };

    Runnable cardParmakAnimation2 = new Runnable() {
        @Override
        public void run() {
            mHandler.removeCallbacks(cardParmakAnimation2);
            cardParmak.animate().translationX(dpToPx(50)).setDuration(1000).start();
            mHandler.postDelayed(cardParmakAnimation,1500);
        }
    };

    /**
     * Posted 250ms after a successful upload, or when the head image is already on the server. It
     * removes the head row and continues the chain through imageUploaded. onDestroyView removes
     * pending posts of it.
     */
    Runnable postImage = new Runnable() {
        @Override
        public void run() {
            postAndNotifyAdapter(mHandler, uploadList, mAdapter);
        }
    };

    /**
     * Builds the whole screen. It binds views, prefills the three contact sets from preferences,
     * wires agreement links, checkboxes and pay buttons, then copies the selection, starts
     * orderDetails and starts the animation loops. Prices, album listeners and paracode listeners
     * are attached later by the AddPhotos reply, so nothing here depends on prices.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Starts a crash-reporting session and a transaction named after this screen, with log
        // capture turned on for the given level filter.
        Mint.initAndStartSession(getActivity(), "YOUR_MINT_API_KEY");
        Mint.transactionStart("Upload Image Fragment");
        Mint.enableLogging(true);
        Mint.setLogging(1000, "*:D *:W *:I");

        // editor is created once here and reused by every save in this fragment.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = preferences.edit();

        // The analytics client id is the stored userHash. CoverButtonClick and SubmitPayment set
        // the same id before their own hits.
        mTracker = ((MainActivity) getActivity()).getDefaultTracker();
        mTracker.setClientId(preferences.getString("userHash", ""));
        mTracker.setScreenName("Android - Sipariş - Fotoğraf Upload");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // arrowUp and arrowDown belong to MainActivity and are read once here. This cast, like
        // every getActivity cast below, needs the fragment to be hosted by MainActivity.
        view = inflater.inflate(R.layout.fragment_upload, container, false);
        arrowUp = ((MainActivity) getActivity()).arrowUp;
        arrowDown = ((MainActivity) getActivity()).arrowDown;

        coverButtonText = view.findViewById(R.id.cover_button_text);

        backgroundImage = view.findViewById(R.id.background_image);
        background = view.findViewById(R.id.background);
        coverButton = view.findViewById(R.id.cover_button);
        uploadList = view.findViewById(R.id.upload_list);
        paymentNative = view.findViewById(R.id.payment_native);
        eftNative = view.findViewById(R.id.eft_native);
        kapidaNative = view.findViewById(R.id.kapida_odeme_native);
        totalText = view.findViewById(R.id.total);
        uploadedText = view.findViewById(R.id.uploaded);
        havaleAciklama = view.findViewById(R.id.havale_aciklama);
        uploadedImageProgress = view.findViewById(R.id.uploaded_image_progress);
        kapidaOdemeTitle = view.findViewById(R.id.kapida_odeme_title);
        cardToplamOdeme = view.findViewById(R.id.toplam_odeme);
        cardAyrintiOdeme = view.findViewById(R.id.odeme_ayrinti);
        cardSiparisNo = view.findViewById(R.id.kart_siparis_no);
        cardAlbumIstek = view.findViewById(R.id.kart_album_check);
        threeDPayment = view.findViewById(R.id.threed_payment);
        cardAlbumIsmiLayout = view.findViewById(R.id.album_ismi_layout);
        cardAlbumContainer = view.findViewById(R.id.kart_album_check_container);
        kapidaAlbumContainer = view.findViewById(R.id.kapida_odeme_album_check_container);
        eftAlbumContainer = view.findViewById(R.id.eft_album_check_container);

        // productId defaults to 1. Any other product hides the album options on all panels and the
        // cover button. CoverButtonClick and onResume also require productId 1 before they open
        // the cover editor.
        if (preferences.getInt("productId", 1) != 1) {
            cardAlbumContainer.setVisibility(View.GONE);
            kapidaAlbumContainer.setVisibility(View.GONE);
            eftAlbumContainer.setVisibility(View.GONE);
            coverButton.setVisibility(View.GONE);
        }

        odemeButtonCardText = view.findViewById(R.id.odeme_card_button_text);
        odemeButtonKapidaText = view.findViewById(R.id.odeme_button_kapida_text);
        odemeButtonEftText = view.findViewById(R.id.odeme_button_eft_text);

        odemeButtonCardTik = view.findViewById(R.id.odeme_card_tik);
        odemeButtonKapidaTik = view.findViewById(R.id.odeme_kapida_tik);
        odemeButtonEftTik = view.findViewById(R.id.odeme_eft_tik);
        cardParakod = view.findViewById(R.id.kart_parakod_check);
        kapidaParakod = view.findViewById(R.id.kapida_odeme_parakod_check);
        eftParakod = view.findViewById(R.id.eft_parakod_check);
        cardScroll = view.findViewById(R.id.card_scroll);
        kapidaScroll = view.findViewById(R.id.kapida_scroll);
        eftScroll = view.findViewById(R.id.eft_scroll);

        cardParakodLayout = view.findViewById(R.id.kart_parakod_check_layout_relative);
        kapidaParakodLayout = view.findViewById(R.id.kapida_odeme_parakod_check_layout_relative);
        eftParakodLayout = view.findViewById(R.id.eft_parakod_check_layout_relative);
        cardKisiselLayout = view.findViewById(R.id.kredi_karti_kisisel_bilgi_layout);
        cardBilgiLayout = view.findViewById(R.id.kredi_karti_bilgilendirme_layout);
        kapidaKisiselLayout = view.findViewById(R.id.kapida_odeme_kisisel_bilgi_layout);
        kapidaBilgiLayout = view.findViewById(R.id.kapida_odeme_bilgilendirme_layout);
        kapidaOdemeAliparaCheck = view.findViewById(R.id.kapida_odeme_parakod_check_layout_relative);
        kapidaOdemeAdSoyadLayout = view.findViewById(R.id.kapida_odeme_ad_soyad_layout);
        kapidaOdemeEmailLayout = view.findViewById(R.id.kapida_odeme_email_layout);
        kapidaOdemeAdresLayout = view.findViewById(R.id.kapida_odeme_adres_layout);
        kapidaOdemeAdres2Layout = view.findViewById(R.id.kapida_odeme_adres2_layout);
        kapidaOdemeSehirLayout = view.findViewById(R.id.kapida_odeme_sehir_layout);
        kapidaAlbumIsmiLayout = view.findViewById(R.id.kapida_album_ismi_layout);
        eftKisiselLayout = view.findViewById(R.id.eft_kisisel_bilgi_layout);
        eftBilgiLayout = view.findViewById(R.id.eft_bilgilendirme_layout);
        eftAlbumIsmiLayout = view.findViewById(R.id.eft_album_ismi_layout);

        cardAlbumCheck = view.findViewById(R.id.kart_album_check_layout);
        kapidaAlbumCheck = view.findViewById(R.id.kapida_odeme_album_check_layout);
        eftAlbumCheck = view.findViewById(R.id.eft_album_check_layout);
        // cardNo and cardCCV are locals because only the card validation and watchers use them;
        // the listeners below capture them.
        DINEditTextRegular cardNo = view.findViewById(R.id.kart_no);
        DINEditTextRegular cardCCV = view.findViewById(R.id.kart_ccv);

        eftParmak = view.findViewById(R.id.eft_parmak);
        kapidaParmak = view.findViewById(R.id.kapida_parmak);
        cardParmak = view.findViewById(R.id.card_parmak);
        cardAdSoyad = view.findViewById(R.id.ad_soyad);
        cardTelefon = view.findViewById(R.id.telefon);
        cardEmail = view.findViewById(R.id.email);
        cardAdres = view.findViewById(R.id.adres);
        cardAdres2 = view.findViewById(R.id.adres2);
        cardSehir = view.findViewById(R.id.sehir);
        cardIlce = view.findViewById(R.id.ilce);
        albumIsmi = view.findViewById(R.id.album_ismi);
        cardBilgi = view.findViewById(R.id.kredi_karti_bilgilendirme);
        cardKisisel = view.findViewById(R.id.kredi_karti_kisisel_bilgi);
        cardOdemeButton = view.findViewById(R.id.kredi_karti_odeme_button);
        DINTextMedium cardInfoText = view.findViewById(R.id.kredi_karti_bilgilendirme_text);
        RobotoTextRegular cardKisiselText = view.findViewById(R.id.kredi_karti_kisisel_bilgi_text);
        kapidaToplamOdeme = view.findViewById(R.id.kapida_odeme_toplam_odeme);
        kapidaAyrintiOdeme = view.findViewById(R.id.kapida_odeme_odeme_ayrinti);
        kapidaSiparisNo = view.findViewById(R.id.kapida_odeme_siparis_no);
        kapidaAlbumIstek = view.findViewById(R.id.kapida_odeme_album_check);
        kapidaAdSoyad = view.findViewById(R.id.kapida_odeme_ad_soyad);
        kapidaTelefon = view.findViewById(R.id.kapida_odeme_telefon);
        kapidaEmail = view.findViewById(R.id.kapida_odeme_email);
        kapidaAdres = view.findViewById(R.id.kapida_odeme_adres);
        kapidaAdres2 = view.findViewById(R.id.kapida_odeme_adres2);
        kapidaSehir = view.findViewById(R.id.kapida_odeme_sehir);
        kapidaIlce = view.findViewById(R.id.kapida_odeme_ilce);
        kapidaAlbumIsmi = view.findViewById(R.id.kapida_odeme_album_ismi);
        kapidaBilgi = view.findViewById(R.id.kapida_odeme_bilgilendirme);
        kapidaKisisel = view.findViewById(R.id.kapida_odeme_kisisel_bilgi);
        kapidaOdemeButton = view.findViewById(R.id.kapida_odeme_button);

        // Called before the kapida fields are prefilled further down, so its phone watcher sees
        // the stored telephone and can set isKapidaFinished at once. The card and eft watchers are
        // attached only after their own prefill.
        initKapidaFields(kapidaTelefon);

        DINTextMedium kapidaInfoText = view.findViewById(R.id.kapida_odeme_bilgilendirme_text);
        RobotoTextRegular kapidaKisiselTextView = view.findViewById(R.id.kapida_odeme_kisisel_bilgi_text);
        eftToplamOdeme = view.findViewById(R.id.eft_toplam_odeme);
        eftAyrintiOdeme = view.findViewById(R.id.eft_odeme_ayrinti);
        eftSiparisNo = view.findViewById(R.id.eft_siparis_no);
        eftAlbumIstek = view.findViewById(R.id.eft_album_check);
        eftAdSoyad = view.findViewById(R.id.eft_ad_soyad);
        eftTelefon = view.findViewById(R.id.eft_telefon);
        eftEmail = view.findViewById(R.id.eft_email);
        eftAdres = view.findViewById(R.id.eft_adres);
        eftAdres2 = view.findViewById(R.id.eft_adres2);
        eftSehir = view.findViewById(R.id.eft_sehir);
        eftIlce = view.findViewById(R.id.eft_ilce);
        eftAlbumIsmi = view.findViewById(R.id.eft_album_ismi);
        eftBilgi = view.findViewById(R.id.eft_bilgilendirme);
        eftKisisel = view.findViewById(R.id.eft_kisisel_bilgi);
        eftOdemeButton = view.findViewById(R.id.eft_odeme_button);
        DINTextMedium eftInfoText = view.findViewById(R.id.eft_bilgilendirme_text);
        RobotoTextRegular eftKisiselTextView = view.findViewById(R.id.eft_kisisel_bilgi_text);

        // new Handler() binds to the calling thread's Looper. onCreateView runs on the main
        // thread, so all work posted here runs there too.
        mHandler = new Handler();
        // One progress dialog is shared by every request task. Each task that shows it replaces
        // its message, and SubmitBilgiler does not show it again while it is already visible.
        dialog = new GetiraliDialog(getActivity());

        // A stored QuickstartPreferences.SERVER_SERVICE_URL overrides the built-in endpoint.
        url = preferences.getString(QuickstartPreferences.SERVER_SERVICE_URL, "https://backend.example/ClientEndpoint.asmx");
        url = url + "/";

        // Read once so that is3DPayment matches the checkbox state before any change event.
        is3DPayment = threeDPayment.isChecked();

        threeDPayment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                is3DPayment = isChecked;
            }
        });

        // Album names are stored per album under "albumName" followed by albumGUID. The literal
        // text "null" is treated like an empty value, so in both cases the three name fields keep
        // their layout text.
        if (!preferences.getString("albumName"+preferences.getString("albumGUID", ""), "").equals("null") &&
                !preferences.getString("albumName"+preferences.getString("albumGUID", ""), "").equals("")) {
            albumIsmi.setText(preferences.getString("albumName"+preferences.getString("albumGUID", ""), ""));
            kapidaAlbumIsmi.setText(preferences.getString("albumName"+preferences.getString("albumGUID", ""), ""));
            eftAlbumIsmi.setText(preferences.getString("albumName"+preferences.getString("albumGUID", ""), ""));
        }

        // The door payment cargo price of the last price entry of the first size
        try {
            // With nothing stored, the default "[]" has no element 0, getJSONObject throws
            // JSONException, and maxDoorPayment stays 0.0. The same happens when the first size
            // has an empty Prices array, because index length-1 is then -1.
            JSONArray sizesAndPrices = new JSONArray(preferences.getString("sizesAndPrices", "[]"));
            JSONObject firstSize = sizesAndPrices.getJSONObject(0);
            JSONArray priceArray = firstSize.getJSONArray("Prices");
            JSONObject max = priceArray.getJSONObject(priceArray.length()-1);
            maxDoorPayment = max.getDouble("CargoPriceForDoorPayment");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Darkens the order number while it is pressed. Returning false leaves the event
        // unconsumed, so the long-click copy listener added in SubmitOrderDetails still fires.
        eftSiparisNo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    eftSiparisNo.setTextColor(getResources().getColor(R.color.DarkBlue));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    eftSiparisNo.setTextColor(getResources().getColor(R.color.Blue));
                }
                return false;
            }
        });

        uploadList.setHasFixedSize(true);
        // Each of the four agreement links scans the stored menuElements JSON for one fixed GUID.
        // It opens SozlesmelerActivity with that element's TargetUrl plus the contact fields of
        // the panel named by MainActivity.paymentType, so the document shows the buyer's current
        // input. An empty or malformed menuElements throws JSONException inside the try and
        // nothing opens. A GUID that appears twice opens two activities.
        final SpannableString mesafeli_satis = makeLinkSpan(getString(R.string.mesafeli_satis), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String menuElements = preferences.getString("menuElements", "");
                    JSONArray jsonArray = new JSONArray(menuElements);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject menuElement = jsonArray.getJSONObject(i);
                        if (menuElement.getString("GUID").toLowerCase().equals("a51bd630-e71b-420e-920d-689d9de90fe2")) {
                            Intent intent = new Intent(getActivity(), SozlesmelerActivity.class);
                            intent.putExtra("type", 0);
                            intent.putExtra("url", menuElement.getString("TargetUrl"));
                            intent.putExtra("ad_soyad", preferences.getString("nameSurname", ""));
                            intent.putExtra("adres", preferences.getString("adres1", ""));
                            intent.putExtra("telefon", preferences.getString("telefon", ""));
                            intent.putExtra("email", preferences.getString("userEmail", ""));
                            intent.putExtra("ad_soyad", preferences.getString("nameSurname", ""));
                            // 0 selects the card fields, 1 the kapida fields, and any other value,
                            // including -1, the eft fields.
                            if (((MainActivity) getActivity()).paymentType == KREDI_KARTI) {
                                intent.putExtra("ad_soyad", cardAdSoyad.getText().toString());
                                intent.putExtra("adres", cardAdres.getText().toString() + " " + cardAdres2.getText().toString() + " " + cardSehir.getText().toString());
                                intent.putExtra("telefon", cardTelefon.getText().toString());
                                intent.putExtra("email", cardEmail.getText().toString());
                                intent.putExtra("odeme_sekli", "Kredi Kartı");
                            } else if (((MainActivity) getActivity()).paymentType == KAPIDA_ODEME) {
                                intent.putExtra("ad_soyad", kapidaAdSoyad.getText().toString());
                                intent.putExtra("adres", kapidaAdres.getText().toString() + " " + kapidaAdres2.getText().toString() + " " + kapidaSehir.getText().toString());
                                intent.putExtra("telefon", kapidaTelefon.getText().toString());
                                intent.putExtra("email", kapidaEmail.getText().toString());
                                intent.putExtra("odeme_sekli", "Kapıda Ödeme");
                            } else {
                                intent.putExtra("ad_soyad", eftAdSoyad.getText().toString());
                                intent.putExtra("adres", eftAdres.getText().toString() + " " + eftAdres2.getText().toString() + " " + eftSehir.getText().toString());
                                intent.putExtra("telefon", eftTelefon.getText().toString());
                                intent.putExtra("email", eftEmail.getText().toString());
                                intent.putExtra("odeme_sekli", "Havale/EFT");
                            }
                            getActivity().startActivity(intent);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Same lookup and extras as the previous link, for a different menu GUID. It does not put
        // the preference defaults first.
        final SpannableString on_bilgilendirme = makeLinkSpan(getString(R.string.on_bilgilendirme_formu_satis), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String menuElements = preferences.getString("menuElements", "");
                    JSONArray jsonArray = new JSONArray(menuElements);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject menuElement = jsonArray.getJSONObject(i);
                        if (menuElement.getString("GUID").toLowerCase().equals("a61d1b9d-65df-46f2-bb68-ee42951b5247")) {
                            Intent intent = new Intent(getActivity(), SozlesmelerActivity.class);
                            intent.putExtra("type", 0);
                            intent.putExtra("url", menuElement.getString("TargetUrl"));
                            if (((MainActivity) getActivity()).paymentType == KREDI_KARTI) {
                                intent.putExtra("ad_soyad", cardAdSoyad.getText().toString());
                                intent.putExtra("adres", cardAdres.getText().toString() + " " + cardAdres2.getText().toString() + " " + cardSehir.getText().toString());
                                intent.putExtra("telefon", cardTelefon.getText().toString());
                                intent.putExtra("email", cardEmail.getText().toString());
                                intent.putExtra("odeme_sekli", "Kredi Kartı");
                            } else if (((MainActivity) getActivity()).paymentType == KAPIDA_ODEME) {
                                intent.putExtra("ad_soyad", kapidaAdSoyad.getText().toString());
                                intent.putExtra("adres", kapidaAdres.getText().toString() + " " + kapidaAdres2.getText().toString() + " " + kapidaSehir.getText().toString());
                                intent.putExtra("telefon", kapidaTelefon.getText().toString());
                                intent.putExtra("email", kapidaEmail.getText().toString());
                                intent.putExtra("odeme_sekli", "Kapıda Ödeme");
                            } else {
                                intent.putExtra("ad_soyad", eftAdSoyad.getText().toString());
                                intent.putExtra("adres", eftAdres.getText().toString() + " " + eftAdres2.getText().toString() + " " + eftSehir.getText().toString());
                                intent.putExtra("telefon", eftTelefon.getText().toString());
                                intent.putExtra("email", eftEmail.getText().toString());
                                intent.putExtra("odeme_sekli", "Havale/EFT");
                            }
                            getActivity().startActivity(intent);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Same pattern for the third agreement link.
        final SpannableString alipara_sozlesmesi = makeLinkSpan(getString(R.string.alipara_sozlesmesi), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String menuElements = preferences.getString("menuElements", "");
                    JSONArray jsonArray = new JSONArray(menuElements);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject menuElement = jsonArray.getJSONObject(i);
                        if (menuElement.getString("GUID").toLowerCase().equals("f9e72fdc-1802-4ff8-b221-bb2e32f0e8a1")) {
                            Intent intent = new Intent(getActivity(), SozlesmelerActivity.class);
                            intent.putExtra("type", 0);
                            intent.putExtra("url", menuElement.getString("TargetUrl"));
                            if (((MainActivity) getActivity()).paymentType == KREDI_KARTI) {
                                intent.putExtra("ad_soyad", cardAdSoyad.getText().toString());
                                intent.putExtra("adres", cardAdres.getText().toString() + " " + cardAdres2.getText().toString() + " " + cardSehir.getText().toString());
                                intent.putExtra("telefon", cardTelefon.getText().toString());
                                intent.putExtra("email", cardEmail.getText().toString());
                                intent.putExtra("odeme_sekli", "Kredi Kartı");
                            } else if (((MainActivity) getActivity()).paymentType == KAPIDA_ODEME) {
                                intent.putExtra("ad_soyad", kapidaAdSoyad.getText().toString());
                                intent.putExtra("adres", kapidaAdres.getText().toString() + " " + kapidaAdres2.getText().toString() + " " + kapidaSehir.getText().toString());
                                intent.putExtra("telefon", kapidaTelefon.getText().toString());
                                intent.putExtra("email", kapidaEmail.getText().toString());
                                intent.putExtra("odeme_sekli", "Kapıda Ödeme");
                            } else {
                                intent.putExtra("ad_soyad", eftAdSoyad.getText().toString());
                                intent.putExtra("adres", eftAdres.getText().toString() + " " + eftAdres2.getText().toString() + " " + eftSehir.getText().toString());
                                intent.putExtra("telefon", eftTelefon.getText().toString());
                                intent.putExtra("email", eftEmail.getText().toString());
                                intent.putExtra("odeme_sekli", "Havale/EFT");
                            }
                            getActivity().startActivity(intent);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Same pattern for the fourth link. This is also the only link shown in the three kisisel
        // texts.
        final SpannableString bilgi_toplama = makeLinkSpan(getString(R.string.kisisel_bilgi_toplama), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String menuElements = preferences.getString("menuElements", "");
                    JSONArray jsonArray = new JSONArray(menuElements);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject menuElement = jsonArray.getJSONObject(i);
                        if (menuElement.getString("GUID").toLowerCase().equals("6167e2d7-a7eb-4979-957d-ecb273a1a2be")) {
                            Intent intent = new Intent(getActivity(), SozlesmelerActivity.class);
                            intent.putExtra("url", menuElement.getString("TargetUrl"));
                            intent.putExtra("type", 0);
                            if (((MainActivity) getActivity()).paymentType == KREDI_KARTI) {
                                intent.putExtra("ad_soyad", cardAdSoyad.getText().toString());
                                intent.putExtra("adres", cardAdres.getText().toString() + " " + cardAdres2.getText().toString() + " " + cardSehir.getText().toString());
                                intent.putExtra("telefon", cardTelefon.getText().toString());
                                intent.putExtra("email", cardEmail.getText().toString());
                                intent.putExtra("odeme_sekli", "Kredi Kartı");
                            } else if (((MainActivity) getActivity()).paymentType == KAPIDA_ODEME) {
                                intent.putExtra("ad_soyad", kapidaAdSoyad.getText().toString());
                                intent.putExtra("adres", kapidaAdres.getText().toString() + " " + kapidaAdres2.getText().toString() + " " + kapidaSehir.getText().toString());
                                intent.putExtra("telefon", kapidaTelefon.getText().toString());
                                intent.putExtra("email", kapidaEmail.getText().toString());
                                intent.putExtra("odeme_sekli", "Kapıda Ödeme");
                            } else {
                                intent.putExtra("ad_soyad", eftAdSoyad.getText().toString());
                                intent.putExtra("adres", eftAdres.getText().toString() + " " + eftAdres2.getText().toString() + " " + eftSehir.getText().toString());
                                intent.putExtra("telefon", eftTelefon.getText().toString());
                                intent.putExtra("email", eftEmail.getText().toString());
                                intent.putExtra("odeme_sekli", "Havale/EFT");
                            }
                            getActivity().startActivity(intent);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // The info text is built as four bullet lines holding the links, followed by
        // payment_desc_2. makeLinksFocusable installs LinkMovementMethod; without it a TextView
        // does not pass taps to its ClickableSpans.
        cardInfoText.setText("• ");
        cardInfoText.append(alipara_sozlesmesi);
        cardInfoText.append("\n");
        cardInfoText.append("• ");
        cardInfoText.append(on_bilgilendirme);
        cardInfoText.append("\n");
        cardInfoText.append("• ");
        cardInfoText.append(bilgi_toplama);
        cardInfoText.append("\n");
        cardInfoText.append("• ");
        cardInfoText.append(mesafeli_satis);
        cardInfoText.append(getString(R.string.payment_desc_2));
        makeLinksFocusable(cardInfoText);

        // The kisisel text shows only bilgi_toplama. That one SpannableString object is appended
        // to six texts, and every checkbox listener changes its color spans in place.
        cardKisiselText.append(bilgi_toplama);
        cardKisiselText.append(getString(R.string.payment_desc_2));
        makeLinksFocusable(cardKisiselText);
        // The year and month adapters hold string arrays. The card click parses the selected
        // entries with Integer.valueOf, so each entry must be a plain integer or the click throws
        // NumberFormatException.
        Spinner yearSpinner = view.findViewById(R.id.year);
        final String[] years = getResources().getStringArray(R.array.years);
        ArrayAdapter<String> yearsAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_text, years);
        yearSpinner.setAdapter(yearsAdapter);

        Spinner monthSpinner = view.findViewById(R.id.month);
        final String[] months = getResources().getStringArray(R.array.month);
        ArrayAdapter<String> monthAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_text, months);
        monthSpinner.setAdapter(monthAdapter);

        // Each stored contact value is copied into its card field unless it is empty or the text
        // "null". These setText calls run before initCardFields attaches the watchers, so
        // isCardFinished stays false until the user edits a card field.
        if (!preferences.getString("nameSurname", "").equals("") &&
                !preferences.getString("nameSurname", "").equals("null")) {
            cardAdSoyad.setText(preferences.getString("nameSurname", ""));
        }

        if (!preferences.getString("telefon", "").equals("") &&
                !preferences.getString("telefon", "").equals("null")) {
            cardTelefon.setText(preferences.getString("telefon", ""));
        }

        if (!preferences.getString("userEmail", "").equals("") &&
                !preferences.getString("userEmail", "").equals("null")) {
            cardEmail.setText(preferences.getString("userEmail", ""));
        }

        if (!preferences.getString("adres1", "").equals("") &&
                !preferences.getString("adres1", "").equals("null")) {
            cardAdres.setText(preferences.getString("adres1", ""));
        }

        if (!preferences.getString("adres2", "").equals("") &&
                !preferences.getString("adres2", "").equals("null")) {
            cardAdres2.setText(preferences.getString("adres2", ""));
        }

        if (!preferences.getString("sehir", "").equals("") &&
                !preferences.getString("sehir", "").equals("null")) {
            cardSehir.setText(preferences.getString("sehir", ""));
        }

        if (!preferences.getString("ilce", "").equals("") &&
                !preferences.getString("ilce", "").equals("null")) {
            cardIlce.setText(preferences.getString("ilce", ""));
        }

        // From here on, every card field edit re-runs checkCardFields, and focusing a card field
        // scrolls cardScroll to it.
        initCardFields(cardAdSoyad, cardNo, cardCCV, cardEmail, cardTelefon, cardAdres, cardAdres2, cardSehir, cardIlce);

        // The two if blocks are complements, so exactly one runs. The enabled background,
        // cardOdemeCount 1 and the hint appear only when the box is checked and isCardFinished is
        // true. The 100ms delay lets the layout settle before fullScroll brings the button at the
        // bottom into view. The spans turn blue when checked and colorPrimary otherwise; because
        // the four spannables are shared, the other panels pick up the new color the next time
        // they rebuild.
        cardBilgi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && isCardFinished) {
                    cardOdemeButton.setBackgroundResource(R.drawable.fab_button_background);
                    cardOdemeCount = 1;
                    // The hint depends on albumID being 0. SubmitPayment increments albumID after
                    // each successful payment, so the hint is shown only until the first album is
                    // paid.
                    if (preferences.getInt("albumID", 0) == 0) cardParmak.setVisibility(View.VISIBLE);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cardScroll.fullScroll(NestedScrollView.FOCUS_DOWN);
                        }
                    }, 100);
                }
                if (!isChecked || !isCardFinished) {
                    cardOdemeButton.setBackgroundResource(R.drawable.fab_button_disable);
                    cardOdemeCount = 0;
                    if (preferences.getInt("albumID", 0) == 0) cardParmak.setVisibility(View.GONE);
                }
                if(isChecked) {
                    alipara_sozlesmesi.setSpan(new ForegroundColorSpan(Color.BLUE), 0, alipara_sozlesmesi.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    bilgi_toplama.setSpan(new ForegroundColorSpan(Color.BLUE), 0, bilgi_toplama.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    on_bilgilendirme.setSpan(new ForegroundColorSpan(Color.BLUE), 0, on_bilgilendirme.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mesafeli_satis.setSpan(new ForegroundColorSpan(Color.BLUE), 0, mesafeli_satis.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    alipara_sozlesmesi.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.colorPrimary)), 0, alipara_sozlesmesi.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    bilgi_toplama.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.colorPrimary)), 0, bilgi_toplama.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    on_bilgilendirme.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.colorPrimary)), 0, on_bilgilendirme.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mesafeli_satis.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.colorPrimary)), 0, mesafeli_satis.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // TextView.append copies the spannable into the view's own buffer, so later
                // setSpan calls on the shared objects do not reach text already shown. The whole
                // bullet list is rebuilt so the new color appears, and the order must match the
                // initial build above.
                cardInfoText.setText("• ");
                cardInfoText.append(alipara_sozlesmesi);
                cardInfoText.append("\n");
                cardInfoText.append("• ");
                cardInfoText.append(on_bilgilendirme);
                cardInfoText.append("\n");
                cardInfoText.append("• ");
                cardInfoText.append(bilgi_toplama);
                cardInfoText.append("\n");
                cardInfoText.append("• ");
                cardInfoText.append(mesafeli_satis);
                cardInfoText.append(getString(R.string.payment_desc_2));
                makeLinksFocusable(cardInfoText);
            }
        });

        // Tapping the row toggles the checkbox. setChecked also runs the OnCheckedChangeListener
        // above whenever the state changes, and the lines below then apply the same enable and
        // recolor steps again from the new state.
        cardBilgiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cardBilgi.setChecked(!cardBilgi.isChecked());
                if (cardBilgi.isChecked() && isCardFinished) {
                    cardOdemeButton.setBackgroundResource(R.drawable.fab_button_background);
                    cardOdemeCount = 1;
                    if (preferences.getInt("albumID", 0) == 0) cardParmak.setVisibility(View.VISIBLE);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cardScroll.fullScroll(NestedScrollView.FOCUS_DOWN);
                        }
                    }, 100);
                }
                if (!cardBilgi.isChecked() || !isCardFinished) {
                    cardOdemeButton.setBackgroundResource(R.drawable.fab_button_disable);
                    cardOdemeCount = 0;
                    if (preferences.getInt("albumID", 0) == 0) cardParmak.setVisibility(View.GONE);
                }
                if(cardBilgi.isChecked()) {
                    alipara_sozlesmesi.setSpan(new ForegroundColorSpan(Color.BLUE), 0, alipara_sozlesmesi.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    bilgi_toplama.setSpan(new ForegroundColorSpan(Color.BLUE), 0, bilgi_toplama.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    on_bilgilendirme.setSpan(new ForegroundColorSpan(Color.BLUE), 0, on_bilgilendirme.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mesafeli_satis.setSpan(new ForegroundColorSpan(Color.BLUE), 0, mesafeli_satis.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    alipara_sozlesmesi.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.colorPrimary)), 0, alipara_sozlesmesi.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    bilgi_toplama.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.colorPrimary)), 0, bilgi_toplama.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    on_bilgilendirme.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.colorPrimary)), 0, on_bilgilendirme.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mesafeli_satis.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.colorPrimary)), 0, mesafeli_satis.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                cardInfoText.setText("• ");
                cardInfoText.append(alipara_sozlesmesi);
                cardInfoText.append("\n");
                cardInfoText.append("• ");
                cardInfoText.append(on_bilgilendirme);
                cardInfoText.append("\n");
                cardInfoText.append("• ");
                cardInfoText.append(bilgi_toplama);
                cardInfoText.append("\n");
                cardInfoText.append("• ");
                cardInfoText.append(mesafeli_satis);
                cardInfoText.append(getString(R.string.payment_desc_2));
                makeLinksFocusable(cardInfoText);
            }
        });

        // Needs cardBilgi, this box and isCardFinished together. Only bilgi_toplama is recolored,
        // and cardKisiselText is reset with setText before the append, so the text does not grow
        // on each toggle.
        cardKisisel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (cardBilgi.isChecked() && isChecked && isCardFinished) {
                    cardOdemeButton.setBackgroundResource(R.drawable.fab_button_background);
                    cardOdemeCount = 1;
                }
                if (!cardBilgi.isChecked() || !isChecked || !isCardFinished) {
                    cardOdemeButton.setBackgroundResource(R.drawable.fab_button_disable);
                    cardOdemeCount = 0;
                }
                if(isChecked) {
                    bilgi_toplama.setSpan(new ForegroundColorSpan(Color.BLUE), 0, bilgi_toplama.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    bilgi_toplama.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.colorPrimary)), 0, bilgi_toplama.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                cardKisiselText.setText(bilgi_toplama);
                cardKisiselText.append(getString(R.string.payment_desc_2));
                makeLinksFocusable(cardKisiselText);
            }
        });

        // Tapping the row toggles cardKisisel. As with cardBilgiLayout, the checkbox listener runs
        // first and this block repeats its work with the new state.
        cardKisiselLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cardKisisel.setChecked(!cardKisisel.isChecked());
                if (cardBilgi.isChecked() && cardKisisel.isChecked() && isCardFinished) {
                    cardOdemeButton.setBackgroundResource(R.drawable.fab_button_background);
                    cardOdemeCount = 1;
                }
                if (!cardBilgi.isChecked() || !cardKisisel.isChecked() || !isCardFinished) {
                    cardOdemeButton.setBackgroundResource(R.drawable.fab_button_disable);
                    cardOdemeCount = 0;
                }
                if(cardKisisel.isChecked()) {
                    bilgi_toplama.setSpan(new ForegroundColorSpan(Color.BLUE), 0, bilgi_toplama.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    bilgi_toplama.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.colorPrimary)), 0, bilgi_toplama.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                cardKisiselText.setText(bilgi_toplama);
                cardKisiselText.append(getString(R.string.payment_desc_2));
                makeLinksFocusable(cardKisiselText);
            }
        });

        // When the button is disabled, KrediKartiOdeme runs with send false only to mark missing
        // fields, and a toast explains. When it is enabled, payment also waits until imagesList is
        // empty, that is, until every image has left the upload queue. The album name is then
        // saved, the button shows its tick, and KrediKartiOdeme submits using the selected year
        // and month.
        cardOdemeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cardOdemeCount == 0) {
                    SELECTED_PAYMENT_METHOD = 1;
                    KrediKartiOdeme(cardAdSoyad, cardNo, Integer.valueOf(years[yearSpinner.getSelectedItemPosition()]), Integer.valueOf(months[monthSpinner.getSelectedItemPosition()]), cardCCV, cardEmail, cardTelefon, cardAdres, cardAdres2, cardSehir, cardIlce, false);
                    Toast.makeText(getActivity(), getString(R.string.hata_eksik_payment), Toast.LENGTH_SHORT).show();
                } else {
                    if (imagesList.size() == 0) {
                        mTracker.send(new HitBuilders.EventBuilder().setCategory("KrediKarti").setAction("Odeme").build());
                        SELECTED_PAYMENT_METHOD = 1;
                        odemeButtonCardText.setVisibility(View.GONE);
                        odemeButtonCardTik.setVisibility(View.VISIBLE);
                        CheckAlbumName(albumIsmi);
                        KrediKartiOdeme(cardAdSoyad, cardNo, Integer.valueOf(years[yearSpinner.getSelectedItemPosition()]), Integer.valueOf(months[monthSpinner.getSelectedItemPosition()]), cardCCV, cardEmail, cardTelefon, cardAdres, cardAdres2, cardSehir, cardIlce, true);
                    } else Toast.makeText(getActivity(), getString(R.string.hata_image_upload), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The kapida panel gets the same four bullet links; these link objects are the ones shared
        // with the card panel.
        kapidaInfoText.setText("• ");
        kapidaInfoText.append(alipara_sozlesmesi);
        kapidaInfoText.append("\n");
        kapidaInfoText.append("• ");
        kapidaInfoText.append(on_bilgilendirme);
        kapidaInfoText.append("\n");
        kapidaInfoText.append("• ");
        kapidaInfoText.append(bilgi_toplama);
        kapidaInfoText.append("\n");
        kapidaInfoText.append("• ");
        kapidaInfoText.append(mesafeli_satis);
        kapidaInfoText.append(getString(R.string.payment_desc_2));
        makeLinksFocusable(kapidaInfoText);

        kapidaKisiselTextView.append(bilgi_toplama);
        kapidaKisiselTextView.append(getString(R.string.payment_desc_2));
        makeLinksFocusable(kapidaKisiselTextView);

        // Mirror of cardBilgi for the kapida panel. isKapidaFinished comes only from the phone
        // watcher, so with a 14-character phone, checking this box is enough to enable the button
        // in its own listeners.
        kapidaBilgi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && isKapidaFinished) {
                    kapidaOdemeButton.setBackgroundResource(R.drawable.fab_button_background);
                    kapidaOdemeCount = 1;
                    if (preferences.getInt("albumID", 0) == 0) kapidaParmak.setVisibility(View.VISIBLE);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            kapidaScroll.fullScroll(NestedScrollView.FOCUS_DOWN);
                        }
                    }, 100);
                }
                if (!isChecked || !isKapidaFinished) {
                    kapidaOdemeButton.setBackgroundResource(R.drawable.fab_button_disable);
                    kapidaOdemeCount = 0;
                    if (preferences.getInt("albumID", 0) == 0) kapidaParmak.setVisibility(View.GONE);
                }
                if(isChecked) {
                    alipara_sozlesmesi.setSpan(new ForegroundColorSpan(Color.BLUE), 0, alipara_sozlesmesi.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    bilgi_toplama.setSpan(new ForegroundColorSpan(Color.BLUE), 0, bilgi_toplama.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    on_bilgilendirme.setSpan(new ForegroundColorSpan(Color.BLUE), 0, on_bilgilendirme.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mesafeli_satis.setSpan(new ForegroundColorSpan(Color.BLUE), 0, mesafeli_satis.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    alipara_sozlesmesi.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.colorPrimary)), 0, alipara_sozlesmesi.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    bilgi_toplama.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.colorPrimary)), 0, bilgi_toplama.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    on_bilgilendirme.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.colorPrimary)), 0, on_bilgilendirme.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mesafeli_satis.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.colorPrimary)), 0, mesafeli_satis.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                kapidaInfoText.setText("• ");
                kapidaInfoText.append(alipara_sozlesmesi);
                kapidaInfoText.append("\n");
                kapidaInfoText.append("• ");
                kapidaInfoText.append(on_bilgilendirme);
                kapidaInfoText.append("\n");
                kapidaInfoText.append("• ");
                kapidaInfoText.append(bilgi_toplama);
                kapidaInfoText.append("\n");
                kapidaInfoText.append("• ");
                kapidaInfoText.append(mesafeli_satis);
                kapidaInfoText.append(getString(R.string.payment_desc_2));
                makeLinksFocusable(kapidaInfoText);
            }
        });

        // Row click for kapidaBilgi. The checkbox listener fires from setChecked and this block
        // then repeats the same steps.
        kapidaBilgiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                kapidaBilgi.setChecked(!kapidaBilgi.isChecked());
                if (kapidaBilgi.isChecked() && isKapidaFinished) {
                    kapidaOdemeButton.setBackgroundResource(R.drawable.fab_button_background);
                    kapidaOdemeCount = 1;
                    if (preferences.getInt("albumID", 0) == 0) kapidaParmak.setVisibility(View.VISIBLE);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            kapidaScroll.fullScroll(NestedScrollView.FOCUS_DOWN);
                        }
                    }, 100);
                }
                if (!kapidaBilgi.isChecked() || !isKapidaFinished) {
                    kapidaOdemeButton.setBackgroundResource(R.drawable.fab_button_disable);
                    kapidaOdemeCount = 0;
                    if (preferences.getInt("albumID", 0) == 0) kapidaParmak.setVisibility(View.GONE);
                }
                if(kapidaBilgi.isChecked()) {
                    alipara_sozlesmesi.setSpan(new ForegroundColorSpan(Color.BLUE), 0, alipara_sozlesmesi.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    bilgi_toplama.setSpan(new ForegroundColorSpan(Color.BLUE), 0, bilgi_toplama.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    on_bilgilendirme.setSpan(new ForegroundColorSpan(Color.BLUE), 0, on_bilgilendirme.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mesafeli_satis.setSpan(new ForegroundColorSpan(Color.BLUE), 0, mesafeli_satis.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    alipara_sozlesmesi.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.colorPrimary)), 0, alipara_sozlesmesi.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    bilgi_toplama.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.colorPrimary)), 0, bilgi_toplama.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    on_bilgilendirme.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.colorPrimary)), 0, on_bilgilendirme.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mesafeli_satis.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.colorPrimary)), 0, mesafeli_satis.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                kapidaInfoText.setText("• ");
                kapidaInfoText.append(alipara_sozlesmesi);
                kapidaInfoText.append("\n");
                kapidaInfoText.append("• ");
                kapidaInfoText.append(on_bilgilendirme);
                kapidaInfoText.append("\n");
                kapidaInfoText.append("• ");
                kapidaInfoText.append(bilgi_toplama);
                kapidaInfoText.append("\n");
                kapidaInfoText.append("• ");
                kapidaInfoText.append(mesafeli_satis);
                kapidaInfoText.append(getString(R.string.payment_desc_2));
                makeLinksFocusable(kapidaInfoText);
            }
        });

        // Needs kapidaBilgi, this box and isKapidaFinished together, and rebuilds
        // kapidaKisiselTextView from scratch.
        kapidaKisisel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (kapidaBilgi.isChecked() && isChecked && isKapidaFinished) {
                    kapidaOdemeButton.setBackgroundResource(R.drawable.fab_button_background);
                    kapidaOdemeCount = 1;
                }
                if (!kapidaBilgi.isChecked() || !isChecked || !isKapidaFinished) {
                    kapidaOdemeButton.setBackgroundResource(R.drawable.fab_button_disable);
                    kapidaOdemeCount = 0;
                }
                if(isChecked) {
                    bilgi_toplama.setSpan(new ForegroundColorSpan(Color.BLUE), 0, bilgi_toplama.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    bilgi_toplama.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.colorPrimary)), 0, bilgi_toplama.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                kapidaKisiselTextView.setText(bilgi_toplama);
                kapidaKisiselTextView.append(getString(R.string.payment_desc_2));
                makeLinksFocusable(kapidaKisiselTextView);
            }
        });

        // Row click for kapidaKisisel, following the same pattern as the card row.
        kapidaKisiselLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                kapidaKisisel.setChecked(!kapidaKisisel.isChecked());
                if (kapidaBilgi.isChecked() && kapidaKisisel.isChecked() && isKapidaFinished) {
                    kapidaOdemeButton.setBackgroundResource(R.drawable.fab_button_background);
                    kapidaOdemeCount = 1;
                }
                if (!kapidaBilgi.isChecked() || !kapidaKisisel.isChecked() || !isKapidaFinished) {
                    kapidaOdemeButton.setBackgroundResource(R.drawable.fab_button_disable);
                    kapidaOdemeCount = 0;
                }
                if(kapidaKisisel.isChecked()) {
                    bilgi_toplama.setSpan(new ForegroundColorSpan(Color.BLUE), 0, bilgi_toplama.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    bilgi_toplama.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.colorPrimary)), 0, bilgi_toplama.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                kapidaKisiselTextView.setText(bilgi_toplama);
                kapidaKisiselTextView.append(getString(R.string.payment_desc_2));
                makeLinksFocusable(kapidaKisiselTextView);
            }
        });

        // Prefill of the kapida set. kapidaTelefon's watcher is already attached, so a stored
        // 14-character phone sets isKapidaFinished here. changePaymentMethod repeats this prefill
        // and also shows the filled field layouts.
        if (!preferences.getString("nameSurname", "").equals("") &&
                !preferences.getString("nameSurname", "").equals("null")) {
            kapidaAdSoyad.setText(preferences.getString("nameSurname", ""));
        }

        if (!preferences.getString("telefon", "").equals("") &&
                !preferences.getString("telefon", "").equals("null")) {
            kapidaTelefon.setText(preferences.getString("telefon", ""));
        }

        if (!preferences.getString("userEmail", "").equals("") &&
                !preferences.getString("userEmail", "").equals("null")) {
            kapidaEmail.setText(preferences.getString("userEmail", ""));
        }

        if (!preferences.getString("adres1", "").equals("") &&
                !preferences.getString("adres1", "").equals("null")) {
            kapidaAdres.setText(preferences.getString("adres1", ""));
        }

        if (!preferences.getString("adres2", "").equals("") &&
                !preferences.getString("adres2", "").equals("null")) {
            kapidaAdres2.setText(preferences.getString("adres2", ""));
        }

        if (!preferences.getString("sehir", "").equals("") &&
                !preferences.getString("sehir", "").equals("null")) {
            kapidaSehir.setText(preferences.getString("sehir", ""));
        }

        if (!preferences.getString("ilce", "").equals("") &&
                !preferences.getString("ilce", "").equals("null")) {
            kapidaIlce.setText(preferences.getString("ilce", ""));
        }

        // The method number depends on the stored paracodeAmount compared with
        // totalPriceBankTransfer, not with the kapida total: 120.0 against 99.9 gives 4, and 50.0
        // against 99.9 gives 2. paracodeAmount must hold a number, because Double.valueOf on the
        // empty default throws NumberFormatException. KapidaOdemeSend checks only the phone field.
        kapidaOdemeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (kapidaOdemeCount == 0) {
                    if (Double.valueOf(preferences.getString("paracodeAmount", "")) >= totalPriceBankTransfer) {
                        SELECTED_PAYMENT_METHOD = 4;
                    } else {
                        SELECTED_PAYMENT_METHOD = 2;
                    }
                    KapidaOdemeSend(kapidaAdSoyad, kapidaEmail, kapidaTelefon, kapidaAdres, kapidaAdres2, kapidaSehir, kapidaIlce, false);
                    Toast.makeText(getActivity(), getString(R.string.hata_eksik_payment), Toast.LENGTH_SHORT).show();
                } else {
                    // Submission waits for an empty imagesList, the same rule the card button
                    // follows.
                    if (imagesList.size() == 0) {
                        mTracker.send(new HitBuilders.EventBuilder().setCategory("KapidaOdeme").setAction("Odeme").build());

                        if (Double.valueOf(preferences.getString("paracodeAmount", "")) >= totalPriceBankTransfer) {
                            SELECTED_PAYMENT_METHOD = 4;
                        } else {
                            SELECTED_PAYMENT_METHOD = 2;
                        }
                        odemeButtonKapidaText.setVisibility(View.GONE);
                        odemeButtonKapidaTik.setVisibility(View.VISIBLE);
                        CheckAlbumName(kapidaAlbumIsmi);
                        KapidaOdemeSend(kapidaAdSoyad, kapidaEmail, kapidaTelefon, kapidaAdres, kapidaAdres2, kapidaSehir, kapidaIlce, true);
                    } else Toast.makeText(getActivity(), getString(R.string.hata_image_upload), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The eft panel receives the same shared links and kisisel text.
        eftInfoText.setText("• ");
        eftInfoText.append(alipara_sozlesmesi);
        eftInfoText.append("\n");
        eftInfoText.append("• ");
        eftInfoText.append(on_bilgilendirme);
        eftInfoText.append("\n");
        eftInfoText.append("• ");
        eftInfoText.append(bilgi_toplama);
        eftInfoText.append("\n");
        eftInfoText.append("• ");
        eftInfoText.append(mesafeli_satis);
        eftInfoText.append(getString(R.string.payment_desc_2));
        makeLinksFocusable(eftInfoText);

        eftKisiselTextView.append(bilgi_toplama);
        eftKisiselTextView.append(getString(R.string.payment_desc_2));
        makeLinksFocusable(eftKisiselTextView);

        // Prefill of the eft set, done before initEftFields attaches its watchers.
        if (!preferences.getString("nameSurname", "").equals("") &&
                !preferences.getString("nameSurname", "").equals("null")) {
            eftAdSoyad.setText(preferences.getString("nameSurname", ""));
        }

        if (!preferences.getString("telefon", "").equals("") &&
                !preferences.getString("telefon", "").equals("null")) {
            eftTelefon.setText(preferences.getString("telefon", ""));
        }

        if (!preferences.getString("userEmail", "").equals("") &&
                !preferences.getString("userEmail", "").equals("null")) {
            eftEmail.setText(preferences.getString("userEmail", ""));
        }

        if (!preferences.getString("adres1", "").equals("") &&
                !preferences.getString("adres1", "").equals("null")) {
            eftAdres.setText(preferences.getString("adres1", ""));
        }

        if (!preferences.getString("adres2", "").equals("") &&
                !preferences.getString("adres2", "").equals("null")) {
            eftAdres2.setText(preferences.getString("adres2", ""));
        }

        if (!preferences.getString("sehir", "").equals("") &&
                !preferences.getString("sehir", "").equals("null")) {
            eftSehir.setText(preferences.getString("sehir", ""));
        }

        if (!preferences.getString("ilce", "").equals("") &&
                !preferences.getString("ilce", "").equals("null")) {
            eftIlce.setText(preferences.getString("ilce", ""));
        }

        // selectedBank is still empty here, and checkEftFields counts that as missing, so this
        // check leaves isEFTFinished false. The flag becomes true only after a bank row is chosen
        // and the fields pass.
        initEftFields(eftAdSoyad, eftEmail, eftTelefon, eftAdres, eftAdres2, eftSehir, eftIlce);
        if (!checkEftFields(eftAdSoyad, eftEmail, eftTelefon, eftAdres, eftAdres2, eftSehir, eftIlce)) {
            isEFTFinished = true;
        }

        // Mirror of cardBilgi for the eft panel, gated by isEFTFinished, which also requires a
        // bank choice.
        eftBilgi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && isEFTFinished) {
                    eftOdemeButton.setBackgroundResource(R.drawable.fab_button_background);
                    eftOdemeCount = 1;
                    if (preferences.getInt("albumID", 0) == 0) eftParmak.setVisibility(View.VISIBLE);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            eftScroll.fullScroll(NestedScrollView.FOCUS_DOWN);
                        }
                    }, 100);
                }
                if (!isChecked || !isEFTFinished) {
                    eftOdemeButton.setBackgroundResource(R.drawable.fab_button_disable);
                    eftOdemeCount = 0;
                    if (preferences.getInt("albumID", 0) == 0) eftParmak.setVisibility(View.GONE);
                }
                if(isChecked) {
                    alipara_sozlesmesi.setSpan(new ForegroundColorSpan(Color.BLUE), 0, alipara_sozlesmesi.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    bilgi_toplama.setSpan(new ForegroundColorSpan(Color.BLUE), 0, bilgi_toplama.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    on_bilgilendirme.setSpan(new ForegroundColorSpan(Color.BLUE), 0, on_bilgilendirme.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mesafeli_satis.setSpan(new ForegroundColorSpan(Color.BLUE), 0, mesafeli_satis.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    alipara_sozlesmesi.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.colorPrimary)), 0, alipara_sozlesmesi.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    bilgi_toplama.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.colorPrimary)), 0, bilgi_toplama.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    on_bilgilendirme.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.colorPrimary)), 0, on_bilgilendirme.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mesafeli_satis.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.colorPrimary)), 0, mesafeli_satis.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                eftInfoText.setText("• ");
                eftInfoText.append(alipara_sozlesmesi);
                eftInfoText.append("\n");
                eftInfoText.append("• ");
                eftInfoText.append(on_bilgilendirme);
                eftInfoText.append("\n");
                eftInfoText.append("• ");
                eftInfoText.append(bilgi_toplama);
                eftInfoText.append("\n");
                eftInfoText.append("• ");
                eftInfoText.append(mesafeli_satis);
                eftInfoText.append(getString(R.string.payment_desc_2));
                makeLinksFocusable(eftInfoText);
            }
        });

        // Row click for eftBilgi. The hint visibility is set before eftOdemeCount here, but the
        // resulting state is the same as in the card version.
        eftBilgiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eftBilgi.setChecked(!eftBilgi.isChecked());
                if (eftBilgi.isChecked() && isEFTFinished) {
                    eftOdemeButton.setBackgroundResource(R.drawable.fab_button_background);
                    if (preferences.getInt("albumID", 0) == 0) eftParmak.setVisibility(View.VISIBLE);
                    eftOdemeCount = 1;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            eftScroll.fullScroll(NestedScrollView.FOCUS_DOWN);
                        }
                    }, 100);
                }
                if (!eftBilgi.isChecked() || !isEFTFinished) {
                    eftOdemeButton.setBackgroundResource(R.drawable.fab_button_disable);
                    if (preferences.getInt("albumID", 0) == 0) eftParmak.setVisibility(View.GONE);
                    eftOdemeCount = 0;
                }
                if(eftBilgi.isChecked()) {
                    alipara_sozlesmesi.setSpan(new ForegroundColorSpan(Color.BLUE), 0, alipara_sozlesmesi.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    bilgi_toplama.setSpan(new ForegroundColorSpan(Color.BLUE), 0, bilgi_toplama.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    on_bilgilendirme.setSpan(new ForegroundColorSpan(Color.BLUE), 0, on_bilgilendirme.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mesafeli_satis.setSpan(new ForegroundColorSpan(Color.BLUE), 0, mesafeli_satis.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    alipara_sozlesmesi.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.colorPrimary)), 0, alipara_sozlesmesi.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    bilgi_toplama.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.colorPrimary)), 0, bilgi_toplama.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    on_bilgilendirme.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.colorPrimary)), 0, on_bilgilendirme.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mesafeli_satis.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.colorPrimary)), 0, mesafeli_satis.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                eftInfoText.setText("• ");
                eftInfoText.append(alipara_sozlesmesi);
                eftInfoText.append("\n");
                eftInfoText.append("• ");
                eftInfoText.append(on_bilgilendirme);
                eftInfoText.append("\n");
                eftInfoText.append("• ");
                eftInfoText.append(bilgi_toplama);
                eftInfoText.append("\n");
                eftInfoText.append("• ");
                eftInfoText.append(mesafeli_satis);
                eftInfoText.append(getString(R.string.payment_desc_2));
                makeLinksFocusable(eftInfoText);
            }
        });

        // Needs eftBilgi, this box and isEFTFinished together, and rebuilds eftKisiselTextView.
        eftKisisel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (eftBilgi.isChecked() && isChecked && isEFTFinished) {
                    eftOdemeButton.setBackgroundResource(R.drawable.fab_button_background);
                    eftOdemeCount = 1;
                }
                if (!eftBilgi.isChecked() || !isChecked || !isEFTFinished) {
                    eftOdemeButton.setBackgroundResource(R.drawable.fab_button_disable);
                    eftOdemeCount = 0;
                }
                if(isChecked) {
                    bilgi_toplama.setSpan(new ForegroundColorSpan(Color.BLUE), 0, bilgi_toplama.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    bilgi_toplama.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.colorPrimary)), 0, bilgi_toplama.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                eftKisiselTextView.setText(bilgi_toplama);
                eftKisiselTextView.append(getString(R.string.payment_desc_2));
                makeLinksFocusable(eftKisiselTextView);
            }
        });

        // Row click for eftKisisel, following the same pattern.
        eftKisiselLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eftKisisel.setChecked(!eftKisisel.isChecked());
                if (eftBilgi.isChecked() && eftKisisel.isChecked() && isEFTFinished) {
                    eftOdemeButton.setBackgroundResource(R.drawable.fab_button_background);
                    eftOdemeCount = 1;
                }
                if (!eftBilgi.isChecked() || !eftKisisel.isChecked() || !isEFTFinished) {
                    eftOdemeButton.setBackgroundResource(R.drawable.fab_button_disable);
                    eftOdemeCount = 0;
                }
                if(eftKisisel.isChecked()) {
                    bilgi_toplama.setSpan(new ForegroundColorSpan(Color.BLUE), 0, bilgi_toplama.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    bilgi_toplama.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.colorPrimary)), 0, bilgi_toplama.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                eftKisiselTextView.setText(bilgi_toplama);
                eftKisiselTextView.append(getString(R.string.payment_desc_2));
                makeLinksFocusable(eftKisiselTextView);
            }
        });

        // First entry is the prompt, the rest are the banks as JSON strings
        String bankalar[] = null;
        // bankalar[0] is the prompt row. Each later row is a bank object turned back into text;
        // the code reads its iban, banka and guid keys, so every bank in the asset needs them.
        try {
            JSONArray jsonArray = new JSONArray(loadJSONFromAsset());
            bankalar = new String[jsonArray.length()+1];
            bankalar[0] = getString(R.string.odeme_yapacaginiz_bankayi_seciniz);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject bank = jsonArray.getJSONObject(i);
                bankalar[i+1] = bank.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final Spinner bankaSpinner = view.findViewById(R.id.odeme_yontemi);
        OdemeSpinnerAdapter adapter = new OdemeSpinnerAdapter(getActivity(), bankalar);
        bankaSpinner.setAdapter(adapter);

        spinnerImage = view.findViewById(R.id.right_image_payment);
        // Handles only ACTION_UP. Returning false lets the spinner process the touch and open its
        // list.
        bankaSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (bankaSpinnerSelected) {
                        bankaSpinnerSelected = false;
                        spinnerImage.setRotation(270.0f);
                    } else {
                        bankaSpinnerSelected = true;
                        spinnerImage.setRotation(270.0f);
                    }
                }
                return false;
            }
        });

        final String finalBankalar[] = bankalar;
        // Position 0 clears the bank, isEFTFinished and eftOdemeCount, and disables the eft
        // button. Any other position, after the first callback, stores the bank text, re-runs
        // checkEftFields, enables the button when eftBilgi is checked, and copies the bank's iban
        // to the clipboard with a toast naming the bank. The first callback only clears firstTime,
        // whatever its position.
        bankaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (bankaSpinner.getSelectedItemPosition() != 0) {
                    if (bankaSpinnerSelected) {
                        bankaSpinnerSelected = false;
                        spinnerImage.setRotation(270.0f);
                    }
                    if (!firstTime) {
                        try {
                            selectedBank = finalBankalar[bankaSpinner.getSelectedItemPosition()];
                            if (!checkEftFields(eftAdSoyad, eftEmail, eftTelefon, eftAdres, eftAdres2, eftSehir, eftIlce)) {
                                isEFTFinished = true;
                            }
                            if (isEFTFinished && eftBilgi.isChecked()) {
                                eftOdemeCount = 1;
                                eftOdemeButton.setBackgroundResource(R.drawable.fab_button_background);
                            }
                            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            JSONObject bank = new JSONObject(selectedBank);
                            ClipData clip = ClipData.newPlainText("IBAN", bank.getString("iban"));
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(getActivity(), "Kopyalandı: "+bank.getString("banka")+" - "+bank.getString("iban"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        firstTime = false;
                    }
                } else {
                    firstTime = false;
                    selectedBank = "";
                    isEFTFinished = false;
                    eftOdemeCount = 0;
                    eftOdemeButton.setBackgroundResource(R.drawable.fab_button_disable);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // eftOdemeCount is 1 only when a bank is chosen, the fields are complete and eftBilgi is
        // checked. On press, selectedBank is read again from the spinner, and OdemeSend validates
        // the contact fields with its own rules, including a phone of 11 or more characters,
        // before SubmitBilgiler runs.
        eftOdemeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (eftOdemeCount == 0) {
                    SELECTED_PAYMENT_METHOD = 3;
                    OdemeSend(eftAdSoyad, eftEmail, eftTelefon, eftAdres, eftAdres2, eftSehir, eftIlce, false);
                    Toast.makeText(getActivity(), getString(R.string.hata_eksik_payment), Toast.LENGTH_SHORT).show();
                } else {
                    if (imagesList.size() == 0) {
                        mTracker.send(new HitBuilders.EventBuilder().setCategory("EftHavale").setAction("Odeme").build());
                        selectedBank = finalBankalar[bankaSpinner.getSelectedItemPosition()];
                        SELECTED_PAYMENT_METHOD = 3;
                        odemeButtonEftText.setVisibility(View.GONE);
                        odemeButtonEftTik.setVisibility(View.VISIBLE);
                        CheckAlbumName(eftAlbumIsmi);
                        // This is the submitting EFT call. selectedBank was refreshed just
                        // before it.
                        OdemeSend(eftAdSoyad, eftEmail, eftTelefon, eftAdres, eftAdres2, eftSehir, eftIlce, true);
                    } else Toast.makeText(getActivity(), getString(R.string.hata_image_upload), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // A vertical LinearLayoutManager lists the upload items. setHasFixedSize above tells
        // RecyclerView that content changes will not resize the list itself.
        mLayoutManager = new LinearLayoutManager(getActivity());
        uploadList.setLayoutManager(mLayoutManager);

        ((MainActivity) getActivity()).footer_album.setVisibility(View.GONE);
        ((MainActivity) getActivity()).footer_odeme.setVisibility(View.VISIBLE);

        ((MainActivity) getActivity()).basButton.setVisibility(View.GONE);
        ((MainActivity) getActivity()).gorunumButton.setVisibility(View.GONE);
        ((MainActivity) getActivity()).buttonBackground.setVisibility(View.GONE);

        ((MainActivity) getActivity()).basClickType = 1;

        // A copy is made, so removals during upload leave MainActivity.selectedImages unchanged.
        // An empty selection sends the activity back.
        imagesList = new ArrayList<Images>();
        imagesList.addAll(((MainActivity) getActivity()).selectedImages);
        if (imagesList.size() == 0) {
            getActivity().onBackPressed();
        }
        // totalImages is counted before type-1 entries are dropped from imagesList. The total
        // shown therefore includes those entries, which are already on the server and count as
        // uploaded.
        totalImages = imagesList.size();
        totalText.setText(""+totalImages);
        // orderDetails runs before the loop below drops type-1 entries. The AddPhotos request
        // therefore lists every selected item, with the type-1 ones carrying their caption and
        // crop corners.
        orderDetails();

        // Album name fields appear only from 14 images on, the same count CoverButtonClick
        // requires of cropList.
        if (imagesList.size() < 14) {
            cardAlbumIsmiLayout.setVisibility(View.GONE);
            kapidaAlbumIsmiLayout.setVisibility(View.GONE);
            eftAlbumIsmiLayout.setVisibility(View.GONE);
        }

        // remove(i--) steps the index back, so the element that slides into slot i is checked
        // next. For [A type 0, B type 1, C type 1, D type 0], B and C are removed, uploadedImages
        // goes from -1 to 1, and totalImages stays 4. SubmitOrderDetails then calls imageUploaded,
        // which raises it to 2 and uploads A; A's completion raises it to 3 and uploads D; D's
        // completion raises it to 4 and ends the chain.
        for (int i = 0; i < imagesList.size(); i++) {
            if (imagesList.get(i).getType() == 1) {
                imagesList.remove(i--);
                uploadedImages++;
            }
        }

        // The adapter shares imagesList. postAndNotifyAdapter removes from the list and calls
        // notifyItemRemoved in the same step, so each removal is reported to the adapter.
        mAdapter = new UploadImageAdapter(getActivity(), imagesList);
        uploadList.setAdapter(mAdapter);

        // Starts the three animation loops. They keep running while the images are hidden; the
        // listeners only toggle visibility.
        mHandler.post(eftParmakAnimation);
        mHandler.post(kapidaParmakAnimation);
        mHandler.post(cardParmakAnimation);

        // While editing, the cover button submits the cover through CoverEditFragment. Otherwise
        // it opens the editor when cropList has at least 14 entries, or shows CoverCropWarning.
        coverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isCoverEdit) {
                    CoverEditFragment fragment = (CoverEditFragment) getFragmentManager().findFragmentByTag("cover_edit");
                    if (fragment != null) {
                        fragment.SendCoverInfo();
                    }
                } else {
                    if (((MainActivity) getActivity()).cropList.size() > 13) {
                        CoverButtonClick();
                    } else {
                        CoverCropWarning();
                    }
                }
            }
        });

        return view;
    }

    /**
     * A warning dialog whose only button closes it.
     */
    private void CoverCropWarning() {
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.uyari))
                .setMessage(getString(R.string.kapak_eksik_fotograf))
                .setPositiveButton(getString(R.string.tamam),
                        null)
                .show();
    }

    /**
     * Each resume hides MainActivity's arrows and button background and clears isBasClicked. If
     * the cover editor was active but its fragment is no longer found, isCoverEdit is flipped back
     * to false so that CoverButtonClick flips it to true and reopens the editor. With fewer than
     * 14 crops, CoverButtonClick does nothing and the flag stays false.
     */
    @Override
    public void onResume() {
        super.onResume();
        Mint.leaveBreadcrumb("Upload Fragment Open");
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        arrowUp.setVisibility(View.GONE);
        arrowDown.setVisibility(View.GONE);
        ((MainActivity)getActivity()).buttonBackground.setVisibility(View.GONE);
        ((MainActivity)getActivity()).isBasClicked = false;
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

    /**
     * Reloads the album name for the current albumGUID into all three name fields. SetAlbum stores
     * names under the same key.
     */
    public void SetAlbumName()
    {
        albumIsmi.setText(preferences.getString("albumName" + preferences.getString("albumGUID", ""), ""));
        kapidaAlbumIsmi.setText(preferences.getString("albumName" + preferences.getString("albumGUID", ""), ""));
        eftAlbumIsmi.setText(preferences.getString("albumName" + preferences.getString("albumGUID", ""), ""));
    }

    /**
     * Does nothing unless cropList has at least 14 entries and productId is 1. Each call toggles
     * isCoverEdit. Entering sends a screen hit, collapses MainActivity's behavior, animates the
     * background's bottom padding to 0 over 200ms, replaces frame1 with a new CoverEditFragment
     * tagged cover_edit on the back stack, and relabels the button. Leaving only relabels the
     * button, and only if the cover_edit fragment is still found.
     */
    public void CoverButtonClick() {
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
                        // Only the final frame, value 0, hides the upload and payment views;
                        // INVISIBLE keeps the space they take up. A NullPointerException from
                        // views that were already released is ignored.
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
                getFragmentManager().beginTransaction()
                        .replace(R.id.frame1, new CoverEditFragment(), "cover_edit")
                        .addToBackStack(null).commit();
                coverButtonText.setText(getString(R.string.bitti));
            } else {

                CoverEditFragment fragment = (CoverEditFragment) getFragmentManager().findFragmentByTag("cover_edit");
                if (fragment != null) {
                    coverButtonText.setText(getString(R.string.kapak));
                }
            }
        }
    }

    /**
     * Retry and end-of-queue entry, called after a failed upload. The getSystemService call only
     * probes attachment: with no activity, getActivity returns null and the NullPointerException
     * makes the method return. Unlike imageUploaded, it does not advance the counter and does not
     * check paymentType or isCoverEdit before handing off.
     */
    public void imageUpload(int photoNumber)
    {
        // Bail out if the fragment is no longer attached to an activity
        try
        {
            getActivity().getSystemService(Context.WINDOW_SERVICE);
        } catch (NullPointerException ex) {
            return;
        }

        // Retries the same head image while images remain.
        if (uploadedImages < totalImages) {
            uploadTool(photoNumber);
        } else {
            // Hand-off. For productId 1 with the cover not completed and at least 14 crops, the
            // cover editor opens. Otherwise MainActivity.odemeClick gets 1 when paracodeAmount
            // covers totalPriceBankTransfer and 0 when it does not. IllegalStateException from
            // these calls is printed and ignored.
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
    }

    /**
     * Called once from SubmitOrderDetails to start the chain and once for each finished image
     * through postAndNotifyAdapter. It counts the completion, uploads the new head while
     * uploadedImages is below totalImages, and at the end hands off only when
     * MainActivity.paymentType is -1 and the cover editor is not active.
     */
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
        // Integer percentage, so 3 of 8 gives 300 / 8 = 37. It runs after both branches and needs
        // totalImages above zero.
        PublishProgressTotal(uploadedImages * 100 / totalImages);
    }

    /**
     * Animates the overall bar from its current width to a share of the screen width minus 100dp.
     * On a 1080px screen at density 3 the track is 1080 - 300 = 780px, and 37 percent gives
     * (int)(780 * 37) / 100 = 288px, reached over 400ms. uploadedText shows the raw counter.
     */
    private void PublishProgressTotal(final float percentage)
    {
        uploadedText.setText(uploadedImages + "");
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowmanager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display d = windowmanager.getDefaultDisplay();
        d.getMetrics(metrics);
        int widthPixels = metrics.widthPixels - dpToPx(100);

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

    /**
     * photoNumber is 0 in every call here. A head already marked uploaded by the AddPhotos reply
     * skips the network and continues through postImage after 250ms. Otherwise an uploadPhoto task
     * runs on the thread pool and the head row's bar moves to 30 percent.
     */
    public void uploadTool(int photoNumber)
    {
        if(imagesList.get(photoNumber).isUploaded())
        {
            mHandler.postDelayed(postImage, 250);
        }
        else
        {
            tasker = new uploadPhoto().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, photoNumber + "");
            PublishProgress(30);
        }
    }

    /**
     * Animates the bar of the row at position 0, the current head, 50ms later so that a row just
     * bound can be found. The track is the screen width minus 66dp: 1080px at density 3 gives
     * 882px, and 30 percent gives 264px. A missing row skips the animation, and a
     * NullPointerException after detachment is ignored.
     */
    private void PublishProgress(final float percentage) {
        if (uploadList == null) {
            return;
        }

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

    /**
     * Recomputes the gross and net totals and the detail texts of all three panels from the
     * AddPhotos reply. isAlbum false adds AlbumPrice and prints an album line; isAlbum true leaves
     * both out. Each net total subtracts paracodeAmount only when it is non-zero and that panel's
     * box is checked, never going below 0: gross 100.5 minus 30 gives 70.5, and minus 150 gives 0.
     * The album checkboxes are then set to isAlbum, which fires their listeners and calls this
     * method again only when a state actually changes.
     */
    private void AlbumInclude(JSONObject prices,boolean isAlbum) throws JSONException {

        // paracodeAmount must parse as a number; the empty default throws NumberFormatException.
        double parakodAmount = Double.valueOf(preferences.getString("paracodeAmount",""));
        if(!isAlbum) {
            totalPriceCreditCard = prices.getDouble("ProductionPrice") + prices.getDouble("AlbumPrice") +
                    prices.getDouble("CargoPriceForCreditCard");
            totalPriceCreditCard = round(totalPriceCreditCard, 2);
            totalCreditCard = (parakodAmount != 0 && cardParakod.isChecked()) ? round(parakodAmount < totalPriceCreditCard ?
                    totalPriceCreditCard - parakodAmount : 0, 2) : totalPriceCreditCard;
            // The display repeats the net computation and replaces the decimal point with a comma,
            // so 70.5 shows as 70,5.
            cardToplamOdeme.setText(getString(R.string.toplam_odeme) + " " +
                    (String.valueOf((parakodAmount != 0 && cardParakod.isChecked()) ? round(parakodAmount < totalPriceCreditCard ?
                            totalPriceCreditCard - parakodAmount : 0, 2) : totalPriceCreditCard)).replace(".", ",") + " " + getString(R.string.lira) + " " + getString(R.string.odenecektir));
            cardAyrintiOdeme.setText(getString(R.string.fotograf_baski_tl) + " " +
                    String.valueOf(prices.getDouble("ProductionPrice")).replace(".", ",") + " " + getString(R.string.lira) + "\n" +
                    getString(R.string.kargo_tl) + " " + String.valueOf(prices.getDouble("CargoPriceForCreditCard")).replace(".", ",") + " " + getString(R.string.lira) + "\n" +
                    getString(R.string.album_tl) + " " + String.valueOf(prices.getDouble("AlbumPrice")).replace(".", ",") + " " + getString(R.string.lira) + ((parakodAmount != 0 && cardParakod.isChecked()) ? "\n" + getString(R.string.parakod_tl) + " -" + String.valueOf(round(parakodAmount < totalPriceCreditCard ? parakodAmount : totalPriceCreditCard, 2)).replace(".", ",") + " " + getString(R.string.lira) : ""));
            cardAlbumIstek.setChecked(isAlbum);

            totalPriceDoorPayment = prices.getDouble("ProductionPrice") + prices.getDouble("AlbumPrice") +
                    prices.getDouble("CargoPriceForDoorPayment");
            totalPriceDoorPayment = round(totalPriceDoorPayment, 2);
            totalDoorPayment = (parakodAmount != 0 && kapidaParakod.isChecked()) ? round(parakodAmount < totalPriceDoorPayment ?
                    totalPriceDoorPayment - parakodAmount : 0, 2) : totalPriceDoorPayment;
            kapidaToplamOdeme.setText(getString(R.string.toplam_odeme) + " " +
                    (String.valueOf((parakodAmount != 0 && kapidaParakod.isChecked()) ? round(parakodAmount < totalPriceDoorPayment ?
                            totalPriceDoorPayment - parakodAmount : 0, 2) : totalPriceDoorPayment)).replace(".", ",") + " " + getString(R.string.lira) + " " + getString(R.string.odenecektir));
            // The kapida detail prints CargoPriceForDoorPayment minus maxDoorPayment as cargo and
            // maxDoorPayment on its own collection line, so the two lines add up to the cargo
            // price used in the total.
            kapidaAyrintiOdeme.setText(getString(R.string.fotograf_baski_tl) + " " +
                    String.valueOf(prices.getDouble("ProductionPrice")).replace(".", ",") + " " + getString(R.string.lira) + "\n" +
                    getString(R.string.kargo_tl) + " " + String.valueOf(round(prices.getDouble("CargoPriceForDoorPayment") - maxDoorPayment, 2)).replace(".", ",") + " " + getString(R.string.lira) + "\n" +
                    getString(R.string.album_tl) + " " + String.valueOf(prices.getDouble("AlbumPrice")).replace(".", ",") + " " + getString(R.string.lira) +
                    ((parakodAmount != 0 && kapidaParakod.isChecked()) ? "\n" + getString(R.string.parakod_tl) + " -" + String.valueOf(round(parakodAmount < totalPriceDoorPayment ? parakodAmount : totalPriceDoorPayment, 2)).replace(".", ",") + " " + getString(R.string.lira) : "") + "\n" +
                    getString(R.string.kargo_tahsilat_tl) + " " + String.valueOf(round(maxDoorPayment, 2)).replace(".", ",") + " " + getString(R.string.lira));
            kapidaAlbumIstek.setChecked(isAlbum);

            totalPriceBankTransfer = prices.getDouble("ProductionPrice") + prices.getDouble("AlbumPrice") +
                    prices.getDouble("CargoPriceForBankTransfer");
            totalPriceBankTransfer = round(totalPriceBankTransfer, 2);
            totalBankTransfer = (parakodAmount != 0 && eftParakod.isChecked()) ? round(parakodAmount < totalPriceBankTransfer ?
                    totalPriceBankTransfer - parakodAmount : 0, 2) : totalPriceBankTransfer;
            eftToplamOdeme.setText(getString(R.string.toplam_odeme) + " " +
                    (String.valueOf((parakodAmount != 0 && eftParakod.isChecked()) ? round(parakodAmount < totalPriceBankTransfer ?
                            totalPriceBankTransfer - parakodAmount : 0, 2) : totalPriceBankTransfer)).replace(".", ",") + " " + getString(R.string.lira) + " " + getString(R.string.odenecektir));
            eftAyrintiOdeme.setText(getString(R.string.fotograf_baski_tl) + " " +
                    String.valueOf(prices.getDouble("ProductionPrice")).replace(".", ",") + " " + getString(R.string.lira) + "\n" +
                    getString(R.string.kargo_tl) + " " + String.valueOf(prices.getDouble("CargoPriceForBankTransfer")).replace(".", ",") + " " + getString(R.string.lira) + "\n" +
                    getString(R.string.album_tl) + " " + String.valueOf(prices.getDouble("AlbumPrice")).replace(".", ",") + " " + getString(R.string.lira) +
                    ((parakodAmount != 0 && eftParakod.isChecked()) ? "\n" + getString(R.string.parakod_tl) + " -" + String.valueOf(round(parakodAmount < totalPriceBankTransfer ? parakodAmount : totalPriceBankTransfer, 2)).replace(".", ",") + " " + getString(R.string.lira) : ""));
            eftAlbumIstek.setChecked(isAlbum);

            albumInculed = true;
        }
        else {
            totalPriceCreditCard = prices.getDouble("ProductionPrice") +
                    prices.getDouble("CargoPriceForCreditCard");
            totalPriceCreditCard = round(totalPriceCreditCard, 2);
            totalCreditCard = (parakodAmount != 0 && cardParakod.isChecked()) ? round(parakodAmount < totalPriceCreditCard ?
                    totalPriceCreditCard - parakodAmount : 0, 2) : totalPriceCreditCard;
            cardToplamOdeme.setText(getString(R.string.toplam_odeme) + " " +
                    (String.valueOf((parakodAmount != 0 && cardParakod.isChecked()) ? round(parakodAmount < totalPriceCreditCard ?
                            totalPriceCreditCard - parakodAmount : 0, 2) : totalPriceCreditCard)).replace(".", ",") + " " + getString(R.string.lira) + " " + getString(R.string.odenecektir));
            cardAyrintiOdeme.setText(getString(R.string.fotograf_baski_tl) + " " +
                    String.valueOf(prices.getDouble("ProductionPrice")).replace(".", ",") + " " + getString(R.string.lira) + "\n" +
                    getString(R.string.kargo_tl) + " " + String.valueOf(prices.getDouble("CargoPriceForCreditCard")).replace(".", ",") + " " + getString(R.string.lira) +
                    ((parakodAmount != 0 && cardParakod.isChecked()) ? "\n" + getString(R.string.parakod_tl) + " -" + String.valueOf(round(parakodAmount < totalPriceCreditCard ? parakodAmount : totalPriceCreditCard, 2)).replace(".", ",") + " " + getString(R.string.lira) : ""));
            cardAlbumIstek.setChecked(isAlbum);

            totalPriceDoorPayment = prices.getDouble("ProductionPrice") +
                    prices.getDouble("CargoPriceForDoorPayment");
            totalPriceDoorPayment = round(totalPriceDoorPayment, 2);
            totalDoorPayment = (parakodAmount != 0 && kapidaParakod.isChecked()) ? round(parakodAmount < totalPriceDoorPayment ?
                    totalPriceDoorPayment - parakodAmount : 0, 2) : totalPriceDoorPayment;
            kapidaToplamOdeme.setText(getString(R.string.toplam_odeme) + " " +
                    (String.valueOf((parakodAmount != 0 && kapidaParakod.isChecked()) ? round(parakodAmount < totalPriceDoorPayment ?
                            totalPriceDoorPayment - parakodAmount : 0, 2) : totalPriceDoorPayment)).replace(".", ",") + " " + getString(R.string.lira) + " " + getString(R.string.odenecektir));
            kapidaAyrintiOdeme.setText(getString(R.string.fotograf_baski_tl) + " " +
                    String.valueOf(prices.getDouble("ProductionPrice")).replace(".", ",") + " " + getString(R.string.lira) + "\n" +
                    getString(R.string.kargo_tl) + " " + String.valueOf(round(prices.getDouble("CargoPriceForDoorPayment") - maxDoorPayment, 2)).replace(".", ",") + " " + getString(R.string.lira) +
                    ((parakodAmount != 0 && kapidaParakod.isChecked()) ? "\n" + getString(R.string.parakod_tl) + " -" + String.valueOf(round(parakodAmount < totalPriceDoorPayment ? parakodAmount : totalPriceDoorPayment, 2)).replace(".", ",") + " " + getString(R.string.lira) : "") + "\n" +
                    getString(R.string.kargo_tahsilat_tl) + " " + String.valueOf(round(maxDoorPayment, 2)).replace(".", ",") + " " + getString(R.string.lira));
            kapidaAlbumIstek.setChecked(isAlbum);

            totalPriceBankTransfer = prices.getDouble("ProductionPrice") +
                    prices.getDouble("CargoPriceForBankTransfer");
            totalPriceBankTransfer = round(totalPriceBankTransfer, 2);
            totalBankTransfer = (parakodAmount != 0 && eftParakod.isChecked()) ? round(parakodAmount < totalPriceBankTransfer ?
                    totalPriceBankTransfer - parakodAmount : 0, 2) : totalPriceBankTransfer;
            eftToplamOdeme.setText(getString(R.string.toplam_odeme) + " " +
                    (String.valueOf((parakodAmount != 0 && eftParakod.isChecked()) ? round(parakodAmount < totalPriceBankTransfer ?
                            totalPriceBankTransfer - parakodAmount : 0, 2) : totalPriceBankTransfer)).replace(".", ",") + " " + getString(R.string.lira) + " " + getString(R.string.odenecektir));
            eftAyrintiOdeme.setText(getString(R.string.fotograf_baski_tl) + " " + String.valueOf(prices.getDouble("ProductionPrice")).replace(".", ",") + " " + getString(R.string.lira) + "\n" +
                    getString(R.string.kargo_tl) + " " + String.valueOf(prices.getDouble("CargoPriceForBankTransfer")).replace(".", ",") + " " + getString(R.string.lira)
                    + ((parakodAmount != 0 && eftParakod.isChecked()) ? "\n" + getString(R.string.parakod_tl) + " -" + String.valueOf(round(parakodAmount < totalPriceBankTransfer ? parakodAmount : totalPriceBankTransfer, 2)).replace(".", ",") + " " + getString(R.string.lira) : ""));
            eftAlbumIstek.setChecked(isAlbum);

            albumInculed = false;
        }
    }

    /**
     * Converts using the system density and truncates: 15dp at density 2.625 is 39.375, which
     * gives 39px. Being static, it works without an attached activity.
     */
    private static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Reads the bankalar.json asset into one buffer sized by available() and decodes it as UTF-8.
     * An IOException returns null.
     */
    private String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getActivity().getAssets().open("bankalar.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }

    /**
     * Returns the Guid of the first stored size whose Name matches, or null when none matches. An
     * empty preference makes new JSONArray throw JSONException to the caller.
     */
    private String getSizeGUID(String size) throws JSONException {
        String sizesAndPrices = preferences.getString("sizesAndPrices", "");
        JSONArray sizesAndPricesArray = new JSONArray(sizesAndPrices);
        for (int i = 0; i < sizesAndPricesArray.length(); i++) {
            JSONObject sizePrice = sizesAndPricesArray.getJSONObject(i);
            if (sizePrice.getString("Name").equals(size))
                return sizePrice.getString("Guid");

        }
        return null;
    }

    /**
     * Builds one JSON object per imagesList entry, adds up the quantities, decides whether the
     * paracode boxes start checked and visible, and posts the list with the stored invoice_GUID
     * through SubmitOrderDetails. A JSONException skips the request, and then the upload chain is
     * never started.
     */
    private void orderDetails() {
        JSONObject jsonObject;
        JSONArray photoListJson = null;

        try {
            photoListJson = new JSONArray();
            for (int i = 0; i < imagesList.size(); i++) {
                jsonObject = new JSONObject();
                jsonObject.accumulate("Container_GetiraliAlbum", preferences.getString("albumGUID", ""));
                jsonObject.accumulate("Quantity", imagesList.get(i).getCount());
                quantitiy += imagesList.get(i).getCount();
                // Type-0 entries are local photos described by path, size and dimensions. Any
                // other type sends its path as Caption plus the four crop corners. IsLandscape is
                // the negation of isPortrait, and IsCropped is true only when getIsCroped returns
                // 2.
                if (imagesList.get(i).getType() == 0) {
                    jsonObject.accumulate("LocalPath", imagesList.get(i).getImagePath());
                    jsonObject.accumulate("Width", imagesList.get(i).getWidth());
                    jsonObject.accumulate("Height", imagesList.get(i).getHeight());
                    jsonObject.accumulate("SizeInKb", imagesList.get(i).getSizeInKB());

                } else {
                    jsonObject.accumulate("Caption", imagesList.get(i).getImagePath());
                    jsonObject.accumulate("TopLeftPointX", imagesList.get(i).getCropRect().left);
                    jsonObject.accumulate("TopLeftPointY", imagesList.get(i).getCropRect().top);
                    jsonObject.accumulate("BottomRightPointX", imagesList.get(i).getCropRect().right);
                    jsonObject.accumulate("BottomRightPointY", imagesList.get(i).getCropRect().bottom);
                }
                jsonObject.accumulate("IsLandscape", !imagesList.get(i).isPortrait());
                if (imagesList.get(i).getIsCroped() == 2)
                    jsonObject.accumulate("IsCropped", true);
                else
                    jsonObject.accumulate("IsCropped", false);
                jsonObject.accumulate("RotatedDegree", imagesList.get(i).getRotateDegree());
                photoListJson.put(jsonObject);
            }

            // A stored IsActive true shows and checks all three paracode boxes. Otherwise they
            // depend on the total quantity: 30 images with count 2 give 60, which reaches 48 and
            // shows them, while 40 single prints hide and uncheck them. SubmitOrderDetails hides
            // them again if paracodeAmount is 0 or less.
            if (preferences.getBoolean("IsActive", false)) {
                cardParakod.setChecked(true);
                cardParakodLayout.setVisibility(View.VISIBLE);

                kapidaParakod.setChecked(true);
                kapidaParakodLayout.setVisibility(View.VISIBLE);

                eftParakod.setChecked(true);
                eftParakodLayout.setVisibility(View.VISIBLE);

            } else {
                // The money code option is offered only from 48 prints on
                double totalAdet = 0;
                for (int i = 0; i < imagesList.size(); i++)
                    totalAdet += imagesList.get(i).getCount();

                if (totalAdet >= 48) {
                    cardParakod.setChecked(true);
                    cardParakodLayout.setVisibility(View.VISIBLE);

                    kapidaParakod.setChecked(true);
                    kapidaParakodLayout.setVisibility(View.VISIBLE);

                    eftParakod.setChecked(true);
                    eftParakodLayout.setVisibility(View.VISIBLE);


                } else {
                    cardParakod.setChecked(false);
                    cardParakodLayout.setVisibility(View.GONE);
                    kapidaParakod.setChecked(false);
                    kapidaParakodLayout.setVisibility(View.GONE);
                    eftParakod.setChecked(false);
                    eftParakodLayout.setVisibility(View.GONE);
                }

            }

            Log.d("Log", photoListJson.toString());
            // Parameters are the photo list and the invoice GUID, in the order doInBackground
            // reads them as params[0] and params[1].
            new SubmitOrderDetails().execute(photoListJson.toString(), preferences.getString("invoice_GUID", ""));

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Every field except txtAdres2 must be non-empty, and the phone needs at least 11 characters.
     * Every field is checked before deciding, so all invalid fields show an error at once.
     */
    private void OdemeSend(EditText txtName, EditText txtEmail, EditText txtPhoneNumber, EditText txtAdres1, EditText txtAdres2, EditText txtCity, EditText txtDistrict, boolean butonClicked) {
        boolean error = false;


        if (txtName.getText().toString().equals("") || txtName.getText().toString().equals(null) || txtName.getText().length() < 1) {
            txtName.setError(getString(R.string.hata_bos_birakilamaz));
            error = true;
        }
        if (txtEmail.getText().toString().equals("") || txtEmail.getText().toString().equals(null) || txtEmail.getText().length() < 1) {
            txtEmail.setError(getString(R.string.hata_bos_birakilamaz));
            error = true;
        }
        // The phone needs 11 or more characters here, while checkEftFields asks for 14, the length
        // of an 11-digit number with its three separators.
        if (txtPhoneNumber.getText().toString().equals("") || txtPhoneNumber.getText().toString().equals(null) || txtPhoneNumber.getText().length() < 11) {
            txtPhoneNumber.setError(getString(R.string.hata_bos_birakilamaz));
            error = true;
        }
        if (txtAdres1.getText().toString().equals("") || txtAdres1.getText().toString().equals(null) || txtAdres1.getText().length() < 1) {
            txtAdres1.setError(getString(R.string.hata_bos_birakilamaz));
            error = true;
        }
        if (txtCity.getText().toString().equals("") || txtCity.getText().toString().equals(null) || txtCity.getText().length() < 1) {
            txtCity.setError(getString(R.string.hata_bos_birakilamaz));
            error = true;
        }
        if (txtDistrict.getText().toString().equals("") || txtDistrict.getText().toString().equals(null) || txtDistrict.getText().length() < 1) {
            txtDistrict.setError(getString(R.string.hata_bos_birakilamaz));
            error = true;
        }

        if (!error) {
            if (butonClicked)
                new SubmitBilgiler().execute(txtName.getText().toString(), txtEmail.getText().toString(), txtPhoneNumber.getText().toString(),
                        txtAdres1.getText().toString(), txtAdres2.getText().toString() + " - " + txtDistrict.getText().toString(), txtCity.getText().toString());

        }
    }

    /**
     * Only the phone field is checked here, and it needs at least 14 characters.
     */
    private void KapidaOdemeSend(EditText txtName, EditText txtEmail, EditText txtPhoneNumber, EditText txtAdres1, EditText txtAdres2, EditText txtCity, EditText txtDistrict, boolean butonClicked) {
        boolean error = false;

        // 14 characters is an 11-digit number after the phone watcher adds three spaces, for
        // example 0555 123 45 67.
        if (txtPhoneNumber.getText().toString().equals("") || txtPhoneNumber.getText().toString().equals(null) || txtPhoneNumber.getText().length() < 14) {
            txtPhoneNumber.setError(getString(R.string.hata_bos_birakilamaz));
            error = true;

        }
        if (!error) {
            // Spaces are stripped before sending, so that example goes out as 05551234567.
            if (butonClicked)
                new SubmitBilgiler().execute(txtName.getText().toString(), txtEmail.getText().toString(), txtPhoneNumber.getText().toString().replace(" ", ""),
                        txtAdres1.getText().toString(), txtAdres2.getText().toString() + " - " + txtDistrict.getText().toString(), txtCity.getText().toString());

        }
    }

        private void KrediKartiOdeme(EditText txtName, EditText txtNumber, int expireYear, int expireMonth, EditText txtCVV,
                                 EditText txtEmail, EditText txtPhoneNumber, EditText txtAdres1, EditText txtAdres2, EditText txtCity, EditText txtDistrict, boolean send){
        int isEmpty = 0;

        if (txtName.getText().toString().equals("") || txtName.getText().toString().equals(null) || txtName.getText().length() < 1) {
            txtName.setError(getString(R.string.hata_bos_birakilamaz));
            isEmpty = 1;
        }
        if (txtNumber.getText().toString().equals("") || txtNumber.getText().toString().equals(null) || txtNumber.getText().length() < 15) {
            txtNumber.setError(getString(R.string.hata_bos_birakilamaz));
            isEmpty = 1;
        }
        if (txtCVV.getText().toString().equals("") || txtCVV.getText().toString().equals(null) || txtCVV.getText().length() < 3) {
            txtCVV.setError(getString(R.string.hata_bos_birakilamaz));
            isEmpty = 1;
        }
        if (txtEmail.getText().toString().equals("") || txtEmail.getText().toString().equals(null) || txtEmail.getText().length() < 1) {
            txtEmail.setError(getString(R.string.hata_bos_birakilamaz));
            isEmpty = 1;
        }
        if (txtPhoneNumber.getText().toString().equals("") || txtPhoneNumber.getText().toString().equals(null) || txtPhoneNumber.getText().length() < 14) {
            txtPhoneNumber.setError(getString(R.string.hata_bos_birakilamaz));
            isEmpty = 1;
        }
        if (txtAdres1.getText().toString().equals("") || txtAdres1.getText().toString().equals(null) || txtAdres1.getText().length() < 1) {
            txtAdres1.setError(getString(R.string.hata_bos_birakilamaz));
            isEmpty = 1;
        }
        if (txtCity.getText().toString().equals("") || txtCity.getText().toString().equals(null) || txtCity.getText().length() < 1) {
            txtCity.setError(getString(R.string.hata_bos_birakilamaz));
            isEmpty = 1;
        }
        if (txtDistrict.getText().toString().equals("") || txtDistrict.getText().toString().equals(null) || txtDistrict.getText().length() < 1) {
            txtDistrict.setError(getString(R.string.hata_bos_birakilamaz));
            isEmpty = 1;
        }
        if(isEmpty == 0){
            if(send){
                // The message is set after show and replaces any earlier one.
                dialog.show();
                dialog.setMessage(getString(R.string.odeme_yapiliyor));

                JSONObject payment = new JSONObject();
                Date trandate = new Date();
                // A new transaction id is created for every submission, so each attempt is a
                // separate transaction. SubmitBilgiler3DSecure later sends the same value in the
                // payment JSON.
                hepsiPayID = UUID.randomUUID().toString().toUpperCase();
                try {

                    JSONObject mainJson = new JSONObject();
                    mainJson.accumulate("Token", App.SESSION_VALUE);
                    mainJson.accumulate("UserHash", preferences.getString("userHash", ""));
                    mainJson.accumulate("InvoiceIdentifier", invoiceIdentifier);
                    mainJson.accumulate("VersionCode", "2786F4NXJYAW915IA90LO1FVSLULZPFA19DH864391D2H7461DH");

                    payment.accumulate("version", "1.0");
                    payment.accumulate("apikey", "");
                    payment.accumulate("transactionId", hepsiPayID);
                    // Unix time in seconds, cast to int.
                    payment.accumulate("transactiontime", (int) (trandate.getTime() / 1000));
                    payment.accumulate("signature", "");
                    // The amount goes out in hundredths (kuruş), rounded to the nearest. For
                    // example, 12.5 becomes 1250 and 17.9 becomes 1790.
                    payment.accumulate("amount", (int) Math.round(totalCreditCard * 100));
                    payment.accumulate("currency", "TRY");
                    payment.accumulate("description", "Getirali Albüm Ödemesi");
                    payment.accumulate("installment", 1);

                    JSONObject card = new JSONObject();
                    card.accumulate("cardholdername", txtName.getText().toString());
                    // The separators added by the number watcher are removed, so
                    // 1234-5678-9012-3456 becomes 1234567890123456.
                    card.accumulate("cardnumber", txtNumber.getText().toString().replace("-", ""));
                    card.accumulate("expireyear", String.valueOf(expireYear));
                    // Two-digit month, so 3 becomes 03.
                    card.accumulate("expiremonth", String.format("%02d",expireMonth));
                    card.accumulate("securitycode", txtCVV.getText().toString());
                    payment.accumulate("card", card);

                    JSONObject customer = new JSONObject();
                    // myIP stays empty unless the AddPhotos reply has arrived.
                    customer.accumulate("ipaddress", myIP);
                    payment.accumulate("customer", customer);

                    mainJson.accumulate("PaymentObject", payment);

                    JSONArray tags = new JSONArray();
                    JSONObject invoiceTag = new JSONObject();
                    invoiceTag.accumulate("key", "InvoiceIdentifier");
                    invoiceTag.accumulate("value", invoiceIdentifier);
                    tags.put(invoiceTag);
                    payment.accumulate("extras", tags);
                    // Below API 17 no card request is sent and only a toast appears, while
                    // SubmitBilgiler below still runs.
                    if (Build.VERSION.SDK_INT < 17){
                        Toast.makeText(getActivity(), getString(R.string.error_api_level), Toast.LENGTH_SHORT).show();
                    } else {
                        // Parameters: the request JSON, then name, email, phone without spaces,
                        // address 1, address 2 with district, and city. onPostExecute joins them
                        // back in this order.
                        new SubmitKrediKarti().execute(mainJson.toString(), txtName.getText().toString(), txtEmail.getText().toString(), txtPhoneNumber.getText().toString().replace(" ", ""), txtAdres1.getText().toString(), txtAdres2.getText().toString() + " - " + txtDistrict.getText().toString(), txtCity.getText().toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs alongside SubmitKrediKarti. This call sends the phone with its spaces and
                // takes the district from cardIlce. Its reply builds a method 1 payment JSON but
                // does not post it.
                new SubmitBilgiler().execute(txtName.getText().toString(), txtEmail.getText().toString(), txtPhoneNumber.getText().toString(), txtAdres1.getText().toString(), txtAdres2.getText().toString() + " - " + cardIlce.getText().toString(), txtCity.getText().toString());
            }
        }
    }

    /**
     * Builds the payment JSON for the current SELECTED_PAYMENT_METHOD, posts it through
     * SubmitPayment, then sends the card contact fields again through SubmitBilgiler. It runs
     * after an approved 3D page and as the card path's fallback when SubmitPayment gets no reply
     * or an unreadable one. Method 4 has no branch here, so its JSON carries only Method, the
     * invoice and AlbumIncluded.
     */
    public void SubmitBilgiler3DSecure(){
        try {
            JSONObject mainJson = new JSONObject();

            mainJson.accumulate("Method", SELECTED_PAYMENT_METHOD);
            mainJson.accumulate("Owner_GetiraliInvoice", GUID);
            mainJson.accumulate("AlbumIncluded", albumInculed);

            if(SELECTED_PAYMENT_METHOD == 3) {
                JSONObject selectedItem = new JSONObject(selectedBank);
                mainJson.accumulate("To_GetiraliBankAccount", selectedItem.getString("guid"));
                mainJson.accumulate("TotalAmount", totalBankTransfer);
                if(eftParakod.isChecked()){

                    // SpentParakod is the stored text when it does not exceed the gross total, and
                    // otherwise the gross total as a Double: "40" against 100.0 sends "40", and
                    // "150" sends 100.0.
                    Object spentParacode = (Double.valueOf(preferences.getString("paracodeAmount", "")) <= totalPriceBankTransfer) ? preferences.getString("paracodeAmount", "") : Double.valueOf(totalPriceBankTransfer);
                    mainJson.accumulate("SpentParakod", spentParacode);
                } else {
                    mainJson.accumulate("SpentParakod", 0);
                }
            }
            if(SELECTED_PAYMENT_METHOD == 2){
                mainJson.accumulate("TotalAmount", totalDoorPayment);
                if(kapidaParakod.isChecked()) {

                    Object spentParacode = (Double.valueOf(preferences.getString("paracodeAmount", "")) <= totalPriceDoorPayment) ? preferences.getString("paracodeAmount", "") : Double.valueOf(totalPriceDoorPayment);
                    mainJson.accumulate("SpentParakod", spentParacode);
                } else {
                    mainJson.accumulate("SpentParakod", 0);
                }
            }
            if(SELECTED_PAYMENT_METHOD == 1) {
                mainJson.accumulate("TotalAmount", totalCreditCard);
                mainJson.accumulate("HepsiPayId", hepsiPayID);
                if(cardParakod.isChecked()){
                    Object spentParacode = (Double.valueOf(preferences.getString("paracodeAmount", "")) <= totalPriceCreditCard) ? preferences.getString("paracodeAmount", "") : Double.valueOf(totalPriceCreditCard);
                    mainJson.accumulate("SpentParakod", spentParacode);
                } else {
                    mainJson.accumulate("SpentParakod", 0);
                }
            }
            // SubmitPayment shows the dialog in onPreExecute, so the paying message appears again
            // here.
            new SubmitPayment().execute(mainJson.toString());
            new SubmitBilgiler().execute(cardAdSoyad.getText().toString(), cardEmail.getText().toString(), cardTelefon.getText().toString().replace(" ", ""), cardAdres.getText().toString(), cardAdres2.getText().toString() + " - " + cardIlce.getText().toString(), cardSehir.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the whole text in a ClickableString. INCLUSIVE_EXCLUSIVE means text inserted at the
     * start joins the span and text inserted at the end does not.
     */
    private SpannableString makeLinkSpan(CharSequence text, View.OnClickListener listener) {
        SpannableString link = new SpannableString(text);
        link.setSpan(new ClickableString(listener), 0, text.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return link;
    }

    /**
     * The same link with a Blue foreground span; it is used for the invoice identifier in the eft
     * description.
     */
    private SpannableString makeBlueLinkSpan(CharSequence text, View.OnClickListener listener) {
        SpannableString link = new SpannableString(text);
        link.setSpan(new ClickableString(listener), 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        link.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.Blue)), 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return link;
    }

    /**
     * Installs LinkMovementMethod only when none is set yet and the view's linksClickable flag is
     * true. Without it a TextView does not pass taps to ClickableSpans.
     */
    private void makeLinksFocusable(TextView tv) {
        MovementMethod m = tv.getMovementMethod();
        if ((m == null) || !(m instanceof LinkMovementMethod)) {
            if (tv.getLinksClickable()) {
                tv.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    /**
     * Static, so the span itself holds no reference to the fragment; it forwards taps to the
     * listener, which may hold one.
     */
    static class ClickableString extends ClickableSpan {
        private View.OnClickListener mListener;
        public ClickableString(View.OnClickListener listener) {
            mListener = listener;
        }

        @Override
        public void onClick(View widget) {
            mListener.onClick(widget);
        }
    }

    /**
     * Background update of one image row's dynamic id, keyed by the image GUID in params[0], with
     * the id in params[1]. A NullPointerException, such as the one a detached fragment's null
     * activity causes, only logs an exit message.
     */
    class SetDynamicID extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                ImageDBAdapter imageDBAdapter = new ImageDBAdapter(getActivity());
                imageDBAdapter.open();
                imageDBAdapter.updateRowDynamicID(params[0], params[1]);
                imageDBAdapter.close();
            } catch (final SQLException e) {
                e.printStackTrace();
            } catch(final NullPointerException e){
                Log.d("Upload", "Exit from upload.");
            }
            return null;
        }
    }

    /**
     * Sets the id on every imagesList entry with the same path, so duplicates of one file get the
     * same id and one database update each. uploadPhoto later sends getDynamicID as
     * PhotoDynamicId.
     */
    private void setUniqueIdentifier(String imagePath, String identifier){
        for(int i = 0; i < imagesList.size(); i++){
            if(imagesList.get(i).getImagePath().equals(imagePath)){
                imagesList.get(i).setDynamicID(identifier);
                new SetDynamicID().execute(imagesList.get(i).getGuid(), identifier);
            }
        }
    }

    /**
     * Lowercase hex SHA-256 of the UTF-8 bytes. Single-digit bytes get a leading zero, so 0x0a
     * becomes 0a and the result is always 64 characters. Any failure is rethrown as a
     * RuntimeException.
     */
    public static String sha256(String st) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
            byte[] hashedBytes = digest.digest(st.getBytes("UTF-8"));
            StringBuffer ret = new StringBuffer();
            for (int i = 0; i < hashedBytes.length; ++i) {
                final String hex = Integer.toHexString(hashedBytes[i] & 0xFF);
                if (hex.length() == 1) ret.append('0');
                ret.append(hex);
            }
            return ret.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private boolean checkCardFields(DINEditTextRegular txtAdSoyad, DINEditTextRegular txtKartNumara, DINEditTextRegular txtCvvKodu, DINEditTextRegular txtEmail, DINEditTextRegular txtTelefon, DINEditTextRegular txtAdres, DINEditTextRegular txtAdres2, DINEditTextRegular txtSehir, DINEditTextRegular txtIlce){

        boolean isEmpty = false;

        isEmpty = txtAdSoyad.getText().toString().equals("") || txtAdSoyad.getText().toString().equals(null) || txtAdSoyad.getText().length() < 1;
        isEmpty = (txtKartNumara.getText().toString().equals("") || txtKartNumara.getText().toString().equals(null) || txtKartNumara.getText().length() < 19) ? true : isEmpty;
        isEmpty = (txtCvvKodu.getText().toString().equals("") || txtCvvKodu.getText().toString().equals(null) || txtCvvKodu.getText().length() < 3) ? true : isEmpty;
        isEmpty = (txtEmail.getText().toString().equals("") || txtEmail.getText().toString().equals(null) || txtEmail.getText().length() < 1) ? true : isEmpty;
        isEmpty = (txtTelefon.getText().toString().equals("") || txtTelefon.getText().toString().equals(null) || txtTelefon.getText().length() < 14) ? true : isEmpty;
        isEmpty = (txtAdres.getText().toString().equals("") || txtAdres.getText().toString().equals(null) || txtAdres.getText().length() < 1) ? true : isEmpty;
        isEmpty = (txtSehir.getText().toString().equals("") || txtSehir.getText().toString().equals(null) || txtSehir.getText().length() < 1) ? true : isEmpty;
        isEmpty = (txtIlce.getText().toString().equals("") || txtIlce.getText().toString().equals(null) || txtIlce.getText().length() < 1) ? true : isEmpty;

        return isEmpty;
    }

    /**
     * Each card field scrolls cardScroll to its own offset when it gains focus. Each text change
     * re-runs checkCardFields to set isCardFinished, cardOdemeCount, the button background and the
     * hint.
     */
    private void initCardFields(DINEditTextRegular cardAdSoyad, DINEditTextRegular cardNumber,
                                DINEditTextRegular cardCvc, DINEditTextRegular cardEmail, DINEditTextRegular cardTelefon,
                                DINEditTextRegular cardAdres, DINEditTextRegular cardAdres2, DINEditTextRegular cardSehir,
                                DINEditTextRegular cardIlce) {
        cardScroll.setSmoothScrollingEnabled(true);
        // findYPositionInView returns the field's offset inside the scroll content, or -1 if the
        // field is not a descendant.
        cardAdSoyad.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    cardScroll.scrollTo(0, findYPositionInView(cardScroll, view, 0));
                }
            }
        });

        cardNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    cardScroll.scrollTo(0, findYPositionInView(cardScroll, view, 0));
                }
            }
        });

        cardCvc.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    cardScroll.scrollTo(0, findYPositionInView(cardScroll, view, 0));
                }
            }
        });

        cardEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    cardScroll.scrollTo(0, findYPositionInView(cardScroll, view, 0));
                }
            }
        });

        cardTelefon.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    cardScroll.scrollTo(0, findYPositionInView(cardScroll, view, 0));
                }
            }
        });

        cardAdres.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    cardScroll.scrollTo(0, findYPositionInView(cardScroll, view, 0));
                }
            }
        });

        cardAdres2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    cardScroll.scrollTo(0, findYPositionInView(cardScroll, view, 0));
                }
            }
        });

        cardSehir.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    cardScroll.scrollTo(0, findYPositionInView(cardScroll, view, 0));
                }
            }
        });

        cardIlce.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    cardScroll.scrollTo(0, findYPositionInView(cardScroll, view, 0));
                }
            }
        });

        // All nine card watchers share this body. An incomplete form disables the button, hides
        // the hint and clears isCardFinished. A complete form sets the flag and enables the button
        // only while cardBilgi is checked.
        cardAdSoyad.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
               if(checkCardFields(cardAdSoyad, cardNumber, cardCvc, cardEmail, cardTelefon, cardAdres, cardAdres2, cardSehir, cardIlce)){
                   cardOdemeButton.setBackgroundResource(R.drawable.fab_button_disable);
                   cardOdemeCount = 0;
                   if(preferences.getInt("albumID", 0) == 0){
                       cardParmak.setVisibility(View.GONE);
                   }
                   isCardFinished = false;
               }else {
                   isCardFinished = true;
                   if(cardBilgi.isChecked()){
                       cardOdemeButton.setBackgroundResource(R.drawable.fab_button_background);
                       cardOdemeCount = 1;
                       if(preferences.getInt("albumID", 0) == 0){
                           cardParmak.setVisibility(View.VISIBLE);
                       }
                   }
               }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        cardNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(checkCardFields(cardAdSoyad, cardNumber, cardCvc, cardEmail, cardTelefon, cardAdres, cardAdres2, cardSehir, cardIlce)){
                    cardOdemeButton.setBackgroundResource(R.drawable.fab_button_disable);
                    cardOdemeCount = 0;
                    if(preferences.getInt("albumID", 0) == 0){
                        cardParmak.setVisibility(View.GONE);
                    }
                    isCardFinished = false;
                }else {
                    isCardFinished = true;
                    if(cardBilgi.isChecked()){
                        cardOdemeButton.setBackgroundResource(R.drawable.fab_button_background);
                        cardOdemeCount = 1;
                        if(preferences.getInt("albumID", 0) == 0){
                            cardParmak.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            private static final char separator = '-';

            // Formats the number in groups of four separated by dashes. At each length that is a
            // multiple of five, the last character is checked: a dash left there by a deletion is
            // removed ("1234-" becomes "1234"), and a digit there gets a dash inserted before it
            // ("12345" becomes "1234-5"). Insertion stops once the text already splits into four
            // parts, so 16 digits end as 1234-5678-9012-3456, 19 characters.
            @Override
            public void afterTextChanged(Editable editable) {
                // Remove spacing char
                if (editable.length() > 0 && (editable.length() % 5) == 0) {
                    final char c = editable.charAt(editable.length() - 1);
                    if (separator == c) {
                        editable.delete(editable.length() - 1, editable.length());
                    }
                }
                // Insert char where needed.
                if (editable.length() > 0 && (editable.length() % 5) == 0) {
                    char c = editable.charAt(editable.length() - 1);
                    // Only if its a digit where there should be a space we insert a space
                    if (Character.isDigit(c) && TextUtils.split(editable.toString(), String.valueOf(separator)).length <= 3) {
                        editable.insert(editable.length() - 1, String.valueOf(separator));
                    }
                }
            }
        });
        cardCvc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(checkCardFields(cardAdSoyad, cardNumber, cardCvc, cardEmail, cardTelefon, cardAdres, cardAdres2, cardSehir, cardIlce)){
                    cardOdemeButton.setBackgroundResource(R.drawable.fab_button_disable);
                    cardOdemeCount = 0;
                    if(preferences.getInt("albumID", 0) == 0){
                        cardParmak.setVisibility(View.GONE);
                    }
                    isCardFinished = false;
                }else {
                    isCardFinished = true;
                    if(cardBilgi.isChecked()){
                        cardOdemeButton.setBackgroundResource(R.drawable.fab_button_background);
                        cardOdemeCount = 1;
                        if(preferences.getInt("albumID", 0) == 0){
                            cardParmak.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        cardEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(checkCardFields(cardAdSoyad, cardNumber, cardCvc, cardEmail, cardTelefon, cardAdres, cardAdres2, cardSehir, cardIlce)){
                    cardOdemeButton.setBackgroundResource(R.drawable.fab_button_disable);
                    cardOdemeCount = 0;
                    if(preferences.getInt("albumID", 0) == 0){
                        cardParmak.setVisibility(View.GONE);
                    }
                    isCardFinished = false;
                }else {
                    isCardFinished = true;
                    if(cardBilgi.isChecked()){
                        cardOdemeButton.setBackgroundResource(R.drawable.fab_button_background);
                        cardOdemeCount = 1;
                        if(preferences.getInt("albumID", 0) == 0){
                            cardParmak.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        cardTelefon.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(checkCardFields(cardAdSoyad, cardNumber, cardCvc, cardEmail, cardTelefon, cardAdres, cardAdres2, cardSehir, cardIlce)){
                    cardOdemeButton.setBackgroundResource(R.drawable.fab_button_disable);
                    cardOdemeCount = 0;
                    if(preferences.getInt("albumID", 0) == 0){
                        cardParmak.setVisibility(View.GONE);
                    }
                    isCardFinished = false;
                }else {
                    isCardFinished = true;
                    if(cardBilgi.isChecked()){
                        cardOdemeButton.setBackgroundResource(R.drawable.fab_button_background);
                        cardOdemeCount = 1;
                        if(preferences.getInt("albumID", 0) == 0){
                            cardParmak.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            private static final char space = ' ';

            // Formats the phone with spaces at lengths 5, 9 and 12. Typing 05551234567 gives 0555
            // 1 at the fifth character, 0555 123 4 at the ninth, and 0555 123 45 6 at the twelfth,
            // ending as 0555 123 45 67, the 14 characters checkCardFields expects. A space that a
            // deletion leaves at one of those lengths is removed.
            @Override
            public void afterTextChanged(Editable editable) {
                // Remove spacing char
                if (editable.length() > 0 && (editable.length() == 5 || editable.length() == 9 || editable.length() == 12)) {
                    final char c = editable.charAt(editable.length() - 1);
                    if (space == c) {
                        editable.delete(editable.length() - 1, editable.length());
                    }
                }
                // Insert char where needed.
                if (editable.length() > 0 && (editable.length() == 5 || editable.length() == 9 || editable.length() == 12)) {
                    char c = editable.charAt(editable.length() - 1);
                    // Only if its a digit where there should be a space we insert a space
                    if (Character.isDigit(c) && TextUtils.split(editable.toString(), String.valueOf(space)).length <= 3) {
                        editable.insert(editable.length() - 1, String.valueOf(space));
                    }
                }
            }
        });
        cardAdres.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(checkCardFields(cardAdSoyad, cardNumber, cardCvc, cardEmail, cardTelefon, cardAdres, cardAdres2, cardSehir, cardIlce)){
                    cardOdemeButton.setBackgroundResource(R.drawable.fab_button_disable);
                    cardOdemeCount = 0;
                    if(preferences.getInt("albumID", 0) == 0){
                        cardParmak.setVisibility(View.GONE);
                    }
                    isCardFinished = false;
                }else {
                    isCardFinished = true;
                    if(cardBilgi.isChecked()){
                        cardOdemeButton.setBackgroundResource(R.drawable.fab_button_background);
                        cardOdemeCount = 1;
                        if(preferences.getInt("albumID", 0) == 0){
                            cardParmak.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        cardSehir.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(checkCardFields(cardAdSoyad, cardNumber, cardCvc, cardEmail, cardTelefon, cardAdres, cardAdres2, cardSehir, cardIlce)){
                    cardOdemeButton.setBackgroundResource(R.drawable.fab_button_disable);
                    cardOdemeCount = 0;
                    if(preferences.getInt("albumID", 0) == 0){
                        cardParmak.setVisibility(View.GONE);
                    }
                    isCardFinished = false;
                }else {
                    isCardFinished = true;
                    if(cardBilgi.isChecked()){
                        cardOdemeButton.setBackgroundResource(R.drawable.fab_button_background);
                        cardOdemeCount = 1;
                        if(preferences.getInt("albumID", 0) == 0){
                            cardParmak.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        cardIlce.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(checkCardFields(cardAdSoyad, cardNumber, cardCvc, cardEmail, cardTelefon, cardAdres, cardAdres2, cardSehir, cardIlce)){
                    cardOdemeButton.setBackgroundResource(R.drawable.fab_button_disable);
                    cardOdemeCount = 0;
                    if(preferences.getInt("albumID", 0) == 0){
                        cardParmak.setVisibility(View.GONE);
                    }
                    isCardFinished = false;
                }else {
                    isCardFinished = true;
                    if(cardBilgi.isChecked()){
                        cardOdemeButton.setBackgroundResource(R.drawable.fab_button_background);
                        cardOdemeCount = 1;
                        if(preferences.getInt("albumID", 0) == 0){
                            cardParmak.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Gives the kapida fields the same focus scrolling, but completeness depends only on the
     * phone: exactly 14 characters sets isKapidaFinished, and any other length disables the
     * button. The phone is formatted with spaces in the same way as the card phone.
     */
    private void initKapidaFields(EditText telefon){
        kapidaScroll.setSmoothScrollingEnabled(true);
        kapidaAdSoyad.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    kapidaScroll.scrollTo(0, findYPositionInView(kapidaScroll, view, 0));
                }
            }
        });

        kapidaEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    kapidaScroll.scrollTo(0, findYPositionInView(kapidaScroll, view, 0));
                }
            }
        });

        kapidaAdres.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    kapidaScroll.scrollTo(0, findYPositionInView(kapidaScroll, view, 0));
                }
            }
        });

        kapidaAdres2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    kapidaScroll.scrollTo(0, findYPositionInView(kapidaScroll, view, 0));
                }
            }
        });

        kapidaSehir.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    kapidaScroll.scrollTo(0, findYPositionInView(kapidaScroll, view, 0));
                }
            }
        });

        kapidaIlce.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    kapidaScroll.scrollTo(0, findYPositionInView(kapidaScroll, view, 0));
                }
            }
        });

        telefon.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    kapidaScroll.scrollTo(0, findYPositionInView(kapidaScroll, view, 0));
                }
            }
        });

        telefon.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(telefon.getText().toString().length() == 14){
                    isKapidaFinished = true;
                    if(kapidaBilgi.isChecked()){
                        kapidaOdemeButton.setBackgroundResource(R.drawable.fab_button_background);
                        kapidaOdemeCount = 1;
                        if(preferences.getInt("albumID", 0) == 0){
                            kapidaParmak.setVisibility(View.VISIBLE);
                        }
                    }
                }else {
                    kapidaOdemeButton.setBackgroundResource(R.drawable.fab_button_disable);
                    kapidaOdemeCount = 0;
                    if(preferences.getInt("albumID", 0) == 0){
                        kapidaParmak.setVisibility(View.GONE);
                    }
                    isKapidaFinished = false;
                }
            }

            private static final char space = ' ';

            @Override
            public void afterTextChanged(Editable editable) {
                // Remove spacing char
                if (editable.length() > 0 && (editable.length() == 5 || editable.length() == 9 || editable.length() == 12)) {
                    final char c = editable.charAt(editable.length() - 1);
                    if (space == c) {
                        editable.delete(editable.length() - 1, editable.length());
                    }
                }
                // Insert char where needed.
                if (editable.length() > 0 && (editable.length() == 5 || editable.length() == 9 || editable.length() == 12)) {
                    char c = editable.charAt(editable.length() - 1);
                    // Only if its a digit where there should be a space we insert a space
                    if (Character.isDigit(c) && TextUtils.split(editable.toString(), String.valueOf(space)).length <= 3) {
                        editable.insert(editable.length() - 1, String.valueOf(space));
                    }
                }
            }
        });
    }

    /**
     * Returns true when anything is missing. Name, email, address 1, city and district must be
     * non-empty, the phone must reach 14 characters, and a bank must be selected.
     */
    private boolean checkEftFields(final DINEditTextRegular eftAdSoyad, DINEditTextRegular eftEmail, DINEditTextRegular eftTelefon, DINEditTextRegular eftAdres, DINEditTextRegular eftAdres2, DINEditTextRegular eftSehir, DINEditTextRegular eftIlce) {
        boolean kontrol = false;
        if (eftAdSoyad.getText().toString().equals("") ||
                eftAdSoyad.getText().toString().equals(null) ||
                eftAdSoyad.getText().length() < 1)
            kontrol = true;
        if (eftEmail.getText().toString().equals("") ||
                eftEmail.getText().toString().equals(null) ||
                eftEmail.getText().length() < 1)
            kontrol = true;
        if (eftTelefon.getText().toString().equals("")
                || eftTelefon.getText().toString().equals(null) || eftTelefon.getText().length() < 14)
            kontrol = true;
        if (eftAdres.getText().toString().equals("") ||
                eftAdres.getText().toString().equals(null) ||
                eftAdres.getText().length() < 1)
            kontrol = true;
        if (eftSehir.getText().toString().equals("") ||
                eftSehir.getText().toString().equals(null) ||
                eftSehir.getText().length() < 1)
            kontrol = true;
        if (eftIlce.getText().toString().equals("") ||
                eftIlce.getText().toString().equals(null) ||
                eftIlce.getText().length() < 1)
            kontrol = true;
        if (selectedBank.equals(""))
            kontrol = true;
        return kontrol;

    }

    /**
     * Gives the eft fields the same focus scrolling and a shared completeness watcher; the phone
     * watcher also formats with dashes.
     */
    private void initEftFields(DINEditTextRegular eftAdSoyad, DINEditTextRegular eftEmail, DINEditTextRegular eftTelefon, DINEditTextRegular eftAdres, DINEditTextRegular eftAdres2, DINEditTextRegular eftSehir, DINEditTextRegular eftIlce) {
        eftScroll.setSmoothScrollingEnabled(true);
        eftAdSoyad.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    eftScroll.scrollTo(0, findYPositionInView(eftScroll, v, 0));
                }
            }
        });
        eftEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    eftScroll.scrollTo(0, findYPositionInView(eftScroll, v, 0));
                }
            }
        });
        eftTelefon.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    eftScroll.scrollTo(0, findYPositionInView(eftScroll, v, 0));
                }
            }
        });
        eftAdres.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    eftScroll.scrollTo(0, findYPositionInView(eftScroll, v, 0));
                }
            }
        });
        eftAdres2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    eftScroll.scrollTo(0, findYPositionInView(eftScroll, v, 0));
                }
            }
        });
        eftSehir.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    eftScroll.scrollTo(0, findYPositionInView(eftScroll, v, 0));
                }
            }
        });
        eftIlce.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    eftScroll.scrollTo(0, findYPositionInView(eftScroll, v, 0));
                }
            }
        });
        // Shared watcher body for the eft fields. It has the same shape as the card version but is
        // based on checkEftFields, which also requires a bank.
        eftAdSoyad.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!checkEftFields(eftAdSoyad, eftEmail, eftTelefon, eftAdres, eftAdres2, eftSehir, eftIlce)) {
                    isEFTFinished = true;
                    if (eftBilgi.isChecked()) {
                        eftOdemeButton.setBackgroundResource(R.drawable.fab_button_background);

                        eftOdemeCount = 1;
                        if (preferences.getInt("albumID", 0) == 0)
                            eftParmak.setVisibility(View.VISIBLE);
                    }

                } else {
                    eftOdemeButton.setBackgroundResource(R.drawable.fab_button_disable);

                    eftOdemeCount = 0;
                    if (preferences.getInt("albumID", 0) == 0)
                        eftParmak.setVisibility(View.GONE);
                    isEFTFinished = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        eftEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!checkEftFields(eftAdSoyad, eftEmail, eftTelefon, eftAdres, eftAdres2, eftSehir, eftIlce)) {
                    isEFTFinished = true;
                    if (eftBilgi.isChecked()) {
                        eftOdemeButton.setBackgroundResource(R.drawable.fab_button_background);

                        eftOdemeCount = 1;
                        if (preferences.getInt("albumID", 0) == 0)
                            eftParmak.setVisibility(View.VISIBLE);
                    }

                } else {
                    eftOdemeButton.setBackgroundResource(R.drawable.fab_button_disable);

                    eftOdemeCount = 0;
                    if (preferences.getInt("albumID", 0) == 0)
                        eftParmak.setVisibility(View.GONE);
                    isEFTFinished = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        eftTelefon.addTextChangedListener(new TextWatcher() {

            private static final char separator = '-';

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do nothing.
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!checkEftFields(eftAdSoyad, eftEmail, eftTelefon, eftAdres, eftAdres2, eftSehir, eftIlce)) {
                    isEFTFinished = true;
                    if (eftBilgi.isChecked()) {
                        eftOdemeButton.setBackgroundResource(R.drawable.fab_button_background);

                        eftOdemeCount = 1;
                        if (preferences.getInt("albumID", 0) == 0)
                            eftParmak.setVisibility(View.VISIBLE);
                    }

                } else {
                    eftOdemeButton.setBackgroundResource(R.drawable.fab_button_disable);

                    eftOdemeCount = 0;
                    if (preferences.getInt("albumID", 0) == 0)
                        eftParmak.setVisibility(View.GONE);
                    isEFTFinished = false;
                }
            }

            // Uses the same 5/9/12 scheme as the card phone, with dashes instead of spaces, so
            // 05551234567 ends as 0555-123-45-67.
            @Override
            public void afterTextChanged(Editable s) {
                // Remove separator char
                if (s.length() > 0 && (s.length() == 5 || s.length() == 9 || s.length() == 12)) {
                    final char c = s.charAt(s.length() - 1);
                    if (separator == c) {
                        s.delete(s.length() - 1, s.length());
                    }
                }

                // Insert char where needed.
                if (s.length() > 0 && (s.length() == 5 || s.length() == 9 || s.length() == 12)) {
                    final char c = s.charAt(s.length() - 1);
                    // Only if its a digit where there should be a separator we insert a separator
                    if (Character.isDigit(c) && TextUtils.split(s.toString(), String.valueOf(separator)).length <= 3) {
                        s.insert(s.length() - 1, String.valueOf(separator));
                    }
                }
            }
        });
        eftAdres.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!checkEftFields(eftAdSoyad, eftEmail, eftTelefon, eftAdres, eftAdres2, eftSehir, eftIlce)) {
                    isEFTFinished = true;
                    if (eftBilgi.isChecked()) {
                        eftOdemeButton.setBackgroundResource(R.drawable.fab_button_background);

                        eftOdemeCount = 1;
                        if (preferences.getInt("albumID", 0) == 0)
                            eftParmak.setVisibility(View.VISIBLE);
                    }

                } else {
                    eftOdemeButton.setBackgroundResource(R.drawable.fab_button_disable);

                    eftOdemeCount = 0;
                    if (preferences.getInt("albumID", 0) == 0)
                        eftParmak.setVisibility(View.GONE);
                    isEFTFinished = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        eftSehir.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!checkEftFields(eftAdSoyad, eftEmail, eftTelefon, eftAdres, eftAdres2, eftSehir, eftIlce)) {
                    isEFTFinished = true;
                    if (eftBilgi.isChecked()) {
                        eftOdemeButton.setBackgroundResource(R.drawable.fab_button_background);

                        eftOdemeCount = 1;
                        if (preferences.getInt("albumID", 0) == 0)
                            eftParmak.setVisibility(View.VISIBLE);
                    }

                } else {
                    eftOdemeButton.setBackgroundResource(R.drawable.fab_button_disable);

                    eftOdemeCount = 0;
                    if (preferences.getInt("albumID", 0) == 0)
                        eftParmak.setVisibility(View.GONE);
                    isEFTFinished = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        eftIlce.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!checkEftFields(eftAdSoyad, eftEmail, eftTelefon, eftAdres, eftAdres2, eftSehir, eftIlce)) {
                    isEFTFinished = true;
                    if (eftBilgi.isChecked()) {
                        eftOdemeButton.setBackgroundResource(R.drawable.fab_button_background);

                        eftOdemeCount = 1;
                        if (preferences.getInt("albumID", 0) == 0)
                            eftParmak.setVisibility(View.VISIBLE);
                    }

                } else {
                    eftOdemeButton.setBackgroundResource(R.drawable.fab_button_disable);

                    eftOdemeCount = 0;
                    if (preferences.getInt("albumID", 0) == 0)
                        eftParmak.setVisibility(View.GONE);
                    isEFTFinished = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Called with the newly chosen panel index. From the second call on, it copies non-empty
     * contact values from the previous panel to the new one and saves them to preferences;
     * switching from 1 to 0, for example, copies kapida to card. Choosing the same panel again
     * copies nothing. It then refills the kapida set from preferences and shows each filled kapida
     * layout. The first call only records the index.
     */
    public void changePaymentMethod(int radioPosition) {
        if (paymentType != -1) {
            switch (radioPosition) {
                case KREDI_KARTI:
                    switch (paymentType) {
                        case KAPIDA_ODEME:
                            copyValues(kapidaAdSoyad, kapidaTelefon, kapidaEmail, kapidaAdres, kapidaAdres2, kapidaSehir, kapidaIlce,
                                    cardAdSoyad, cardTelefon, cardEmail, cardAdres, cardAdres2, cardSehir, cardIlce);
                            break;
                        case HAVALE_EFT:
                            copyValues(eftAdSoyad, eftTelefon, eftEmail, eftAdres, eftAdres2, eftSehir, eftIlce,
                                    cardAdSoyad, cardTelefon, cardEmail, cardAdres, cardAdres2, cardSehir, cardIlce);
                            break;
                    }
                    break;
                case KAPIDA_ODEME:
                    switch (paymentType) {
                        case KREDI_KARTI:
                            copyValues(cardAdSoyad, cardTelefon, cardEmail, cardAdres, cardAdres2, cardSehir, cardIlce,
                                    kapidaAdSoyad, kapidaTelefon, kapidaEmail, kapidaAdres, kapidaAdres2, kapidaSehir, kapidaIlce);
                            break;
                        case HAVALE_EFT:
                            copyValues(eftAdSoyad, eftTelefon, eftEmail, eftAdres, eftAdres2, eftSehir, eftIlce,
                                    kapidaAdSoyad, kapidaTelefon, kapidaEmail, kapidaAdres, kapidaAdres2, kapidaSehir, kapidaIlce);
                            break;
                    }
                    break;
                case HAVALE_EFT:
                    switch (paymentType) {
                        case KREDI_KARTI:
                            copyValues(cardAdSoyad, cardTelefon, cardEmail, cardAdres, cardAdres2, cardSehir, cardIlce,
                                    eftAdSoyad, eftTelefon, eftEmail, eftAdres, eftAdres2, eftSehir, eftIlce);
                            break;
                        case KAPIDA_ODEME:
                            copyValues(kapidaAdSoyad, kapidaTelefon, kapidaEmail, kapidaAdres, kapidaAdres2, kapidaSehir, kapidaIlce,
                                    eftAdSoyad, eftTelefon, eftEmail, eftAdres, eftAdres2, eftSehir, eftIlce);
                            break;
                    }
                    break;
            }
        }
        // paymentType is updated before the refill, and onDestroyView later saves the fields of
        // this panel.
        paymentType = radioPosition;
        //KAPIDA ALANLARI

        if (!preferences.getString("nameSurname", "").equals("") && !preferences.getString("nameSurname", "").equals("null")) {
            // copyValues has already committed the copied values, so this refill reads them.
            // kapidaTelefon's watcher re-evaluates isKapidaFinished on each setText.
            kapidaAdSoyad.setText(preferences.getString("nameSurname", ""));
            kapidaOdemeAdSoyadLayout.setVisibility(View.VISIBLE);
        }
        if (!preferences.getString("telefon", "").equals("") && !preferences.getString("telefon", "").equals("null"))
            kapidaTelefon.setText(preferences.getString("telefon", ""));
        if (!preferences.getString("userEmail", "").equals("") && !preferences.getString("userEmail", "").equals("null")) {
            kapidaEmail.setText(preferences.getString("userEmail", ""));
            kapidaOdemeEmailLayout.setVisibility(View.VISIBLE);
        }
        if (!preferences.getString("adres1", "").equals("") && !preferences.getString("adres1", "").equals("null")) {
            kapidaAdres.setText(preferences.getString("adres1", ""));
            kapidaOdemeAdresLayout.setVisibility(View.VISIBLE);
        }
        if (!preferences.getString("adres2", "").equals("") && !preferences.getString("adres2", "").equals("null")) {
            kapidaAdres2.setText(preferences.getString("adres2", ""));
            kapidaOdemeAdres2Layout.setVisibility(View.VISIBLE);
        }

        if (!preferences.getString("sehir", "").equals("") && !preferences.getString("sehir", "").equals("null")) {
            kapidaSehir.setText(preferences.getString("sehir", ""));
            kapidaOdemeSehirLayout.setVisibility(View.VISIBLE);
        }
        if (!preferences.getString("ilce", "").equals("") && !preferences.getString("ilce", "").equals("null")) {
            kapidaIlce.setText(preferences.getString("ilce", ""));
        }

    }

    /**
     * Copies by position, from1 to to1 and so on, in the order name, phone, email, address 1,
     * address 2, city, district; that order must match the preference keys below. An empty source
     * or an equal target is skipped, so an empty field never erases the other panel's value or the
     * stored one. A single commit writes all keys together.
     */
    private void copyValues(DINEditTextRegular from1, DINEditTextRegular from2, DINEditTextRegular from3, DINEditTextRegular from4, DINEditTextRegular from5, DINEditTextRegular from6, DINEditTextRegular from7,
                            DINEditTextRegular to1, DINEditTextRegular to2, DINEditTextRegular to3, DINEditTextRegular to4, DINEditTextRegular to5, DINEditTextRegular to6, DINEditTextRegular to7) {
        if (!from1.getText().toString().equals("") && !from1.getText().toString().equals(to1.getText().toString())) {
            to1.setText(from1.getText().toString());
            editor.putString("nameSurname", from1.getText().toString());
        }
        if (!from2.getText().toString().equals("") && !from2.getText().toString().equals(to2.getText().toString())) {
            to2.setText(from2.getText().toString());
            editor.putString("telefon", from2.getText().toString());
        }

        if (!from3.getText().toString().equals("") && !from3.getText().toString().equals(to3.getText().toString())) {
            to3.setText(from3.getText().toString());
            editor.putString("userEmail", from3.getText().toString());
        }
        if (!from4.getText().toString().equals("") && !from4.getText().toString().equals(to4.getText().toString())) {
            to4.setText(from4.getText().toString());
            editor.putString("adres1", from4.getText().toString());
        }

        if (!from5.getText().toString().equals("") && !from5.getText().toString().equals(to5.getText().toString())) {
            to5.setText(from5.getText().toString());
            editor.putString("adres2", from5.getText().toString());
        }

        if (!from6.getText().toString().equals("") && !from6.getText().toString().equals(to6.getText().toString())) {
            to6.setText(from6.getText().toString());
            editor.putString("sehir", from6.getText().toString());
        }
        if (!from7.getText().toString().equals("") && !from7.getText().toString().equals(to7.getText().toString())) {
            to7.setText(from7.getText().toString());
            editor.putString("ilce", from7.getText().toString());
        }
        editor.commit();
    }

    /**
     * Clears MainActivity.covers, cancels the current upload task, drops a pending postImage, and
     * saves the contact fields of the panel in paymentType to preferences; while paymentType is
     * still -1 nothing is saved. imagesList and uploadList are then set to null. PublishProgress
     * returns early on a null uploadList, and postAndNotifyAdapter catches the resulting
     * NullPointerException.
     */
    @Override
    public void onDestroyView() {
        ((MainActivity)getActivity()).covers = null;
        if (tasker != null) {
            // cancel(true) also asks for the running thread to be interrupted.
            tasker.cancel(true);
            tasker = null;
        }
        mHandler.removeCallbacks(postImage);
        switch(paymentType){
            case KREDI_KARTI:
                saveValues(cardAdSoyad,cardTelefon,cardEmail,cardAdres,cardAdres2,cardSehir,cardIlce);
                break;

            case KAPIDA_ODEME:
                saveValues(kapidaAdSoyad,kapidaTelefon,kapidaEmail,kapidaAdres,kapidaAdres2,kapidaSehir,kapidaIlce);
                break;

            case HAVALE_EFT:
                saveValues(eftAdSoyad,eftTelefon,eftEmail,eftAdres,eftAdres2,eftSehir,eftIlce);
                break;

            default:
                break;
        }
        imagesList = null;
        uploadList = null;
        super.onDestroyView();
    }

    /**
     * Removes the head only when the RecyclerView is not computing a layout, because RecyclerView
     * rejects adapter changes during layout; otherwise the same work is posted again for a later
     * pass. After removing index 0 and notifying the adapter, it calls imageUploaded to continue
     * the chain.
     */
    protected void postAndNotifyAdapter(final Handler handler,
                                        final RecyclerView recyclerView,
                                        final RecyclerView.Adapter adapter) {
        handler.post(new Runnable() {
            public void run() {
                try {
                if (!recyclerView.isComputingLayout()) {
                    imagesList.remove(0);
                    adapter.notifyItemRemoved(0);
                    imageUploaded(0);
                } else {
                    postAndNotifyAdapter(handler, recyclerView, adapter);
                }
                } catch (NullPointerException e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends only a non-empty name that is not the text "null".
     */
    private void CheckAlbumName(EditText albumName){
        if (!albumName.getText().toString().equals("") && !albumName.getText().toString().equals("null")){
            new SetAlbum().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,albumName.getText().toString());
        }
    }

    /**
     * Posts the new album name with the session token and albumGUID. doInBackground appends the
     * sent name after %!% so that onPostExecute can store it. Because string concatenation turns a
     * null reply into the text null, s is never null there, and the name is stored in either case.
     * A name that itself contains %!% is stored only up to that point.
     */
    public class SetAlbum extends AsyncTask<String,Void,String> {
        @Override
        protected String doInBackground(String... strings) {
            ServiceForUser service = new ServiceForUser();
            Map<String, String> postParams = new HashMap<>();

            // A missing or placeholder session token is restored from the stored sessionValue
            // before use. SubmitOrderDetails, SubmitBilgiler, SubmitPayment and SubmitCropInfo use
            // the same guard.
            if (App.SESSION_VALUE == null || App.SESSION_VALUE.equals("tokenValue")){
                App.SESSION_VALUE = preferences.getString("sessionValue","tokenValue");
            }

            postParams.put("Token",App.SESSION_VALUE);
            postParams.put("AlbumGUID", preferences.getString("albumGUID",""));
            postParams.put("NewAlbumName",strings[0]);

            // The new album name is appended after a "%!%" separator for onPostExecute
            String response = service.webServicePost(url + "SetAlbumName", postParams);
            return response + "%!%" + strings[0];
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null){
                Log.d("SetAlbumName", s);
                editor.putString("albumName" + preferences.getString("albumGUID",""),s.split("%!%")[1]);
                editor.commit();
            }
        }
    }

    /**
     * Multiplies by 10^places, rounds half up with Math.round, and divides back. round(70.456, 2)
     * turns 7045.6 into 7046 and returns 70.46. Negative places throw IllegalArgumentException.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();
        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    /**
     * Stores each non-empty field under its contact key and commits; an empty field leaves its
     * stored value unchanged.
     */
    private void saveValues(DINEditTextRegular ad, DINEditTextRegular tel, DINEditTextRegular email, DINEditTextRegular adres1, DINEditTextRegular adres2, DINEditTextRegular sehir, DINEditTextRegular ilce){
        if (!ad.getText().toString().equals("")) {
            editor.putString("nameSurname", ad.getText().toString());
        }
        if (!tel.getText().toString().equals("")) {
            editor.putString("telefon", tel.getText().toString());
        }
        if (!email.getText().toString().equals("")){
            editor.putString("userEmail",email.getText().toString());
        }
        if (!adres1.getText().toString().equals("")){
            editor.putString("adres1",adres1.getText().toString());
        }
        if (!adres2.getText().toString().equals("")){
            editor.putString("adres2",adres2.getText().toString());
        }
        if (!sehir.getText().toString().equals("")){
            editor.putString("sehir",sehir.getText().toString());
        }
        if (!ilce.getText().toString().equals("")){
            editor.putString("ilce",ilce.getText().toString());
        }
        editor.commit();
    }

    /**
     * Handles request 22, which SubmitKrediKarti starts for the 3D page. The instance found by the
     * upload_image tag is the one that submits. On RESULT_OK, the returned url must contain the
     * approval page path and the result must contain a fixed marker string before
     * SubmitBilgiler3DSecure runs; anything else shows the card error. RESULT_CANCELED shows the
     * user-cancel message.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 22){
            UploadImageFragment instance = (UploadImageFragment) getFragmentManager().findFragmentByTag(getString(R.string.upload_image));

            if (resultCode == Activity.RESULT_OK && instance != null){
                String response = data.getStringExtra("result");
                String url = data.getStringExtra("url");

                if (url.contains("/PaymentPages/SendApprove.aspx")) {

                    if (response.contains("988V06AIIW2DAS3C3A0KMUJAHSKOA7TM44TKRLSX1YQXBSDUY85O6AS2JIPFIJZX0N6YZ2E8QU232TQ1A5ES7YATP280MDGYJP4U9OZDR6H25W6D3TG0IKPSKUPGLOH1M07UD0XSZ7IS1HNXGIRR05SBHSRHYKSMKZEFURIPHT3CQ3KLORWWJUD5H618VG5SIAC5L2EVMPHVI92UCVELV9Z59HWB90YCJJ2RDZEQJ8K4Z6EH8HYL4AFW8BNYLSD3")) {
                        instance.SubmitBilgiler3DSecure();
                        Mint.leaveBreadcrumb("Credit Card Payment: true");
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.hata_credit),Toast.LENGTH_LONG).show();
                        Mint.leaveBreadcrumb("Credit Card Payment: false");
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.hata_credit),Toast.LENGTH_LONG).show();
                    Mint.leaveBreadcrumb("Credit Card Payment: false");
                }
            }

            if (resultCode == Activity.RESULT_CANCELED){
                Toast.makeText(getActivity(), getString(R.string.hata_payment_user_cancel),Toast.LENGTH_LONG).show();
                Mint.leaveBreadcrumb("Credit Card Payment: false");
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Depth-first search that adds each child's getY on the way down and returns the anchor's top
     * offset inside parent. A field at y 40 inside a layout at y 300 gives 340. The result -1
     * means the anchor was not found, and the focus listeners pass it to scrollTo unchanged.
     */
    private int findYPositionInView(View parent, View anchorView, int yValue) {
        if (parent == anchorView) {
            return yValue;
        }
        if (parent instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) parent;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                int yTempValue = findYPositionInView(child, anchorView, yValue + (int) child.getY());
                if (yTempValue != -1) {
                    return yTempValue;
                }
            }
        }
        return -1;
    }

    /**
     * Distance between the anchor's on-screen top and the point where a view of the given measured
     * height would begin if it were placed at the bottom of the screen.
     */
    private int findYPosition(View view, View anchorView) {
        DisplayMetrics metrics = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int heightOfScreen = metrics.heightPixels;

        int heightOfView = view.getMeasuredHeight();

        int yPosition = heightOfScreen - heightOfView;

        final int[] position = new int[2];
        anchorView.getLocationOnScreen(position);

        return position[1] - yPosition;
    }

    /**
     * Shows a tooltip to the left of the cover button with the cover hint text, an arrow and an
     * overlay. Taps inside or outside do not close it; it closes after 5000ms. Its id is the
     * current time truncated to int. An IllegalStateException is printed and ignored.
     */
    public void CallTooltip(){
        try {
            final Tooltip.ClosePolicy closePolicy = new Tooltip.ClosePolicy().insidePolicy(false, false).outsidePolicy(false, false);
            final Tooltip.Builder builder = new Tooltip.Builder((int) new Date().getTime()).anchor(coverButton, Tooltip.Gravity.LEFT).withStyleId(R.style.tooltip).closePolicy(closePolicy, 5000).activateDelay(900).showDelay(400).text(getString(R.string.cover_tooltip_4)).maxWidth(dpToPx(250)).withArrow(true).withOverlay(true);
            Tooltip.make(getActivity(), builder.build()).show();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scrolls to the view's bottom edge as measured in its parent's coordinates; this matches the
     * content position only for a direct child of the scroll view's content.
     */
    public static void scrollToView(final NestedScrollView scrollViewParent, final View view) {
        scrollViewParent.smoothScrollTo(0, view.getBottom());
    }

    /**
     * Requests a fresh configuration after a payment and stores it: contact person, paracode
     * wallet, new album and invoice GUIDs, cookie, session token, web components, sizes and prices
     * with the first size as default, and balloon messages. It then dismisses the dialog, posts
     * MainActivity's open runnable, goes back, and opens successUrl if one was returned.
     */
    class GetAppConfiguration extends AsyncTask<String,Void,String> {

        private GetAppConfiguration() {}

        @Override
        protected String doInBackground(String... strings) {
            ServiceForUser service = new ServiceForUser();
            Map<String, String> postParams = new HashMap<>();

            // Posted fields: the stored cookie, a fixed version code, userHash and productId.
            postParams.put("Cookie", preferences.getString("cookieValue",""));
            postParams.put("VersionCode", "2786F4NXJYAW915IA90LO1FVSLULZPFA19DH864391D2H7461DH");
            postParams.put("UserHash",preferences.getString("userHash",""));
            postParams.put("ProductId",String.valueOf(preferences.getInt("productId",1)));

            return service.webServicePost(url + "GetAppConfiguration",postParams);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null){
                Log.d("LoginResult", s);
                try {
                    JSONObject root = new JSONObject(s);
                    JSONArray jsonLogin = root.getJSONArray("Login");

                    JSONObject login = jsonLogin.getJSONObject(0);

                    JSONObject cookie = login.getJSONObject("GetiraliCookie");
                    JSONObject defAlbum = login.getJSONObject("GetiraliAlbum");
                    JSONObject invoice = defAlbum.getJSONObject("GetiraliInvoice");
                    JSONObject paracode = login.getJSONObject("GetiraliParakodWallet");

                    editor.putString("contactPerson",login.getString("ContactPerson"));
                    // The paracode wallet fields replace the stored values, so paracodeAmount
                    // reflects the wallet after payment.
                    editor.putBoolean("IsActive", paracode.getBoolean("IsActive"));
                    editor.putString("QRCodeIdentifier", paracode.getString("QRCodeIdentifier"));
                    editor.putString("paracodeAmount", paracode.getString("Amount"));
                    editor.putString("paracodeGUID", paracode.getString("Identifier"));

                    String invoiceGUID = invoice.getString("GUID");
                    String invoiceOwner = invoice.getString("Owner_GetiraliAlbum");

                    editor.putString("albumGUID", defAlbum.getString("GUID"));
                    if (defAlbum.getString("Name") != null){
                        editor.putString("albumName"+defAlbum.getString("GUID"), defAlbum.getString("Name"));
                    }
                    editor.putString("invoice_GUID",invoiceGUID);
                    editor.putString("Owner_GetiraliAlbum",invoiceOwner);

                    String cookieGUID = cookie.getString("GUID");
                    String cookieValue = cookie.getString("Value");

                    editor.putString("cookieGUID",cookieGUID);
                    editor.putString("cookieValue",cookieValue);

                    JSONObject session = login.getJSONObject("GetiraliSession");
                    JSONObject token = session.getJSONObject("GetiraliToken");

                    String tokenGUID = token.getString("GUID");
                    String tokenValue = token.getString("Value");

                    // The new token goes both into App's static fields and into preferences. The
                    // request tasks fall back to the preference only while App.SESSION_VALUE is
                    // null or the placeholder.
                    App.SESSION_GUID = tokenGUID;
                    App.SESSION_VALUE = tokenValue;

                    editor.putString("sessionValue", tokenValue);

                    if (root.getJSONArray("WebComponents") != null) {
                        JSONArray components = root.getJSONArray("WebComponents");
                        editor.putString("webComponents", components.toString());
                    }

                    JSONArray sizesAndPrices = root.getJSONArray("SizesAndPrices");
                    // The first entry becomes the default size. onCreateView reads that entry's
                    // last price for maxDoorPayment.
                    JSONObject size_0 = sizesAndPrices.getJSONObject(0);

                    editor.putString("defaultSize",size_0.getString("Name"));
                    editor.putString("sizesAndPrices", sizesAndPrices.toString());

                    JSONArray balloonMessages = root.getJSONArray("BalloonMessages");
                    editor.putString("BalloonMessages",balloonMessages.toString());

                    editor.commit();
                    dialog.dismiss();

                    ((MainActivity)getActivity()).mHandler.postDelayed(((MainActivity)getActivity()).open, 2);
                    ((MainActivity)getActivity()).onBackPressed();

                    // successUrl was set by SubmitPayment, which runs before this task.
                    if (successUrl != null && !successUrl.equals("null") && !successUrl.equals("")){
                        Intent intent = new Intent(getActivity(), SozlesmelerActivity.class);
                        intent.putExtra("url",successUrl);
                        startActivity(intent);
                    }

                } catch (NullPointerException | JSONException e) {
                    // A missing key or a null activity stops processing wherever it occurs. Values
                    // already put in the shared editor stay pending and are written by the next
                    // commit in this fragment.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Deletes every image row in the local database and clears MainActivity.selectedImages on the
     * background thread. A SQLException skips the clear.
     */
    class DeleteAlbumOnDB extends AsyncTask<Void,Void,Void>{

        private DeleteAlbumOnDB() {}

        @Override
        protected Void doInBackground(Void... voids) {
            ImageDBAdapter imageDB = new ImageDBAdapter(getActivity());
            try {
                imageDB.open();
                imageDB.deleteAll();
                imageDB.close();
                ((MainActivity)getActivity()).selectedImages.clear();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Returns the index of the first entry whose image path equals path, or -1. path must not be
     * null.
     */
    private int getPositionOfList(ArrayList<Images> list, String path){
        for (int i = 0; i < list.size(); i++){
            if (path.equals(list.get(i).getImagePath())){
                return i;
            }
        }
        return -1;
    }

    /**
     * Deletes the app's cache directory recursively; any exception is ignored.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) { }
    }

    /**
     * Deletes children first and then the directory itself, stopping at the first failure and
     * leaving the rest. Files are deleted directly; null or nonexistent paths return false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if(dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Uploads the photo list for an invoice.
     * Parses the order reply, sends the crop info, and fills the card, bank-transfer and door
     * panels with totals and the invoice identifier. A null reply or any failure shows an error
     * and leaves the screen.
     */
    class SubmitOrderDetails extends AsyncTask<String, Void, String> {

        /**
         * The dialog stays up until onPostExecute, covering the whole AddPhotos round trip.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
            dialog.setMessage(getResources().getString(R.string.fotograflarinizi_yuklemek_icin_hazirliyoruz));
        }

        @Override
        protected String doInBackground(String... params) {
            ServiceForUser service = new ServiceForUser();
            Map<String, String> postParams = new HashMap<String, String>();

            if (App.SESSION_VALUE == null ||
                    App.SESSION_VALUE.equals("tokenValue")) {
                App.SESSION_VALUE = preferences.getString(
                        "sessionValue", "tokenValue");
            }

            postParams.put("Token", App.SESSION_VALUE);

            postParams.put("InvoiceId", params[1]);
            postParams.put("PhotoListJson", params[0]);
            return service.webServicePost(url + "AddPhotos", postParams);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            } catch(IllegalArgumentException e) {
                e.printStackTrace();
            }
            // Everything that follows needs the reply. Any exception, including a crop with no
            // cropList match, a missing key, or a description without the placeholder, reaches the
            // catch at the end, which shows an error, sets exitUpload and goes back.
            if (result != null) {
                try {
                    Log.d("submitOrder", result);
                    JSONObject jsonObject = new JSONObject(result);
                    myIP = jsonObject.getString("IP");
                    JSONArray jsonArray = jsonObject.getJSONArray("GetiraliPhotoes");
                    JSONArray cropInformation = new JSONArray();
                    for (int i = 0 ; i < jsonArray.length() ; i++) {
                        JSONObject crop = jsonArray.getJSONObject(i);
                        // Both lists are matched by LocalPath. cropPosition is used only for
                        // entries that have a crop rectangle, so each such entry must also be in
                        // cropList; otherwise get(-1) throws and the whole reply is treated as
                        // failed.
                        int listPosition = getPositionOfList(imagesList, crop.getString("LocalPath"));
                        int cropPosition = getPositionOfList(((MainActivity)
                                getActivity()).cropList, crop.getString("LocalPath"));
                        // An entry that matches no image on imagesList, such as a group photo, is
                        // skipped.
                        if (listPosition == -1) continue;
                        if (imagesList.get(listPosition).getCropRect() != null) {
                            RectF cropItem = imagesList.get(listPosition).getCropRect();

                            JSONObject object = new JSONObject();
                            object.accumulate("PhotoGUID",
                                    crop.getString("GUID"));
                            ((MainActivity)
                                    getActivity()).cropList.get(cropPosition).setUuid(crop.
                                    getString("GUID"));
                            // ConfirmedByTheUser is true only when getIsCompleted() returns 2.
                            // RotateCount is the degree divided by 90 in integer arithmetic, so
                            // 270 gives 3.
                            object.accumulate("ConfirmedByTheUser", imagesList.get(listPosition).getIsCompleted() == 2);
                            object.accumulate("IsActive", true);
                            object.accumulate("RotatedDegree", imagesList.get(listPosition).getRotateDegree());
                            object.accumulate("RotateCount", imagesList.get(listPosition).getRotateDegree() / 90);
                            object.accumulate("TopLeftX", cropItem.left);
                            object.accumulate("TopLeftY", cropItem.top);
                            object.accumulate("BottomRightX", cropItem.right);
                            object.accumulate("BottomRightY", cropItem.bottom);
                            cropInformation.put(object);
                        }
                        // IsUploaded from the server marks images that are already stored, so
                        // uploadTool skips uploading them.
                        imagesList.get(listPosition).setUploaded(crop.
                                getBoolean("IsUploaded"));
                    }
                    // Crop info for the stored invoice_GUID is sent in a separate task whose reply
                    // is only logged.
                    new SubmitCropInfo().execute(cropInformation.toString(), preferences.getString("invoice_GUID", ""));
                    GUID = jsonObject.getString("GUID");
                    invoiceIdentifier = jsonObject.getString("InvoiceIdentifier");
                    // The layout text must contain the placeholder 000 000 00 exactly once. The
                    // result is the first part, then a blue clickable invoiceIdentifier that
                    // copies itself, then the second part. Without the placeholder, aciklama has
                    // one element and index 1 throws.
                    String[] aciklama = havaleAciklama.getText().toString().split("000 000 00");
                    SpannableString invoiceLink = makeBlueLinkSpan(invoiceIdentifier, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("Sipariş No:", invoiceIdentifier);
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(getActivity(),"Kopyalandı: Sipariş No - " + invoiceIdentifier, Toast.LENGTH_SHORT).show();
                        }
                    });
                    havaleAciklama.setText(aciklama[0]);
                    havaleAciklama.append(invoiceLink);
                    havaleAciklama.append(aciklama[1]);
                    makeLinksFocusable(havaleAciklama);
                    // paracodeAmount is parsed again here. Zero or less hides the three paracode
                    // rows, whatever orderDetails decided.
                    double parakod = Double.valueOf(preferences.getString("paracodeAmount", ""));
                    boolean photolab = false;
                    // photolab, true for productId 1, decides only whether the album price line is
                    // printed; AlbumPrice is added to these initial totals either way.
                    if (preferences.getInt("productId", 1) == 1) photolab = true;
                    if (parakod <= 0) {
                        cardParakodLayout.setVisibility(View.GONE);
                        kapidaParakodLayout.setVisibility(View.GONE);
                        eftParakodLayout.setVisibility(View.GONE);

                    }
                    // Initial totals, matching AlbumInclude with the album included. The gross is
                    // production plus album plus cargo, rounded to 2 places; the net subtracts a
                    // positive, checked paracode and never goes below 0.
                    totalPriceCreditCard = (jsonObject.getDouble("ProductionPrice") + jsonObject.getDouble("AlbumPrice") + jsonObject.getDouble("CargoPriceForCreditCard"));
                    totalPriceCreditCard = round(totalPriceCreditCard, 2);
                    totalCreditCard = parakod > 0 && cardParakod.isChecked() ?
                            round(parakod < totalPriceCreditCard ? (totalPriceCreditCard - parakod) : 0, 2)
                            : totalPriceCreditCard;
                    cardToplamOdeme.setText(getString(R.string.toplam_odeme) + " "
                            + String.valueOf(parakod > 0 && cardParakod.isChecked() ?
                            round(parakod < totalPriceCreditCard ? (totalPriceCreditCard - parakod) : 0, 2)
                            : totalPriceCreditCard).replace(".", ",") + " "
                            + getString(R.string.lira) + " "
                            + getString(R.string.odenecektir));
                    cardAyrintiOdeme.setText(getString(R.string.fotograf_baski_tl) + " " + String.valueOf(jsonObject.getDouble("ProductionPrice")).replace(".", ",") + " "
                            + getString(R.string.lira) + "\n"
                            + getString(R.string.kargo_tl) + " " + String.valueOf(jsonObject.getDouble("CargoPriceForCreditCard")).replace(".", ",") + " "
                            + getString(R.string.lira) + "\n"
                            + (photolab ? getString(R.string.album_tl) + " " + String.valueOf(jsonObject.getDouble("AlbumPrice")).replace(".", ",") + " " + getString(R.string.lira) : "")
                            + ((parakod <= 0 || !cardParakod.isChecked()) ? "" : "\n" + getString(R.string.parakod_tl) + " -" + String.valueOf(round(parakod < totalPriceCreditCard ? parakod : totalPriceCreditCard, 2)).replace(".", ",")
                            + " " + getString(R.string.lira)));
                    cardSiparisNo.setText(invoiceIdentifier);
                    totalPriceBankTransfer = (jsonObject.getDouble("ProductionPrice") + jsonObject.getDouble("AlbumPrice") + jsonObject.getDouble("CargoPriceForBankTransfer"));
                    totalPriceBankTransfer = round(totalPriceBankTransfer, 2);
                    totalBankTransfer = parakod > 0 && eftParakod.isChecked() ?
                            round(parakod < totalPriceBankTransfer ? (totalPriceBankTransfer - parakod) : 0, 2)
                            : totalPriceBankTransfer;
                    eftToplamOdeme.setText(getString(R.string.toplam_odeme) + " "
                            + String.valueOf(parakod > 0 && eftParakod.isChecked() ?
                            round(parakod < totalPriceBankTransfer ? (totalPriceBankTransfer - parakod) : 0, 2)
                            : totalPriceBankTransfer).replace(".", ",") + " "
                            + getString(R.string.lira) + " "
                            + getString(R.string.odenecektir));
                    eftAyrintiOdeme.setText(getString(R.string.fotograf_baski_tl) + " " + String.valueOf(jsonObject.getDouble("ProductionPrice")).replace(".", ",") + " "
                            + getString(R.string.lira) + "\n"
                            + getString(R.string.kargo_tl) + " " + String.valueOf(jsonObject.getDouble("CargoPriceForBankTransfer")).replace(".", ",") + " "
                            + getString(R.string.lira) + "\n"
                            + (photolab ? getString(R.string.album_tl) + " " + String.valueOf(jsonObject.getDouble("AlbumPrice")).replace(".", ",") + " " + getString(R.string.lira) : "")
                            + ((parakod <= 0 || !eftParakod.isChecked()) ? "" : "\n" + getString(R.string.parakod_tl) + " -" + String.valueOf(round(parakod < totalPriceBankTransfer ? parakod : totalPriceBankTransfer, 2)).replace(".", ",")
                            + " " + getString(R.string.lira)));
                    eftSiparisNo.setText(invoiceIdentifier);

                    // A long press copies the order number. It returns false, so the press is not
                    // marked as consumed.
                    eftSiparisNo.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("Sipariş No:", invoiceIdentifier);
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(getActivity(),"Kopyalandı: Sipariş No - " + invoiceIdentifier, Toast.LENGTH_SHORT).show();
                            return false;
                        }

                    });

                    totalPriceDoorPayment = (jsonObject.getDouble("ProductionPrice") + jsonObject.getDouble("AlbumPrice") + jsonObject.getDouble("CargoPriceForDoorPayment"));
                    totalPriceDoorPayment = round(totalPriceDoorPayment, 2);
                    totalDoorPayment = parakod > 0 && kapidaParakod.isChecked() ?
                            round(parakod < totalPriceDoorPayment ? (totalPriceDoorPayment - parakod) : 0, 2)
                            : totalPriceDoorPayment;
                    kapidaToplamOdeme.setText(getString(R.string.toplam_odeme) + " "
                            + String.valueOf(parakod > 0 && kapidaParakod.isChecked() ?
                            round(parakod < totalPriceDoorPayment ? (totalPriceDoorPayment - parakod) : 0, 2)
                            : totalPriceDoorPayment).replace(".", ",") + " "
                            + getString(R.string.lira) + " "
                            + getString(R.string.odenecektir));
                    kapidaAyrintiOdeme.setText(getString(R.string.fotograf_baski_tl) + " " + String.valueOf(jsonObject.getDouble("ProductionPrice")).replace(".", ",") + " "
                            + getString(R.string.lira) + "\n"
                            + getString(R.string.kargo_tl) + " " + String.valueOf(round(jsonObject.getDouble("CargoPriceForDoorPayment") - maxDoorPayment, 2)).replace(".", ",") + " "
                            + getString(R.string.lira) + "\n"
                            + (photolab ? getString(R.string.album_tl) + " " + String.valueOf(jsonObject.getDouble("AlbumPrice")).replace(".", ",") + " " + getString(R.string.lira) : "")
                            + ((parakod <= 0 || !kapidaParakod.isChecked()) ? "" : "\n" + getString(R.string.parakod_tl) + " -" + String.valueOf(round(parakod < totalPriceDoorPayment ? parakod : totalPriceDoorPayment, 2)).replace(".", ",")
                            + " " + getString(R.string.lira))
                            + "\n"
                            + getString(R.string.kargo_tahsilat_tl) + " " + String.valueOf(round(maxDoorPayment, 2)).replace(".", ",") + " "
                            + getString(R.string.lira));
                    // When the paracode covers the bank transfer total, for example 120 against
                    // 99.9, the kapida panel shows the bank transfer figures under its alternative
                    // title and button text, its paracode row is hidden, and
                    // MainActivity.changePaymentStatus receives true. The kapida button then
                    // submits as method 4.
                    if (parakod >= totalPriceBankTransfer)
                    {
                        kapidaToplamOdeme.setText(getString(R.string.toplam_odeme) + " "
                                + String.valueOf(parakod > 0 && eftParakod.isChecked() ?
                                round(parakod < totalPriceBankTransfer ? (totalPriceBankTransfer - parakod) : 0, 2)
                                : totalPriceBankTransfer).replace(".", ",") + " "
                                + getString(R.string.lira) + " "
                                + getString(R.string.odenecektir));
                        kapidaAyrintiOdeme.setText(getString(R.string.fotograf_baski_tl) + " " + String.valueOf(jsonObject.getDouble("ProductionPrice")).replace(".", ",") + " "
                                + getString(R.string.lira) + "\n"
                                + getString(R.string.kargo_tl) + " " + String.valueOf(jsonObject.getDouble("CargoPriceForBankTransfer")).replace(".", ",") + " "
                                + getString(R.string.lira) + "\n"
                                + (photolab ? getString(R.string.album_tl) + " " + String.valueOf(jsonObject.getDouble("AlbumPrice")).replace(".", ",") + " " + getString(R.string.lira) : "")
                                + ((parakod <= 0 || !eftParakod.isChecked()) ? "" : "\n" + getString(R.string.parakod_tl) + " -" + String.valueOf(round(parakod < totalPriceBankTransfer ? parakod : totalPriceBankTransfer, 2)).replace(".", ",")
                                + " " + getString(R.string.lira)));

                        ((MainActivity) getActivity()).changePaymentStatus(true);
                        kapidaOdemeTitle.setText(R.string.alipara_odeme_title);
                        odemeButtonKapidaText.setText(R.string.alipara_odeme_button_title);
                        kapidaOdemeAliparaCheck.setVisibility(View.GONE);
                    } else {
                        ((MainActivity) getActivity()).changePaymentStatus(false);
                    }
                    kapidaSiparisNo.setText(invoiceIdentifier);
                    JSONArray photoEntries = jsonObject.getJSONArray("GetiraliPhotoes");
                    // Each photo entry, with or without a crop, has its DynamicIdentifier stored
                    // by path, both in the list and in the local database.
                    for (int i=0; i<photoEntries.length(); i++) {
                        JSONObject photoEntry = photoEntries.getJSONObject(i);
                        setUniqueIdentifier(photoEntry.getString("LocalPath"),
                                photoEntry.getString("DynamicIdentifier"));
                    }
                    // The paracode boxes on all three panels recompute using cardAlbumIstek's
                    // state. OnClickListener fires only on user taps, so a programmatic setChecked
                    // on these boxes does not recompute the totals.
                    cardParakod.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                AlbumInclude(jsonObject, cardAlbumIstek.isChecked());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    kapidaParakod.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                AlbumInclude(jsonObject, cardAlbumIstek.isChecked());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    eftParakod.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                AlbumInclude(jsonObject, cardAlbumIstek.isChecked());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // Tapping a panel's album label passes the opposite of its checkbox.
                    // AlbumInclude then sets all three checkboxes to that value, so the label
                    // toggles the album for every panel at once. Direct checkbox changes go
                    // through the OnCheckedChangeListeners below.
                    cardAlbumCheck.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                AlbumInclude(jsonObject, !cardAlbumIstek.isChecked());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    cardAlbumIstek.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            try {
                                AlbumInclude(jsonObject, isChecked);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    kapidaAlbumCheck.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                AlbumInclude(jsonObject, !kapidaAlbumIstek.isChecked());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    kapidaAlbumIstek.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            try {
                                AlbumInclude(jsonObject, isChecked);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    eftAlbumCheck.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                AlbumInclude(jsonObject, !eftAlbumIstek.isChecked());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    eftAlbumIstek.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            try {
                                AlbumInclude(jsonObject, isChecked);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // changeStart is called before the first upload. imageUploaded(0) then uses up
                    // the -1 start value and uploads the head, and with 14 or more crops the cover
                    // editor opens at the same time.
                    mAdapter.changeStart(true);
                    imageUploaded(0);
                    if (((MainActivity) getActivity()).cropList.size() > 13) {
                        CoverButtonClick();
                    }

                } catch (Exception e) {
                    // Failure path: exitUpload is set on MainActivity before going back.
                    e.printStackTrace();
                    Toast.makeText(getActivity(), getResources().getString(R.string.hata_image_prepare), Toast.LENGTH_SHORT).show();
                    ((MainActivity) getActivity()).exitUpload = true;
                    getActivity().onBackPressed();
                }
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.hata_image_prepare), Toast.LENGTH_SHORT).show();
                ((MainActivity) getActivity()).exitUpload = true;
                getActivity().onBackPressed();
            }

        }
    }

    /**
     * Saves the contact data (name, email, phone, address 1, address 2 and city, in that order).
     * When the reply contains True, it builds the payment JSON for SELECTED_PAYMENT_METHOD.
     * Methods 2, 3 and 4 are posted through SubmitPayment here; method 1 is built and logged only.
     */
    class SubmitBilgiler extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            ServiceForUser service = new ServiceForUser();
            Map<String, String> postParams = new HashMap<String, String>();

            if (App.SESSION_VALUE == null ||
                    App.SESSION_VALUE.equals("tokenValue")) {
                App.SESSION_VALUE = preferences.getString(
                        "sessionValue", "tokenValue");
            }

            postParams.put("Token", App.SESSION_VALUE);
            postParams.put("Name", params[0]);
            postParams.put("Email", params[1]);
            postParams.put("CepTelefonu", params[2]);
            postParams.put("Adres1", params[3]);
            postParams.put("Adres2", params[4]);
            postParams.put("Sehir", params[5]);
            return service.webServicePost(url + "SubmitMenuElementBilgilerim", postParams);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result != null) {
                Log.d("submitBilgilerim", result);
                if (dialog.isShowing())
                    dialog.dismiss();


                try {
                    // The test is a substring match on the raw reply text.
                    if (result.contains("True")) {

                        JSONObject paymentOrder = new JSONObject();
                        paymentOrder.accumulate("Method", SELECTED_PAYMENT_METHOD);
                        paymentOrder.accumulate("Owner_GetiraliInvoice", GUID);
                        paymentOrder.accumulate("AlbumIncluded", albumInculed);
                        // Method 4 uses the bank transfer totals without a bank account. Method 3
                        // adds the chosen bank's guid, so selectedBank must hold bank JSON;
                        // otherwise the JSONException resets the buttons.
                        if (SELECTED_PAYMENT_METHOD == 4) {

                            //Havale İşlemi
                            paymentOrder.accumulate("TotalAmount", totalBankTransfer);
                            if (eftParakod.isChecked()) {
                                paymentOrder.accumulate("SpentParakod", Double.valueOf(preferences.getString("paracodeAmount", "")) <= totalPriceBankTransfer ? preferences.getString("paracodeAmount", "") :
                                        totalPriceBankTransfer);

                            } else
                                paymentOrder.accumulate("SpentParakod", 0);

                        }
                        if (SELECTED_PAYMENT_METHOD == 3) {
                            //Eft işlemi

                            JSONObject bank = new JSONObject(selectedBank);
                            paymentOrder.accumulate("To_GetiraliBankAccount", bank.getString("guid"));
                            paymentOrder.accumulate("TotalAmount", totalBankTransfer);
                            if (eftParakod.isChecked()) {
                                paymentOrder.accumulate("SpentParakod", Double.valueOf(preferences.getString("paracodeAmount", "")) <= totalPriceBankTransfer ? preferences.getString("paracodeAmount", "") :
                                        totalPriceBankTransfer);
                            } else
                                paymentOrder.accumulate("SpentParakod", 0);

                        }

                        if (SELECTED_PAYMENT_METHOD == 2) {
                            //Kapıda Ödeme işlemi
                            paymentOrder.accumulate("TotalAmount", totalDoorPayment);

                            if (kapidaParakod.isChecked()) {
                                paymentOrder.accumulate("SpentParakod", Double.valueOf(preferences.getString("paracodeAmount", "")) <= totalPriceDoorPayment ? preferences.getString("paracodeAmount", "") :
                                        totalPriceDoorPayment);
                            } else
                                paymentOrder.accumulate("SpentParakod", 0);
                        }

                        if (SELECTED_PAYMENT_METHOD == 1) {
                            //Kredi kartı

                            paymentOrder.accumulate("TotalAmount", totalCreditCard);
                            paymentOrder.accumulate("HepsiPayId", hepsiPayID);

                            // The card branch compares with <, the others with <=. When the
                            // paracode equals the gross total, the card branch sends the gross as
                            // a Double and the others send the stored text; the amount is the
                            // same.
                            if (cardParakod.isChecked()) {
                                paymentOrder.accumulate("SpentParakod", Double.valueOf(preferences.getString("paracodeAmount", "")) < totalPriceCreditCard ? preferences.getString("paracodeAmount", "") :
                                        totalPriceCreditCard);
                            } else
                                paymentOrder.accumulate("SpentParakod", 0);
                        }

                        Log.d("paymentJson", paymentOrder.toString());
                        if (SELECTED_PAYMENT_METHOD != 1)
                            new SubmitPayment().execute(paymentOrder.toString());
                    } else {

                        // A reply without True restores all three button texts.
                        odemeButtonEftTik.setVisibility(View.GONE);
                        odemeButtonKapidaTik.setVisibility(View.GONE);
                        odemeButtonCardTik.setVisibility(View.GONE);
                        odemeButtonEftText.setVisibility(View.VISIBLE);
                        odemeButtonKapidaText.setVisibility(View.VISIBLE);
                        odemeButtonCardText.setVisibility(View.VISIBLE);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    odemeButtonEftTik.setVisibility(View.GONE);
                    odemeButtonKapidaTik.setVisibility(View.GONE);
                    odemeButtonCardTik.setVisibility(View.GONE);
                    odemeButtonEftText.setVisibility(View.VISIBLE);
                    odemeButtonKapidaText.setVisibility(View.VISIBLE);
                    odemeButtonCardText.setVisibility(View.VISIBLE);
                }
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A dialog that is already visible, such as the card paying message, keeps its
            // message.
            if (!dialog.isShowing()) {
                dialog.show();
                dialog.setMessage(getActivity().getResources().getString(
                        R.string.adres_bilgilerinizi_aliyoruz));
            }

        }
    }


    /**
     * Sends the card request. params[0] is the request JSON and params[1..6] are the contact
     * values. They are returned joined with %!% when no gateway call is needed or when the gateway
     * answers MessageCode 0000; any other reply is returned for onPostExecute to judge.
     */
    class SubmitKrediKarti extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {


            ServiceForUser service = new ServiceForUser();
            String paymentUrl = "";

            // A zero net total skips the gateway, turns off is3DPayment and goes straight on to
            // the contact submission.
            if (totalCreditCard == 0) {
                is3DPayment = false;
                return params[1] + "%!%" + params[2] + "%!%" + params[3] + "%!%" + params[4] + "%!%" + params[5] + "%!%" + params[6];
            } else {


                // 3D requests use the stored 3D URL or its built-in default; other requests use
                // QuickstartPreferences.PAYMENT_URL, which is empty if unset.
                if (is3DPayment)

                    paymentUrl = preferences.getString("3DPaymentKuveyt", "https://payments.example/PaymentService.asmx/PaymentWith3DKuveyt");

                else
                    paymentUrl = preferences.getString(QuickstartPreferences.PAYMENT_URL,
                            "");


                String data = service.webServicePostBodyURL(paymentUrl, params[0]);
                try {
                    Log.d("resultHepsiPay", data);
                    JSONObject resultObject = new JSONObject(data);
                    if (resultObject.getString("MessageCode").equals("0000"))
                        return params[1] + "%!%" + params[2] + "%!%" + params[3] + "%!%" + params[4] + "%!%" + params[5] + "%!%" + params[6];


                    else {


                        return resultObject.toString();
                    }

                } catch (JSONException e) {
                    // A reply that does not parse as JSON, or a null reply, is returned unchanged.
                    // The 3D branch of onPostExecute expects such a raw reply containing the
                    // gateway's response form field.
                    e.printStackTrace();
                    return data;
                } catch (NullPointerException ee) {
                    ee.printStackTrace();
                    return data;
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // In 3D mode, a reply holding the expected form field opens SozlesmelerActivity with
            // that HTML for request 22; any other reply shows an error dialog. Both cases restore
            // the button labels, because the final step happens in onActivityResult. Without 3D, a
            // %!%-joined reply continues to SubmitBilgiler, and anything else shows the card
            // error.
            if (result != null) {
                if (is3DPayment) {
                    if (result.equals("") || !result.contains("value=\"https://boa.kuveytturk.com.tr/sanalposservice/Home/ThreeDModelResponseGate\"")) {
                        odemeButtonEftTik.setVisibility(View.GONE);
                        odemeButtonKapidaTik.setVisibility(View.GONE);
                        odemeButtonCardTik.setVisibility(View.GONE);
                        odemeButtonEftText.setVisibility(View.VISIBLE);
                        odemeButtonKapidaText.setVisibility(View.VISIBLE);
                        odemeButtonCardText.setVisibility(View.VISIBLE);

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(getString(R.string.hata_payment1))
                                .setMessage(getString(R.string.hata_credit))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.tamam), null);
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        Intent i = new Intent(getActivity(), SozlesmelerActivity.class);
                        i.putExtra("type", 1);
                        i.putExtra("html_data", result);
                        startActivityForResult(i, 22);


                        odemeButtonEftTik.setVisibility(View.GONE);
                        odemeButtonKapidaTik.setVisibility(View.GONE);
                        odemeButtonCardTik.setVisibility(View.GONE);
                        odemeButtonEftText.setVisibility(View.VISIBLE);
                        odemeButtonKapidaText.setVisibility(View.VISIBLE);
                        odemeButtonCardText.setVisibility(View.VISIBLE);
                    }


                } else if (result.contains("%!%")) {

                    String[] values = result.split("%!%");
                    new SubmitBilgiler().execute(values[0], values[1], values[2], values[3], values[4], values[5]);


                } else {
                    odemeButtonEftTik.setVisibility(View.GONE);
                    odemeButtonKapidaTik.setVisibility(View.GONE);
                    odemeButtonCardTik.setVisibility(View.GONE);
                    odemeButtonEftText.setVisibility(View.VISIBLE);
                    odemeButtonKapidaText.setVisibility(View.VISIBLE);
                    odemeButtonCardText.setVisibility(View.VISIBLE);
                    Toast.makeText(getActivity(), getString(R.string.hata_credit),
                            Toast.LENGTH_SHORT).show();

                }
            } else {
                odemeButtonEftTik.setVisibility(View.GONE);
                odemeButtonKapidaTik.setVisibility(View.GONE);
                odemeButtonCardTik.setVisibility(View.GONE);
                odemeButtonEftText.setVisibility(View.VISIBLE);
                odemeButtonKapidaText.setVisibility(View.VISIBLE);
                odemeButtonCardText.setVisibility(View.VISIBLE);
                Toast.makeText(getActivity(), getString(R.string.hata_credit),
                        Toast.LENGTH_SHORT).show();

            }


            dialog.dismiss();
        }

    }

    /**
     * Posts the payment JSON. On PaymentSuccess it records the purchase in analytics, stores
     * successUrl and the new album and invoice GUIDs, increments albumID, clears the selection and
     * the cache, and starts GetAppConfiguration, leaving the dialog up for that task. A false
     * PaymentSuccess shows the server's ClientMessage. A missing or unreadable reply falls back to
     * SubmitBilgiler3DSecure for method 1 and to an error toast for the other methods.
     */
    class SubmitPayment extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            ServiceForUser service = new ServiceForUser();
            Map<String, String> postParams = new HashMap<String, String>();

            if (App.SESSION_VALUE == null ||
                    App.SESSION_VALUE.equals("tokenValue")) {
                App.SESSION_VALUE = preferences.getString(
                        "sessionValue", "tokenValue");
            }

            postParams.put("Token", App.SESSION_VALUE);
            postParams.put("VersionCode", "VERSION_CODE_PLACEHOLDER");
            postParams.put("UserHash", preferences.getString("userHash", ""));
            postParams.put("PaymentJson", params[0]);
            return service.webServicePost(url + "SubmitPayment", postParams);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    Log.d("submitPayment", result);
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getBoolean("PaymentSuccess")) {

                        ((MainActivity) getActivity()).exitUpload = true;
                        // Methods 3 and 4 both report the net bank transfer total.
                        double totalPrice;
                        if (SELECTED_PAYMENT_METHOD == 1) {
                            totalPrice = totalCreditCard;
                        } else if (SELECTED_PAYMENT_METHOD == 2) {
                            totalPrice = totalDoorPayment;
                        } else {
                            totalPrice = totalBankTransfer;
                        }
                        Product product = new Product()
                                .setId(GUID)
                                .setName("Snapbook Albüm")
                                .setBrand("Snapbook")
                                .setPrice(totalPrice)
                                .setQuantity(1);

                        // Setup a new ecommerce action.
                        ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
                                .setTransactionId(invoiceIdentifier)
                                .setTransactionAffiliation("Snapbook Albüm")
                                .setTransactionRevenue(totalPrice);

                        // Send the transaction data with the screen view.
                        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
                                .addProduct(product)
                                .setProductAction(productAction);


                        mTracker.setClientId(preferences.getString("userHash", ""));
                        mTracker.setScreenName("transaction");
                        mTracker.send(builder.build());
                        if (jsonObject.toString().contains("SuccessPageUrl"))
                            successUrl = jsonObject.getString("SuccessPageUrl");

                        editor.putString("albumGUID", jsonObject.getJSONObject("GetiraliAlbum").getString("GUID"));
                        editor.putString("invoice_GUID", jsonObject.getJSONObject("GetiraliInvoice").getString("GUID"));
                        // albumID counts paid albums; once it is above 0, the Parmak images stay
                        // hidden.
                        editor.putInt("albumID", preferences.getInt("albumID", 0) + 1);
                        editor.commit();

                        ((MainActivity) getActivity()).selectedImages.clear();
                        // The cache directory is cleared after the selection, using the attached
                        // activity as context.
                        deleteCache(getActivity());

                        new GetAppConfiguration().execute();

                    } else {
                        dialog.dismiss();
                        odemeButtonEftTik.setVisibility(View.GONE);
                        odemeButtonKapidaTik.setVisibility(View.GONE);
                        odemeButtonCardTik.setVisibility(View.GONE);
                        odemeButtonEftText.setVisibility(View.VISIBLE);
                        odemeButtonKapidaText.setVisibility(View.VISIBLE);
                        odemeButtonCardText.setVisibility(View.VISIBLE);
                        Toast.makeText(getActivity(),
                                jsonObject.getString("ClientMessage"),
                                Toast.LENGTH_SHORT).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dialog.dismiss();
                    // For method 1, the fallback builds the payment JSON again through
                    // SubmitBilgiler3DSecure, which starts a new SubmitPayment.
                    if (SELECTED_PAYMENT_METHOD == 1) {

                        SubmitBilgiler3DSecure();
                    } else {

                        odemeButtonEftTik.setVisibility(View.GONE);
                        odemeButtonKapidaTik.setVisibility(View.GONE);
                        odemeButtonCardTik.setVisibility(View.GONE);
                        odemeButtonEftText.setVisibility(View.VISIBLE);
                        odemeButtonKapidaText.setVisibility(View.VISIBLE);
                        odemeButtonCardText.setVisibility(View.VISIBLE);
                        Toast.makeText(getActivity(),
                                getString(R.string.hata_payment),
                                Toast.LENGTH_SHORT).show();

                    }

                }
            } else {

                dialog.dismiss();
                if (SELECTED_PAYMENT_METHOD == 1)
                    SubmitBilgiler3DSecure();
                else {
                    Toast.makeText(getActivity(),
                            getString(R.string.hata_payment),
                            Toast.LENGTH_SHORT).show();
                    odemeButtonEftTik.setVisibility(View.GONE);
                    odemeButtonKapidaTik.setVisibility(View.GONE);
                    odemeButtonCardTik.setVisibility(View.GONE);
                    odemeButtonEftText.setVisibility(View.VISIBLE);
                    odemeButtonKapidaText.setVisibility(View.VISIBLE);
                    odemeButtonCardText.setVisibility(View.VISIBLE);
                }

            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
            dialog.setMessage(getActivity().getResources().getString(
                    R.string.odeme_yapiliyor));
        }

    }

    /**
     * Posts the crop list for an invoice and only logs the reply. A null reply makes Log.d throw
     * NullPointerException, which is caught.
     */
    class SubmitCropInfo extends AsyncTask<String, Void, String> {
        private SubmitCropInfo() {}

        @Override
        protected String doInBackground(String... params) {
            ServiceForUser serviceForUser = new ServiceForUser();
            if (App.SESSION_VALUE == null || App.SESSION_VALUE.equals("tokenValue")) {
                App.SESSION_VALUE = preferences.getString("sessionValue", "tokenValue");
            }

            Map postDataParams = new HashMap<>();
            postDataParams.put("Token", App.SESSION_VALUE);
            postDataParams.put("InvoiceId", params[1]);
            postDataParams.put("CropInfoListJson", params[0]);
            return serviceForUser.webServicePost(url + "AddCropInfo", postDataParams);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                Log.d("info", result);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Uploads the head image: renders and compresses it for the stored productId, encodes it as
     * Base64, and posts it with the session token and its dynamic id. The progress steps 33, 50
     * and 100 move the head row's bar. args[0] is the index string appended to the result after
     * %!%.
     */
    public class uploadPhoto extends AsyncTask<String, Float, String> {

        @Override
        protected String doInBackground(String... args) {
            String encodedImage = null;
            publishProgress(33f);
            try {
                int productId = preferences.getInt("productId", 1);
                byte[] imageBytes = null;
                // Each run uploads only the first image in imagesList, with the stored "productId"
                // (default 1) as the product id.
                imageBytes = ImageUtils.compressImageRender(imagesList.get(0).getImagePath(), productId);
                // A null render returns null; onPostExecute then meets a NullPointerException in
                // Log.d, and its catch retries the same image.
                if (imageBytes == null)
                    return null;
                // Base64.DEFAULT inserts line breaks every 76 characters.
                encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
            } catch (Exception e) {
                // Any other failure leaves encodedImage null, and the post is still sent.
                e.printStackTrace();
            }

            publishProgress(50f);

            ServiceForUser serviceForUser = new ServiceForUser();
            Map<String, String> pairs = new HashMap<>();
            // App.SESSION_VALUE is used directly here, without the preference fallback that the
            // other request tasks apply.
            pairs.put("Token", App.SESSION_VALUE);
            pairs.put("PhotoDynamicId", imagesList.get(0).getDynamicID());
            String result = serviceForUser.webServicePostURL(preferences.getString(QuickstartPreferences.SERVER_PHOTO_UPLOAD, "") + "/", pairs, encodedImage);


            publishProgress(100f);

            // A null reply becomes the text null%!%0, which onPostExecute rejects by its null
            // prefix.
            return result + "%!%" + args[0];
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                Log.d("uploadResult", s);

                // A reply that starts with Error, with an HTML document type, or with null
                // triggers an immediate retry of the same head through imageUpload. Any other
                // reply counts as success and the chain continues after 250ms.
                if (!s.startsWith("Error") && !s.startsWith("<!DOCTYPE") && !s.startsWith("null")) {
                    mHandler.postDelayed(postImage, 250);
                } else
                    imageUpload(0);
            } catch (NullPointerException e) {
                // A missing result is treated as a failed upload and retried
                imageUpload(0);
            }
        }

        /**
         * Runs on the main thread for each publishProgress call and moves the head row's bar to
         * that percentage.
         */
        @Override
        protected void onProgressUpdate(Float... values) {
            super.onProgressUpdate(values);
            PublishProgress(values[0]);
        }
    }

}
