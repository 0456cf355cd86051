package com.brametix.getirali.fragments;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brametix.getirali.MainActivity;
import com.brametix.getirali.R;
import com.brametix.getirali.WebService.ServiceForUser;
import com.brametix.getirali.adapter.UploadImageAdapter;
import com.brametix.getirali.models.Images;
import com.brametix.getirali.tools.App;
import com.brametix.getirali.tools.DINTextMedium;
import com.brametix.getirali.tools.GetiraliDialog;
import com.brametix.getirali.tools.RobotoTextRegular;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class UploadImageFragment extends Fragment {

    private GetiraliDialog dialog;
    /**
     * Payable amounts after the paracode deduction, never below 0.
     */
    private double totalCreditCard;
    private double totalBankTransfer;
    private double totalDoorPayment;
    /**
     * Gross totals per payment method, rounded to 2 places.
     */
    public double totalPriceCreditCard;
    public double totalPriceBankTransfer;
    public double totalPriceDoorPayment;
    /**
     * Starts at 0; subtracted from the door cargo price in the detail text and shown as its own
     * line.
     */
    private double maxDoorPayment = 0;
    private String myIP = "";
    private String GUID;
    private String invoiceIdentifier;
    public RelativeLayout cardParakodLayout;
    public RelativeLayout kapidaParakodLayout;
    public RelativeLayout eftParakodLayout;
    public RelativeLayout kapidaOdemeAliparaCheck;
    private DINTextMedium cardToplamOdeme;
    private RobotoTextRegular cardAyrintiOdeme;
    private RobotoTextRegular cardAlbumCheck;
    private RobotoTextRegular cardSiparisNo;
    private CheckBox cardParakod;
    private CheckBox cardAlbumIstek;

    private DINTextMedium eftToplamOdeme;
    private RobotoTextRegular eftAyrintiOdeme;
    private RobotoTextRegular eftAlbumCheck;
    private RobotoTextRegular eftSiparisNo;
    private CheckBox eftParakod;
    private CheckBox eftAlbumIstek;
    private DINTextMedium havaleAciklama;

    private DINTextMedium kapidaToplamOdeme;
    private RobotoTextRegular kapidaAyrintiOdeme;
    private RobotoTextRegular kapidaAlbumCheck;
    private RobotoTextRegular kapidaSiparisNo;
    private CheckBox kapidaParakod;
    private CheckBox kapidaAlbumIstek;
    private RobotoTextRegular kapidaOdemeTitle;
    private RobotoTextRegular odemeButtonKapidaText;

    public ArrayList<Images> imagesList;
    private UploadImageAdapter mAdapter;
    private SharedPreferences preferences;

    /**
     * Posts the crop list JSON (params[0]) for an invoice (params[1]); the reply is only logged.
     */
    class SubmitCropInfo extends AsyncTask<String, Void, String> {
        private SubmitCropInfo() {}

        @Override
        protected String doInBackground(String... params) {
            ServiceForUser serviceForUser = new ServiceForUser();
            // Falls back to the stored session when none is set or it still holds the "tokenValue"
            // placeholder. The same placeholder is the preference default, so it can still be
            // sent.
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
            // Log.d throws NullPointerException on a null message, so a null result is absorbed
            // here.
            try {
                Log.d("info", result);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Parses the order reply, sends the crop info, and fills the card, bank-transfer and door
     * panels with totals and the invoice identifier. A null reply or any failure shows an error
     * and leaves the screen.
     */
    class SubmitOrderDetails extends AsyncTask<String, Void, String> {
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // dismiss can throw IllegalArgumentException when the dialog's window is no longer
            // attached.
            try {
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            } catch(IllegalArgumentException e) {
                e.printStackTrace();
            }
            if (result != null) {
                try {
                    Log.d("submitOrder", result);
                    JSONObject jsonObject = new JSONObject(result);
                    myIP = jsonObject.getString("IP");
                    JSONArray jsonArray = jsonObject.getJSONArray("GetiraliPhotoes");
                    JSONArray cropInformation = new JSONArray();
                    for (int i = 0 ; i < jsonArray.length() ; i++) {
                        JSONObject crop = jsonArray.getJSONObject(i);
                        // Each server photo is matched by LocalPath, looked up separately in
                        // imagesList and in the activity's cropList.
                        int listPosition = getPositionOfList(imagesList, crop.getString("LocalPath"));
                        int cropPosition = getPositionOfList(((MainActivity)
                                getActivity()).cropList, crop.getString("LocalPath"));
                        // Only images with a crop rectangle produce a crop entry, but every
                        // matched image gets its uploaded flag.
                        if (imagesList.get(listPosition).getCropRect() != null) {
                            RectF cropItem = imagesList.get(listPosition).getCropRect();

                            JSONObject object = new JSONObject();
                            object.accumulate("PhotoGUID",
                                    crop.getString("GUID"));
                            ((MainActivity)
                                    getActivity()).cropList.get(cropPosition).setUuid(crop.
                                    getString("GUID"));
                            // Only a completion value of 2 counts as confirmed.
                            object.accumulate("ConfirmedByTheUser", imagesList.get(listPosition).getIsCompleted() == 2);
                            object.accumulate("IsActive", true);
                            object.accumulate("RotatedDegree", imagesList.get(listPosition).getRotateDegree());
                            // Whole quarter turns, e.g. 270 degrees gives 3.
                            object.accumulate("RotateCount", imagesList.get(listPosition).getRotateDegree() / 90);
                            object.accumulate("TopLeftX", cropItem.left);
                            object.accumulate("TopLeftY", cropItem.top);
                            object.accumulate("BottomRightX", cropItem.right);
                            object.accumulate("BottomRightY", cropItem.bottom);
                            cropInformation.put(object);
                        }
                        imagesList.get(listPosition).setUploaded(crop.
                                getBoolean("IsUploaded"));
                    }
                    // Sent after the loop even when no image had a crop, in which case the payload
                    // is "[]". The invoice id comes from preferences and defaults to an empty
                    // string.
                    new SubmitCropInfo().execute(cropInformation.toString(), preferences.getString("invoice_GUID", ""));
                    GUID = jsonObject.getString("GUID");
                    invoiceIdentifier = jsonObject.getString("InvoiceIdentifier");
                    // The description text must contain the placeholder "000 000 00" with some
                    // text after it, and the placeholder is replaced by the clickable invoice
                    // identifier. With nothing after it, split returns one element, aciklama[1]
                    // throws, and the outer catch ends the screen.
                    String[] aciklama = havaleAciklama.getText().toString().split("000 000 00");
                    SpannableString savingOpportunity2 = makeLinkSpan2(invoiceIdentifier, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("Sipariş No:", invoiceIdentifier);
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(getActivity(),"Kopyalandı: Sipariş No - " + invoiceIdentifier, Toast.LENGTH_SHORT).show();
                        }
                    });
                    havaleAciklama.setText(aciklama[0]);
                    havaleAciklama.append(savingOpportunity2);
                    havaleAciklama.append(aciklama[1]);
                    makeLinksFocusable(havaleAciklama);
                    // The stored amount must parse as a number. The empty default makes
                    // Double.valueOf throw, which the outer catch turns into the error toast and
                    // exit.
                    double parakod = Double.valueOf(preferences.getString("paracodeAmount", ""));
                    boolean photolab = false;
                    // The album line shows only when productId is 1, which is also the default
                    // when unset.
                    if (preferences.getInt("productId", 1) == 1) photolab = true;
                    // Paracode rows are hidden when the amount is zero or negative.
                    if (parakod <= 0) {
                        cardParakodLayout.setVisibility(View.GONE);
                        kapidaParakodLayout.setVisibility(View.GONE);
                        eftParakodLayout.setVisibility(View.GONE);

                    }
                    // Each total is production plus album plus that method's cargo, rounded to 2
                    // places. Example: 45.5 + 0 + 9.99 = 55.49. With a checked paracode of 20 the
                    // payable is 35.49, and with 60 it is 0, never negative.
                    totalPriceCreditCard = (jsonObject.getDouble("ProductionPrice") + jsonObject.getDouble("AlbumPrice") + jsonObject.getDouble("CargoPriceForCreditCard"));
                    totalPriceCreditCard = round(totalPriceCreditCard, 2);
                    totalCreditCard = parakod > 0 && cardParakod.isChecked() ?
                            round(parakod < totalPriceCreditCard ? (totalPriceCreditCard - parakod) : 0, 2)
                            : totalPriceCreditCard;
                    // Shows the same payable figure computed above, with the decimal point swapped
                    // for a comma. String.valueOf drops trailing zeros, so 35.50 shows as "35,5".
                    cardToplamOdeme.setText(getString(R.string.toplam_odeme) + " "
                            + String.valueOf(parakod > 0 && cardParakod.isChecked() ?
                            round(parakod < totalPriceCreditCard ? (totalPriceCreditCard - parakod) : 0, 2)
                            : totalPriceCreditCard).replace(".", ",") + " "
                            + getString(R.string.lira) + " "
                            + getString(R.string.odenecektir));
                    // The paracode line shows the smaller of the amount and the total, so it never
                    // exceeds what was deducted. It appears only when the amount is positive and
                    // the box is checked. The album line appears only for photolab, but the album
                    // price is in the total either way.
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

                    eftSiparisNo.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("Sipariş No:", invoiceIdentifier);
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(getActivity(),"Kopyalandı: Sipariş No - " + invoiceIdentifier, Toast.LENGTH_SHORT).show();
                            // Returning false leaves the long click unconsumed, so other
                            // long-click handling can still run.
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
                    // The cargo line subtracts maxDoorPayment and lists it separately as the
                    // collection amount, but the door total itself is not reduced. While
                    // maxDoorPayment is 0, cargo shows in full and the collection line shows
                    // "0,0".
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
                    // When the paracode amount covers the whole bank-transfer total, the door
                    // panel is overwritten with the bank-transfer figures. The activity is told
                    // through changePaymentStatus(true), and the door title and button switch to
                    // the alipara strings. The test uses the gross total and ignores whether
                    // eftParakod is checked.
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
                    // A second pass over the same array stores each photo's DynamicIdentifier
                    // against its LocalPath.
                    JSONArray photoEntries = jsonObject.getJSONArray("GetiraliPhotoes");
                    for (int i=0; i<photoEntries.length(); i++) {
                        JSONObject photoEntry = photoEntries.getJSONObject(i);
                        setUniqueIdentifier(photoEntry.getString("LocalPath"),
                                photoEntry.getString("DynamicIdentifier"));
                    }
                    // All three paracode boxes recompute with the card album box's state, not
                    // their own panel's album box.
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
                    // The label click passes the opposite of the box's current state; the box
                    // itself is not toggled here.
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
                    // Fires on every change, including setChecked calls made from code.
                    cardAlbumIstek.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            try {
                                AlbumInclude(jsonObject, b);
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
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            try {
                                AlbumInclude(jsonObject, b);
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
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            try {
                                AlbumInclude(jsonObject, b);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    mAdapter.changeStart(true);
                    imageUploaded(0);
                    // The cover step runs only with 14 or more crop entries.
                    if (((MainActivity) getActivity()).cropList.size() > 13) {
                        CoverButtonClick();
                    }

                } catch (Exception e) {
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

}
