// Stand-in for the old Google consent library's ConsentForm (com.google.ads.consent), which no
// registry here serves. The app only declares a field of this type.
package com.google.ads.consent;

public class ConsentForm {
}
