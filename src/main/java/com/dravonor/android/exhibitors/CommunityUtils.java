package com.dravonor.android.exhibitors;

/**
 * Community filter state of the exhibitor list: TUTTI shows every community, SELECTED only the
 * chosen one.
 */
public enum CommunityUtils {
    TUTTI, SELECTED
}
