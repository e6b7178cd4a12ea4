/*
 * Callback that FunListItemAdapter calls after each row is added.
 */
package com.evbelio.app;

public interface FunListOperIntf {

    public void OnNotifyDataChanged( );

}
