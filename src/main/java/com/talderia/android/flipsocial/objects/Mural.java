/*
 * Keeps an ordered list of MuralItem objects and looks items up by index, by a point on a page, or
 * as the neighbour of a given item matched by OID.
 */
package com.talderia.android.flipsocial.objects;

import java.util.ArrayList;

public class Mural {

	private ArrayList<MuralItem> _mural = new ArrayList<MuralItem>();
	
	public void add(MuralItem obj) {
		this._mural.add(obj);
	}
	
	public MuralItem get(int index) {
		return this._mural.get(index);
	}
	
	public int size() {
		return this._mural.size();
	}	
	
	public boolean exists(int index) {
		return index < this._mural.size();
	}

	/**
	 * Returns the first item on Page whose rectangle strictly contains the point, so edges miss:
	 * with X=10 and Width=100, X values 11 to 109 hit but 10 and 110 do not.
	 */
	public MuralItem getMuro(int Page, int X, int Y) {
		MuralItem item;
		
		if (this._mural != null) {

			for (int i=0;i < this._mural.size();i++){
				item = this._mural.get(i);
				if (item.getPage()==Page) {
					if (X > item.getX() && X < item.getX() + item.getWidth() && Y > item.getY() && Y < item.getY() + item.getHeight())
						return item;
					
				}
			}			
			
			return null;
			
		} else
		{
			return null;
		}		
	}
	
	/**
	 * False only when message, picture and name are all empty.
	 */
	public Boolean ValidMural(MuralItem item) {
		if (item.getMessage().contentEquals("") && item.getPicture().contentEquals("") && item.getName().contentEquals(""))
		{
			return false;
		} 
		else
		    return true;
		
	}
	
	public MuralItem getNext(MuralItem from) {
		// Stops before the last index, so the last item, or an item not in the list, gives null.
		for (int i=0;i < this._mural.size()-1;i++){
			if (from.OID() == this._mural.get(i).OID()){
				return this._mural.get(i+1);
			}
			 
		}		
		return null;					
	}	
	
	public MuralItem getPrevious(MuralItem from) {
		for (int i=0;i < this._mural.size();i++){

			// The i > 0 check makes the first item give null.
			if (from.OID() == this._mural.get(i).OID() && i > 0){
				return this._mural.get(i-1);
			}
			 
		}		
		return null;					
	}		
}
