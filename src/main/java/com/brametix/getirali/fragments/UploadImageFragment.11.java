package com.brametix.getirali.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import com.brametix.getirali.R;
import com.brametix.getirali.WebService.ServiceForUser;
import com.brametix.getirali.models.Images;
import com.brametix.getirali.tools.App;
import com.brametix.getirali.tools.GetiraliDialog;
import com.brametix.getirali.tools.StarBrosImageTool.ImageUtils;
import com.brametix.getirali.user.QuickstartPreferences;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("ValidFragment")
public class UploadImageFragment extends Fragment {

    public ArrayList<Images> imagesList;
    private String url;
    private GetiraliDialog dialog;

    private SharedPreferences preferences;

    public Handler mHandler;

    class SubmitCropInfo extends AsyncTask<String, Void, String> {

        private SubmitCropInfo() {
        }

        @Override
        protected String doInBackground(String... strings) {
            ServiceForUser serviceForUser = new ServiceForUser();
            // Reload the token from preferences when it is unset or still the "tokenValue"
            // placeholder, which is also the preference default, so it can stay the placeholder.
            if (App.SESSION_VALUE == null || App.SESSION_VALUE.equals("tokenValue"))
                App.SESSION_VALUE = preferences.getString("sessionValue", "tokenValue");

            Map<String, String> pairs = new HashMap<>();
            pairs.put("Token", App.SESSION_VALUE);
            // Callers pass the crop info JSON as strings[0] and the invoice id as strings[1].
            pairs.put("InvoiceId", strings[1]);
            pairs.put("CropInfoListJson", strings[0]);
            return serviceForUser.webServicePost(url + "AddCropInfo", pairs);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                Log.d("info", s);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    class SubmitOrderDetails extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
            dialog.setMessage(getResources().getString(R.string.fotograflarinizi_yuklemek_icin_hazirliyoruz));
        }
    }

    Runnable postImage = new Runnable() {
        @Override
        public void run() {
            postAndNotifyAdapter(mHandler, uploadList, mAdapter);
        }
    };


    public class uploadPhoto extends AsyncTask<String, Float, String> {

        @Override
        protected String doInBackground(String... args) {
            String encodedImage = null;
            publishProgress(33f);
            try {
                int size = preferences.getInt("productId", 1);
                byte[] backgroundImage = null;
                // Each run uploads only the first image in imagesList, with the stored "productId"
                // (default 1) as the size.
                backgroundImage = ImageUtils.compressImageRender(imagesList.get(0).getImagePath(), size);
                if (backgroundImage == null)
                    return null;
                encodedImage = Base64.encodeToString(backgroundImage, Base64.DEFAULT);
            } catch (Exception e) {
                e.printStackTrace();
            }

            publishProgress(50f);

            ServiceForUser serviceForUser = new ServiceForUser();
            Map<String, String> pairs = new HashMap<>();
            pairs.put("Token", App.SESSION_VALUE);
            pairs.put("PhotoDynamicId", imagesList.get(0).getDynamicID());
            // With no stored upload server, the URL is just "/".
            String result = serviceForUser.webServicePostURL(preferences.getString(QuickstartPreferences.SERVER_PHOTO_UPLOAD, "") + "/", pairs, encodedImage);


            publishProgress(100f);

            // A null result still concatenates, e.g. "null%!%" + args[0], so onPostExecute sees a
            // string starting with "null" and retries.
            return result + "%!%" + args[0];
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                Log.d("uploadResult", s);

                // Only a response that is not an error text, an HTML page or a null result counts
                // as success; anything else uploads index 0 again.
                if (!s.startsWith("Error") && !s.startsWith("<!DOCTYPE") && !s.startsWith("null")) {
                    // Waits 250 ms before moving on to the next image.
                    mHandler.postDelayed(postImage, 250);
                } else
                    imageUpload(0);
            } catch (NullPointerException e) {
                // A missing result is treated as a failed upload and retried
                imageUpload(0);
            }
        }

        @Override
        protected void onProgressUpdate(Float... values) {
            super.onProgressUpdate(values);
            PublishProgress(values[0]);
        }
    }


}
