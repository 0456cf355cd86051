package com.brametix.getirali.fragments;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.core.widget.NestedScrollView;
import com.brametix.getirali.R;
import com.brametix.getirali.tools.DINEditTextRegular;

/**
 * Holds three parallel sets of contact fields (card, kapida, eft) and keeps them in sync through
 * changePaymentMethod; only the eft set is validated live.
 */
@SuppressLint("ValidFragment")
public class UploadImageFragment extends Fragment {
    public NestedScrollView eftScroll;
    public RelativeLayout kapidaOdemeAdSoyadLayout, kapidaOdemeAdresLayout, kapidaOdemeAdres2Layout;

    private View view;
    public RelativeLayout kapidaOdemeSehirLayout, kapidaOdemeEmailLayout, eftOdemeButton;

    /**
     * paymentType stays -1 until the first changePaymentMethod call. eftOdemeCount is 1 while the
     * eft button shows as enabled and 0 otherwise.
     */
    private int paymentType = -1, eftOdemeCount = 0;

    private boolean isEFTFinished = false;
    /**
     * Stays empty until a bank is chosen. While empty, checkEftFields reports the form incomplete.
     */
    private String selectedBank = "";
    private DINEditTextRegular kapidaAdSoyad, kapidaEmail, kapidaTelefon, kapidaAdres, kapidaAdres2, kapidaSehir, kapidaIlce;
    private DINEditTextRegular cardAdSoyad, cardEmail, cardTelefon, cardAdres, cardAdres2, cardSehir, cardIlce;
    private DINEditTextRegular eftAdSoyad, eftEmail, eftTelefon, eftAdres, eftAdres2, eftSehir, eftIlce;
    private CheckBox eftBilgi;
    private ImageView eftParmak;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    /**
     * Returns true when the eft form is incomplete, so callers negate it. eftAdres2 is not
     * checked, and an empty selectedBank also counts as incomplete.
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
        // The phone needs at least 14 characters, counting the dashes the watcher adds: 11 digits
        // plus 3 separators, e.g. "1234-567-89-01".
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

    private void initEftFields(DINEditTextRegular eftAdSoyad, DINEditTextRegular eftEmail, DINEditTextRegular eftTelefon, DINEditTextRegular eftAdres, DINEditTextRegular eftAdres2, DINEditTextRegular eftSehir, DINEditTextRegular eftIlce) {
        eftScroll.setSmoothScrollingEnabled(true);
        // Each eft field scrolls eftScroll on focus to the vertical offset findYPositionInView
        // returns, so the focused field is brought into view.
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
        // Every eft field except eftAdres2 re-runs the full completeness check on each edit, so
        // the button tracks whichever field changed last.
        eftAdSoyad.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The eft button is enabled only when every required field is filled and eftBilgi
                // is checked. If the form is complete but unchecked, the button and eftOdemeCount
                // keep their previous state.
                if (!checkEftFields(eftAdSoyad, eftEmail, eftTelefon, eftAdres, eftAdres2, eftSehir, eftIlce)) {
                    isEFTFinished = true;
                    if (eftBilgi.isChecked()) {
                        eftOdemeButton.setBackgroundResource(R.drawable.fab_button_background);

                        eftOdemeCount = 1;
                        // eftParmak is shown or hidden only while no albumID is stored (default
                        // 0). Otherwise its visibility is left alone.
                        if (preferences.getInt("albumID", 0) == 0)
                            eftParmak.setVisibility(View.VISIBLE);
                    }

                } else {
                    // Any incomplete field disables the button regardless of eftBilgi.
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

            // The separator is a dash, whatever the constant's name says.
            private static final char space = '-';

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do nothing.
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The separator insertion in afterTextChanged re-enters this method, so
                // completeness is judged again on the formatted text that the 14-character rule
                // expects.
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
                // Remove separator char
                if (s.length() > 0 && (s.length() == 5 || s.length() == 9 || s.length() == 12)) {
                    final char c = s.charAt(s.length() - 1);
                    if (space == c) {
                        // The length drops to 4, 8 or 11, which are not trigger lengths, so the
                        // insert step below does nothing on this pass.
                        s.delete(s.length() - 1, s.length());
                    }
                }

                // Insert char where needed.
                if (s.length() > 0 && (s.length() == 5 || s.length() == 9 || s.length() == 12)) {
                    final char c = s.charAt(s.length() - 1);
                    // Only if its a digit where there should be a separator we insert a separator
                    if (Character.isDigit(c) && TextUtils.split(s.toString(), String.valueOf(space)).length <= 3) {
                        // After insertion the length becomes 6, 10 or 13. None of these is a
                        // trigger length, so the watcher re-entering on this edit does not insert
                        // again.
                        s.insert(s.length() - 1, String.valueOf(space));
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

    public void changePaymentMethod(int radioPosition) {
        // Position 0 is the card set, 1 the kapida set and 2 the eft set. The outer switch is the
        // newly chosen method, the inner one the previous method. Values flow from previous to
        // new. On the first call (-1) or a repeat of the same position nothing is copied.
        if (paymentType != -1) {
            switch (radioPosition) {
                case 0:
                    switch (paymentType) {
                        case 1:
                            // copyValues takes its fields positionally as name, phone, email,
                            // address, address2, city, ilce. This differs from checkEftFields,
                            // which takes name, email, phone.
                            copyValues(kapidaAdSoyad, kapidaTelefon, kapidaEmail, kapidaAdres, kapidaAdres2, kapidaSehir, kapidaIlce,
                                    cardAdSoyad, cardTelefon, cardEmail, cardAdres, cardAdres2, cardSehir, cardIlce);
                            break;
                        case 2:
                            copyValues(eftAdSoyad, eftTelefon, eftEmail, eftAdres, eftAdres2, eftSehir, eftIlce,
                                    cardAdSoyad, cardTelefon, cardEmail, cardAdres, cardAdres2, cardSehir, cardIlce);
                            break;
                    }
                    break;
                case 1:
                    switch (paymentType) {
                        case 0:
                            copyValues(cardAdSoyad, cardTelefon, cardEmail, cardAdres, cardAdres2, cardSehir, cardIlce,
                                    kapidaAdSoyad, kapidaTelefon, kapidaEmail, kapidaAdres, kapidaAdres2, kapidaSehir, kapidaIlce);
                            break;
                        case 2:
                            copyValues(eftAdSoyad, eftTelefon, eftEmail, eftAdres, eftAdres2, eftSehir, eftIlce,
                                    kapidaAdSoyad, kapidaTelefon, kapidaEmail, kapidaAdres, kapidaAdres2, kapidaSehir, kapidaIlce);
                            break;
                    }
                    break;
                case 2:
                    switch (paymentType) {
                        case 0:
                            copyValues(cardAdSoyad, cardTelefon, cardEmail, cardAdres, cardAdres2, cardSehir, cardIlce,
                                    eftAdSoyad, eftTelefon, eftEmail, eftAdres, eftAdres2, eftSehir, eftIlce);
                            break;
                        case 1:
                            copyValues(kapidaAdSoyad, kapidaTelefon, kapidaEmail, kapidaAdres, kapidaAdres2, kapidaSehir, kapidaIlce,
                                    eftAdSoyad, eftTelefon, eftEmail, eftAdres, eftAdres2, eftSehir, eftIlce);
                            break;
                    }
                    break;
            }
        }
        // Must come after the copy, since the switch above reads the previous method.
        paymentType = radioPosition;
        //KAPIDA ALANLARI

        if (!preferences.getString("nameSurname", "").equals("") && !preferences.getString("nameSurname", "").equals("null")) {
            kapidaAdSoyad.setText(preferences.getString("nameSurname", ""));
            kapidaOdemeAdSoyadLayout.setVisibility(View.VISIBLE);
        }
        // The phone has no layout to reveal, unlike the other prefilled fields.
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
        // The ilce field has no layout to reveal either.
        if (!preferences.getString("ilce", "").equals("") && !preferences.getString("ilce", "").equals("null")) {
            kapidaIlce.setText(preferences.getString("ilce", ""));
        }

    }

    private void copyValues(DINEditTextRegular from1, DINEditTextRegular from2, DINEditTextRegular from3, DINEditTextRegular from4, DINEditTextRegular from5, DINEditTextRegular from6, DINEditTextRegular from7,
                            DINEditTextRegular to1, DINEditTextRegular to2, DINEditTextRegular to3, DINEditTextRegular to4, DINEditTextRegular to5, DINEditTextRegular to6, DINEditTextRegular to7) {
        // An empty source never blanks the target. An equal value is skipped so setText does not
        // re-run the target's text watchers for nothing.
        if (!from1.getText().toString().equals("") && !from1.getText().toString().equals(to1.getText().toString())) {
            to1.setText(from1.getText().toString());
            // Each copied value is also stored under its preference key, so the kapida refill in
            // changePaymentMethod reads what was just copied.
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
        // A single synchronous write for all keys. It runs even when nothing was put, and needs
        // editor assigned before any call.
        editor.commit();
    }

}
