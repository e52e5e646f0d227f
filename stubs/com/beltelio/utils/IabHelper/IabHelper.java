// Stand-in for the billing helper library: dispose() releases the helper, which holds nothing here.
package com.beltelio.utils.IabHelper;

public class IabHelper {
    public void dispose() {
    }
}
