/*
 * Mounts an OBB expansion file, taking its path from the "obbPath" intent extra. Once the storage
 * manager reports a state change for that file, the activity closes itself.
 */
package de.lorlavia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;
import android.util.Log;

public class PauseResumeActivity extends Activity {

  public OnObbStateChangeListener listener = null;
  public StorageManager sm = null;
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {  
      super.onCreate(savedInstanceState); 
  
      // Finishes on any reported state, success or error, so the activity lasts only until the
      // mount outcome arrives.
      listener = new OnObbStateChangeListener()
      {
          public void onObbStateChange(String path, int state)
          {               
              PauseResumeActivity.this.finish();
          }
      };
      
      Intent iin = getIntent();
      Bundle b = iin.getExtras();

      // With no extras, nothing is mounted and the activity stays open.
      if(b!=null)
      {
          String obbPath =(String) b.get("obbPath");
          MountOBB(obbPath);
      }
      
  }
  
  private void quitActivity()
  {
      super.onBackPressed();
  }
  
  public void MountOBB(String path)
  {
  	Log.v("PauseResumeActivity", "Mount OBB to "+path);
      
    sm = (StorageManager)getApplicationContext().getSystemService(Context.STORAGE_SERVICE);
      // The null key means no key is supplied. The outcome arrives asynchronously through
      // listener, so this call returns before the mount completes.
      sm.mountObb(path, null, listener);
    	Log.v("PauseResumeActivity", "Mount OBB successful");
  }
}
