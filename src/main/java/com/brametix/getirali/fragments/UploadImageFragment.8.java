package com.brametix.getirali.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.brametix.getirali.MainActivity;
import com.brametix.getirali.R;
import com.brametix.getirali.SozlesmelerActivity;
import com.brametix.getirali.WebService.ServiceForUser;
import com.brametix.getirali.databases.ImageDBAdapter;
import com.brametix.getirali.models.Images;
import com.brametix.getirali.tools.App;
import com.brametix.getirali.tools.DINEditTextRegular;
import com.brametix.getirali.tools.GetiraliDialog;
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

@SuppressLint("ValidFragment")
public class UploadImageFragment extends Fragment {
    private View view;
    private SharedPreferences.Editor editor;
    private SharedPreferences preferences;
    private GetiraliDialog dialog;
    public ArrayList<Images> imagesList;
    public RecyclerView uploadList;
    private AsyncTask tasker;
    public Handler mHandler;
    public RelativeLayout coverButton;

    private DINEditTextRegular cardAdSoyad,cardTelefon,cardEmail,cardAdres,cardAdres2,cardIlce,cardSehir;
    private DINEditTextRegular kapidaAdSoyad,kapidaTelefon,kapidaEmail,kapidaAdres,kapidaAdres2,kapidaIlce,kapidaSehir;
    private DINEditTextRegular eftAdSoyad,eftTelefon,eftEmail,eftAdres,eftAdres2,eftIlce,eftSehir;

    private String url;
    private int paymentType = -1;

    private String successUrl = "";

    @Override
    public void onDestroyView() {
        ((MainActivity)getActivity()).covers = null;
        if (tasker != null) {
            tasker.cancel(true);
            tasker = null;
        }
        mHandler.removeCallbacks(postImage);
        switch(paymentType){
            case 0:
                saveValues(cardAdSoyad,cardTelefon,cardEmail,cardAdres,cardAdres2,cardSehir,cardIlce);
                break;

            case 1:
                saveValues(kapidaAdSoyad,kapidaTelefon,kapidaEmail,kapidaAdres,kapidaAdres2,kapidaSehir,kapidaIlce);
                break;

            case 2:
                saveValues(eftAdSoyad,eftTelefon,eftEmail,eftAdres,eftAdres2,eftSehir,eftIlce);
                break;

            default:
                break;
        }
        imagesList = null;
        uploadList = null;
        super.onDestroyView();
    }

    Runnable postImage = new Runnable() {
        @Override
        public void run() {
            postAndNotifyAdapter(mHandler, uploadList, mAdapter);
        }
    };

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

    private void CheckAlbumName(EditText albumName){
        if (!albumName.getText().toString().equals("") && !albumName.getText().toString().equals("null")){
            new SetAlbum().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,albumName.getText().toString());
        }
    }

    public class SetAlbum extends AsyncTask<String,Void,String> {
        @Override
        protected String doInBackground(String... strings) {
            ServiceForUser sU = new ServiceForUser();
            Map<String, String> edr = new HashMap<>();

            if (App.SESSION_VALUE == null || App.SESSION_VALUE.equals("tokenValue")){
                App.SESSION_VALUE = preferences.getString("sessionValue","tokenValue");
            }

            edr.put("Token",App.SESSION_VALUE);
            edr.put("AlbumGUID", preferences.getString("albumGUID",""));
            edr.put("NewAlbumName",strings[0]);

            // The new album name is appended after a "%!%" separator for onPostExecute
            String response = sU.webServicePost(url + "SetAlbumName", edr);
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

    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();
        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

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

    public void CallTooltip(){
        try {
            final Tooltip.ClosePolicy closePolicy = new Tooltip.ClosePolicy().insidePolicy(false, false).outsidePolicy(false, false);
            final Tooltip.Builder builder = new Tooltip.Builder((int) new Date().getTime()).anchor(coverButton, Tooltip.Gravity.LEFT).withStyleId(R.style.tooltip).closePolicy(closePolicy, 5000).activateDelay(900).showDelay(400).text(getString(R.string.cover_tooltip_4)).maxWidth(dpToPx(250)).withArrow(true).withOverlay(true);
            Tooltip.make(getActivity(), builder.build()).show();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public static void scrollToView(final NestedScrollView scrollViewParent, final View view) {
        scrollViewParent.smoothScrollTo(0, view.getBottom());
    }

    class GetAppConfiguration extends AsyncTask<String,Void,String> {

        private GetAppConfiguration() {}

        @Override
        protected String doInBackground(String... strings) {
            ServiceForUser sU = new ServiceForUser();
            Map<String, String> edr = new HashMap<>();

            edr.put("Cookie", preferences.getString("cookieValue",""));
            edr.put("VersionCode", "2786F4NXJYAW915IA90LO1FVSLULZPFA19DH864391D2H7461DH");
            edr.put("UserHash",preferences.getString("userHash",""));
            edr.put("ProductId",String.valueOf(preferences.getInt("productId",1)));

            return sU.webServicePost(url + "GetAppConfiguration",edr);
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

                    App.SESSION_GUID = tokenGUID;
                    App.SESSION_VALUE = tokenValue;

                    editor.putString("sessionValue", tokenValue);

                    if (root.getJSONArray("WebComponents") != null) {
                        JSONArray components = root.getJSONArray("WebComponents");
                        editor.putString("webComponents", components.toString());
                    }

                    JSONArray sizesAndPrices = root.getJSONArray("SizesAndPrices");
                    JSONObject size_0 = sizesAndPrices.getJSONObject(0);

                    editor.putString("defaultSize",size_0.getString("Name"));
                    editor.putString("sizesAndPrices", sizesAndPrices.toString());

                    JSONArray balloonMessages = root.getJSONArray("BalloonMessages");
                    editor.putString("BalloonMessages",balloonMessages.toString());

                    editor.commit();
                    dialog.dismiss();

                    ((MainActivity)getActivity()).mHandler.postDelayed(((MainActivity)getActivity()).open, 2);
                    ((MainActivity)getActivity()).onBackPressed();

                    if (successUrl != null && !successUrl.equals("null") && !successUrl.equals("")){
                        Intent url = new Intent(getActivity(), SozlesmelerActivity.class);
                        url.putExtra("url",successUrl);
                        startActivity(url);
                    }

                } catch (NullPointerException | JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    class SetDynamicID extends AsyncTask<String,Void,String > {

        private SetDynamicID() {}

        @Override
        protected String doInBackground(String... strings) {
            try {
                ImageDBAdapter imageDB = new ImageDBAdapter(getActivity());
                imageDB.open();
                imageDB.updateRowDynamicID(strings[0],strings[1]);
                imageDB.close();
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (NullPointerException e){
                Log.d("Upload","Exit from upload.");
            }
            return null;
        }
    }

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

    private int getPositionOfList(ArrayList<Images> list, String path){
        for (int i = 0; i < list.size(); i++){
            if (path.equals(list.get(i).getImagePath())){
                return i;
            }
        }
        return -1;
    }

    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) { }
    }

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
}
