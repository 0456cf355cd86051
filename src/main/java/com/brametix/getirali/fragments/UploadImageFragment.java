package com.brametix.getirali.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import com.brametix.getirali.adapter.UploadImageAdapter;
import com.brametix.getirali.models.Images;
import com.brametix.getirali.tools.DINEditTextRegular;
import com.brametix.getirali.tools.DINTextMedium;
import com.brametix.getirali.tools.GetiraliDialog;
import com.brametix.getirali.tools.RobotoTextRegular;
import com.google.android.gms.analytics.Tracker;
import java.util.ArrayList;

/**
 * This annotation only silences lint. The framework still recreates fragments through a
 * no-argument constructor, so anything set another way falls back to its field default after
 * recreation.
 */
@SuppressLint("ValidFragment")
public class UploadImageFragment extends Fragment {
    /**
     * These three constants are the payment-method values (0, 1 and 2) that the selection fields
     * below are meant to hold.
     */
    private static final int KREDI_KARTI = 0;
    private static final int KAPIDA_ODEME = 1;
    private static final int HAVALE_EFT = 2;
    /**
     * Because this is static, every instance of this fragment in the process shares it, and it
     * outlives a single fragment's view.
     */
    private static int SELECTED_PAYMENT_METHOD;

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    /**
     * The value -1 lies outside the 0..2 payment constants, so it can never be confused with a
     * real method.
     */
    private int paymentType = -1;
    private int quantitiy = 0;
    private int totalImages = 0;
    /**
     * This starts at -1, not 0, unlike the other counters here.
     */
    private int uploadedImages = -1;
    private int kapidaOdemeCount = 0;
    private int eftOdemeCount = 0;
    private int cardOdemeCount = 0;
    private double maxDoorPayment = 0.0;

    public ArrayList<Images> imagesList;
    public RecyclerView uploadList;
    public Handler mHandler;

    public double totalPriceDoorPayment;
    private double totalDoorPayment;

    public double totalPriceBankTransfer;
    private double totalBankTransfer;

    public double totalPriceCreditCard;
    private double totalCreditCard;

    private View uploadedImageProgress;
    private RobotoTextRegular uploadedText;
    private RobotoTextRegular totalText;

    private String GUID;
    private String invoiceIdentifier;
    private View view;

    private UploadImageAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    private Tracker mTracker;
    private GetiraliDialog dialog;
    private AsyncTask tasker;

    public RelativeLayout arrowDown;
    public RelativeLayout arrowUp;
    public RelativeLayout background;
    public ImageView backgroundImage;
    public RelativeLayout coverButton;
    public TextView coverButtonText;
    public boolean isCoverEdit = false;

    public RelativeLayout paymentNative;
    private ImageView spinnerImage;
    private CheckBox threeDPayment;
    private boolean is3DPayment;

    private RobotoTextRegular odemeButtonCardText;
    private ImageView odemeButtonCardTik;
    private RobotoTextRegular odemeButtonEftText;
    private ImageView odemeButtonEftTik;
    private RobotoTextRegular odemeButtonKapidaText;
    private ImageView odemeButtonKapidaTik;

    public RelativeLayout cardAlbumContainer;
    public RelativeLayout eftAlbumContainer;
    public RelativeLayout kapidaAlbumContainer;

    private boolean albumInculed = true;

    //CardLayoutStuffz
    private CheckBox cardKisisel;
    private DINEditTextRegular cardAdSoyad;
    private DINEditTextRegular cardTelefon;
    private DINEditTextRegular cardEmail;
    public RelativeLayout cardKisiselLayout;

    private CheckBox cardParakod;
    private ImageView cardParmak;
    public RelativeLayout cardParakodLayout;

    private CheckBox cardAlbumIstek;
    private DINEditTextRegular albumIsmi;
    public RelativeLayout cardAlbumIsmiLayout;
    private RobotoTextRegular cardAlbumCheck;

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
    private String myIP = "";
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
    public RelativeLayout kapidaOdemeAliparaCheck;
    public RelativeLayout kapidaOdemeButton;
    public RelativeLayout kapidaOdemeEmailLayout;
    public RelativeLayout kapidaOdemeSehirLayout;
    public NestedScrollView kapidaScroll;



    private boolean bankaSpinnerSelected = false;
    private String selectedBank = "";
    private String hepsiPayID = "";

    private String url;
    boolean firstTime = true;
    private boolean isCardFinished = false;
    private boolean isKapidaFinished = false;
    private boolean isEFTFinished = false;

    private String successUrl = "";

    /**
     * This runnable and eftParmakAnimation2 post each other endlessly on mHandler. eftParmak
     * slides to 15 and then to 50 (through dpToPx) in a 3000 ms cycle. Referring to
     * eftParmakAnimation2 before its declaration is legal because the field is read when run()
     * executes, not when this object is built.
     */
    Runnable eftParmakAnimation = new Runnable() {
        @Override
        public void run() {
            // Removing any queued copy of itself first keeps one loop running even if it was
            // started twice.
            mHandler.removeCallbacks(eftParmakAnimation);
            // mHandler and eftParmak must be set before the first post, or this throws.
            eftParmak.animate().translationX(dpToPx(15)).setDuration(1000).start();
            // The 1500 ms delay minus the 1000 ms animation leaves a 500 ms pause at each end.
            mHandler.postDelayed(eftParmakAnimation2,1500);
        }
    };

    Runnable eftParmakAnimation2 = new Runnable() {
        @Override
        public void run() {
            // To stop the loop, both runnables of the pair must be removed. Removing only one lets
            // the other re-post it within 1500 ms.
            mHandler.removeCallbacks(eftParmakAnimation2);
            eftParmak.animate().translationX(dpToPx(50)).setDuration(1000).start();
            mHandler.postDelayed(eftParmakAnimation,1500);
        }
    };

    /**
     * This runs the same two-step loop as the eft pair, on kapidaParmak.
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
     * This runs the same two-step loop as the eft pair, on cardParmak.
     */
    Runnable cardParmakAnimation = new Runnable() {
        @Override
        public void run() {
            // Each pending post holds this fragment and its views reachable until it runs or is
            // removed.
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
     * mHandler, uploadList and mAdapter are read when this runs, not when it is posted, so it
     * always uses their current values.
     */
    Runnable postImage = new Runnable() {
        @Override
        public void run() {
            postAndNotifyAdapter(mHandler, uploadList, mAdapter);
        }
    };

}
