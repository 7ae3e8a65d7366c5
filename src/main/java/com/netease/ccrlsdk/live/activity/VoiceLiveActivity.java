/*
 * Forwards the five voice-room strings (game type and name, main and sub chat numbers, category
 * id) through intent extras into a screen activity that opens the voice-live dialog with them on
 * first creation.
 */
package com.netease.ccrlsdk.live.activity;

import android.content.Intent;
import android.os.Bundle;

import com.netease.ccrlsdk.live.fragment.VoiceLiveDialogFragment;

public class VoiceLiveActivity extends SdkScreenActivity {

    public static void start(String gameType, String gameName, String mainChatNumber, String subChatNumber, String cateId) {
        Bundle extras = new Bundle();
        extras.putString("gameType", gameType);
        extras.putString("gameName", gameName);
        extras.putString("mainChatNumber", mainChatNumber);
        extras.putString("subChatNumber", subChatNumber);
        extras.putString("cateId", cateId);
        startScreen(null, VoiceLiveActivity.class, extras);
    }

    @Override
    protected void showScreen(Intent intent) {
        // Each key must match the one written in start, since a key that is not found reads back
        // as null.
        VoiceLiveDialogFragment.show(intent.getStringExtra("gameType"), intent.getStringExtra("gameName"),
                intent.getStringExtra("mainChatNumber"), intent.getStringExtra("subChatNumber"),
                intent.getStringExtra("cateId"));
    }
}
