/* Stand-in for Google's User Messaging Platform, which no registry here serves: consent succeeds, no form is needed. */
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
