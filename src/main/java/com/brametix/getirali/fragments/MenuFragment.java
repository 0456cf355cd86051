/*
 * Shows the side menu stored as JSON in shared preferences and reacts to taps on its rows. Web
 * items open in an in-page WebView panel that grows out of the tapped row to almost full screen.
 * Tapping again, or tapping the toolbar, shrinks the panel back into the row. Native items either
 * close an open panel or start ScannerActivity for three fixed GUIDs. Each panel open or close
 * updates the adapter's selectedPosition, so the highlighted circle follows the current item. The
 * shared state is menuOpen and totalPosition, which every close animation reads back.
 */
package com.brametix.getirali.fragments;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brametix.getirali.MainActivity;
import com.brametix.getirali.R;
import com.brametix.getirali.ScannerActivity;
import com.brametix.getirali.adapter.ClickMenuItemListener;
import com.brametix.getirali.adapter.MenuItemAdapter;
import com.brametix.getirali.models.Menu;
import com.brametix.getirali.tools.App;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.splunk.mint.Mint;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuFragment extends Fragment implements ClickMenuItemListener{

    private static final String MAIN_ACTIVITY = "Ana Sayfa";

    /**
     * Row geometry in dp: the gap above each row and each row's height, used to work out where a
     * tapped row sits.
     */
    private static final int MARGIN_TOP =6;
    private static final int HEIGHT = 40;

    private RecyclerView menuList;
    private MenuItemAdapter menuItemAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private ArrayList<Menu> menuArrayList;
    private RelativeLayout selectedLayout;
    private View menuToolbar;
    public WebView webView;
    public WebBackForwardList webHistory;

    /**
     * True while the web panel is expanded; every branch of SelectedItem and menuPosition tests or
     * resets it.
     */
    public boolean menuOpen = false;

    /**
     * Vertical offset in dp of the last opened row, kept so the collapse animations can slide the
     * panel back to that row.
     */
    int totalPosition;
    private Tracker mTracker;
    private RelativeLayout arrowUp;
    private RelativeLayout arrowDown;

    private ProgressBar webProgress;

    SharedPreferences preferences;

    /**
     * GUID of the item to open once the view is built; SelectedItem clears it.
     */
    private String selectGUID = null;

    public MenuFragment() {
    }

    /**
     * A null guid leaves selectGUID null, so onCreateView opens nothing.
     */
    @SuppressLint("ValidFragment")
    public MenuFragment(String guid) {
        if (guid != null) {
            this.selectGUID = guid;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Runs before anything else here because every findViewById below reads from this inflated
        // view.
        View view = inflater.inflate(R.layout.fragment_menu,container, false);

        // Starts a Mint crash-reporting session and a named transaction each time the view is
        // created.
        Mint.initAndStartSession(getActivity(), "YOUR_MINT_API_KEY");
        Mint.transactionStart("Menu Fragment");

        // Must be set before initMenu, which reads the menu JSON from these preferences.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // The casts here and for the arrows require the host activity to be MainActivity.
        mTracker = ((MainActivity) getActivity()).getDefaultTracker();

        mTracker.setScreenName("Android - Menu");

        // Uses the stored userHash as the analytics client id; an empty string if none is saved.
        mTracker.setClientId(preferences.getString("userHash", ""));

        mTracker.send(new HitBuilders.ScreenViewBuilder().build());


        menuToolbar = view.findViewById(R.id.menu_toolbar);
        menuList = view.findViewById(R.id.menu_list);
        selectedLayout = view.findViewById(R.id.selected_layout);
        webView = view.findViewById(R.id.webview);
        webProgress = view.findViewById(R.id.web_progress);
        // The arrow views belong to the activity, and onResume hides them while this menu is
        // shown.
        arrowUp = ((MainActivity) getActivity()).arrowUp;
        arrowDown = ((MainActivity) getActivity()).arrowDown;

        // Toolbar taps only do something while a web panel is open, and then close it through
        // menuPosition.
        menuToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (menuOpen) {
                    menuPosition();
                }
            }
        });

        webView.setAnimationCacheEnabled(true);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        menuList.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        menuList.setLayoutManager(mLayoutManager);

        menuArrayList = new ArrayList<>();

        // Fills menuArrayList before the adapter is built on it, so list positions match adapter
        // positions.
        initMenu();

        menuItemAdapter = new MenuItemAdapter(getActivity(), menuArrayList,this);
        menuList.setAdapter(menuItemAdapter);
        // Must come after setAdapter, because SelectedItem reads and changes menuItemAdapter.
        if (selectGUID != null) {
            SelectItemFromMain(selectGUID);
        }

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();

        Mint.leaveBreadcrumb("Menu List Fragment Open");

        // Stops the soft keyboard from resizing or panning the layout, which would upset the
        // absolute Y positions the panel animations set.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        ((MainActivity)getActivity()).closeBehaviorState();
        arrowUp.setVisibility(View.GONE);
        arrowDown.setVisibility(View.GONE);
    }

    //Parse edilen menünün list'te ki itemlarının olusturulması
    private void initMenu() {
        // An empty string, the default when nothing is stored, leaves the menu empty.
        String menu = preferences.getString("menuElements", "");
        if (!menu.equals("")) {
            try {
                JSONArray json = new JSONArray(menu);
                // A missing key or a wrong type throws JSONException, which ends the loop; items
                // already added stay in the list.
                for (int i=0; i<json.length(); i++) {
                    JSONObject menuObject = json.getJSONObject(i);
                    Menu menuItem = new Menu();
                    menuItem.setIconText(menuObject.getString("IconText"));
                    menuItem.setGuid(menuObject.getString("GUID"));
                    menuItem.setImageUrl(menuObject.getString("IconUrl"));
                    menuItem.setMenuName(menuObject.getString("Name"));
                    menuItem.setNative(menuObject.getBoolean("IsNative"));
                    menuItem.setUrl(menuObject.getString("TargetUrl"));
                    // Items whose OrderNumber reads as the text "null" are not shown.
                    if (!menuObject.getString("OrderNumber").equals("null")) {
                        menuArrayList.add(menuItem);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }



    //Menü item'inin gene-animate edilmesi için üretilen metot's
    @Override
    public void SelectedItem(final int positionId, final String title, final boolean isNative, final String link, boolean calledFromMain) {
        // Clears the pending GUID, so a later onCreateView does not open this item again.
        selectGUID = null;
        if (!isNative) {
            if (menuOpen) {
                // Saved before the WebView is blanked below, so the delayed check can still
                // compare it against the new link.
                final String webURL = webView.getUrl();
                //Eger ki diger bir menu ögesine tiklanmis ve collapse olmamış ise collapse için gerekli animation
                ValueAnimator collapseAnimation = ValueAnimator.ofInt(selectedLayout.getLayoutParams().height, 0);
                collapseAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        selectedLayout.getLayoutParams().height = (int) valueAnimator.getAnimatedValue();
                        selectedLayout.requestLayout();
                    }
                });

                collapseAnimation.setDuration(500);
                collapseAnimation.start();
                // Slides the panel back to the row it opened from; dpToPx turns the dp offset
                // saved in totalPosition into pixels.
                ValueAnimator collapsePositionAnimation = ValueAnimator.ofInt((int)selectedLayout.getY(), MainActivity.dpToPx(totalPosition));
                collapsePositionAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        selectedLayout.setY((int)valueAnimator.getAnimatedValue());
                        selectedLayout.requestLayout();
                    }
                });

                collapsePositionAnimation.setDuration(300);
                collapsePositionAnimation.start();
                // Before API 18 the page is cleared with clearView; later versions load a blank
                // page instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    webView.clearView();
                } else {
                    webView.loadUrl("about:blank");
                }
                webView.clearHistory();
                menuOpen= false;

                //Kapanma animasyonundan sonra baska bir link secildiyse onu ac, url yoksa geri don
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (webURL == null || link == null) {
                            getActivity().onBackPressed();
                        } else if (!webURL.contains(link)) {
                            // calledFromMain is false here, so the re-entry highlights this row
                            // instead of toggling it off.
                            SelectedItem(positionId ,title, isNative, link, false);
                        }
                    }
                }, 450);
            } else {
                mTracker.setScreenName("Android - Menu - " + title);
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());

                //Url action icin mobil'te kalan accesstoken'in web'e token olarak verilmesi için gerekli method.
                if (App.SESSION_VALUE == null || App.SESSION_VALUE.equals("tokenValue")){
                    App.SESSION_VALUE = preferences.getString("sessionValue","tokenValue");
                }
                String url;

                // Appends the token as a query parameter: "page" becomes "page?Token=abc", and
                // "page?a=1" becomes "page?a=1&Token=abc".
                if (link.contains("?")){

                    url = link + "&Token=" + App.SESSION_VALUE;
                } else {
                    url =  link + "?Token=" + App.SESSION_VALUE;
                }

                webView.loadUrl(url);
                final String finalUrl = url;
                webView.setWebViewClient(new WebViewClient(){
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        webProgress.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);

                        // The toolbar appears only when the finished page is exactly the URL built
                        // above, not after navigating to another page.
                        if (view.getUrl().equals(finalUrl)) {
                            menuToolbar.setVisibility(View.VISIBLE);
                        }

                        webProgress.setVisibility(View.GONE);
                    }
                });

                // Top of the tapped row in dp: a 12 dp lead, plus 20, plus 46 dp (6 gap + 40
                // height) per row above it. Position 2 gives 2*6 + 12 + 2*40 + 20 = 124 dp.
                totalPosition = ((positionId * MARGIN_TOP) + (MARGIN_TOP*2) + (positionId*HEIGHT)+20);
                // Puts the panel over the tapped row first, so the animations below grow it from
                // there.
                selectedLayout.setY(MainActivity.dpToPx(totalPosition));

                DisplayMetrics metrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // Target panel height is the full display height minus 90 dp.
                int position = metrics.heightPixels - MainActivity.dpToPx(90);
                //Expand edilecek açılacak olan animation icin gerekli method
                ValueAnimator animation = ValueAnimator.ofInt(selectedLayout.getLayoutParams().height,position);
                animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        selectedLayout.getLayoutParams().height = (int) valueAnimator.getAnimatedValue();
                        selectedLayout.requestLayout();
                    }
                });

                animation.setDuration(400);
                animation.start();
                // Moves the panel from the row to a y of 5 pixels, in step with the 400 ms height
                // growth.
                ValueAnimator setTopAnimation = ValueAnimator.ofInt((int)selectedLayout.getY(), 5);
                setTopAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        selectedLayout.setY((int)valueAnimator.getAnimatedValue());
                        selectedLayout.requestLayout();
                    }
                });

                setTopAnimation.setDuration(400);
                setTopAnimation.start();
                menuOpen = true;
            }

            // A selection from the activity for the row that is already highlighted clears the
            // highlight instead of setting it again.
            if (menuItemAdapter.selectedPosition == positionId && calledFromMain) {
                // findViewHolderForLayoutPosition returns null for rows not laid out on screen;
                // then neither the circle nor the adapter is updated.
                MenuItemAdapter.ViewHolder holder = (MenuItemAdapter.ViewHolder)menuList.findViewHolderForLayoutPosition(positionId);
                if (holder != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        holder.backgroundCircle.setBackground(holder.itemView.getContext().getResources().getDrawable(R.drawable.circle_transparent));
                    }
                    menuItemAdapter.selectedPosition = -1;
                    menuItemAdapter.notifyItemChanged(positionId);
                }

            }else {
                //Onceki sectigimiz position'nin view durumunu deaktif'leycek olan kod blogu
                if (menuItemAdapter.selectedPosition != -1) {
                    MenuItemAdapter.ViewHolder holder = (MenuItemAdapter.ViewHolder) menuList.findViewHolderForLayoutPosition(menuItemAdapter.selectedPosition);
                    if (holder != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            holder.backgroundCircle.setBackground(holder.itemView.getContext().getResources().getDrawable(R.drawable.circle_transparent));
                        }
                        menuItemAdapter.notifyItemChanged(menuItemAdapter.selectedPosition);
                    }
                }

                //Yeni secimi set ettigimiz kod blogu
                menuItemAdapter.selectedPosition = positionId;
                MenuItemAdapter.ViewHolder holder = (MenuItemAdapter.ViewHolder)menuList.findViewHolderForLayoutPosition(positionId);
                if (holder != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        holder.backgroundCircle.setBackground(holder.itemView.getContext().getResources().getDrawable(R.drawable.circle_color_primary));
                    }
                    menuItemAdapter.notifyItemChanged(positionId);
                }
            }

        } else {
            // A native item clears any web-item highlight. selectedPosition is reset only when the
            // old row's holder is found.
            if (menuItemAdapter.selectedPosition != -1) {
                MenuItemAdapter.ViewHolder holder = (MenuItemAdapter.ViewHolder)menuList.findViewHolderForLayoutPosition(menuItemAdapter.selectedPosition);
                if (holder != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        holder.backgroundCircle.setBackground(holder.itemView.getContext().getResources().getDrawable(R.drawable.circle_transparent));
                    }
                    menuItemAdapter.notifyItemChanged(menuItemAdapter.selectedPosition);
                    menuItemAdapter.selectedPosition = -1;
                }
            }
            // If a web panel is open, a native tap only closes it and does not start the native
            // action.
            if (menuOpen) {
                ValueAnimator animation = ValueAnimator.ofInt(selectedLayout.getLayoutParams().height, 0);
                animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        selectedLayout.getLayoutParams().height = (int) valueAnimator.getAnimatedValue();
                        selectedLayout.requestLayout();
                    }
                });

                animation.setDuration(500);
                animation.start();

                ValueAnimator setTopAnimation = ValueAnimator.ofInt((int)selectedLayout.getY(), MainActivity.dpToPx(totalPosition));
                setTopAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        selectedLayout.setY((int)valueAnimator.getAnimatedValue());
                        selectedLayout.requestLayout();
                    }
                });
                setTopAnimation.setDuration(300);
                setTopAnimation.start();

                menuOpen= false;
            } else {
                mTracker.setScreenName("Android - Menu - " + title);
                // Sets the client id again before sending this screen view.
                mTracker.setClientId(preferences.getString("userHash", ""));
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());

                // Three fixed GUIDs open ScannerActivity, each passing its GUID and the item's
                // name as the page title. Any other native item just triggers the activity's back
                // handling.
                if (menuArrayList.get(positionId).getGuid().equals("74e18fa4-fc77-4b8b-b27d-dbe245d0305b")) {
                    Intent intent = new Intent(getActivity(), ScannerActivity.class);
                    intent.putExtra("guid", "74e18fa4-fc77-4b8b-b27d-dbe245d0305b");
                    intent.putExtra("pageName", menuArrayList.get(positionId).getMenuName());
                    getActivity().startActivity(intent);
                } else if (menuArrayList.get(positionId).getGuid().equals("d92cf76f-7323-40e6-9eb1-7470265d6f75")) {
                    Intent intent = new Intent(getActivity(), ScannerActivity.class);
                    intent.putExtra("guid", "d92cf76f-7323-40e6-9eb1-7470265d6f75");
                    intent.putExtra("pageName", menuArrayList.get(positionId).getMenuName());
                    getActivity().startActivity(intent);
                } else if (menuArrayList.get(positionId).getGuid().equals("bf8484ec-62f9-4be2-ab54-cde0db198c8c")) {
                    Intent intent = new Intent(getActivity(), ScannerActivity.class);
                    intent.putExtra("guid", "bf8484ec-62f9-4be2-ab54-cde0db198c8c");
                    intent.putExtra("pageName", menuArrayList.get(positionId).getMenuName());
                    getActivity().startActivity(intent);
                } else {
                    getActivity().onBackPressed();
                }
            }
        }
    }

    /**
     * Closes an open web panel from the toolbar: it clears the highlight, hides the toolbar,
     * shrinks and slides the panel back to totalPosition, and blanks the WebView. menuOpen ends
     * false, so the next tap on a web item opens it fresh.
     */
    public void menuPosition() {

        if (menuItemAdapter.selectedPosition != -1) {
            MenuItemAdapter.ViewHolder holder = (MenuItemAdapter.ViewHolder)menuList.findViewHolderForLayoutPosition(menuItemAdapter.selectedPosition);
            if (holder != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    holder.backgroundCircle.setBackground(holder.itemView.getContext().getResources().getDrawable(R.drawable.circle_transparent));
                }
                // Keeps the index before resetting it, so notifyItemChanged redraws the row that
                // was highlighted and not position -1.
                int tempPosition = menuItemAdapter.selectedPosition;
                menuItemAdapter.selectedPosition = -1;
                menuItemAdapter.notifyItemChanged(tempPosition);

            }
        }
        // Hidden at once, before the 500 ms shrink, so it cannot be tapped again mid-animation.
        menuToolbar.setVisibility(View.GONE);
        ValueAnimator animation = ValueAnimator.ofInt(selectedLayout.getLayoutParams().height,0);
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                selectedLayout.getLayoutParams().height = (int) valueAnimator.getAnimatedValue();
                selectedLayout.requestLayout();
            }
        });

        animation.setDuration(500);
        animation.start();
        ValueAnimator setTopAnimation = ValueAnimator.ofInt((int)selectedLayout.getY(), MainActivity.dpToPx(totalPosition));
        setTopAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                selectedLayout.setY((int)valueAnimator.getAnimatedValue());
                selectedLayout.requestLayout();
            }
        });

        setTopAnimation.setDuration(300);
        setTopAnimation.start();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webView.clearView();
        } else {
            webView.loadUrl("about:blank");
        }
        webView.clearHistory();
        menuOpen= false;
    }

    /**
     * Opens the first item whose GUID matches, ignoring case; with no match nothing happens. It
     * passes calledFromMain true, so asking for the item already highlighted clears its highlight.
     * It needs menuArrayList and menuItemAdapter to exist, which holds only after onCreateView.
     */
    public void SelectItemFromMain(String guid) {

        int position = -1;
        for (int i=0; i<menuArrayList.size(); i++) {
            if (menuArrayList.get(i).getGuid().toLowerCase().equals(guid.toLowerCase())) {
                position = i;
                break;
            }
        }

        if (position != -1) {
            this.SelectedItem(position, menuArrayList.get(position).getMenuName(), menuArrayList.get(position).getNative(), menuArrayList.get(position).getUrl(), true);
        }
    }
}
