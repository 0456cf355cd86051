package com.brametix.getirali.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import com.brametix.getirali.R;
import com.brametix.getirali.databases.ImageDBAdapter;
import com.brametix.getirali.models.Images;
import com.brametix.getirali.tools.App;
import com.brametix.getirali.tools.DINEditTextRegular;
import com.brametix.getirali.tools.GetiraliDialog;
import java.security.MessageDigest;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class UploadImageFragment extends Fragment {

    private DINEditTextRegular cardAdSoyad, cardEmail, cardTelefon, cardAdres, cardAdres2, cardSehir, cardIlce;
    private CheckBox kapidaParakod, eftParakod, cardParakod;
    private GetiraliDialog dialog;
    private double totalCreditCard, totalDoorPayment, totalBankTransfer;
    /**
     * Static, so the chosen method is shared by every instance of this fragment.
     */
    private static int SELECTED_PAYMENT_METHOD;
    public double totalPriceBankTransfer;
    public double totalPriceCreditCard;
    public double totalPriceDoorPayment;
    public ArrayList<Images> imagesList;
    private String invoiceIdentifier;
    private String GUID;
    private boolean albumInculed = true;
    private SharedPreferences preferences;
    private String myIP = "";
    private String hepsiPayID = "";
    private String selectedBank = "";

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
        // Every field is checked before this test, so all invalid fields show their errors at
        // once. With send false, the method only validates.
        if(isEmpty == 0){
            if(send){
                dialog.show();
                dialog.setMessage(getString(R.string.odeme_yapiliyor));

                JSONObject payment = new JSONObject();
                Date trandate = new Date();
                // A fresh upper-case UUID for every attempt. It is kept in a field so
                // SubmitBilgiler3DSecure can send the same id.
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
                    // Milliseconds are divided by 1000 to give whole seconds, then narrowed to
                    // int.
                    payment.accumulate("transactiontime", (int) (trandate.getTime() / 1000));
                    payment.accumulate("signature", "");
                    // The amount goes out in hundredths (kuruş), and the int cast truncates rather
                    // than rounds. For example, 12.5 becomes 1250.
                    payment.accumulate("amount", (int) (totalCreditCard * 100));
                    payment.accumulate("currency", "TRY");
                    payment.accumulate("description", "Getirali Albüm Ödemesi");
                    payment.accumulate("installment", 1);

                    JSONObject card = new JSONObject();
                    card.accumulate("cardholdername", txtName.getText().toString());
                    // Dashes typed into the card number are removed before sending.
                    card.accumulate("cardnumber", txtNumber.getText().toString().replace("-", ""));
                    card.accumulate("expireyear", String.valueOf(expireYear));
                    // Pads the month to two digits, so 3 becomes "03".
                    card.accumulate("expiremonth", String.format("%02d",expireMonth));
                    card.accumulate("securitycode", txtCVV.getText().toString());
                    payment.accumulate("card", card);

                    JSONObject customer = new JSONObject();
                    customer.accumulate("ipaddress", myIP);
                    payment.accumulate("customer", customer);

                    mainJson.accumulate("PaymentObject", payment);

                    JSONArray tags = new JSONArray();
                    JSONObject invoiceld = new JSONObject();
                    invoiceld.accumulate("key", "InvoiceIdentifier");
                    invoiceld.accumulate("value", invoiceIdentifier);
                    tags.put(invoiceld);
                    // extras is added after payment was already placed into mainJson. It still
                    // appears in mainJson.toString() because mainJson holds the same JSONObject,
                    // not a copy.
                    payment.accumulate("extras", tags);
                    // Below API 17 only a toast is shown and no card request is made.
                    if (Build.VERSION.SDK_INT < 17){
                        Toast.makeText(getActivity(), getString(R.string.error_api_level), Toast.LENGTH_SHORT).show();
                    } else {
                        // Spaces are removed from the phone number here. The 14-character minimum
                        // above counts them.
                        new SubmitKrediKarti().execute(mainJson.toString(), txtName.getText().toString(), txtEmail.getText().toString(), txtPhoneNumber.getText().toString().replace(" ", ""), txtAdres1.getText().toString(), txtAdres2.getText().toString() + " - " + txtDistrict.getText().toString(), txtCity.getText().toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This runs whatever the API level, and also after a JSONException.
                new SubmitBilgiler().execute(txtName.getText().toString(), txtEmail.getText().toString(), txtPhoneNumber.getText().toString(), txtAdres1.getText().toString(), txtAdres2.getText().toString() + " - " + cardIlce.getText().toString(), txtCity.getText().toString());
            }
        }
    }

    public void SubmitBilgiler3DSecure(){
        try {
            JSONObject mainJson = new JSONObject();

            // Only methods 1, 2 and 3 add TotalAmount and SpentParakod. Any other value sends only
            // these three keys.
            mainJson.accumulate("Method", SELECTED_PAYMENT_METHOD);
            mainJson.accumulate("Owner_GetiraliInvoice", GUID);
            mainJson.accumulate("AlbumIncluded", albumInculed);

            if(SELECTED_PAYMENT_METHOD == 3) {
                // selectedBank must be a JSON object with a "guid" string. Otherwise a
                // JSONException ends the method before anything is submitted.
                JSONObject selectedItem = new JSONObject(selectedBank);
                mainJson.accumulate("To_GetiraliBankAccount", selectedItem.getString("guid"));
                mainJson.accumulate("TotalAmount", totalBankTransfer);
                if(eftParakod.isChecked()){

                    // Caps the spent paracode at the bank-transfer price. With a stored balance of
                    // 20 and a price of 25, the string "20" is sent; with 30 and 25, the Double
                    // 25.0 is sent. paracodeAmount must parse as a number, or Double.valueOf
                    // throws NumberFormatException, which the JSONException handler does not
                    // catch.
                    Object spentParacode = (Double.valueOf(preferences.getString("paracodeAmount", "")) <= totalPriceBankTransfer) ? preferences.getString("paracodeAmount", "") : Double.valueOf(totalPriceBankTransfer);
                    mainJson.accumulate("SpentParakod", spentParacode);
                } else {
                    mainJson.accumulate("SpentParakod", 0);
                }
            }
            if(SELECTED_PAYMENT_METHOD == 2){
                mainJson.accumulate("TotalAmount", totalDoorPayment);
                if(kapidaParakod.isChecked()) {

                    // Same cap as the bank branch, against the door-payment price.
                    Object spentParacode = (Double.valueOf(preferences.getString("paracodeAmount", "")) <= totalPriceDoorPayment) ? preferences.getString("paracodeAmount", "") : Double.valueOf(totalPriceDoorPayment);
                    mainJson.accumulate("SpentParakod", spentParacode);
                } else {
                    mainJson.accumulate("SpentParakod", 0);
                }
            }
            if(SELECTED_PAYMENT_METHOD == 1) {
                mainJson.accumulate("TotalAmount", totalCreditCard);
                // This reuses the transaction id set by the last KrediKartiOdeme call, so both
                // requests refer to the same card transaction.
                mainJson.accumulate("HepsiPayId", hepsiPayID);
                if(cardParakod.isChecked()){
                    // Same cap as the bank branch, against the credit-card price.
                    Object spentParacode = (Double.valueOf(preferences.getString("paracodeAmount", "")) <= totalPriceCreditCard) ? preferences.getString("paracodeAmount", "") : Double.valueOf(totalPriceCreditCard);
                    mainJson.accumulate("SpentParakod", spentParacode);
                } else {
                    mainJson.accumulate("SpentParakod", 0);
                }
            }
            // The payment and the contact details are sent as two independent tasks, with no
            // ordering between them.
            new SubmitPayment().execute(mainJson.toString());
            new SubmitBilgiler().execute(cardAdSoyad.getText().toString(), cardEmail.getText().toString(), cardTelefon.getText().toString().replace(" ", ""), cardAdres.getText().toString(), cardAdres2.getText().toString() + " - " + cardIlce.getText().toString(), cardSehir.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private SpannableString makeLinkSpan(CharSequence text, View.OnClickListener listener) {
        SpannableString link = new SpannableString(text);
        // INCLUSIVE_EXCLUSIVE extends the span to text inserted at its start but not at its end.
        link.setSpan(new ClickableString(listener), 0, text.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return link;
    }

    private SpannableString makeLinkSpan2(CharSequence text, View.OnClickListener listener) {
        SpannableString link = new SpannableString(text);
        link.setSpan(new ClickableString(listener), 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Adds a blue color over the same full range as the clickable span.
        link.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.Blue)), 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return link;
    }

    private void makeLinksFocusable(TextView tv) {
        MovementMethod m = tv.getMovementMethod();
        // The movement method is replaced only when it is not already a LinkMovementMethod and the
        // view allows link clicks. Without a LinkMovementMethod, the ClickableStrings receive no
        // taps.
        if ((m == null) || !(m instanceof LinkMovementMethod)) {
            if (tv.getLinksClickable()) {
                tv.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    static class ClickableString extends ClickableSpan {
        private View.OnClickListener mListener;
        public ClickableString(View.OnClickListener listener) {
            mListener = listener;
        }

        @Override
        public void onClick(View widget) {
            // The listener given at construction must be non-null.
            mListener.onClick(widget);
        }
    }

    class SetDynamicID extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                ImageDBAdapter imageDBAdapter = new ImageDBAdapter(getActivity());
                imageDBAdapter.open();
                // params[0] is the image guid and params[1] the new dynamic id, in that order.
                imageDBAdapter.updateRowDynamicID(params[0], params[1]);
                imageDBAdapter.close();
            } catch (final SQLException e) {
                e.printStackTrace();
            } catch(final NullPointerException e){
                // A NullPointerException here is logged as leaving the upload, not reported as an
                // error.
                Log.d("Upload", "Exit from upload.");
            }
            return null;
        }
    }

    private void setUniqueIdentifier(String imagePath, String identifier){
        // Every image with a matching path is updated, and each one starts its own database task.
        for(int i = 0; i < imagesList.size(); i++){
            if(imagesList.get(i).getImagePath().equals(imagePath)){
                imagesList.get(i).setDynamicID(identifier);
                new SetDynamicID().execute(imagesList.get(i).getGuid(), identifier);
            }
        }
    }

    public static String sha256(String st) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
            byte[] hashedBytes = digest.digest(st.getBytes("UTF-8"));
            StringBuffer ret = new StringBuffer();
            for (int i = 0; i < hashedBytes.length; ++i) {
                // The 0xFF mask turns a signed byte into 0 to 255, so -1 gives "ff" instead of
                // "ffffffff".
                final String hex = Integer.toHexString(hashedBytes[i] & 0xFF);
                // Pads single-digit values, so 0x0A gives "0a" and the result is always 64 hex
                // characters.
                if (hex.length() == 1) ret.append('0');
                ret.append(hex);
            }
            return ret.toString();
        } catch (Exception e) {
            // Wraps checked exceptions, such as a missing algorithm or charset, as unchecked.
            throw new RuntimeException(e);
        }
    }

    private boolean checkCardFields(DINEditTextRegular txtAdSoyad, DINEditTextRegular txtKartNumara, DINEditTextRegular txtCvvKodu, DINEditTextRegular txtEmail, DINEditTextRegular txtTelefon, DINEditTextRegular txtAdres, DINEditTextRegular txtAdres2, DINEditTextRegular txtSehir, DINEditTextRegular txtIlce){

        boolean isEmpty = false;

        isEmpty = txtAdSoyad.getText().toString().equals("") || txtAdSoyad.getText().toString().equals(null) || txtAdSoyad.getText().length() < 1;
        // A minimum of 19 characters fits 16 digits with three dashes. KrediKartiOdeme requires
        // only 15.
        isEmpty = (txtKartNumara.getText().toString().equals("") || txtKartNumara.getText().toString().equals(null) || txtKartNumara.getText().length() < 19) ? true : isEmpty;
        isEmpty = (txtCvvKodu.getText().toString().equals("") || txtCvvKodu.getText().toString().equals(null) || txtCvvKodu.getText().length() < 3) ? true : isEmpty;
        isEmpty = (txtEmail.getText().toString().equals("") || txtEmail.getText().toString().equals(null) || txtEmail.getText().length() < 1) ? true : isEmpty;
        isEmpty = (txtTelefon.getText().toString().equals("") || txtTelefon.getText().toString().equals(null) || txtTelefon.getText().length() < 14) ? true : isEmpty;
        isEmpty = (txtAdres.getText().toString().equals("") || txtAdres.getText().toString().equals(null) || txtAdres.getText().length() < 1) ? true : isEmpty;
        isEmpty = (txtSehir.getText().toString().equals("") || txtSehir.getText().toString().equals(null) || txtSehir.getText().length() < 1) ? true : isEmpty;
        isEmpty = (txtIlce.getText().toString().equals("") || txtIlce.getText().toString().equals(null) || txtIlce.getText().length() < 1) ? true : isEmpty;

        return isEmpty;
    }
}
