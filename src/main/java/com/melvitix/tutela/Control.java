package com.melvitix.tutela;

/**
 * One row of a ControlListAdapter: a name and the drawable shown beside it.
 */
public class Control {

	private String name;
	private int image;

	public Control(String name, int image) {
		this.name = name;
		this.image = image;
	}

	public String getName() {
		return name;
	}

	public int getImage() {
		return image;
	}
}
