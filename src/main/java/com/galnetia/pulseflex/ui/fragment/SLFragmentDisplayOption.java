/*
 * Names three fragments that a host can select for display.
 */
package com.galnetia.pulseflex.ui.fragment;

public enum SLFragmentDisplayOption
{

    FRAGMENT_LEFTMENU,
    FRAGMENT_SCENESCONTENT,
    FRAGMENT_ACCOUNT

}
