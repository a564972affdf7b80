/*
 * Holds a sign's number, name and icon; the copy constructor copies each field, sharing the same
 * Bitmap.
 */
package ch.garmevio.horoscope.core.data;

import android.graphics.Bitmap;

public class HoroscopeSign{
	
    public int number;
    public String name;
	public Bitmap icon;
	
	public HoroscopeSign(){}
	
	public HoroscopeSign(HoroscopeSign copyFrom){
		this.number = copyFrom.number;
		this.name = copyFrom.name;
		this.icon = copyFrom.icon;
	}
}
