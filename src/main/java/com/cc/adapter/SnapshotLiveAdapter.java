/*
 * Shows snapshot images in a RecyclerView from a list of records the caller supplies. Each bind
 * stores the image's file Uri as the ImageView tag; a tap opens ImageDetailsActivity with that
 * Uri, and a long press sends the file to a share chooser after converting it through
 * SDCardTool.shareUri. showShareDialog is a separate confirm-then-share path for a given Uri.
 */
package com.cc.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evbelio.app.ImageDetailsActivity;
import com.evbelio.app.R;
import com.zenvonia.p2pComm.bean.BeanMediaRec;
import com.squareup.picasso.Picasso;
import com.zenvonia.p2pComm.tools.SDCardTool;

import java.io.File;
import java.util.ArrayList;

public class SnapshotLiveAdapter extends RecyclerView.Adapter<SnapshotLiveAdapter.ViewHolder> {


    /**
     * Held by reference, so addItem inserts into the caller's list.
     */
    ArrayList<BeanMediaRec> snapshotList;
    private Context mContext;
    /*
    * Receives the list of snapshot records whose images are shown in the RecyclerView.
    * */

    public SnapshotLiveAdapter(Context ctx,ArrayList<BeanMediaRec> myDataset){
        mContext = ctx;
        snapshotList = myDataset;
    }


    /*
    * Shows a dialog asking whether to share the given snapshot.
    * */

    public void showShareDialog(final Uri uriToImage){
        // Choosing OK sends the given Uri unchanged as the stream, unlike the long press, which
        // converts the file through SDCardTool.shareUri first.
        AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        dialog.setTitle("Share Snapshot");
        dialog.setMessage("Do you want to share this SnapShot.");
        dialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);
                // The type is set to image/jpeg whatever the file actually holds.
                shareIntent.setType("image/jpeg");
                mContext.startActivity(Intent.createChooser(shareIntent,"Share Images"));
            }
        });
        dialog.show();
    }


    @Override
    public int getItemCount() {
        return snapshotList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final BeanMediaRec  rc = snapshotList.get(position);
        // The click handlers are set once per holder, so they read the current item's file Uri
        // from this tag rather than from the list.
        holder.snapShotIv.setTag(Uri.fromFile(new File(rc.getMediaPath())));
        Picasso.with(mContext)
                .load(new File(rc.getMediaPath()))
                .into(holder.snapShotIv);
    }

    /**
     * An out-of-range index throws inside the try and is caught, leaving the list and RecyclerView
     * unchanged.
     */
    public void addItem(BeanMediaRec dataObj, int index) {
        try {
            snapshotList.add(index, dataObj);
            notifyItemInserted(index);
        }catch (Exception e){

        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {

        // attachToRoot is false so the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.snapshot_item, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }


    public class ViewHolder extends RecyclerView.ViewHolder{

        ImageView snapShotIv;

        public ViewHolder(View itemView) {
            super(itemView);

            snapShotIv = (ImageView) itemView.findViewById(R.id.iconsnapshot);
            snapShotIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uriToImage = (Uri)v.getTag();
                    Intent itn = new Intent(mContext,ImageDetailsActivity.class);
                    // The raw file Uri is passed to ImageDetailsActivity, not the converted one
                    // used for sharing.
                    itn.putExtra("uri",uriToImage);
                    mContext.startActivity(itn);
                }
            });
            snapShotIv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // getPath turns the tag's file Uri back into a File so it can be converted for
                    // sharing.
                    Uri uriToImage = (Uri)v.getTag();
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    // Other apps read the snapshot through the app's FileProvider, not its file Uri.
                    shareIntent.putExtra(Intent.EXTRA_STREAM, SDCardTool.shareUri(mContext, new File(uriToImage.getPath())));
                    shareIntent.setType("image/jpeg");
                    mContext.startActivity(Intent.createChooser(shareIntent,"Share Images"));
                    // Returning true consumes the long press so no click follows it.
                    return true;
                }
            });

        }


    }

}
