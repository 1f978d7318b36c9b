package com.norvinex.adUnitJAR.adUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * The app an ad advertises. price, averageUserRating and rating are strings as the payload sends
 * them; a price of "0" means free.
 */
public class App {

	long id;
	String pkgName;
	String iconURL;
	List<String> screenShotURLs = new ArrayList<String>();
	String displayableTitle;
	String category;
	String tagline;
	String price;
	String averageUserRating;
	String rating;

	public long getId() {
		return id;
	}

	public String getPkgName() {
		return pkgName;
	}

	public String getIconURL() {
		return iconURL;
	}

	public List<String> getScreenShotURLs() {
		return screenShotURLs;
	}

	public String getDisplayableTitle() {
		return displayableTitle;
	}

	public String getCategory() {
		return category;
	}

	public String getTagline() {
		return tagline;
	}

	public String getPrice() {
		return price;
	}

	public String getAverageUserRating() {
		return averageUserRating;
	}

	public String getRating() {
		return rating;
	}
}
