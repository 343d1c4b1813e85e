/*
 * Fixes the app's build variant as a compile-time constant.
 */
package com.valbevan.vssmobile.utils;

import com.valbevan.vssmobile.common.BuildVariant;

public class AppConstants {
    public static final BuildVariant buildVariant = BuildVariant.VSS_Base; 
}
