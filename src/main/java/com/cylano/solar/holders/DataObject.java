/*
 * Serializable holder of a name, a background colour value and a realPosition index, each set
 * through a constructor or setter.
 */
package com.cylano.solar.holders;

import java.io.Serializable;

public class DataObject implements Serializable{
	
	private static final long serialVersionUID = 4073411114271003391L;
	private String name;
	
	private int backgroundcolor;
	
	private int realPosition;
	
	public DataObject (){
		
	}
	
	public DataObject(String name){
		this.name = name;
	}
	
	/**
	 * Sets only the colour; name stays null.
	 */
	public DataObject(int colorbackground){
		this.setBackgroundcolor(colorbackground);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getBackgroundcolor() {
		return backgroundcolor;
	}

	public void setBackgroundcolor(int backgroundcolor) {
		this.backgroundcolor = backgroundcolor;
	}

	public void setRealPosition(int realPosition) {
		this.realPosition = realPosition;
	}
	
	public int getRealPosition() {
		return realPosition;
	}

}
