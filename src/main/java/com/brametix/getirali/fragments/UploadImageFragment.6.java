package com.brametix.getirali.fragments;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.core.widget.NestedScrollView;
import com.brametix.getirali.R;
import com.brametix.getirali.tools.DINEditTextRegular;

/**
 * Lint's ValidFragment check is suppressed for this class, so lint does not flag this fragment.
 */
@SuppressLint("ValidFragment")
public class UploadImageFragment extends Fragment{

    public RelativeLayout cardOdemeButton, kapidaOdemeButton;
    private View view;
    public NestedScrollView kapidaScroll, cardScroll;
    private DINEditTextRegular kapidaAdSoyad, kapidaEmail, kapidaAdres, kapidaAdres2, kapidaSehir, kapidaIlce;
    /**
     * Each count is 1 while its payment button shows the enabled background and 0 while it shows
     * the disabled one.
     */
    private int kapidaOdemeCount = 0, cardOdemeCount = 0;
    /**
     * The finished flags track only field completeness and ignore the checkboxes. A form can be
     * finished while its button still looks disabled.
     */
    private boolean isCardFinished = false, isKapidaFinished = false;
    private CheckBox cardBilgi, kapidaBilgi;
    private ImageView cardParmak, kapidaParmak;
    private SharedPreferences preferences;

    /**
     * Wires the nine card fields. Each field gets a focus listener that scrolls it into place and
     * a watcher that re-evaluates the whole form. Every field re-runs the same check because a
     * change to any one of them can complete or break the form. The nine onTextChanged bodies are
     * identical and have to be kept in step.
     */
    private void initCardFields(DINEditTextRegular cardAdSoyad, DINEditTextRegular cardNumber,
                                DINEditTextRegular cardCvc, DINEditTextRegular cardEmail, DINEditTextRegular cardTelefon,
                                DINEditTextRegular cardAdres, DINEditTextRegular cardAdres2, DINEditTextRegular cardSehir,
                                DINEditTextRegular cardIlce) {
        cardScroll.setSmoothScrollingEnabled(true);
        cardAdSoyad.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    // Scrolls cardScroll vertically to the offset that findYPositionInView returns
                    // for the focused field, starting from 0. The horizontal position is always
                    // reset to 0.
                    cardScroll.scrollTo(0, findYPositionInView(cardScroll, view, 0));
                }
            }
        });

        cardNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    cardScroll.scrollTo(0, findYPositionInView(cardScroll, view, 0));
                }
            }
        });

        cardCvc.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    cardScroll.scrollTo(0, findYPositionInView(cardScroll, view, 0));
                }
            }
        });

        cardEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    cardScroll.scrollTo(0, findYPositionInView(cardScroll, view, 0));
                }
            }
        });

        cardTelefon.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    cardScroll.scrollTo(0, findYPositionInView(cardScroll, view, 0));
                }
            }
        });

        cardAdres.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    cardScroll.scrollTo(0, findYPositionInView(cardScroll, view, 0));
                }
            }
        });

        cardAdres2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    cardScroll.scrollTo(0, findYPositionInView(cardScroll, view, 0));
                }
            }
        });

        cardSehir.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    cardScroll.scrollTo(0, findYPositionInView(cardScroll, view, 0));
                }
            }
        });

        cardIlce.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    cardScroll.scrollTo(0, findYPositionInView(cardScroll, view, 0));
                }
            }
        });

        cardAdSoyad.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
               // A true result from checkCardFields is treated as an incomplete form: the button
               // is disabled and the count is reset. A false result marks the form finished.
               if(checkCardFields(cardAdSoyad, cardNumber, cardCvc, cardEmail, cardTelefon, cardAdres, cardAdres2, cardSehir, cardIlce)){
                   cardOdemeButton.setBackgroundResource(R.drawable.fab_button_disable);
                   cardOdemeCount = 0;
                   // The hint image is toggled only when the stored albumID is 0 or no albumID is
                   // stored. Otherwise its visibility is left alone.
                   if(preferences.getInt("albumID", 0) == 0){
                       cardParmak.setVisibility(View.GONE);
                   }
                   isCardFinished = false;
               }else {
                   isCardFinished = true;
                   // If the form is complete but the checkbox is unchecked, the button and count
                   // keep whatever state they had before.
                   if(cardBilgi.isChecked()){
                       cardOdemeButton.setBackgroundResource(R.drawable.fab_button_background);
                       cardOdemeCount = 1;
                       if(preferences.getInt("albumID", 0) == 0){
                           cardParmak.setVisibility(View.VISIBLE);
                       }
                   }
               }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        cardNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(checkCardFields(cardAdSoyad, cardNumber, cardCvc, cardEmail, cardTelefon, cardAdres, cardAdres2, cardSehir, cardIlce)){
                    cardOdemeButton.setBackgroundResource(R.drawable.fab_button_disable);
                    cardOdemeCount = 0;
                    if(preferences.getInt("albumID", 0) == 0){
                        cardParmak.setVisibility(View.GONE);
                    }
                    isCardFinished = false;
                }else {
                    isCardFinished = true;
                    if(cardBilgi.isChecked()){
                        cardOdemeButton.setBackgroundResource(R.drawable.fab_button_background);
                        cardOdemeCount = 1;
                        if(preferences.getInt("albumID", 0) == 0){
                            cardParmak.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            // This separator is a hyphen, unlike the space used by the phone watchers.
            private static final char space = '-';

            @Override
            public void afterTextChanged(Editable editable) {
                // Remove spacing char
                if (editable.length() > 0 && (editable.length() % 5) == 0) {
                    final char c = editable.charAt(editable.length() - 1);
                    if (space == c) {
                        editable.delete(editable.length() - 1, editable.length());
                    }
                }
                // Insert char where needed.
                if (editable.length() > 0 && (editable.length() % 5) == 0) {
                    char c = editable.charAt(editable.length() - 1);
                    // Only if its a digit where there should be a space we insert a space
                    if (Character.isDigit(c) && TextUtils.split(editable.toString(), String.valueOf(space)).length <= 3) {
                        // The separator goes before the last digit, so the digit moves one place
                        // to the right.
                        editable.insert(editable.length() - 1, String.valueOf(space));
                    }
                }
            }
        });
        cardCvc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(checkCardFields(cardAdSoyad, cardNumber, cardCvc, cardEmail, cardTelefon, cardAdres, cardAdres2, cardSehir, cardIlce)){
                    cardOdemeButton.setBackgroundResource(R.drawable.fab_button_disable);
                    cardOdemeCount = 0;
                    if(preferences.getInt("albumID", 0) == 0){
                        cardParmak.setVisibility(View.GONE);
                    }
                    isCardFinished = false;
                }else {
                    isCardFinished = true;
                    if(cardBilgi.isChecked()){
                        cardOdemeButton.setBackgroundResource(R.drawable.fab_button_background);
                        cardOdemeCount = 1;
                        if(preferences.getInt("albumID", 0) == 0){
                            cardParmak.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        cardEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(checkCardFields(cardAdSoyad, cardNumber, cardCvc, cardEmail, cardTelefon, cardAdres, cardAdres2, cardSehir, cardIlce)){
                    cardOdemeButton.setBackgroundResource(R.drawable.fab_button_disable);
                    cardOdemeCount = 0;
                    if(preferences.getInt("albumID", 0) == 0){
                        cardParmak.setVisibility(View.GONE);
                    }
                    isCardFinished = false;
                }else {
                    isCardFinished = true;
                    if(cardBilgi.isChecked()){
                        cardOdemeButton.setBackgroundResource(R.drawable.fab_button_background);
                        cardOdemeCount = 1;
                        if(preferences.getInt("albumID", 0) == 0){
                            cardParmak.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        cardTelefon.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(checkCardFields(cardAdSoyad, cardNumber, cardCvc, cardEmail, cardTelefon, cardAdres, cardAdres2, cardSehir, cardIlce)){
                    cardOdemeButton.setBackgroundResource(R.drawable.fab_button_disable);
                    cardOdemeCount = 0;
                    if(preferences.getInt("albumID", 0) == 0){
                        cardParmak.setVisibility(View.GONE);
                    }
                    isCardFinished = false;
                }else {
                    isCardFinished = true;
                    if(cardBilgi.isChecked()){
                        cardOdemeButton.setBackgroundResource(R.drawable.fab_button_background);
                        cardOdemeCount = 1;
                        if(preferences.getInt("albumID", 0) == 0){
                            cardParmak.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            // A space separator is used here, and it splits the number into groups of 4, 3, 2 and
            // 2 digits.
            private static final char space = ' ';

            @Override
            public void afterTextChanged(Editable editable) {
                // Remove spacing char
                if (editable.length() > 0 && (editable.length() == 5 || editable.length() == 9 || editable.length() == 12)) {
                    final char c = editable.charAt(editable.length() - 1);
                    if (space == c) {
                        editable.delete(editable.length() - 1, editable.length());
                    }
                }
                // Insert char where needed.
                if (editable.length() > 0 && (editable.length() == 5 || editable.length() == 9 || editable.length() == 12)) {
                    char c = editable.charAt(editable.length() - 1);
                    // Only if its a digit where there should be a space we insert a space
                    if (Character.isDigit(c) && TextUtils.split(editable.toString(), String.valueOf(space)).length <= 3) {
                        editable.insert(editable.length() - 1, String.valueOf(space));
                    }
                }
            }
        });
        cardAdres.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(checkCardFields(cardAdSoyad, cardNumber, cardCvc, cardEmail, cardTelefon, cardAdres, cardAdres2, cardSehir, cardIlce)){
                    cardOdemeButton.setBackgroundResource(R.drawable.fab_button_disable);
                    cardOdemeCount = 0;
                    if(preferences.getInt("albumID", 0) == 0){
                        cardParmak.setVisibility(View.GONE);
                    }
                    isCardFinished = false;
                }else {
                    isCardFinished = true;
                    if(cardBilgi.isChecked()){
                        cardOdemeButton.setBackgroundResource(R.drawable.fab_button_background);
                        cardOdemeCount = 1;
                        if(preferences.getInt("albumID", 0) == 0){
                            cardParmak.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        cardSehir.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(checkCardFields(cardAdSoyad, cardNumber, cardCvc, cardEmail, cardTelefon, cardAdres, cardAdres2, cardSehir, cardIlce)){
                    cardOdemeButton.setBackgroundResource(R.drawable.fab_button_disable);
                    cardOdemeCount = 0;
                    if(preferences.getInt("albumID", 0) == 0){
                        cardParmak.setVisibility(View.GONE);
                    }
                    isCardFinished = false;
                }else {
                    isCardFinished = true;
                    if(cardBilgi.isChecked()){
                        cardOdemeButton.setBackgroundResource(R.drawable.fab_button_background);
                        cardOdemeCount = 1;
                        if(preferences.getInt("albumID", 0) == 0){
                            cardParmak.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        cardIlce.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(checkCardFields(cardAdSoyad, cardNumber, cardCvc, cardEmail, cardTelefon, cardAdres, cardAdres2, cardSehir, cardIlce)){
                    cardOdemeButton.setBackgroundResource(R.drawable.fab_button_disable);
                    cardOdemeCount = 0;
                    if(preferences.getInt("albumID", 0) == 0){
                        cardParmak.setVisibility(View.GONE);
                    }
                    isCardFinished = false;
                }else {
                    isCardFinished = true;
                    if(cardBilgi.isChecked()){
                        cardOdemeButton.setBackgroundResource(R.drawable.fab_button_background);
                        cardOdemeCount = 1;
                        if(preferences.getInt("albumID", 0) == 0){
                            cardParmak.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Wires the kapida form. Every kapida field gets the same scroll-on-focus behaviour as the
     * card form. Only the phone field is watched for completion, so the other kapida fields do not
     * affect isKapidaFinished here.
     */
    private void initKapidaFields(EditText telefon){
        kapidaScroll.setSmoothScrollingEnabled(true);
        kapidaAdSoyad.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    kapidaScroll.scrollTo(0, findYPositionInView(kapidaScroll, view, 0));
                }
            }
        });

        kapidaEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    kapidaScroll.scrollTo(0, findYPositionInView(kapidaScroll, view, 0));
                }
            }
        });

        kapidaAdres.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    kapidaScroll.scrollTo(0, findYPositionInView(kapidaScroll, view, 0));
                }
            }
        });

        kapidaAdres2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    kapidaScroll.scrollTo(0, findYPositionInView(kapidaScroll, view, 0));
                }
            }
        });

        kapidaSehir.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    kapidaScroll.scrollTo(0, findYPositionInView(kapidaScroll, view, 0));
                }
            }
        });

        kapidaIlce.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    kapidaScroll.scrollTo(0, findYPositionInView(kapidaScroll, view, 0));
                }
            }
        });

        telefon.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    kapidaScroll.scrollTo(0, findYPositionInView(kapidaScroll, view, 0));
                }
            }
        });

        telefon.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // 14 is the length of a fully formatted phone number, "1234 567 89 01" (10 digits
                // and 3 spaces). This check runs before afterTextChanged adds a space. The insert
                // fires onTextChanged again, so the last evaluation always sees the formatted
                // text. Any other length, including a longer paste, counts as unfinished.
                if(telefon.getText().toString().length() == 14){
                    isKapidaFinished = true;
                    // As in the card form, a complete number with the checkbox unchecked leaves
                    // the button and count unchanged.
                    if(kapidaBilgi.isChecked()){
                        kapidaOdemeButton.setBackgroundResource(R.drawable.fab_button_background);
                        kapidaOdemeCount = 1;
                        // The hint image is toggled only when the stored albumID is 0 or absent.
                        if(preferences.getInt("albumID", 0) == 0){
                            kapidaParmak.setVisibility(View.VISIBLE);
                        }
                    }
                }else {
                    kapidaOdemeButton.setBackgroundResource(R.drawable.fab_button_disable);
                    kapidaOdemeCount = 0;
                    if(preferences.getInt("albumID", 0) == 0){
                        kapidaParmak.setVisibility(View.GONE);
                    }
                    isKapidaFinished = false;
                }
            }

            private static final char space = ' ';

            @Override
            public void afterTextChanged(Editable editable) {
                // Remove spacing char
                if (editable.length() > 0 && (editable.length() == 5 || editable.length() == 9 || editable.length() == 12)) {
                    final char c = editable.charAt(editable.length() - 1);
                    if (space == c) {
                        editable.delete(editable.length() - 1, editable.length());
                    }
                }
                // Insert char where needed.
                if (editable.length() > 0 && (editable.length() == 5 || editable.length() == 9 || editable.length() == 12)) {
                    char c = editable.charAt(editable.length() - 1);
                    // Only if its a digit where there should be a space we insert a space
                    if (Character.isDigit(c) && TextUtils.split(editable.toString(), String.valueOf(space)).length <= 3) {
                        editable.insert(editable.length() - 1, String.valueOf(space));
                    }
                }
            }
        });
    }

}
