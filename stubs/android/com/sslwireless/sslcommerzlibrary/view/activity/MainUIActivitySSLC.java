// Stand-in for the SSLCommerz SDK's MainUIActivitySSLC, the SDK's payment screen (the SDK is not
// served here). It shows nothing; a0 opens the card web view and closes this screen on its answer.
package com.sslwireless.sslcommerzlibrary.view.activity;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;

public class MainUIActivitySSLC extends FragmentActivity {
    public final ActivityResultLauncher<Intent> a0 = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    setResult(result.getResultCode());
                    finish();
                }
            });
}
