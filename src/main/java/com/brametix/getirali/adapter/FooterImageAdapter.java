/*
 * Shows the selected images as a thumbnail strip. The item at positionEdit gets a border, and an
 * icon reflects each image's crop state. Local images (type 0) load through Glide; others load
 * their thumbnail URL through Universal Image Loader. When a local file fails to load, its
 * database row is deleted in the background, its guid is recorded, and MainActivity is told
 * through DeletedItemBottom. Setting refresh before a rebind forces fresh decodes until the last
 * item is bound. The context must be a MainActivity, because taps and load failures cast it.
 */
package com.brametix.getirali.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.StringSignature;
import com.brametix.getirali.MainActivity;
import com.brametix.getirali.R;
import com.brametix.getirali.databases.ImageDBAdapter;
import com.brametix.getirali.models.Images;
import com.brametix.getirali.tools.RobotoTextRegular;
import com.brametix.getirali.tools.RoundRectCornerImageView;
import com.brametix.getirali.tools.peekandpop.PeekAndPop;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.sql.SQLException;
import java.util.ArrayList;

public class FooterImageAdapter
  extends RecyclerView.Adapter<FooterImageAdapter.ViewHolder>
{
  public Context context;
  /**
   * Opened in the constructor and used only by DeleteRowTask to remove rows by guid.
   */
  private ImageDBAdapter dbAdapter;
  public ArrayList<Images> images = null;
  private PeekAndPop peekAndPop;
  public int positionEdit;
  private DisplayImageOptions displayOptions;
  private ImageLoader imageLoader;
  /**
   * Counts local files that failed to load; their guids go into notFoundGuids.
   */
  public int totalNotFoundItem = 0;
  /**
   * While true, binds cancel the view's earlier Glide load and use an uncached, differently keyed
   * request, so edited files are decoded anew.
   */
  public boolean refresh = false;
  /**
   * Filled by the Glide failure callbacks; this class never clears it.
   */
  public ArrayList<String> notFoundGuids = new ArrayList();
  
  public FooterImageAdapter(Context context, ArrayList<Images> images, int positionEdit, PeekAndPop peekAndPop)
  {
    this.peekAndPop = peekAndPop;
    this.context = context;
    this.images = images;
    this.positionEdit = positionEdit;
    try
    {
      this.dbAdapter = new ImageDBAdapter(context);
      this.dbAdapter.open();
    }
    catch (SQLException e)
    {
      // A failed open is only printed, and construction carries on with the same dbAdapter.
      e.printStackTrace();
    }
    // Shows the cell background while loading, caches nothing in memory or on disk, honours EXIF
    // orientation, and decodes as RGB_565 (2 bytes per pixel instead of 4).
    this.displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.image_cell_background).cacheInMemory(false).cacheOnDisk(false).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    this.imageLoader = ImageLoader.getInstance();
    // ImageLoader is a shared singleton, and init is called again every time an adapter is
    // constructed.
    this.imageLoader.init(ImageLoaderConfiguration.createDefault(context));
  }
  
  public FooterImageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_footer_images, parent, false);
    return new ViewHolder(view);
  }
  
  public void onBindViewHolder(ViewHolder holder, final int position)
  {
    // The border marks the item at positionEdit.
    if (this.positionEdit == position) {
      holder.selectedBorder.setVisibility(View.VISIBLE);
    } else {
      holder.selectedBorder.setVisibility(View.GONE);
    }
    // A value of 1 shows the tektik icon, 2 or more shows cifttik, and any lower value hides the
    // icon.
    if (this.images.get(position).getIsCroped() == 1)
    {
      holder.croppedIcon.setVisibility(View.VISIBLE);
      holder.croppedIcon.setImageResource(R.drawable.tektik);
    }
    else if (this.images.get(position).getIsCroped() >= 2)
    {
      holder.croppedIcon.setVisibility(View.VISIBLE);
      holder.croppedIcon.setImageResource(R.drawable.cifttik);
    }
    else
    {
      holder.croppedIcon.setVisibility(View.GONE);
    }
    // Type 0 is a local file loaded by path; any other type shows its thumbnail URL instead.
    if (this.images.get(position).getType() == 0)
    {
      // Clearing first cancels whatever request this recycled view still holds.
      if (this.refresh) {
        Glide.clear(holder.imageView);
      }
      if (this.refresh) {
        // The "refresh" suffix changes the cache key and the disk cache is off, so Glide cannot
        // return the thumbnail cached under the plain path.
        Glide.with(holder.itemView.getContext()).load("file://" + this.images.get(position).getImagePath()).override(90, 90).diskCacheStrategy(DiskCacheStrategy.NONE).signature(new StringSignature(this.images.get(position).getImagePath() + "refresh")).skipMemoryCache(true).listener(new RequestListener<String, GlideDrawable>()
        {
          public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource)
          {
            // The position was captured at bind time. If the list has since shrunk below it,
            // nothing is cleaned up and false lets Glide handle the failure itself.
            if (position < FooterImageAdapter.this.images.size())
            {
              // Deletes the row off the main thread, records the guid and count, and notifies
              // MainActivity. Returning true marks the failure as handled here.
              new DeleteRowTask().execute(new String[] { FooterImageAdapter.this.images.get(position).getGuid(), "" + position });
              FooterImageAdapter.this.notFoundGuids.add(FooterImageAdapter.this.images.get(position).getGuid());
              FooterImageAdapter.this.totalNotFoundItem += 1;
              ((MainActivity)FooterImageAdapter.this.context).DeletedItemBottom(FooterImageAdapter.this.images.get(position).getImagePath());
              return true;
            }
            return false;
          }
          
          public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource)
          {
            return false;
          }
        }).centerCrop().into(holder.imageView);
      } else {
        // Normal load: the source is cached on disk under the plain path as its key, while the
        // memory cache is still skipped.
        Glide.with(holder.itemView.getContext()).load("file://" + this.images.get(position).getImagePath()).override(90, 90).diskCacheStrategy(DiskCacheStrategy.SOURCE).signature(new StringSignature(this.images.get(position).getImagePath())).skipMemoryCache(true).listener(new RequestListener<String, GlideDrawable>()
        {
          public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource)
          {
            // Same failure handling as the refresh branch.
            if (position < FooterImageAdapter.this.images.size())
            {
              new DeleteRowTask().execute(new String[] { FooterImageAdapter.this.images.get(position).getGuid(), "" + position });
              FooterImageAdapter.this.notFoundGuids.add(FooterImageAdapter.this.images.get(position).getGuid());
              FooterImageAdapter.this.totalNotFoundItem += 1;
              ((MainActivity)FooterImageAdapter.this.context).DeletedItemBottom(FooterImageAdapter.this.images.get(position).getImagePath());
              return true;
            }
            return false;
          }
          
          public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource)
          {
            return false;
          }
        }).centerCrop().into(holder.imageView);
      }
    }
    else {
      this.imageLoader.displayImage(this.images.get(position).getThumbnailUrl(), holder.imageView, this.displayOptions);
    }
    // Binding the last position ends a refresh pass; with 5 images, binding position 4 clears the
    // flag. If the last item is never bound, refresh stays true.
    if (position == this.images.size() - 1) {
      this.refresh = false;
    }
    // Registers this card for long press at its position. The general listener is replaced on
    // every bind, but each replacement reads the same fields.
    this.peekAndPop.addLongClickView(holder.cardView, position);
    this.peekAndPop.setOnGeneralActionListener(new PeekAndPop.OnGeneralActionListener()
    {
      public void onPeek(View v, int position)
      {
        ((ImageView)FooterImageAdapter.this.peekAndPop.getPeekView().findViewById(R.id.image)).setImageBitmap(null);
        Glide.with(FooterImageAdapter.this.context).load((FooterImageAdapter.this.images.get(position).getType() == 0 ? "file://" : "") + FooterImageAdapter.this.images.get(position).getImagePath()).diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().into((ImageView)FooterImageAdapter.this.peekAndPop.getPeekView().findViewById(R.id.image));
      }
      
      public void onPop(View v, int position) {}
    });
    holder.countText.setText(this.images.get(position).getCountString());
    // Reads getAdapterPosition at tap time, so it follows moves since binding; ClickGozler runs
    // before setFragmentEditImage.
    holder.cardView.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        ((MainActivity)FooterImageAdapter.this.context).ClickGozler();
        ((MainActivity)FooterImageAdapter.this.context).setFragmentEditImage(holder.getAdapterPosition());
      }
    });
  }
  
  public long getItemId(int position)
  {
    return position;
  }
  
  public int getItemCount()
  {
    // A null list counts as empty.
    return this.images == null ? 0 : this.images.size();
  }
  
  public class ViewHolder
    extends RecyclerView.ViewHolder
  {
    RelativeLayout deleteButton;
    ImageView croppedIcon;
    ImageView completeIcon;
    RobotoTextRegular countText;
    ImageView selectedBorder;
    RoundRectCornerImageView imageView;
    ImageView countBack;
    CardView cardView;
    
    public ViewHolder(View itemView)
    {
      super(itemView);
      this.deleteButton = itemView.findViewById(R.id.delete_image);
      this.croppedIcon = itemView.findViewById(R.id.is_croped);
      this.completeIcon = itemView.findViewById(R.id.complete);
      this.countText = itemView.findViewById(R.id.count);
      this.selectedBorder = itemView.findViewById(R.id.selected_border);
      this.imageView = itemView.findViewById(R.id.image);
      this.countBack = itemView.findViewById(R.id.count_back);
      this.cardView = itemView.findViewById(R.id.card_view);
    }
  }
  
  /**
   * Deletes one image row in the background. Parameters are {guid, position}, and only the guid is
   * read.
   */
  class DeleteRowTask
    extends AsyncTask<String, String, String>
  {
    private DeleteRowTask() {}
    
    protected String deleteRow(String... fileArray)
    {
      FooterImageAdapter.this.dbAdapter.deleteRowGUID(fileArray[0]);
      return null;
    }
    
    /**
     * onPostExecute forwards here, which only calls the base implementation, so nothing further
     * happens on the main thread after the delete.
     */
    protected void handleResult(String result)
    {
      super.onPostExecute(result);
    }
    
    protected String doInBackground(String... params)
    {
      return deleteRow(params);
    }
    
    protected void onPostExecute(String s)
    {
      handleResult(s);
    }
  }
}
