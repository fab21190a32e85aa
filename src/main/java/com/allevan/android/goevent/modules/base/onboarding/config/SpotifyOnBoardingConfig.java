package com.allevan.android.goevent.modules.base.onboarding.config;

/**
 * The onboarding configuration for the Spotify partner.
 */
public class SpotifyOnBoardingConfig extends OnBoardingConfig {
}
