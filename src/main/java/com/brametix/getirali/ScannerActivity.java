/*
 * Scans a QR code with the camera, or takes a typed paracode, and then either opens
 * SozlesmelerActivity on a handler URL or posts a wallet-connect request to the server. onCreate
 * reads guid, WalletIdentifier and pageName from the launching intent, and guid decides which
 * input widgets appear; handleResult later branches on the same guid. The camera runs only between
 * onResume and onPause, and only once camera permission is held. ParakodConnectTask shows a
 * progress dialog, posts the form off the main thread, then writes the server's Message into
 * messageText and, on success, stores the returned wallet amount in preferences.
 */
package com.brametix.getirali;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brametix.getirali.WebService.ServiceForUser;
import com.brametix.getirali.tools.App;
import com.brametix.getirali.tools.GetiraliDialog;
import com.brametix.getirali.tools.RobotoTextRegular;
import me.dm7.barcodescanner.zxing.ZXingScannerView;
import com.brametix.getirali.user.QuickstartPreferences;
import com.google.zxing.Result;
import com.splunk.mint.Mint;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ScannerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {

  private ZXingScannerView scannerView;
  /**
   * Both values are overwritten from the intent in onCreate, so either may end up null; guid
   * drives the UI choice there and the branch in handleResult.
   */
  private String guid = "", pageName = "";
  private LinearLayout paracodeLayout;
  private RelativeLayout paracodeSendLayout;
  private EditText paracodeEdit;
  private RobotoTextRegular messageText;
  private RobotoTextRegular paracodeInfoText;
  /**
   * Gates the send button: true while the paracode field is non-empty or when a wallet identifier
   * arrived in the intent.
   */
  private boolean paracodeEnabled = false;
  private SharedPreferences prefs;
  private String serverUrl;
  private GetiraliDialog dialog;
  private String walletIdentifier = null;
  /**
   * Holds the outcome of the last permission request, so onResume does not ask again after a
   * refusal each time the activity comes back to the front.
   */
  private boolean cameraDenied = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Mint.initAndStartSession(this.getApplication(), "MINT_API_KEY");
    setContentView(R.layout.activity_scanner);
    scannerView = findViewById(R.id.scanner_view);
    paracodeLayout = findViewById(R.id.paracode_layout);
    paracodeSendLayout = findViewById(R.id.paracode_send);
    paracodeEdit = findViewById(R.id.paracode_edit);
    paracodeInfoText = findViewById(R.id.parakod_text_info);
    messageText = findViewById(R.id.message);
    prefs = PreferenceManager.getDefaultSharedPreferences(this);
    serverUrl = prefs.getString(QuickstartPreferences.SERVER_SERVICE_URL,
        "https://service.example/ClientEndpoint.asmx");
    // The trailing slash lets endpoint names such as ConnectToParakodWallet be appended directly,
    // so the stored URL must not already end in a slash.
    serverUrl += "/";
    dialog = new GetiraliDialog(this);

    final Intent intent = getIntent();
    guid = intent.getStringExtra("guid");
    walletIdentifier = intent.getStringExtra("WalletIdentifier");
    pageName = intent.getStringExtra("pageName");

    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    if (walletIdentifier != null) {
      paracodeInfoText.setVisibility(View.VISIBLE);
      paracodeLayout.setVisibility(View.VISIBLE);
      // Only the text before the first colon is shown, e.g. "ABC123:x" gives "ABC123"; a value
      // with no colon is used whole.
      paracodeEdit.setText(walletIdentifier.split(":")[0]);
      paracodeEnabled = true;
      // This is set by hand because setText above runs before the TextWatcher is attached, so the
      // watcher never sees that first text.
      paracodeSendLayout.setBackground(getResources().getDrawable(R.drawable.fab_button_background));
    }

    if (guid != null) {
      if (guid.equals("d92cf76f-7323-40e6-9eb1-7470265d6f75")) { // paracode entry is shown
        paracodeInfoText.setVisibility(View.VISIBLE);
        paracodeLayout.setVisibility(View.VISIBLE);
      } else if (guid.equals("bf8484ec-62f9-4be2-ab54-cde0db198c8c")) { // user QR code
        paracodeInfoText.setVisibility(View.VISIBLE);
        paracodeInfoText.setText(getString(R.string.qrcode_info));
      }
    }

    // Switches the send button between its enabled and disabled drawable as the field becomes
    // non-empty or empty.
    paracodeEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() > 0) {
          paracodeEnabled = true;
          paracodeSendLayout.setBackground(getResources().getDrawable(R.drawable.fab_button_background));
        } else {
          paracodeEnabled = false;
          paracodeSendLayout.setBackground(getResources().getDrawable(R.drawable.fab_button_disable));
        }
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });

    paracodeSendLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (paracodeEnabled) {
          // The argument order matches connectToParakodWallet: the typed code as target wallet, an
          // empty target QR, then the stored source wallet and QR identifiers, which become empty
          // strings when missing.
          new ParakodConnectTask().execute(paracodeEdit.getText().toString(), "", prefs.getString("paracodeGUID", ""), prefs.getString("QRCodeIdentifier", ""));
        }
      }
    });
  }

  @Override
  public void onResume() {
    super.onResume();
    if (hasCameraPermission()) {
      scannerView.startCamera();
      // Results from the scanner reach handleResult only after this handler is registered.
      scannerView.setResultHandler(this);
    } else if (!cameraDenied) {
      requestCameraPermission();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    scannerView.stopCamera();
  }

  private boolean hasCameraPermission() {
    return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
  }

  private void requestCameraPermission() {
    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
      ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 11);
    } else {
      ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 11);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    if (requestCode == 11) {
      // An empty grantResults, as when the request is cancelled, counts as a denial.
      cameraDenied = grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED;
      if (!cameraDenied) {
        scannerView.startCamera();
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      this.finish();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void handleResult(Result result) {
    // Without a guid there is no branch to take, so the activity closes with a server error.
    if (guid == null) {
      Toast.makeText(this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
      finish();
      return;
    }

    final String myResult = result.getText();
    Log.w("handleResult", myResult);

    final Intent intent = new Intent(this, SozlesmelerActivity.class);

    // The scanned text is URL-encoded into the QR parameter, e.g. "A&B" becomes
    // "?QR=A%26B&Token=...", and type 2 makes SozlesmelerActivity load the URL unchanged.
    if (guid.equals("bf8484ec-62f9-4be2-ab54-cde0db198c8c")) {
      intent.putExtra("type", 2);
      intent.putExtra("url", prefs.getString("UserQRHandler", "") + "?QR=" + Uri.encode(result.getText()) + "&Token=" + App.SESSION_VALUE);
      startActivity(intent);
      finish();
    } else if (guid.equals("d92cf76f-7323-40e6-9eb1-7470265d6f75")) {
      // Here the scan is sent as the target QR code with both wallet identifiers empty, and the
      // activity stays open so the reply can be shown in messageText.
      new ParakodConnectTask().execute("", result.getText(), "", prefs.getString("QRCodeIdentifier", ""));
    } else {
      intent.putExtra("type", 2);
      intent.putExtra("url", prefs.getString("OperatorQRHandler", "") + "?QR=" + Uri.encode(result.getText()) + "&Token=" + App.SESSION_VALUE);
      startActivity(intent);
      finish();
    }
  }

  /**
   * A raw AsyncTask whose parameters arrive as Object[]; execute must be given exactly the four
   * identifier strings that connectToParakodWallet indexes.
   */
  class ParakodConnectTask extends AsyncTask {

    private ParakodConnectTask() {
    }

    @Override
    protected Object doInBackground(Object[] params) {
      // Copying into String[] throws ArrayStoreException if any parameter is not a String.
      return connectToParakodWallet(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object o) {
      showResult((String) o);
    }

    /**
     * Builds the form from identifiers[0..3] plus session token, version code and stored user
     * hash, and returns whatever webServicePost gives back; showResult treats null as a failed
     * call.
     */
    protected String connectToParakodWallet(String... identifiers) {
      ServiceForUser serviceForUser = new ServiceForUser();
      Map<String, String> form = new HashMap<>();
      form.put("TargetWalletIdentifier", identifiers[0]);
      form.put("TargetQRCodeIdentifier", identifiers[1]);
      form.put("SourceWalletIdentifier", identifiers[2]);
      form.put("SourceWalletQRCodeIdentifier", identifiers[3]);
      form.put("Token",App.SESSION_VALUE);
      form.put("VersionCode", "VERSION_CODE_PLACEHOLDER");
      form.put("UserHash", prefs.getString("userHash",""));
      return serviceForUser.webServicePost(serverUrl + "ConnectToParakodWallet", form);
    }

    /**
     * Runs on the main thread through onPostExecute, so it can touch views and the dialog.
     */
    protected void showResult(String result) {
      super.onPostExecute(result);
      dialog.dismiss();
      if (result != null) {
        try {
          Log.d("data", result);
          JSONObject jsonObject = new JSONObject(result);
          // Message is read before success is checked, so a reply missing Message, success or, on
          // success, ParakodWalletAmount lands in the JSONException branch.
          messageText.setText(jsonObject.getString("Message"));
          if (jsonObject.getBoolean("success")) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("paracodeAmount", jsonObject.getString("ParakodWalletAmount"));
            editor.apply();
            messageText.setTextColor(getResources().getColor(R.color.colorPrimary));
          } else {
            messageText.setTextColor(getResources().getColor(R.color.red_500));
          }
        } catch (JSONException e) {
          e.printStackTrace();
          Toast.makeText(ScannerActivity.this, getString(R.string.hata_islem), Toast.LENGTH_SHORT).show();
          // A malformed reply closes the activity, while a null reply below only shows a toast and
          // leaves it open.
          finish();
        }
      } else {
        Toast.makeText(ScannerActivity.this, getString(R.string.hata_islem), Toast.LENGTH_SHORT).show();
      }
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // The dialog stays up until showResult dismisses it, whatever the outcome.
      dialog.show();
      dialog.setMessage(getString(R.string.parakod_baglaniyor));
    }
  }

}
