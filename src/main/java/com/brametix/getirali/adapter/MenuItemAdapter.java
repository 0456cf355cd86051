/*
 * Shows a list of Menu entries in a RecyclerView as cells with an image, a name and a round
 * background, and passes taps on a cell to a ClickMenuItemListener. onCreateViewHolder inflates
 * cell_menu_item, and ViewHolder looks up its views once. onBindViewHolder then fills those views
 * for one position. The public selectedPosition field is set from outside and decides which cell
 * gets the primary-colored circle. It starts at -1, so no cell matches until a caller sets it.
 */
package com.brametix.getirali.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brametix.getirali.R;
import com.brametix.getirali.models.Menu;
import com.brametix.getirali.tools.RobotoTextRegular;

import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

public class MenuItemAdapter extends RecyclerView.Adapter<MenuItemAdapter.ViewHolder> {
    public int selectedPosition = -1;
    private ArrayList<Menu> menuItems;
    private ClickMenuItemListener clickListener;

    /**
     * The context argument is not kept. The list is stored by reference, so changes made to it by
     * the caller appear once the adapter is told to rebind.
     */
    public MenuItemAdapter(Context context, ArrayList<Menu> menuItems, ClickMenuItemListener clickListener) {
        this.clickListener = clickListener;
        this.menuItems = menuItems;
    }

    @Override
    public MenuItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                         int viewType) {

        //Inflate the layout, initialize the View Holder
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_menu_item, parent, false);
        return new ViewHolder(v);

    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Only position 0 with an icon text other than the literal string "null" shows text in
        // place of a circle. For example, position 0 with "5" shows "5" in DIN-Medium with no
        // background, while position 3 always takes the else branch, whatever its icon text.
        if (!menuItems.get(position).getIconText().equals("null") && position == 0) {
            // The typeface is loaded from the app assets again on every bind of position 0.
            Typeface typeface = Typeface.createFromAsset(holder.icon.getContext().getAssets(), "DIN-Medium.otf");
            holder.iconText.setTypeface(typeface);
            // View.setBackground exists from API 16 (Jelly Bean). On older devices the circle
            // keeps whatever background it already had.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                holder.backgroundCircle.setBackground(null);
            }
            holder.iconText.setText(menuItems.get(position).getIconText());
        } else {
            // The text is cleared because a recycled holder may still carry the text it showed for
            // position 0.
            holder.iconText.setText("");
            if (selectedPosition == position) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    holder.backgroundCircle.setBackground(holder.itemView.getContext().getResources().getDrawable(R.drawable.circle_color_primary));
                }
            } else {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    holder.backgroundCircle.setBackground(holder.itemView.getContext().getResources().getDrawable(R.drawable.circle_transparent));
                }
            }
        }

        holder.txtHeader.setText(menuItems.get(position).getMenuName());
        // Glide loads the image URL into the icon. SOURCE keeps the originally downloaded data in
        // the disk cache, and fitCenter scales the image to fit inside the view.
        Glide
                .with(holder.background.getContext())
                .load(menuItems.get(position).getImageUrl())
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .fitCenter()
                .into(holder.icon);
        // A tap passes the bound position, menu name, getNative value, URL and a fixed true to the
        // listener.
        holder.background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.SelectedItem(position, menuItems.get(position)
                        .getMenuName(), menuItems.get(position).getNative(), menuItems.get(position).getUrl(), true);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return (null != menuItems ? menuItems.size() : 0);
    }

    /**
     * Holds the views of one cell so each bind skips the findViewById lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public AutofitTextView iconText;
        public RobotoTextRegular txtHeader;
        public RelativeLayout background, backgroundCircle;
        public ImageView icon;


        public ViewHolder(final View itemLayoutView) {
            super(itemLayoutView);
            iconText = itemLayoutView.findViewById(R.id.text_icon);
            txtHeader = itemLayoutView.findViewById(R.id.menu_name);
            background = itemLayoutView.findViewById(R.id.background);
            backgroundCircle = itemLayoutView.findViewById(R.id.background_circle);
            icon = itemLayoutView.findViewById(R.id.menu_image);
        }
    }
}
