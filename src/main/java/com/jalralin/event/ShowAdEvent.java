package com.jalralin.event;

/**
 * Asks the host screen to show its ad (the ad stand-in shows none).
 */
public class ShowAdEvent {
}
