package com.valbevan.vssmobile.common;

/**
 * The product variants one source tree builds; AppConstants.buildVariant picks one.
 */
public enum BuildVariant {
    VSS_Base, VSS_Laveiew_Mobile, VSS_Laview_Patrol
}
