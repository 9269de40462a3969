package com.alvenia.roottoolbox.pro.Lists;

/**
 * A row of a screen's list: its name and a line that tells what it does.
 */
public class MenuList {
	/**
	 * Empty defaults keep getLine1 non-null unless set to null; Driver.tap compares it with
	 * equals.
	 */
	private String line1 = "";
	private String line2 = "";

	public void setLine1(String line1) {
		this.line1 = line1;
	}

	public String getLine1() {
		return line1;
	}

	public void setLine2(String line2) {
		this.line2 = line2;
	}

	public String getLine2() {
		return line2;
	}
}
