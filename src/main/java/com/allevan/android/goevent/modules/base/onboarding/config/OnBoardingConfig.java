package com.allevan.android.goevent.modules.base.onboarding.config;

/**
 * The onboarding configuration for partners without their own (PartnerManager).
 */
public class OnBoardingConfig {
}
