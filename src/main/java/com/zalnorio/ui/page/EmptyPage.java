/*
 * Placeholder page that inflates a fixed layout and only logs when it becomes active or inactive;
 * creation and activity results do nothing.
 */
package com.zalnorio.ui.page;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.zalnorio.R;
import com.zalnorio.ui.activity.MainActivity;

public class EmptyPage extends BasePage {

  private static final String TAG = "EmptyPage";

  public EmptyPage(MainActivity activity) {
    super(activity);
  }

  @Override public View createView() {
    // Inflated with a null parent, so the XML root's layout parameters are not applied here.
    View v = LayoutInflater.from(getActivity()).inflate(R.layout.page_empty, null);
    v.setTag(1);
    return v;
  }

  @Override public void onCreate() {

  }

  @Override public void onActive() {
    Log.d(TAG, "onShown() called");
  }

  @Override public void onInactive() {
    Log.d(TAG, "onHidden() called");
  }

  @Override public void onActivityResult(int req, int result, Intent data) {

  }
}
