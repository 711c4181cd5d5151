package com.talderia.android.flipsocial.objects;

import java.util.ArrayList;

/**
 * Ordered list of feed items. The order decides what getNext and getPrevious return and which item
 * getMuro finds first.
 */
public class Mural {

	private ArrayList<MuralItem> _mural = new ArrayList<MuralItem>();
	
	public void add(MuralItem obj) {
		this._mural.add(obj);
	}
	
	public MuralItem get(int obj) {
		return this._mural.get(obj);
	}
	
	public int size() {
		return this._mural.size();
	}	
	
	public boolean exists(int index) {
		return index < this._mural.size();
	}

	/**
	 * Returns the item on the given page whose rectangle contains (X, Y), or null when none does.
	 */
	public MuralItem getMuro(int Page, int X, int Y) {
		MuralItem MuralItem;
		
		if (this._mural != null) {

			for (int i=0;i < this._mural.size();i++){
				MuralItem = this._mural.get(i);
				if (MuralItem.getPage()==Page) {
					// Strict comparisons: a point exactly on an item's edge falls outside it. The
					// first matching item in list order wins.
					if (X > MuralItem.getX() && X < MuralItem.getX() + MuralItem.getWidth() && Y > MuralItem.getY() && Y < MuralItem.getY() + MuralItem.getHeight())
						return MuralItem;
					
				}
			}			
			
			return null;
			
		} else
		{
			return null;
		}		
	}
	
	/**
	 * An item is valid when any one of message, picture or name is non-empty.
	 */
	public Boolean ValidMural(MuralItem mm) {
		if (mm.getMessage().contentEquals("") && mm.getPicture().contentEquals("") && mm.getName().contentEquals(""))
		{
			return false;
		} 
		else
		    return true;
		
	}
	
	public MuralItem getNext(MuralItem from) {
		MuralItem MuralItem;
		
		for (int i=0;i < this._mural.size()-1;i++){
			// Matching is by OID, so a different MuralItem object carrying the same OID counts as
			// the same item.
			if (from.OID() == this._mural.get(i).OID()){
				MuralItem =  this._mural.get(i+1);
				return MuralItem;
			}
			 
		}		
		return null;					
	}	
	
	public MuralItem getPrevious(MuralItem from) {
		MuralItem MuralItem;
		
		for (int i=0;i < this._mural.size();i++){

			// i > 0 keeps i-1 in range; the first item has no previous item.
			if (from.OID() == this._mural.get(i).OID() && i > 0){
				MuralItem =  this._mural.get(i-1);
				return MuralItem;
			}
			 
		}		
		return null;					
	}		
}
