// Stand-in for the billing helper library: a() releases the helper, which holds nothing here.
package com.beltelio.utils.IabHelper;

public class IabHelper {
    public void a() {
    }
}
