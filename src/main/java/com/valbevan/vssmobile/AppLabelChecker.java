/*
 * Reads the app's label resource through the package manager and reports whether its text differs
 * from the fixed name; any failure during the lookup is printed and reported as unchanged.
 */
package com.valbevan.vssmobile;

import android.content.Context;

public class AppLabelChecker {

    public static boolean isLabelChanged() {

        boolean isChanged = false;
        try {
            Context context = VSSApplication.getInstance().getApplicationContext();
            int stringId = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.labelRes;
            String name = context.getResources().getString(stringId);
            isChanged = !name.equals("Vss Mobile");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isChanged;
    }

}
