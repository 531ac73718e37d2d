/*
 * Activity whose only work is showing the tab_settings layout on creation.
 */
package org.fe57.atomtag;

import android.app.Activity;
import android.os.Bundle;

public class TabSettings extends Activity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.tab_settings);
  }
}
