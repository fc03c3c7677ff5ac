/*
 * Links the b_2 object of the purchase in progress to its activity: JournalPurchaser stores it
 * with setHelper and clears it when the purchase ends, and in the meantime onActivityResult
 * forwards results to it.
 */
package com.meldaro.kids.journal.purchase;

import android.app.Activity;
import android.content.Intent;

import b.e.a.a.f.f.b_2;

import com.meldaro.kids.journal.util.Logger;

public class PurchaseHelper {
    private Activity activity;
    private b_2 helper;

    public PurchaseHelper(Activity mainActivity) {
        this.activity = mainActivity;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Returns true only when the request code is 10001 and the stored helper's i accepts the
     * result; otherwise the caller handles it.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (requestCode == 10001) {
            if (helper != null && helper.i(requestCode, resultCode, data)) {
                return true;
            }
        }
        return false;
    }

    public void dispose() {
        if (helper != null) {
            try {
                helper.c();
            } catch (Exception e) {
                Logger.logException(e);
            }
            helper = null;
        }
    }

    public void setHelper(b_2 helper) {
        this.helper = helper;
    }
}
