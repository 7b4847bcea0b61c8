// Stand-in for com.google.firebase:firebase-dynamic-links (not served here): there is no link
// server, so the deep link is read from the intent data's "link" query parameter.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks {

    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    private FirebaseDynamicLinks() { }

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    /** Succeeds with the link data, or with null when the intent carries no "link" parameter. */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        String link = data == null || !data.isHierarchical() ? null : data.getQueryParameter("link");
        PendingDynamicLinkData result =
                TextUtils.isEmpty(link) ? null : new PendingDynamicLinkData(Uri.parse(link));
        return Tasks.forResult(result);
    }
}
