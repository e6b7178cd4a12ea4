/*
 * Displays NotificationModel entries, each with its message, a reformatted date and a delete icon,
 * and sends delete requests to a web service. The constructor keeps the caller's list itself, so
 * removals made here also change the caller's list. getView reuses rows through a ViewHolder
 * stored as the row's tag and shows unread entries in bold. Tapping delete removes the entry
 * locally, refreshes the list, then sends a delete_notification GET request with the stored email
 * and user id.
 */
package com.cc.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cc.bean.NotificationModel;
import com.cc.common.Common;
import com.cc.common.DateUtil;
import com.cc.util.VolleyUtility;
import com.cc.view.actiivity.CamApp;
import com.evbelio.app.R;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationAdapter extends BaseAdapter {
    private Context m_context = null;
    private List<NotificationModel> mListNotification;

    public NotificationAdapter(Context ctx,List<NotificationModel> listnotification) {
        m_context = ctx;
        mListNotification = listnotification;
    }

    @Override
    public int getCount() {
        return mListNotification.size();
    }

    @Override
    public Object getItem(int position) {
        return mListNotification.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Every row reports ID 0, so IDs cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View contView, ViewGroup parent) {

        ViewHolder holder;

        // A row is inflated and its views looked up only when no recycled row is passed in;
        // otherwise the holder comes from the row's tag.
        if (contView == null)
        {
            holder=new ViewHolder();
            LayoutInflater inflater= LayoutInflater.from(m_context);
            contView= inflater.inflate(
                    R.layout.item_notification,
                    null);
            holder.mShortMessageTextView = (TextView) contView.findViewById(R.id.textView_short_message);
            holder.mDateTimeTextView = (TextView) contView.findViewById(R.id.textViewDateTime);
            holder.mDeleteView=(ImageView) contView.findViewById(R.id.imageViewDelete);

            contView.setTag(holder);
        }
        else
        {
            holder= (ViewHolder)contView.getTag();
        }
        final NotificationModel notificationModel = mListNotification.get(position);

        holder.mShortMessageTextView.setText(notificationModel.getShort_message());
        // The stored date is parsed with the yyyy-MM-dd HH:mm:ss pattern constant and shown in the
        // FORMAT_NOV_25_2016_HH_MM_SS_A format.
        holder.mDateTimeTextView.setText(DateUtil.changeDateFormat(notificationModel.getNotification_date(),DateUtil.FORMAT_yyyy_MM_dd_HH_mm_ss,DateUtil.FORMAT_NOV_25_2016_HH_MM_SS_A));
        // A new listener is attached on every bind, capturing this bind's position and model, so a
        // recycled row deletes the entry it now shows.
        holder.mDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry is removed before the request is sent, and the removal stands whatever
                // the server replies.
                mListNotification.remove(position);
                notifyDataSetChanged();
                notificationDeleteWS(notificationModel.getNotification_id());
            }
        });

        // Unread notifications are shown in bold
        if (notificationModel.getIs_read().equals("0"))
        {
            holder.mShortMessageTextView.setTypeface(null, Typeface.BOLD);

        }else
        {
            // NORMAL is set explicitly so a recycled row that showed an unread entry does not stay
            // bold.
            holder.mShortMessageTextView.setTypeface(null, Typeface.NORMAL);

        }

        return contView;
    }

    public class ViewHolder {
        TextView mShortMessageTextView,mDateTimeTextView;
        ImageView mDeleteView;

    }
    public void notificationDeleteWS(String notification_id){

        // The email and user id are read from values stored in CamApp.
        String email = CamApp.get().getValue(Common.KEY_EMAIL);
        String user_id = CamApp.get().getValue(Common.KEY_USERID);

        HashMap<String,String> params = new HashMap<>();
        params.put("action", "delete_notification");
        params.put(Common.KEY_EMAIL,email);
        params.put(Common.KEY_USERID,user_id);
        params.put("notification_id",notification_id);
        // The device field is the board name from android.os.Build.
        params.put("device", android.os.Build.BOARD);

        VolleyUtility volleyUtility = new VolleyUtility(m_context,getClass().getName());
        // The parameters are sent as a GET request through VolleyUtility, tagged with this class's
        // name.
        volleyUtility.makeGetRequest("https://service.example/webservices/index.php?",params, new VolleyUtility.VolleyResponseHandler() {
            @Override
            public void onResponseReceived(JSONObject response) {
                try
                {
                    String code  = response.getString("code");
                    String status = response.getString("status");

                    // A code of 400 returns early. The reply does not change the list either way,
                    // and JSON errors are caught and ignored.
                    if(code.equalsIgnoreCase("400"))
                    {
                        return;
                    }

                }catch (JSONException js)
                {
                }catch (Exception ex)
                {
                }

            }

            @Override
            public void onErrorResponse(String response) {
            }
        });
    }
}
