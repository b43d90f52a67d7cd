/*
 * Holds the icon, display text and name of one grid entry; the constructor sets all three, and
 * afterwards only the text and name can be changed.
 */
package mobile.lms.bplus;

import android.graphics.Bitmap;

public class GridItem {
	
	Bitmap gridIcon;
	String gridItemText;
	String gridName; 
	
	public GridItem(Bitmap icon, String text, String name){
		gridIcon = icon;
		gridItemText = text;
		gridName = name;
	}
	
	public void setGridText(String text){
		gridItemText = text;
	}
	
	public void setGridName(String name){
		gridName = name;
	}
	
	public Bitmap getImage(){
		return gridIcon;
	}
	
	public String getText(){
		return gridItemText;
	}
	
	public String getName(){
		return gridName;
	}

}
