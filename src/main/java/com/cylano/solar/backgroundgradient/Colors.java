package com.cylano.solar.backgroundgradient;

import java.io.Serializable;

/**
 * One colour as red, green and blue channels from 0 to 255. Serializable, since the colours of an
 * hour are cached with its forecast.
 */
public class Colors implements Serializable {

	private static final long serialVersionUID = 1L;

	public float red;
	public float green;
	public float blue;

	public Colors(float red, float green, float blue) {
		this.red = red;
		this.green = green;
		this.blue = blue;
	}
}
