/* Stand-in for Google's User Messaging Platform, which no registry here serves: consent succeeds, no form is needed. */
package com.google.android.ump;

public class ConsentRequestParameters {
    public static class Builder {
        public Builder setTagForUnderAgeOfConsent(boolean b) { return this; }
        public ConsentRequestParameters build() { return new ConsentRequestParameters(); }
    }
}
