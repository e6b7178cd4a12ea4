/*
 * A serializable row for the function list, holding an ID, a drawable resource for the logo, a
 * display name and an arbitrary tag.
 */
package com.evbelio.app;

import java.io.Serializable;

public class FunListItem implements Serializable {
    private static final long serialVersionUID = 1L;
    public  int         m_nID = 0;
    public  String      m_strFunName = "";
    public  int         m_nFunLogo = 0;
    public  Object      m_pFunTag = null;

    public FunListItem( int id, int imglogo, String Funname, Object tag ) {
        m_nID = id;
        m_nFunLogo = imglogo;
        m_strFunName = Funname;
        m_pFunTag = tag;
    }
}
