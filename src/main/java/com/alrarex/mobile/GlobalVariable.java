package com.alrarex.mobile;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The application object that every screen reads through getApplication(): the auth token, the
 * one-time login dialog flag, the language ("en" or "tw") and whether this is a tablet.
 */
public class GlobalVariable extends Application {
	private String authToken;
	private boolean showLogin;
	private String globalLanguage = "tw";
	private boolean isTablet;

	public String getAuthToken() {
		return authToken;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	public boolean getShowLogin() {
		return showLogin;
	}

	public void setShowLogin(boolean showLogin) {
		this.showLogin = showLogin;
	}

	public String getGlobalLanguage() {
		return globalLanguage;
	}

	public void setGlobalLanguage(String globalLanguage) {
		this.globalLanguage = globalLanguage;
	}

	public boolean getIsTablet() {
		return isTablet;
	}

	public void setIsTablet(boolean isTablet) {
		this.isTablet = isTablet;
	}

	/** Applies the language to the app's resources: "en" English, otherwise Traditional Chinese. */
	public void setDefaultLanguage() {
		Locale locale = "en".equals(globalLanguage) ? Locale.ENGLISH : Locale.TRADITIONAL_CHINESE;
		Locale.setDefault(locale);
		Resources res = getResources();
		Configuration config = res.getConfiguration();
		config.locale = locale;
		res.updateConfiguration(config, res.getDisplayMetrics());
	}
}
