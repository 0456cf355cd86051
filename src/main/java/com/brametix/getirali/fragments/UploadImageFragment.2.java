package com.brametix.getirali.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brametix.getirali.MainActivity;
import com.brametix.getirali.R;
import com.brametix.getirali.SozlesmelerActivity;
import com.brametix.getirali.adapter.OdemeSpinnerAdapter;
import com.brametix.getirali.adapter.UploadImageAdapter;
import com.brametix.getirali.models.Images;
import com.brametix.getirali.tools.DINEditTextRegular;
import com.brametix.getirali.tools.DINTextMedium;
import com.brametix.getirali.tools.GetiraliDialog;
import com.brametix.getirali.tools.RobotoTextRegular;
import com.brametix.getirali.user.QuickstartPreferences;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.splunk.mint.Mint;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payment and upload screen with three parallel tabs: card, door payment, and EFT/bank transfer.
 * Each tab keeps its own form fields, agreement checkboxes and an xxxOdemeCount flag that gates
 * its pay button. The lint suppression only silences the fragment-constructor check.
 */
@SuppressLint("ValidFragment")
public class UploadImageFragment extends Fragment {
    /**
     * This is static, so the last chosen method is shared by every instance of this fragment and
     * survives the view being recreated. The values set in this class are 1 for card, 2 for door
     * payment, 3 for EFT, and 4 for door payment when paracodeAmount covers
     * totalPriceBankTransfer.
     */
    private static int SELECTED_PAYMENT_METHOD;
    private DINEditTextRegular albumIsmi;
    public RelativeLayout arrowDown;
    public RelativeLayout arrowUp;
    public RelativeLayout background;
    public ImageView backgroundImage;
    private DINEditTextRegular cardAdSoyad;
    private DINEditTextRegular cardAdres;
    private DINEditTextRegular cardAdres2;
    private RobotoTextRegular cardAlbumCheck;
    public RelativeLayout cardAlbumContainer;
    public RelativeLayout cardAlbumIsmiLayout;
    private CheckBox cardAlbumIstek;
    private RobotoTextRegular cardAyrintiOdeme;
    private CheckBox cardBilgi;
    public RelativeLayout cardBilgiLayout;
    private DINEditTextRegular cardEmail;
    private DINEditTextRegular cardIlce;
    private CheckBox cardKisisel;
    public RelativeLayout cardKisiselLayout;
    public RelativeLayout cardOdemeButton;
    private CheckBox cardParakod;
    public RelativeLayout cardParakodLayout;
    private ImageView cardParmak;
    public NestedScrollView cardScroll;
    private DINEditTextRegular cardSehir;
    private RobotoTextRegular cardSiparisNo;
    private DINEditTextRegular cardTelefon;
    private DINTextMedium cardToplamOdeme;
    public RelativeLayout coverButton;
    public TextView coverButtonText;
    private GetiraliDialog dialog;
    private SharedPreferences.Editor editor;
    private DINEditTextRegular eftAdSoyad;
    private DINEditTextRegular eftAdres;
    private DINEditTextRegular eftAdres2;
    private RobotoTextRegular eftAlbumCheck;
    public RelativeLayout eftAlbumContainer;
    private DINEditTextRegular eftAlbumIsmi;
    public RelativeLayout eftAlbumIsmiLayout;
    private CheckBox eftAlbumIstek;
    private RobotoTextRegular eftAyrintiOdeme;
    private CheckBox eftBilgi;
    public RelativeLayout eftBilgiLayout;
    private DINEditTextRegular eftEmail;
    private DINEditTextRegular eftIlce;
    private CheckBox eftKisisel;
    public RelativeLayout eftKisiselLayout;
    public RelativeLayout eftNative;
    public RelativeLayout eftOdemeButton;
    private CheckBox eftParakod;
    public RelativeLayout eftParakodLayout;
    private ImageView eftParmak;
    public NestedScrollView eftScroll;
    private DINEditTextRegular eftSehir;
    private RobotoTextRegular eftSiparisNo;
    private DINEditTextRegular eftTelefon;
    private DINTextMedium eftToplamOdeme;
    private DINTextMedium havaleAciklama;
    public ArrayList<Images> imagesList;
    private boolean is3DPayment;
    private DINEditTextRegular kapidaAdSoyad;
    private DINEditTextRegular kapidaAdres;
    private DINEditTextRegular kapidaAdres2;
    private RobotoTextRegular kapidaAlbumCheck;
    public RelativeLayout kapidaAlbumContainer;
    private DINEditTextRegular kapidaAlbumIsmi;
    public RelativeLayout kapidaAlbumIsmiLayout;
    private CheckBox kapidaAlbumIstek;
    private RobotoTextRegular kapidaAyrintiOdeme;
    private CheckBox kapidaBilgi;
    public RelativeLayout kapidaBilgiLayout;
    private DINEditTextRegular kapidaEmail;
    private DINEditTextRegular kapidaIlce;
    private CheckBox kapidaKisisel;
    public RelativeLayout kapidaKisiselLayout;
    public RelativeLayout kapidaNative;
    public RelativeLayout kapidaOdemeAdSoyadLayout;
    public RelativeLayout kapidaOdemeAdres2Layout;
    public RelativeLayout kapidaOdemeAdresLayout;
    public RelativeLayout kapidaOdemeAliparaCheck;
    public RelativeLayout kapidaOdemeButton;
    public RelativeLayout kapidaOdemeEmailLayout;
    public RelativeLayout kapidaOdemeSehirLayout;
    private RobotoTextRegular kapidaOdemeTitle;
    private CheckBox kapidaParakod;
    public RelativeLayout kapidaParakodLayout;
    private ImageView kapidaParmak;
    public NestedScrollView kapidaScroll;
    private DINEditTextRegular kapidaSehir;
    private RobotoTextRegular kapidaSiparisNo;
    private DINEditTextRegular kapidaTelefon;
    private DINTextMedium kapidaToplamOdeme;
    private UploadImageAdapter mAdapter;
    public Handler mHandler;
    private RecyclerView.LayoutManager mLayoutManager;
    private Tracker mTracker;
    private RobotoTextRegular odemeButtonCardText;
    private ImageView odemeButtonCardTik;
    private RobotoTextRegular odemeButtonEftText;
    private ImageView odemeButtonEftTik;
    private RobotoTextRegular odemeButtonKapidaText;
    public RelativeLayout paymentNative;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Crash reporting starts before any view work, so failures during the rest of setup fall
        // inside the "Upload Image Fragment" transaction.
        Mint.initAndStartSession(getActivity(), "YOUR_MINT_API_KEY");
        Mint.transactionStart("Upload Image Fragment");
        Mint.enableLogging(true);
        Mint.setLogging(1000, "*:D *:W *:I");

        // The editor is taken once here and reused by the fragment; edits made through it are not
        // saved until they are applied or committed.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = preferences.edit();

        // The cast assumes this fragment is always hosted by MainActivity. Analytics hits use the
        // stored userHash as client id, or an empty string when it is missing.
        mTracker = ((MainActivity) getActivity()).getDefaultTracker();
        mTracker.setClientId(preferences.getString("userHash", ""));
        mTracker.setScreenName("Android - Sipariş - Fotoğraf Upload");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // The layout is inflated without attaching to container, as Fragment.onCreateView
        // requires; the framework adds the returned view itself.
        view = inflater.inflate(R.layout.fragment_upload, container, false);
        arrowUp = ((MainActivity) getActivity()).arrowUp;
        arrowDown = ((MainActivity) getActivity()).arrowDown;

        coverButtonText = (TextView) view.findViewById(R.id.cover_button_text);

        backgroundImage = (ImageView) view.findViewById(R.id.background_image);
        background = (RelativeLayout) view.findViewById(R.id.background);
        coverButton = (RelativeLayout) view.findViewById(R.id.cover_button);
        uploadList = (RecyclerView) view.findViewById(R.id.upload_list);
        paymentNative = (RelativeLayout) view.findViewById(R.id.payment_native);
        eftNative = (RelativeLayout) view.findViewById(R.id.eft_native);
        kapidaNative = (RelativeLayout) view.findViewById(R.id.kapida_odeme_native);
        totalText = (RobotoTextRegular) view.findViewById(R.id.total);
        uploadedText = (RobotoTextRegular) view.findViewById(R.id.uploaded);
        havaleAciklama = (DINTextMedium) view.findViewById(R.id.havale_aciklama);
        uploadedImageProgress = view.findViewById(R.id.uploaded_image_progress);
        kapidaOdemeTitle = (RobotoTextRegular) view.findViewById(R.id.kapida_odeme_title);
        cardToplamOdeme = (DINTextMedium) view.findViewById(R.id.toplam_odeme);
        cardAyrintiOdeme = (RobotoTextRegular) view.findViewById(R.id.odeme_ayrinti);
        cardSiparisNo = (RobotoTextRegular) view.findViewById(R.id.kart_siparis_no);
        cardAlbumIstek = (CheckBox) view.findViewById(R.id.kart_album_check);
        threeDPayment = (CheckBox) view.findViewById(R.id.threed_payment);
        cardAlbumIsmiLayout = (RelativeLayout) view.findViewById(R.id.album_ismi_layout);
        cardAlbumContainer = (RelativeLayout) view.findViewById(R.id.kart_album_check_container);
        kapidaAlbumContainer = (RelativeLayout) view.findViewById(R.id.kapida_odeme_album_check_container);
        eftAlbumContainer = (RelativeLayout) view.findViewById(R.id.eft_album_check_container);

        // productId defaults to 1 when it is missing. Any other product hides the album request
        // boxes on all three tabs as well as the cover button.
        if (preferences.getInt("productId", 1) != 1) {
            cardAlbumContainer.setVisibility(View.GONE);
            kapidaAlbumContainer.setVisibility(View.GONE);
            eftAlbumContainer.setVisibility(View.GONE);
            coverButton.setVisibility(View.GONE);
        }

        odemeButtonCardText = (RobotoTextRegular) view.findViewById(R.id.odeme_card_button_text);
        odemeButtonKapidaText = (RobotoTextRegular) view.findViewById(R.id.odeme_button_kapida_text);
        odemeButtonEftText = (RobotoTextRegular) view.findViewById(R.id.odeme_button_eft_text);

        odemeButtonCardTik = (ImageView) view.findViewById(R.id.odeme_card_tik);
        odemeButtonKapidaTik = (ImageView) view.findViewById(R.id.odeme_kapida_tik);
        odemeButtonEftTik = (ImageView) view.findViewById(R.id.odeme_eft_tik);
        cardParakod = (CheckBox) view.findViewById(R.id.kart_parakod_check);
        kapidaParakod = (CheckBox) view.findViewById(R.id.kapida_odeme_parakod_check);
        eftParakod = (CheckBox) view.findViewById(R.id.eft_parakod_check);
        cardScroll = (NestedScrollView) view.findViewById(R.id.card_scroll);
        kapidaScroll = (NestedScrollView) view.findViewById(R.id.kapida_scroll);
        eftScroll = (NestedScrollView) view.findViewById(R.id.eft_scroll);

        cardParakodLayout = (RelativeLayout) view.findViewById(R.id.kart_parakod_check_layout_relative);
        kapidaParakodLayout = (RelativeLayout) view.findViewById(R.id.kapida_odeme_parakod_check_layout_relative);
        eftParakodLayout = (RelativeLayout) view.findViewById(R.id.eft_parakod_check_layout_relative);
        cardKisiselLayout = (RelativeLayout) view.findViewById(R.id.kredi_karti_kisisel_bilgi_layout);
        cardBilgiLayout = (RelativeLayout) view.findViewById(R.id.kredi_karti_bilgilendirme_layout);
        kapidaKisiselLayout = (RelativeLayout) view.findViewById(R.id.kapida_odeme_kisisel_bilgi_layout);
        kapidaBilgiLayout = (RelativeLayout) view.findViewById(R.id.kapida_odeme_bilgilendirme_layout);
        // This uses the same view id as kapidaParakodLayout, so both fields refer to one layout. A
        // change made through either field shows in both.
        kapidaOdemeAliparaCheck = (RelativeLayout) view.findViewById(R.id.kapida_odeme_parakod_check_layout_relative);
        kapidaOdemeAdSoyadLayout = (RelativeLayout) view.findViewById(R.id.kapida_odeme_ad_soyad_layout);
        kapidaOdemeEmailLayout = (RelativeLayout) view.findViewById(R.id.kapida_odeme_email_layout);
        kapidaOdemeAdresLayout = (RelativeLayout) view.findViewById(R.id.kapida_odeme_adres_layout);
        kapidaOdemeAdres2Layout = (RelativeLayout) view.findViewById(R.id.kapida_odeme_adres2_layout);
        kapidaOdemeSehirLayout = (RelativeLayout) view.findViewById(R.id.kapida_odeme_sehir_layout);
        kapidaAlbumIsmiLayout = (RelativeLayout) view.findViewById(R.id.kapida_album_ismi_layout);
        eftKisiselLayout = (RelativeLayout) view.findViewById(R.id.eft_kisisel_bilgi_layout);
        eftBilgiLayout = (RelativeLayout) view.findViewById(R.id.eft_bilgilendirme_layout);
        eftAlbumIsmiLayout = (RelativeLayout) view.findViewById(R.id.eft_album_ismi_layout);

        cardAlbumCheck = (RobotoTextRegular) view.findViewById(R.id.kart_album_check_layout);
        kapidaAlbumCheck = (RobotoTextRegular) view.findViewById(R.id.kapida_odeme_album_check_layout);
        eftAlbumCheck = (RobotoTextRegular) view.findViewById(R.id.eft_album_check_layout);
        DINEditTextRegular cardNo = (DINEditTextRegular) view.findViewById(R.id.kart_no);
        DINEditTextRegular cardCCV = (DINEditTextRegular) view.findViewById(R.id.kart_ccv);

        eftParmak = (ImageView) view.findViewById(R.id.eft_parmak);
        kapidaParmak = (ImageView) view.findViewById(R.id.kapida_parmak);
        cardParmak = (ImageView) view.findViewById(R.id.card_parmak);
        cardAdSoyad = (DINEditTextRegular) view.findViewById(R.id.ad_soyad);
        cardTelefon = (DINEditTextRegular) view.findViewById(R.id.telefon);
        cardEmail = (DINEditTextRegular) view.findViewById(R.id.email);
        cardAdres = (DINEditTextRegular) view.findViewById(R.id.adres);
        cardAdres2 = (DINEditTextRegular) view.findViewById(R.id.adres2);
        cardSehir = (DINEditTextRegular) view.findViewById(R.id.sehir);
        cardIlce = (DINEditTextRegular) view.findViewById(R.id.ilce);
        albumIsmi = (DINEditTextRegular) view.findViewById(R.id.album_ismi);
        cardBilgi = (CheckBox) view.findViewById(R.id.kredi_karti_bilgilendirme);
        cardKisisel = (CheckBox) view.findViewById(R.id.kredi_karti_kisisel_bilgi);
        cardOdemeButton = (RelativeLayout) view.findViewById(R.id.kredi_karti_odeme_button);
        DINTextMedium cardInfoText = (DINTextMedium) view.findViewById(R.id.kredi_karti_bilgilendirme_text);
        RobotoTextRegular cardKisiselText = (RobotoTextRegular) view.findViewById(R.id.kredi_karti_kisisel_bilgi_text);
        kapidaToplamOdeme = (DINTextMedium) view.findViewById(R.id.kapida_odeme_toplam_odeme);
        kapidaAyrintiOdeme = (RobotoTextRegular) view.findViewById(R.id.kapida_odeme_odeme_ayrinti);
        kapidaSiparisNo = (RobotoTextRegular) view.findViewById(R.id.kapida_odeme_siparis_no);
        kapidaAlbumIstek = (CheckBox) view.findViewById(R.id.kapida_odeme_album_check);
        kapidaAdSoyad = (DINEditTextRegular) view.findViewById(R.id.kapida_odeme_ad_soyad);
        kapidaTelefon = (DINEditTextRegular) view.findViewById(R.id.kapida_odeme_telefon);
        kapidaEmail = (DINEditTextRegular) view.findViewById(R.id.kapida_odeme_email);
        kapidaAdres = (DINEditTextRegular) view.findViewById(R.id.kapida_odeme_adres);
        kapidaAdres2 = (DINEditTextRegular) view.findViewById(R.id.kapida_odeme_adres2);
        kapidaSehir = (DINEditTextRegular) view.findViewById(R.id.kapida_odeme_sehir);
        kapidaIlce = (DINEditTextRegular) view.findViewById(R.id.kapida_odeme_ilce);
        kapidaAlbumIsmi = (DINEditTextRegular) view.findViewById(R.id.kapida_odeme_album_ismi);
        kapidaBilgi = (CheckBox) view.findViewById(R.id.kapida_odeme_bilgilendirme);
        kapidaKisisel = (CheckBox) view.findViewById(R.id.kapida_odeme_kisisel_bilgi);
        kapidaOdemeButton = (RelativeLayout) view.findViewById(R.id.kapida_odeme_button);

        // The door-payment phone field is set up before the EFT views are looked up; only
        // kapidaTelefon is passed in.
        initKapidaFields(kapidaTelefon);

        DINTextMedium kapidaInfoText = (DINTextMedium) view.findViewById(R.id.kapida_odeme_bilgilendirme_text);
        RobotoTextRegular kapidaKisiselTextView = (RobotoTextRegular) view.findViewById(R.id.kapida_odeme_kisisel_bilgi_text);
        eftToplamOdeme = (DINTextMedium) view.findViewById(R.id.eft_toplam_odeme);
        eftAyrintiOdeme = (RobotoTextRegular) view.findViewById(R.id.eft_odeme_ayrinti);
        eftSiparisNo = (RobotoTextRegular) view.findViewById(R.id.eft_siparis_no);
        eftAlbumIstek = (CheckBox) view.findViewById(R.id.eft_album_check);
        eftAdSoyad = (DINEditTextRegular) view.findViewById(R.id.eft_ad_soyad);
        eftTelefon = (DINEditTextRegular) view.findViewById(R.id.eft_telefon);
        eftEmail = (DINEditTextRegular) view.findViewById(R.id.eft_email);
        eftAdres = (DINEditTextRegular) view.findViewById(R.id.eft_adres);
        eftAdres2 = (DINEditTextRegular) view.findViewById(R.id.eft_adres2);
        eftSehir = (DINEditTextRegular) view.findViewById(R.id.eft_sehir);
        eftIlce = (DINEditTextRegular) view.findViewById(R.id.eft_ilce);
        eftAlbumIsmi = (DINEditTextRegular) view.findViewById(R.id.eft_album_ismi);
        eftBilgi = (CheckBox) view.findViewById(R.id.eft_bilgilendirme);
        eftKisisel = (CheckBox) view.findViewById(R.id.eft_kisisel_bilgi);
        eftOdemeButton = (RelativeLayout) view.findViewById(R.id.eft_odeme_button);
        DINTextMedium eftInfoText = (DINTextMedium) view.findViewById(R.id.eft_bilgilendirme_text);
        RobotoTextRegular eftKisiselTextView = (RobotoTextRegular) view.findViewById(R.id.eft_kisisel_bilgi_text);

        // The handler is created in onCreateView on the main thread, so it posts to the main
        // looper. The delayed scrolls and the hand animations all touch views safely through it.
        mHandler = new Handler();
        dialog = new GetiraliDialog(getActivity());

        // A slash is always appended to the stored or default service URL. A stored value that
        // already ends in "/" therefore ends in "//".
        url = preferences.getString(QuickstartPreferences.SERVER_SERVICE_URL, "https://backend.example/ClientEndpoint.asmx");
        url = url + "/";

        // The flag starts from the checkbox's current state and from then on follows every toggle.
        // It is never read back from the view at payment time.
        is3DPayment = threeDPayment.isChecked();

        threeDPayment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                is3DPayment = isChecked;
            }
        });

        // The saved album name is keyed per album as "albumName" + albumGUID. The literal text
        // "null" is treated the same as missing, so neither one overwrites the album name fields.
        if (!preferences.getString("albumName"+preferences.getString("albumGUID", ""), "").equals("null") &&
                !preferences.getString("albumName"+preferences.getString("albumGUID", ""), "").equals("")) {
            albumIsmi.setText(preferences.getString("albumName"+preferences.getString("albumGUID", ""), ""));
            kapidaAlbumIsmi.setText(preferences.getString("albumName"+preferences.getString("albumGUID", ""), ""));
            eftAlbumIsmi.setText(preferences.getString("albumName"+preferences.getString("albumGUID", ""), ""));
        }

        // The door payment cargo price of the last price entry of the first size
        try {
            // The door-payment cargo price comes from the first size's last "Prices" entry. For
            // example, [{"Prices":[{…},{"CargoPriceForDoorPayment":9.5}]}] sets maxDoorPayment to
            // 9.5. An empty outer or inner array makes getJSONObject throw JSONException, and
            // maxDoorPayment then keeps its previous value.
            JSONArray cargoJsonArray = new JSONArray(preferences.getString("sizesAndPrices", "[]"));
            JSONObject cargoJsonObject = cargoJsonArray.getJSONObject(0);
            JSONArray priceArray = cargoJsonObject.getJSONArray("Prices");
            JSONObject max = priceArray.getJSONObject(priceArray.length()-1);
            double value = max.getDouble("CargoPriceForDoorPayment");
            maxDoorPayment = value;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Returning false lets the touch continue to the normal click handling. The color change
        // is only pressed feedback, darker on down and restored on up.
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
        final SpannableString mesafeli_satis = makeLinkSpan(getString(R.string.mesafeli_satis), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String menuElements = preferences.getString("menuElements", "");
                    // An empty or malformed menuElements string makes the JSONArray constructor
                    // throw JSONException. It is caught below, and the tap then opens nothing.
                    JSONArray jsonArray = new JSONArray(menuElements);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject cargoJsonObject = jsonArray.getJSONObject(i);
                        // GUIDs from menuElements are lowercased before the compare, so the stored
                        // value may use any case, but the literal here must stay lowercase. The
                        // loop does not stop at the first match, so each matching entry starts its
                        // own activity.
                        if (cargoJsonObject.getString("GUID").toLowerCase().equals("a51bd630-e71b-420e-920d-689d9de90fe2")) {
                            Intent intent = new Intent(getActivity(), SozlesmelerActivity.class);
                            intent.putExtra("type", 0);
                            intent.putExtra("url", cargoJsonObject.getString("TargetUrl"));
                            intent.putExtra("ad_soyad", preferences.getString("nameSurname", ""));
                            intent.putExtra("adres", preferences.getString("adres1", ""));
                            intent.putExtra("telefon", preferences.getString("telefon", ""));
                            intent.putExtra("email", preferences.getString("userEmail", ""));
                            intent.putExtra("ad_soyad", preferences.getString("nameSurname", ""));
                            // The form extras come from the tab that MainActivity.paymentType
                            // selects: 0 is card, 1 is door payment, anything else is EFT. Because
                            // putExtra replaces earlier values under the same key, the
                            // preference-based extras above are always overwritten by the branch
                            // taken.
                            if (((MainActivity) getActivity()).paymentType == 0) {
                                intent.putExtra("ad_soyad", cardAdSoyad.getText().toString());
                                // The address is the two address lines and the city joined with
                                // single spaces. For example, "Cad. 5", "Daire 2" and "Ankara"
                                // give "Cad. 5 Daire 2 Ankara". Empty parts leave doubled spaces,
                                // and the district field is not included.
                                intent.putExtra("adres", cardAdres.getText().toString() + " " + cardAdres2.getText().toString() + " " + cardSehir.getText().toString());
                                intent.putExtra("telefon", cardTelefon.getText().toString());
                                intent.putExtra("email", cardEmail.getText().toString());
                                intent.putExtra("odeme_sekli", "Kredi Kartı");
                            } else if (((MainActivity) getActivity()).paymentType == 1) {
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

        final SpannableString on_bilgilendirme = makeLinkSpan(getString(R.string.on_bilgilendirme_formu_satis), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String menuElements = preferences.getString("menuElements", "");
                    JSONArray jsonArray = new JSONArray(menuElements);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject cargoJsonObject = jsonArray.getJSONObject(i);
                        if (cargoJsonObject.getString("GUID").toLowerCase().equals("a61d1b9d-65df-46f2-bb68-ee42951b5247")) {
                            Intent intent = new Intent(getActivity(), SozlesmelerActivity.class);
                            intent.putExtra("type", 0);
                            intent.putExtra("url", cargoJsonObject.getString("TargetUrl"));
                            if (((MainActivity) getActivity()).paymentType == 0) {
                                intent.putExtra("ad_soyad", cardAdSoyad.getText().toString());
                                intent.putExtra("adres", cardAdres.getText().toString() + " " + cardAdres2.getText().toString() + " " + cardSehir.getText().toString());
                                intent.putExtra("telefon", cardTelefon.getText().toString());
                                intent.putExtra("email", cardEmail.getText().toString());
                                intent.putExtra("odeme_sekli", "Kredi Kartı");
                            } else if (((MainActivity) getActivity()).paymentType == 1) {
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

        final SpannableString alipara_sozlesmesi = makeLinkSpan(getString(R.string.alipara_sozlesmesi), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String menuElements = preferences.getString("menuElements", "");
                    JSONArray jsonArray = new JSONArray(menuElements);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject cargoJsonObject = jsonArray.getJSONObject(i);
                        if (cargoJsonObject.getString("GUID").toLowerCase().equals("f9e72fdc-1802-4ff8-b221-bb2e32f0e8a1")) {
                            Intent intent = new Intent(getActivity(), SozlesmelerActivity.class);
                            intent.putExtra("type", 0);
                            intent.putExtra("url", cargoJsonObject.getString("TargetUrl"));
                            if (((MainActivity) getActivity()).paymentType == 0) {
                                intent.putExtra("ad_soyad", cardAdSoyad.getText().toString());
                                intent.putExtra("adres", cardAdres.getText().toString() + " " + cardAdres2.getText().toString() + " " + cardSehir.getText().toString());
                                intent.putExtra("telefon", cardTelefon.getText().toString());
                                intent.putExtra("email", cardEmail.getText().toString());
                                intent.putExtra("odeme_sekli", "Kredi Kartı");
                            } else if (((MainActivity) getActivity()).paymentType == 1) {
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

        final SpannableString bilgi_toplama = makeLinkSpan(getString(R.string.kisisel_bilgi_toplama), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String menuElements = preferences.getString("menuElements", "");
                    JSONArray jsonArray = new JSONArray(menuElements);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject cargoJsonObject = jsonArray.getJSONObject(i);
                        if (cargoJsonObject.getString("GUID").toLowerCase().equals("6167e2d7-a7eb-4979-957d-ecb273a1a2be")) {
                            Intent intent = new Intent(getActivity(), SozlesmelerActivity.class);
                            intent.putExtra("url", cargoJsonObject.getString("TargetUrl"));
                            intent.putExtra("type", 0);
                            if (((MainActivity) getActivity()).paymentType == 0) {
                                intent.putExtra("ad_soyad", cardAdSoyad.getText().toString());
                                intent.putExtra("adres", cardAdres.getText().toString() + " " + cardAdres2.getText().toString() + " " + cardSehir.getText().toString());
                                intent.putExtra("telefon", cardTelefon.getText().toString());
                                intent.putExtra("email", cardEmail.getText().toString());
                                intent.putExtra("odeme_sekli", "Kredi Kartı");
                            } else if (((MainActivity) getActivity()).paymentType == 1) {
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

        // This is the first build of the card info text. The bullet order here must match the
        // rebuild in the cardBilgi handlers, or the list will reorder when the box is toggled.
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
        // makeLinksFocusable is called after each build, including the rebuilds in the handlers
        // that replace the text.
        makeLinksFocusable(cardInfoText);

        cardKisiselText.append(bilgi_toplama);
        cardKisiselText.append(getString(R.string.payment_desc_2));
        makeLinksFocusable(cardKisiselText);
        Spinner yearSpinner = (Spinner) view.findViewById(R.id.year);
        // The year array is captured as final so the card pay listener can map the spinner
        // position back to the entry's text.
        final String[] years = getResources().getStringArray(R.array.years);
        ArrayAdapter<String> yearsAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_text, years);
        yearSpinner.setAdapter(yearsAdapter);

        Spinner monthSpinner = (Spinner) view.findViewById(R.id.month);
        final String[] months = getResources().getStringArray(R.array.month);
        ArrayAdapter<String> monthAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_text, months);
        monthSpinner.setAdapter(monthAdapter);

        // A stored "null" string counts as absent, just like an empty string, so such values never
        // reach the form. The same rule is repeated for every profile field on all three tabs.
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

        // This runs after the profile values are filled in, so it sees the prefilled card fields.
        initCardFields(cardAdSoyad, cardNo, cardCCV, cardEmail, cardTelefon, cardAdres, cardAdres2, cardSehir, cardIlce);

        cardBilgi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking cardBilgi alone is enough to enable the card pay button here, while the
                // cardKisisel handlers require both boxes. Which box was touched last therefore
                // decides the enabled state.
                if (isChecked && isCardFinished) {
                    cardOdemeButton.setBackgroundResource(R.drawable.fab_button_background);
                    cardOdemeCount = 1;
                    // The hand hint is only shown or hidden when the stored albumID is 0, and 0 is
                    // also the default when the key is missing. With any other albumID its
                    // visibility is left as it was.
                    if (preferences.getInt("albumID", 0) == 0) cardParmak.setVisibility(View.VISIBLE);
                    // The scroll is delayed 100 ms so it runs after the newly shown hand image and
                    // enabled button have been laid out. This brings the pay button into view.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cardScroll.fullScroll(NestedScrollView.FOCUS_DOWN);
                        }
                    }, 100);
                }
                // This is written as a separate if rather than an else so that any false input
                // always leaves cardOdemeCount at 0 and the button disabled. cardOdemeCount is
                // what the pay button reads, not the background.
                if (!isChecked || !isCardFinished) {
                    cardOdemeButton.setBackgroundResource(R.drawable.fab_button_disable);
                    cardOdemeCount = 0;
                    if (preferences.getInt("albumID", 0) == 0) cardParmak.setVisibility(View.GONE);
                }
                if(isChecked) {
                    // The four link spans are single shared objects that the card, door and EFT
                    // info texts all use. Recoloring them here also changes how the other two tabs
                    // look the next time those texts are rebuilt.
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
                // initial build at 518.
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

        cardBilgiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setChecked fires cardBilgi's OnCheckedChangeListener, so the same enable, scroll
                // and rebuild work runs twice for each tap on the layout. The second pass reads
                // the same state and ends in the same result.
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

        cardKisisel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The personal-data box only enables payment together with cardBilgi and
                // isCardFinished. Any one of the three missing disables it.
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
                // setText replaces the whole buffer, so the trailing payment_desc_2 must be
                // appended again after it. It uses the same shared bilgi_toplama span as the info
                // texts.
                cardKisiselText.setText(bilgi_toplama);
                cardKisiselText.append(getString(R.string.payment_desc_2));
                makeLinksFocusable(cardKisiselText);
            }
        });

        cardKisiselLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggling through setChecked also runs cardKisisel's listener, so this handler
                // repeats that work right after it has run.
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

        cardOdemeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cardOdemeCount == 0) {
                    // The method is recorded even when the form is incomplete. KrediKartiOdeme is
                    // then called with false before the warning toast, so the last tapped button
                    // always decides SELECTED_PAYMENT_METHOD.
                    SELECTED_PAYMENT_METHOD = 1;
                    // Year and month come from string arrays parsed with Integer.valueOf. Every
                    // entry in R.array.years and R.array.month must therefore be a plain integer,
                    // or this throws NumberFormatException.
                    KrediKartiOdeme(cardAdSoyad, cardNo, Integer.valueOf(years[yearSpinner.getSelectedItemPosition()]), Integer.valueOf(months[monthSpinner.getSelectedItemPosition()]), cardCCV, cardEmail, cardTelefon, cardAdres, cardAdres2, cardSehir, cardIlce, false);
                    Toast.makeText(getActivity(), getString(R.string.hata_eksik_payment), Toast.LENGTH_SHORT).show();
                } else {
                    // Payment only proceeds when imagesList has no entries left. Otherwise the
                    // hata_image_upload toast is shown and nothing is sent.
                    if (imagesList.size() == 0) {
                        mTracker.send(new HitBuilders.EventBuilder().setCategory("KrediKarti").setAction("Odeme").build());
                        SELECTED_PAYMENT_METHOD = 1;
                        odemeButtonCardText.setVisibility(View.GONE);
                        odemeButtonCardTik.setVisibility(View.VISIBLE);
                        // The album name is checked before KrediKartiOdeme with true, so any
                        // change CheckAlbumName makes is already in place when the order goes out.
                        CheckAlbumName(albumIsmi);
                        // Passing true makes this the submitting call, unlike the false call on
                        // the incomplete path.
                        KrediKartiOdeme(cardAdSoyad, cardNo, Integer.valueOf(years[yearSpinner.getSelectedItemPosition()]), Integer.valueOf(months[monthSpinner.getSelectedItemPosition()]), cardCCV, cardEmail, cardTelefon, cardAdres, cardAdres2, cardSehir, cardIlce, true);
                    } else Toast.makeText(getActivity(), getString(R.string.hata_image_upload), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The door tab reuses the same four shared span objects as the card tab, in the same
        // order.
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

        kapidaBilgi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Door-payment mirror of the cardBilgi rule: kapidaBilgi together with
                // isKapidaFinished enables the button. kapidaKisisel is not consulted on this
                // path.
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

        kapidaBilgiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // As on the card tab, setChecked runs kapidaBilgi's listener too, so this work
                // runs twice for each tap.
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

        kapidaKisisel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The door-payment pay button needs kapidaBilgi, kapidaKisisel and
                // isKapidaFinished all true. Any one false disables it.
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

        kapidaOdemeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (kapidaOdemeCount == 0) {
                    // Door payment is sent as method 4 when the stored paracodeAmount covers
                    // totalPriceBankTransfer, and as method 2 otherwise. For example, an amount of
                    // "50" against a total of 45.0 gives 4, and "40" gives 2. The same choice is
                    // made on both the incomplete and the complete path.
                    if (Double.valueOf(preferences.getString("paracodeAmount", "")) >= totalPriceBankTransfer) {
                        SELECTED_PAYMENT_METHOD = 4;
                    } else {
                        // Method 2 applies when the stored paracodeAmount is below
                        // totalPriceBankTransfer.
                        SELECTED_PAYMENT_METHOD = 2;
                    }
                    KapidaOdemeSend(kapidaAdSoyad, kapidaEmail, kapidaTelefon, kapidaAdres, kapidaAdres2, kapidaSehir, kapidaIlce, false);
                    Toast.makeText(getActivity(), getString(R.string.hata_eksik_payment), Toast.LENGTH_SHORT).show();
                } else {
                    // Like the card tab, door payment proceeds only once imagesList has no entries
                    // left.
                    if (imagesList.size() == 0) {
                        mTracker.send(new HitBuilders.EventBuilder().setCategory("KapidaOdeme").setAction("Odeme").build());

                        // This repeats the method 4 versus 2 choice from the incomplete path, so
                        // SELECTED_PAYMENT_METHOD is current before KapidaOdemeSend runs with
                        // true.
                        if (Double.valueOf(preferences.getString("paracodeAmount", "")) >= totalPriceBankTransfer) {
                            SELECTED_PAYMENT_METHOD = 4;
                        } else {
                            SELECTED_PAYMENT_METHOD = 2;
                        }
                        odemeButtonKapidaText.setVisibility(View.GONE);
                        odemeButtonKapidaTik.setVisibility(View.VISIBLE);
                        CheckAlbumName(kapidaAlbumIsmi);
                        // true marks the submitting call. The album name has already been checked
                        // just above.
                        KapidaOdemeSend(kapidaAdSoyad, kapidaEmail, kapidaTelefon, kapidaAdres, kapidaAdres2, kapidaSehir, kapidaIlce, true);
                    } else Toast.makeText(getActivity(), getString(R.string.hata_image_upload), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The EFT tab uses the same shared spans and bullet order as the other two tabs.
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

        // Field setup runs after prefill so the initial completeness check below sees the stored
        // profile values.
        initEftFields(eftAdSoyad, eftEmail, eftTelefon, eftAdres, eftAdres2, eftSehir, eftIlce);
        // checkEftFields returning false is what marks the fields as complete, so the negation is
        // intended. The flag is only ever raised here, never lowered. Lowering happens in the bank
        // spinner when its prompt entry is selected.
        if (!checkEftFields(eftAdSoyad, eftEmail, eftTelefon, eftAdres, eftAdres2, eftSehir, eftIlce)) {
            isEFTFinished = true;
        }

        eftBilgi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // EFT mirror of the cardBilgi rule. isEFTFinished is only true after the fields
                // pass checkEftFields and a bank other than the prompt has been chosen.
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

        eftBilgiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setChecked runs eftBilgi's listener as well, so the enable and rebuild logic
                // runs twice for each tap.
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

        eftKisisel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // EFT payment is enabled here only with eftBilgi, eftKisisel and isEFTFinished all
                // true.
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
        try {
            // If the asset cannot be parsed as a JSON array, the exception is caught and bankalar
            // stays as it was before the try block.
            JSONArray jsonArray = new JSONArray(loadJSONFromAsset());
            // The array is one longer than the asset list so the prompt can sit in slot 0. For
            // example, three banks in the asset give bankalar.length 4, with banks at indexes 1 to
            // 3.
            bankalar = new String[jsonArray.length()+1];
            bankalar[0] = getString(R.string.odeme_yapacaginiz_bankayi_seciniz);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject cargoJsonObject = jsonArray.getJSONObject(i);
                bankalar[i+1] = cargoJsonObject.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final Spinner bankaSpinner = (Spinner) view.findViewById(R.id.odeme_yontemi);
        OdemeSpinnerAdapter adapter = new OdemeSpinnerAdapter(getActivity(), bankalar);
        bankaSpinner.setAdapter(adapter);

        spinnerImage = (ImageView) view.findViewById(R.id.right_image_payment);
        // Returning false leaves the spinner's own dropdown handling untouched. Only the arrow
        // rotation and the bankaSpinnerSelected flag are updated here.
        bankaSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Both branches set the same 270° rotation, so the arrow's angle after a touch
                // does not depend on bankaSpinnerSelected.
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

        // A final copy is needed because bankalar is assigned inside the try block, so the
        // anonymous listeners cannot capture it directly. Both the spinner and the pay button
        // index into this copy with the spinner position.
        final String finalBankalar[] = bankalar;
        bankaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the prompt string added at index 0 of bankalar. Every other
                // position maps one-to-one onto the JSON array, shifted by one.
                if (bankaSpinner.getSelectedItemPosition() != 0) {
                    // Picking a bank ends the open-dropdown state started by the touch listener.
                    if (bankaSpinnerSelected) {
                        bankaSpinnerSelected = false;
                        spinnerImage.setRotation(270.0f);
                    }
                    if (!firstTime) {
                        try {
                            // Entries after the prompt are whole bank objects serialized with
                            // JSONObject.toString(), so selectedBank holds JSON text such as
                            // {"banka":"…","iban":"…"}, not a display name. It is parsed again
                            // below to read "iban" and "banka".
                            selectedBank = finalBankalar[bankaSpinner.getSelectedItemPosition()];
                            // The EFT fields are re-validated on every bank pick, so details typed
                            // after setup count here. The pay button is then enabled on eftBilgi
                            // alone; eftKisisel is not consulted on this path.
                            if (!checkEftFields(eftAdSoyad, eftEmail, eftTelefon, eftAdres, eftAdres2, eftSehir, eftIlce)) {
                                isEFTFinished = true;
                            }
                            if (isEFTFinished && eftBilgi.isChecked()) {
                                eftOdemeCount = 1;
                                eftOdemeButton.setBackgroundResource(R.drawable.fab_button_background);
                            }
                            // The clipboard service is fetched through getActivity(), so this
                            // callback needs the fragment to be attached when a bank is picked.
                            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            JSONObject cargoJsonObject = new JSONObject(selectedBank);
                            // Each pick also copies the bank's "iban" value to the system
                            // clipboard under the label "IBAN". A later pick replaces whatever the
                            // user had copied before.
                            ClipData clip = ClipData.newPlainText("IBAN", cargoJsonObject.getString("iban"));
                            clipboard.setPrimaryClip(clip);
                            // The toast confirms the copy using the bank's "banka" and "iban"
                            // values from the same JSON object.
                            Toast.makeText(getActivity(), "Kopyalandı: "+cargoJsonObject.getString("banka")+" - "+cargoJsonObject.getString("iban"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        firstTime = false;
                    }
                } else {
                    // The spinner reports position 0 once when it is first laid out, and that call
                    // lands here. It clears firstTime, so the user's first real bank pick is
                    // handled in full instead of being swallowed by the branch above.
                    firstTime = false;
                    // An empty selectedBank is what the prompt leaves behind; the pay button
                    // re-reads the spinner position anyway.
                    selectedBank = "";
                    // Choosing the prompt entry always disables EFT payment, even when every
                    // address field is filled. This callback also undoes the isEFTFinished = true
                    // that may have been set during setup, so the EFT button stays disabled until
                    // a bank is picked.
                    isEFTFinished = false;
                    eftOdemeCount = 0;
                    eftOdemeButton.setBackgroundResource(R.drawable.fab_button_disable);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // This listener goes on a view looked up again by R.id.eft_odeme_button, the same id as
        // the eftOdemeButton field. The spinner and checkbox handlers style that same view.
        RelativeLayout eftOdemeButton = (RelativeLayout) view.findViewById(R.id.eft_odeme_button);
        eftOdemeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The incomplete path still records method 3 and calls OdemeSend with false before
                // the warning toast.
                if (eftOdemeCount == 0) {
                    SELECTED_PAYMENT_METHOD = 3;
                    OdemeSend(eftAdSoyad, eftEmail, eftTelefon, eftAdres, eftAdres2, eftSehir, eftIlce, false);
                    Toast.makeText(getActivity(), getString(R.string.hata_eksik_payment), Toast.LENGTH_SHORT).show();
                } else {
                    // EFT payment also waits for an empty imagesList before the order is sent.
                    if (imagesList.size() == 0) {
                        mTracker.send(new HitBuilders.EventBuilder().setCategory("EftHavale").setAction("Odeme").build());
                        // The bank is read again at pay time from the current spinner position. It
                        // does not rely only on the value stored by onItemSelected.
                        selectedBank = finalBankalar[bankaSpinner.getSelectedItemPosition()];
                        SELECTED_PAYMENT_METHOD = 3;
                        odemeButtonEftText.setVisibility(View.GONE);
                        odemeButtonEftTik.setVisibility(View.VISIBLE);
                        CheckAlbumName(eftAlbumIsmi);
                        // This is the submitting EFT call. selectedBank was refreshed at 1245 just
                        // before it.
                        OdemeSend(eftAdSoyad, eftEmail, eftTelefon, eftAdres, eftAdres2, eftSehir, eftIlce, true);
                    } else Toast.makeText(getActivity(), getString(R.string.hata_image_upload), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // A vertical LinearLayoutManager lists the upload items. setHasFixedSize at 352 tells
        // RecyclerView that content changes will not resize the list itself.
        mLayoutManager = new LinearLayoutManager(getActivity());
        uploadList.setLayoutManager(mLayoutManager);

        ((MainActivity) getActivity()).footer_album.setVisibility(View.GONE);
        ((MainActivity) getActivity()).footer_odeme.setVisibility(View.VISIBLE);

        ((MainActivity) getActivity()).basButton.setVisibility(View.GONE);
        ((MainActivity) getActivity()).gorunumButton.setVisibility(View.GONE);
        ((MainActivity) getActivity()).buttonBackground.setVisibility(View.GONE);

        ((MainActivity) getActivity()).basClickType = 1;

        // The selected images are copied into a new list, so later removals from imagesList leave
        // MainActivity.selectedImages unchanged. The Images objects themselves are shared between
        // the two lists.
        imagesList = new ArrayList<Images>();
        imagesList.addAll(((MainActivity) getActivity()).selectedImages);
        // An empty selection sends the user back. The rest of setup still runs on the empty list.
        if (imagesList.size() == 0) {
            getActivity().onBackPressed();
        }
        // totalImages is counted before type-1 entries are dropped from imagesList. The total
        // shown therefore includes those entries.
        totalImages = imagesList.size();
        totalText.setText(""+totalImages);
        orderDetails();

        // With fewer than 14 selected images the album name fields are hidden on every tab. This
        // matches the cover rule below, which needs more than 13 cropped images.
        if (imagesList.size() < 14) {
            cardAlbumIsmiLayout.setVisibility(View.GONE);
            kapidaAlbumIsmiLayout.setVisibility(View.GONE);
            eftAlbumIsmiLayout.setVisibility(View.GONE);
        }

        for (int i = 0; i < imagesList.size(); i++) {
            if (imagesList.get(i).getType() == 1) {
                imagesList.remove(i);
            }
        }

        // The adapter is built after the type-1 entries are removed, so the upload list never
        // starts with them.
        mAdapter = new UploadImageAdapter(getActivity(), imagesList);
        uploadList.setAdapter(mAdapter);

        // The three hand animation runnables start right away, whatever each hand image's current
        // visibility is.
        mHandler.post(eftParmakAnimation);
        mHandler.post(kapidaParmakAnimation);
        mHandler.post(cardParmakAnimation);

        coverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While cover editing is active, the button forwards to the fragment tagged
                // "cover_edit". If that fragment is not attached, the tap does nothing.
                if (isCoverEdit) {
                    CoverEditFragment fragment = (CoverEditFragment) getFragmentManager().findFragmentByTag("cover_edit");
                    if (fragment != null) {
                        fragment.SendCoverInfo();
                    }
                } else {
                    // Cover editing requires more than 13 entries in cropList, the same 14-image
                    // threshold used for the album name fields. With fewer, CoverCropWarning runs
                    // instead.
                    if (((MainActivity) getActivity()).cropList.size() > 13) {
                        CoverButtonClick();
                    } else {
                        CoverCropWarning();
                    }
                }
            }
        });

        // The returned view is the inflated root; the hosting activity's footers have already been
        // switched to the payment state above.
        return view;
    }

}
