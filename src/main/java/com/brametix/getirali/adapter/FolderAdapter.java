/*
 * Shows folders as square cards in a RecyclerView. Each card has a thumbnail of the folder's first
 * image, loaded by Glide, and the last segment of the folder name. The card size comes from the
 * itemSize passed to the constructor. A tap reports that folder's ID through ClickFolderListener.
 */
package com.brametix.getirali.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.brametix.getirali.R;
import com.brametix.getirali.models.Folders;
import com.brametix.getirali.tools.DINTextMedium;
import com.brametix.getirali.tools.MyTransformation;
import com.brametix.getirali.tools.RoundRectCornerImageView;

import java.io.File;
import java.util.ArrayList;

public class FolderAdapter
  extends RecyclerView.Adapter<FolderAdapter.ViewHolder>
{
  /**
   * Side length in pixels, used for both the width and the height of every card.
   */
  private int itemSize;
  private Context context;
  private LayoutInflater inflater;
  private ClickFolderListener listener;
  private ArrayList<Folders> folders;
  
  public FolderAdapter(Context context, ArrayList<Folders> folders, ClickFolderListener listener, int itemSize)
  {
    this.inflater = LayoutInflater.from(context);
    this.context = context;
    this.itemSize = itemSize;
    this.folders = folders;
    this.listener = listener;
  }
  
  public FolderAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_folder, parent, false);
    return new ViewHolder(view);
  }
  
  public void onBindViewHolder(ViewHolder holder, final int position)
  {
    // Layout params are replaced on each bind, so every card is itemSize by itemSize whatever the
    // cell layout declares.
    holder.card.setLayoutParams(new RelativeLayout.LayoutParams(this.itemSize, this.itemSize));
    Glide.with(this.context).load("file://" + this.folders.get(position).getFirstPath()).override(140, 140).transform(new BitmapTransformation[] { new MyTransformation(holder.image.getContext(), 180) }).diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop().into(holder.image);
    // Only the last path segment is shown; for example "/storage/DCIM/Camera" becomes "Camera".
    holder.folderName.setText(new File(this.folders.get(position).getFolderName()).getName());
    holder.card.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        // Uses the position captured at bind time, so it reports whichever folder sat at that
        // index when the card was bound.
        FolderAdapter.this.listener.ClickFolder(FolderAdapter.this.folders.get(position).getFolderID());
      }
    });
  }
  
  public int getItemCount()
  {
    // A null list shows as empty instead of throwing.
    return this.folders == null ? 0 : this.folders.size();
  }
  
  public long getItemId(int position)
  {
    return position;
  }
  
  public class ViewHolder
    extends RecyclerView.ViewHolder
  {
    RoundRectCornerImageView image;
    CardView card;
    DINTextMedium folderName;
    
    public ViewHolder(View itemView)
    {
      super(itemView);
      this.image = itemView.findViewById(R.id.image);
      this.card = itemView.findViewById(R.id.card_view);
      this.folderName = itemView.findViewById(R.id.folder_name);
    }
  }
}
