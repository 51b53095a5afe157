// Stand-in for Umeng push (com.umeng.message): the activity a vendor-channel notification click
// opens; the message arrives as the "body" extra of its intent.
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.message.entity.UMessage;

public class UmengNotifyClickActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    public void onMessage(Intent intent) {
    }

    public void onMessage(UMessage msg) {
    }
}
