/*
 * Shows the about screen: a quick-tips checkbox tied to stored preferences, two mail links, and
 * two links opened in CamWebViewActivity. The checkbox state is read from CamApp when the view is
 * created and written back on each tap, with DISPLAY_QUICK_TIPS and the four KEY_MOCK_UP values
 * changing together.
 */
package com.evbelio.app;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cc.common.Common;
import com.cc.view.actiivity.CamApp;
import com.cc.view.actiivity.CamWebViewActivity;
import com.zenvonia.p2pComm.EsnCheckBox;

public class AboutActivity extends Fragment {

	private EsnCheckBox m_chkDisplayQuickTips;
	private TextView textViewDisplayQuickTips;	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.activity_about, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		m_chkDisplayQuickTips = (EsnCheckBox) view.findViewById( R.id.chkDisplayQuickTips);
		textViewDisplayQuickTips = (TextView) view.findViewById(R.id.textViewDisplayQuickTips);
		
	
        try {
        	MainActivity minst = MainActivity.getInstance();
            if (minst != null) {
                String s = "Ver " + minst.getPackageManager().getPackageInfo(minst.getPackageName(), 0).versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
		
		
		try {
			
			// Checked means DISPLAY_QUICK_TIPS is false. If reading or setting it throws, the
			// checkbox keeps its layout default.
			m_chkDisplayQuickTips.SetBtnChecked(!CamApp.get().getBoolean(Common.DISPLAY_QUICK_TIPS) );
			
		} catch (Exception e) {
			
		}
		
		
		// Overrides the line above: when mock-ups 2, 3 and 4 are all VALUE_NEVER, the box shows
		// unchecked whatever the boolean says. Mock-up 1 is not tested here, though the tap
		// handler writes all four.
		if(CamApp.get().getValue(Common.KEY_MOCK_UP_2).equalsIgnoreCase(Common.VALUE_NEVER)  && CamApp.get().getValue(Common.KEY_MOCK_UP_3).equalsIgnoreCase(Common.VALUE_NEVER) && CamApp.get().getValue(Common.KEY_MOCK_UP_4).equalsIgnoreCase(Common.VALUE_NEVER) ){
			m_chkDisplayQuickTips.SetBtnChecked(false);
		}
		
		m_chkDisplayQuickTips.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
 
				// The handler flips the state itself, starting from the current value. Unchecking
				// stores true and VALUE_NEVER in all four keys; checking stores false and
				// VALUE_RESET, so the next onViewCreated shows the same state.
				if( m_chkDisplayQuickTips.GetBtnChecked() )
				{
					m_chkDisplayQuickTips.SetBtnChecked(false);
					CamApp.get().setBoolean(Common.DISPLAY_QUICK_TIPS, true);
					
					CamApp.get().setString(Common.KEY_MOCK_UP_1, Common.VALUE_NEVER);
					CamApp.get().setString(Common.KEY_MOCK_UP_2, Common.VALUE_NEVER);
					CamApp.get().setString(Common.KEY_MOCK_UP_3, Common.VALUE_NEVER);
					CamApp.get().setString(Common.KEY_MOCK_UP_4, Common.VALUE_NEVER);
					
					
				}
				else 
				{
					m_chkDisplayQuickTips.SetBtnChecked(true);
					CamApp.get().setBoolean(Common.DISPLAY_QUICK_TIPS, false);
					
					
					CamApp.get().setString(Common.KEY_MOCK_UP_1, Common.VALUE_RESET);
					CamApp.get().setString(Common.KEY_MOCK_UP_2, Common.VALUE_RESET);
					CamApp.get().setString(Common.KEY_MOCK_UP_3, Common.VALUE_RESET);
					CamApp.get().setString(Common.KEY_MOCK_UP_4, Common.VALUE_RESET);
				}
			}
		});
		
		
        view.findViewById(R.id.TextView1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				try {
					
					// ACTION_VIEW on a mailto URI opens a draft in a mail app. With no such app,
					// startActivity throws ActivityNotFoundException, which is caught and printed.
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
					Uri data = Uri.parse("mailto:support@camera-vendor.example");
					intent.setData(data);
					startActivity(intent);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
        view.findViewById(R.id.TextView2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				try {
					
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
					Uri data = Uri.parse("mailto:sales@camera-vendor.example");
					intent.setData(data);
					startActivity(intent);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
       
        view.findViewById(R.id.TextView3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				
				try {
					// The page address and screen title go to CamWebViewActivity as extras named
					// url and title.
					Intent intent = new Intent(getActivity(), CamWebViewActivity.class);
					intent.putExtra("url", "http://www.camera-vendor.example/pages/frequently-asked-questions");
					intent.putExtra("title", "FAQ");
					startActivity(intent);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
        
        view.findViewById(R.id.textViewQuickStartGuide).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

                try { 
                // Same extras as the FAQ link, here pointing at a PDF.
                Intent intent = new Intent(getActivity(), CamWebViewActivity.class);
                intent.putExtra("url", "https://files.camera-vendor.example/Quick_Start_Guide.pdf");
                intent.putExtra("title", "Quick Start Guide");
                startActivity(intent);
                
            } catch (Exception e) {
                e.printStackTrace();
            }

			}
		});
        
		view.findViewById(R.id.textViewDisplayQuickTips).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        
		
		super.onViewCreated(view, savedInstanceState);
	}
}
