/*
 * Spinner listener that carries a pending selection, either an index or a value, through a Bundle
 * along with a parent id. saveState writes whichever is pending, checking the value first, and
 * then clears its flag; restoreState or the constructor load it back. Each selection is forwarded
 * to onItemChosen.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

/**
 * 
 * Used in Spinner
 */
public abstract class SelectionStateListener implements AdapterView.OnItemSelectedListener {
	
	protected int selectedItem;
	protected String valueItem;
	protected int parentId;
	
	protected boolean hasPendingIndex;
	protected boolean hasPendingValue;
	
	public SelectionStateListener(Bundle state){
		if(state == null){
			return;
		}
		int selectedItem= state.getInt("selectedItem");
		String valueItem= state.getString("valueItem");
		parentId= state.getInt("idParent");
		// getInt returns 0 for a missing key, so index 0 counts as no index. Example: a bundle
		// holding only "valueItem" gives 0 here and falls through to the value branch.
		if(state != null && selectedItem > 0){
			this.selectedItem= selectedItem;
			hasPendingIndex= true;
		}else if(state != null && valueItem != null){
			this.valueItem= valueItem;
			hasPendingValue= true;
		}
	}
	
	public final Bundle saveState(){
		Bundle state= new Bundle();
		// The flag is cleared after writing, so a second saveState without a new restore writes
		// only idParent.
		if(hasPendingValue){
			state.putString("valueItem", valueItem);
			hasPendingValue= false;
		}else if(hasPendingIndex){
			state.putInt("selectedItem", selectedItem);
			hasPendingIndex= false;
		}
		state.putInt("idParent", parentId);
		return state;
	}
	
	/**
	 * Repeats the constructor's parsing so that an existing listener can pick up a saved state.
	 */
	public void restoreState(Bundle state){
		if(state == null){
			return;
		}
		int selectedItem= state.getInt("selectedItem");
		String valueItem= state.getString("valueItem");
		parentId= state.getInt("idParent");
		if(state != null && selectedItem > 0){
			this.selectedItem= selectedItem;
			hasPendingIndex= true;
		}else if(state != null && valueItem != null){
			this.valueItem= valueItem;
			hasPendingValue= true;
		}
	}
	
	public abstract void onItemChosen(AdapterView<?> parent, int position);

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		onItemChosen(parent, position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}

}
