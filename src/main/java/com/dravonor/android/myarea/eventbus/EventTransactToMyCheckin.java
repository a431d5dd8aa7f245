package com.dravonor.android.myarea.eventbus;

/**
 * Posted by a My area entry; MainActivity opens the matching screen.
 */
public class EventTransactToMyCheckin {
}
