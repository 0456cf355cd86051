package com.brametix.getirali.fragments;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;

import com.brametix.getirali.MainActivity;
import com.brametix.getirali.R;
import com.brametix.getirali.SozlesmelerActivity;
import com.brametix.getirali.WebService.ServiceForUser;
import com.brametix.getirali.tools.App;
import com.brametix.getirali.tools.GetiraliDialog;
import com.brametix.getirali.tools.RobotoTextRegular;
import com.brametix.getirali.user.QuickstartPreferences;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class UploadImageFragment extends Fragment {
    public double totalPriceDoorPayment;
    public double totalPriceCreditCard;
    public double totalPriceBankTransfer;
    private double totalBankTransfer;
    private double totalDoorPayment;
    private double totalCreditCard;
    private SharedPreferences preferences;
    private CheckBox eftParakod, kapidaParakod, cardParakod;

    private String url;
    private String invoiceIdentifier;
    private String GUID;
    private Tracker mTracker;
    private RobotoTextRegular odemeButtonEftText, odemeButtonKapidaText, odemeButtonCardText;
    private ImageView odemeButtonEftTik, odemeButtonKapidaTik, odemeButtonCardTik;
    /**
     * Static, so the selected method is shared by every instance of this fragment and survives
     * recreating it.
     */
    private static int SELECTED_PAYMENT_METHOD;
    private boolean albumInculed = true;
    private SharedPreferences.Editor editor;
    private String successUrl = "";
    private boolean is3DPayment;

    private GetiraliDialog dialog;


    private String hepsiPayID = "";
    private String selectedBank = "";


    /**
     * Uploads the photo list for an invoice. Only doInBackground is defined, so the response is
     * not handled here.
     */
    class SubmitOrderDetails extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            ServiceForUser service = new ServiceForUser();
            Map<String, String> postParams = new HashMap<String, String>();

            // An unset token or the "tokenValue" placeholder is reloaded from preferences. The
            // fallback is the same placeholder, so with nothing stored the request still sends
            // "tokenValue".
            if (App.SESSION_VALUE == null ||
                    App.SESSION_VALUE.equals("tokenValue")) {
                App.SESSION_VALUE = preferences.getString(
                        "sessionValue", "tokenValue");
            }

            postParams.put("Token", App.SESSION_VALUE);

            // Argument order differs from key order: params[0] is the photo list JSON and
            // params[1] is the invoice id.
            postParams.put("InvoiceId", params[1]);
            postParams.put("PhotoListJson", params[0]);
            return service.webServicePost(url + "AddPhotos", postParams);
        }
    }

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
                // Dismissed before the payment JSON is built. SubmitPayment shows the dialog again
                // with its own message.
                if (dialog.isShowing())
                    dialog.dismiss();


                try {
                    // Success is detected by the substring "True" anywhere in the raw response,
                    // not by parsing it.
                    if (result.contains("True")) {

                        JSONObject paymentOrder = new JSONObject();
                        paymentOrder.accumulate("Method", SELECTED_PAYMENT_METHOD);
                        paymentOrder.accumulate("Owner_GetiraliInvoice", GUID);
                        paymentOrder.accumulate("AlbumIncluded", albumInculed);
                        // Method codes as used in this class: 1 credit card, 2 pay at door, 3 EFT
                        // to a chosen bank account, 4 bank transfer. Codes 3 and 4 both bill
                        // totalBankTransfer and read eftParakod.
                        if (SELECTED_PAYMENT_METHOD == 4) {

                            //Havale İşlemi
                            paymentOrder.accumulate("TotalAmount", totalBankTransfer);
                            if (eftParakod.isChecked()) {
                                // Spends the stored balance, capped at the method's price. For
                                // example, a stored "30" with a cap of 25 sends 25.0. A stored
                                // "20" sends the string "20". When the box is checked,
                                // "paracodeAmount" must hold a number: an empty value throws
                                // NumberFormatException, which the JSONException handler below
                                // does not catch.
                                paymentOrder.accumulate("SpentParakod", Double.valueOf(preferences.getString("paracodeAmount", "")) <= totalPriceBankTransfer ? preferences.getString("paracodeAmount", "") :
                                        totalPriceBankTransfer);

                            } else
                                paymentOrder.accumulate("SpentParakod", 0);

                        }
                        if (SELECTED_PAYMENT_METHOD == 3) {
                            //Eft işlemi

                            JSONObject bank = new JSONObject(selectedBank);
                            // selectedBank must be a JSON object with a "guid" key. The initial ""
                            // makes the JSONObject constructor throw, which lands in the catch
                            // that resets the buttons.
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

                            if (cardParakod.isChecked()) {
                                // The card branch compares with strict less-than, so a balance
                                // exactly equal to the price sends the numeric cap instead of the
                                // stored string.
                                paymentOrder.accumulate("SpentParakod", Double.valueOf(preferences.getString("paracodeAmount", "")) < totalPriceCreditCard ? preferences.getString("paracodeAmount", "") :
                                        totalPriceCreditCard);
                            } else
                                paymentOrder.accumulate("SpentParakod", 0);
                        }

                        Log.d("paymentJson", paymentOrder.toString());
                        // Card orders are not submitted from here. Only codes 2–4 reach
                        // SubmitPayment.
                        if (SELECTED_PAYMENT_METHOD != 1)
                            new SubmitPayment().execute(paymentOrder.toString());
                    } else {

                        // Hiding every tick and showing every label returns all three payment
                        // buttons to the unselected state. The same reset is repeated on each
                        // failure path.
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

            // A task started from another task's result reuses the dialog that is already showing
            // instead of opening a second one.
            if (!dialog.isShowing()) {
                dialog.show();
                dialog.setMessage(getActivity().getResources().getString(
                        R.string.adres_bilgilerinizi_aliyoruz));
            }

        }
    }


    class SubmitKrediKarti extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {


            ServiceForUser service = new ServiceForUser();
            String paymentUrl = "";

            // A zero card total skips the gateway. Clearing is3DPayment sends onPostExecute down
            // the "%!%" path straight to SubmitBilgiler.
            if (totalCreditCard == 0) {
                is3DPayment = false;
                // Joins params[1..6] with "%!%". String.split drops trailing empty strings, so an
                // empty city leaves fewer than six parts and values[5] fails. Any field containing
                // "%!%" also shifts the later fields.
                return params[1] + "%!%" + params[2] + "%!%" + params[3] + "%!%" + params[4] + "%!%" + params[5] + "%!%" + params[6];
            } else {


                // is3DPayment picks the 3D endpoint, with a built-in default. Otherwise the URL
                // comes from the PAYMENT_URL preference, which defaults to empty.
                if (is3DPayment)

                    paymentUrl = preferences.getString("3DPaymentKuveyt", "https://payments.example/PaymentService.asmx/PaymentWith3DKuveyt");

                else
                    paymentUrl = preferences.getString(QuickstartPreferences.PAYMENT_URL,
                            "");


                String data = service.webServicePostBodyURL(paymentUrl, params[0]);
                try {
                    // A null response throws NullPointerException here (or in the JSONObject
                    // constructor). The catch then returns null, and onPostExecute handles null as
                    // an error.
                    Log.d("resultHepsiPay", data);
                    JSONObject resultObject = new JSONObject(data);
                    // Only "0000" is treated as approval. Any other code returns the JSON text,
                    // which lacks "%!%" and so takes the error branch.
                    if (resultObject.getString("MessageCode").equals("0000"))
                        return params[1] + "%!%" + params[2] + "%!%" + params[3] + "%!%" + params[4] + "%!%" + params[5] + "%!%" + params[6];


                    else {


                        return resultObject.toString();
                    }

                } catch (JSONException e) {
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

            if (result != null) {
                // In 3D mode the response must be the bank's HTML form posting to its 3D response
                // gate. Anything else, including an empty string, shows the failure dialog.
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
                        // Shows the bank form in SozlesmelerActivity with type 1. The outcome
                        // returns through request code 22.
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

                    // Parts map in order to SubmitBilgiler's name, email, phone, address 1,
                    // address 2 and city.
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


            // Runs on every path, including after the 3D form is launched.
            dialog.dismiss();
        }

    }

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
                        // Revenue for analytics follows the method. Codes 3 and 4 both fall
                        // through to the bank transfer total.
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
                        // SuccessPageUrl is optional. Its presence is checked by substring on the
                        // whole JSON text, so successUrl keeps its previous value when the key is
                        // absent.
                        if (jsonObject.toString().contains("SuccessPageUrl"))
                            successUrl = jsonObject.getString("SuccessPageUrl");

                        // Both nested objects and their "GUID" keys are required. If either is
                        // missing, the JSONException catch runs after the transaction has already
                        // been sent to analytics.
                        editor.putString("albumGUID", jsonObject.getJSONObject("GetiraliAlbum").getString("GUID"));
                        editor.putString("invoice_GUID", jsonObject.getJSONObject("GetiraliInvoice").getString("GUID"));
                        // Increments the album counter by one per successful payment: 0 on a fresh
                        // install becomes 1.
                        editor.putInt("albumID", preferences.getInt("albumID", 0) + 1);
                        // commit writes synchronously on the UI thread, so the new GUIDs are
                        // stored before GetAppConfiguration starts.
                        editor.commit();

                        ((MainActivity) getActivity()).selectedImages.clear();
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
                    // For card payments, an unparseable response falls back to
                    // SubmitBilgiler3DSecure instead of showing an error.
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
                // A null card response also falls back to the 3D Secure flow. Other methods reset
                // the buttons and show the error.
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
}
