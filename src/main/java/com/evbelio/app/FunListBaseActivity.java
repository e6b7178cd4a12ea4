/*
 * Base activity for a list of function rows, run through a fixed order of hooks in onCreate.
 * OnSetupLayoutRes has to set a layout containing R.id.lstFun before InitActivityControl looks it
 * up. Next, InitFunListItem links the adapter back to this activity, and OnActivityCreated runs
 * last. Tapping a row hands its FunListItem to OnSelectFunItem, which does nothing here.
 */
package com.evbelio.app;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cc.view.actiivity.BaseActivity1;

public class FunListBaseActivity extends BaseActivity1
    implements FunListOperIntf {

    protected ListView m_lstFun = null;
    protected FunListItemAdapter m_FunApd;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OnSetupLayoutRes( );
        // The adapter must exist before InitActivityControl, which attaches it to the list.
        m_FunApd = new FunListItemAdapter( getApplicationContext());
        InitActivityControl();
        InitFunListItem(  );
        OnActivityCreated( );
    }

    protected void OnSetupLayoutRes( ) {

    }

    protected void OnActivityCreated( ) {

    }

    @Override
    public void OnNotifyDataChanged() {

    }

    @Override
    public void onClick(View v) {

    }

    void InitActivityControl() {
        m_lstFun = (ListView)findViewById(R.id.lstFun);
        m_lstFun.setAdapter(m_FunApd);
        m_lstFun.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                FunListItem fun = (FunListItem) m_FunApd.getItem(pos);
                // getItem returns null for out-of-range positions, so such taps are ignored.
                if ( fun != null ) {
                    OnSelectFunItem( fun );
                }
            }
        });
        setActionBarTitle("Camera Settings");
        setActionbarViewType(Actionbar_type.TYPE_DEFAULT);
    }

    public void OnSelectFunItem( FunListItem fun ) {

    }

    protected void InitFunListItem ( ) {
        m_FunApd.SetFunlistOperinterface( this );
        m_FunApd.notifyDataSetChanged();
    }
}
