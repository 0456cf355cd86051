package com.brametix.getirali.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import com.brametix.getirali.R;
import com.brametix.getirali.models.Images;
import com.brametix.getirali.tools.DINTextMedium;
import com.brametix.getirali.tools.RobotoTextRegular;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class UploadImageFragment extends Fragment {
    private SharedPreferences preferences;

    private CheckBox cardAlbumIstek;
    private RobotoTextRegular cardAyrintiOdeme;
    private CheckBox cardParakod;
    private DINTextMedium cardToplamOdeme;

    private CheckBox eftAlbumIstek;
    private RobotoTextRegular eftAyrintiOdeme;
    private CheckBox eftParakod;
    private DINTextMedium eftToplamOdeme;

    private CheckBox kapidaAlbumIstek;
    private RobotoTextRegular kapidaAyrintiOdeme;
    private CheckBox kapidaParakod;
    private DINTextMedium kapidaToplamOdeme;

    public RelativeLayout cardParakodLayout;
    public RelativeLayout kapidaParakodLayout;
    public RelativeLayout eftParakodLayout;

    /**
     * These hold the totals before the code discount; the private total* fields below hold them
     * after it.
     */
    public double totalPriceCreditCard;
    public double totalPriceBankTransfer;
    public double totalPriceDoorPayment;

    private double totalCreditCard;
    private double totalBankTransfer;
    private double totalDoorPayment;

    private int quantitiy =0;
    private double maxDoorPayment = 0;

    private boolean albumInculed=true;

    public ArrayList<Images> imagesList;

    private void AlbumInclude(JSONObject prices,boolean isAlbum) throws JSONException {

        // The stored paracodeAmount must parse as a number, or Double.valueOf throws
        // NumberFormatException, which this method does not declare. A value of 0 means no code
        // discount, whatever the checkboxes say.
        double parakodAmount = Double.valueOf(preferences.getString("paracodeAmount",""));
        // When isAlbum is false, this branch adds AlbumPrice to all three totals and ends with
        // albumInculed true. The other branch leaves AlbumPrice out and ends with albumInculed
        // false.
        if(!isAlbum) {
            totalPriceCreditCard = prices.getDouble("ProductionPrice") + prices.getDouble("AlbumPrice") +
                    prices.getDouble("CargoPriceForCreditCard");
            totalPriceCreditCard = round(totalPriceCreditCard, 2);
            // The code discount never takes a total below zero. For example, a total of 50.00 with
            // a code of 20 gives 30.00, and with a code of 60 gives 0.
            totalCreditCard = (parakodAmount != 0 && cardParakod.isChecked()) ? round(parakodAmount < totalPriceCreditCard ?
                    totalPriceCreditCard - parakodAmount : 0, 2) : totalPriceCreditCard;
            // This repeats the expression used for totalCreditCard, so change both together or the
            // shown amount will differ from the stored one. The dot is swapped for a comma, so
            // 30.0 shows as "30,0".
            cardToplamOdeme.setText(getString(R.string.toplam_odeme) + " " +
                    (String.valueOf((parakodAmount != 0 && cardParakod.isChecked()) ? round(parakodAmount < totalPriceCreditCard ?
                            totalPriceCreditCard - parakodAmount : 0, 2) : totalPriceCreditCard)).replace(".", ",") + " " + getString(R.string.lira) + " " + getString(R.string.odenecektir));
            // The discount line shows the smaller of the code and the total, so a code of 60
            // against 50.00 shows "-50,0", matching the zero total.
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
     * This uses the system display density and truncates toward zero, so 10 dp at density 2.75
     * gives 27 px.
     */
    private static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    private String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getActivity().getAssets().open("bankalar.json");

            // The whole asset is read in one call into a buffer sized by available(), then decoded
            // as UTF-8.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            // Returns null when the asset cannot be opened or read, so callers must handle null.
            return null;
        }
        return json;

    }

    /**
     * Returns the Guid of the first entry whose Name equals size, or null when none matches. The
     * stored sizesAndPrices must be a JSON array, or the constructor throws JSONException.
     */
    private String getSizeGUID(String size) throws JSONException {
        String sizesAndPrices = preferences.getString("sizesAndPrices", "");
        JSONArray sizesAndPricesArray = new JSONArray(sizesAndPrices);
        for (int i = 0; i < sizesAndPricesArray.length(); i++) {
            JSONObject sizePrice = sizesAndPricesArray.getJSONObject(i);
            if (sizePrice.getString("Name").toString().equals(size))
                return sizePrice.getString("Guid");

        }
        return null;
    }

    private void orderDetails() {
        JSONObject jsonObject;
        JSONArray menuItemJSON = null;

        try {
            menuItemJSON = new JSONArray();
            // Builds one JSON object per image, in list order. quantitiy is only ever added to
            // here and is not reset, so each call adds the full count again.
            for (int i = 0; i < imagesList.size(); i++) {
                jsonObject = new JSONObject();
                jsonObject.accumulate("Container_GetiraliAlbum", preferences.getString("albumGUID", ""));
                jsonObject.accumulate("Quantity", imagesList.get(i).getCount());
                quantitiy += imagesList.get(i).getCount();
                // Type 0 sends the local file and its size; every other type sends a caption and
                // the crop corners instead.
                if (imagesList.get(i).getType() == 0) {
                    jsonObject.accumulate("LocalPath", imagesList.get(i).getImagePath());
                    jsonObject.accumulate("Width", imagesList.get(i).getWidth());
                    jsonObject.accumulate("Height", imagesList.get(i).getHeight());
                    jsonObject.accumulate("SizeInKb", imagesList.get(i).getSizeInKB());

                } else {
                    jsonObject.accumulate("Caption", imagesList.get(i).getImagePath());
                    jsonObject.accumulate("TopLeftPointX", imagesList.get(i).getCropRect().top);
                    jsonObject.accumulate("TopLeftPointY", imagesList.get(i).getCropRect().left);
                    jsonObject.accumulate("BottomRightPointX", imagesList.get(i).getCropRect().bottom);
                    jsonObject.accumulate("BottomRightPointY", imagesList.get(i).getCropRect().right);
                }
                // The server field is the inverse of isPortrait.
                jsonObject.accumulate("IsLandscape", !imagesList.get(i).isPortrait());
                // Only crop state 2 counts as cropped; any other value sends false.
                if (imagesList.get(i).getIsCroped() == 2)
                    jsonObject.accumulate("IsCropped", true);
                else
                    jsonObject.accumulate("IsCropped", false);
                jsonObject.accumulate("RotatedDegree", imagesList.get(i).getRotateDegree());
                menuItemJSON.put(jsonObject);
            }

            // An active code turns the code option on for all three payment methods, whatever the
            // print count.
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
                // The count is the sum of per-image quantities, not the number of images.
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

            Log.d("Log", menuItemJSON.toString());
            // The order is sent only after the code checkboxes are set. Its arguments are the
            // image JSON, then the invoice GUID.
            new SubmitOrderDetails().execute(menuItemJSON.toString(), preferences.getString("invoice_GUID", ""));

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Every field except AzText must be non-empty, and the tc field needs at least 11 characters.
     * Every field is checked before deciding, so all invalid fields show an error at once.
     */
    private void OdemeSend(EditText adiText, EditText soyadiText, EditText tcText, EditText TelefonText, EditText AzText, EditText mailText, EditText InText, boolean butonClicked) {
        boolean error = false;


        if (adiText.getText().toString().equals("") || adiText.getText().toString().equals(null) || adiText.getText().length() < 1) {
            adiText.setError(getString(R.string.hata_bos_birakilamaz));
            error = true;
        }
        if (soyadiText.getText().toString().equals("") || soyadiText.getText().toString().equals(null) || soyadiText.getText().length() < 1) {
            soyadiText.setError(getString(R.string.hata_bos_birakilamaz));
            error = true;
        }
        if (tcText.getText().toString().equals("") || tcText.getText().toString().equals(null) || tcText.getText().length() < 11) {
            tcText.setError(getString(R.string.hata_bos_birakilamaz));
            error = true;
        }
        if (TelefonText.getText().toString().equals("") || TelefonText.getText().toString().equals(null) || TelefonText.getText().length() < 1) {
            TelefonText.setError(getString(R.string.hata_bos_birakilamaz));
            error = true;
        }
        if (mailText.getText().toString().equals("") || mailText.getText().toString().equals(null) || mailText.getText().length() < 1) {
            mailText.setError(getString(R.string.hata_bos_birakilamaz));
            error = true;
        }
        if (InText.getText().toString().equals("") || InText.getText().toString().equals(null) || InText.getText().length() < 1) {
            InText.setError(getString(R.string.hata_bos_birakilamaz));
            error = true;
        }

        // With butonClicked false this only marks invalid fields and sends nothing.
        if (!error) {
            if (butonClicked)
                new SubmitBilgiler().execute(adiText.getText().toString(), soyadiText.getText().toString(), tcText.getText().toString(),
                        TelefonText.getText().toString(), AzText.getText().toString() + " - " + InText.getText().toString(), mailText.getText().toString());

        }
    }

    /**
     * Only the tc field is checked here, and it needs at least 14 characters.
     */
    private void KapidaOdemeSend(EditText adiText, EditText soyadiText, EditText tcText, EditText TelefonText, EditText AzText, EditText mailText, EditText InText, boolean butonClicked) {
        boolean error = false;

        if (tcText.getText().toString().equals("") || tcText.getText().toString().equals(null) || tcText.getText().length() < 14) {
            tcText.setError(getString(R.string.hata_bos_birakilamaz));
            error = true;

        }
        if (!error) {
            if (butonClicked)
                new SubmitBilgiler().execute(adiText.getText().toString(), soyadiText.getText().toString(), tcText.getText().toString().replace(" ", ""),
                        TelefonText.getText().toString(), AzText.getText().toString() + " - " + InText.getText().toString(), mailText.getText().toString());

        }
    }

}
