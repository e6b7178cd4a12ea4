/*
 * Base for settings screens built around one list. onCreate runs a fixed sequence:
 * OnSetupLayoutRes lets a subclass set its content view, then the adapter is created.
 * InitActivityControl looks up the title and list views and wires item taps, InitFunListItem
 * registers this activity as the adapter's callback and refreshes it, and OnActivityCreated runs
 * last. Subclasses override the empty hooks and OnSelectFunItem to react to taps.
 */
package com.cc.view.actiivity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cc.adapter.SettingListAdapter;
import com.evbelio.app.FunListItem;
import com.evbelio.app.FunListOperIntf;
import com.evbelio.app.R;

public class SettingListBaseActivity extends AppCompatActivity implements FunListOperIntf, View.OnClickListener {

    protected TextView m_lbTitle;
    protected ListView m_lstFun = null;
    protected SettingListAdapter m_FunApd;


    // ================================================================================================================
    // Override Functions
    //
    // ================================================================================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The subclass must call setContentView here; otherwise findViewById returns null in
        // InitActivityControl and setAdapter throws.
        OnSetupLayoutRes(); // Before call InitActivityControl(), will call it here

        // The adapter is built on the application context rather than this activity, and it must
        // exist before InitActivityControl attaches it to the list.
        m_FunApd = new SettingListAdapter(getApplicationContext());

        InitActivityControl();
        InitFunListItem();
        OnActivityCreated();
    }




    protected void OnSetupLayoutRes() {
    }

    protected void OnActivityCreated() {
    }

    @Override
    public void onClick(View v) {
    }

    // ================================================================================================================
    // @Override :
    // m_FunApd ItemOperinterface
    // ================================================================================================================

    @Override
    public void OnNotifyDataChanged() {

    }

    /**
     * The default does nothing, so a subclass that does not override it ignores every tap.
     */
    public void OnSelectFunItem(FunListItem fun) {

    }


    // ================================================================================================================
    // Internal Functions
    //
    // ================================================================================================================
    void InitActivityControl() {
        m_lbTitle = (TextView) findViewById(R.id.lbTitle);
        m_lstFun = (ListView) findViewById(R.id.lstFun);
        m_lstFun.setAdapter(m_FunApd);
        m_lstFun.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                // A tap on an item the adapter returns as null is ignored.
                FunListItem fun = (FunListItem) m_FunApd.getItem(pos);
                if (fun != null) {
                    OnSelectFunItem(fun);
                }
            }
        });
    }

    protected void InitFunListItem() {
        // The callback is registered before the refresh, so the adapter can reach this activity
        // while rebuilding its rows.
        m_FunApd.SetFunlistOperinterface(this);
        m_FunApd.notifyDataSetChanged();
    }

}
