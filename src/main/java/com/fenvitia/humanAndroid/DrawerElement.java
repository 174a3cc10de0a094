/*
 * Holds one drawer entry's integer type and title, set by the constructor.
 */
package com.fenvitia.humanAndroid;

class DrawerElement {

	public DrawerElement(int type, String title){
		this.type = type;
		this.title = title;
	}
	 
	String title;
	int type;
}
